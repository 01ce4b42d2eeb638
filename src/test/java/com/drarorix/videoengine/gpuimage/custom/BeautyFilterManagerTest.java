/*
 * Checks that BeautyFilterManager holds the filter type and sticker settings until renderFrame,
 * then applies them. Before the first frame getStickerParam still reads 0. After it, the filter is
 * a BeautyFilter with the sticker's effect info, and switching to STBeauty at the next frame
 * yields a StBeautyFilter with no effect info.
 */
package com.drarorix.videoengine.gpuimage.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.opengl.Matrix;

import com.drarorix.videoengine.callback.FilterHostCallback;
import com.drarorix.videoengine.gpuimage.FilterType;
import com.drarorix.videoengine.gpuimage.StBeautyFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The filter type and beauty values set wait in the manager and reach the filter at the next frame. */
@RunWith(RobolectricTestRunner.class)
public class BeautyFilterManagerTest {

    @Test
    public void theTypeAndValuesSetReachTheFilterAtTheNextFrame() {
        Context context = RuntimeEnvironment.getApplication();
        BeautyFilterManager manager = new BeautyFilterManager(context, new FilterHostCallback(context), null);
        // An identity transform is passed with each frame, so the frame's matrix changes nothing.
        float[] identity = new float[16];
        Matrix.setIdentityM(identity, 0);
        manager.setOutputSize(16, 16);
        manager.setFilterType(FilterType.BeautyFace);
        manager.setStickerEffect("/effects/hearts/effect.json");
        manager.setStickerParam(0.7f);
        // The 0.7 just set is still pending, so the getter reads 0.
        assertEquals(0, manager.getStickerParam(), 0);

        // Texture id 1 is rendered; this frame applies the pending type, sticker and value.
        manager.renderFrame(1, identity);
        assertTrue(manager.getFilter() instanceof BeautyFilter);
        assertEquals(0.7f, manager.getStickerParam(), 0);
        // The sticker effect loaded at that frame exposes one float parameter.
        assertEquals(1, manager.getEffectInfo().paramfCount);

        manager.setFilterType(FilterType.STBeauty);
        manager.renderFrame(1, identity);
        assertTrue(manager.getFilter() instanceof StBeautyFilter);
        // StBeautyFilter carries no sticker effect, so the info is gone.
        assertNull(manager.getEffectInfo());
    }
}
