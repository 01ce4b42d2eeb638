/*
 * Turns capture-filter textures into encoded video on the render thread. start() picks and
 * configures a MediaCodec and sets up an offscreen framebuffer at the encode size. onFrame() draws
 * each sample into that framebuffer, reads the RGBA pixels, converts them to NV12 on the CPU,
 * queues the result and drains any ready output to the EncodeCallback. stop() releases the codec
 * and the GL objects, and a later start() builds both again, which is how a config change is
 * applied. These fields have no lock, so every call must stay on the one GL thread.
 */
package com.drarorix.videoengine.screen;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Bundle;

import com.drarorix.videoengine.EncodeCallback;
import com.drarorix.videoengine.FrameConsumer;
import com.drarorix.videoengine.base.EncoderConfig;
import com.drarorix.videoengine.base.VideoEncoderType;
import com.drarorix.videoengine.model.MediaSample;
import com.drarorix.videoengine.utils.Log2;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Encodes the samples of a capture filter with the platform's MediaCodec. Each sample's texture
 * (external OES or 2D) is
 * drawn at the encode size, read back, turned into NV12 and queued; every encoded buffer goes out
 * through the EncodeCallback. All calls run on the render thread.
 */
public class ScreenEncoder implements FrameConsumer {
    /** onEncodeStat code: no codec of the type could be started. */
    public static final int STAT_START_FAILED = 1;

    private static final String VERTEX_SHADER =
            "uniform mat4 uTexMatrix;\n" +
            "attribute vec4 aPosition;\n" +
            "attribute vec4 aTexCoord;\n" +
            "varying vec2 vTexCoord;\n" +
            "void main() {\n" +
            "  gl_Position = aPosition;\n" +
            "  vTexCoord = (uTexMatrix * aTexCoord).xy;\n" +
            "}\n";
    private static final String FRAGMENT_SHADER =
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "varying vec2 vTexCoord;\n" +
            "uniform samplerExternalOES sTexture;\n" +
            "void main() {\n" +
            "  gl_FragColor = texture2D(sTexture, vTexCoord);\n" +
            "}\n";
    /**
     * The 2D variant drops the external-image extension and swaps the sampler type. It keeps the
     * same vertex shader and uniform names, so readPixels drives either program the same way.
     */
    private static final String FRAGMENT_SHADER_2D = FRAGMENT_SHADER
            .replace("#extension GL_OES_EGL_image_external : require\n", "").replace("samplerExternalOES", "sampler2D");
    // A full-screen strip; texture rows are flipped so that glReadPixels returns the top row first.
    private static final float[] POSITIONS = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    /**
     * Vertex (-1,-1), the bottom left, takes texture coordinate (0,1), the top left, before
     * uTexMatrix is applied.
     */
    private static final float[] TEX_COORDS = {0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f};

    private EncodeCallback callback;
    private VideoEncoderType type;
    private MediaCodec codec;
    private final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
    private int width;
    private int height;
    /**
     * Reset on every start(), so each started codec reports onEncodeFirstFrame once.
     */
    private boolean firstFrameSent;

    private int program;
    private int program2d;
    private int framebuffer;
    private int texture;
    private ByteBuffer rgba;
    private byte[] nv12;
    private final FloatBuffer positions = floatBuffer(POSITIONS);
    private final FloatBuffer texCoords = floatBuffer(TEX_COORDS);

    /**
     * Starts a codec of config's type at its size, frame rate and bitrate. False, after telling
     * the callback, when none can be started.
     */
    public boolean start(EncoderConfig config, EncodeCallback callback) {
        this.callback = callback;
        try {
            type = config.encoderType;
            width = config.width;
            height = config.height;
            String name = findCodec(type);
            // When no matching codec is found, the platform picks any encoder of the MIME type,
            // whatever its software flag.
            codec = name != null ? MediaCodec.createByCodecName(name) : MediaCodec.createEncoderByType(type.mimeType);
            MediaFormat format = MediaFormat.createVideoFormat(type.mimeType, width, height);
            // Semi-planar YUV 4:2:0 matches the layout toNv12() writes: a Y plane, then
            // interleaved U,V pairs.
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
            format.setInteger(MediaFormat.KEY_BIT_RATE, config.bitrate);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, config.fps);
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, config.keyFrameInterval);
            if (config.lowDelayMode) {
                format.setInteger(MediaFormat.KEY_LOW_LATENCY, 1);
            }
            if (config.encoderParams != null) {
                // encoderParams is a comma list of key:value pairs, each set as an integer: "a:1,
                // b:2" sets a to 1 and b to 2. An entry without a colon, or with a value that is
                // not an integer, throws and lands in the catch, so start() fails.
                for (String param : config.encoderParams.split(",")) {
                    String[] kv = param.split(":");
                    format.setInteger(kv[0].trim(), Integer.parseInt(kv[1].trim()));
                }
            }
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            codec.start();
            Log2.info(this, "encoder started: " + (name != null ? name : type.mimeType) + " " + format);
        } catch (Exception e) {
            Log2.error(this, "encoder start failed: " + e);
            // release() leaves codec null, which makes onFrame return false and setBitrate do
            // nothing.
            release();
            if (callback != null) {
                callback.onEncodeStat(STAT_START_FAILED, 0);
            }
            return false;
        }
        firstFrameSent = false;
        // Sizes follow width and height. At 1280 x 720 the RGBA buffer is 3,686,400 bytes, and
        // NV12 needs 921,600 luma bytes plus 460,800 chroma bytes, 1,382,400 in all.
        rgba = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder());
        nv12 = new byte[width * height * 3 / 2];
        // GL objects are built only after a successful codec start, so program stays 0 after a
        // failure and stop() skips the GL deletes.
        setUpGl();
        if (callback != null) {
            callback.onEncodeResolution(width, height);
        }
        return true;
    }

    public void setBitrate(int bitrate) {
        if (codec != null) {
            Bundle params = new Bundle();
            params.putInt(MediaCodec.PARAMETER_KEY_VIDEO_BITRATE, bitrate);
            // Applied to the running codec without a restart.
            codec.setParameters(params);
        }
    }

    public void stop() {
        release();
        // program doubles as the flag that setUpGl() has run.
        if (program != 0) {
            GLES20.glDeleteProgram(program);
            GLES20.glDeleteProgram(program2d);
            GLES20.glDeleteTextures(1, new int[]{texture}, 0);
            GLES20.glDeleteFramebuffers(1, new int[]{framebuffer}, 0);
            program = 0;
        }
    }

    @Override
    public boolean onFrame(MediaSample sample, Object inputer) {
        if (codec == null) {
            return false;
        }
        readPixels(sample);
        toNv12();
        // Waits at most 10,000 microseconds for an input buffer. If none frees up, this frame is
        // dropped, but output is still drained and true is still returned.
        int index = codec.dequeueInputBuffer(10000);
        if (index >= 0) {
            ByteBuffer input = codec.getInputBuffer(index);
            input.clear();
            input.put(nv12);
            // sample.pts is in nanoseconds and MediaCodec takes microseconds: 33,333,333 ns
            // becomes 33,333 us.
            codec.queueInputBuffer(index, 0, nv12.length, sample.pts / 1000, 0);
        }
        drain();
        return true;
    }

    /**
     * The first encoder of the type's MIME type that is software or hardware as the type says, or
     * null for the platform's default encoder of that MIME type.
     */
    static String findCodec(VideoEncoderType type) {
        for (MediaCodecInfo codecInfo : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
            if (!codecInfo.isEncoder() || isSoftware(codecInfo) != type.software) {
                continue;
            }
            for (String mime : codecInfo.getSupportedTypes()) {
                // MIME types are compared ignoring case.
                if (mime.equalsIgnoreCase(type.mimeType)) {
                    return codecInfo.getName();
                }
            }
        }
        return null;
    }

    private static boolean isSoftware(MediaCodecInfo codecInfo) {
        // isSoftwareOnly() exists from API 29; before that, the platform's own software codecs are
        // told apart by their name prefixes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return codecInfo.isSoftwareOnly();
        }
        String name = codecInfo.getName();
        return name.startsWith("OMX.google.") || name.startsWith("c2.android.");
    }

    private void drain() {
        while (true) {
            // A zero timeout makes each dequeue return at once, so the loop takes only output that
            // is already ready.
            int index = codec.dequeueOutputBuffer(info, 0);
            if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                if (callback != null) {
                    callback.onEncodeEncParam(codec.getOutputFormat().toString());
                }
                // A format change carries no buffer, so the loop dequeues again after reporting
                // the new format string.
                continue;
            }
            // Other negative codes, such as INFO_TRY_AGAIN_LATER when nothing is ready, end the
            // drain.
            if (index < 0) {
                return;
            }
            if (info.size > 0 && callback != null) {
                ByteBuffer output = codec.getOutputBuffer(index);
                // The bytes are copied into a fresh array, so the callback keeps its data after
                // the codec buffer is released below.
                byte[] data = new byte[info.size];
                output.position(info.offset);
                output.get(data);
                if (!firstFrameSent) {
                    firstFrameSent = true;
                    callback.onEncodeFirstFrame();
                }
                // Converts microseconds to milliseconds and passes the result as both timestamps:
                // 33,333 us gives 33.
                long ms = info.presentationTimeUs / 1000;
                callback.onEncodeFrameData(data, info.size, ms, ms, info.flags, type);
            }
            // Every dequeued buffer, empty ones included, is given back; otherwise the codec would
            // run out of output buffers.
            codec.releaseOutputBuffer(index, false);
        }
    }

    private void release() {
        if (codec != null) {
            // stop() can throw IllegalStateException when the codec is not in a started state; the
            // codec is still released afterwards.
            try {
                codec.stop();
            } catch (IllegalStateException e) {
                Log2.warn(this, "encoder stop: " + e);
            }
            codec.release();
            codec = null;
        }
    }

    private void setUpGl() {
        program = link(FRAGMENT_SHADER);
        program2d = link(FRAGMENT_SHADER_2D);
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        texture = ids[0];
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA,
                GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glGenFramebuffers(1, ids, 0);
        framebuffer = ids[0];
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D,
                texture, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    private static int link(String fragmentShader) {
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, compile(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
        GLES20.glAttachShader(program, compile(GLES20.GL_FRAGMENT_SHADER, fragmentShader));
        GLES20.glLinkProgram(program);
        return program;
    }

    private static int compile(int kind, String source) {
        int shader = GLES20.glCreateShader(kind);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    private void readPixels(MediaSample sample) {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer);
        GLES20.glViewport(0, 0, width, height);
        // Samples whose target is GL_TEXTURE_2D use the sampler2D program; every other target uses
        // the external OES program.
        int program = sample.textureTarget == GLES20.GL_TEXTURE_2D ? program2d : this.program;
        GLES20.glUseProgram(program);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(sample.textureTarget, sample.textureId);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "sTexture"), 0);
        // The sample's 4x4 matrix is passed untransposed, so it is read in GL's column order.
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uTexMatrix"), 1, false,
                sample.transformMatrix, 0);
        int position = GLES20.glGetAttribLocation(program, "aPosition");
        int texCoord = GLES20.glGetAttribLocation(program, "aTexCoord");
        GLES20.glEnableVertexAttribArray(position);
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, positions);
        GLES20.glEnableVertexAttribArray(texCoord);
        GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 0, texCoords);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        rgba.clear();
        // Reads the whole width x height area at 4 bytes per pixel into rgba, bottom framebuffer
        // row first.
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, rgba);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    /**
     * BT.601 limited range; U and V from the top-left pixel of each 2x2 block.
     */
    private void toNv12() {
        // Chroma starts right after the width * height luma bytes.
        int uv = width * height;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int p = (y * width + x) * 4;
                int r = rgba.get(p) & 0xff;
                int g = rgba.get(p + 1) & 0xff;
                int b = rgba.get(p + 2) & 0xff;
                // Fixed-point BT.601 luma: white (255,255,255) gives (56228 >> 8) + 16 = 235, and
                // black gives 16.
                nv12[y * width + x] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                // Only even rows and columns write chroma, one U,V pair per 2x2 block; for grey
                // input the U and V terms cancel to 128.
                if ((y & 1) == 0 && (x & 1) == 0) {
                    nv12[uv++] = (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                    nv12[uv++] = (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                }
            }
        }
    }

    private static FloatBuffer floatBuffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        // Native byte order lets GL read the floats as written; position(0) makes reads start at
        // the first value.
        buffer.put(values).position(0);
        return buffer;
    }
}
