/*
 * Drives MainActivity under Robolectric against the local servers from standin.Servers. It covers
 * the first-run guide, the welcome text, the microphone permission gate, platform sign-in, a full
 * broadcast from game choice to stream end, and exit by double back. setUp starts the servers,
 * resets the CommonPrefs keys that steer the home screen, grants the microphone and overlay
 * permissions and clears the queued start. Tests needing another state change prefs before calling
 * start. Every screen built through start is kept so tearDown can destroy it and restore the saved
 * uncaught-exception handler.
 */
package com.duowan.golive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.compat.Compatibility;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.media.MediaFormat;
import android.media.projection.IMediaProjection;
import android.os.Binder;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.duowan.golive.choose.game.GameActivity;
import com.duowan.golive.common.utils.CommonPrefs;
import com.duowan.golive.data.db.GoliveDatabase;
import com.duowan.golive.data.db.TwitchUserDao;
import com.duowan.golive.data.model.GameCategory;
import com.duowan.golive.data.model.TwitchUser;
import com.duowan.golive.databinding.ActivityMainBinding;
import com.duowan.golive.databinding.FragmentPermissionBinding;
import com.duowan.golive.databinding.GlideActivityBinding;
import com.duowan.golive.floating.FloatAndLiveService;
import com.duowan.golive.login.LoginActivity;
import com.duowan.golive.permission.PermissionFragment;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import standin.Servers;

/** The home screen as the phone starts it, with the stand-in servers. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Servers servers;
    private Application app;
    private Thread.UncaughtExceptionHandler handler;
    /**
     * Every screen built by start, kept so tearDown can destroy each one.
     */
    private final List<ActivityController<MainActivity>> screens = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        servers = Servers.start();
        app = RuntimeEnvironment.getApplication();
        // MainActivity installs the crash handler, which would end the test JVM on any uncaught exception.
        handler = Thread.getDefaultUncaughtExceptionHandler();
        CommonPrefs prefs = CommonPrefs.getInstance();
        // With the guide marked shown, no account token and no platform name, the home screen
        // opens plainly with nothing bound; each test changes only the keys it needs.
        prefs.putBoolean("HAS_SHOWN_GUIDE", true);
        prefs.putBoolean("IS_FIRST_OPEN", true);
        prefs.putBoolean("IS_TWINKO_VIP", false);
        prefs.putString("TWITCH_ACCESS_TOKEN", "");
        prefs.putString("PLATFORM_NAME", "");
        prefs.putString("TITLE", "");
        // The microphone is granted and overlays allowed, so the permission gate stays closed
        // unless a test denies one.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowSettings.setCanDrawOverlays(true);
        // The multidex hand-off that the app's start of a fresh install asked for.
        shadowOf(app).clearNextStartedActivities();
    }

    @After
    public void tearDown() {
        // Destroyed screens stop listening on the bus, which later tests share.
        screens.forEach(ActivityController::destroy);
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }

    private ActivityController<MainActivity> start() {
        // setup takes the activity from create through resume and makes it visible.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        screens.add(screen);
        return screen;
    }

    private static <T extends ViewDataBinding> T binding(Activity activity) {
        // The content view's first child is the layout root inflated through data binding; the
        // caller's T chooses the binding class.
        return DataBindingUtil.getBinding(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
    }

    private static void idle() {
        // Runs the main-looper tasks posted so far, so asynchronous UI steps finish before the
        // next check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void guideShowsOnceThenHome() {
        // Unsetting the flag makes the home screen start the guide instead.
        CommonPrefs.getInstance().putBoolean("HAS_SHOWN_GUIDE", false);
        MainActivity home = start().get();
        Intent guide = shadowOf(home).getNextStartedActivity();
        assertEquals(GlideActivity.class.getName(), guide.getComponent().getClassName());

        // The guide is built from the intent the home screen sent.
        GlideActivity glide = Robolectric.buildActivity(GlideActivity.class, guide).setup().get();
        ((GlideActivityBinding) binding(glide)).startButton.performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(glide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(glide.isFinishing());

        MainActivity again = start().get();
        // The guide's start button stored the flag, so a new home screen starts nothing.
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void welcomeTextFollowsVipAndTheStoredUser() {
        // User id 3 is stored off the main thread on the io scheduler and waited for, so the home
        // screen can read it at start.
        TwitchUser user = new TwitchUser();
        user.set_id(3);
        user.setName("caster3");
        TwitchUserDao users = GoliveDatabase.Companion.getInstance(app).twitchUserDao();
        Completable.fromAction(() -> {
            users.deleteTwitchUsers();
            users.insertAll(user);
        }).subscribeOn(Schedulers.io()).blockingAwait();

        try {
            ActivityMainBinding plain = binding(start().get());
            // Without VIP the plain welcome string shows, without the user's name, and the VIP
            // icon is hidden.
            MainLoop.until(() -> app.getString(R.string.main_welcome).equals(plain.subtitleText.getText().toString()));
            assertEquals(View.GONE, plain.vipIcon.getVisibility());

            CommonPrefs.getInstance().putBoolean("IS_TWINKO_VIP", true);
            ActivityMainBinding vip = binding(start().get());
            // With VIP set, a new screen greets the stored user by name and shows the icon.
            MainLoop.until(() -> "Welcome back, VIP caster3!".equals(vip.subtitleText.getText().toString()));
            assertEquals(View.VISIBLE, vip.vipIcon.getVisibility());
        } finally {
            // The VIP flag and stored users are reset even on failure, so later tests start from
            // the state setUp expects.
            CommonPrefs.getInstance().putBoolean("IS_TWINKO_VIP", false);
            Completable.fromAction(users::deleteTwitchUsers).subscribeOn(Schedulers.io()).blockingAwait();
        }
    }

    @Test
    public void permissionGateShowsWithoutTheMicrophoneAndClosesOnceGranted() {
        // Denied after setUp's grant, so the gate opens at start.
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        ActivityController<MainActivity> screen = start();
        idle();
        PermissionFragment gate = (PermissionFragment) screen.get().getSupportFragmentManager().findFragmentByTag("PermissionFragment");
        assertTrue(gate.getDialog().isShowing());
        FragmentPermissionBinding rows = DataBindingUtil.getBinding(gate.getView());
        // The overlay row is not clickable because overlays are already allowed; the microphone
        // row is, because that permission is missing.
        assertFalse(rows.layoutFloat.isClickable());
        assertTrue(rows.layoutMic.isClickable());

        rows.layoutMic.performClick();
        // Tapping the microphone row asks the system for RECORD_AUDIO.
        ShadowActivity.PermissionsRequest request = shadowOf(screen.get()).getLastRequestedPermission();
        assertEquals(Manifest.permission.RECORD_AUDIO, request.requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The grant alone closes nothing; pausing and resuming makes the screen check again and
        // remove the gate.
        screen.pause().resume();
        idle();
        assertNull(screen.get().getSupportFragmentManager().findFragmentByTag("PermissionFragment"));
    }

    @Test
    public void platformTapWithoutATokenSignsInThenMarksTheAccountBound() {
        MainActivity home = start().get();
        ActivityMainBinding screen = binding(home);
        idle();
        // With no account bound the VIP code image is hidden.
        assertEquals(View.GONE, screen.vipCodeImage.getVisibility());
        // Taps the first platform row; with the empty token from setUp this opens sign-in for a
        // result.
        screen.recyclerView.getChildAt(0).findViewById(R.id.iv_select_platform).performClick();
        ShadowActivity.IntentForResult signIn = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), signIn.intent.getComponent().getClassName());

        // A successful sign-in stores that platform's name and shows the VIP code image and the
        // row's check mark.
        shadowOf(home).receiveResult(signIn.intent, Activity.RESULT_OK, null);
        idle();
        assertEquals("Twitch", CommonPrefs.getInstance().getString("PLATFORM_NAME"));
        assertEquals(View.VISIBLE, screen.vipCodeImage.getVisibility());
        assertEquals(View.VISIBLE, screen.recyclerView.getChildAt(0).findViewById(R.id.iv_check_platform).getVisibility());
    }

    @Test
    public void broadcastStartsSharesAndEnds() throws Exception {
        // The server knows token-7 as user 7; the channel's stream key identifies this broadcast's
        // frames at ingest.
        servers.addUser("token-7", 7, "streamer7");
        String key = servers.channel(7).get("stream_key").getAsString();
        CommonPrefs prefs = CommonPrefs.getInstance();
        prefs.putString("TWITCH_ACCESS_TOKEN", "token-7");
        prefs.putString("TWITCH_USER_NAME", "streamer7");
        prefs.putString("PLATFORM_NAME", "Twitch");
        // The stored radio id selects hardware H.264, so the shadow AVC encoder registered next is
        // the one used.
        prefs.putInt("TEST_ENCORD_TYPE", R.id.rb_hard_h264);
        prefs.putBoolean("TEST_STEAM_URL_SELECT", false);
        // Input is one 1280×720 YUV 4:2:0 frame, 1280*720*3/2 = 1382400 bytes; each output is 100
        // zero bytes.
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(1280 * 720 * 3 / 2, 100,
                (in, out) -> out.put(new byte[100])));
        MainActivity home = start().get();
        ActivityMainBinding screen = binding(home);
        idle();

        // The hint text opens the game picker for a result.
        screen.hintText.performClick();
        Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(GameActivity.class.getName(), pick.getComponent().getClassName());
        GameCategory game = new GameCategory();
        game.setId(12);
        game.setName("Racer");
        game.setSchemeCode("racer://play");
        // The picked game returns under the gameCategory extra, with the scheme that is launched
        // once live starts.
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("gameCategory", game));
        screen.editText.setText("Speedrun");

        // The start button asks for screen capture; consent stands in for the user's approval.
        screen.startButton.performClick();
        Intent capture = shadowOf(home).getNextStartedActivityForResult().intent;
        shadowOf(home).receiveResult(capture, Activity.RESULT_OK, consent());
        Intent live = shadowOf(app).getNextStartedService();
        // SERVICE_TYPE 1 asks the live service to start streaming; type 2 below stops it.
        assertEquals(1, live.getIntExtra("SERVICE_TYPE", 0));
        // Once live, the chosen game is opened through its scheme.
        assertEquals("racer://play", shadowOf(home).getNextStartedActivity().getDataString());
        // The capture needs no MediaProjection callback for this app's target SDK (28), as on a device.
        Compatibility.setOverrides(new Compatibility.ChangeConfig(new HashSet<>(), new HashSet<>(Collections.singleton(269849258L))));
        // The service is created and given the start intent with start id 1.
        ServiceController<FloatAndLiveService> service = Robolectric.buildService(FloatAndLiveService.class, live).create().startCommand(0, 1);
        try {
            // At least three frames must reach ingest under the key. Then the channel's status
            // must turn into the typed title, and its game into the picked one.
            MainLoop.until(() -> servers.ingest.frames(key) >= 3);
            MainLoop.until(() -> "Speedrun".equals(servers.channel(7).get("status").getAsString()));
            assertEquals("Racer", servers.channel(7).get("game").getAsString());
            // Tapping the platform while live leaves the stored name as it was.
            screen.recyclerView.getChildAt(0).findViewById(R.id.iv_select_platform).performClick();
            assertEquals("Twitch", prefs.getString("PLATFORM_NAME"));

            // While live the start button shares the broadcast; the text starts with game and
            // title tags and ends with the channel's URL.
            screen.startButton.performClick();
            Intent share = shadowOf(home).getNextStartedActivity();
            assertEquals(Intent.ACTION_SEND, share.getAction());
            String text = share.getStringExtra(Intent.EXTRA_TEXT);
            assertTrue(text, text.startsWith("#Racer#Speedrun#") && text.endsWith("#https://www.twitch.tv/streamer7"));

            // Cancel opens a confirmation dialog, and confirming queues the stop request among
            // other started services.
            screen.cancelButton.performClick();
            ShadowDialog.getLatestDialog().findViewById(com.duowan.golive.common.R.id.btn_confirm).performClick();
            Intent stop = shadowOf(app).getNextStartedService();
            // Earlier started-service intents are skipped until the one with SERVICE_TYPE 2.
            while (stop.getIntExtra("SERVICE_TYPE", 0) != 2) {
                stop = shadowOf(app).getNextStartedService();
            }
            service.withIntent(stop).startCommand(0, 2);
            // The stop must close every ingest connection for the key.
            MainLoop.until(() -> servers.ingest.openConnections(key) == 0);
            // With the platform name cleared but the token still stored, tapping the row binds it
            // again straight away, with no sign-in.
            prefs.putString("PLATFORM_NAME", "");
            screen.recyclerView.getChildAt(0).findViewById(R.id.iv_select_platform).performClick();
            assertEquals("Twitch", prefs.getString("PLATFORM_NAME"));
        } finally {
            // The service is destroyed, the overrides cleared and the picked game's saved
            // categories deleted even if a step above failed.
            service.destroy();
            Compatibility.clearOverrides();
            Completable.fromAction(GoliveDatabase.Companion.getInstance(app).gameCategorysDao()::deleteGameCategorys)
                    .subscribeOn(Schedulers.io()).blockingAwait();
        }
    }

    @Test
    public void backTwiceExits() {
        MainActivity home = start().get();
        // The first back press only shows the tip toast.
        home.onBackPressed();
        assertEquals(app.getString(R.string.back_tip), ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
        // The second press finishes the screen and stops FloatAndLiveService.
        assertEquals(FloatAndLiveService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    /** The consent screen's answer: the granted projection, as the system hands it back. */
    private static Intent consent() {
        Binder binder = new Binder();
        // The proxy answers asBinder with the binder and gives false, 0 or null for every other
        // call by return type.
        IMediaProjection projection = (IMediaProjection) Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
                new Class<?>[]{IMediaProjection.class}, (proxy, method, args) -> {
                    Class<?> type = method.getReturnType();
                    return method.getName().equals("asBinder") ? binder
                            : type == boolean.class ? Boolean.FALSE : type == int.class ? 0 : null;
                });
        // Attaching the proxy to the binder lets a query for the interface get it back locally,
        // with no inter-process call.
        binder.attachInterface(projection, IMediaProjection.class.getName());
        Bundle extras = new Bundle();
        // The binder goes under the extra key the platform reads the granted projection from.
        extras.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", binder);
        return new Intent().putExtras(extras);
    }
}
