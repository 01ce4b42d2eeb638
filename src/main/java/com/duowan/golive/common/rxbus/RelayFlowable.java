package com.duowan.golive.common.rxbus;

import io.reactivex.ac;
import io.reactivex.disposables.b;
import io.reactivex.i;
import io.reactivex.w;

/**
 * <pre>
 *   将Observable适配为Flowable
 *   (事件直接转发，request被忽略)
 * </pre>
 */
public final class RelayFlowable<T> extends i<T> {

    private final w<T> source;

    public RelayFlowable(w<T> source) {
        this.source = source;
    }

    @Override
    protected void a(org.d.c<? super T> s) {
        // Each downstream subscriber gets its own RelaySubscriber on the source.
        source.subscribe(new RelaySubscriber<T>(s));
    }

    public static class RelaySubscriber<T> implements ac<T>, org.d.d {
        public final org.d.c<? super T> downstream;

        private b upstream;

        RelaySubscriber(org.d.c<? super T> downstream) {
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
        public void onSubscribe(b d) {
            // upstream is stored before this is handed downstream, so a cancel made inside
            // downstream.onSubscribe can already dispose it.
            this.upstream = d;
            downstream.onSubscribe(this);
        }

        @Override
        public void request(long n) {
        }

        /**
         * Cancel is the only link back upstream, and it disposes the source subscription.
         */
        @Override
        public void cancel() {
            upstream.dispose();
        }
    }
}
