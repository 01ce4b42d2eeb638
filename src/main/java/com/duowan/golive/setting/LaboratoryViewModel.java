/*
 * Loads three test settings from CommonPrefs when created and writes them back in saveSettings.
 * Both places use the same key strings, so those keys must stay spelled exactly as they are.
 */
package com.duowan.golive.setting;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.databinding.ObservableBoolean;
import android.databinding.ObservableField;
import android.databinding.ObservableInt;
import android.support.annotation.NonNull;

import com.duowan.golive.R;
import com.duowan.golive.common.utils.CommonPrefs;

public class LaboratoryViewModel extends AndroidViewModel {

    public ObservableBoolean useTestStreamUrl = new ObservableBoolean();
    public ObservableField<String> testStreamUrl = new ObservableField<>();
    public ObservableInt encodeType = new ObservableInt();

    public LaboratoryViewModel(@NonNull Application application) {
        super(application);
        // Defaults to false when the key was never written.
        useTestStreamUrl.set(CommonPrefs.getInstance().getBoolean("TEST_STEAM_URL_SELECT",false));
        testStreamUrl.set(CommonPrefs.getInstance().getString("TEST_STEAM_URL"));
        // encodeType holds a view id and defaults to R.id.rb_hard_h264 when nothing was saved.
        encodeType.set(CommonPrefs.getInstance().getInt("TEST_ENCORD_TYPE", R.id.rb_hard_h264));
    }

    public void saveSettings() {
        CommonPrefs.getInstance().putBoolean("TEST_STEAM_URL_SELECT",useTestStreamUrl.get());
        CommonPrefs.getInstance().putString("TEST_STEAM_URL",testStreamUrl.get());
        CommonPrefs.getInstance().putInt("TEST_ENCORD_TYPE",encodeType.get());
    }
}
