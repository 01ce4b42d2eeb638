/*
 * Floating tip that greets the user by the name of the first stored Twitch user, then removes
 * itself after three seconds. The name is loaded once, at construction, from the database on an io
 * thread and set on the main thread. show places the tip at the given screen coordinates and
 * starts the timer; hide cancels the timer and removes the view; the attached flag makes a
 * repeated call to either one do nothing.
 */
package com.duowan.golive.floating;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.duowan.golive.R;
import com.duowan.golive.common.config.BasicConfig;
import com.duowan.golive.common.log.LogFacade;
import com.duowan.golive.data.db.GoliveDatabase;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class VipTipWindow extends FrameLayout {

    private final String tag = getClass().getSimpleName();
    private TextView messageText;

    private WindowManager.LayoutParams layoutParams;

    private Context context;

    /**
     * Guards show and hide, so the view is added and removed at most once per show.
     */
    private boolean attached = false;

    private CountDownTimer countDownTimer;

    public VipTipWindow(Context context) {
        super(context);
        this.context = context;
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_vip_tip, this);
        messageText = findViewById(R.id.tv_message);

        // The flags and the window type match the countdown overlay: not focusable, touches
        // outside pass through, and an overlay type chosen by Android version.
        layoutParams = new WindowManager.LayoutParams();
        //焦点
        layoutParams.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        //类型
        layoutParams.type = android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        layoutParams.packageName = context.getPackageName();
        //透明
        layoutParams.format = PixelFormat.RGBA_8888;
        //坐标
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        // Height follows the content, and width is 60% of the screen width: a 1080 px wide screen
        // gives (int) 648.0 = 648 px.
        layoutParams.height =
                ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.width = (int) (BasicConfig.getInstance().getScreenWidth() * 0.6f);

        // The query runs on the io scheduler and its result arrives on the main thread, because it
        // sets the TextView.
        GoliveDatabase.Companion.getInstance(BasicConfig.getInstance().getContext())
                .twitchUserDao()
                .getTwitchUsers()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(twitchUsers -> {
                    // With a null or empty list, the layout's own text stays.
                    if (twitchUsers != null && twitchUsers.size() > 0) {
                        messageText.setText(getContext().getString(R.string.float_welcome_vip, twitchUsers.get(0).getName()));
                    }
                }, throwable -> LogFacade.info(tag, "getTwitchUsers failure" + throwable.toString()));

    }

    public void show(WindowManager windowManager, int x, int y) {
        if (!attached) {

            // With LEFT | TOP gravity, x and y are offsets from the screen's top-left corner.
            layoutParams.x = x;
            layoutParams.y = y;
            windowManager.addView(this, layoutParams);
            attached = true;
            // The interval equals the total, so onTick does no work. Only onFinish matters, and it
            // removes the window after 3 s unless hide() already ran and cancelled it.
            countDownTimer = new CountDownTimer(3000, 3000) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    //hide
                    hide(windowManager);
                }
            };
            countDownTimer.start();
        }
    }

    public void hide(WindowManager windowManager) {

        if (attached) {
            countDownTimer.cancel();
            if (getContext() instanceof Activity) {
                windowManager.removeViewImmediate(this);
            } else {
                windowManager.removeView(this);
            }
            attached = false;
        }
    }

}
