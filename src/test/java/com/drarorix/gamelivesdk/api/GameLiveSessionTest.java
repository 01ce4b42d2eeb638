/*
 * Each test builds a GameLiveSession over a MediaProjection whose system side is a dynamic proxy,
 * and its listener records callbacks as short strings in heard. await polls conditions on heard
 * and on the ingest server's per-key counts of connections, frames and bytes, idling the main
 * looper between polls.
 */
package com.drarorix.gamelivesdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.display.DisplayManager;
import android.media.MediaFormat;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjection;
import android.os.Binder;
import android.os.Looper;
import android.view.Display;

import com.drarorix.gamelivesdk.common.GameLiveEvent;
import com.drarorix.videoengine.base.VideoEncoderConfig;
import com.drarorix.videoengine.base.VideoEncoderType;

import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaCodec;

import standin.IngestServer;

/** A live session as FloatAndLiveService drives it, publishing to the ingest stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GameLiveSessionTest {
    /**
     * The stream key put into the ingest URL template, also used to query the server's per-key
     * counters.
     */
    private static final String KEY = "live_42_abc";
    /**
     * A copy-on-write list, so await can read it while callbacks append from whatever thread the
     * session uses.
     */
    private final List<String> heard = new CopyOnWriteArrayList<>();
    private IngestServer ingest;

    @Before
    public void setUp() throws Exception {
        GameLiveSdk.SdkConfig config = new GameLiveSdk.SdkConfig();
        config.mAppContext = RuntimeEnvironment.getApplication();
        config.mAppName = "GoLive";
        config.mAppVer = "1.0.0";
        GameLiveSdk.initSDK(config);
        // An encoder whose buffers fit a 1280x720 NV12 frame and whose output is 100 bytes a frame.
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(1280 * 720 * 3 / 2, 100,
                (in, out) -> out.put(new byte[100])));
        // A fresh server for each test, closed in tearDown, so its per-key counters start from
        // zero.
        ingest = IngestServer.start();
    }

    @After
    public void tearDown() throws Exception {
        ingest.close();
    }

    @Test
    public void streamsTheScreenToTheIngestUntilStopped() {
        GameLiveSession session = startSession(ingest.urlTemplate().replace("{stream_key}", KEY));
        // Waits for the publish callback and at least three received frames, then checks the
        // earlier connection callbacks and that exactly one connection is open.
        await(() -> heard.contains("publishing") && ingest.frames(KEY) >= 3);
        assertTrue(heard.containsAll(List.of("connecting", "connected")));
        assertEquals(1, ingest.openConnections(KEY));

        // Stop, then release; the wait that follows needs the connection closed and a disconnect
        // with code 0.
        session.stop();
        session.release();
        await(() -> ingest.openConnections(KEY) == 0 && heard.contains("disconnected 0"));
        // The codec config makes every encoded frame 100 bytes, so the server's byte count must be
        // exactly 100 per counted frame: 5 frames, 500 bytes.
        assertEquals(100 * ingest.frames(KEY), ingest.bytes(KEY));
    }

    @Test
    public void anUnreachableIngestGivesTheFailureEvent() throws Exception {
        int closedPort;
        // Port 0 gets a free port; closing the socket before use leaves nothing listening there,
        // so the connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        GameLiveSession session = startSession("rtmp://localhost:" + closedPort + "/app/" + KEY);
        // Any result ends the wait; it must not be 0, and no connected callback may have come.
        await(() -> heard.stream().anyMatch(e -> e.startsWith("result ")));
        assertFalse(heard.contains("result 0"));
        assertFalse(heard.contains("connected"));
        session.release();
    }

    @Test
    public void aBitrateChangeOutsideStartAndStopIsDropped() {
        GameLiveSession session = new GameLiveSession();
        // Called on a session that was never started; the test passes as long as the call does not
        // throw.
        session.setScreenCaptureSuggestBitrate(800000);
        session.release();
    }

    /** Without a capture size the screen is taken as landscape; turning to portrait makes the capture portrait. */
    @Test
    public void theDefaultCaptureTurnsToPortrait() {
        GameLiveSession session = new GameLiveSession();
        session.setMediaProjection(mediaProjection());
        GLiveConstants.setDisplayDendisty(320);
        session.setVideoEncoderConfig(new VideoEncoderConfig(1280, 720, 30, 2109440, VideoEncoderType.HARD_ENCODER_H264, null));
        session.setPublishUrl(ingest.urlTemplate().replace("{stream_key}", KEY));
        session.start();
        DisplayManager displays = RuntimeEnvironment.getApplication().getSystemService(DisplayManager.class);
        // The default display is index 0, so a second display means the session has created its
        // capture display.
        await(() -> displays.getDisplays().length > 1);
        session.onOrientationChanged(false);
        Display display = displays.getDisplays()[1];
        // The encoder was set to 1280x720, yet after the turn to portrait the capture display is
        // 720 wide and 1280 high.
        assertEquals(List.of(720, 1280), List.of(display.getWidth(), display.getHeight()));
        session.release();
    }

    private GameLiveSession startSession(String url) {
        GameLiveSession session = new GameLiveSession();
        session.setLiveListener(new Listener());
        session.setMediaProjection(mediaProjection());
        GLiveConstants.setDisplayDendisty(320);
        // The capture is 1920x1080 while the encoder is 1280x720; the last config argument is
        // passed through as given.
        session.setCaptureResolution(1920, 1080);
        session.setVideoEncoderConfig(new VideoEncoderConfig(1280, 720, 30, 2109440, VideoEncoderType.HARD_ENCODER_H264, "bitrate-mode:1"));
        session.setLandScape(true);
        session.setPublishUrl(url);
        session.start();
        return session;
    }

    private static MediaProjection mediaProjection() {
        MediaProjection projection = new MediaProjection(RuntimeEnvironment.getApplication(), projection());
        // Robolectric requires this callback whatever the target SDK (Android does from target 34).
        projection.registerCallback(new MediaProjection.Callback() {}, null);
        return projection;
    }

    /** A granted projection: the system side that answers every call. */
    private static IMediaProjection projection() {
        Binder binder = new Binder();
        return (IMediaProjection) Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
                new Class<?>[]{IMediaProjection.class}, (proxy, method, args) -> {
                    Class<?> type = method.getReturnType();
                    // One Binder for every asBinder call, so repeated calls return the same
                    // object; boolean methods answer false, int methods 0, and all others null,
                    // void included.
                    return method.getName().equals("asBinder") ? binder
                            : type == boolean.class ? Boolean.FALSE : type == int.class ? 0 : null;
                });
    }

    private void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            // The check comes before idling, so a condition that is already true returns at once;
            // on timeout the message lists every callback heard.
            assertTrue("timed out; heard " + heard, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private class Listener implements IGameLiveListener {
        @Override public void onAudioCaptureError(GameLiveEvent.AudioDeviceError error) { heard.add("audio error"); }
        @Override public void onReceivePhoneCall(boolean ringing) { heard.add("call"); }
        @Override public void onAudioHeadsetPlug(boolean enable) { heard.add("headset"); }
        @Override public void onAudioModeChange() { heard.add("audio mode"); }
        @Override public void onAudioInterruptStatus(boolean interrupt) { heard.add("interrupt"); }
        @Override public void onNetConnected() { heard.add("connected"); }
        @Override public void onNetDisconnected(int errcode) { heard.add("disconnected " + errcode); }
        @Override public void onNetConnecting() { heard.add("connecting"); }
        @Override public void onPublishStreamCreated() { heard.add("publishing"); }
        @Override public void onPublishResult(int errcode) { heard.add("result " + errcode); }
    }
}
