/*
 * Holds a MenuLayout in a square overlay window placed around the ball, whose position and size it
 * reads from the controller. attach works out the side, sector, gravity and window position, adds
 * the window, tells the expand listener and starts the opening toggle; collapse runs the same
 * toggle back. What follows once the arc has closed is left to the done callback set on the
 * MenuLayout.
 */
package com.duowan.golive.floating.ball;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.duowan.golive.common.floatball.menu.MenuLayout;
import com.duowan.golive.common.floatball.menu.MenuOffset;
import com.duowan.golive.floating.FloatWindowController;

/**
 * The arc menu window around the ball: a square of offset.offsetX with items of offset.offsetY.
 * Attaching opens the arc on the side of the screen the ball is not on; a touch on its empty area
 * or outside it closes the arc.
 */
public class FloatMenu extends FrameLayout {
    private static final int DURATION = 250;

    /**
     * Item size, taken from offset.offsetY; it also sets how far the window reaches past the
     * ball's centre.
     */
    public int childSize;
    public MenuLayout menuLayout;
    private FloatWindowController controller;
    private MenuOffset offset;
    private WindowManager.LayoutParams layoutParams;
    private boolean attached = false;
    private int anchorPosition;
    private OnMenuExpandedChangeListener expandedChangeListener;

    public FloatMenu(Context context, FloatWindowController controller, MenuOffset offset) {
        super(context);
        this.controller = controller;
        this.offset = offset;
        childSize = offset.offsetY;
        menuLayout = new MenuLayout(context);
        menuLayout.setChildSize(childSize);
        addView(menuLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        layoutParams = new WindowManager.LayoutParams();
        // Watching outside touches delivers ACTION_OUTSIDE for taps beyond the window, which
        // onTouchEvent turns into a collapse.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        layoutParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        layoutParams.packageName = context.getPackageName();
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        layoutParams.width = offset.offsetX;
        layoutParams.height = offset.offsetX;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // An up on this layout itself and an outside tap both close the arc; repeats do nothing
        // more, because collapse checks the state first.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            collapse();
        }
        return true;
    }

    /**
     * The arc's center (anchor 4 or 6: middle of the left or right side) sits on the ball's
     * center, and the arc opens toward the middle of the screen.
     */
    public void attach(WindowManager windowManager) {
        if (!attached) {
            int ballSize = controller.getBallSize();
            int ballCenterX = controller.getBallX() + ballSize / 2;
            // A ball centred exactly at mid-screen counts as being on the right.
            boolean left = ballCenterX < getResources().getDisplayMetrics().widthPixels / 2;
            anchorPosition = left ? 4 : 6;
            // On the left the sector runs from -90 to 90 degrees, the half facing right; on the
            // right it runs from 90 to 270, the half facing left.
            menuLayout.setSector(left ? -90 : 90, left ? 90 : 270, anchorPosition);
            ((LayoutParams) menuLayout.getLayoutParams()).gravity =
                    (left ? Gravity.LEFT : Gravity.RIGHT) | Gravity.CENTER_VERTICAL;
            // Left: ball x 0, size 100 and item 60 give centre 50 and window x 20, half an item
            // left of the centre. Right: centre 1030, item 60 and window 400 give x 660, so the
            // right edge at 1060 lies half an item past the centre.
            layoutParams.x = left ? ballCenterX - childSize / 2 : ballCenterX + childSize / 2 - offset.offsetX;
            // The window is centred on the ball vertically: ball y 800, size 100 and window 400
            // give y 650.
            layoutParams.y = controller.getBallY() + ballSize / 2 - offset.offsetX / 2;
            windowManager.addView(this, layoutParams);
            attached = true;
            // The listener hears true before the opening animation starts.
            if (expandedChangeListener != null) {
                expandedChangeListener.onExpandedChange(true);
            }
            menuLayout.toggleExpand(anchorPosition, DURATION);
        }
    }

    /**
     * Detaching leaves the arc closed, so the next attach opens it again.
     */
    public void detach(WindowManager windowManager) {
        if (attached) {
            if (getContext() instanceof Activity) {
                windowManager.removeViewImmediate(this);
            } else {
                windowManager.removeView(this);
            }
            attached = false;
            menuLayout.setExpand(false);
        }
    }

    public void collapse() {
        // Ignored while the arc is closed or while any toggle is running, so a tap during the
        // opening cannot reverse it halfway.
        if (menuLayout.isExpanded() && !menuLayout.isAnimating()) {
            if (expandedChangeListener != null) {
                expandedChangeListener.onExpandedChange(false);
            }
            menuLayout.toggleExpand(anchorPosition, DURATION);
        }
    }

    /**
     * Once the arc has closed: the menu goes and the ball comes back.
     */
    public void reset() {
        controller.showBallOnly();
    }

    public boolean isBusy() {
        return menuLayout.isAnimating();
    }

    public void addItem(View item) {
        menuLayout.addView(item);
    }

    public void clearItems() {
        menuLayout.removeAllViews();
    }

    public void setOnDoneCallback(MenuLayout.OnDoneCallback callback) {
        menuLayout.setOnDoneCallback(callback);
    }

    public void setOnMenuExpandedChangeListner(OnMenuExpandedChangeListener listener) {
        this.expandedChangeListener = listener;
    }

    /**
     * Drops the callbacks, so an animation still running does not call back into the controller.
     */
    public void release() {
        menuLayout.setOnDoneCallback(null);
        expandedChangeListener = null;
    }

    public interface OnMenuExpandedChangeListener {
        void onExpandedChange(boolean isExpanded);
    }
}
