/*
 * Static helpers that build new direct, native-order float buffers from quad coordinate buffers.
 * Both read the input in (x, y) pairs up to its limit by absolute index, so the input's position
 * and contents are left unchanged.
 */
package com.drarorix.videoengine.gles;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Coordinate helpers for drawing quads.
 */
public class GlUtil {

    /**
     * The texture coordinates cropped so that an image of imageWidth x imageHeight fills an output
     * of outputWidth x outputHeight with its aspect kept (centre crop). Zero sizes give NaN or
     * infinite coordinates.
     */
    public static FloatBuffer scaleTextureCoords(FloatBuffer coords, int imageWidth, int imageHeight, int outputWidth,
                                                 int outputHeight) {
        // Example: a 1280x720 image into a 720x720 output gives scale = max(0.5625, 1) = 1, cropX
        // = (1 - 0.5625) / 2 = 0.21875 and cropY = 0, so x from 0 to 1 maps to 0.21875 to 0.78125.
        float scale = Math.max((float) outputWidth / imageWidth, (float) outputHeight / imageHeight);
        float cropX = (1.0f - outputWidth / (imageWidth * scale)) / 2;
        float cropY = (1.0f - outputHeight / (imageHeight * scale)) / 2;
        float[] scaled = new float[coords.limit()];
        // Expects an even number of floats; with an odd limit, reading the last pair's y fails
        // with an index exception.
        for (int i = 0; i < scaled.length; i += 2) {
            scaled[i] = cropX + coords.get(i) * (1.0f - 2 * cropX);
            scaled[i + 1] = cropY + coords.get(i + 1) * (1.0f - 2 * cropY);
        }
        return floatBuffer(scaled);
    }

    /** The quad's vertices turned upside down, as an external (OES) texture's image is. */
    public static FloatBuffer transformCubeBuffer(FloatBuffer cube) {
        float[] flipped = new float[cube.limit()];
        for (int i = 0; i < flipped.length; i += 2) {
            flipped[i] = cube.get(i);
            // Each (x, y) becomes (x, -y).
            flipped[i + 1] = -cube.get(i + 1);
        }
        return floatBuffer(flipped);
    }

    private static FloatBuffer floatBuffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        // Position reset to 0 so that readers start at the first float.
        buffer.put(values).position(0);
        return buffer;
    }
}
