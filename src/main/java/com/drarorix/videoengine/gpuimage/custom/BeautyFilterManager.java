/*
 * Collects filter and beauty-effect settings from callers and applies them to the active GPU
 * filter while a frame is rendered. Most setters only store a value and raise a dirty flag.
 * renderFrameWithFlags first rebuilds the texture coordinates if image or output size changed,
 * then calls doFrame, then draws. doFrame swaps in a new filter when the requested FilterType
 * differs from the current one and pushes parameter maps to a BeautyParamsFilter. When the
 * unwrapped filter is a BeautyFilter, it also forwards each flagged value and clears its flag. Any
 * filter other than a PassThroughFilter is kept wrapped in a FilterWrapper, and getFilter unwraps
 * it.
 */
package com.drarorix.videoengine.gpuimage.custom;

import android.content.Context;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.view.MotionEvent;

import com.orangefilter.OrangeFilter;
import com.drarorix.videoengine.callback.EffectListener;
import com.drarorix.videoengine.callback.FilterHostCallback;
import com.drarorix.videoengine.render.RenderContext;
import com.drarorix.videoengine.gles.GlUtil;
import com.drarorix.videoengine.gpuimage.BaseFilter;
import com.drarorix.videoengine.gpuimage.FilterType;
import com.drarorix.videoengine.gpuimage.FilterWrapper;
import com.drarorix.videoengine.gpuimage.BeautyParamsFilter;
import com.drarorix.videoengine.gpuimage.MagicBeautyFilter;
import com.drarorix.videoengine.gpuimage.MagicBeautyNewFilter;
import com.drarorix.videoengine.gpuimage.PassThroughFilter;
import com.drarorix.videoengine.gpuimage.SkinBeautyFilter;
import com.drarorix.videoengine.gpuimage.StBeautyFilter;
import com.drarorix.videoengine.gpuimage.util.Rotation;
import com.drarorix.videoengine.gpuimage.util.TextureCoordinates;
import com.drarorix.videoengine.utils.Log2;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class BeautyFilterManager {

    /**
     * Full-screen quad with two floats per vertex. Its direct-buffer copy is what
     * renderFrame(textureId, texMatrix) draws with.
     */
    static final float[] VERTEX_COORDS_DEFAULT = {
            -1.0f, -1.0f,    // 0 bottom left
            1.0f, -1.0f,    // 1 bottom right
            -1.0f, 1.0f,    // 2 top left
            1.0f, 1.0f,    // 3 top right
    };

    private static float UNIT_SCALE = 1.0f;

    /**
     * These arrays read UNIT_SCALE once, at class initialization, because it is declared above
     * them. Assigning UNIT_SCALE later does not change their contents.
     */
    static final float[] TEXTURE_COORDS_SCALED = {
            -1.0f, UNIT_SCALE,
            UNIT_SCALE, UNIT_SCALE,
            -1.0f, 1.0f,
            UNIT_SCALE, 1.0f,
    };

    static final float[] TEXTURE_COORDS_NORMAL = {
            UNIT_SCALE, -1.0f,
            1.0f, -1.0f,
            UNIT_SCALE, 1.0f,
            1.0f, 1.0f,
    };
    private int screenWidth;
    private int screenHeight;
    private int lastScreenWidth;
    private int lastScreenHeight;

    private int outputWidth = 0, outputHeight = 0;
    private int imageWidth = 0, imageHeight = 0;
    private int viewWidth = 0, viewHeight = 0;
    /**
     * Starts true so that the first renderFrameWithFlags builds the texture coordinates from the
     * sizes known by then.
     */
    private boolean matrixDirty = true;
    private boolean outputSizeSet = false;
    BaseFilter filter = null;
    private FilterType currentFilterType = FilterType.Normal;
    /**
     * Only setFilterType writes this. doFrame compares it with currentFilterType and rebuilds the
     * filter when they differ.
     */
    private FilterType pendingFilterType = FilterType.Normal;

    //用于美颜算法setEffectTable
    private String effectTable = null;

    //用于美颜算法setBeautyLevel
    private float smoothLevel = 0.0f;
    private float beautyLevel = 0.0f;
    //用于美颜算法setThinFaceLevel
    private float appliedThinFaceLevel = 0.0f;
    private float thinFaceLevel = 0.0f;
    //用于美颜算法setEffectParam
    private float appliedStickerParam = 0.0f;
    /**
     * Has no dirty flag. doFrame sends it whenever it differs from appliedStickerParam. For
     * example, setStickerParam(0.0f) at start equals the applied 0.0f, so nothing is sent.
     */
    private float stickerParam = 0.0f;
    //用于美颜算法setSticker
    private String stickerEffect = null;
    //用于美颜算法setStickerAndLut
    private String stickerEffectName = null;
    private String stickerEffectArg = null;
    //用于美颜算法giftEffect
    private String giftEffect = null;
    // 用于美颜算法ar3dEffect
    private String ar3dEffect = null;

    //用于美颜算法setScannerAnimation, portrait
    private String scannerAnimFront1 = null;
    private String scannerAnimFront2 = null;
    private String scannerAnimFront3 = null;
    //用于美颜算法setScannerAnimation, landscape
    private String scannerAnimBack1 = null;
    private String scannerAnimBack2 = null;
    private String scannerAnimBack3 = null;
    private boolean ar3dDirty = false;
    private boolean scannerDirty = false;
    //用于美颜算法giftEffect
    private boolean giftDirty = false;
    //用于美颜算法setSticker
    private boolean stickerEffectDirty = false;
    //用于美颜算法setStickerAndLut
    private boolean stickerEffectWithArgDirty = false;
    //用于美颜算法setEffectTable
    private boolean effectTableDirty = false;
    //用于美颜算法setEffectListener
    private boolean listenerDirty = false;
    //用于美颜算法setBeautyLevel
    private boolean beautyLevelDirty = false;
    //用于美颜算法setThinFaceLevel
    private boolean thinFaceDirty = false;

    // 加上animation tag的贴纸
    private String joyPkTag = null;
    private int joyPkIndex = 0;
    // 加上animation tag参数的贴纸
    private String joyPkArg = null;
    private boolean joyPkDirty = false;
    // 去掉贴纸
    private String removeTag = null;
    private boolean removeTagDirty = false;
    // 设置 tag
    private String animationTag = null;
    private boolean animationTagDirty = false;

    // orangeFilter的render代理
    private ArrayList<RenderDelegate> renderDelegates = null;
    private boolean renderDelegatesDirty = false;

    // 美颜参数
    private Map<String, String> currentParams = new HashMap<String, String>();
    /**
     * doFrame compares this with currentParams by reference, not by content. Every setBeautyParams
     * call stores a fresh copy, so each call counts as a change.
     */
    private Map<String, String> pendingParams = null;

    private boolean faceLiftDirty = false;
    private Map<Integer, Float> faceLiftValues = null;
    // View大小是否变化
    private boolean viewSizeChanged = false;

    private Rotation rotation = Rotation.NORMAL;
    private boolean flipHorizontal = false;
    private boolean flipVertical = false;

    private Context context = null;

    /**
     * Holds the listener weakly, so once it is collected, listenerRef.get() hands the filter null.
     */
    private WeakReference<EffectListener> listenerRef = new WeakReference<EffectListener>(null);

    private RenderContext resourceProvider;

    private FilterHostCallback filterHostCallback;

    /**
     * Four bytes per float in native byte order. Direct native-order buffers are what GL vertex
     * attribute calls read.
     */
    private final FloatBuffer vertexBuffer = ByteBuffer.allocateDirect(VERTEX_COORDS_DEFAULT.length * 4)
            .order(ByteOrder.nativeOrder()).asFloatBuffer();

    // 默认的顶点缓冲，用于标准的矩形。
    {
        vertexBuffer.put(VERTEX_COORDS_DEFAULT).position(0);
    }

    private final FloatBuffer flippedTextureBuffer = ByteBuffer.allocateDirect(TEXTURE_COORDS_NORMAL.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();

    {
        flippedTextureBuffer.put(TEXTURE_COORDS_NORMAL).position(0);
    }

    private final FloatBuffer textureBuffer = ByteBuffer.allocateDirect(TEXTURE_COORDS_SCALED.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();

    {
        textureBuffer.put(TEXTURE_COORDS_SCALED).position(0);
    }

    // 纹理坐标缓冲
    private FloatBuffer activeTextureBuffer = ByteBuffer.allocateDirect(TextureCoordinates.TEXTURE_TEMPLATE.length * 4)
            .order(ByteOrder.nativeOrder()).asFloatBuffer();

    {
        // Starts from the default coordinates, unscaled. The first render replaces them with the
        // scaled set because matrixDirty starts true.
        activeTextureBuffer.put(TextureCoordinates.DEFAULT_COORDS).position(0);

        rotation = Rotation.NORMAL;
    }

    public BeautyFilterManager(Context context, FilterHostCallback filterHostCallback, RenderContext resourceProvider) {
        this.context = context;
        this.filterHostCallback = filterHostCallback;
        this.resourceProvider = resourceProvider;
    }

    // 设置输出尺寸
    public boolean setOutputSize(int outputWidth, int outputHeight) {
        // Besides storing the size, this destroys the current filter and installs a plain
        // BaseFilter. currentFilterType is not reset, so doFrame rebuilds the typed filter only
        // after setFilterType requests a different type.
        this.outputSizeSet = true;
        this.outputHeight = outputHeight;
        this.outputWidth = outputWidth;


        resetToDefaultFilter();
        return true;
    }


    public void releaseFilter() {
        if (filter != null) {
            filter.destroy();
            filter = null;
        }
    }

    public void resetToDefaultFilter() {
        if (filter != null) {
            filter.destroy();
            filter = null;
        }
        this.setFilter(new BaseFilter());
    }

    public void setImageSize(int width, int height) {
        // Uses OR so that a change flagged earlier but not yet consumed by renderFrameWithFlags is
        // not cleared by a call with unchanged sizes.
        matrixDirty |= (imageWidth != width || imageHeight != height);
        this.imageWidth = width;
        this.imageHeight = height;
    }

    public void setRotation(final Rotation rotation) {
        this.rotation = rotation;
        // Rebuilds the coordinates right away, using whatever image and output sizes are stored at
        // this moment.
        updateTextureBuffer();
    }

    public void setRotationFlip(final Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
        this.flipHorizontal = flipHorizontal;
        this.flipVertical = flipVertical;
        setRotation(rotation);
    }

    private void updateTextureBuffer() {

        // Allocates a new buffer on each call and swaps the reference, so a buffer already handed
        // to a caller keeps its old coordinates. The rotated and flipped coordinates are then
        // scaled by GlUtil.scaleTextureCoords from the image size to the output size.
        float[] textureCords = TextureCoordinates.getRotatedCoords(rotation, flipHorizontal, flipVertical);
        FloatBuffer _activeTextureBuffer = ByteBuffer.allocateDirect(TextureCoordinates.TEXTURE_TEMPLATE.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        _activeTextureBuffer.put(textureCords).position(0);

        Log2.debug("GPUImageFiltersManager", String.format(Locale.getDefault(), "mImageWidth = %d, mImageHeight = %d, mOutputWidth = %d, mOutputHeight = %d", imageWidth, imageHeight, outputWidth, outputHeight));
        this.activeTextureBuffer = GlUtil.scaleTextureCoords(_activeTextureBuffer, imageWidth, imageHeight, outputWidth, outputHeight);
    }

    public void setFilter(final BaseFilter filter) {
        // A null argument is ignored and the current filter stays. Otherwise the old filter is
        // destroyed before the new one is initialised and told the stored output size, which is
        // 0x0 if no size has been set yet.
        if (filter != null) {
            if (this.filter != null) { // 释放之前的Filter
                this.filter.destroy();
            }

            if (filter instanceof PassThroughFilter) {
                this.filter = filter;
            } else {
                this.filter = new FilterWrapper(filter);
            }
            this.filter.init();
            this.filter.onOutputSizeChanged(outputWidth, outputHeight);
        }
    }

    public BaseFilter getFilter() {
        // Relies on the invariant kept by setFilter: the stored filter is either a
        // PassThroughFilter or a FilterWrapper, so the cast cannot meet another type.
        if (filter != null && filter instanceof PassThroughFilter) {
            return filter;
        } else if (filter != null) {
            return ((FilterWrapper) filter).getWrapped();
        }
        return null;
    }

    private boolean isPortrait() {
        // A square screen counts as portrait. For example, 1080x1920 is portrait and 1920x1080 is
        // landscape.
        return screenWidth <= screenHeight;
    }

    public void updateOutputSize(int outputWidth, int outputHeight) {
        // Unlike setOutputSize, this keeps the current filter and only resizes it. Texture
        // coordinates are rebuilt on the next render through matrixDirty.
        if (this.outputWidth != outputWidth || this.outputHeight != outputHeight) {
            if (filter != null) {
                filter.onOutputSizeChanged(outputWidth, outputHeight);
            }
            matrixDirty = true;
            this.outputWidth = outputWidth;
            this.outputHeight = outputHeight;
        }
    }

    // 设置 Viewport 大小
    public void setViewportSize(int width, int height) {
        // The flag is consumed only by a BeautyFilter in doFrame. While another filter is active
        // it stays set.
        if (viewWidth != width || viewHeight != height) {
            viewWidth = width;
            viewHeight = height;
            // 当View大小变化时，作标记，以便在doFrame中调用setEncodeSize方法
            viewSizeChanged = true;
        }
    }

    // 渲染
    public void renderFrame(int textureId, float[] texMatrix) {
        renderFrame(textureId, texMatrix, vertexBuffer, false);
    }

    // 渲染
    public void renderFrame(int textureId, float[] texMatrix, final FloatBuffer cubeBuffer, boolean isOES) {
        // The buffer passed on is taken before renderFrameWithFlags can rebuild it, so a size
        // change shows up one frame later.
        renderFrame(textureId, texMatrix, cubeBuffer, getActiveTextureBuffer(), isOES);
    }

    // 渲染
    public void renderFrame(int textureId, float[] texMatrix, final FloatBuffer cubeBuffer, final FloatBuffer textureBuffer, boolean isOES) {
        renderFrameWithFlags(textureId, texMatrix, cubeBuffer, textureBuffer, isOES, false);
    }

    public FloatBuffer getVertexBuffer() {
        return vertexBuffer;
    }

    /** The current texture coordinates; infinite ones are replaced by the defaults first. */
    public FloatBuffer getActiveTextureBuffer() {
        // When a component is infinite, the defaults are written in at the buffer's current
        // position and the buffer is rewound to 0. A valid buffer is rewound inside isValidBuffer.
        if (!isValidBuffer(activeTextureBuffer)) {
            activeTextureBuffer.put(TextureCoordinates.DEFAULT_COORDS).position(0);
        }
        return activeTextureBuffer;
    }

    // 渲染 增加一个mirror标准
    public void renderFrameWithFlags(int textureId, float[] texMatrix, final FloatBuffer cubeBuffer, final FloatBuffer baseTextureBuffer, boolean isOES, boolean mirror) {
        // The coordinates are rebuilt before doFrame, and doFrame runs before draw. This way a
        // filter swap or setting requested since the last frame is in place before drawing. With
        // no filter nothing is drawn.
        if (matrixDirty) {
            updateTextureBuffer();
            matrixDirty = false;
        }
        doFrame();
        if (filter != null) {
            // The OES path passes GL_TEXTURE_EXTERNAL_OES as the target and sends the cube buffer
            // through GlUtil.transformCubeBuffer.
            if (isOES) {
                filter.draw(textureId, GlUtil.transformCubeBuffer(cubeBuffer), baseTextureBuffer, GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texMatrix, mirror);
            } else {
                filter.draw(textureId, cubeBuffer, baseTextureBuffer, GLES20.GL_TEXTURE_2D, texMatrix, mirror);
            }
        }
    }

    /**
     * Reads by absolute index up to the limit, so the position is untouched during the scan. Only
     * a buffer that passes is rewound to 0 before returning true. NaN values are not checked.
     */
    private boolean isValidBuffer(FloatBuffer buffer) {
        float value;
        if (buffer == null) {
            return false;
        }
        for (int i = 0; i < buffer.limit(); i++) {
            value = buffer.get(i);
            if (value == Float.NEGATIVE_INFINITY || value == Float.POSITIVE_INFINITY) {
                Log2.error(this, " i: " + i + "temp : " + value + " FloatBuffer not Invalid !!! ");
                return false;
            }
        }
        buffer.rewind();
        return true;
    }

    public int getOutputTexture() {
        // Requires a filter to be installed; with filter null this call fails.
        return filter.getOutputTexture();
    }

    // 设置滤镜效果
    public void setFilterType(FilterType type) {
        Log2.info(this, "[Beauty]--FilterType: " + type);
        // Only records the request. The old filter is destroyed and the new one created in the
        // next doFrame.
        this.pendingFilterType = type;
    }

    public void setEffectTable(final String path) {
        this.effectTable = path;
        effectTableDirty = true;
    }

    public void setBeautyLevel(final float level) {
        this.beautyLevel = level;
        beautyLevelDirty = true;
    }

    public void setBeautyParams(final Map<String, String> params) {
        if (params == null) {
            Log2.error("GPUImageFiltersManager", "[Beauty]invalid params");
        } else {
            // Copies the map, so later changes to the caller's map do not reach the filter. A null
            // map is logged and leaves the pending params unchanged.
            pendingParams = new HashMap<String, String>(params);
        }
    }

    public void setThinFaceLevel(final float level) {
        this.thinFaceLevel = level;
        thinFaceDirty = true;
    }

    public void setStickerParam(final float param) {
        this.stickerParam = param;
    }

    public float getStickerParam() {
        // Queries the live BeautyFilter rather than the stored stickerParam. With any other
        // filter, or none, it returns 0.
        BaseFilter genFilter = getFilter();
        if (genFilter != null && genFilter instanceof BeautyFilter) {
            BeautyFilter filter = (BeautyFilter) genFilter;
            return filter.getEffectParam();
        }
        return 0;
    }

    public OrangeFilter.OF_EffectInfo getEffectInfo() {
        BaseFilter genFilter = getFilter();
        if (genFilter != null && genFilter instanceof BeautyFilter) {
            BeautyFilter filter = (BeautyFilter) genFilter;
            return filter.getEffectInfo();
        }
        return null;
    }

    public void setStickerEffect(final String path) {
        this.stickerEffect = path;
        stickerEffectDirty = true;
    }

    public void setStickerEffectWithArg(final String path, final String lutPath) {
        stickerEffectName = path;
        stickerEffectArg = lutPath;
        stickerEffectWithArgDirty = true;
    }

    public void setGiftEffect(final String path) {
        giftEffect = path;
        giftDirty = true;
    }

    public void setScannerAnimation(final String front1, final String front2, final String front3, final String back1, final String back2, final String back3) {
        scannerAnimFront1 = front1;
        scannerAnimFront2 = front2;
        scannerAnimFront3 = front3;
        scannerAnimBack1 = back1;
        scannerAnimBack2 = back2;
        scannerAnimBack3 = back3;
        scannerDirty = true;
    }

    public void set3dArEffect(final String aAr3dEffect) {
        ar3dEffect = aAr3dEffect;
        ar3dDirty = true;
    }

    public void setEffectListener(EffectListener listener) {
        listenerRef = new WeakReference<EffectListener>(listener);
        listenerDirty = true;
    }

    public void onTouchEvent(MotionEvent event) {
        BaseFilter genFilter = getFilter();
        if (genFilter != null && genFilter instanceof BeautyFilter) {
            BeautyFilter filter = (BeautyFilter) genFilter;
            filter.onTouch(event);
        }
    }

    // 设置贴纸
    public void setJoyPkEffect(String tag, int index, String path) {
        joyPkTag = tag;
        joyPkIndex = index;
        joyPkArg = path;
        joyPkDirty = true;
    }

    /**
     * @brief 删除指定的滤镜
     */
    public void removeJoyPkEffect(String tag) {
        this.removeTag = tag;
        removeTagDirty = true;
    }

    /**
     * @brief 设置显示对应tag的效果
     */
    public void setAnimationTag(String tag) {
        this.animationTag = tag;
        animationTagDirty = true;
    }

    /**
     * @brief OrangeFilter的render代理
     */
    public void setRenderDelegates(ArrayList<RenderDelegate> delegates) {
        // Copies the list. The copy constructor dereferences its argument, so a null list throws
        // here.
        renderDelegates = new ArrayList<RenderDelegate>(delegates);
        renderDelegatesDirty = true;
    }

    /**
     * @brief 瘦脸
     */
    public void setFaceLift(Map<Integer, Float> params) {
        // Copies the map. A null map throws here, because the copy constructor dereferences it.
        faceLiftValues = new HashMap<Integer, Float>(params);
        faceLiftDirty = true;
    }

    public void doFrame() {
        // The swap releases the old filter first, then installs the one from createFilter. When
        // createFilter returns null, setFilter ignores it, so the manager is left with no filter
        // while currentFilterType still advances.
        if (currentFilterType != pendingFilterType) { // 设置的滤镜跟当前的不一致
            Log2.info(this, "[Beauty]check GPUImageFilter update " + currentFilterType + " -> " + pendingFilterType);

            releaseFilter();

            BaseFilter genFilter = createFilter(pendingFilterType);
            setFilter(genFilter);
            currentFilterType = pendingFilterType;
            // A new BeautyParamsFilter gets the last applied params at once, because the
            // pending-params check below fires only if a new map arrived.
            if (genFilter instanceof BeautyParamsFilter && currentParams != null) {
                ((BeautyParamsFilter) genFilter).setParams(currentParams);
            }
        }

        BaseFilter genFilter = getFilter();     // FilterWrapper内部的滤镜
        // When pendingParams is null, setParams is skipped but currentParams becomes null. After
        // that, a newly created filter no longer receives params at swap time.
        if (genFilter != null && genFilter instanceof BeautyParamsFilter && currentParams != pendingParams) {
            Log2.info(this, "[Beauty] STBeauty check GPUImageFilter params update " + currentParams + "->" + pendingParams);
            if (pendingParams != null) {
                ((BeautyParamsFilter) genFilter).setParams(pendingParams);
            }
            currentParams = pendingParams;
        }
        // Every flag below is cleared only when the unwrapped filter is a BeautyFilter. Flags
        // raised while another filter is active wait for one. A BeautyFilter created later
        // receives only values whose flags are still set.
        if (genFilter != null && genFilter instanceof BeautyFilter) {
            boolean dirty = false;
            if (context != null) {
                // Screen size is read every frame. On a change, the filter gets a size hint, and
                // dirty forces the scanner animation to be resent for the new orientation.
                screenWidth = context.getResources().getDisplayMetrics().widthPixels;
                screenHeight = context.getResources().getDisplayMetrics().heightPixels;
                if (lastScreenWidth != screenWidth || lastScreenHeight != screenHeight) {
                    dirty = true;
                    BeautyFilter filter = (BeautyFilter) genFilter;
                    filter.setSizeHint(screenWidth, screenHeight);
                    lastScreenWidth = screenWidth;
                    lastScreenHeight = screenHeight;
                }
            }

            if (listenerDirty && listenerRef != null) {
                Log2.info(this, "[Beauty]setListener...");
                BeautyFilter filter = (BeautyFilter) genFilter;
                filter.setStateListener(listenerRef.get());
                listenerDirty = false;
            }

            if (effectTableDirty) {
                Log2.info(this, "[Beauty]doFrame change effect table: " + effectTable);
                BeautyFilter filter = (BeautyFilter) genFilter;
                filter.setLookupTable(effectTable);
                effectTableDirty = false;
            }

            if (beautyLevelDirty) {
                Log2.info(this, "[Beauty]doFrame change beauty params: " + beautyLevel);
                BeautyFilter filter = (BeautyFilter) genFilter;
                filter.setBeautyLevel(beautyLevel);
                beautyLevelDirty = false;
            }

            if (thinFaceDirty) {
                Log2.info(this, "[Beauty]doFrame change thinFace params: " + thinFaceLevel);
                BeautyFilter filter = (BeautyFilter) genFilter;
                filter.setThinFaceLevel(thinFaceLevel);
                appliedThinFaceLevel = thinFaceLevel;
                thinFaceDirty = false;
            }

            if (stickerEffectDirty) {
                Log2.info(this, "[Beauty]doFrame change stickerEffect: " + stickerEffect);
                BeautyFilter filter = (BeautyFilter) genFilter;
                filter.setSticker(stickerEffect);
                stickerEffectDirty = false;
            }

            if (stickerEffectWithArgDirty) {
                Log2.info(this, "[Beauty]doFrame change new stickerEffect: " + stickerEffectName);
                BeautyFilter filter = (BeautyFilter) genFilter;
                filter.setStickerAndLut(stickerEffectName, stickerEffectArg);
                stickerEffectWithArgDirty = false;
            }

            // Compares values rather than using a flag. Setting the same value twice sends it
            // once, and appliedStickerParam records what the filter was last given.
            if (appliedStickerParam != stickerParam) {
                Log2.info(this, "[Beauty]doFrame change sticker params " + appliedStickerParam + "->" + stickerParam);
                BeautyFilter filter = (BeautyFilter) genFilter;
                filter.setEffectParam(stickerParam);
                appliedStickerParam = stickerParam;
            }

            if (giftDirty) {
                Log2.info(this, "[Beauty]doFrame change giftEffect: " + giftEffect);
                BeautyFilter filter = (BeautyFilter) genFilter;
                filter.setGiftEffect(giftEffect);
                giftDirty = false;
            }

            if (ar3dDirty) {
                Log2.info(this, "[Beauty]doFrame change set3dArData: " + ar3dEffect);
                BeautyFilter filter = (BeautyFilter) genFilter;
                filter.set3dArEffect(ar3dEffect);
                ar3dDirty = false;
            }

            // Picks the portrait or landscape set of three scanner paths from the screen size just
            // read. The other set is not sent.
            if (scannerDirty || dirty) {
                Log2.info(this, "[Beauty]doFrame change setScannerAnimation: " + scannerAnimFront1);
                BeautyFilter filter = (BeautyFilter) genFilter;
                // 区分横屏竖屏
                if (isPortrait()) {
                    filter.setScannerAnimation(scannerAnimFront1, scannerAnimFront2, scannerAnimFront3);
                } else {
                    filter.setScannerAnimation(scannerAnimBack1, scannerAnimBack2, scannerAnimBack3);
                }
                scannerDirty = false;
            }

            if (joyPkDirty) {
                Log2.info(this, "[Beauty]doFrame change setJoyPkEffect....");
                BeautyFilter filter = (BeautyFilter) genFilter;
                filter.setJoyPkEffect(joyPkTag, joyPkIndex, joyPkArg);
                joyPkDirty = false;
            }

            if (removeTagDirty) {
                Log2.info(this, "[Beauty]doFrame change removeJoyPkEffectWithTag....");
                BeautyFilter filter = (BeautyFilter) genFilter;
                filter.removeJoyPkEffect(removeTag);
                removeTagDirty = false;
            }

            if (animationTagDirty) {
                Log2.info(this, "[Beauty]doFrame change isAnimationTagExist....");
                BeautyFilter filter = (BeautyFilter) genFilter;
                filter.checkAnimationTag(animationTag);
                animationTagDirty = false;
            }

            if (renderDelegatesDirty) {
                Log2.info(this, "[Beauty]doFrame change setOrangeFilterRenderDelegateList....");
                BeautyFilter filter = (BeautyFilter) genFilter;
                filter.setDelegates(renderDelegates);
                renderDelegatesDirty = false;
            }

            if (faceLiftDirty) {
                Log2.info(this, "[Beauty]doFrame change setFaceLiftValue....");
                BeautyFilter filter = (BeautyFilter) genFilter;
                filter.setFaceLiftParams(faceLiftValues);
                faceLiftDirty = false;
            }

            if (viewSizeChanged) {
                BeautyFilter filter = (BeautyFilter) genFilter;
                // Passes the viewport size stored by setViewportSize, not the output size.
                filter.setEncodeSize(viewWidth, viewHeight);
                viewSizeChanged = false;
            }
        }
    }

    public BaseFilter createFilter(FilterType type) {
        // WaterMark yields null, which setFilter ignores. Types without a case get a plain
        // BaseFilter. Only BeautyFace receives the render context and host callback.
        BaseFilter filter = null;
        switch (type) {
            case WaterMark:
                break;
            case SkinBeauty:
                filter = new SkinBeautyFilter();
                break;
            case MagicBeauty:
                filter = new MagicBeautyFilter();
                break;
            case MagicBeautyLow:
                filter = new MagicBeautyFilter(true);
                break;
            case MagicBeautyNew:
                filter = new MagicBeautyNewFilter();
                break;
            case MagicBeautyNewLow:
                filter = new MagicBeautyNewFilter(true);
                break;
            case BeautyFace:
                filter = new BeautyFilter(resourceProvider, filterHostCallback);
                break;
            case STBeauty:
                filter = new StBeautyFilter(0.5714286f, 0, 0.15f);
                break;
            default:
                filter = new BaseFilter();
                break;
        }

        return filter;
    }
}
