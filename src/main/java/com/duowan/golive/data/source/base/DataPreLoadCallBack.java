/*
 * Adds onLocalDataLoaded, which hands over locally held data wrapped in a Result alongside the
 * usual load callbacks.
 */
package com.duowan.golive.data.source.base;

import com.duowan.golive.common.proguard.DontProguardClass;
import com.duowan.golive.data.model.Result;

@DontProguardClass
public interface DataPreLoadCallBack<T> extends DataCallBack<T> {
    void onLocalDataLoaded(Result<T> localDataResult);
}
