/*
 * Holds the settings screen's observable state. isBound is computed once at construction from
 * whether TWITCH_ACCESS_TOKEN is non-empty; SettingActivity fills isBroadcast and version.
 */
package com.duowan.golive.setting;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.databinding.ObservableField;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.duowan.golive.common.utils.CommonPrefs;

public class SettingViewModel extends AndroidViewModel {

    /**
     * Later bind and unbind actions in SettingActivity set this directly; the preference is not
     * read again.
     */
    public ObservableField<Boolean> isBound = new ObservableField<>();
    public final ObservableField<Boolean> isBroadcast = new ObservableField<>();
    public final ObservableField<String> version = new ObservableField<>();

    public SettingViewModel(@NonNull Application application) {
        super(application);
        isBound.set(!TextUtils.isEmpty(CommonPrefs.getInstance().getString("TWITCH_ACCESS_TOKEN")));
    }


}
