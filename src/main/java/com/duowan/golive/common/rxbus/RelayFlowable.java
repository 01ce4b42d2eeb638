/*
 * Adapts an RxJava Observable into a Flowable. Each subscriber is wrapped in a RelaySubscriber,
 * which subscribes to the source and forwards onNext, onError and onComplete straight to the
 * Reactive Streams subscriber. Requested amounts are ignored, so any flow control has to come from
 * operators placed after this Flowable, such as onBackpressureBuffer. Cancelling disposes the
 * upstream Disposable captured in onSubscribe.
 */
package com.duowan.golive.common.rxbus;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.Flowable;
import io.reactivex.Observable;

/**
 * <pre>
 *   将Observable适配为Flowable
 *   (事件直接转发，request被忽略)
 * </pre>
 */
public final class RelayFlowable<T> extends Flowable<T> {

    private final Observable<T> source;

    public RelayFlowable(Observable<T> source) {
        this.source = source;
    }

    @Override
    protected void subscribeActual(org.reactivestreams.Subscriber<? super T> s) {
        // A new source subscription is made for every Flowable subscriber.
        source.subscribe(new RelaySubscriber<T>(s));
    }

    public static class RelaySubscriber<T> implements Observer<T>, org.reactivestreams.Subscription {
        public final org.reactivestreams.Subscriber<? super T> downstream;

        private Disposable upstream;

        RelaySubscriber(org.reactivestreams.Subscriber<? super T> downstream) {
            this.downstream = downstream;
        }

        @Override
        public void onComplete() {
            downstream.onComplete();
        }

        @Override
        public void onError(Throwable e) {
            downstream.onError(e);
        }

        @Override
        public void onNext(T t) {
            downstream.onNext(t);
        }

        @Override
        public void onSubscribe(Disposable d) {
            // upstream is stored before this is handed downstream, because the downstream may call
            // cancel from inside its onSubscribe, and cancel disposes upstream.
            this.upstream = d;
            downstream.onSubscribe(this);
        }

        /**
         * Demand is not tracked: items go out whenever the source emits, whatever was requested.
         */
        @Override
        public void request(long n) {
        }

        @Override
        public void cancel() {
            // Needs onSubscribe to have run first, otherwise upstream is still null.
            upstream.dispose();
        }
    }
}
