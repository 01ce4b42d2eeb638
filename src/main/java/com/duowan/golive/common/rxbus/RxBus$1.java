package com.duowan.golive.common.rxbus;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

class RxBus$1 implements Consumer<Long> {
    Object value;
    RxBus bus;

    /**
     * The Long argument is ignored, and every call posts the stored value to the relay again.
     */
    public void accept(@NonNull Long aLong) throws Exception {
        this.postValue(aLong);
    }

    public void postValue(@NonNull Long aLong) throws Exception {
        this.bus.relay.accept(this.value);
    }
}
