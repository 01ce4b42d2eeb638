package com.duowan.golive.common.utils;

/**
 * Raw Predicate type that declares no members of its own.
 */
final class EmptyUtils$2 extends EmptyUtils.Predicate {

}
