/*
 * Supplies the unit-square texture coordinates for a four-vertex strip, optionally mirrored.
 * DEFAULT_COORDS is the same array object as TEXTURE_TEMPLATE, so neither may be written to.
 */
package com.drarorix.videoengine.gpuimage.util;

/**
 * Texture coordinates of a quad drawn as a triangle strip: bottom left, bottom right, top left, top
 * right.
 */
public class TextureCoordinates {
    public static final float[] TEXTURE_TEMPLATE = {
            0.0f, 0.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 1.0f,
    };

    public static final float[] DEFAULT_COORDS = TEXTURE_TEMPLATE;

    /** The coordinates turned by rotation, then flipped (Rotation has only NORMAL, no turn). */
    public static float[] getRotatedCoords(Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
        // Cloned so the flips never change the shared template; flipHorizontal maps x to 1 - x,
        // giving (1,0),(0,0),(1,1),(0,1).
        float[] coords = TEXTURE_TEMPLATE.clone();
        for (int i = 0; i < coords.length; i += 2) {
            if (flipHorizontal) {
                coords[i] = 1.0f - coords[i];
            }
            if (flipVertical) {
                coords[i + 1] = 1.0f - coords[i + 1];
            }
        }
        return coords;
    }
}
