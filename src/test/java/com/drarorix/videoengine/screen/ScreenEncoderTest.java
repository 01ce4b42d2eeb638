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
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

/** Job 18: the encoder type of the config picks a hardware or software codec of H.264 or H.265. */
@RunWith(RobolectricTestRunner.class)
public class ScreenEncoderTest {

    @Test
    public void eachEncoderTypePicksItsCodec() {
        Map<VideoEncoderType, String> codecs = Map.of(
                VideoEncoderType.HARD_ENCODER_H264, "c2.vendor.avc.encoder",
                VideoEncoderType.SOFT_ENCODER_X264, "c2.android.avc.encoder",
                VideoEncoderType.HARD_ENCODER_H265, "c2.vendor.hevc.encoder",
                VideoEncoderType.SOFT_ENCODER_H265, "c2.android.hevc.encoder");
        // Each codec's output is its own name.
        codecs.forEach((type, name) -> {
            ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(name).setIsEncoder(true)
                    .setIsSoftwareOnly(type.software).setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                            .setMediaFormat(MediaFormat.createVideoFormat(type.mimeType, 16, 16)).setIsEncoder(true)
                            .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar}).build())
                    .build());
            ShadowMediaCodec.addEncoder(name, new ShadowMediaCodec.CodecConfig(16 * 16 * 3 / 2, 64,
                    (in, out) -> out.put(name.getBytes(StandardCharsets.UTF_8))));
        });

        for (VideoEncoderType type : VideoEncoderType.values()) {
            StringBuilder encoded = new StringBuilder();
            ScreenEncoder encoder = new ScreenEncoder();
            assertTrue(encoder.start(new VideoEncoderConfig(16, 16, 30, 100000, type, null), new EncodeCallback() {
                @Override public void onEncodeStat(int statCode, int statMsg) { }
                @Override public void onEncodeResolution(int width, int height) { }
                @Override public void onEncodeFirstFrame() { }
                @Override public void onEncodeEncParam(String params) { }
                @Override public void onEncoderSwitch() { }
                @Override
                public void onEncodeFrameData(byte[] data, int size, long pts, long dts, int frameType, VideoEncoderType encodeType) {
                    encoded.append(new String(data, 0, size, StandardCharsets.UTF_8));
                    assertEquals(type, encodeType);
                }
            }));
            encoder.onFrame(MediaSamplePool.getInstance().obtain(), null);
            encoder.stop();
            assertEquals(codecs.get(type), encoded.toString());
        }
    }
}
