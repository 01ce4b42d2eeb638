/*
 * An event bus over one EventPublishRelay: post pushes any object into the relay, and toObservable
 * returns the events matching a class. The shared default instance has maxBufferSize 0, so its
 * streams filter the relay directly. With a positive size, the relay is bridged to a Flowable with
 * a buffering strategy, filtered, bounded by onBackpressureBuffer(maxBufferSize), and turned back
 * into an Observable. DelayedPost and DelayedPostErrorLogger are RxJava consumers: one re-posts a
 * stored value to a bus, the other logs failed posts.
 */
package com.duowan.golive.common.rxbus;

import android.support.annotation.NonNull;
import android.util.Log;

import com.jakewharton.rxrelay2.Relay;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.internal.operators.flowable.FlowableOnBackpressureError;
import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

public class RxBus {
    private static final RxBus DEFAULT = new RxBus(0, "Default");//0 表示无限制
    private final int maxBufferSize;
    private final String name;
    /**
     * Package-visible so that DelayedPost can push into the relay directly.
     */
    final Relay<Object> relay;

    private RxBus(int maxBufferSize, @NonNull String name) {
        this.maxBufferSize = maxBufferSize;
        this.name = name;
        this.relay = EventPublishRelay.create();
    }

    public static RxBus getDefault() {
        return DEFAULT;
    }

    public String toString() {
        return "RxBus{MaxBufferSize=" + this.maxBufferSize + ", Name='" + this.name + '\'' + '}';
    }

    public void post(Object event) {
        // A null event makes the relay throw NullPointerException.
        this.relay.accept(event);
    }

    public <T> Observable<T> toObservable(Class<T> eventType) {
        // A positive maxBufferSize routes through RelayFlowable first. In both branches TypeFilter
        // also passes subclasses of eventType.
        return maxBufferSize > 0 ?
                applyBackpressure(this.relay, BackpressureStrategy.BUFFER)
                        .filter(new TypeFilter(eventType)).onBackpressureBuffer(maxBufferSize).cast(eventType).toObservable()
                : this.relay.filter(new TypeFilter(eventType)).cast(eventType);
    }

    //背压策略
    @io.reactivex.annotations.CheckReturnValue
    @io.reactivex.annotations.BackpressureSupport(io.reactivex.annotations.BackpressureKind.SPECIAL)
    @io.reactivex.annotations.SchedulerSupport(io.reactivex.annotations.SchedulerSupport.NONE)
    private <T> Flowable<T> applyBackpressure(Relay<T> relay, BackpressureStrategy strategy) {
        // The adapter ignores requests, so each branch decides what happens when downstream demand
        // runs out.
        Flowable<T> fromObservable = new RelayFlowable<T>(relay);
        switch (strategy) {
            case DROP:
                return fromObservable.onBackpressureDrop();
            case LATEST:
                return fromObservable.onBackpressureLatest();
            case MISSING:
                return fromObservable;
            case ERROR:
                // Built with the operator class directly and passed through onAssembly, so
                // RxJavaPlugins assembly hooks still apply.
                return io.reactivex.plugins.RxJavaPlugins.onAssembly(new FlowableOnBackpressureError<T>(fromObservable));
            default:
                // Covers BUFFER, the only strategy toObservable passes, with an unbounded buffer.
                return fromObservable.onBackpressureBuffer();//default 模式
        }
    }

    /**
     * The tick value is ignored: each call posts the same stored value. Both fields must be set
     * before use, or accept throws NullPointerException.
     */
    static class DelayedPost implements Consumer<Long> {
        Object value;
        RxBus bus;

        public void accept(@io.reactivex.annotations.NonNull Long tick) throws Exception {
            this.postValue(tick);
        }

        public void postValue(@io.reactivex.annotations.NonNull Long tick) throws Exception {
            this.bus.relay.accept(this.value);
        }
    }

    /**
     * Logs the throwable under the "RxBus" tag and never rethrows it.
     */
    static class DelayedPostErrorLogger implements Consumer<Throwable> {
        public void accept(@io.reactivex.annotations.NonNull Throwable throwable) throws Exception {
            this.logPostError(throwable);
        }

        public void logPostError(@io.reactivex.annotations.NonNull Throwable throwable) throws Exception {
            Log.e("RxBus", "Post Delay failed.", throwable);
        }
    }
}
