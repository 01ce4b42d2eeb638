/*
 * Two persistence helpers: a raw byte write to a file, and a boolean stored in the common
 * preferences.
 */
package com.duowan.golive.common.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class PreferenceSaver {

    /**
     * Writes data to file, appended or replacing it; with sync the call returns once the bytes are
     * on the storage. False when the write fails.
     */
    public static boolean writeBytes(File file, byte[] data, boolean append, boolean sync) {
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            // Missing parent directories are created first; the mkdirs result is not checked, so a
            // failure shows up as an IOException when the stream opens.
            dir.mkdirs();
        }
        // try-with-resources closes the stream on every path, including after a failed write.
        try (FileOutputStream out = new FileOutputStream(file, append)) {
            out.write(data);
            if (sync) {
                // Forces the bytes through the file descriptor to the device before true is
                // returned, so they survive a crash soon after.
                out.getFD().sync();
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Stores flag as the boolean preference named name.
     */
    public static void save(boolean flag, String name) {
        // The arguments here are value then key, the reverse order of putBoolean.
        CommonPrefs.getInstance().putBoolean(name, flag);
    }
}
