/*
 * Exercises FloatWindowController directly, without the service. The ball docks after a drag, a
 * tap opens the arc menu and a touch outside closes it, and the ball is removed and brought back
 * as home comes and goes. Without the microphone permission, the live item leads to the app's
 * settings page. The window and touch helpers are shared with FloatAndLiveServiceTest; views are
 * found by type among those added to the shadow WindowManager, and time moves by idling the main
 * looper.
 */
package com.duowan.golive.floating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.duowan.golive.R;
import com.duowan.golive.common.config.BasicConfig;
import com.duowan.golive.common.floatball.FloatBallCfg;
import com.duowan.golive.common.floatball.menu.MenuOffset;
import com.duowan.golive.common.rxbus.RxBus;
import com.duowan.golive.data.event.AppLifeRecycleChangeEvent;
import com.duowan.golive.floating.ball.FloatBall;
import com.duowan.golive.floating.ball.FloatMenu;
import com.duowan.golive.floating.chat.ChatPreviewWindow;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import standin.Servers;

/** The ball docks at an edge after a drag; a tap opens the arc menu, which closes again; the ball follows the home screen; its live item asks for a missing permission. */
@RunWith(RobolectricTestRunner.class)
public class FloatWindowControllerTest {

    /** The window of the given type that the controller has added, or null. */
    static <T extends View> T window(Class<T> type) {
        // The application's WindowManager is the one the controller adds its windows to, so its
        // shadow lists every window shown.
        WindowManager windowManager = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        // Returns the first match, so when two windows share a type the earliest added wins.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews()) {
            if (type.isInstance(view)) {
                return type.cast(view);
            }
        }
        return null;
    }

    static void touch(View view, int action, float x, float y, long time) {
        // downTime is 0 and metaState is 0; only the action, position and event time matter to the
        // ball.
        MotionEvent event = MotionEvent.obtain(0, time, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static void advance(long millis) {
        // Moves the main looper's clock forward and runs what falls due, such as docking and menu
        // animations.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void ballDocksAfterADragAndTheMenuOpensAndCloses() throws Exception {
        // The controller's chat window asks the (stand-in) Twitch servers for the channel at once.
        Servers.start();
        Context app = RuntimeEnvironment.getApplication();
        BasicConfig.getInstance().init(app);
        FloatBallCfg cfg = new FloatBallCfg(45, R.drawable.ic_floatball, FloatBallCfg.Gravity.LEFT_CENTER);
        cfg.setMovable(true);
        FloatWindowController controller = new FloatWindowController(app, cfg, new MenuOffset(180, 40));
        // The ball is added at once; the 500 ms advance below gives it time to settle at its edge.
        controller.showWindow(false);
        FloatBall ball = window(FloatBall.class);
        advance(500);
        assertTrue(controller.isBallDocked());

        long t = SystemClock.uptimeMillis();
        touch(ball, MotionEvent.ACTION_DOWN, 20, 200, t);
        touch(ball, MotionEvent.ACTION_MOVE, 60, 200, t + 10);
        // Moving 100 px across two MOVE events counts as a drag, so the ball is undocked while the
        // finger is down.
        touch(ball, MotionEvent.ACTION_MOVE, 120, 210, t + 20);
        assertFalse(controller.isBallDocked());
        touch(ball, MotionEvent.ACTION_UP, 120, 210, t + 30);
        advance(500);
        assertTrue(controller.isBallDocked());
        int screenWidth = app.getResources().getDisplayMetrics().widthPixels;
        // Dropped and docked on the right, the ball's x is the screen width minus the 45 given to
        // FloatBallCfg, flush with the right edge.
        assertEquals(screenWidth - 45, controller.getBallX());

        // The tap is placed 5 s after the drag so its timing stays separate from the drag events.
        touch(ball, MotionEvent.ACTION_DOWN, 300, 210, t + 5000);
        touch(ball, MotionEvent.ACTION_UP, 300, 210, t + 5050);
        FloatMenu menu = window(FloatMenu.class);
        advance(500);
        assertTrue(menu.menuLayout.isExpanded());
        // A layout pass while open, as after a rotation, keeps the items on the arc.
        menu.menuLayout.requestLayout();
        advance(100);
        View chat = menu.menuLayout.getChildAt(0);
        View home = menu.menuLayout.getChildAt(2);
        // After a fresh layout pass the first and third items still differ in height, so they
        // still lie on the arc and have not collapsed into a row.
        assertNotEquals(chat.getTop(), home.getTop());

        // ACTION_OUTSIDE is what the menu window receives for a touch beyond its bounds.
        touch(menu, MotionEvent.ACTION_OUTSIDE, 0, 0, t + 6000);
        advance(500);
        assertFalse(menu.menuLayout.isExpanded());
        assertNull(window(FloatMenu.class));
        assertEquals(View.VISIBLE, ball.getVisibility());

        // Home comes to the front and goes again while not live: the ball comes back alone.
        RxBus.getDefault().post(new AppLifeRecycleChangeEvent("MainActivity", true));
        advance(100);
        // With home in the foreground the ball window is removed.
        assertNull(window(FloatBall.class));
        RxBus.getDefault().post(new AppLifeRecycleChangeEvent("MainActivity", false));
        advance(100);
        assertNotNull(window(FloatBall.class));
        // Not being live, only the ball returns, without the chat preview.
        assertNull(window(ChatPreviewWindow.class));
        // Removing the views and disposing the controller stops its bus subscriptions from
        // reaching later tests.
        controller.removeAllViews();
        controller.dispose();
    }

    @Test
    public void liveItemWithoutTheMicrophoneOpensTheAppsSettings() throws Exception {
        Servers.start();
        Application app = RuntimeEnvironment.getApplication();
        BasicConfig.getInstance().init(app);
        FloatWindowController controller = new FloatWindowController(app,
                new FloatBallCfg(45, R.drawable.ic_floatball, FloatBallCfg.Gravity.LEFT_CENTER), new MenuOffset(180, 40));
        controller.showWindow(false);
        advance(500);
        long t = SystemClock.uptimeMillis();
        touch(window(FloatBall.class), MotionEvent.ACTION_DOWN, 10, 200, t);
        touch(window(FloatBall.class), MotionEvent.ACTION_UP, 10, 200, t + 50);
        advance(500);
        ((ViewGroup) window(FloatMenu.class).menuLayout.getChildAt(1)).getChildAt(1).performClick();
        // No RECORD_AUDIO is granted here, so the live item shows a permission dialog, and
        // confirming it sends the user to settings.
        ShadowDialog.getLatestDialog().findViewById(com.duowan.golive.common.R.id.btn_confirm).performClick();

        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The data URI names the app's own package, so settings open on this app's details page.
        assertEquals("package:com.duowan.golive", settings.getDataString());
        controller.removeAllViews();
        controller.dispose();
    }
}
