package com.duowan.golive.common.utils;

import java.util.Collection;

public class EmptyUtils {

    /**
     * null counts as empty in all three overloads.
     */
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static <T> boolean isEmpty(T[] collection) {
        return collection == null || collection.length == 0;
    }

    public static boolean isEmpty(CharSequence charSequence) {
        return charSequence == null || charSequence.length() == 0;
    }


    /**
     * Declares no methods, and R, A and B appear in no member.
     */
    public interface BiFunction<R, A, B> {

    }

    public interface Function<R, A> {

    }

    public static class EmptyHolder {

    }

    public static class TripleHolder<A, B, C> {

    }

    public static abstract class BiPredicate<A> implements BiFunction<Boolean, A, A> {

    }

    public static abstract class Predicate<A> implements Function<Boolean, A> {

    }
}
