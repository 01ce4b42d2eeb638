/*
 * Runs the full live flow through FloatAndLiveService. Home starts the service, a tap on the ball
 * opens the menu, and the live item leads to the recording-consent screen. The countdown window
 * hides the ball and then shows it activated. Chat typed over a raw socket shows up in the preview
 * window, and ending from the menu removes the preview and restores home's platform choice. The
 * service intents are read one after another from the shadow application, so the SERVICE_TYPE
 * values 0, 1 and 2 must appear in that order.
 */
package com.duowan.golive.floating;

import static com.duowan.golive.floating.FloatWindowControllerTest.touch;
import static com.duowan.golive.floating.FloatWindowControllerTest.window;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.duowan.golive.MainActivity;
import com.duowan.golive.MainLoop;
import com.duowan.golive.R;
import com.duowan.golive.RecordPermissionActivity;
import com.duowan.golive.common.rxbus.RxBus;
import com.duowan.golive.common.utils.CommonPrefs;
import com.duowan.golive.data.model.ChatMessage;
import com.duowan.golive.floating.ball.FloatBall;
import com.duowan.golive.floating.ball.FloatMenu;
import com.duowan.golive.floating.chat.ChatPreviewWindow;

import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import standin.Servers;

/** The floating service's ball and menu, going live from the ball and ending there, and the chat preview while live. */
@RunWith(RobolectricTestRunner.class)
public class FloatAndLiveServiceTest {

    @Test
    public void ballMenuGoesLiveThroughTheCountdownAndPreviewsChat() throws Exception {
        Servers servers = Servers.start();
        servers.addUser("token-16", 16, "floater");
        Application app = RuntimeEnvironment.getApplication();
        CommonPrefs prefs = CommonPrefs.getInstance();
        // These flags skip the first-run guides and the VIP path so home goes straight to starting
        // the floating service.
        prefs.putBoolean("HAS_SHOWN_GUIDE", true);
        prefs.putBoolean("HAS_SHOWN_FLOAT_GUIDE", true);
        prefs.putBoolean("IS_TWINKO_VIP", false);
        prefs.putBoolean("IS_FIRST_OPEN", false);
        prefs.putBoolean("CAN_SHOW_CHAT_PREVIEW", true);
        prefs.putString("TWITCH_ACCESS_TOKEN", "token-16");
        prefs.putString("TWITCH_USER_NAME", "floater");
        prefs.putString("PLATFORM_NAME", "Twitch");
        // The microphone permission and overlay rights are granted up front; without RECORD_AUDIO
        // the live item opens the settings dialog instead, as
        // liveItemWithoutTheMicrophoneOpensTheAppsSettings shows.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowSettings.setCanDrawOverlays(true);
        // Saved so the finally block can restore it, keeping any handler set while the activity
        // and service run from outliving this test.
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        // On a later start, with the permissions granted and an account bound, home starts the floating service.
        Intent[] floating = new Intent[1];
        // The intent is kept so the service can be built from the very intent home sent.
        MainLoop.until(() -> (floating[0] = shadowOf(app).getNextStartedService()) != null);
        assertEquals(0, floating[0].getIntExtra("SERVICE_TYPE", -1));
        home.pause().stop();
        // startCommand(0, 1) uses start id 1; the countdown intent later uses id 2 on the same
        // service instance.
        ServiceController<FloatAndLiveService> service = Robolectric.buildService(FloatAndLiveService.class, floating[0]).create().startCommand(0, 1);
        try {
            FloatBall ball = window(FloatBall.class);
            // The service joins #floater before the ball is tapped, so the chat is connected when
            // live starts.
            MainLoop.until(() -> servers.chat.joined("#floater") == 1);
            long t = SystemClock.uptimeMillis();
            // A press and a release at the same spot 50 ms apart count as a tap, not a drag, and
            // open the menu.
            touch(ball, MotionEvent.ACTION_DOWN, 10, 200, t);
            touch(ball, MotionEvent.ACTION_UP, 10, 200, t + 50);
            FloatMenu menu = window(FloatMenu.class);
            // 500 ms lets the menu's opening animation finish before the live item is clicked.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            ((ViewGroup) menu.menuLayout.getChildAt(1)).getChildAt(1).performClick();
            Intent record = shadowOf(app).getNextStartedActivity();
            assertEquals(RecordPermissionActivity.class.getName(), record.getComponent().getClassName());

            RecordPermissionActivity consent = Robolectric.buildActivity(RecordPermissionActivity.class, record).setup().get();
            // Feeding RESULT_OK back as the answer to the screen-capture request grants consent;
            // the activity then starts the service with type 1 and finishes.
            shadowOf(consent).receiveResult(shadowOf(consent).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
            assertEquals(1, shadowOf(app).getNextStartedService().getIntExtra("SERVICE_TYPE", -1));
            assertTrue(consent.isFinishing());
            // The home screen is next in the task once the consent screen has gone.
            home.restart().resume();
            shadowOf(Looper.getMainLooper()).idle();
            // Once home resumes, it sends the start intent with isBoardCasting set; it is
            // delivered by hand, since a ServiceController does not pick up started intents
            // itself.
            Intent countdown = shadowOf(app).getNextStartedService();
            assertTrue(countdown.getBooleanExtra("isBoardCasting", false));
            service.withIntent(countdown).startCommand(0, 2);
            assertNotNull(window(LivePrepareWindow.class));
            assertEquals(View.GONE, ball.getVisibility());
            // 3500 ms covers the three one-second countdown steps plus margin, after which the
            // countdown window is gone.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
            assertNull(window(LivePrepareWindow.class));
            assertEquals(View.VISIBLE, ball.getVisibility());
            assertTrue(ball.isActivated());

            // The chat address is "host:port", split here for the raw socket.
            String[] chat = servers.chat.address().split(":");
            try (Socket viewer = new Socket(chat[0], Integer.parseInt(chat[1]))) {
                OutputStream out = viewer.getOutputStream();
                out.write("PASS oauth:x\r\nNICK viewer16\r\nJOIN #floater\r\nPRIVMSG #floater :nice run\r\n".getBytes(StandardCharsets.UTF_8));
                out.flush();
                TextView message = window(ChatPreviewWindow.class).findViewById(R.id.tv_message);
                // The preview shows "nick: text" for the viewer's line.
                MainLoop.until(() -> message.getText().toString().equals("viewer16: nice run"));
                // A line without a name, then one without a colour, do not stop the later lines.
                for (ChatMessage line : new ChatMessage[]{new ChatMessage(null, "hi", "", false, false, false, false, null, Collections.emptyList()),
                        new ChatMessage("viewer16", "hey", null, false, false, false, false, null, Collections.emptyList()),
                        new ChatMessage("viewer16", "gg", "", false, false, false, false, null, Collections.emptyList())}) {
                    // Each line is posted straight onto the bus the preview listens to, bypassing
                    // the chat connection.
                    RxBus.getDefault().post(line);
                    // 1600 ms per line lets the preview handle each line before the next one
                    // arrives.
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
                }
                // The last line shown proves that the nameless line and the colourless line did
                // not stop the preview.
                assertEquals("viewer16: gg", message.getText().toString());
            }

            // Ending from the ball: the chat preview goes, and home stops the live and unlocks its
            // platform list.
            touch(ball, MotionEvent.ACTION_DOWN, 10, 200, t + 9000);
            // The second tap comes 9 s after the first, on the same touch time base.
            touch(ball, MotionEvent.ACTION_UP, 10, 200, t + 9050);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            ((ViewGroup) window(FloatMenu.class).menuLayout.getChildAt(1)).getChildAt(1).performClick();
            // Ending asks for confirmation; the dialog's confirm button goes through with it.
            ShadowDialog.getLatestDialog().findViewById(com.duowan.golive.common.R.id.btn_confirm).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(window(ChatPreviewWindow.class));
            // Stopping the live sends the service intent with type 2.
            assertEquals(2, shadowOf(app).getNextStartedService().getIntExtra("SERVICE_TYPE", -1));
            // Cleared first, so the check below shows that the click itself wrote "Twitch" back.
            prefs.putString("PLATFORM_NAME", "");
            home.get().findViewById(R.id.iv_select_platform).performClick();
            assertEquals("Twitch", prefs.getString("PLATFORM_NAME"));
        } finally {
            // Destroying the service before home lets the channel-leave check after the finally
            // block observe the service's own teardown.
            service.destroy();
            home.destroy();
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        // After the service is destroyed, its chat connection leaves #floater.
        MainLoop.until(() -> servers.chat.joined("#floater") == 0);
    }
}
