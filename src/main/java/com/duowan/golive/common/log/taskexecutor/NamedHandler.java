/*
 * A Handler bound to a given looper that carries a name used only by toString, giving text such as
 * "HandlerEx (IdleHandler) {}".
 */
package com.duowan.golive.common.log.taskexecutor;

import android.os.Handler;
import android.os.Looper;

public class NamedHandler extends Handler {
    private String name;

    public NamedHandler(String name, Looper looper) {
        super(looper);
        this.setName(name);
    }

    public void setName(String name) {
        this.name = name;
    }

    public String toString() {
        return "HandlerEx (" + this.name + ")" + " {}";
    }
}
