/*
 * Settings screen that shows the version and the bound or unbound account state from
 * SettingViewModel, and routes to the about, feedback and login screens. Binding opens
 * LoginActivity with request code 2. onActivityResult then marks the account bound, stores the
 * platform name and posts BindTwitchEventChange. Unbinding clears the stored token, platform and
 * user name, posts the opposite event and deletes cached users from the database off the main
 * thread. Back always opens MainActivity before finishing.
 */
package com.duowan.golive.setting;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.view.View;

import com.duowan.golive.AppViewModelFactory;
import com.duowan.golive.MainActivity;
import com.duowan.golive.R;
import com.duowan.golive.common.base.BaseActivity;
import com.duowan.golive.common.dialog.ConfirmDialog;
import com.duowan.golive.common.log.LogFacade;
import com.duowan.golive.common.rxbus.RxBus;
import com.duowan.golive.common.utils.CommonPrefs;
import com.duowan.golive.common.utils.LoginStateHelper;
import com.duowan.golive.data.db.GoliveDatabase;
import com.duowan.golive.data.event.BindTwitchEventChange;
import com.duowan.golive.databinding.ActivitySettingBinding;
import com.duowan.golive.login.LoginActivity;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class SettingActivity extends BaseActivity {

    private final String tag = getClass().getSimpleName();
    private ActivitySettingBinding binding;
    private SettingViewModel viewModel;
    /**
     * Counts taps on the settings title and is never reset, so it only grows while the activity
     * lives.
     */
    int tapCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_setting);
        viewModel = ViewModelProviders.of(this, AppViewModelFactory.getInstance(getApplication())).get(SettingViewModel.class);
        binding.setVariable(29, viewModel);
        bindViews();
    }

    private void bindViews() {

        binding.setPresenter(new SettingEvents());
        // version is filled here and later passed to AboutActivity in the "version" extra.
        viewModel.version.set(LoginStateHelper.getInstance(getApplication()).getVersionName(getApplication()));
        viewModel.isBroadcast.set(getIntent().getBooleanExtra("isBroadcast",false));
        binding.tvTextSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 点击超过3次后进入实验室页面
                tapCount ++;
                // Example: taps one to three raise the count to 3 and do nothing. The fourth makes
                // it 4 and opens the laboratory screen, and every later tap opens it again.
                if(tapCount > 3){
                    startActivity(new Intent(SettingActivity.this,LaboratoryActivity.class));
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Matches the request code used in onBindClick; other codes and non-OK results leave
            // the state unchanged.
            case 2:
                if (resultCode == RESULT_OK) {
                    viewModel.isBound.set(true);
                    CommonPrefs.getInstance().putString("PLATFORM_NAME", "Twitch");
                    RxBus.getDefault().post(new BindTwitchEventChange(true, tag));
                    LogFacade.debug(tag, "bind twitch success!");
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back starts MainActivity and then finishes, rather than returning to whichever screen
        // launched this one.
        startActivity(new Intent(SettingActivity.this, MainActivity.class));
        finish();
    }

    public class SettingEvents {

        public void onBackClick() {
            onBackPressed();
        }

        public void onBindClick() {
            // isBound is not null here because SettingViewModel sets it in its constructor.
            if (viewModel.isBound.get()) {
                new ConfirmDialog.Builder(SettingActivity.this)
                        .setMessage(getString(R.string.set_unbind_twitch))
                        .setConfirmListener(getString(R.string.set_unbind), () -> {
                            // Empty strings are written instead of removing the keys;
                            // SettingViewModel reads an empty token as unbound.
                            CommonPrefs.getInstance().putString("TWITCH_ACCESS_TOKEN", "");
                            CommonPrefs.getInstance().putString("PLATFORM_NAME", "");
                            RxBus.getDefault().post(new BindTwitchEventChange(false, tag));
                            LogFacade.debug(tag, "unbind twitch success!");
                            CommonPrefs.getInstance().putString("TWITCH_USER_NAME","");
                            viewModel.isBound.set(false);
                            // Deletion runs on the io scheduler and its disposable goes to
                            // addDisposable. Either outcome is only logged, and the preference and
                            // UI state were already updated before it runs.
                            addDisposable(Completable.fromAction(() -> GoliveDatabase.Companion.getInstance(SettingActivity.this).twitchUserDao().deleteTwitchUsers()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(() -> {
                                LogFacade.info(tag, "deleteTwitchUsers success");
                            }, throwable -> {
                                LogFacade.info(tag, "deleteTwitchUsers failed" + throwable.toString());
                            }));

                        }).setCancelListener(getString(R.string.cancel), () -> {
                })
                        .build()
                        .show();
            } else {
                // The result comes back in onActivityResult under request code 2.
                startActivityForResult(new Intent(SettingActivity.this, LoginActivity.class), 2);
            }
        }

        public void onAboutClick() {
            Intent intent = new Intent(SettingActivity.this, AboutActivity.class);
            intent.putExtra("version", viewModel.version.get());
            startActivity(intent);
        }

        public void onFeedbackClick() {
            Intent intent = new Intent(SettingActivity.this, FeedbackActivity.class);
            startActivity(intent);
        }
    }
}
