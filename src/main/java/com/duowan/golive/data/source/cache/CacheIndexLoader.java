/*
 * Scans the index's directory once, adding each file's length and counting it, and records each
 * file's last-modified time in fileTimestamps. When the scan finishes it stores the totals in the
 * index's atomic counters. index, its directory and its map must be set before run is called.
 */
package com.duowan.golive.data.source.cache;

import java.io.File;

class CacheIndexLoader implements Runnable {

    DiskCache.CacheIndex index;

    @Override
    public void run() {
        long totalSize = 0;
        int fileCount = 0;

        File[] cachedFiles = index.directory.listFiles();
        // listFiles returns null when the directory is missing or unreadable, and the existing
        // totals are then left unchanged.
        if (cachedFiles != null) {

            for (File cachedFile : cachedFiles) {
                totalSize += index.sizeOf(cachedFile);
                fileCount++;

                index.fileTimestamps.put(cachedFile, cachedFile.lastModified());
            }

            index.totalSize.set(totalSize);
            index.fileCount.set(fileCount);
        }
    }
}
