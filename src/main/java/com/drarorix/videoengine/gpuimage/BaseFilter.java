/*
 * The program is compiled by init through onInit, and only then is the filter marked ready;
 * destroy clears ready before freeing the program and the output target. onOutputSizeChanged only
 * records the size, and each draw makes or resizes the GlRenderTarget to that size, binds its
 * framebuffer and draws a four-vertex triangle strip into it. Subclasses override onInit, onDraw
 * or onDestroy, while init and destroy keep the ready flag. Every call needs a current GL context
 * on the calling thread.
 */
package com.drarorix.videoengine.gpuimage;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.drarorix.videoengine.gpuimage.util.GlProgram;
import com.drarorix.videoengine.gpuimage.util.GlRenderTarget;

import java.nio.FloatBuffer;

/**
 * A GL filter: draws its input texture through its shaders into its own output texture of the
 * output size. The plain one draws the input unchanged. Vertex shaders take "position",
 * "inputTextureCoordinate" and the texture matrix "uTexMatrix"; fragment shaders sample
 * "inputImageTexture". Used on the GL thread.
 */
public class BaseFilter {
    private static final String NO_FILTER_VERTEX_SHADER = "attribute vec4 position;\n"
            + "attribute vec4 inputTextureCoordinate;\n"
            + "uniform mat4 uTexMatrix;\n"
            + "varying vec2 textureCoordinate;\n"
            + "void main() {\n"
            + "    gl_Position = position;\n"
            + "    textureCoordinate = (uTexMatrix * inputTextureCoordinate).xy;\n"
            + "}";
    private static final String NO_FILTER_FRAGMENT_SHADER = "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "void main() {\n"
            + "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n"
            + "}";

    private final String vertexShader;
    private final String fragmentShader;
    private final GlProgram program = new GlProgram();
    private GlRenderTarget output;
    protected int textureTarget = GLES20.GL_TEXTURE_2D;
    /**
     * False until init finishes and again after destroy; onDraw draws only while it is true.
     */
    protected boolean ready;
    protected int outputWidth;
    protected int outputHeight;

    public BaseFilter() {
        this(NO_FILTER_VERTEX_SHADER, NO_FILTER_FRAGMENT_SHADER);
    }

    public BaseFilter(String vertexShader, String fragmentShader) {
        this.vertexShader = vertexShader;
        this.fragmentShader = fragmentShader;
    }

    public void init() {
        onInit();
        // Set after onInit, so an exception thrown in onInit leaves the filter not ready.
        ready = true;
    }

    public void onInit() {
        program.init(vertexShader, fragmentShader);
    }

    public void destroy() {
        ready = false;
        onDestroy();
    }

    public void onDestroy() {
        program.release();
        if (output != null) {
            output.release();
            output = null;
        }
    }

    /**
     * Only recorded here; the output target is resized on the next draw.
     */
    public void onOutputSizeChanged(int width, int height) {
        outputWidth = width;
        outputHeight = height;
    }

    /** Whether the input is an external (OES) texture rather than a 2D one. */
    public void setExternalOesTexture(boolean oes) {
        textureTarget = oes ? GLES11Ext.GL_TEXTURE_EXTERNAL_OES : GLES20.GL_TEXTURE_2D;
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Draws texture (bound to target) with the quad's vertices and texture coordinates and the
     * texture matrix, mirrored left to right when mirror is set.
     */
    public void draw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer, int target, float[] matrix,
                     boolean mirror) {
        onDraw(textureId, cubeBuffer, textureBuffer, target, matrix, mirror);
    }

    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer, int target, float[] matrix,
                       boolean mirror) {
        // Runs before the ready check, so a draw on a filter that is not ready still makes the
        // target and binds its framebuffer, then returns without drawing.
        prepareOutput();
        if (!isReady()) {
            return;
        }
        // Cloned so that the mirror transform never changes the caller's matrix.
        float[] texMatrix = matrix.clone();
        if (mirror) {
            // Translate then scale gives x' = 1 - x: texture x 0.25 samples 0.75, so the image is
            // flipped left to right.
            Matrix.translateM(texMatrix, 0, 1, 0, 0);
            Matrix.scaleM(texMatrix, 0, -1, 1, 1);
        }
        program.use();
        program.bindTexture("inputImageTexture", 0, textureId, target);
        program.setMatrix("uTexMatrix", texMatrix);
        // The vertex attribute pointers read from each buffer's position, so both buffers are
        // rewound first.
        cubeBuffer.position(0);
        textureBuffer.position(0);
        program.setVertexAttrib("position", 2, GLES20.GL_FLOAT, false, 0, cubeBuffer);
        program.setVertexAttrib("inputTextureCoordinate", 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
        // Draws four vertices as a quad, so both buffers need at least four (x, y) pairs.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        program.disableVertexAttrib("position");
        program.disableVertexAttrib("inputTextureCoordinate");
        // Only the texture is unbound; the output framebuffer stays bound for the caller.
        GLES20.glBindTexture(target, 0);
    }

    /** The texture drawn into, or 0 before the first draw. */
    public int getOutputTexture() {
        return output != null ? output.getTexture() : 0;
    }

    /**
     * Makes the output texture the output size and binds its framebuffer for drawing.
     */
    protected void prepareOutput() {
        if (output == null) {
            output = new GlRenderTarget(GLES20.GL_TEXTURE_2D);
        }
        if (output.getWidth() != outputWidth || output.getHeight() != outputHeight) {
            output.resize(outputWidth, outputHeight, GLES20.GL_RGBA);
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, output.getFramebuffer());
        GLES20.glViewport(0, 0, outputWidth, outputHeight);
    }
}
