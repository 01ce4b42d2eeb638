/*
 * Drives the main screen, where the user picks a streaming platform, a game category and a title,
 * then starts or stops a broadcast through FloatAndLiveService. onCreate connects data binding to
 * MainViewModel and sets up the platform list, the permission checks and two RxBus subscriptions.
 * Broadcast state is shared with other screens by posting BroadcastChangeEvent tagged with this
 * class's simple name; events carrying that same tag are ignored here. Starting goes
 * shareBroadcast, then startBroadcastFlow, then screen-capture consent (request code 10), then
 * startRecordService, then startBroadcast; stopping sends SERVICE_TYPE 2 to the service. Results
 * from game selection, login and VIP verification return through onActivityResult with request
 * codes 1, 2 and 3.
 */
package com.duowan.golive;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.databinding.DataBindingUtil;
import android.graphics.Rect;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Toast;

import com.duowan.golive.choose.game.GameActivity;
import com.duowan.golive.choose.platform.PlatformAdapter;
import com.duowan.golive.choose.platform.PlatformItem;
import com.duowan.golive.common.base.BaseActivity;
import com.duowan.golive.common.config.BasicConfig;
import com.duowan.golive.common.dialog.ConfirmDialog;
import com.duowan.golive.common.log.LogFacade;
import com.duowan.golive.common.rxbus.RxBus;
import com.duowan.golive.common.crash.CrashSdkHelper;
import com.duowan.golive.common.utils.CommonPrefs;
import com.duowan.golive.common.utils.DeviceUtils;
import com.duowan.golive.common.utils.RandomStrings;
import com.duowan.golive.data.db.GoliveDatabase;
import com.duowan.golive.data.event.BindTwitchEventChange;
import com.duowan.golive.data.event.BroadcastChangeEvent;
import com.duowan.golive.data.model.GameCategory;
import com.duowan.golive.databinding.ActivityMainBinding;
import com.duowan.golive.floating.FloatAndLiveService;
import com.duowan.golive.login.LoginActivity;
import com.duowan.golive.permission.FlowWindowPermissionManager;
import com.duowan.golive.permission.PermissionFragment;
import com.duowan.golive.setting.SettingActivity;
import com.trello.rxlifecycle2.android.ActivityEvent;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity {

    /**
     * Evaluates to "MainActivity" and doubles as the sender tag on RxBus events, so the
     * subscriptions in onCreate can skip events this activity posted itself.
     */
    private final String logTag = getClass().getSimpleName();

    private FlowWindowPermissionManager permissionManager;
    private ActivityMainBinding binding;
    private MainViewModel viewModel;
    /**
     * Time of the last back press that showed the exit hint; starting at 0 makes the first press
     * always show the hint.
     */
    private long lastBackPressTime = 0;
    private PlatformAdapter platformAdapter;
    /**
     * Platform tapped in the list, kept across the login round trip so the request-code-2 result
     * can select it.
     */
    private String platformName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the content view is set, so crash reporting is active while the rest of
        // onCreate runs.
        initSdk();

        //databinding
        binding = DataBindingUtil.setContentView(this, R.layout.activity_main);
        //viemmodel
        viewModel = android.arch.lifecycle.ViewModelProviders.of(this, AppViewModelFactory.getInstance(getApplication())).get(MainViewModel.class);
        binding.setClickHandler(new ClickHandler());
        binding.setViewModel(viewModel);

        setupPlatformList();


        permissionManager = new FlowWindowPermissionManager();
        // Launches the guide screen on the very first run; the permission dialog below is still
        // shown on this activity.
        showGuideOnFirstRun();

        // Captured once, before the asynchronous query, so both lambdas below can read it as an
        // effectively final local.
        boolean isCheckPermissionSuccess = checkPermissions();
        Boolean isFirstOpen = CommonPrefs.getInstance().getBoolean("IS_FIRST_OPEN", true);
        // On the first open no stored category is read and the floating service is not started
        // from here; the flag is cleared so every later launch takes this branch.
        if (!isFirstOpen) {
            addDisposable(GoliveDatabase.Companion.getInstance(BasicConfig.getInstance().getContext()).gameCategorysDao().getSellectGameCategory()
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .compose(bindUntilEvent(ActivityEvent.PAUSE))
                    .subscribe((List<GameCategory> gameCategories) -> {
                                if (gameCategories != null && gameCategories.size() > 0) {
                                    // Takes the first row as the current selection; the order
                                    // comes from the DAO query.
                                    GameCategory gameCategory = gameCategories.get(0);//取出数据库当中的第一个
                                    viewModel.setSelectedGameCategory(gameCategory);
                                }
                                // The service starts only after the category load, so its intent
                                // carries the selection; on a query error it still starts, without
                                // one.
                                if (isCheckPermissionSuccess) {
                                    startFloatingService();
                                }
                            },
                            throwable -> {
                                if (isCheckPermissionSuccess) {
                                    startFloatingService();
                                }
                                LogFacade.info(logTag, "getSellectGameCategory failure" + throwable.toString());
                            }));
        } else {
            CommonPrefs.getInstance().putBoolean("IS_FIRST_OPEN", false);
        }
        // Scrolls the title area above the soft keyboard and restyles the input while the keyboard
        // is open.
        adjustForKeyboard(binding.rootLayout, binding.startToBroadcastLayout);
        addDisposable(RxBus.getDefault().toObservable(BroadcastChangeEvent.class)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe((BroadcastChangeEvent event) -> {
                            // Without this filter, startBroadcast and stopBroadcast would receive
                            // their own posts and run again in a loop; events from other senders,
                            // such as RecordPermissionActivity, still get through.
                            if (!event.getClassTag().equals(logTag)) {
                                viewModel.isBroadcasting.set(event.isBroadcasting());
                                //处理开启直播
                                if (event.isBroadcasting()) {
                                    startBroadcast();
                                } else {
                                    stopBroadcast();
                                    // startBroadcast disables the platform list, so it is
                                    // re-enabled once the broadcast ends.
                                    platformAdapter.setEnabled(true);
                                }

                            }
                        },
                        throwable -> LogFacade.info(logTag, "throwable" + throwable.toString())));

        // Builds 88 entries, each a random string from generateRandomString(5) wrapped in double
        // quotes and followed by a comma, so the logged text ends with a trailing comma.
        String testString = "";
        for (int i = 0; i < 88; i++) {
            testString += "\"" + RandomStrings.generateRandomString(5) + "\",";
        }

        LogFacade.info("createRandomCharData", testString.toString());


        setupTitleInput();

        addDisposable(RxBus.getDefault().toObservable(BindTwitchEventChange.class)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(event -> {
                    // Events this activity posted are skipped; only login state changes from other
                    // screens update the selection here.
                    if (!event.getTag().equals(logTag)) {
                        if (event.isHasBindTwitch()) {
                            // Twitch is the only entry setupPlatformList adds, so a binding
                            // selects it and marks the account bound.
                            platformAdapter.setSelectedPlatform("Twitch");
                            viewModel.platformName.set("Twitch");
                            viewModel.isTwitchBound.set(true);
                        } else {
                            viewModel.platformName.set("");
                            viewModel.isTwitchBound.set(false);

                        }
                        // Runs in both branches so the list redraws whatever selection state the
                        // adapter now holds.
                        platformAdapter.notifyDataSetChanged();
                    }
                }, throwable -> LogFacade.info(logTag, "throwable" + throwable.toString())));


    }

    private void setupTitleInput() {
        // Gaining focus with an empty title shows the tag label and the default title as a dark
        // gray hint; adjustForKeyboard undoes this when the keyboard closes and the title is still
        // empty.
        binding.editText.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                //获得焦点
                if (TextUtils.isEmpty(viewModel.title.get())) {
                    binding.tagText.setVisibility(View.VISIBLE);
                    binding.editText.setHint(R.string.default_title);
                    binding.editText.setHintTextColor(getResources().getColor(R.color.dark_gray));
                }
            }
        });
        binding.editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Clearing the text brings back the edit prompt hint in translucent white instead
                // of the default title.
                if (charSequence.length() == 0) {
                    binding.editText.setHint(R.string.edit_title);
                    binding.editText.setHintTextColor(getResources().getColor(R.color.white_0_3_apha));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // A touch anywhere on the root moves focus to the root, so the title field loses it;
        // returning false lets the touch continue to other handlers.
        binding.rootLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                binding.rootLayout.setFocusable(true);
                binding.rootLayout.setFocusableInTouchMode(true);
                binding.rootLayout.requestFocus();
                return false;
            }
        });
    }

    private void initSdk() {
        CrashSdkHelper.getInstance().init(getApplicationContext());
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloaded on every resume so the welcome text reflects a login or logout done on another
        // screen.
        viewModel.loadTwitchUser();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Moves focus off the title field, so it does not hold focus while the screen is paused.
        binding.rootLayout.setFocusable(true);
        binding.rootLayout.setFocusableInTouchMode(true);
        binding.rootLayout.requestFocus();
    }

    @Override
    public void onBackPressed() {
        handleBackPress();
    }

    private void handleBackPress() {
        // Two presses within 2000 ms exit: a press at t=10000 shows the hint, a press at 11500
        // differs by 1500 and exits, a press at 12500 would differ by 2500 and show the hint
        // again.
        if (System.currentTimeMillis() - lastBackPressTime > 2000/* milliseconds */) {
            Toast.makeText(this, getString(R.string.back_tip), Toast.LENGTH_SHORT).show();
            lastBackPressTime = System.currentTimeMillis();
        } else {
            onExit();
            // The service is stopped before finish, so its floating window does not outlive the
            // main screen.
            stopService(new Intent(this, FloatAndLiveService.class));
            finish();
        }
    }


    /**
     * 开启悬浮窗
     */
    private void startFloatingService() {
        // Only runs while a Twitch account is bound; SERVICE_TYPE 0 is the same type
        // startRecordingIfPermitted sends, while 1 carries capture consent and 2 stops.
        if (viewModel.isTwitchBound.get()) {
            Intent intent = new Intent(this, FloatAndLiveService.class);

            intent.putExtra("gameCategory", viewModel.selectedGameCategory);
            intent.putExtra("SERVICE_TYPE", 0);
            startService(intent);
            //界面移动到后台
            moveTaskToBack(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes: 1 for game selection, 2 for login, 3 for VIP verification, 10 for system
        // screen-capture consent.
        switch (requestCode) {
            case 1://选择游戏分类结果
                if (resultCode == RESULT_OK) {
                    // On RESULT_OK, data must carry the category; it is stamped with the current
                    // time and checked before being stored and selected.
                    GameCategory gameCategory = (GameCategory) data.getSerializableExtra("gameCategory");
                    gameCategory.setUpdateTime(System.currentTimeMillis());
                    gameCategory.setCheck(true);
                    viewModel.saveGameCategory(gameCategory);
                    viewModel.setSelectedGameCategory(gameCategory);
                } else if (resultCode == 100) {
                    viewModel.gameName.set(null);
                    viewModel.selectedGameCategory =null;
                }
                break;
            case 2:
                if (resultCode == RESULT_OK) {
                    // A successful login marks the account bound, then selects and stores the
                    // platform tapped before login, as the tap path does when a token already
                    // exists.
                    viewModel.isTwitchBound.set(true);
                    platformAdapter.setSelectedPlatform(platformName);
                    viewModel.platformName.set(platformName);
                    CommonPrefs.getInstance().putString("PLATFORM_NAME", platformName);
                }
                break;
            case 3:
                if (resultCode == RESULT_OK) {
                    viewModel.isVip.set(true);
                    // Shows the VIP banner, which hides itself after 5 seconds.
                    showVipSuccess();
                }
                break;
            case 10://系统的录屏结果
                if (resultCode == RESULT_OK) {
                    // The consent code and data intent are stored on this activity's own intent
                    // because startRecordService reads them back from getIntent().
                    getIntent().putExtra("video_record_result", resultCode);
                    getIntent().putExtra("video_record_intent", data);
                    startRecordService();
                }
                break;
            default:
                break;
        }
    }

    private void setupPlatformList() {


        // The list holds a single Twitch entry, laid out horizontally.
        List<PlatformItem> platformItems = new ArrayList<>();
        platformItems.add(new PlatformItem("Twitch", R.drawable.ic_twitch));
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        binding.recyclerView.setLayoutManager(linearLayoutManager);
        platformAdapter = new PlatformAdapter(platformItems);
        platformAdapter.setListener((view, position) -> {
            platformName = platformItems.get(position).getName();
            // Without a stored access token, a tap first opens login (request code 2); otherwise
            // the platform is selected and stored at once.
            if (TextUtils.isEmpty(CommonPrefs.getInstance().getString("TWITCH_ACCESS_TOKEN"))) {
                startActivityForResult(new Intent(this, LoginActivity.class), 2);
            } else {

                platformAdapter.setSelectedPlatform(platformName);
                viewModel.platformName.set(platformName);
                CommonPrefs.getInstance().putString("PLATFORM_NAME", platformName);
            }
        });
        binding.recyclerView.setAdapter(platformAdapter);//加载数据
    }

    private void showGuideOnFirstRun() {
        // The flag is written before the guide is launched, so the guide appears on one launch
        // only.
        Boolean hasShowGlide = CommonPrefs.getInstance().getBoolean("HAS_SHOWN_GUIDE", false);
        if (!hasShowGlide) {
            CommonPrefs.getInstance().putBoolean("HAS_SHOWN_GUIDE", true);
            startActivity(new Intent(this, GlideActivity.class));
        }
    }

    private void startRecordingIfPermitted() {
        // Sends SERVICE_TYPE 0 with isBoardCasting set only when both the floating-window
        // permission and RECORD_AUDIO are granted; otherwise nothing happens.
        if (permissionManager != null && permissionManager.hasPermission(this)) {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(this, FloatAndLiveService.class);
                intent.putExtra("isBoardCasting", true);
                intent.putExtra("gameCategory", viewModel.selectedGameCategory);
                intent.putExtra("SERVICE_TYPE", 0);
                startService(intent);
            }
        }
    }

    /**
     * Returns whether the floating service may start. On devices DeviceUtils marks as special the
     * result stays true, and the dialog appears only while a stored flag, true by default, is set.
     * Elsewhere a missing audio or floating-window permission returns false and shows the dialog.
     */
    private boolean checkPermissions() {
        boolean isHasAllPermission = true;
        if (DeviceUtils.isSpecialDevice()) {
            Boolean isDialogShow = CommonPrefs.getInstance().getBoolean("IS_VIVO_FIRST_REQUEST_FLOAT_PERMISSION", true);
            if (isDialogShow) {
                PermissionFragment.newInstance().show(getSupportFragmentManager(), "PermissionFragment");
            }
        } else {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                isHasAllPermission = false;
                PermissionFragment.newInstance().show(getSupportFragmentManager(), "PermissionFragment");
            } else if (!permissionManager.hasPermission(this)) {
                isHasAllPermission = false;
                PermissionFragment.newInstance().show(getSupportFragmentManager(), "PermissionFragment");
            }
        }
        return isHasAllPermission;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void requestScreenCapture() {   //使用系统录屏
        MediaProjectionManager mediaProjectionManager = (MediaProjectionManager) this.getSystemService(MEDIA_PROJECTION_SERVICE);
        // The system shows its consent dialog, and the outcome arrives in onActivityResult under
        // request code 10.
        Intent captureIntent = mediaProjectionManager.createScreenCaptureIntent();
        startActivityForResult(captureIntent, 10);
    }

    private void startBroadcastFlow() {
        // MediaProjection exists only from Lollipop on; older versions start the record service
        // directly, with 0 and null as consent extras unless the activity intent already holds
        // them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            requestScreenCapture();
        } else {
            startRecordService();
        }
    }

    /**
     * Set on the binding in onCreate; its public methods serve as click handlers for the layout.
     */
    public class ClickHandler {

        public void openSettings() {
            Intent intent = new Intent(MainActivity.this, SettingActivity.class);
            // Tells the settings screen whether a broadcast is running.
            intent.putExtra("isBroadcast", viewModel.isBroadcasting.get());
            startActivity(intent);
        }

        public void openGameSelect() {
            Intent intent = new Intent(MainActivity.this, GameActivity.class);
            intent.putExtra("selectGameCategory", viewModel.selectedGameCategory);
            // Passes the current selection; the chosen category comes back under request code 1.
            startActivityForResult(intent, 1);
        }

        public void verifyVip() {
            // Does nothing once the user is VIP; verification returns under request code 3.
            if (!viewModel.isVip.get()) {
                startActivityForResult(new Intent(MainActivity.this, VerifyVipCodeActivity.class), 3);
            }
        }

        public void shareBroadcast() {
            // The same button shares the stream while live, starts a broadcast when a platform is
            // chosen, and otherwise asks for a platform. With game "Chess" and title "Hi" the
            // shared text begins "#Chess#Hi#", followed by a fixed tag and the Twitch channel
            // address built from the stored user name. With no game name it begins "#Game#".
            if (viewModel.isBroadcasting.get()) {
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                /**
                 * #游戏分类名称＃
                 * 直播间标题#
                 * Twinko #
                 * 用户的直播链接
                 */
                shareIntent.putExtra(Intent.EXTRA_TEXT, TextUtils.isEmpty(viewModel.gameName.get()) ? "#Game#" + viewModel.title.get() + "#Twinko#" + "https://www.twitch.tv/" + CommonPrefs.getInstance().getString("TWITCH_USER_NAME")
                        : "#" + viewModel.gameName.get() + "#" + viewModel.title.get() + "#Twinko#" + "https://www.twitch.tv/" + CommonPrefs.getInstance().getString("TWITCH_USER_NAME"));
                startActivity(shareIntent);
            } else if (!TextUtils.isEmpty(viewModel.platformName.get())) {
                startBroadcastFlow();
            } else {
                Toast.makeText(MainActivity.this, R.string.main_choose_platform, Toast.LENGTH_SHORT).show();
            }
        }

        public void confirmEndBroadcast() {
            // Confirming clears the broadcast flag, stops the service and re-enables the platform
            // list; cancelling only closes the dialog.
            new ConfirmDialog.Builder(MainActivity.this)
                    .setMessage(getString(R.string.main_end_broadcast))
                    .setConfirmListener(getString(R.string.stop), () -> {
                        viewModel.isBroadcasting.set(false);
                        stopBroadcast();
                        platformAdapter.setEnabled(true);
                    })
                    .setCancelListener(getString(R.string.cancel), () -> {

                    })
                    .build().show();
        }

        public void resetTitleHint() {
            // Same hint styling the focus listener applies when the title field gains focus.
            binding.tagText.setVisibility(View.VISIBLE);
            binding.editText.setHint(R.string.default_title);
            binding.editText.setHintTextColor(getResources().getColor(R.color.dark_gray));
        }

        public void sendVipEmail() {
            Intent data = new Intent();
            // The mailto: URI picks email apps, and the recipient comes from the EXTRA_EMAIL
            // extra; subject and body are left empty.
            data.setData(Uri.parse("mailto:"));
            data.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.twinko_vip_email)});
            data.putExtra(Intent.EXTRA_SUBJECT, "");
            data.putExtra(Intent.EXTRA_TEXT, "");
            startActivity(data);
        }

        public void hideVipWarning() {
            // Hides the VIP banner and its overlay at once, without waiting for the timer in
            // showVipSuccess.
            binding.vipGuestLayout.setVisibility(View.GONE);
            binding.overlayView.setVisibility(View.GONE);
        }
    }

    /**
     * Runs on every layout pass and treats a gap over 300 px between the root view height and the
     * visible frame bottom as an open keyboard. With a height of 1920 and r.bottom 1100 the gap is
     * 820; a fixed view at y 1300 with height 200 gives y = 1300 + 200 - 1100 = 400, so the root
     * scrolls 400 px to put that view's bottom at the visible edge.
     */
    private void adjustForKeyboard(View root, View fixedView) {
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                root.getWindowVisibleDisplayFrame(r);
                int heightDiff = root.getRootView().getHeight() - r.bottom;
                if (heightDiff > 300) { // if more than 300 pixels, its probably a keyboard...
                    int[] pos = new int[2];
                    fixedView.getLocationInWindow(pos);
                    int y = pos[1] + fixedView.getHeight() - r.bottom;
                    root.scrollTo(0, y);
                    // While the keyboard is open the input gets the purple style, and the tip and
                    // platform list are hidden but still take their space.
                    binding.tagText.setTextColor(getResources().getColor(R.color.light_purple));
                    binding.editText.setBackgroundResource(R.drawable.layerlist_purple_line);
                    binding.tipText.setVisibility(View.INVISIBLE);
                    binding.recyclerView.setVisibility(View.INVISIBLE);
                } else {
                    binding.tagText.setTextColor(getResources().getColor(R.color.white_0_3_apha));
                    binding.editText.setBackgroundResource(R.drawable.layerlist_white_line);
                    binding.tipText.setVisibility(View.VISIBLE);
                    binding.recyclerView.setVisibility(View.VISIBLE);
                    // If the keyboard closes with an empty title, the prompt hint comes back and
                    // the tag label is hidden.
                    if (TextUtils.isEmpty(viewModel.title.get())) {
                        binding.editText.setHint(R.string.edit_title);
                        binding.tagText.setVisibility(View.INVISIBLE);
                    }
                    root.scrollTo(0, 0);
                }
            }
        });
    }

    /**
     * Sends SERVICE_TYPE 1 with the consent code and data intent that onActivityResult stored on
     * this activity's intent, then runs the start-broadcast steps.
     */
    private void startRecordService() {
        Intent intent = new Intent(MainActivity.this, FloatAndLiveService.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("video_record_result", getIntent().getIntExtra("video_record_result", 0));
        intent.putExtra("video_record_intent", (Intent) getIntent().getParcelableExtra("video_record_intent"));
        intent.putExtra("SERVICE_TYPE", 1);
        startService(intent);
        startBroadcast();
    }

    private void startBroadcast() {
        // Pushes the title and game to the Twitch channel in the background; it does not wait for
        // the call to finish.
        viewModel.updateTwitchChannel();
        if (viewModel.selectedGameCategory != null) {
            try {
                // Opens the game through its scheme URI in a new task; any exception, such as a
                // null scheme or no app to handle it, is caught so the broadcast still starts.
                Uri uri = Uri.parse(viewModel.selectedGameCategory.getSchemeCode());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The event carries this activity's tag, so other subscribers react while this activity's
        // own subscriber ignores it.
        viewModel.isBroadcasting.set(true);
        RxBus.getDefault().post(new BroadcastChangeEvent(true, logTag));
        startRecordingIfPermitted();
        moveTaskToBack(true);
        // The title is stored so MainViewModel restores it on the next launch; the platform list
        // stays disabled until the broadcast stops.
        CommonPrefs.getInstance().putString("TITLE", viewModel.title.get());
        platformAdapter.setEnabled(false);
    }

    private void stopBroadcast() {
        // SERVICE_TYPE 2 tells the service to stop. This method does not clear isBroadcasting, so
        // its callers do that.
        Intent intent = new Intent(MainActivity.this, FloatAndLiveService.class);
        intent.putExtra("SERVICE_TYPE", 2);
        startService(intent);
        RxBus.getDefault().post(new BroadcastChangeEvent(false, logTag));

    }

    private void showVipSuccess() {
        binding.vipGuestLayout.setVisibility(View.VISIBLE);
        binding.overlayView.setVisibility(View.VISIBLE);
        // The tick interval equals the whole 5000 ms, and onTick does nothing, so only onFinish
        // matters: it hides the banner after 5 seconds.
        new CountDownTimer(5000, 5000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                binding.vipGuestLayout.setVisibility(View.GONE);
                binding.overlayView.setVisibility(View.GONE);
            }
        }.start();
    }

}
