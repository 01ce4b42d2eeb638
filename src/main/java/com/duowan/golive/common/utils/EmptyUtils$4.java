package com.duowan.golive.common.utils;

/**
 * BiPredicate over EmptyHolder, which itself declares no members either.
 */
final class EmptyUtils$4 extends EmptyUtils.BiPredicate<EmptyUtils.EmptyHolder> {

}
