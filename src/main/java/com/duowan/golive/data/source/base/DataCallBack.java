/*
 * Callback for asynchronous loads: onDataLoaded gets the data, onDataNotAvailable gets the
 * failure.
 */
package com.duowan.golive.data.source.base;

import com.duowan.golive.common.proguard.DontProguardClass;

@DontProguardClass
public interface DataCallBack<T> {
    void onDataLoaded(T data);
    void onDataNotAvailable(Throwable t);
}
