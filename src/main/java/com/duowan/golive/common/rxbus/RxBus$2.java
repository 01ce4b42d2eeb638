package com.duowan.golive.common.rxbus;

import android.util.Log;

import io.reactivex.annotations.e;
import io.reactivex.b.g;

class RxBus$2 implements g<Throwable> {
    public void accept(@e Throwable throwable) throws Exception {
        this.logPostError(throwable);
    }

    /**
     * The error is only logged under tag RxBus and is not rethrown.
     */
    public void logPostError(@e Throwable throwable) throws Exception {
        Log.e("RxBus", "Post Delay failed.", throwable);
    }
}
