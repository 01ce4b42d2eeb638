/*
 * Empty marker interface that declares no methods for implementers.
 */
package com.duowan.golive.common.log;

public interface LogMarker {
}
