/*
 * Disk cache whose CacheIndex holds the cache directory, an atomic total size and file count, and
 * each file's timestamp. CacheIndexLoader fills this index by scanning the directory, and sizeOf
 * uses the file length.
 */
package com.duowan.golive.data.source.cache;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 磁盘缓存
 */

public class DiskCache {

    private static Map<String, DiskCache> instances = new HashMap<>();

    private static class Holder {

    }

    public class CacheIndex {
        protected File directory;
        AtomicLong totalSize;
        AtomicInteger fileCount;
        Map<File, Long> fileTimestamps;


        final long sizeOf(File file) {
            return file.length();
        }
    }
}
