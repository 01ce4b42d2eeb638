/*
 * Singleton holding one PlayerLogCallback, set by init and replaced by any later call. collect
 * runs its three collectors into the same list in order: logs, cache files, extras. && stops at
 * the first collector that returns false, so the later ones do not run and the caller gets false.
 */
package com.duowan.golive.common.log;

import com.duowan.golive.common.config.BasicConfig;

import java.io.File;
import java.util.List;

/**
 * Holds the collectors that say which files go into a log pack (LogManager registers them;
 * EventReporter packs what they collect).
 */
public class PlayerLogManager {
    private static final PlayerLogManager instance = new PlayerLogManager();
    /**
     * Volatile and read once in collect, so a concurrent init cannot swap the callback between the
     * three collector calls.
     */
    private volatile PlayerLogCallback callback;

    public interface PlayerLogCallback {
        boolean collectLogs(List<File> files, LogErrorCallback errorCallback);

        boolean collectCacheFiles(List<File> files, LogErrorCallback errorCallback);

        boolean collectExtra(List<File> files, LogErrorCallback errorCallback);
    }

    public static PlayerLogManager getInstance() {
        return instance;
    }

    public void init(PlayerLogCallback callback) {
        this.callback = callback;
    }

    /**
     * The app's cache directory, whose files go into the pack too.
     */
    public String getCacheDir() {
        // Goes through BasicConfig's context, so that must be set before this is called.
        return BasicConfig.getInstance().getContext().getCacheDir().getPath();
    }

    /**
     * Runs the collectors in turn; false, with the reason given to errorCallback, when one fails
     * or none is registered.
     */
    boolean collect(List<File> files, LogErrorCallback errorCallback) {
        PlayerLogCallback callback = this.callback;
        return callback != null && callback.collectLogs(files, errorCallback)
                && callback.collectCacheFiles(files, errorCallback) && callback.collectExtra(files, errorCallback);
    }
}
