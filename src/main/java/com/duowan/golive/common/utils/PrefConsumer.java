package com.duowan.golive.common.utils;

import io.reactivex.b.g;

final class PrefConsumer implements g<String> {

    private boolean flag;

    @Override
    public void accept(String value) throws Exception {
        // Each received string is passed to PreferenceSaver.save together with flag.
        PreferenceSaver.save(flag, value);

    }
}
