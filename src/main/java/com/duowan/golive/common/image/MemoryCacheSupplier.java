/*
 * Supplies Fresco's bitmap memory cache limits and builds new params on each get. The total size
 * comes from the app's memory class, and the entry and eviction limits depend on whether the
 * device runs Lollipop or later.
 */
package com.duowan.golive.common.image;

import android.app.ActivityManager;
import android.os.Build;

import com.facebook.common.internal.Supplier;
import com.facebook.common.util.ByteConstants;
import com.facebook.imagepipeline.cache.MemoryCacheParams;

public class MemoryCacheSupplier implements Supplier<MemoryCacheParams> {
    private final ActivityManager activityManager;


    @Override
    public MemoryCacheParams get() {
        return createParams();
    }

    public MemoryCacheSupplier(ActivityManager activityManager) {
        this.activityManager = activityManager;
    }

    public MemoryCacheParams createParams() {

        // Lollipop and later get tight entry limits; earlier versions allow 128 entries and put no
        // bound on the eviction queue or on a single image's size.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return new MemoryCacheParams(
                    computeCacheSize(),
                    56,          // 内存缓存中图片的最大数量
                    5 * ByteConstants.MB, // 内存缓存中准备清除但尚未被删除的总图片的最大大小,以字节为单位
                    5,            // 内存缓存中准备清除的总图片的最大数量
                    ByteConstants.MB);   // 内存缓存中单个图片的最大大小
        } else {
            return new MemoryCacheParams(
                    computeCacheSize(),
                    128,                     // 内存缓存中图片的最大数量
                    Integer.MAX_VALUE,       // 内存缓存中准备清除的总图片的最大大小,以字节为单位
                    Integer.MAX_VALUE,       // 内存缓存中准备清除的总图片的最大数量
                    Integer.MAX_VALUE);      // 内存缓存中单个图片的最大大小
        }
    }

    /**
     * getMemoryClass is in megabytes: under 32MB gives a 4MB cache, under 64MB gives 6MB, and
     * anything else gives a fifth. Example: a memory class of 192 gives 201326592 / 5 = 40265318
     * bytes.
     */
    private int computeCacheSize(){
        int maxMemory = Math.min(activityManager.getMemoryClass() * ByteConstants.MB, Integer.MAX_VALUE);
        if(maxMemory<32 * ByteConstants.MB){
            return 4 * ByteConstants.MB;
        }else if(maxMemory<64 * ByteConstants.MB){
            return 6 * ByteConstants.MB;
        }else{
            return maxMemory/5;
        }
    }
}
