/*
 * Collects the subscriptions added through addDisposable in one CompositeDisposable and clears it
 * both in onExit and in onDestroy, before the superclass's onDestroy runs. clear, unlike dispose,
 * leaves the container usable, so subscriptions added after onExit are still tracked and cleared
 * later.
 */
package com.duowan.golive.common.base;

import com.duowan.golive.common.log.LogFacade;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * The app's screens: an AppCompat activity whose subscriptions can follow its lifecycle
 * (bindUntilEvent, bindToLifecycle) or be kept here until it is destroyed or the app exits.
 */
public abstract class BaseActivity extends RxAppCompatActivity {
    private final CompositeDisposable disposables = new CompositeDisposable();

    public void addDisposable(Disposable disposable) {
        disposables.add(disposable);
    }

    /**
     * The user leaves the app from this screen: its subscriptions end and the log is written out.
     */
    protected void onExit() {
        disposables.clear();
        LogFacade.flush();
    }

    @Override
    protected void onDestroy() {
        disposables.clear();
        super.onDestroy();
    }
}
