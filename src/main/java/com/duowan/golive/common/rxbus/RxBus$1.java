package com.duowan.golive.common.rxbus;

import io.reactivex.annotations.e;
import io.reactivex.b.g;

class RxBus$1 implements g<Long> {
    Object value;
    RxBus bus;

    /**
     * The Long argument is ignored, and every call posts the stored value to the relay again.
     */
    public void accept(@e Long aLong) throws Exception {
        this.postValue(aLong);
    }

    public void postValue(@e Long aLong) throws Exception {
        this.bus.relay.accept(this.value);
    }
}
