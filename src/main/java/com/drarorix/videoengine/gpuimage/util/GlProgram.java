/*
 * Builds a shader program from vertex and fragment source, then feeds it for each draw. init()
 * compiles both shaders, links them and keeps the program id. use() must come before bindTexture
 * or setMatrix, because glUniform calls act on the program currently in use. Every setter looks up
 * its uniform or attribute location by name on each call, so nothing is cached between draws.
 * release() deletes the program and zeroes the id.
 */
package com.drarorix.videoengine.gpuimage.util;

import android.opengl.GLES20;

import com.drarorix.videoengine.utils.Log2;

import java.nio.FloatBuffer;

/**
 * A GL program of a vertex and a fragment shader, with its textures, matrices and attributes set
 * by name. Used on the GL thread.
 */
public class GlProgram {
    private int program;

    public void init(String vertexShader, String fragmentShader) {
        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, compile(GLES20.GL_VERTEX_SHADER, vertexShader));
        GLES20.glAttachShader(program, compile(GLES20.GL_FRAGMENT_SHADER, fragmentShader));
        GLES20.glLinkProgram(program);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        // The link status is read back only for logging; init() keeps the program id either way.
        if (status[0] != GLES20.GL_TRUE) {
            Log2.error(this, "link failed: " + GLES20.glGetProgramInfoLog(program));
        }
    }

    public void release() {
        GLES20.glDeleteProgram(program);
        program = 0;
    }

    public void use() {
        GLES20.glUseProgram(program);
    }

    public void bindTexture(String name, int unit, int texture, int target) {
        // Units count up from GL_TEXTURE0, so unit 1 selects GL_TEXTURE1 and the sampler uniform
        // is set to that same 1.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + unit);
        GLES20.glBindTexture(target, texture);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, name), unit);
    }

    public void setMatrix(String name, float[] matrix) {
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, name), 1, false, matrix, 0);
    }

    public void setVertexAttrib(String name, int size, int type, boolean normalized, int stride, FloatBuffer data) {
        int location = GLES20.glGetAttribLocation(program, name);
        GLES20.glEnableVertexAttribArray(location);
        GLES20.glVertexAttribPointer(location, size, type, normalized, stride, data);
    }

    public void disableVertexAttrib(String name) {
        GLES20.glDisableVertexAttribArray(GLES20.glGetAttribLocation(program, name));
    }

    private static int compile(int kind, String source) {
        int shader = GLES20.glCreateShader(kind);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }
}
