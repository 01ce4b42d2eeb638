/*
 * Implements the image pipeline's cache-stats tracker by writing one verbose LogFacade line per
 * event, as "event key". Events that carry a CacheKey log the key; the others log an empty string,
 * so their line ends in a space. Nothing is counted or kept, and nothing is written before
 * LogFacade.init.
 */
package com.duowan.golive.common.image;

import com.duowan.golive.common.log.LogFacade;
import com.facebook.cache.common.CacheKey;
import com.facebook.imagepipeline.cache.CountingMemoryCache;
import com.facebook.imagepipeline.cache.ImageCacheStatsTracker;

/**
 * Logs the image pipeline's cache events at verbose level.
 */
public class ImageCacheStatsLogger implements ImageCacheStatsTracker {

    /**
     * Goes through "%s %s", so the key's toString is used and a null key prints as "null".
     */
    private void log(String event, Object key) {
        LogFacade.verbose("ImageCache", "%s %s", event, key);
    }

    @Override
    public void onBitmapCachePut() {
        log("bitmap cache put", "");
    }

    @Override
    public void onBitmapCacheHit(CacheKey cacheKey) {
        log("bitmap cache hit", cacheKey);
    }

    @Override
    public void onBitmapCacheMiss() {
        log("bitmap cache miss", "");
    }

    @Override
    public void onMemoryCachePut() {
        log("memory cache put", "");
    }

    @Override
    public void onMemoryCacheHit(CacheKey cacheKey) {
        log("memory cache hit", cacheKey);
    }

    @Override
    public void onMemoryCacheMiss() {
        log("memory cache miss", "");
    }

    @Override
    public void onStagingAreaHit(CacheKey cacheKey) {
        log("staging area hit", cacheKey);
    }

    @Override
    public void onStagingAreaMiss() {
        log("staging area miss", "");
    }

    @Override
    public void onDiskCacheHit() {
        log("disk cache hit", "");
    }

    @Override
    public void onDiskCacheMiss() {
        log("disk cache miss", "");
    }

    @Override
    public void onDiskCacheGetFail() {
        log("disk cache get failed", "");
    }

    @Override
    public void registerBitmapMemoryCache(CountingMemoryCache<?, ?> bitmapMemoryCache) {
        // Logs only the cache's toString; the cache object is not kept.
        log("bitmap memory cache registered", bitmapMemoryCache);
    }

    @Override
    public void registerEncodedMemoryCache(CountingMemoryCache<?, ?> encodedMemoryCache) {
        log("encoded memory cache registered", encodedMemoryCache);
    }
}
