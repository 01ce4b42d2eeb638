package com.duowan.golive.common.utils;

/**
 * BiPredicate over EmptyHolder that declares no members of its own.
 */
final class EmptyUtils$6 extends EmptyUtils.BiPredicate<EmptyUtils.EmptyHolder> {

}
