package android.support.v7.widget;

import android.graphics.PointF;
import android.view.View;

/**
 * Snaps to the child whose center is closest to the container center, and turns a fling into a
 * target position counted in items.
 */
public class z extends ak {
   @android.support.annotation.ag
   private ac b;
   @android.support.annotation.ag
   private ac c;

   /**
    * Average pixel extent per position of the attached children. Positions 3 to 7 spanning 0 to
    * 500 give 500 / 5 = 100. It is 1.0 with no children, no positioned child or a zero span.
    */
   private float b(RecyclerView.i layoutManager, ac helper) {
      int maxPosition = Integer.MIN_VALUE;
      View maxView = null;
      int minPosition = Integer.MAX_VALUE;
      View minView = null;
      int childCount = layoutManager.v();
      float result;
      if(childCount == 0) {
         result = 1.0F;
      } else {
         for(int i = 0; i < childCount; ++i) {
            View child = layoutManager.i(i);
            int position = layoutManager.d(child);
            // Children without a position (-1) are ignored.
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
            int start = Math.min(helper.a(minView), helper.a(maxView));
            int end = Math.max(helper.b(minView), helper.b(maxView));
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

   @android.support.annotation.af
   private ac d(@android.support.annotation.af RecyclerView.i layoutManager) {
      // The cached helper is rebuilt whenever the layout manager changes.
      if(this.b == null || this.b.a != layoutManager) {
         this.b = ac.b(layoutManager);
      }

      return this.b;
   }

   @android.support.annotation.af
   private ac e(@android.support.annotation.af RecyclerView.i layoutManager) {
      if(this.c == null || this.c.a != layoutManager) {
         this.c = ac.a(layoutManager);
      }

      return this.c;
   }

   /**
    * out[0] is the horizontal distance to center and out[1] the vertical one; an axis that does
    * not scroll gets 0.
    */
   public int[] a(@android.support.annotation.af RecyclerView.i layoutManager, @android.support.annotation.af View targetView) {
      int[] out = new int[2];
      if(layoutManager.e()) {
         out[0] = this.a(layoutManager, targetView, this.e(layoutManager));
      } else {
         out[0] = 0;
      }

      if(layoutManager.f()) {
         out[1] = this.a(layoutManager, targetView, this.d(layoutManager));
      } else {
         out[1] = 0;
      }

      return out;
   }

   public int a(RecyclerView.i layoutManager, int velocityX, int velocityY) {
      if(!(layoutManager instanceof RecyclerView.t.b)) {
         return -1;
      }

      int itemCount = layoutManager.F();
      if(itemCount == 0) {
         return -1;
      }

      View currentView = this.a(layoutManager);
      if(currentView == null) {
         return -1;
      }

      int currentPosition = layoutManager.d(currentView);
      if(currentPosition == -1) {
         return -1;
      }

      // The direction of the last item decides the sign, so the delta is reversed when the end
      // lies toward negative coordinates.
      PointF vectorForEnd = ((RecyclerView.t.b)layoutManager).d(itemCount - 1);
      if(vectorForEnd == null) {
         return -1;
      }

      int horizontalDelta;
      if(layoutManager.e()) {
         horizontalDelta = this.a(layoutManager, this.e(layoutManager), velocityX, 0);
         if(vectorForEnd.x < 0.0F) {
            horizontalDelta = -horizontalDelta;
         }
      } else {
         horizontalDelta = 0;
      }

      int verticalDelta;
      if(layoutManager.f()) {
         verticalDelta = this.a(layoutManager, this.d(layoutManager), 0, velocityY);
         if(vectorForEnd.y < 0.0F) {
            verticalDelta = -verticalDelta;
         }
      } else {
         verticalDelta = 0;
      }

      // Vertical scrolling takes precedence over horizontal
      if(!layoutManager.f()) {
         verticalDelta = horizontalDelta;
      }

      // A fling too short to move one item gives no target.
      if(verticalDelta == 0) {
         return -1;
      }

      // Clamped to 0..itemCount-1: current 2 with delta -5 gives 0.
      int targetPosition = currentPosition + verticalDelta;
      if(targetPosition < 0) {
         targetPosition = 0;
      }

      if(targetPosition >= itemCount) {
         targetPosition = itemCount - 1;
      }

      return targetPosition;
   }

   public View a(RecyclerView.i layoutManager) {
      View snapView;
      if(layoutManager.f()) {
         snapView = this.a(layoutManager, this.d(layoutManager));
      } else if(layoutManager.e()) {
         snapView = this.a(layoutManager, this.e(layoutManager));
      } else {
         snapView = null;
      }

      return snapView;
   }

   private int a(@android.support.annotation.af RecyclerView.i layoutManager, @android.support.annotation.af View targetView, ac helper) {
      int childStart = helper.a(targetView);
      // Child center minus container center. When r() is true the container center is c() + f()/2,
      // otherwise e()/2.
      return childStart + helper.e(targetView) / 2 - (layoutManager.r()?helper.c() + helper.f() / 2:helper.e() / 2);
   }

   private int a(RecyclerView.i layoutManager, ac helper, int velocityX, int velocityY) {
      int[] distances = this.b(velocityX, velocityY);
      float distancePerChild = this.b(layoutManager, helper);
      int result;
      if(distancePerChild <= 0.0F) {
         result = 0;
      } else {
         int distance;
         // Only the larger component counts. Math.round rounds halves up: 450 / 100 gives 5, but
         // -450 / 100 gives -4.
         if(Math.abs(distances[0]) > Math.abs(distances[1])) {
            distance = distances[0];
         } else {
            distance = distances[1];
         }

         result = Math.round((float)distance / distancePerChild);
      }

      return result;
   }

   @android.support.annotation.ag
   private View a(RecyclerView.i layoutManager, ac helper) {
      View closestChild = null;
      int childCount = layoutManager.v();
      if(childCount != 0) {
         int center;
         if(layoutManager.r()) {
            center = helper.c() + helper.f() / 2;
         } else {
            center = helper.e() / 2;
         }

         int absClosest = Integer.MAX_VALUE;

         for(int i = 0; i < childCount; ++i) {
            View child = layoutManager.i(i);
            int absDistance = Math.abs(helper.a(child) + helper.e(child) / 2 - center);
            // Strict < keeps the first child on a tie.
            if(absDistance < absClosest) {
               closestChild = child;
               absClosest = absDistance;
            }
         }
      }

      return closestChild;
   }
}
