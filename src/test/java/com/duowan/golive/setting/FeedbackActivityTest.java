/*
 * Drives the feedback screen through its data binding. The character count and the submit button's
 * clickability must follow the content text. A submit must then finish the screen with a success
 * toast and send exactly one form to the local Servers' feedback list. That form carries the
 * title, the content prefixed with the stored Twitch user name, and a zip of the logs. A pack and
 * report run afterwards on the rotated log must not add a second upload.
 */
package com.duowan.golive.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.databinding.DataBindingUtil;
import android.view.ViewGroup;

import com.duowan.golive.MainLoop;
import com.duowan.golive.R;
import com.duowan.golive.common.log.EventReporter;
import com.duowan.golive.common.log.LogFacade;
import com.duowan.golive.common.utils.CommonPrefs;
import com.duowan.golive.databinding.FeedbackActivityBinding;

import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.Servers;

/** The feedback form; on submit the logs are packed and uploaded with the form to the collector, and only then. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    @After
    public void forgetTheScreen() {
        // Drops any callback left on the EventReporter instance after each test, so a callback
        // from one test's screen cannot fire during the next.
        EventReporter.getInstance().setCallback(null);
    }

    private static FeedbackActivityBinding binding(FeedbackActivity activity) {
        // The content view's first child is the layout root that data binding inflated, and
        // getBinding returns the binding attached to it. executePendingBindings applies bound
        // values such as the count and clickability before the caller reads them.
        FeedbackActivityBinding binding = DataBindingUtil.getBinding(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
        binding.executePendingBindings();
        return binding;
    }

    @Test
    public void countAndSubmitFollowTheText() {
        FeedbackActivityBinding form = binding(Robolectric.buildActivity(FeedbackActivity.class).setup().get());
        assertEquals("0", form.countText.getText().toString());
        assertFalse(form.submitButton.isClickable());
        // "It froze" is 8 characters, so the count must read 8 and submit must turn clickable.
        // Setting the text back to empty must return both to their starting state.
        form.contentInput.setText("It froze");
        // Bound views are refreshed later, so each text change is followed by this call to make
        // the count and clickability current before they are asserted.
        form.executePendingBindings();
        assertEquals("8", form.countText.getText().toString());
        assertTrue(form.submitButton.isClickable());
        form.contentInput.setText("");
        form.executePendingBindings();
        assertEquals("0", form.countText.getText().toString());
        assertFalse(form.submitButton.isClickable());
    }

    @Test
    public void submitUploadsTheFormWithThePackedLogs() throws Exception {
        Servers servers = Servers.start();
        // The stored user name appears in the uploaded content as #Twitch:fan#, as the expected
        // JSON below shows.
        CommonPrefs.getInstance().putString("TWITCH_USER_NAME", "fan");
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        FeedbackActivityBinding form = binding(activity);
        form.titleInput.setText("Crash");
        form.contentInput.setText("It froze at start");
        form.executePendingBindings();
        // Remembers how many forms the server already holds, so the test finds its own upload by
        // index even when the list is not empty.
        int before = servers.feedback.size();
        form.submitButton.performClick();

        // Finishing and the success toast are checked right after the click, before the upload has
        // arrived, so the upload is awaited on its own.
        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.feedback_success), ShadowToast.getTextOfLatestToast());
        // Waits, through MainLoop.until, for the server to record one more form than before.
        MainLoop.until(() -> servers.feedback.size() > before);
        Map<String, String> upload = servers.feedback.get(before);
        assertEquals("{\"data\":{\"content\":\"#Twitch:fan#It froze at start\",\"title\":\"Crash\"}}", upload.get("nyy"));
        // Zip archives begin with the bytes PK, so this checks that the file part is a packed
        // archive rather than a raw log.
        assertTrue(upload.get("file").startsWith("PK"));

        // A later log rotation packs the log as LogFacade's rotation listener does: no new upload.
        String log = LogFacade.getLogPaths().currentFile;
        // The pending path is the current log file's path less its last four characters.
        EventReporter.getInstance().setPendingPath(log.substring(0, log.length() - 4));
        EventReporter.getInstance().pack();
        EventReporter.getInstance().report();
        // An upload that must not happen can't be awaited, so a fixed pause gives report time to
        // send one if it would. The count must still be exactly one above the starting count.
        Thread.sleep(500);
        assertEquals(before + 1, servers.feedback.size());
    }
}
