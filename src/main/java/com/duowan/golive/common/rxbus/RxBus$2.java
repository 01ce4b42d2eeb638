package com.duowan.golive.common.rxbus;

import android.util.Log;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

class RxBus$2 implements Consumer<Throwable> {
    public void accept(@NonNull Throwable throwable) throws Exception {
        this.logPostError(throwable);
    }

    /**
     * The error is only logged under tag RxBus and is not rethrown.
     */
    public void logPostError(@NonNull Throwable throwable) throws Exception {
        Log.e("RxBus", "Post Delay failed.", throwable);
    }
}
