/*
 * Covers two overlay windows on their own. LivePrepareWindow counts down 3, 2, 1 in one-second
 * steps and fires its end listener once, but not if hidden first. VipTipWindow greets the user
 * stored in the database and removes itself. Time is moved by idling the main looper; the database
 * load is awaited by polling real time.
 */
package com.duowan.golive.floating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.TextView;

import com.duowan.golive.R;
import com.duowan.golive.common.config.BasicConfig;
import com.duowan.golive.data.db.GoliveDatabase;
import com.duowan.golive.data.db.TwitchUserDao;
import com.duowan.golive.data.model.TwitchUser;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The countdown before going live and the VIP greeting beside the ball. */
@RunWith(RobolectricTestRunner.class)
public class OverlayWindowsTest {
    private Context app;
    private WindowManager windowManager;

    @Before
    public void setUp() {
        // BasicConfig is initialised before any window is built.
        app = RuntimeEnvironment.getApplication();
        BasicConfig.getInstance().init(app);
        windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
    }

    private static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void countdownShowsThreeTwoOneThenCallsBackOnceUnlessHidden() {
        // The listener counts how often the countdown ends.
        LivePrepareWindow window = new LivePrepareWindow(app);
        int[] ends = new int[1];
        window.setOnTimeEndListner(() -> ends[0]++);
        TextView time = window.findViewById(R.id.tv_time);

        window.show(windowManager);
        // A second show while already showing must not start a second countdown; the single
        // callback below shows it did not.
        window.show(windowManager);
        advance(1);
        // 1 ms in, the first value shows; at 1001 ms it is "2", at 2001 ms "1", and at 3001 ms the
        // listener fires.
        assertEquals("3", time.getText().toString());
        advance(1000);
        assertEquals("2", time.getText().toString());
        advance(1000);
        assertEquals("1", time.getText().toString());
        assertEquals(0, ends[0]);
        advance(1000);
        assertEquals(1, ends[0]);
        advance(5000);
        // Another 5000 ms with no extra call shows the listener fires only once per show.
        assertEquals(1, ends[0]);
        window.hide(windowManager);

        // Hidden before the end, the countdown calls back no more.
        window.show(windowManager);
        advance(1000);
        window.hide(windowManager);
        advance(3000);
        assertEquals(1, ends[0]);
    }

    @Test
    public void vipTipGreetsTheStoredUserAndRemovesItself() throws InterruptedException {
        TwitchUser user = new TwitchUser();
        user.set_id(9);
        user.setName("vipcaster");
        TwitchUserDao users = GoliveDatabase.Companion.getInstance(app).twitchUserDao();
        // Earlier rows are deleted first so the tip can only find this user.
        Completable.fromAction(() -> {
            users.deleteTwitchUsers();
            users.insertAll(user);
        }).subscribeOn(Schedulers.io()).blockingAwait();

        VipTipWindow tip = new VipTipWindow(app);
        tip.show(windowManager, 0, 0);
        TextView message = tip.findViewById(R.id.tv_message);
        String expected = app.getString(R.string.float_welcome_vip, "vipcaster");
        // The name is loaded off the main thread, so real time is polled (up to 500 tries of 10
        // ms) while the looper runs.
        for (int i = 0; i < 500 && !expected.equals(message.getText().toString()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(expected, message.getText().toString());
        assertTrue(tip.isAttachedToWindow());
        // After 3000 ms the tip has detached itself from the window.
        advance(3000);
        assertFalse(tip.isAttachedToWindow());
    }
}
