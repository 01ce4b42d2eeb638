/*
 * Places children on a circular arc between startAngle and endAngle around a center point, and
 * animates opening and closing by changing the arc's radius. Measuring computes the radius from
 * the arc span and child count and makes the layout a square around it. Layout picks a center from
 * a 1–9 anchor and puts children at the full radius when expanded, or at radius 0 when collapsed.
 * toggleExpand gives ScrollAnimator a radius change on the x axis; its moveTo steps lay out the
 * children directly, while the animating flag blocks normal layout until onAnimationEnd.
 */
package com.duowan.golive.common.floatball.menu;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.duowan.golive.common.floatball.anim.FloatBallContainer;
import com.duowan.golive.common.floatball.anim.ScrollAnimator;
import com.duowan.golive.common.floatball.util.DensityUtil;

public class MenuLayout extends ViewGroup implements FloatBallContainer {
    /**
     * Shared by all instances and reset by each constructor to 65dp converted with DensityUtil; it
     * is the lower bound for the computed radius.
     */
    private static int minRadius;
    private float startAngle;
    private float endAngle;
    private int radius;
    private int childSize;
    private int padding = 5;
    private boolean expanded = false;
    private boolean animating = false;
    private OnDoneCallback doneCallback;
    private ScrollAnimator scrollAnimator;
    private int anchorPosition = 1;
    private int centerX = 0;
    private int centerY = 0;


    public interface OnDoneCallback {
        void onDone(boolean expand);
    }

    /**
     * Reads the anchors as a 3x3 grid numbered row by row, moving the center from the middle of
     * the layout by radius plus twice padding. Example: radius 135, padding 5 and layout 395 give
     * an offset of 145, so anchor 1 centers at (52, 52) and anchor 9 at (342, 342). Any other
     * value keeps the previous center.
     */
    public void updateCenter(int anchorPosition) {
        int layoutSize = getLayoutSize();
        switch (anchorPosition) {
            case 1:
                centerX = layoutSize / 2 - getRadiusAndPadding();
                centerY = layoutSize / 2 - getRadiusAndPadding();
                break;
            case 2:
                centerX = layoutSize / 2;
                centerY = layoutSize / 2 - getRadiusAndPadding();
                break;
            case 3:
                centerX = layoutSize / 2 + getRadiusAndPadding();
                centerY = layoutSize / 2 - getRadiusAndPadding();
                break;
            case 4:
                centerX = layoutSize / 2 - getRadiusAndPadding();
                centerY = layoutSize / 2;
                break;
            case 5:
                centerX = layoutSize / 2;
                centerY = layoutSize / 2;
                break;
            case 6:
                centerX = layoutSize / 2 + getRadiusAndPadding();
                centerY = layoutSize / 2;
                break;
            case 7:
                centerX = layoutSize / 2 - getRadiusAndPadding();
                centerY = layoutSize / 2 + getRadiusAndPadding();
                break;
            case 8:
                centerX = layoutSize / 2;
                centerY = layoutSize / 2 + getRadiusAndPadding();
                break;
            case 9:
                centerX = layoutSize / 2 + getRadiusAndPadding();
                centerY = layoutSize / 2 + getRadiusAndPadding();
                break;

        }
    }

    private int getRadiusAndPadding() {
        return radius + padding * 2;
    }

    public MenuLayout(Context context) {
        this(context, null);
    }

    public MenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        minRadius = DensityUtil.dpToPx(context, 65);
        scrollAnimator = new ScrollAnimator(this);
        setChildrenDrawingOrderEnabled(true);
    }

    /**
     * Solves the chord 2·r·sin(step/2) = childSize + padding for r, so neighbours don't overlap. A
     * full circle splits into childCount steps; any other span splits into childCount−1, because
     * both ends hold a child. Example: 90°, three 100px children, padding 5: step 45°, 105/2 is 52
     * by integer division, and 52/sin 22.5° ≈ 135.9 gives 135, unless minRadius is larger.
     */
    private static int computeRadius(float totalDegrees, int childCount, int childSize, int paddingPx,
                                     int minRadius) {
        if (childCount >= 2) {
            float degreesPerItem = totalDegrees == 360.0f ?
                    totalDegrees / childCount : totalDegrees / (childCount - 1);
            int radius = (int)(((childSize + paddingPx) / 2 / Math.sin(Math.toRadians(degreesPerItem / 2.0f))));
            return Math.max(radius, minRadius);
        }
        return minRadius;
    }

    /**
     * Angles are in degrees from the positive x axis; because screen y grows downward, larger
     * angles turn clockwise.
     */
    private static Rect boundsOnCircle(int layoutX, int layoutY, int radius, float angle, int iconSize) {
        double pointX = layoutX + radius * Math.cos(Math.toRadians(angle));
        double pointY = layoutY + radius * Math.sin(Math.toRadians(angle));
        return new Rect((int)(pointX - iconSize / 2), (int)(pointY - iconSize / 2),
                (int)(pointX + iconSize / 2), (int)(pointY + iconSize / 2));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int layoutSize = getLayoutSize();
        setMeasuredDimension(layoutSize, layoutSize);
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            child.measure(MeasureSpec.makeMeasureSpec(childSize, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(childSize, MeasureSpec.EXACTLY));
        }
    }

    /**
     * Also stores the recomputed radius that updateCenter and onLayout read. The side is the
     * diameter plus one child, padding and 20px: with radius 135, child 100 and padding 5 it is
     * 395.
     */
    private int getLayoutSize() {
        radius = computeRadius(Math.abs(endAngle - startAngle), getChildCount(), childSize, padding, minRadius);
        return radius * 2 + childSize + padding + 20;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // While animating, moveTo positions the children instead.
        if(!animating){
            updateCenter(anchorPosition);
            // Open, the children stay on the arc; closed, radius 0 stacks them at the center.
            layoutChildren(expanded ? radius : 0);
        }
    }

    /**
     * Unless isReversed, the last child is drawn first, so child 0 ends up on top.
     */
    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        if (!isReversed()) {
            return (childCount - i - 1);
        } else {
            return i;
        }
    }

    /**
     * Integer division gives the quadrant, so the result is true for 0–89 and 270–359 degrees, and
     * also for negative angles above −90.
     */
    private boolean isReversed() {
        int quadrant = (int)(startAngle / 90);
        return quadrant == 0 || quadrant == 3;
    }

    /**
     * One child sits in the middle of the span. Two children sit at the ends of a 90° span, or at
     * one third and two thirds of any other span. More children fill both ends, or spread evenly
     * around a full circle. Example: three children over 0–180° get 0°, 90° and 180°. When not
     * reversed, the first angle goes to the last child.
     */
    private void layoutChildren(int radius) {
        int childCount = getChildCount();
        float angle = startAngle;
        float totalDegrees = Math.abs(endAngle - startAngle);
        float degreesPerItem;
        if (childCount == 1) {
            degreesPerItem = totalDegrees / (childCount + 1);
            angle += degreesPerItem;
        } else if (childCount == 2) {
            if (totalDegrees == 90f) {
                degreesPerItem = totalDegrees / (childCount - 1);
            } else {
                degreesPerItem = totalDegrees / (childCount + 1);
                angle += degreesPerItem;
            }
        } else {
            degreesPerItem = totalDegrees == 360f ?
                    totalDegrees / childCount : totalDegrees / (childCount - 1);
        }

        for (int i = 0; i < childCount; i++) {
            int j = getChildDrawingOrder(childCount, i);
            View child = getChildAt(j);
            Rect bounds = boundsOnCircle(centerX, centerY, radius, angle,
                    childSize);
            angle += degreesPerItem;
            // do the layout
            child.layout(bounds.left, bounds.top, bounds.right, bounds.bottom);
        }
    }

    /**
     * Requests made while the animation lays out the children itself are dropped, including the
     * one from setSector.
     */
    @Override
    public void requestLayout() {
        if (!animating) {
            super.requestLayout();
        }
    }

    /**
     * expanded flips at once, so isExpanded reports the target state during the animation; the
     * center is not recomputed here, so the last layout's center is kept.
     */
    public void toggleExpand(int anchorPosition, int duration) {
        this.anchorPosition = anchorPosition;
        expanded = !expanded;
        animating = true;
        radius = computeRadius(Math.abs(endAngle - startAngle), getChildCount(), childSize, padding, minRadius);
        int startX = expanded ? 0 : radius;
        int distanceX = expanded ? radius : -radius;
        scrollAnimator.startScroll(startX, 0, distanceX, 0, duration);
    }

    /**
     * ScrollAnimator reposts each step through post(); one step a frame keeps the steps apart in
     * time, where a plain post would run them back to back.
     */
    @Override
    public boolean post(Runnable action) {
        postOnAnimation(action);
        return true;
    }

    public boolean isAnimating() {
        return animating;
    }

    @Override
    public void moveTo(int lastX, int lastY, int currX, int currY) {
        layoutChildren(currX);
    }

    /**
     * The flag is cleared before the callback, so a requestLayout made from the callback goes
     * through.
     */
    @Override
    public void onAnimationEnd() {
        animating = false;
        if (doneCallback != null) {
            doneCallback.onDone(expanded);
        }
    }

    public boolean isExpanded() {
        return expanded;
    }

    /**
     * Stores the anchor on every call, but recenters and requests a layout only when an angle
     * changes.
     */
    public void setSector(float startAngle, float endAngle, int anchorPosition) {
        this.anchorPosition = anchorPosition;
        if (this.startAngle != startAngle || this.endAngle != endAngle) {
            this.startAngle = startAngle;
            this.endAngle = endAngle;
            updateCenter(anchorPosition);
            requestLayout();
        }
    }

    public void setChildSize(int childSize) {
        this.childSize = childSize;
    }

    public int getChildSize() {
        return this.childSize;
    }

    public void setExpand(boolean expanded) {
        this.expanded = expanded;
    }

    public void setOnDoneCallback(OnDoneCallback callback) {
        this.doneCallback = callback;
    }
}
