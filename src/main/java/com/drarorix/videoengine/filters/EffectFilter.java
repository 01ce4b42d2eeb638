/*
 * Wraps one BeautyFilterManager, built with the engine's context, host layout and render context,
 * and routes every effect setter to it. The face-lift map collects values from setSmoothLevel,
 * setWhitenLevel and setFilterValues and is sent whole each time, so a later call keeps the
 * earlier keys. onFrame sets the manager's output and image sizes and records whether the input is
 * the camera's OES texture. It then renders and wraps the manager's output texture in a pooled
 * sample that keeps the input's timestamps and has an identity transform.
 */
package com.drarorix.videoengine.filters;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.view.MotionEvent;

import com.drarorix.videoengine.callback.EffectListener;
import com.drarorix.videoengine.gpuimage.FilterType;
import com.drarorix.videoengine.gpuimage.custom.BeautyFilter;
import com.drarorix.videoengine.gpuimage.custom.BeautyFilterManager;
import com.drarorix.videoengine.gpuimage.custom.RenderDelegate;
import com.drarorix.videoengine.model.MediaSample;
import com.drarorix.videoengine.model.MediaSamplePool;
import com.orangefilter.OrangeFilter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Beauty and effects: each frame is drawn through a BeautyFilterManager at the output size,
 * mirrored when the session is, and passed on as a 2D texture; while the session's filter is
 * disabled, frames pass unchanged. The setters run on the render thread and reach the manager's
 * filter at its next frame. Smooth and whiten levels are face-lift values 2 and 1, next to those
 * of setFilterValues.
 */
public class EffectFilter extends BaseFilter {
    private final EngineContext engine;
    private final BeautyFilterManager manager;
    /**
     * Keyed by face-lift index. Keys are overwritten but never removed.
     */
    private final Map<Integer, Float> faceLiftValues = new HashMap<>();
    /**
     * Kept only so that getBeautyLevel can answer. volatile, so a read on another thread sees the
     * last value set.
     */
    private volatile float beautyLevel;
    /**
     * The first enabled frame calls setOutputSize, and later frames call updateOutputSize.
     */
    private boolean outputSizeSet;
    /** Whether the last frame came as an external OES texture (the camera's). */
    private boolean oesInput;

    public EffectFilter(EngineContext engine) {
        this.engine = engine;
        // An anonymous subclass, so that createFilter can read oesInput.
        manager = new BeautyFilterManager(engine.getContext(), engine.getFilterHostCallback(), engine.getRenderContext()) {
            @Override
            public com.drarorix.videoengine.gpuimage.BaseFilter createFilter(FilterType type) {
                com.drarorix.videoengine.gpuimage.BaseFilter filter = super.createFilter(type);
                // Before the manager initialises it, so that the beauty shader samples the OES input.
                if (oesInput && filter instanceof BeautyFilter) {
                    filter.setExternalOesTexture(true);
                }
                return filter;
            }
        };
    }

    public void setFilter(FilterType type, Map<String, String> params) {
        manager.setFilterType(type);
        manager.setBeautyParams(params);
    }

    public void setFilter(FilterType type) {
        manager.setFilterType(type);
    }

    /** A lookup table (colour filter) file. */
    public void setFilter(String path) {
        manager.setEffectTable(path);
    }

    public void setBeautyLevel(float level) {
        beautyLevel = level;
        manager.setBeautyLevel(level);
    }

    public float getBeautyLevel() {
        return beautyLevel;
    }

    public void setSmoothLevel(float level) {
        faceLiftValues.put(2, level);
        manager.setFaceLift(faceLiftValues);
    }

    public void setWhitenLevel(float level) {
        faceLiftValues.put(1, level);
        manager.setFaceLift(faceLiftValues);
    }

    public void setFilterValues(Map<Integer, Float> values) {
        // Example: after setSmoothLevel(0.5f) and then setFilterValues({3: 0.2}), the manager gets
        // {2: 0.5, 3: 0.2}. A values map that holds key 2 overrides the smooth level.
        faceLiftValues.putAll(values);
        manager.setFaceLift(faceLiftValues);
    }

    public OrangeFilter.OF_EffectInfo getEffectInfo() {
        return manager.getEffectInfo();
    }

    /** A sticker effect file, with a lookup table effect file (null keeps the one loaded). */
    public void setFilterParam(String path, String lutPath) {
        manager.setStickerEffectWithArg(path, lutPath);
    }

    public void setFilterParamFile(String path) {
        manager.setStickerEffectWithArg(path, null);
    }

    /** A gift effect file. */
    public void setFilterParamPath(String path) {
        manager.setGiftEffect(path);
    }

    /** The scanner animation's three portrait and three landscape files. */
    public void setFilterParams(String front1, String front2, String front3, String back1, String back2, String back3) {
        manager.setScannerAnimation(front1, front2, front3, back1, back2, back3);
    }

    /** A tagged effect file of a PK. */
    public void setFilterParams(String tag, int index, String path) {
        manager.setJoyPkEffect(tag, index, path);
    }

    public void setFilterResource(String resource) {
        manager.set3dArEffect(resource);
    }

    public void setEffectListener(EffectListener listener) {
        manager.setEffectListener(listener);
    }

    public void setCustomFilters(ArrayList<RenderDelegate> filters) {
        manager.setRenderDelegates(filters);
    }

    /** Shows the effect of this tag. */
    public void setEffectName(String tag) {
        manager.setAnimationTag(tag);
    }

    /** A sticker effect file. */
    public void setEffectPath(String path) {
        manager.setStickerEffect(path);
    }

    public void onTouchEvent(MotionEvent event) {
        manager.onTouchEvent(event);
    }

    @Override
    public boolean onFrame(MediaSample sample, Object inputer) {
        // While the filter is disabled, the input goes on untouched, OES or 2D, and the manager
        // isn't called, so its sizes and oesInput keep their last values.
        if (!engine.isFilterEnabled()) {
            dispatchFrame(sample);
            return true;
        }
        // outWidth and outHeight are inherited fields, read fresh at every frame.
        if (!outputSizeSet) {
            manager.setOutputSize(outWidth, outHeight);
            outputSizeSet = true;
        } else {
            manager.updateOutputSize(outWidth, outHeight);
        }
        manager.setImageSize(sample.width, sample.height);
        // Recorded before renderFrameWithFlags, which is also given it. createFilter reads it
        // whenever a BeautyFilter is made.
        oesInput = sample.textureTarget == GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
        // The mirror flag is read from the engine at every frame, so a change takes effect on the
        // next frame.
        manager.renderFrameWithFlags(sample.textureId, sample.transformMatrix, manager.getVertexBuffer(),
                manager.getActiveTextureBuffer(), oesInput, engine.isMirror());
        if (manager.getFilter() == null) {
            // The WaterMark type has no filter to draw with.
            dispatchFrame(sample);
            return true;
        }
        // The input's transformMatrix was already handed to the manager when it rendered, so the
        // output sample carries an identity matrix. The pts and captureTime carry over so that
        // timing survives the effect.
        MediaSample output = MediaSamplePool.getInstance().obtain();
        output.width = outWidth;
        output.height = outHeight;
        output.pts = sample.pts;
        output.captureTime = sample.captureTime;
        Matrix.setIdentityM(output.transformMatrix, 0);
        output.textureId = manager.getOutputTexture();
        output.textureTarget = GLES20.GL_TEXTURE_2D;
        dispatchFrame(output);
        // Only the sample made here is released; the input sample is left to its caller.
        output.release();
        return true;
    }

    @Override
    public void deInit() {
        manager.releaseFilter();
    }
}
