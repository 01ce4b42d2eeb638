/*
 * Keyboard helper for activities that are about to finish.
 */
package com.duowan.golive.common.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class ActivityUtils {

    /**
     * Hides the soft keyboard of the focused view before the activity finishes; true when it was
     * shown.
     */
    public static boolean beforeFinish(Activity activity) {
        View focus = activity.getCurrentFocus();
        // With no focused view there is no window token to hide the input for, so nothing is asked
        // of the input method manager and false is returned.
        if (focus == null) {
            return false;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flags 0 places no extra condition on the hide request.
        return imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
    }
}
