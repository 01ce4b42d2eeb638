/*
 * Full-screen overlay that counts down three seconds before a broadcast starts, showing 3, 2, 1,
 * and then calls its listener. show attaches the view and starts the countdown; hide cancels the
 * countdown and removes the view; the attached flag makes a repeated call to either one do
 * nothing. The window manager given to show is kept, so a rotation can resize the window by
 * swapping its width and height.
 */
package com.duowan.golive.floating;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.duowan.golive.R;
import com.duowan.golive.common.config.BasicConfig;
import com.duowan.golive.common.log.LogFacade;

public class LivePrepareWindow extends FrameLayout {

    private final String tag = getClass().getSimpleName();
    private TextView timeText;

    private WindowManager.LayoutParams layoutParams;

    private Context context;

    /**
     * Tracks whether the view is in the window manager; show and hide are guarded by it.
     */
    private boolean attached = false;
    /**
     * Last orientation applied to the window; it starts as portrait.
     */
    private boolean landscape = false;

    /**
     * Set by show and cleared by hide; onConfigurationChanged calls updateViewLayout through it.
     */
    private WindowManager windowManager;

    private CountDownTimer countDownTimer;

    OnTimeEndListener listener;

    public LivePrepareWindow(Context context) {
        super(context);
        this.context = context;
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_prepare, this);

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
        // Sized to the whole screen as BasicConfig reports it.
        layoutParams.height = BasicConfig.getInstance().getScreenHeight();
        layoutParams.width = BasicConfig.getInstance().getScreenWidth();

        timeText = findViewById(R.id.tv_time);

    }


    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        boolean isScreenLandscape = (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
        // Resizes only when the orientation actually changes; in landscape the stored screen width
        // and height are used the other way round.
        if (isScreenLandscape != landscape) {
            landscape = isScreenLandscape;
            if (landscape) {
                layoutParams.width = BasicConfig.getInstance().getScreenHeight();
                layoutParams.height = BasicConfig.getInstance().getScreenWidth();
            } else {
                layoutParams.width = BasicConfig.getInstance().getScreenWidth();
                layoutParams.height = BasicConfig.getInstance().getScreenHeight();
            }
            windowManager.updateViewLayout(this, layoutParams);
            LogFacade.info(tag, "isScreenLandscape: " + landscape + "screenWidth: " + BasicConfig.getInstance().getScreenWidth() + "screenHeight: " + BasicConfig.getInstance().getScreenHeight());
        }
    }

    public void show(WindowManager windowManager) {
        this.windowManager = windowManager;
        if (!attached) {
            // One tick per second over three seconds. Integer division plus one turns a remaining
            // value such as 2990 ms into 2 + 1 = 3, then about 1990 ms into 2 and 990 ms into 1.
            countDownTimer = new CountDownTimer(3000, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                    if (millisUntilFinished > 0) {
                        timeText.setText(millisUntilFinished / 1000 + 1 + "");
                    }
                }

                @Override
                public void onFinish() {

                    // The listener is optional; with none set, the countdown just ends and the
                    // window stays until hide is called.
                    if (listener != null) {
                        listener.onTimeEnd();
                    }
                }
            };
            // The timer starts before addView, so the first tick's text is set as the view
            // appears.
            countDownTimer.start();

            windowManager.addView(this, layoutParams);
            attached = true;
        }
    }

    /**
     * The removal uses the manager passed in, not the stored one. removeViewImmediate removes the
     * view synchronously when the context is an Activity. A running countdown is cancelled, so its
     * listener is not called. A second call does nothing.
     */
    public void hide(WindowManager windowManager) {
        this.windowManager = null;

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

    public void setOnTimeEndListner(OnTimeEndListener listner) {
        listener = listner;
    }

    public interface OnTimeEndListener {
        void onTimeEnd();
    }

}
