/*
 * A consumer that passes its fixed flag and each name it receives to PreferenceSaver.save.
 */
package com.duowan.golive.common.utils;

import io.reactivex.functions.Consumer;

final class PrefConsumer implements Consumer<String> {

    private final boolean flag;

    PrefConsumer(boolean flag) {
        this.flag = flag;
    }

    @Override
    public void accept(String name) throws Exception {
        PreferenceSaver.save(flag, name);

    }
}
