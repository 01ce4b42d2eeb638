/*
 * Reads the package-private downstream and filter fields directly, with an instanceof check before
 * every cast, so a chain of any unexpected shape yields null rather than a ClassCastException.
 */
package io.reactivex.internal.operators.flowable;

import com.duowan.golive.common.rxbus.RelayFlowable;
import com.duowan.golive.common.rxbus.TypeFilter;

import org.reactivestreams.Subscriber;

import io.reactivex.Observer;

/**
 * RxBus's helper in RxJava's package (it reads package-private fields of FlowableFilter's and
 * FlowableOnBackpressureBuffer's subscribers, RxJava 2.2): the event class a buffered bus
 * subscriber filters for.
 */
public final class FlowableTypeFilterReader {
    private FlowableTypeFilterReader() {
    }

    /**
     * Follows a RelayFlowable subscriber down through onBackpressureBuffer steps to the
     * filter(TypeFilter) step and returns its class; null when the chain has none.
     */
    public static Class<?> eventType(Observer<?> observer) {
        if (!(observer instanceof RelayFlowable.RelaySubscriber)) {
            return null;
        }
        Subscriber<?> s = ((RelayFlowable.RelaySubscriber<?>) observer).downstream;
        // A loop, so a chain that buffers twice still reaches the filter: relay, buffer, buffer,
        // filter gives the TypeFilter's type.
        while (s instanceof FlowableOnBackpressureBuffer.BackpressureBufferSubscriber) {
            s = ((FlowableOnBackpressureBuffer.BackpressureBufferSubscriber<?>) s).downstream;
        }
        // The search stops at the first stage that is not a buffer; a filter with another
        // predicate, or any other operator, gives null.
        if (s instanceof FlowableFilter.FilterSubscriber
                && ((FlowableFilter.FilterSubscriber<?>) s).filter instanceof TypeFilter) {
            return ((TypeFilter) ((FlowableFilter.FilterSubscriber<?>) s).filter).getType();
        }
        return null;
    }
}
