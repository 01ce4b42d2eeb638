/*
 * Snaps the child whose center lies closest to the center of the layout manager's visible area.
 * findSnapView picks that child, checking the vertical axis before the horizontal.
 * calculateDistanceToFinalSnap gives the x and y offsets from its center to the container center.
 * findTargetSnapPosition turns a fling into a number of positions by dividing the fling distance
 * by the average child size among the attached children. The two OrientationHelpers are cached in
 * b and c and rebuilt whenever a different layout manager is passed in.
 */
package android.support.v7.widget;

import android.graphics.PointF;
import android.view.View;

public class z extends SnapHelper {
   /**
    * Cached vertical helper, replaced when its layout manager differs from the one passed in.
    */
   @android.support.annotation.Nullable
   private OrientationHelper b;
   /**
    * Cached horizontal helper, kept under the same rule as b.
    */
   @android.support.annotation.Nullable
   private OrientationHelper c;

   /**
    * Average size of one adapter position along the helper's axis. It spans from the lowest to the
    * highest valid position among attached children, skipping positions of -1. For example,
    * positions 4..7 covering pixels 0..400 give 400 / 4 = 100. Returns 1 when there are no
    * children, no valid positions or a zero span.
    */
   private float computeDistancePerChild(RecyclerView.LayoutManager layoutManager, OrientationHelper helper) {
      int maxPosition = Integer.MIN_VALUE;
      View maxView = null;
      int minPosition = Integer.MAX_VALUE;
      View minView = null;
      int childCount = layoutManager.getChildCount();
      float result;
      if(childCount == 0) {
         result = 1.0F;
      } else {
         for(int i = 0; i < childCount; ++i) {
            View child = layoutManager.getChildAt(i);
            int position = layoutManager.getPosition(child);
            if(position != -1) {
               if(position < minPosition) {
                  minPosition = position;
                  minView = child;
               }

               if(position > maxPosition) {
                  maxView = child;
                  maxPosition = position;
               }
            }
         }

         if(minView != null && maxView != null) {
            // Taking the min of starts and the max of ends keeps the span correct whichever of the
            // two views lies nearer the start.
            int start = Math.min(helper.getDecoratedStart(minView), helper.getDecoratedStart(maxView));
            int end = Math.max(helper.getDecoratedEnd(minView), helper.getDecoratedEnd(maxView));
            int distance = end - start;
            if(distance == 0) {
               result = 1.0F;
            } else {
               // Average extent of one child across the visible positions
               result = (float)distance * 1.0F / (float)(maxPosition - minPosition + 1);
            }
         } else {
            result = 1.0F;
         }
      }

      return result;
   }

   @android.support.annotation.NonNull
   private OrientationHelper getVerticalHelper(@android.support.annotation.NonNull RecyclerView.LayoutManager layoutManager) {
      // Comparing mLayoutManager keeps a helper from measuring against a layout manager that has
      // been swapped out.
      if(this.b == null || this.b.mLayoutManager != layoutManager) {
         this.b = OrientationHelper.createVerticalHelper(layoutManager);
      }

      return this.b;
   }

   @android.support.annotation.NonNull
   private OrientationHelper getHorizontalHelper(@android.support.annotation.NonNull RecyclerView.LayoutManager layoutManager) {
      if(this.c == null || this.c.mLayoutManager != layoutManager) {
         this.c = OrientationHelper.createHorizontalHelper(layoutManager);
      }

      return this.c;
   }

   /**
    * Offsets are positive when the child's center lies past the container center toward the end;
    * an axis the layout manager cannot scroll gets 0.
    */
   public int[] calculateDistanceToFinalSnap(@android.support.annotation.NonNull RecyclerView.LayoutManager layoutManager, @android.support.annotation.NonNull View targetView) {
      int[] out = new int[2];
      if(layoutManager.canScrollHorizontally()) {
         out[0] = this.distanceToCenter(layoutManager, targetView, this.getHorizontalHelper(layoutManager));
      } else {
         out[0] = 0;
      }

      if(layoutManager.canScrollVertically()) {
         out[1] = this.distanceToCenter(layoutManager, targetView, this.getVerticalHelper(layoutManager));
      } else {
         out[1] = 0;
      }

      return out;
   }

   /**
    * Returns -1 when the layout manager gives no scroll vectors, there are no items, no snap view
    * or position can be found, or the fling moves zero positions. Otherwise, it returns the
    * current position plus the estimated delta, clamped to the item range.
    */
   public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
      if(!(layoutManager instanceof RecyclerView.SmoothScroller.ScrollVectorProvider)) {
         return -1;
      }

      int itemCount = layoutManager.getItemCount();
      if(itemCount == 0) {
         return -1;
      }

      View currentView = this.findSnapView(layoutManager);
      if(currentView == null) {
         return -1;
      }

      int currentPosition = layoutManager.getPosition(currentView);
      if(currentPosition == -1) {
         return -1;
      }

      // The vector toward the last item shows which way positions increase; a negative component
      // flips the delta below so it counts in adapter order.
      PointF vectorForEnd = ((RecyclerView.SmoothScroller.ScrollVectorProvider)layoutManager).computeScrollVectorForPosition(itemCount - 1);
      if(vectorForEnd == null) {
         return -1;
      }

      int horizontalDelta;
      if(layoutManager.canScrollHorizontally()) {
         horizontalDelta = this.estimateNextPositionDiffForFling(layoutManager, this.getHorizontalHelper(layoutManager), velocityX, 0);
         if(vectorForEnd.x < 0.0F) {
            horizontalDelta = -horizontalDelta;
         }
      } else {
         horizontalDelta = 0;
      }

      int verticalDelta;
      if(layoutManager.canScrollVertically()) {
         verticalDelta = this.estimateNextPositionDiffForFling(layoutManager, this.getVerticalHelper(layoutManager), 0, velocityY);
         if(vectorForEnd.y < 0.0F) {
            verticalDelta = -verticalDelta;
         }
      } else {
         verticalDelta = 0;
      }

      // Vertical scrolling takes precedence over horizontal
      if(!layoutManager.canScrollVertically()) {
         verticalDelta = horizontalDelta;
      }

      if(verticalDelta == 0) {
         return -1;
      }

      // Example: current 10 and delta -15 give -5, clamped to 0; with 12 items, delta 5 gives 15,
      // clamped to 11.
      int targetPosition = currentPosition + verticalDelta;
      if(targetPosition < 0) {
         targetPosition = 0;
      }

      if(targetPosition >= itemCount) {
         targetPosition = itemCount - 1;
      }

      return targetPosition;
   }

   /**
    * Returns null when the layout manager scrolls on neither axis or has no children.
    */
   public View findSnapView(RecyclerView.LayoutManager layoutManager) {
      View snapView;
      if(layoutManager.canScrollVertically()) {
         snapView = this.findCenterView(layoutManager, this.getVerticalHelper(layoutManager));
      } else if(layoutManager.canScrollHorizontally()) {
         snapView = this.findCenterView(layoutManager, this.getHorizontalHelper(layoutManager));
      } else {
         snapView = null;
      }

      return snapView;
   }

   /**
    * Example: start 100, measurement 200 and container center 250 give 100 + 100 - 250 = -50,
    * meaning the child must move 50 px toward the end.
    */
   private int distanceToCenter(@android.support.annotation.NonNull RecyclerView.LayoutManager layoutManager, @android.support.annotation.NonNull View targetView, OrientationHelper helper) {
      int childStart = helper.getDecoratedStart(targetView);
      // Child center minus container center. When getClipToPadding() is true the container center is
      // getStartAfterPadding() + getTotalSpace()/2, otherwise getEnd()/2.
      return childStart + helper.getDecoratedMeasurement(targetView) / 2 - (layoutManager.getClipToPadding()?helper.getStartAfterPadding() + helper.getTotalSpace() / 2:helper.getEnd() / 2);
   }

   /**
    * Picks the larger-magnitude component of the fling distance from calculateScrollDistance and
    * divides it by the average child size, rounding; 430 px at 100 px per child gives 4 positions.
    */
   private int estimateNextPositionDiffForFling(RecyclerView.LayoutManager layoutManager, OrientationHelper helper, int velocityX, int velocityY) {
      int[] distances = this.calculateScrollDistance(velocityX, velocityY);
      float distancePerChild = this.computeDistancePerChild(layoutManager, helper);
      int result;
      // A non-positive size would make the division meaningless, so no positions are moved.
      if(distancePerChild <= 0.0F) {
         result = 0;
      } else {
         int distance;
         if(Math.abs(distances[0]) > Math.abs(distances[1])) {
            distance = distances[0];
         } else {
            distance = distances[1];
         }

         result = Math.round((float)distance / distancePerChild);
      }

      return result;
   }

   /**
    * Uses the same container center as distanceToCenter; a strict comparison keeps the earlier
    * child on ties, and null comes back when there are no children.
    */
   @android.support.annotation.Nullable
   private View findCenterView(RecyclerView.LayoutManager layoutManager, OrientationHelper helper) {
      View closestChild = null;
      int childCount = layoutManager.getChildCount();
      if(childCount != 0) {
         int center;
         if(layoutManager.getClipToPadding()) {
            center = helper.getStartAfterPadding() + helper.getTotalSpace() / 2;
         } else {
            center = helper.getEnd() / 2;
         }

         int absClosest = Integer.MAX_VALUE;

         for(int i = 0; i < childCount; ++i) {
            View child = layoutManager.getChildAt(i);
            int absDistance = Math.abs(helper.getDecoratedStart(child) + helper.getDecoratedMeasurement(child) / 2 - center);
            if(absDistance < absClosest) {
               closestChild = child;
               absClosest = absDistance;
            }
         }
      }

      return closestChild;
   }
}
