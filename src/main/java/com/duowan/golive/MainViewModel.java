/*
 * Holds the main screen's observable state for data binding, with initial values read from
 * CommonPrefs in the constructor. Database and Twitch API work runs on the RxJava io scheduler and
 * delivers results on the main thread. Every subscription goes through addDisposable into one
 * CompositeDisposable, which is created when first needed and disposed in onCleared. The welcome
 * text depends on isVip and the loaded Twitch user and is recomputed whenever either changes.
 */
package com.duowan.golive;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.databinding.ObservableBoolean;
import android.databinding.ObservableField;
import android.databinding.Observable;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.duowan.golive.common.config.BasicConfig;
import com.duowan.golive.common.log.LogFacade;
import com.duowan.golive.common.utils.CommonPrefs;
import com.duowan.golive.data.db.GoliveDatabase;
import com.duowan.golive.data.model.GameCategory;
import com.duowan.golive.data.model.TwitchUpdateChannel;
import com.duowan.golive.data.model.TwitchUser;
import com.duowan.golive.data.source.remote.http.HttpUtils;

import io.reactivex.disposables.CompositeDisposable;

import java.util.List;

public class MainViewModel extends AndroidViewModel {

    private final String logTag = getClass().getSimpleName();
    public ObservableBoolean isTwitchBound = new ObservableBoolean();
    public ObservableBoolean isBroadcasting = new ObservableBoolean();
    public ObservableBoolean isVip = new ObservableBoolean();
    public ObservableField<String> platformName = new ObservableField<String>();
    public ObservableField<String> title = new ObservableField<String>();
    public ObservableField<String> welcomeText = new ObservableField<String>();
    public ObservableField<String> gameName = new ObservableField<>();
    public ObservableField<TwitchUser> twitchUser = new ObservableField<>();

    /**
     * Not observable; gameName is the bound copy, and setSelectedGameCategory keeps the two in
     * step.
     */
    public GameCategory selectedGameCategory;
    protected CompositeDisposable compositeDisposable;


    public MainViewModel(@NonNull Application application) {
        super(application);
        isBroadcasting.set(false);
        // Counts as bound whenever an access token is stored.
        isTwitchBound.set(!TextUtils.isEmpty(CommonPrefs.getInstance().getString("TWITCH_ACCESS_TOKEN")));
        platformName.set(CommonPrefs.getInstance().getString("PLATFORM_NAME"));
        // Called directly because setting isVip to a value it already holds does not fire the
        // callback registered below.
        updateWelcomeText();
        // Registered before isVip is loaded from prefs, so a stored true value triggers a
        // recompute.
        isVip.addOnPropertyChangedCallback(new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(final Observable observable, int propertyId) {
                updateWelcomeText();
            }
        });
        isVip.set(CommonPrefs.getInstance().getBoolean("IS_TWINKO_VIP", false));
        title.set(CommonPrefs.getInstance().getString("TITLE"));
    }

    public void updateWelcomeText() {
        if (isVip.get()) {
            // The name argument gets a leading space, so user "ann" gives " ann"; with no user it
            // is empty.
            welcomeText.set(getApplication().getString(R.string.main_welcome_vip, twitchUser.get() != null ? " " + twitchUser.get().getName() : ""));
        } else {
            welcomeText.set(getApplication().getString(R.string.main_welcome));
        }
    }


    public void loadTwitchUser() {
        addDisposable(GoliveDatabase.Companion.getInstance(BasicConfig.getInstance().getContext()).twitchUserDao().getTwitchUsers()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe((List<TwitchUser> twitchUsers) -> {
                    // Takes the first row the DAO returns; an empty result or an error clears the
                    // user, and the text falls back to the nameless form.
                    if (twitchUsers != null && twitchUsers.size() > 0) {
                        twitchUser.set(twitchUsers.get(0));
                        updateWelcomeText();
                    } else {
                        twitchUser.set(null);
                        updateWelcomeText();
                    }
                }, throwable -> {
                    LogFacade.info(logTag, "getTwitchUsers failure" + throwable.toString());
                    twitchUser.set(null);
                    updateWelcomeText();
                }));

    }

    public void setSelectedGameCategory(GameCategory selectedGameCategory) {
        this.selectedGameCategory = selectedGameCategory;
        // Expects a non-null category, because its name is read at once.
        gameName.set(this.selectedGameCategory.getName());
    }

    public void saveGameCategory(GameCategory gameCategory) {
        // insertOrReplace runs on the io thread, and the outcome is only logged.
        addDisposable(io.reactivex.Completable
                .fromAction(() -> GoliveDatabase.Companion.getInstance(BasicConfig.getInstance().getContext()).gameCategorysDao().insertOrReplace(gameCategory))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.functions.Action() {
                    @Override
                    public void run() throws Exception {
                        LogFacade.info(logTag, "updateSelectGameCategory success");
                    }
                }, throwable -> LogFacade.info(logTag, "updateSelectGameCategory failed" + throwable.toString())));
    }

    /**
     * Works in two steps: it fetches the current channel, then edits it and sends the update with
     * the same channel id. Title and game are read when the first response arrives, not when this
     * method is called. An empty title falls back to the default title string, and with no
     * selection the game is null.
     */
    public void updateTwitchChannel() {
        addDisposable(HttpUtils.getInstance().getTwitchServer().getTwitchUserChannel()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(channel -> {
                            int channelId = channel.get_id();
                            channel.setGame(selectedGameCategory == null ? null : selectedGameCategory.getName());
                            if (TextUtils.isEmpty(title.get())) {
                                channel.setStatus(getApplication().getString(R.string.default_title));
                            } else {
                                channel.setStatus(title.get());
                            }
                            channel.setChannel_feed_enabled(false);
                            TwitchUpdateChannel twitchUpdateChannel = new TwitchUpdateChannel();
                            twitchUpdateChannel.setChannel(channel);
                            addDisposable(HttpUtils.getInstance().getTwitchServer().updateChannel(channelId, twitchUpdateChannel)
                                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                                    .subscribe(updatedChannel -> {
                                                LogFacade.info(logTag, "updateChannel " + updatedChannel.toString());
                                            },
                                            throwable -> LogFacade.info(logTag, "更新失败" + throwable.toString())));
                        },
                        throwable -> LogFacade.info(logTag, "getTwitchUserChannel failed" + throwable.toString())));

    }

    /**
     * Created on first use; after onCleared has disposed it, anything added is disposed at once.
     */
    public void addDisposable(io.reactivex.disposables.Disposable disposable) {
        if (compositeDisposable == null) {
            compositeDisposable = new CompositeDisposable();
        }
        compositeDisposable.add(disposable);
    }

    /**
     * The view model is gone with its screen; every tracked subscription is released.
     */
    @Override
    protected void onCleared() {
        super.onCleared();
        // Null when no subscription was ever added.
        if (compositeDisposable != null) {
            compositeDisposable.dispose();
        }
    }
}
