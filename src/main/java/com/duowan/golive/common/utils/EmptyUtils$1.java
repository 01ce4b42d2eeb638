package com.duowan.golive.common.utils;

import java.util.Collection;

/**
 * Predicate over Collection that declares no members, so it adds no behaviour.
 */
final class EmptyUtils$1 extends EmptyUtils.Predicate<Collection> {

}
