/*
 * Floating tip bubble added directly to a WindowManager as an overlay window. The constructor
 * inflates the layout, sets the tip text and prepares the window parameters once. attach places
 * the bubble at a pixel offset from the top-left corner and adds it; detach removes it. An
 * attached flag makes repeated attach or detach calls do nothing.
 */
package com.duowan.golive.floating;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.duowan.golive.R;

/**
 * 用于显示引导信息，提示用户使用
 */

public class FloatBallGuideWindow extends FrameLayout {
    private final String tag = getClass().getSimpleName();

    private Context context;
    private TextView tipView;
    private WindowManager.LayoutParams layoutParams;
    private String tip;

    private boolean attached = false;

    public FloatBallGuideWindow(Context context, String tip) {
        super(context);
        this.context = context;
        this.tip = tip;
        setupLayout(context);
    }

    private void setupLayout(Context context) {
        LayoutInflater.from(context)
                .inflate(R.layout.layout_float_ball_guide, this);

        tipView = findViewById(R.id.tv_tip);
        tipView.setText(tip);

        layoutParams = new WindowManager.LayoutParams();
        //设置为可点击
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;

        // From Android 8.0 apps must use the application overlay type; earlier versions get the
        // system error type. Both need the permission to draw over other apps.
        layoutParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY :
                WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        layoutParams.packageName = context.getPackageName();
        layoutParams.format = PixelFormat.RGBA_8888;
        // 设置原点在左上角
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        layoutParams.height = LayoutParams.WRAP_CONTENT;
        layoutParams.width = LayoutParams.WRAP_CONTENT;

    }


    /**
     * Because of the gravity set above, x and y are offsets from the top-left corner. They are
     * applied only when the window is not already attached.
     */
    public void attach(WindowManager windowManager, int x, int y) {
        if (!attached) {
            layoutParams.x = x;
            layoutParams.y = y;
            windowManager.addView(this, layoutParams);
            attached = true;
        }
    }


    public void detach(WindowManager windowManager) {
        if (attached) {
            // An Activity context gets removeViewImmediate, which removes the view at once; any
            // other context uses removeView.
            if(getContext() instanceof Activity){
                windowManager.removeViewImmediate(this);
            }else{
                windowManager.removeView(this);
            }
            attached = false;
        }
    }
}
