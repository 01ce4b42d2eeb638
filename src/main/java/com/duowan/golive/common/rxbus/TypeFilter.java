package com.duowan.golive.common.rxbus;

import io.reactivex.annotations.e;
import io.reactivex.b.r;

public class TypeFilter implements r<Object> {

    private final Class<?> type;

    public TypeFilter(Class<?> type) {
        this.type = type;
    }

    @Override
    public boolean test(@e Object event) throws Exception {
        // isInstance also accepts subclasses and implementors of type, and returns false for null.
        return type.isInstance(event);
    }

    public Class<?> getType() {
        return type;
    }
}
