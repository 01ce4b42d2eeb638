package com.duowan.golive.common.utils;

/**
 * Predicate over CharSequence that declares no members, so it adds no behaviour.
 */
final class EmptyUtils$3 extends EmptyUtils.Predicate<CharSequence> {

}
