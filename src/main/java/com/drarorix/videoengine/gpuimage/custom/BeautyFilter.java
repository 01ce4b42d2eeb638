/*
 * Wraps a native OrangeFilter context as a GPU image filter. onInit builds GL objects, the
 * context, four native filters created by name, and gift and AR helpers that share the context
 * handle. The public setters write scaled or raw values into those filters and flip flags that
 * isBeautyActive combines with the helpers' state. Each onDraw maps the texture coordinates
 * through the supplied matrix on the CPU, sizes two offscreen targets to the output, rebuilds
 * filters after a device performance level change, and draws the input straight through when no
 * effect is on. onDestroy frees everything and destroys the context last.
 */
package com.drarorix.videoengine.gpuimage.custom;

import android.annotation.TargetApi;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.os.Build;
import android.view.MotionEvent;

import com.orangefilter.OrangeFilter;
import com.drarorix.videoengine.DeviceProfiler;
import com.drarorix.videoengine.callback.EffectListener;
import com.drarorix.videoengine.callback.FilterHostCallback;
import com.drarorix.videoengine.render.RenderContext;
import com.drarorix.videoengine.gles.Drawable2d;
import com.drarorix.videoengine.gpuimage.BaseFilter;
import com.drarorix.videoengine.gpuimage.BeautyParamsFilter;
import com.drarorix.videoengine.gpuimage.util.GlProgram;
import com.drarorix.videoengine.gpuimage.util.GlRenderTarget;
import com.drarorix.videoengine.utils.Log2;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

/**
 * Calls run in the order onInit, then any mix of setters and onDraw, then onDestroy; the GL calls
 * throughout need the filter's GL context current on the calling thread.
 */
public class BeautyFilter extends BaseFilter implements BeautyParamsFilter {

    /**
     * Shader pair handed to the base class; unlike the beauty pair below, this vertex shader
     * applies uTexMatrix to the texture coordinates.
     */
    private static final String SHADERVART_VERTEX = "attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nuniform mat4 uTexMatrix;\nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = (uTexMatrix * inputTextureCoordinate).xy;\n}";
    private static final String SHADERVART_FRAGMENT = "varying highp vec2 textureCoordinate;\n \nuniform sampler2D inputImageTexture;\n \nvoid main()\n{\n     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n}";
    /**
     * This vertex shader passes coordinates through untransformed, which is why onDraw applies the
     * texture matrix to the coordinate buffer on the CPU before drawing with beautyProgram.
     */
    private static final String SHADERVART_VERTEX_BEAUTY = "attribute vec4 aPosition;\nattribute vec4 aTextureCoord;\nvarying vec2 vTexCoord;\n\nvoid main()\n{\n    gl_Position = aPosition;\n    vTexCoord = aTextureCoord.xy;\n}";
    /**
     * Copies uTexture0 unchanged; setExternalOesTexture edits a copy of this text, while
     * stickerProgram always compiles it as is, for 2D textures.
     */
    private static final String SHADERVART_FRAGMENT_BEAUTY = "precision mediump float;\nvarying vec2 vTexCoord;\nuniform sampler2D uTexture0;\n\nvoid main()\n{\n    vec4 color = texture2D(uTexture0, vTexCoord);\n    gl_FragColor = color; //vec4(color.y, color.y, color.y, 1.0);\n}";

    // Rewritten for external OES textures by setExternalOesTexture
    public String passthroughFragmentShader = SHADERVART_FRAGMENT_BEAUTY;

    final public String filterName = "GPUImageBeautyFilter";
    /**
     * Replaced wholesale by setDelegates; onDestroy renders and then empties whatever list is held
     * at that time.
     */
    private ArrayList<RenderDelegate> delegateList;
    /**
     * Receives event code 6 after every sticker change and is also forwarded to the gift and AR
     * helpers.
     */
    private EffectListener stateListener = null;

    private RenderContext hostContext;
    private FilterHostCallback hostSink;

    /**
     * Compiled from passthroughFragmentShader, so it samples an external OES texture only when
     * setExternalOesTexture(true) ran before onInit.
     */
    private GlProgram beautyProgram = null;
    private GlProgram stickerProgram = null;
    /**
     * Both targets are created together on the first ready draw and resized together, so a null
     * primaryTarget means neither exists.
     */
    private GlRenderTarget primaryTarget = null;
    private GlRenderTarget secondaryTarget = null;
    /**
     * Holds one framebuffer name generated in onInit and deleted in onDestroy.
     */
    private IntBuffer framebufferIds = null;
    private IntBuffer textureIds = null;
    private Drawable2d fullRectangle = new Drawable2d(Drawable2d.Prefab.FULL_RECTANGLE);
    private boolean initialized = false;

    /**
     * Effect flags read by isBeautyActive; the level setters turn a flag on only when the level
     * exceeds 0.00001, so zero or negative levels count as off.
     */
    private boolean thinFaceEnabled = false;
    private boolean skinBeautyEnabled = false;
    private boolean stickerEnabled = false;
    private boolean delegateEnabled = false;
    private boolean faceLiftEnabled = false;
    private boolean whitenessEnabled = false;
    private boolean dermabrasionEnabled = false;
    /**
     * Last path passed to OrangeFilter.setLookupTable, used to skip reloading the same table.
     */
    private String currentLutPath = null;
    /**
     * Level read on the latest draw; when it differs from currentPerformanceLevel the face filters
     * are rebuilt.
     */
    private PhonePerformanceLevel latestPerformanceLevel;
    private PhonePerformanceLevel currentPerformanceLevel = PhonePerformanceLevel.Level_0;

    /**
     * Native context id; every filter and effect handle below belongs to it, and 0 in a handle
     * field means that object does not exist.
     */
    private int contextHandle;
    private int stickerEffectHandle = 0;    // 用于单个贴纸/加lut的贴纸
    private int stickerLutEffectHandle = 0;    // 用于加单个effect的lut
    private int lookupTableFilterHandle = 0;
    private int thinFaceFilterHandle = 0;    //瘦脸
    private int beautyFilterHandle = 0;    //磨皮
    private int faceLiftFilterHandle = 0;    //美型（美颜）
    /**
     * Scratch object refilled by each getFilterParamfData call, so its min and max are only valid
     * right after the query that filled them.
     */
    private OrangeFilter.OF_Paramf filterParam = new OrangeFilter.OF_Paramf();
    /**
     * Shared with callers through getEffectInfo and refilled whenever a sticker loads; its
     * paramfCount is zeroed when the sticker is removed.
     */
    private OrangeFilter.OF_EffectInfo effectInfo = new OrangeFilter.OF_EffectInfo();

    private GiftEffect giftEffect;
    private ARJoyPKRender arJoyRender;

    public BeautyFilter(RenderContext renderContext, FilterHostCallback filterHostCallback) {
        super(SHADERVART_VERTEX, SHADERVART_FRAGMENT);
        delegateList = new ArrayList<>();
        hostContext = renderContext;
        hostSink = filterHostCallback;
    }

    /**
     * This must be called after onInit; before that, giftEffect and arJoyRender are null.
     */
    public void setStateListener(EffectListener listener) {
        stateListener = listener;
        giftEffect.setCallback(stateListener);
        arJoyRender.setCallback(stateListener);
    }

    /**
     * This must run before setStateListener, setGiftEffect, the ArJoy setters and any draw,
     * because giftEffect and arJoyRender are only created here. The context is created first
     * because every helper and filter below is bound to contextHandle.
     */
    @Override
    public void onInit() {
        Log2.info("GPUImageBeautyFilter", "[Beauty]onInit");
        super.onInit();

        framebufferIds = IntBuffer.allocate(1);
        GLES20.glGenFramebuffers(1, framebufferIds);

        beautyProgram = new GlProgram();
        // Compiled with whatever passthroughFragmentShader holds now, which is why the OES rewrite
        // has to happen before this call.
        beautyProgram.init(SHADERVART_VERTEX_BEAUTY, passthroughFragmentShader);

        stickerProgram = new GlProgram();
        stickerProgram.init(SHADERVART_VERTEX_BEAUTY, SHADERVART_FRAGMENT_BEAUTY);

        textureIds = IntBuffer.allocate(1);


        // 创建矩风上下文
        contextHandle = OrangeFilter.createContext();

        OrangeFilter.setConfigBool(contextHandle, 3, false);

        // The level is applied before the filters below are created, matching renderBeauty, which
        // reapplies a changed level and then recreates the filters.
        currentPerformanceLevel = DeviceProfiler.getInstance().getPhonePerformanceLevel();
        applyPerformanceLevel(currentPerformanceLevel);

        // Both helpers take contextHandle, so they must be built after createContext and released
        // before destroyContext.
        giftEffect = new GiftEffect(contextHandle);
        arJoyRender = new ARJoyPKRender(contextHandle);
        // Each createFilter returns a handle that onDestroy and renderBeauty test against 0 before
        // destroying or rebuilding it.
        lookupTableFilterHandle = OrangeFilter.createFilter(contextHandle, "LookUpTableFilter");
        thinFaceFilterHandle = OrangeFilter.createFilter(contextHandle, "BasicThinFaceFilter");
        beautyFilterHandle = OrangeFilter.createFilter(contextHandle, "BeautyFilter5");
        faceLiftFilterHandle = OrangeFilter.createFilter(contextHandle, "FaceLiftingFilter");
    }

    /**
     * Maps Level_0, Level_1 and Level_2 to values 0, 1 and 2 on config key 9; any other level
     * leaves the setting as it was.
     */
    private void applyPerformanceLevel(PhonePerformanceLevel currentPhoneLevel) {
        Log2.debug(this, "[Beauty][jdoe] PhonePerformanceLevel,mCurrentPhoneLevel:" + currentPhoneLevel);
        if (currentPhoneLevel == PhonePerformanceLevel.Level_0) {
            OrangeFilter.setConfigInt(contextHandle, 9, 0);
        } else if (currentPhoneLevel == PhonePerformanceLevel.Level_1) {
            OrangeFilter.setConfigInt(contextHandle, 9, 1);
        } else if (currentPhoneLevel == PhonePerformanceLevel.Level_2) {
            OrangeFilter.setConfigInt(contextHandle, 9, 2);
        }
    }

    @Override
    public void onDestroy() {
        Log2.info("GPUImageBeautyFilter", "[Beauty]onDestroy");
        super.onDestroy();
        // GL objects go first; the native handles are then destroyed one by one and each field
        // reset to 0, so a later check sees nothing left to free.
        GLES20.glDeleteFramebuffers(1, framebufferIds);
        // Checking only primaryTarget is enough because renderBeauty creates both targets
        // together.
        if (null != primaryTarget) {
            primaryTarget.release();
            secondaryTarget.release();
        }
        beautyProgram.release();
        stickerProgram.release();

        if (stickerEffectHandle != 0) {
            OrangeFilter.destroyEffect(contextHandle, stickerEffectHandle);
            stickerEffectHandle = 0;
        }
        if (stickerLutEffectHandle != 0) {
            OrangeFilter.destroyEffect(contextHandle, stickerLutEffectHandle);
            stickerLutEffectHandle = 0;
        }
        if (lookupTableFilterHandle != 0) {
            OrangeFilter.destroyFilter(contextHandle, lookupTableFilterHandle);
            lookupTableFilterHandle = 0;
        }
        if (thinFaceFilterHandle != 0) {
            OrangeFilter.destroyFilter(contextHandle, thinFaceFilterHandle);
            thinFaceFilterHandle = 0;
        }
        if (beautyFilterHandle != 0) {
            OrangeFilter.destroyFilter(contextHandle, beautyFilterHandle);
            beautyFilterHandle = 0;
        }
        if (faceLiftFilterHandle != 0) {
            OrangeFilter.destroyFilter(contextHandle, faceLiftFilterHandle);
            faceLiftFilterHandle = 0;
        }

        // The null checks cover onDestroy running when onInit never created the helpers.
        if (giftEffect != null) {
            giftEffect.release();
        }
        if (arJoyRender != null) {
            arJoyRender.clearEffects();
        }
        // Each remaining delegate gets one final render call and is then removed, leaving the list
        // empty.
        if (delegateList.size() > 0) {
            Log2.debug(this, "[Beauty]onDestroy mDelegateList.size(): " + delegateList.size());
            Iterator<RenderDelegate> iter = delegateList.iterator();
            while (iter.hasNext()) {
                iter.next().render();
                iter.remove();
            }
        }

        // Destroyed last because every handle released above was created from this context.
        OrangeFilter.destroyContext(contextHandle);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
    public void setExternalOesTexture(boolean hasOesTexture) {
        // Resets to 2D first, so calling with false undoes an earlier OES choice of texture
        // target, though not of the shader text.
        textureTarget = GLES20.GL_TEXTURE_2D;
        if (hasOesTexture) {
            textureTarget = GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
            // This rewrites this filter's shader. It only takes effect if called before onInit
            // compiles beautyProgram. The sampler declaration must match the replaced text
            // exactly, or the swap does nothing.
            passthroughFragmentShader = "#extension GL_OES_EGL_image_external : require\n" + passthroughFragmentShader.replace("uniform sampler2D uTexture0;", "uniform samplerExternalOES uTexture0;");
        }
        // The filter is marked ready on either branch; renderBeauty returns early while the filter
        // is not ready.
        this.ready = true;
    }

    /**
     * Applies a column-major 4x4 matrix to the point (x, y, 0, 1) and keeps x and y: entries 0, 4
     * and 12 build x, entries 1, 5 and 13 build y. With a vertical flip matrix, m5 = -1 and m13 =
     * 1, the point (0.3, 0.2) becomes (0.3, 0.8).
     */
    private void transformTexCoordPair(float[] result, int index, float[] src, int srcIndex, float[] matrix) {
        result[index] = src[srcIndex] * matrix[0] + src[srcIndex + 1] * matrix[4] + matrix[12];
        result[index + 1] = src[srcIndex] * matrix[1] + src[srcIndex + 1] * matrix[5] + matrix[13];
    }

    /**
     * Direct, native-ordered storage for 8 floats (4 vertices times 2 coordinates, 32 bytes) as GL
     * vertex pointers need; it is reused on every call, so the buffer transformTexCoords returns
     * is overwritten by the next call.
     */
    FloatBuffer transformedTexCoords = ByteBuffer.allocateDirect(8 * 4).order(ByteOrder.nativeOrder()).
            asFloatBuffer();

    /**
     * Reads exactly 8 floats from the input's current position, throwing BufferUnderflowException
     * if fewer remain; the input is then rewound to 0 for the caller, and the result is rewound
     * too so drawing starts at the first vertex.
     */
    private FloatBuffer transformTexCoords(FloatBuffer buffer, float[] matrix) {
        float[] sourceCoords = new float[8];
        float[] resultCoords = new float[8];
        buffer.get(sourceCoords);
        buffer.position(0);
        for (int i = 0; i < resultCoords.length; i += 2) {
            transformTexCoordPair(resultCoords, i, sourceCoords, i, matrix);
        }
        transformedTexCoords.put(resultCoords).position(0);
        return transformedTexCoords;
    }

    @Override
    public void onDraw(final int textureId, final FloatBuffer cubeBuffer,
                       final FloatBuffer textureBuffer, int target, float[] matrix, boolean mirror) {
        // The target and mirror arguments are not used here; only the matrix shapes the
        // coordinates.
        renderBeauty(textureId, cubeBuffer, transformTexCoords(textureBuffer, matrix));
    }

    private void renderBeauty(final int textureId, final FloatBuffer cubeBuffer, final FloatBuffer textureBuffer) {
        prepareOutput();
        if (!this.isReady()) {
            return;
        }

        // Targets are created lazily on the first ready draw, when the output size is known.
        if (primaryTarget == null) {
            primaryTarget = new GlRenderTarget(GLES20.GL_TEXTURE_2D);
            secondaryTarget = new GlRenderTarget(GLES20.GL_TEXTURE_2D);
        }

        // Both targets are resized together whenever the output size changes; a switch from
        // 720x1280 to 1080x1920 reallocates both as RGBA.
        if (primaryTarget.getWidth() != this.outputWidth
                || primaryTarget.getHeight() != this.outputHeight) {
            primaryTarget.resize(this.outputWidth, this.outputHeight, GLES20.GL_RGBA);
            secondaryTarget.resize(this.outputWidth, this.outputHeight, GLES20.GL_RGBA);
            Log2.debug(this, "[Beauty][jdoe] mOutputWidth: " + this.outputWidth + " ,mOutputHeight: " + this.outputHeight);
        }

        /**** 如果有切换档位了 ****/
        latestPerformanceLevel = DeviceProfiler.getInstance().getPhonePerformanceLevel();
        // Polled every frame; on a change the new level is applied and each existing face filter
        // is destroyed and recreated under it, while the lookup-table filter is kept.
        if (currentPerformanceLevel != latestPerformanceLevel) {
            currentPerformanceLevel = latestPerformanceLevel;
            applyPerformanceLevel(currentPerformanceLevel);
            if (thinFaceFilterHandle != 0) {
                OrangeFilter.destroyFilter(contextHandle, thinFaceFilterHandle);
                thinFaceFilterHandle = OrangeFilter.createFilter(contextHandle, "BasicThinFaceFilter");
            }
            if (beautyFilterHandle != 0) {
                OrangeFilter.destroyFilter(contextHandle, beautyFilterHandle);
                beautyFilterHandle = OrangeFilter.createFilter(contextHandle, "BeautyFilter5");
            }
            if (faceLiftFilterHandle != 0) {
                OrangeFilter.destroyFilter(contextHandle, faceLiftFilterHandle);
                faceLiftFilterHandle = OrangeFilter.createFilter(contextHandle, "FaceLiftingFilter");
            }
        }
        /**** end ****/


        if (!isBeautyActive()) {  // 什么效果都不开  （渲染一次普通的oes纹理）
            // Samples the input on texture unit 0 with the current target, 2D or external OES, and
            // unbinds afterwards so later passes do not inherit the binding.
            beautyProgram.use();
            beautyProgram.bindTexture("uTexture0", 0, textureId, textureTarget);
            drawQuad(beautyProgram, cubeBuffer, textureBuffer);
            GLES20.glBindTexture(textureTarget, 0);
        }
    }

    /**
     * Relies on giftEffect and arJoyRender existing, so it may only run after onInit.
     * whitenessEnabled and dermabrasionEnabled are not read; a non-empty face-lift map counts
     * through faceLiftEnabled.
     */
    private boolean isBeautyActive() {
        boolean useGift = giftEffect.isApplied();
        boolean useARJoy = arJoyRender.isStarted();
        return skinBeautyEnabled || thinFaceEnabled || stickerEnabled || useGift || useARJoy || delegateEnabled || faceLiftEnabled;
    }

    /**
     * Accepts no parameters; values arrive through the typed setters below instead.
     */
    @Override
    public void setParams(Map<String, String> params) {
    }

    /**
     * Draws a 4-vertex triangle strip, the full quad, with 2 floats per vertex in each tightly
     * packed buffer. Both buffers are rewound so the attributes start at the first vertex, and
     * both attributes are disabled afterwards so the next program does not find them enabled.
     */
    public void drawQuad(GlProgram program, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        cubeBuffer.position(0);
        program.setVertexAttrib("aPosition", 2, GLES20.GL_FLOAT, false, 0, cubeBuffer);

        textureBuffer.position(0);
        program.setVertexAttrib("aTextureCoord", 2, GLES20.GL_FLOAT, false, 0, textureBuffer);

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 0x04);
        program.disableVertexAttrib("aPosition");
        program.disableVertexAttrib("aTextureCoord");
    }

    /**
     * A null path is ignored entirely. Any other path turns the sticker flag off, even when it
     * matches the current table and the reload is skipped.
     */
    public void setLookupTable(final String effectPath) {
        Log2.info("GPUImageBeautyFilter", "[Beauty]setLookupTable effectPath: " + effectPath);
        if (effectPath == null) {
            return;
        }
        stickerEnabled = false;


        if (effectPath.equals(currentLutPath)) {
            Log2.info("GPUImageBeautyFilter", "[Beauty]the effectPath is the same...");
            return;
        }

        // Loaded onto the lookup-table filter, whose parameter 0 setBeautyLevel and
        // setFaceLiftParams also write.
        OrangeFilter.setLookupTable(contextHandle, lookupTableFilterHandle, effectPath);
        currentLutPath = effectPath;
    }

    /**
     * Scales a normalized level into each native parameter's range: realVal = (max - min) * val +
     * min. With min 0.2 and max 1.0, val 0.5 gives 0.6. The value is not clamped, so inputs
     * outside 0 to 1 land outside the range. The same val also scales parameter 0 of the
     * lookup-table filter by that filter's own range.
     */
    public void setBeautyLevel(float val) {
        Log2.info("GPUImageBeautyFilter", "[Beauty]setBeautyParam: " + val);
        // Levels at or below 0.00001 count as off, but the scaled value is still written to the
        // native filters.
        if (val > 0.00001f) {
            skinBeautyEnabled = true;
        } else {
            skinBeautyEnabled = false;
        }
        OrangeFilter.getFilterParamfData(contextHandle, beautyFilterHandle, 0, filterParam);
        float realVal = (filterParam.maxVal - filterParam.minVal) * val + filterParam.minVal;
        OrangeFilter.setFilterParamf(contextHandle, beautyFilterHandle, 0, realVal);

        // filterParam is queried again because the first query's range belonged to the other
        // filter.
        OrangeFilter.getFilterParamfData(contextHandle, lookupTableFilterHandle, 0, filterParam);
        float realVal2 = (filterParam.maxVal - filterParam.minVal) * val + filterParam.minVal;
        OrangeFilter.setFilterParamf(contextHandle, lookupTableFilterHandle, 0, realVal2);
    }


    /**
     * Uses the same min-to-max scaling as setBeautyLevel on parameter 0 of the thin-face filter;
     * with min 0 and max 2, val 0.25 gives 0.5.
     */
    public void setThinFaceLevel(float val) {
        Log2.info("GPUImageBeautyFilter", "[Beauty]setThinFaceParam: " + val);
        if (val > 0.00001f) {
            thinFaceEnabled = true;
        } else {
            thinFaceEnabled = false;
        }
        OrangeFilter.getFilterParamfData(contextHandle, thinFaceFilterHandle, 0, filterParam);
        float realVal = (filterParam.maxVal - filterParam.minVal) * val + filterParam.minVal;
        OrangeFilter.setFilterParamf(contextHandle, thinFaceFilterHandle, 0, realVal);
    }

    /**
     * Writes parameter 0 of the current sticker effect as given, without scaling; with no sticker
     * loaded the call does nothing.
     */
    public void setEffectParam(float val) {
        Log2.info("GPUImageBeautyFilter", "[Beauty]setEffectParam: " + val);
        if (stickerEffectHandle != 0) {
            OrangeFilter.setEffectParam(contextHandle, stickerEffectHandle, 0, val);
        }
    }

    /**
     * Returns 1.0 when no sticker is loaded.
     */
    public float getEffectParam() {
        float val = 1.0f;
        if (stickerEffectHandle != 0) {
            val = OrangeFilter.getEffectParam(contextHandle, stickerEffectHandle, 0);
        }
        Log2.info("GPUImageBeautyFilter", "[Beauty]getEffectParam,val: " + val);
        return val;
    }

    /**
     * Returns the shared object that setSticker and setStickerAndLut refill, not a snapshot.
     */
    public OrangeFilter.OF_EffectInfo getEffectInfo() {
        return effectInfo;
    }

    /**
     * A non-null path loads or replaces the sticker, reusing the existing effect handle when there
     * is one; null destroys it. Either way the listener then receives event 6.
     */
    public void setSticker(final String filePath) {
        if (filePath != null) {
            Log2.info("GPUImageBeautyFilter", "[Beauty]useSticker is true!");
            stickerEnabled = true;
            // The model directory is the path up to the last '/', so "a/b/c" gives "a/b"; a path
            // without '/' makes substring throw StringIndexOutOfBoundsException.
            String modelPath = filePath.substring(0, filePath.lastIndexOf("/"));
            if (stickerEffectHandle == 0) {
                stickerEffectHandle = OrangeFilter.createEffectFromFile(contextHandle, filePath, modelPath);
            } else {
                OrangeFilter.updateEffectFromFile(contextHandle, stickerEffectHandle, filePath, modelPath);
            }

            // Mirror mode 1 is set only when the info query succeeds by returning 0 and the
            // effect's version is below 4.
            if (OrangeFilter.getEffectInfo(contextHandle, stickerEffectHandle, effectInfo) == 0 && effectInfo.version < 4) {
                OrangeFilter.setEffectMirrorMode(contextHandle, stickerEffectHandle, 1);
            }
        } else {
            Log2.info("GPUImageBeautyFilter", "[Beauty]useSticker is false!");
            stickerEnabled = false;
            if (stickerEffectHandle != 0) {
                OrangeFilter.destroyEffect(contextHandle, stickerEffectHandle);
                stickerEffectHandle = 0;
            }

            // Zeroing paramfCount lets getEffectInfo callers see no parameters for the removed
            // sticker.
            if (effectInfo != null) {
                effectInfo.paramfCount = 0;
            }
        }

        if (stateListener != null) {
            stateListener.onEffectEvent(6);
        }
    }


    /**
     * Like setSticker, but also loads a second effect from lutFilePath, resolved against the
     * sticker's directory. A null lutFilePath leaves any loaded LUT effect untouched; a null
     * filePath destroys both effects.
     */
    public void setStickerAndLut(final String filePath, final String lutFilePath) {
        Log2.debug(this, "[Beauty] stickerEffect: " + filePath + " ,stickerLutEffect:" + lutFilePath);
        if (filePath != null) {
            Log2.info("GPUImageBeautyFilter", "[Beauty]useSticker is true!");
            stickerEnabled = true;
            String modelPath = filePath.substring(0, filePath.lastIndexOf("/"));

            if (stickerEffectHandle == 0) {
                stickerEffectHandle = OrangeFilter.createEffectFromFile(contextHandle, filePath, modelPath);
            } else {
                OrangeFilter.updateEffectFromFile(contextHandle, stickerEffectHandle, filePath, modelPath);
            }

            if (lutFilePath != null) {
                if (stickerLutEffectHandle == 0) {
                    stickerLutEffectHandle = OrangeFilter.createEffectFromFile(contextHandle, lutFilePath, modelPath);
                } else {
                    OrangeFilter.updateEffectFromFile(contextHandle, stickerLutEffectHandle, lutFilePath, modelPath);
                }
            }
            if (OrangeFilter.getEffectInfo(contextHandle, stickerEffectHandle, effectInfo) == 0 && effectInfo.version < 4) {
                OrangeFilter.setEffectMirrorMode(contextHandle, stickerEffectHandle, 1);
            }
        } else {
            Log2.info("GPUImageBeautyFilter", "[Beauty]useSticker is false!");
            stickerEnabled = false;

            if (stickerEffectHandle != 0) {
                OrangeFilter.destroyEffect(contextHandle, stickerEffectHandle);
                stickerEffectHandle = 0;
            }

            if (stickerLutEffectHandle != 0) {
                OrangeFilter.destroyEffect(contextHandle, stickerLutEffectHandle);
                stickerLutEffectHandle = 0;
            }

            if (effectInfo != null) {
                effectInfo.paramfCount = 0;
            }
        }

        if (stateListener != null) {
            stateListener.onEffectEvent(6);
        }
    }

    /**
     * Forwards to the gift helper, so it requires onInit to have run.
     */
    public void setGiftEffect(String path) {
        giftEffect.setGiftEffect(path);
    }

    public void set3dArEffect(String effect) {

    }

    public void onTouch(MotionEvent event) {

    }

    public void setSizeHint(int canvasWidth, int canvasHeight) {

    }

    public void setScannerAnimation(String path1, String path2, String path3) {

    }

    /**
     * Forwards to the AR helper created in onInit; effects set under a tag are later removed by
     * passing that tag to removeJoyPkEffect.
     */
    public void setJoyPkEffect(String tag, int index, String path) {
        arJoyRender.setEffect(tag, index, path);
    }

    public void removeJoyPkEffect(String tag) {
        arJoyRender.removeEffectWithTag(tag);
    }

    public void checkAnimationTag(String tag) {
        arJoyRender.hasAnimationTag(tag);
    }

    /**
     * The list is kept by reference, not copied. delegateEnabled ends true as soon as one delegate
     * reports enabled: [off, on, off] stops at the second with true, while [off, off] or an empty
     * list leaves it false.
     */
    public void setDelegates(ArrayList<RenderDelegate> delegates) {
        Log2.debug(this, "[Beauty]delegateList: " + delegates.size());
        this.delegateList = delegates;
        for (RenderDelegate delegate : this.delegateList) {
            if (delegate.isEnabled()) {
                delegateEnabled = true;
                break;
            } else {
                delegateEnabled = false;
            }
        }
        if (delegateList.isEmpty()) {
            delegateEnabled = false;
        }
    }

    /**
     * An empty map turns face lifting off and, only if it was on, zeroes every native parameter
     * the non-empty branch can write, including the shared beauty and lookup-table parameter 0. A
     * non-empty map writes each recognized key's value unscaled; keys outside 1 to 10 are ignored
     * and absent keys keep their earlier values.
     */
    public void setFaceLiftParams(Map<Integer, Float> params) {
        if (params.isEmpty()) {
            Log2.debug(this, "[jdoe]..not use FaceLift....");
            if (faceLiftEnabled) {
                OrangeFilter.setFilterParamf(contextHandle, beautyFilterHandle, 0, 0);
                OrangeFilter.setFilterParamf(contextHandle, lookupTableFilterHandle, 0, 0);
                OrangeFilter.setFilterParamf(contextHandle, faceLiftFilterHandle, 8, 0);
                OrangeFilter.setFilterParamf(contextHandle, faceLiftFilterHandle, 0, 0);
                OrangeFilter.setFilterParamf(contextHandle, faceLiftFilterHandle, 5, 0);
                OrangeFilter.setFilterParamf(contextHandle, faceLiftFilterHandle, 24, 0);
                OrangeFilter.setFilterParamf(contextHandle, faceLiftFilterHandle, 18, 0);
                OrangeFilter.setFilterParamf(contextHandle, faceLiftFilterHandle, 12, 0);
                OrangeFilter.setFilterParamf(contextHandle, faceLiftFilterHandle, 15, 0);
                OrangeFilter.setFilterParamf(contextHandle, faceLiftFilterHandle, 21, 0);
            }

            faceLiftEnabled = false;
            whitenessEnabled = false;
            dermabrasionEnabled = false;
        } else {
            faceLiftEnabled = true;
            // Each value is unboxed from Float, so a null value throws NullPointerException. For
            // {3: 0.4, 1: 0.0} this sets parameter 8 of the face-lift filter to 0.4, writes 0 to
            // the lookup-table filter and leaves whitenessEnabled false.
            for (Integer key : params.keySet()) {
                // keys: 1 whiteness, 2 dermabrasion, 3..10 face shaping parts
                switch (key) {
                    case 5:
                        float val = params.get(key);
                        OrangeFilter.setFilterParamf(contextHandle, faceLiftFilterHandle, 5, val);
                        Log2.debug(this, "[jdoe]..FaceLift.SMALL_FACE: " + val);
                        break;
                    case 4:
                        val = params.get(key);
                        OrangeFilter.setFilterParamf(contextHandle, faceLiftFilterHandle, 0, val);
                        Log2.debug(this, "[jdoe]..FaceLift.THIN_FACE: " + val);
                        break;
                    case 3:
                        val = params.get(key);
                        OrangeFilter.setFilterParamf(contextHandle, faceLiftFilterHandle, 8, val);
                        Log2.debug(this, "[jdoe]..FaceLift.BIG_EYES: " + val);
                        break;
                    case 1:
                        val = params.get(key);
                        // The threshold only records state; the raw value is written regardless,
                        // overriding what setBeautyLevel scaled into the same parameter.
                        whitenessEnabled = val > 0.00001f;
                        OrangeFilter.setFilterParamf(contextHandle, lookupTableFilterHandle, 0, val);
                        Log2.debug(this, "[jdoe]..FaceLift.WHITENESS: " + val + " , mIsUseWhiteNess: " + whitenessEnabled);
                        break;
                    case 2:
                        val = params.get(key);
                        dermabrasionEnabled = val > 0.00001f;
                        OrangeFilter.setFilterParamf(contextHandle, beautyFilterHandle, 0, val);
                        Log2.debug(this, "[jdoe]..FaceLift.DERMABARSION: " + val + " mIsUseDermabrasion: " + dermabrasionEnabled);
                        break;
                    case 6:
                        val = params.get(key);
                        OrangeFilter.setFilterParamf(contextHandle, faceLiftFilterHandle, 24, val);
                        Log2.debug(this, "[jdoe]..FaceLift.FOREHEAD: " + val);
                        break;
                    case 7:
                        val = params.get(key);
                        OrangeFilter.setFilterParamf(contextHandle, faceLiftFilterHandle, 18, val);
                        Log2.debug(this, "[jdoe]..FaceLift.CHEEKBONES: " + val);
                        break;
                    case 8:
                        val = params.get(key);
                        OrangeFilter.setFilterParamf(contextHandle, faceLiftFilterHandle, 12, val);
                        Log2.debug(this, "[jdoe]..FaceLift.NOSE: " + val);
                        break;
                    case 9:
                        val = params.get(key);
                        OrangeFilter.setFilterParamf(contextHandle, faceLiftFilterHandle, 15, val);
                        Log2.debug(this, "[jdoe]..FaceLift.MOUTH: " + val);
                        break;
                    case 10:
                        val = params.get(key);
                        OrangeFilter.setFilterParamf(contextHandle, faceLiftFilterHandle, 21, val);
                        Log2.debug(this, "[jdoe]..FaceLift.CHIN: " + val);
                        break;
                }
            }
        }

    }

    /**
     * Writes the encode width and height to config keys 4 and 5 of the native context, which only
     * exists after onInit.
     */
    public void setEncodeSize(int width, int height) {
        Log2.debug(this, "[Beauty][jdoe]setEncodeSize, " + "width: " + width + " ,height: " + height);
        OrangeFilter.setConfigInt(contextHandle, 4, width);
        OrangeFilter.setConfigInt(contextHandle, 5, height);
    }
}
