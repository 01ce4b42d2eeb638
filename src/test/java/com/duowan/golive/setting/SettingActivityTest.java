/*
 * Covers two flows over the settings screens. For unbinding, the test first stores a Twitch token,
 * user name, platform and a TwitchUser row, then opens the home screen showing its vip code image.
 * Pressing Unbind and confirming the dialog must then empty the token and name, delete the stored
 * user, hide the image on the still-open home screen, and relabel the button Bind. For About, the
 * settings subtitle must show the version and open AboutActivity. The privacy text there must
 * carry two clickable links, the second starting a view whose URL ends in /others/privacy.
 */
package com.duowan.golive.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;

import com.duowan.golive.MainActivity;
import com.duowan.golive.MainLoop;
import com.duowan.golive.R;
import com.duowan.golive.common.utils.CommonPrefs;
import com.duowan.golive.data.db.GoliveDatabase;
import com.duowan.golive.data.db.TwitchUserDao;
import com.duowan.golive.data.model.TwitchUser;
import com.duowan.golive.databinding.AboutActivityBinding;
import com.duowan.golive.databinding.ActivityMainBinding;
import com.duowan.golive.databinding.ActivitySettingBinding;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Settings unbind the account and tell the home screen; About shows the version. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    private static <T extends ViewDataBinding> T binding(Activity activity) {
        // Runs the main looper's queued work first, so anything posted during setup has finished
        // before the binding is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Generic so each caller gets its own binding type; the cast is unchecked, so the type
        // asked for must match the activity's layout or the caller fails with a
        // ClassCastException.
        return DataBindingUtil.getBinding(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
    }

    @Test
    public void unbindClearsTheTokenAndTheStoredUserAndTellsHome() {
        // Keeps the process-wide default handler so the finally block can restore it, whatever the
        // screens opened here install.
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        CommonPrefs prefs = CommonPrefs.getInstance();
        prefs.putBoolean("HAS_SHOWN_GUIDE", true);
        prefs.putString("TWITCH_ACCESS_TOKEN", "token-11");
        prefs.putString("TWITCH_USER_NAME", "setter");
        prefs.putString("PLATFORM_NAME", "Twitch");
        TwitchUser user = new TwitchUser();
        user.set_id(11);
        user.setName("setter");
        TwitchUserDao users = GoliveDatabase.Companion.getInstance(RuntimeEnvironment.getApplication()).twitchUserDao();
        // blockingAwait makes the insert finish before any screen opens, so both screens start
        // with the user already stored.
        Completable.fromAction(() -> users.insertAll(user)).subscribeOn(Schedulers.io()).blockingAwait();
        // The home screen stays alive through the whole test so it can be seen reacting to the
        // unbind, and it is destroyed in finally.
        ActivityController<MainActivity> homeScreen = Robolectric.buildActivity(MainActivity.class).setup();
        try {
            ActivityMainBinding home = binding(homeScreen.get());
            assertEquals(View.VISIBLE, home.vipCodeImage.getVisibility());

            ActivitySettingBinding settings = binding(Robolectric.buildActivity(SettingActivity.class).setup().get());
            assertEquals("Unbind", settings.bindButton.getText().toString());
            settings.bindButton.performClick();
            // Unbinding happens only once the confirm button of the latest dialog shown is
            // pressed; that button's id comes from the common module's R, not the app's.
            ShadowDialog.getLatestDialog().findViewById(com.duowan.golive.common.R.id.btn_confirm).performClick();

            // The prefs are checked straight away. The database delete and the home screen's
            // change are awaited instead, since they complete later.
            assertEquals("", prefs.getString("TWITCH_ACCESS_TOKEN"));
            assertEquals("", prefs.getString("TWITCH_USER_NAME"));
            // blockingFirst takes the current list of stored users, and the wait ends once that
            // list is empty.
            MainLoop.until(() -> users.getTwitchUsers().blockingFirst().isEmpty());
            MainLoop.until(() -> home.vipCodeImage.getVisibility() == View.GONE);
            assertEquals("Bind", settings.bindButton.getText().toString());
        } finally {
            // Done in finally so the home screen is torn down even when an assertion fails.
            homeScreen.destroy();
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
    }

    @Test
    public void aboutShowsTheVersionAndTheTwoLinks() {
        SettingActivity settingsScreen = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ActivitySettingBinding settings = binding(settingsScreen);
        assertEquals("1.0.0", settings.tvSubtitle.getText().toString());
        settings.tvSubtitle.performClick();
        // The click is only recorded, not carried out, so the started intent is taken from the
        // shadow and used to build AboutActivity with the same extras.
        Intent about = shadowOf(settingsScreen).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());

        AboutActivity aboutScreen = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        AboutActivityBinding page = binding(aboutScreen);
        assertEquals("1.0.0", page.versionNameText.getText().toString());
        // Only clickable spans overlapping the first 33 characters of the privacy text are
        // collected, and exactly two must be found there.
        ClickableSpan[] links = ((Spanned) page.privacyText.getText()).getSpans(0, 33, ClickableSpan.class);
        assertEquals(2, links.length);
        links[1].onClick(page.privacyText);
        assertTrue(shadowOf(aboutScreen).getNextStartedActivity().getDataString().endsWith("/others/privacy"));
    }
}
