/*
 * Drives a RecyclerView smooth scroll in two phases. While the target view is not laid out,
 * onSeekTargetStep counts down the remaining distance in d and e, and when both reach zero,
 * a(Action) queues another linear run along the normalized vector from
 * computeScrollVectorForPosition. Once the target view is found, onTargetFound computes the offset
 * that satisfies the snap preferences from c() and d() and settles with the decelerating
 * interpolator. The time per pixel in f is fixed at construction from screen density, and onStop
 * clears the counters and the stored vector so a reused instance starts fresh.
 */
package android.support.v7.widget;

import android.content.Context;
import android.graphics.PointF;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

/**
 * Smooth scroller that moves toward a target in steps along the direction from computeScrollVectorForPosition(int), then
 * settles the found view by the snap offset and a decelerating interpolator.
 */
public class y extends RecyclerView.SmoothScroller {
   /**
    * Interpolator for the seek runs queued by a(Action).
    */
   protected final LinearInterpolator a;
   /**
    * Interpolator for the final settle queued by onTargetFound.
    */
   protected final DecelerateInterpolator b;
   /**
    * Normalized direction of the last seek run, null before the first run and after onStop; c()
    * and d() read only its signs.
    */
   protected PointF c;
   /**
    * Pixels left on the x axis of the current seek run; e holds the same for y, and
    * onSeekTargetStep counts both down toward zero.
    */
   protected int d;
   protected int e;
   /**
    * Milliseconds per pixel, computed once in the constructor.
    */
   private final float f;

   public y(Context context) {
      this.a = new LinearInterpolator();
      this.b = new DecelerateInterpolator();
      this.d = 0;
      this.e = 0;
      // For example, at densityDpi 160, a(DisplayMetrics) gives 25 / 160 = 0.15625 ms per pixel.
      this.f = this.a(context.getResources().getDisplayMetrics());
   }

   protected void onStart() {
   }

   protected void onTargetFound(View targetView, RecyclerView.State state, RecyclerView.SmoothScroller.Action action) {
      // Each offset is how far the view must move to meet its snap preference, so the update below
      // passes the negated values to move it by that much.
      int dx = this.b(targetView, this.c());
      int dy = this.a(targetView, this.d());
      // Duration uses the straight-line distance: dx 30 and dy 40 give 50 px, b(50) = ceil(7.8125)
      // = 8, and a(50) = ceil(8 / 0.3356) = 24 ms.
      int time = (int)Math.sqrt((double)(dx * dx + dy * dy));
      time = this.a(time);
      // A zero time means the view already fits, so no settle is queued.
      if(time > 0) {
         action.update(-dx, -dy, time, this.b);
      }

   }

   protected void onSeekTargetStep(int dx, int dy, RecyclerView.State state, RecyclerView.SmoothScroller.Action action) {
      // With no children there is nothing to scroll against, so the scroll ends.
      if(this.getChildCount() == 0) {
         this.stop();
      } else {
         // Each step's scroll is subtracted from what is left of the current run.
         this.d = this.clampApplyScroll(this.d, dx);
         this.e = this.clampApplyScroll(this.e, dy);
         // Both axes used up without finding the target, so another run is queued.
         if(this.d == 0 && this.e == 0) {
            this.a(action);
         }
      }
   }

   protected void onStop() {
      this.e = 0;
      this.d = 0;
      this.c = null;
   }

   /**
    * Time per pixel falls as density rises; overriding this changes the speed of every run.
    */
   protected float a(DisplayMetrics displayMetrics) {
      return 25.0F / (float)displayMetrics.densityDpi;
   }

   /**
    * Settle duration: the linear time for the distance, divided by 0.3356 and rounded up, so it
    * always exceeds the linear time for the same distance.
    */
   protected int a(int dx) {
      return (int)Math.ceil((double)this.b(dx) / 0.3356);
   }

   /**
    * Linear duration, |dx| times f rounded up; 10000 px at f = 0.15625 gives ceil(1562.5) = 1563
    * ms.
    */
   protected int b(int dx) {
      return (int)Math.ceil((double)((float)Math.abs(dx) * this.f));
   }

   /**
    * Turns the sign of the stored x direction into a snap preference for a(int, int, int, int,
    * int): 1 aligns end edges, -1 start edges, and 0, used when there is no vector or x is zero,
    * picks the nearest fit.
    */
   protected int c() {
      byte direction;
      if(this.c != null && this.c.x != 0.0F) {
         if(this.c.x > 0.0F) {
            direction = 1;
         } else {
            direction = -1;
         }
      } else {
         direction = 0;
      }

      return direction;
   }

   protected int d() {
      byte direction;
      if(this.c != null && this.c.y != 0.0F) {
         if(this.c.y > 0.0F) {
            direction = 1;
         } else {
            direction = -1;
         }
      } else {
         direction = 0;
      }

      return direction;
   }

   /**
    * Starts a seek run toward the target position, or jumps there and stops when no usable
    * direction is available.
    */
   protected void a(RecyclerView.SmoothScroller.Action action) {
      PointF scrollVector = this.computeScrollVectorForPosition(this.getTargetPosition());
      if(scrollVector != null && (scrollVector.x != 0.0F || scrollVector.y != 0.0F)) {
         // After normalizing, the counters hold 10000 times each component; a vector (0, 3)
         // becomes (0, 1), so d = 0 and e = 10000.
         this.normalize(scrollVector);
         this.c = scrollVector;
         this.d = (int)(scrollVector.x * 10000.0F);
         this.e = (int)(scrollVector.y * 10000.0F);
         int time = this.b(10000);
         // The queued scroll and its time are 1.2 times the counted distance: e = 10000 gives
         // scaledDy 12000 and time (int)(1563 * 1.2) = 1875. The counters keep the unscaled
         // values, so they reach zero and queue the next run before the scroll itself runs out.
         int scaledDx = (int)((float)this.d * 1.2F);
         int scaledDy = (int)((float)this.e * 1.2F);
         time = (int)((float)time * 1.2F);
         action.update(scaledDx, scaledDy, time, this.a);
      } else {
         // Without a direction the scroller cannot seek, so the list jumps straight to the target.
         action.jumpTo(this.getTargetPosition());
         this.stop();
      }

   }

   /**
    * Examples: value 100 with delta 30 gives 70; value 20 with delta 30 gives -10, the product is
    * negative, and the result is 0; a value of 0 stays 0.
    */
   private int clampApplyScroll(int value, int delta) {
      int result = value - delta;
      // Clamp to zero once the sign flips or the remaining distance is used up
      if(value * result <= 0) {
         value = 0;
      } else {
         value = result;
      }

      return value;
   }

   /**
    * Returns how far to move a view's span so it fits the box under the preference. For 0 with
    * view 100..300 and box 0..250, startDelta is -100, boxEnd - viewEnd is -50, so the result is
    * -50; a span already inside the box gives 0. In that case, snapPreference is reused as a
    * temporary. Values other than -1, 0 and 1 throw.
    */
   public int a(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
      switch(snapPreference) {
      case -1:
         viewStart = boxStart - viewStart;
         break;
      case 0:
         int startDelta = boxStart - viewStart;
         if(startDelta > 0) {
            viewStart = startDelta;
         } else {
            snapPreference = boxEnd - viewEnd;
            if(snapPreference < 0) {
               viewStart = snapPreference;
            } else {
               viewStart = 0;
            }
         }
         break;
      case 1:
         viewStart = boxEnd - viewEnd;
         break;
      default:
         throw new IllegalArgumentException("snap preference should be one of the constants defined in SmoothScroller, starting with SNAP_");
      }

      return viewStart;
   }

   /**
    * Vertical offset, using the view's decorated edges widened by its margins and the box inside
    * the layout manager's padding; 0 when there is no layout manager or it cannot scroll
    * vertically.
    */
   public int a(View view, int snapPreference) {
      RecyclerView.LayoutManager layoutManager = this.getLayoutManager();
      if(layoutManager != null && layoutManager.canScrollVertically()) {
         RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)view.getLayoutParams();
         snapPreference = this.a(layoutManager.getDecoratedTop(view) - params.topMargin, layoutManager.getDecoratedBottom(view) + params.bottomMargin, layoutManager.getPaddingTop(), layoutManager.getHeight() - layoutManager.getPaddingBottom(), snapPreference);
      } else {
         snapPreference = 0;
      }

      return snapPreference;
   }

   /**
    * Horizontal counterpart of a(View, int), using the left and right edges, margins and padding.
    */
   public int b(View view, int snapPreference) {
      RecyclerView.LayoutManager layoutManager = this.getLayoutManager();
      if(layoutManager != null && layoutManager.canScrollHorizontally()) {
         RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)view.getLayoutParams();
         snapPreference = this.a(layoutManager.getDecoratedLeft(view) - params.leftMargin, layoutManager.getDecoratedRight(view) + params.rightMargin, layoutManager.getPaddingLeft(), layoutManager.getWidth() - layoutManager.getPaddingRight(), snapPreference);
      } else {
         snapPreference = 0;
      }

      return snapPreference;
   }

   /**
    * Delegates to the layout manager when it is a ScrollVectorProvider; otherwise it logs a
    * warning and returns null, which makes a(Action) jump to the target and stop.
    */
   @android.support.annotation.Nullable
   public PointF computeScrollVectorForPosition(int targetPosition) {
      RecyclerView.LayoutManager layoutManager = this.getLayoutManager();
      if(layoutManager instanceof RecyclerView.SmoothScroller.ScrollVectorProvider) {
         return ((RecyclerView.SmoothScroller.ScrollVectorProvider)layoutManager).computeScrollVectorForPosition(targetPosition);
      } else {
         StringBuilder message = new StringBuilder();
         message.append("You should override computeScrollVectorForPosition when the LayoutManager does not implement ").append(RecyclerView.SmoothScroller.ScrollVectorProvider.class.getCanonicalName());
         Log.w("LinearSmoothScroller", message.toString());
         return null;
      }
   }
}
