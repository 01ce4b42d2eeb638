/*
 * Builds the value on the first get() by calling the subclass's createValue() and keeps it for
 * later calls; a null result means createValue() runs again next time.
 */
package com.duowan.golive.common.utils;

/**
 * 若有些对象的初始化需要比较长的时间，而且可能不会马上用到该对象。
 * 使用该类可以来解决这一个问题。
 */
public abstract class LazyValue<T> {

    private T value;

    protected abstract T createValue();

    public synchronized final T get() {
        if (value == null) {
            synchronized (LazyValue.class) {
                if (value == null) {
                    value = createValue();
                }
            }
        }
        return value;
    }
}
