/*
 * A predicate that passes events that are instances of the stored class, including subclasses and
 * implementers. getType exposes the class.
 */
package com.duowan.golive.common.rxbus;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Predicate;

public class TypeFilter implements Predicate<Object> {

    private final Class<?> type;

    public TypeFilter(Class<?> type) {
        this.type = type;
    }

    @Override
    public boolean test(@NonNull Object event) throws Exception {
        // isInstance returns false for a null event.
        return type.isInstance(event);
    }

    public Class<?> getType() {
        return type;
    }
}
