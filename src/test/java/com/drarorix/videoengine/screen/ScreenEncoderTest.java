/*
 * Checks ScreenEncoder's codec choice and ScreenLiveSession's frame timing under Robolectric's
 * shadowed codecs. It also offers frames, a helper the camera session test uses to collect only
 * encoded output. The first test registers one codec per encoder type, each emitting its own name,
 * then starts an encoder of each type, feeds one frame and stops, so the collected text names the
 * codec chosen. The second starts a screen session, signals the virtual display and polls for two
 * timestamps.
 */
package com.drarorix.videoengine.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import com.drarorix.videoengine.EncodeCallback;
import com.drarorix.videoengine.base.VideoEncoderConfig;
import com.drarorix.videoengine.base.VideoEncoderType;
import com.drarorix.videoengine.model.MediaSamplePool;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

/** The encoder type of the config picks a hardware or software codec of H.264 or H.265. */
@RunWith(RobolectricTestRunner.class)
public class ScreenEncoderTest {

    @Test
    public void eachEncoderTypePicksItsCodec() {
        // Hardware and software pairs share a MIME type and differ only in the software-only flag,
        // so each type matches exactly one registered codec.
        Map<VideoEncoderType, String> codecs = Map.of(
                VideoEncoderType.HARD_ENCODER_H264, "c2.vendor.avc.encoder",
                VideoEncoderType.SOFT_ENCODER_X264, "c2.android.avc.encoder",
                VideoEncoderType.HARD_ENCODER_H265, "c2.vendor.hevc.encoder",
                VideoEncoderType.SOFT_ENCODER_H265, "c2.android.hevc.encoder");
        // Each codec's output is its own name.
        codecs.forEach((type, name) -> {
            // The codec info takes its software-only flag and MIME type from the encoder type and
            // offers YUV420 semi-planar input at 16×16.
            ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(name).setIsEncoder(true)
                    .setIsSoftwareOnly(type.software).setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                            .setMediaFormat(MediaFormat.createVideoFormat(type.mimeType, 16, 16)).setIsEncoder(true)
                            .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar}).build())
                    .build());
            // Input is one 384-byte 16×16 YUV 4:2:0 frame; the 64-byte output capacity holds any
            // of the names.
            ShadowMediaCodec.addEncoder(name, new ShadowMediaCodec.CodecConfig(16 * 16 * 3 / 2, 64,
                    (in, out) -> out.put(name.getBytes(StandardCharsets.UTF_8))));
        });

        for (VideoEncoderType type : VideoEncoderType.values()) {
            StringBuilder encoded = new StringBuilder();
            ScreenEncoder encoder = new ScreenEncoder();
            // start must return true, and the callback also checks that each frame reports the
            // config's encoder type.
            assertTrue(encoder.start(new VideoEncoderConfig(16, 16, 30, 100000, type, null), frames((data, pts, encodeType) -> {
                encoded.append(new String(data, StandardCharsets.UTF_8));
                assertEquals(type, encodeType);
            })));
            // One pooled sample is fed, and stop follows at once; the assertion after it expects
            // the output already delivered.
            encoder.onFrame(MediaSamplePool.getInstance().obtain(), null);
            encoder.stop();
            // The collected text equals just the chosen codec's name, so exactly one output came
            // from that codec and none from another.
            assertEquals(codecs.get(type), encoded.toString());
        }
    }

    /** The first captured frame takes the surface's timestamp; later ones add the time since the one before. */
    @Test
    public void capturedFramesAreTimedFromTheFirst() throws InterruptedException {
        // Each input gives a single zero byte; only the timestamps matter here.
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(16 * 16 * 3 / 2, 1,
                (in, out) -> out.put((byte) 0)));
        List<Long> pts = new CopyOnWriteArrayList<>();
        ScreenLiveSession session = new ScreenLiveSession(RuntimeEnvironment.getApplication());
        session.setResolution(16, 16);
        session.setEncoderConfig(new VideoEncoderConfig(16, 16, 30, 100000, VideoEncoderType.HARD_ENCODER_H264, null));
        session.setEncodeCallback(frames((data, framePts, type) -> pts.add(framePts)));
        session.start();
        session.notifyVirtualDisplayReady();
        long end = System.currentTimeMillis() + 10000;
        // Unlike an await, this loop does not fail on timeout; a missing second frame shows up as
        // an index error at pts.get(1).
        while (pts.size() < 2 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        session.stop();
        // Robolectric's surface has no frame timestamp: the first frame is at 0, the next a tick later.
        assertEquals(0, (long) pts.get(0));
        // The second timestamp stays under 1000 in the session's units.
        assertTrue(pts.get(1) < 1000);
    }

    /**
     * Receives only the three values the tests keep from each encoded frame.
     */
    public interface Frames {
        void add(byte[] data, long pts, VideoEncoderType type);
    }

    /** A callback that hands on only the encoded frames. */
    public static EncodeCallback frames(Frames frames) {
        // All status callbacks are ignored; only encoded frames are passed on.
        return new EncodeCallback() {
            @Override public void onEncodeStat(int statCode, int statMsg) { }
            @Override public void onEncodeResolution(int width, int height) { }
            @Override public void onEncodeFirstFrame() { }
            @Override public void onEncodeEncParam(String params) { }
            @Override public void onEncoderSwitch() { }
            @Override
            public void onEncodeFrameData(byte[] data, int size, long pts, long dts, int frameType, VideoEncoderType encodeType) {
                // Cuts data to size, so a larger reused buffer does not leak trailing bytes into
                // the result.
                frames.add(Arrays.copyOf(data, size), pts, encodeType);
            }
        };
    }
}
