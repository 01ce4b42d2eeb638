/*
 * Null-or-empty checks for collections, arrays and character sequences: each returns true for null
 * and for zero size or length. It also declares empty nested interfaces and classes: generic
 * function and predicate types, holder classes and predicate subclasses. None of these has
 * members.
 */
package com.duowan.golive.common.utils;

import java.util.Collection;

public class EmptyUtils {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static <T> boolean isEmpty(T[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isEmpty(CharSequence charSequence) {
        return charSequence == null || charSequence.length() == 0;
    }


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

    static final class CollectionPredicate extends Predicate<Collection> {

    }

    static final class RawPredicate extends Predicate {

    }

    static final class CharSequencePredicate extends Predicate<CharSequence> {

    }

    static final class FirstHolderPredicate extends BiPredicate<EmptyHolder> {

    }

    static final class SecondHolderPredicate extends BiPredicate<EmptyHolder> {

    }

    static final class ThirdHolderPredicate extends BiPredicate<EmptyHolder> {

    }

    static final class FourthHolderPredicate extends BiPredicate<EmptyHolder> {

    }
}
