/*
 * Builds and coordinates the floating overlay: a ball, an expandable menu with chat, live and home
 * items, a chat preview, a full chat window, a start countdown, and one-time guide or VIP tips.
 * The constructor creates every window, wires their listeners to each other, and subscribes on the
 * RxBus to broadcast changes and to main-activity visibility. Two flags tie the paths together:
 * broadcasting gates the chat preview and picks the live item's cover, and windowDismissed keeps
 * showWindow, showWindows and hideWindows from attaching or removing twice. showWindow has to run
 * first, because the activity events are ignored until it does, and dispose ends the bus
 * subscriptions.
 */
package com.duowan.golive.floating;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.duowan.golive.MainActivity;
import com.duowan.golive.R;
import com.duowan.golive.RecordPermissionActivity;
import com.duowan.golive.common.config.BasicConfig;
import com.duowan.golive.common.dialog.ConfirmDialog;
import com.duowan.golive.common.floatball.FloatBallCfg;
import com.duowan.golive.common.floatball.menu.MenuLayout;
import com.duowan.golive.common.floatball.menu.MenuOffset;
import com.duowan.golive.common.floatball.util.DensityUtil;
import com.duowan.golive.common.image.FrescoBindings;
import com.duowan.golive.common.log.LogFacade;
import com.duowan.golive.common.rxbus.RxBus;
import com.duowan.golive.common.utils.CommonPrefs;
import com.duowan.golive.common.utils.PermissionPageManager;
import com.duowan.golive.data.event.AppLifeRecycleChangeEvent;
import com.duowan.golive.data.event.BroadcastChangeEvent;
import com.duowan.golive.data.model.GameCategory;
import com.duowan.golive.floating.ball.FloatBall;
import com.duowan.golive.floating.ball.FloatMenu;
import com.duowan.golive.floating.chat.ChatPreviewWindow;
import com.duowan.golive.floating.chat.ChatWindow;
import com.duowan.golive.permission.FlowWindowPermissionManager;
import com.facebook.drawee.view.SimpleDraweeView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

public class FloatWindowController {
    private WindowManager windowManager;
    private FloatBall floatBall;
    private FloatMenu floatMenu;
    private ChatPreviewWindow chatPreview;
    private ChatWindow chatWindow;
    private LivePrepareWindow livePrepareWindow;
    private VipTipWindow vipTip;
    /**
     * These three are non-null only when this controller created them on first run; they are
     * always created together and cleared together in hideGuides.
     */
    private FloatBallGuideWindow chatGuide, startGuide, homeGuide;
    private Context appContext;
    private GameCategory category;
    private ImageView liveBackground;
    private SimpleDraweeView liveCover;
    private final String tag = getClass().getSimpleName();

    /**
     * Created lazily by addDisposable and holds both bus subscriptions made in the constructor.
     */
    protected CompositeDisposable disposables;


    /**
     * Starts true and is flipped only by showWindow, showWindows and hideWindows, which use it to
     * refuse a double attach or a double detach.
     */
    private boolean windowDismissed = true;
    /**
     * Set by showWindow, by bus events from other senders and by the stop dialog; it decides
     * whether the chat preview may be attached and which cover the live item shows.
     */
    private boolean broadcasting = false;
    /**
     * Stays true until showWindow runs, so main-activity visibility events cannot show the windows
     * before the first explicit show.
     */
    private boolean beforeFirstShow = true;


    public FloatWindowController(Context context, FloatBallCfg ballCfg, MenuOffset offset) {
        // The windows keep the application context rather than the caller's, and the window
        // manager is taken from it.
        appContext = context.getApplicationContext();
        windowManager = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);

        floatBall = new FloatBall(appContext, this, ballCfg);
        floatMenu = new FloatMenu(appContext, this, offset);
        chatPreview = new ChatPreviewWindow(appContext, this);
        chatWindow = new ChatWindow(appContext);
        livePrepareWindow = new LivePrepareWindow(appContext);

        // Must follow the menu's construction, because initViews reads floatMenu.childSize and
        // adds the three items to the menu.
        initViews();

        // When the three-second countdown ends, the ball that showWindow hid becomes visible and
        // enters live mode. showBall runs 200 ms later through the ball's handler, and the
        // countdown overlay is removed.
        livePrepareWindow.setOnTimeEndListner(new LivePrepareWindow.OnTimeEndListener() {
            @Override
            public void onTimeEnd() {
                floatBall.setVisibility(View.VISIBLE);
                enterLiveMode();
                floatBall.getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        floatBall.showBall();
                    }
                }, 200);

                livePrepareWindow.hide(windowManager);
            }
        });

        // Each ball move passes the ball's new layout params to the preview, so the preview
        // follows the ball.
        floatBall.setOnFloatBallMoveListner(params -> chatPreview.updatePosition(params));

        // The preview is taken down while the menu is open and put back when it closes;
        // addChatPreview attaches it only while broadcasting.
        floatMenu.setOnMenuExpandedChangeListner(isExpanded -> {
            if (isExpanded) {
                removeChatPreview();
            } else {
                addChatPreview();
            }
        });

        // The VIP tip is built only when the preference marks the user as VIP. onDone shows it at
        // most once and then drops it.
        if (CommonPrefs.getInstance().getBoolean("IS_TWINKO_VIP", false)) {
            vipTip = new VipTipWindow(appContext);
        }

        // The flag is written as soon as the guides are built, before any is displayed, so a later
        // controller never builds them again even if this one never expands the menu.
        if (!CommonPrefs.getInstance().getBoolean("HAS_SHOWN_FLOAT_GUIDE", false)) {
            CommonPrefs.getInstance().putBoolean("HAS_SHOWN_FLOAT_GUIDE", true);
            chatGuide = new FloatBallGuideWindow(appContext, appContext.getString(R.string.guide_chat));
            startGuide = new FloatBallGuideWindow(appContext, appContext.getString(R.string.guide_start));
            homeGuide = new FloatBallGuideWindow(appContext, appContext.getString(R.string.guide_home));
        }

        // Once the menu is expanded, the guides or the VIP tip are placed next to the menu items
        floatMenu.setOnDoneCallback(new MenuLayout.OnDoneCallback() {
            @Override
            public void onDone(boolean isExpanded) {
                // On collapse the menu is reset, the guides are removed, and the VIP tip is hidden
                // and dropped, so each of them appears at most once per controller.
                if (!isExpanded) {
                    floatMenu.reset();
                    hideGuides();
                    if (vipTip != null) {
                        vipTip.hide(windowManager);
                        vipTip = null;
                    }
                } else {
                    // Guides take precedence: when guides exist, the VIP tip is dropped without
                    // ever being shown.
                    if (chatGuide != null) {
                        if (vipTip != null) {
                            vipTip = null;
                        }
                        // Children 0, 1 and 2 are the chat, live and home items, in the order
                        // initViews added them. Each guide sits one ball width to the right of its
                        // item and 20 dp above it: for an item at x=100, y=500 and a ball 120 px
                        // wide, the guide goes to x=220 and y=500 minus 20 dp in pixels.
                        for (int i = 0; i < floatMenu.menuLayout.getChildCount(); i++) {
                            int[] location = {0, 0};
                            View view = floatMenu.menuLayout.getChildAt(i);
                            view.getLocationOnScreen(location);
                            if (i == 0) {
                                chatGuide.attach(windowManager,
                                        location[0] + getBallWidth(),
                                        location[1] - DensityUtil.dpToPx(appContext, 20f));
                            } else if (i == 1) {
                                startGuide.attach(windowManager,
                                        location[0] + getBallWidth(),
                                        location[1] - DensityUtil.dpToPx(appContext, 20f));
                            } else if (i == 2) {
                                homeGuide.attach(windowManager,
                                        location[0] + getBallWidth(),
                                        location[1] - DensityUtil.dpToPx(appContext, 20f));
                            }
                            LogFacade.info("getLocationOnScreen", "x: " + location[0] + "y: " + location[1]);
                        }
                    } else if (vipTip != null) {
                        for (int i = 0; i < floatMenu.menuLayout.getChildCount(); i++) {
                            int[] location = {0, 0};
                            View view = floatMenu.menuLayout.getChildAt(i);
                            view.getLocationOnScreen(location);
                            // The tip is placed beside child 1, the live item, with the same
                            // offset the guides use.
                            if (i == 1) {
                                vipTip.show(windowManager,
                                        location[0] + getBallWidth(),
                                        location[1] - DensityUtil.dpToPx(appContext, 20f));
                            }
                        }
                    }
                }
            }
        });

        // Closing the chat reverses what the chat menu item did: the preview comes back if
        // broadcasting, and the ball is attached again.
        chatWindow.setOnChatCloseClickListner(() -> {
            removeChatWindow();
            addChatPreview();
            addBall();
        });

        // Observed on the main thread because the handler touches views.
        addDisposable(RxBus.getDefault().toObservable(BroadcastChangeEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(broadcastChangeEvent -> {
                    // Events carrying this controller's own tag are skipped, because the stop
                    // dialog has already flipped broadcasting and updated the windows before posting.
                    if (!broadcastChangeEvent.getClassTag().equals(tag)) {
                        // On true the preview is attached and the ball enters live mode. On false
                        // only live mode is left. The cover is redrawn either way.
                        broadcasting = broadcastChangeEvent.isBroadcasting();
                        if (broadcasting) {
                            addChatPreview();
                            enterLiveMode();
                        } else {
                            exitLiveMode();
                        }
                        refreshCover();
                    }
                }, throwable -> {
                    // Errors are only logged; under RxJava's rules the subscription ends after
                    // onError, so later events are no longer received.
                    LogFacade.info(tag, "throwable" + throwable.toString());
                })
        );

        addDisposable(RxBus.getDefault().toObservable(AppLifeRecycleChangeEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(appLifeRecycleChangeEvent -> {
                    // This matches any activity name containing "MainActivity". It only acts once
                    // showWindow has set beforeFirstShow to false. When that activity goes to the
                    // background, the floating windows are shown; when it comes back, they are
                    // hidden.
                    if (appLifeRecycleChangeEvent.getActivityName().contains("MainActivity")) {
                        if (!beforeFirstShow) {
                            if (!appLifeRecycleChangeEvent.isShow()) {
                                showWindows();
                            } else {
                                hideWindows();
                            }
                        }
                    }
                }, throwable -> {
                    LogFacade.info(tag, "throwable" + throwable.toString());
                })
        );
    }

    public void removeAllViews() {
        // Each component is released first and then detached from the window manager. The
        // countdown window, the guides and the VIP tip are not covered here.
        floatBall.release();
        floatMenu.release();
        chatWindow.release();
        chatPreview.dispose();

        floatBall.detach(windowManager);
        floatMenu.detach(windowManager);
        chatWindow.detach(windowManager);
        chatPreview.detach(windowManager);
    }

    private void hideGuides() {
        // Checking chatGuide is enough because all three guides are set and cleared together.
        // Nulling them means they are never attached again.
        if (chatGuide != null) {
            chatGuide.detach(windowManager);
            startGuide.detach(windowManager);
            homeGuide.detach(windowManager);
            chatGuide = null;
            startGuide = null;
            homeGuide = null;
        }
    }

    /**
     * Stores the chosen game and redraws the live item at once.
     */
    public void setCategory(GameCategory category) {
        this.category = category;
        refreshCover();
    }

    /**
     * Picks one of three looks. While broadcasting, the stop icon is shown with no background.
     * Otherwise the background is shown with the category's image, or with the no-game icon when
     * no category is set.
     */
    private void refreshCover() {
        if (broadcasting) {
            liveBackground.setVisibility(View.GONE);
            FrescoBindings.setImageResource(liveCover, R.drawable.ic_live_stop);
        } else {
            if (category != null) {
                liveBackground.setVisibility(View.VISIBLE);
                FrescoBindings.setImageUri(liveCover, category.getImageUrl());
            } else {
                liveBackground.setVisibility(View.VISIBLE);
                FrescoBindings.setImageResource(liveCover, R.drawable.ic_float_no_game);
            }
        }
    }

    /**
     * Builds the three menu items in the order chat, live, home. onDone relies on that order to
     * place the guides by child index.
     */
    private void initViews() {

        //菜单聊天
        ImageView chat = new ImageView(appContext);
        chat.setBackgroundResource(R.drawable.ic_chat);
        // All three items ignore clicks while the menu is busy. Chat collapses the menu, opens the
        // chat window, and removes the ball and the preview until the close listener restores
        // them.
        chat.setOnClickListener(v -> {
            if (!floatMenu.isBusy()) {
                collapseMenu();
                showChatWindow();
                removeBall();
                removeChatPreview();
            }
        });

        //菜单直播
        View liveItem = LayoutInflater.from(appContext).inflate(R.layout.layout_live_item, null);
        liveBackground = liveItem.findViewById(R.id.iv_live_bg);
        liveCover = liveItem.findViewById(R.id.iv_live_cover);

        // The cast requires the inflated layout to put iv_live_bg inside a RelativeLayout. The one
        // params object is given to both views, so both become childSize squares.
        RelativeLayout.LayoutParams layoutParams =
                (RelativeLayout.LayoutParams) liveBackground.getLayoutParams();
        layoutParams.width = floatMenu.childSize;
        layoutParams.height = floatMenu.childSize;

        liveBackground.setLayoutParams(layoutParams);
        liveCover.setLayoutParams(layoutParams);

        // The no-game icon is the cover shown before any category is set.
        FrescoBindings.setImageResource(liveCover, R.drawable.ic_float_no_game);

        // While broadcasting, a click asks for confirmation to stop. Otherwise it checks the
        // permissions and opens RecordPermissionActivity.
        liveCover.setOnClickListener(v -> {
            if (!floatMenu.isBusy()) {
                collapseMenu();

                if (broadcasting) {
                    // The dialog has to appear over other apps, so its window is an overlay type:
                    // TYPE_APPLICATION_OVERLAY from Android O on, where the older system types are
                    // not allowed for app windows, and TYPE_SYSTEM_ALERT before that.
                    ConfirmDialog confirmDialog = new ConfirmDialog.Builder(BasicConfig.getInstance().getContext())
                            .setMessage(appContext.getString(R.string.main_end_broadcast))
                            .setConfirmListener(appContext.getString(R.string.stop), () -> {
                                // This flips broadcasting to false and posts the change with this
                                // tag, so this controller's own subscriber ignores it; the ball, the
                                // cover and the chat preview are updated here instead.
                                broadcasting = !broadcasting;
                                exitLiveMode();
                                refreshCover();
                                removeChatPreview();
                                RxBus.getDefault().post(new BroadcastChangeEvent(broadcasting, tag));

                                // FLAG_ACTIVITY_NEW_TASK is required because the activity is
                                // started from the application context, not from an activity.
                                Intent intent = new Intent(appContext, MainActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                appContext.startActivity(intent);

                            })
                            .setCancelListener(appContext.getString(R.string.cancel), () -> {

                            })
                            .build();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        confirmDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
                    } else {
                        confirmDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                    }
                    confirmDialog.show();
                } else {
                    // The && short-circuits, so when the microphone permission is missing only its
                    // dialog appears, and the overlay check runs only once the microphone is
                    // granted. Either check returns false right after showing its dialog, so the
                    // user has to tap again after granting.
                    if (checkMicPermission() && checkFloatPermission()) {
                        Intent intent = new Intent(appContext, RecordPermissionActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // SINGLE_TOP reuses the activity when it is already on top instead of
                        // stacking a second one.
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        appContext.startActivity(intent);
                    }

                }
            }
        });

        //菜单主页
        ImageView home = new ImageView(appContext);
        home.setBackgroundResource(R.drawable.ic_home);
        home.setOnClickListener(v -> {
            if (!floatMenu.isBusy()) {
                collapseMenu();
                Intent intent = new Intent(appContext, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                appContext.startActivity(intent);
            }
        });

        //添加菜单
        floatMenu.clearItems();
        floatMenu.addItem(chat);
        floatMenu.addItem(liveItem);
        floatMenu.addItem(home);

    }

    /**
     * Returns true only when RECORD_AUDIO is already granted. Otherwise it shows an overlay dialog
     * whose confirm button opens the permission page, and it returns false without waiting for the
     * user's choice.
     */
    private boolean checkMicPermission() {
        boolean hasPermission = false;

        int permission = ContextCompat.checkSelfPermission(appContext, Manifest.permission.RECORD_AUDIO);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            ConfirmDialog confirmDialog = new ConfirmDialog.Builder(BasicConfig.getInstance().getContext())
                    .setMessage(appContext.getString(R.string.permission_mic))
                    .setConfirmListener(appContext.getString(R.string.confirm), () -> {
                        new PermissionPageManager(appContext).jumpToPermissionPage();
                    })
                    .setCancelListener(appContext.getString(R.string.cancel), () -> {

                    })
                    .build();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                confirmDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
            } else {
                confirmDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            }
            confirmDialog.show();
        } else {
            hasPermission = true;
        }
        return hasPermission;
    }

    /**
     * Same pattern as checkMicPermission, but for the overlay permission as tested by
     * FlowWindowPermissionManager.
     */
    private boolean checkFloatPermission() {
        boolean hasPermission = false;
        FlowWindowPermissionManager flowWindowPermissionManager = new FlowWindowPermissionManager();
        if (!flowWindowPermissionManager.checkPermission(appContext)) {
            ConfirmDialog confirmDialog = new ConfirmDialog.Builder(BasicConfig.getInstance().getContext())
                    .setMessage(appContext.getString(R.string.permission_float))
                    .setConfirmListener(appContext.getString(R.string.confirm), () -> {
                        new PermissionPageManager(appContext).jumpToPermissionPage();
                    })
                    .setCancelListener(appContext.getString(R.string.cancel), () -> {

                    })
                    .build();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                confirmDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
            } else {
                confirmDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            }
            confirmDialog.show();
        } else {
            hasPermission = true;
        }
        return hasPermission;
    }

    /**
     * Returns the same value as getBallSize; onDone uses it as the horizontal offset for the
     * guides.
     */
    public int getBallWidth() {
        return floatBall.getSize();
    }

    public void collapseMenu() {
        floatMenu.collapse();
    }

    public void enterLiveMode() {
        floatBall.enterLiveMode();
    }

    public void exitLiveMode() {
        floatBall.exitLiveMode();
    }

    public void removeChatPreview() {
        chatPreview.detach(windowManager);
    }

    /**
     * Attaches only while broadcasting, so callers can call it without checking the flag first.
     */
    public void addChatPreview() {
        if (broadcasting) {
            chatPreview.attach(windowManager);
        }
    }

    /**
     * Makes the ball visible, restores it, and removes the menu window.
     */
    public void showBallOnly() {
        floatBall.setVisibility(View.VISIBLE);
        floatBall.restore();
        floatMenu.detach(windowManager);
    }

    public void showMenu() {
        // Attaches the menu only when it has items; initViews always adds three.
        if (floatMenu != null && floatMenu.getChildCount() > 0) {
            floatMenu.attach(windowManager);
        }
    }

    public void showChatWindow() {
        // Passes whether the current configuration is landscape.
        chatWindow.attach(windowManager, appContext.getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE);
    }

    public boolean isBallDocked() {
        return floatBall.isDocked();
    }

    public void removeBall() {
        floatBall.detach(windowManager);
    }

    public void addBall() {
        floatBall.attach(windowManager);
    }

    public void removeChatWindow() {
        chatWindow.detach(windowManager);
    }

    public int getBallSize() {
        return floatBall.getSize();
    }

    public int getBallX() {
        return floatBall.getFloatBallX();
    }

    public int getBallY() {
        return floatBall.getFloatBallY();
    }


    /**
     * This does nothing if the windows are already up. Clearing beforeFirstShow is what lets the
     * MainActivity events show and hide the windows.
     */
    public void showWindow(boolean isBoardCasting) {
        // The flag logged here is the one that makes a second call a no-op.
        LogFacade.info(tag,   "showWindow isWindowDismiss: " + windowDismissed);

        if (!windowDismissed) {
            Log.e(tag, "view is already added here");
        } else {
            beforeFirstShow = false;

            broadcasting = isBoardCasting;

            windowDismissed = false;

            LogFacade.info(tag,  "showWindow isBoardCasting: " + isBoardCasting);

            // When broadcasting, the ball is attached as well as hidden, so the countdown listener
            // can post showBall through the ball's handler, which exists only while the view is
            // attached.
            if (isBoardCasting) {
                chatPreview.attach(windowManager);
                livePrepareWindow.show(windowManager);
                floatBall.attach(windowManager);
                //开始直播倒计时阶段，隐藏悬浮球
                floatBall.setVisibility(View.GONE);
            } else {
                floatBall.attach(windowManager);
                floatBall.showBall();
            }
        }
    }

    /**
     * Re-shows the windows when the main activity goes to the background. It uses the current
     * broadcasting flag and skips the countdown and showBall, unlike showWindow.
     */
    public void showWindows() {
        if (!windowDismissed) {
            Log.e(tag, "view is already added here");
        } else {
            windowDismissed = false;
            addChatPreview();
            floatBall.attach(windowManager);
        }
    }

    /**
     * Removes the menu, preview, ball and guides, and marks the windows dismissed so that
     * showWindows can run again. The chat window and the VIP tip are left as they are.
     */
    public void hideWindows() {
        if (windowDismissed) {
            Log.e(tag, "window can not be dismiss cause it has not been added");
        } else {

            windowDismissed = true;

            floatMenu.detach(windowManager);
            chatPreview.detach(windowManager);
            floatBall.detach(windowManager);
            hideGuides();
        }
    }

    /**
     * Ends both bus subscriptions. Under RxJava's CompositeDisposable rules, anything passed to
     * addDisposable afterwards is disposed immediately.
     */
    public void dispose() {
        if (disposables != null) {
            disposables.dispose();
        }
    }

    public void addDisposable(io.reactivex.disposables.Disposable disposable) {
        if (null == disposables) {
            disposables = new CompositeDisposable();
        }
        disposables.add(disposable);
    }

    public boolean isBroadcasting() {
        return broadcasting;
    }

    public boolean isChatShown() {
        return chatWindow.isShown();
    }
}
