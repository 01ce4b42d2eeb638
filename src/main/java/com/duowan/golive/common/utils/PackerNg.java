/*
 * Reads a market string stored at the very end of the installed APK file. getMarket caches the
 * first non-null result in a static field, under the class lock. readMarketInfo finds the APK path
 * by reflection and passes it to ZipCommentReader, catching and logging any exception, in which
 * case the market is null. The reader expects the file's last five bytes to be the marker, the two
 * bytes before them a little-endian length, and the bytes before those that many bytes of UTF-8
 * text.
 */
package com.duowan.golive.common.utils;

import com.duowan.golive.common.log.LogFacade;

import java.io.DataInput;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * <pre>
 *     功能和作用: 读取application的market字段
 * </pre>
 */
public final class PackerNg {
    /**
     * Holds the cached market; it stays null until a read succeeds.
     */
    private static String market;

    public static final class MarketInfo {
        public final String market;
        public final Exception error;

        public MarketInfo(String market, Exception error) {
            this.market = market;
            this.error = error;
        }

        @Override
        public String toString() {
            return "MarketInfo{" +
                    "market='" + market + '\'' +
                    ", error=" + error +
                    '}';
        }
    }

    public static synchronized String getMarket(Object context) {
        //获取渠道操作
        if (market == null) {
            // A null result is not cached, so every later call reads the file again.
            market = readMarketInfo(context).market;
        }
        return market;
    }

    //读取渠道字段的内容
    private static MarketInfo readMarketInfo(Object context) {
        String market = null;
        Exception error = null;
        try {
            //获取apk文件路径
            String sourceDir = ZipCommentReader.getSourceDir(context);
            File zipFile = new File(sourceDir);
            //关键，从文件中读取读取渠道
            market = ZipCommentReader.readMarket(zipFile);
        } catch (final Exception ex) {
            LogFacade.error("PackerNg", "getMarketInternal error:" + ex.getMessage());
            error = ex;
        }
        // The market and the caught exception are returned together. At most one of them is
        // non-null when this method ends.
        return new MarketInfo(market, error);
    }


    public static class MarketExistsException extends IOException {

        public MarketExistsException() {
            super();
        }

        public MarketExistsException(final String message) {
            super(message);
        }
    }

    public static class MarketNotFoundException extends IOException {

        public MarketNotFoundException() {
            super();
        }

        public MarketNotFoundException(final String message) {
            super(message);
        }
    }

    public static class ZipCommentReader {

        /**
         * The trailing bytes that must close the file for a market to be read.
         */
        static final byte[] MARKER_BYTES = new byte[]{
                '!', 'Z', 'X', 'K', '!'
        };

        private static String getSourceDir(Object context) throws
                ClassNotFoundException, InvocationTargetException, IllegalAccessException, NoSuchFieldException, NoSuchMethodException {
            String sourceDir;
            // Reflection lets getMarket accept a plain Object rather than an Android Context.
            Class<?> contextClz = Class.forName("android.content.Context");
            Class<?> applicationInfoClz = Class.forName("android.content.pm.ApplicationInfo");
            Method methodGetApplicationInfo = contextClz.getMethod("getApplicationInfo");
            Object applicationInfo = methodGetApplicationInfo.invoke(context);

            Field publicSourceDirField = applicationInfoClz.getField("publicSourceDir");
            sourceDir = (String) publicSourceDirField.get(applicationInfo);
            // Fallback order: publicSourceDir first, then sourceDir, then getPackageCodePath().
            if (sourceDir == null) {
                Field sourceDirField = applicationInfoClz.getField("sourceDir");
                sourceDir = (String) sourceDirField.get(applicationInfo);
            }
            if (sourceDir == null) {
                Method getPackageCodePathMethod = contextClz.getMethod("getPackageCodePath");
                sourceDir = (String) getPackageCodePathMethod.invoke(context);
            }

            return sourceDir;
        }

        private static boolean hasMarker(byte[] buffer) {
            // Rejects a buffer whose length differs, then compares the bytes one by one.
            if (buffer.length != MARKER_BYTES.length) {
                return false;
            }
            for (int idx = 0; idx < MARKER_BYTES.length; idx++) {
                if (buffer[idx] != MARKER_BYTES[idx]) {
                    return false;
                }
            }
            return true;
        }

        private static short readLength(DataInput in) throws IOException {
            byte[] buffer = new byte[2];
            in.readFully(buffer);
            // Example: bytes 0x0A 0x00 read as 10. The value is a signed short, so lengths above
            // 32767 come out negative.
            return ByteBuffer.wrap(buffer).order(ByteOrder.LITTLE_ENDIAN).getShort(0);
        }

        public static String readComment(File apkFile) throws IOException {
            RandomAccessFile apk = null;
            try {
                apk = new RandomAccessFile(apkFile, "r");
                long fileLength = apk.length();

                // reading magic bytes
                byte[] expectedMagic = new byte[MARKER_BYTES.length];

                // Example: in a 1000-byte file the marker sits at 995–999 and the length at
                // 993–994. A length of 6 puts the text at 987–992.
                long expectedMagicPosition = fileLength - expectedMagic.length;
                apk.seek(expectedMagicPosition);
                apk.readFully(expectedMagic);

                if (!hasMarker(expectedMagic)) {
                    throw new MarketNotFoundException("Zip comment magic bytes not found");
                }

                long lengthPosition = expectedMagicPosition - 2;
                apk.seek(lengthPosition);
                short commentLength = readLength(apk);
                // Rejects both zero and the negative values produced by large stored lengths.
                if (commentLength <= 0) {
                    throw new MarketNotFoundException("Zip comment content not found");
                }
                long commentPosition = lengthPosition - commentLength;
                apk.seek(commentPosition);
                byte[] buffer = new byte[commentLength];
                apk.readFully(buffer);

                return new String(buffer, "UTF-8");
            } finally {
                // The file is closed on every path, including when a marker or length check
                // throws.
                if (null != apk) {
                    apk.close();
                }
            }
        }

        public static String readMarket(File apkFile) throws IOException {
            // Returns the whole decoded text, unchanged, as the market.
            return readComment(apkFile);
        }
    }
}
