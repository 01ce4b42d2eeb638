/*
 * Checks only the observer passed in, reading its filter field directly after an instanceof check.
 */
package io.reactivex.internal.operators.observable;

import com.duowan.golive.common.rxbus.TypeFilter;

import io.reactivex.Observer;

/**
 * RxBus's helper in RxJava's package (it reads the package-private filter of ObservableFilter's
 * observer, RxJava 2.2): the event class a bus subscriber filters for.
 */
public final class ObservableTypeFilterReader {
    private ObservableTypeFilterReader() {
    }

    /**
     * The TypeFilter's class when observer is the filter(TypeFilter) step of RxBus.toObservable,
     * else null.
     */
    public static Class<?> eventType(Observer<?> observer) {
        // A filter with a non-TypeFilter predicate, or a TypeFilter stage wrapped in another
        // operator, gives null.
        if (observer instanceof ObservableFilter.FilterObserver
                && ((ObservableFilter.FilterObserver<?>) observer).filter instanceof TypeFilter) {
            return ((TypeFilter) ((ObservableFilter.FilterObserver<?>) observer).filter).getType();
        }
        return null;
    }
}
