/*
 * Owns one texture and the framebuffer that has it as its colour attachment, for drawing off
 * screen. resize() creates both ids on its first call. Later calls only reallocate the texture
 * storage at the new size and keep the ids. getFramebuffer() is what a caller binds to draw into
 * getTexture(). release() deletes both and zeroes the size, after which resize() starts over with
 * new ids.
 */
package com.drarorix.videoengine.gpuimage.util;

import android.opengl.GLES20;

/**
 * A texture with a framebuffer that draws into it. Used on the GL thread.
 */
public class GlRenderTarget {
    private final int target;
    private int texture;
    private int framebuffer;
    private int width;
    private int height;

    public GlRenderTarget(int target) {
        this.target = target;
    }

    /** Makes the texture width x height pixels of format (GL_RGBA, for example). */
    public void resize(int width, int height, int format) {
        int[] ids = new int[1];
        // texture doubles as the created flag: zero means neither object exists yet.
        if (texture == 0) {
            GLES20.glGenTextures(1, ids, 0);
            texture = ids[0];
            GLES20.glGenFramebuffers(1, ids, 0);
            framebuffer = ids[0];
        }
        GLES20.glBindTexture(target, texture);
        GLES20.glTexImage2D(target, 0, format, width, height, 0, format, GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, target, texture, 0);
        // Both bindings are reset to 0, so the setup leaves no framebuffer or texture bound for
        // the caller's next draw.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glBindTexture(target, 0);
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getTexture() {
        return texture;
    }

    public int getFramebuffer() {
        return framebuffer;
    }

    public void release() {
        if (texture != 0) {
            GLES20.glDeleteTextures(1, new int[]{texture}, 0);
            GLES20.glDeleteFramebuffers(1, new int[]{framebuffer}, 0);
            texture = 0;
            framebuffer = 0;
        }
        width = 0;
        height = 0;
    }
}
