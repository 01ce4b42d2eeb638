package com.duowan.golive.common.rxbus;

import android.support.annotation.af;

import com.jakewharton.rxrelay2.c;

import io.reactivex.BackpressureStrategy;
import io.reactivex.i;
import io.reactivex.internal.operators.flowable.FlowableOnBackpressureError;
import io.reactivex.w;

public class RxBus {
    /**
     * With maxBufferSize 0, toObservable takes the unbuffered branch for this bus.
     */
    private static final RxBus DEFAULT = new RxBus(0, "Default");//0 表示无限制
    private final int maxBufferSize;
    private final String name;
    final c<Object> relay;

    private RxBus(int maxBufferSize, @af String name) {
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

    /**
     * Delivery runs synchronously on the caller's thread, and a null event throws
     * NullPointerException from the relay.
     */
    public void post(Object what) {
        this.relay.accept(what);
    }

    public <T> w<T> toObservable(Class<T> been) {
        // A positive maxBufferSize routes through RelayFlowable first. In both branches TypeFilter
        // also passes subclasses of been.
        return maxBufferSize > 0 ?
                applyBackpressure(this.relay, BackpressureStrategy.BUFFER)
                        .a(new TypeFilter(been)).a(maxBufferSize).a(been).g()
                : this.relay.a(new TypeFilter(been)).a(been);
    }

    //背压策略
    @io.reactivex.annotations.a
    @io.reactivex.annotations.c
    @io.reactivex.annotations.g
    private <T> i<T> applyBackpressure(c<T> v, BackpressureStrategy strategy) {
        i<T> fromObservable = new RelayFlowable<T>(v);
        // BUFFER has no case here, so it falls to the default branch.
        switch (strategy) {
            case DROP:
                return fromObservable.d();
            case LATEST:
                return fromObservable.e();
            case MISSING:
                return fromObservable;
            case ERROR:
                return io.reactivex.d.a.a(new FlowableOnBackpressureError<T>(fromObservable));
            default:
                return fromObservable.c();//default 模式
        }
    }
}
