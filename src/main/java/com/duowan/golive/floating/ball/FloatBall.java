/*
 * Shows the ball as its own overlay window and moves it only by rewriting x and y in layoutParams,
 * which attach hands to the window manager. A touch goes through onTouchEvent: down wakes the
 * ball, moves past the touch slop become a drag that shifts the window by each step's delta, and
 * up either opens the menu through the controller or hands the fling speed to moveToEdge. The edge
 * slide runs on ScrollAnimator; its end marks the ball docked and schedules the fade through
 * sleepRunnable.
 */
package com.duowan.golive.floating.ball;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.duowan.golive.common.floatball.FloatBallCfg;
import com.duowan.golive.common.floatball.anim.DelayedRunnable;
import com.duowan.golive.common.floatball.anim.FloatBallContainer;
import com.duowan.golive.common.floatball.anim.ScrollAnimator;
import com.duowan.golive.common.floatball.util.VelocityHelper;
import com.duowan.golive.floating.FloatWindowController;

/**
 * The draggable ball window. A tap opens the menu; a drag or fling ends with the ball sliding to
 * the nearest screen edge, or to the side it was flung to. Left alone at the edge it fades until
 * it is touched or restored. Live mode shows the drawable's activated state.
 */
public class FloatBall extends View implements FloatBallContainer {
    private static final int DOCK_DURATION = 250;
    private static final int SLEEP_DELAY = 3000;

    private FloatWindowController controller;
    private FloatBallCfg cfg;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private ScrollAnimator scrollAnimator;
    private VelocityHelper velocityHelper;
    private int touchSlop;
    /**
     * Raw screen coordinates: down is where the touch began, for the slop test; last is the
     * previous event, for the per-move delta.
     */
    private int downX, downY, lastX, lastY;
    private boolean dragging = false;
    /**
     * Set when an edge slide ends and cleared as soon as a drag starts; a plain tap leaves it as
     * it was.
     */
    private boolean docked = false;
    private boolean attached = false;
    private OnFloatBallMoveListener moveListener;

    private DelayedRunnable sleepRunnable = new DelayedRunnable() {
        @Override
        public void onTick() {
            setAlpha(0.5f);
        }
    };

    public FloatBall(Context context, FloatWindowController controller, FloatBallCfg cfg) {
        super(context);
        this.controller = controller;
        this.cfg = cfg;
        scrollAnimator = new ScrollAnimator(this);
        velocityHelper = new VelocityHelper(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setBackgroundResource(cfg.resId);

        layoutParams = new WindowManager.LayoutParams();
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        layoutParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        layoutParams.packageName = context.getPackageName();
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        layoutParams.width = cfg.size;
        layoutParams.height = cfg.size;
        // Only LEFT_CENTER sets a start position, centred vertically: a 1920-pixel-high display
        // and a 120-pixel ball give y = (1920 - 120) / 2 = 900. Any other gravity keeps the
        // default 0, 0.
        if (cfg.gravity == FloatBallCfg.Gravity.LEFT_CENTER) {
            layoutParams.x = 0;
            layoutParams.y = (getResources().getDisplayMetrics().heightPixels - cfg.size) / 2;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event, down included, feeds the velocity tracker so the speed read at up covers
        // the whole gesture; it is reset at up or cancel.
        velocityHelper.addMovement(event);
        int rawX = (int) event.getRawX();
        int rawY = (int) event.getRawY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = rawX;
                downY = lastY = rawY;
                dragging = false;
                wakeUp();
                break;
            case MotionEvent.ACTION_MOVE:
                // A drag starts once either axis is more than touchSlop from the down point, and
                // only when cfg.movable; otherwise the gesture stays a tap.
                if (!dragging && cfg.movable
                        && (Math.abs(rawX - downX) > touchSlop || Math.abs(rawY - downY) > touchSlop)) {
                    dragging = true;
                    docked = false;
                }
                // The move uses the delta from the previous event, not from down, so the distance
                // inside the slop is never applied: with slop 8, moves to 5 and then 12 pixels
                // right shift the window by 7, not 12.
                if (dragging) {
                    moveTo(layoutParams.x, layoutParams.y,
                            layoutParams.x + rawX - lastX, layoutParams.y + rawY - lastY);
                }
                lastX = rawX;
                lastY = rawY;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Cancel ends a drag just as up does, with a slide to an edge, but a cancelled tap
                // does not open the menu.
                if (dragging) {
                    velocityHelper.computeVelocity();
                    moveToEdge(velocityHelper.getXVelocity());
                } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    controller.showMenu();
                }
                velocityHelper.reset();
                break;
        }
        return true;
    }

    /**
     * A fling picks the side it points to; otherwise the ball goes to the nearer edge.
     */
    private void moveToEdge(float velocityX) {
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        // A velocity of 0 means no fling, so the centre decides: width 1080, size 100 and x 400
        // give centre 450, not past 540, so the left edge and targetX 0. Any nonzero speed wins
        // over position, even a slow one toward the far side.
        boolean right = velocityX != 0 ? velocityX > 0 : layoutParams.x + cfg.size / 2 > screenWidth / 2;
        int targetX = right ? screenWidth - cfg.size : 0;
        scrollAnimator.startScroll(layoutParams.x, layoutParams.y, targetX - layoutParams.x, 0, DOCK_DURATION);
    }

    private void wakeUp() {
        sleepRunnable.cancel(this);
        setAlpha(1f);
    }

    /**
     * One ScrollAnimator step a frame, as in MenuLayout.
     */
    @Override
    public boolean post(Runnable action) {
        postOnAnimation(action);
        return true;
    }

    @Override
    public void moveTo(int previousX, int previousY, int currX, int currY) {
        // Only the new position is used. Before attach there is no window to update, so the values
        // are just kept for addView.
        layoutParams.x = currX;
        layoutParams.y = currY;
        if (attached) {
            windowManager.updateViewLayout(this, layoutParams);
        }
        if (moveListener != null) {
            moveListener.onMove(layoutParams);
        }
    }

    @Override
    public void onAnimationEnd() {
        docked = true;
        sleepRunnable.postDelayed(this, SLEEP_DELAY);
    }

    /**
     * Slides the ball to its nearer edge.
     */
    public void showBall() {
        moveToEdge(0);
    }

    /**
     * Back to full sight after the menu closes; it fades again if left alone.
     */
    public void restore() {
        wakeUp();
        sleepRunnable.postDelayed(this, SLEEP_DELAY);
    }

    public void enterLiveMode() {
        setActivated(true);
    }

    public void exitLiveMode() {
        setActivated(false);
    }

    public void release() {
        sleepRunnable.cancel(this);
        removeCallbacks(scrollAnimator);
        velocityHelper.reset();
    }

    public void attach(WindowManager windowManager) {
        // Guarded so a second attach is ignored; the window manager is kept for the layout updates
        // in moveTo.
        if (!attached) {
            this.windowManager = windowManager;
            windowManager.addView(this, layoutParams);
            attached = true;
        }
    }

    public void detach(WindowManager windowManager) {
        if (attached) {
            // An Activity context is removed at once with removeViewImmediate, any other with
            // removeView; either way the flag clears so attach can add the view again.
            if (getContext() instanceof Activity) {
                windowManager.removeViewImmediate(this);
            } else {
                windowManager.removeView(this);
            }
            attached = false;
        }
    }

    public int getSize() {
        return cfg.size;
    }

    public boolean isDocked() {
        return docked;
    }

    public int getFloatBallX() {
        return layoutParams.x;
    }

    public int getFloatBallY() {
        return layoutParams.y;
    }

    public void setOnFloatBallMoveListner(OnFloatBallMoveListener listener) {
        this.moveListener = listener;
    }

    public interface OnFloatBallMoveListener {
        void onMove(WindowManager.LayoutParams layoutParams);
    }
}
