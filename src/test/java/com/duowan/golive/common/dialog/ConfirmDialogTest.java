/*
 * Builds a ConfirmDialog with a message, a "Stop" confirm callback and a cancel callback that is
 * given no label. It then clicks each button in turn, reopening the dialog between the clicks.
 * Each click must close the dialog, and calls must hold "stop" then "cancel", once each and in
 * that order.
 */
package com.duowan.golive.common.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.widget.Button;
import android.widget.TextView;

import com.duowan.golive.common.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The end-of-broadcast confirmation runs the chosen button's callback and closes. */
@RunWith(RobolectricTestRunner.class)
public class ConfirmDialogTest {
    @Test
    public void eachButtonRunsItsCallbackAndCloses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> calls = new ArrayList<>();
        ConfirmDialog dialog = new ConfirmDialog.Builder(activity)
                .setMessage("End the broadcast?")
                .setConfirmListener("Stop", () -> calls.add("stop"))
                .setCancelListener(null, () -> calls.add("cancel"))
                .build();

        dialog.show();
        Button confirm = (Button) dialog.findViewById(R.id.btn_confirm);
        Button cancel = (Button) dialog.findViewById(R.id.btn_cancel);
        assertEquals("End the broadcast?", ((TextView) dialog.findViewById(R.id.tv_message)).getText().toString());
        assertEquals("Stop", confirm.getText().toString());
        assertEquals("Cancel", cancel.getText().toString());
        confirm.performClick();
        assertFalse(dialog.isShowing());

        // The same dialog is shown again; the buttons looked up after the first show must still
        // work after reopening.
        dialog.show();
        cancel.performClick();
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList("stop", "cancel"), calls);
    }
}
