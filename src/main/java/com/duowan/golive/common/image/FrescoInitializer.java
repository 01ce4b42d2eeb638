/*
 * Configures and starts Fresco with a disk cache under the app cache directory, a stats tracker,
 * RGB_565 bitmaps with downsampling, memory cache limits from MemoryCacheSupplier and a trim hook
 * that clears memory caches. init must run before trimMemory or clearMemoryCaches, since both use
 * the pipeline that Fresco.initialize creates.
 */
package com.duowan.golive.common.image;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;

import com.duowan.golive.common.log.LogFacade;
import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.common.internal.Supplier;
import com.facebook.common.memory.MemoryTrimType;
import com.facebook.common.memory.MemoryTrimmable;
import com.facebook.common.memory.MemoryTrimmableRegistry;
import com.facebook.common.memory.NoOpMemoryTrimmableRegistry;
import com.facebook.common.util.ByteConstants;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImagePipelineFactory;

import java.io.File;

public class FrescoInitializer {
    public static void init(final Context context) {
        // The disk cache limit drops from 100MB to 50MB and then 30MB as device storage runs low;
        // files go in an imageCache folder inside context.getCacheDir().
        DiskCacheConfig diskCacheConfig = DiskCacheConfig.newBuilder(context)
                .setMaxCacheSize(100 * ByteConstants.MB)
                .setMaxCacheSizeOnLowDiskSpace(50 * ByteConstants.MB)
                .setMaxCacheSizeOnVeryLowDiskSpace(30 * ByteConstants.MB)
                .setBaseDirectoryName("imageCache")
                .setBaseDirectoryPathSupplier(new Supplier<File>() {
                    @Override
                    public File get() {
                        return context.getCacheDir();
                    }
                })
                .build();
        ImageCacheStatsLogger statsTracker = new ImageCacheStatsLogger();
        final MemoryTrimmableRegistry memoryTrimmableRegistry = NoOpMemoryTrimmableRegistry.getInstance();
        memoryTrimmableRegistry.registerMemoryTrimmable(new MemoryTrimmable() {
            @Override
            public void trim(MemoryTrimType memoryTrimType) {

                // Trim types are told apart only by their suggested ratio, so the caches clear for
                // the heap-limit case, for both low-system-memory cases and for any other type
                // whose ratio equals one of those.
                final double suggestedTrimRatio = memoryTrimType.getSuggestedTrimRatio();

                if (MemoryTrimType.OnCloseToDalvikHeapLimit.getSuggestedTrimRatio() == suggestedTrimRatio
                        || MemoryTrimType.OnSystemLowMemoryWhileAppInBackground.getSuggestedTrimRatio() == suggestedTrimRatio
                        || MemoryTrimType.OnSystemLowMemoryWhileAppInForeground.getSuggestedTrimRatio() == suggestedTrimRatio
                        ) {
                    //清除内存缓存
                    Fresco.getImagePipeline().clearMemoryCaches();
                }
            }
        });
        // RGB_565 uses two bytes per pixel instead of four for ARGB_8888 and has no alpha channel,
        // which halves decoded bitmap memory.
        ImagePipelineConfig config = ImagePipelineConfig.newBuilder(context)
                .setMainDiskCacheConfig(diskCacheConfig)
                .setImageCacheStatsTracker(statsTracker)
                .setDownsampleEnabled(true)
                .setBitmapsConfig(Bitmap.Config.RGB_565)
                .setBitmapMemoryCacheParamsSupplier(new MemoryCacheSupplier((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)))
                .setMemoryTrimmableRegistry(memoryTrimmableRegistry)
                .build();
        Fresco.initialize(context, config);
    }

    public static void trimMemory(int level) {
        // TRIM_MEMORY_MODERATE and higher levels clear the memory caches; lower levels keep them.
        // A failure is logged and swallowed, not thrown to the caller.
        if (level >= android.content.ComponentCallbacks2.TRIM_MEMORY_MODERATE) {
            try {
                ImagePipelineFactory.getInstance().getImagePipeline().clearMemoryCaches();
            } catch (Exception e) {
                LogFacade.info("trimMemory", e.toString());
            }
        }
    }

    /**
     * Unlike trimMemory, exceptions from the pipeline propagate from here.
     */
    public static void clearMemoryCaches() {
        Fresco.getImagePipeline().clearMemoryCaches();
    }


}
