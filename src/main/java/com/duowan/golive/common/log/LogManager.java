/*
 * Builds a lazily created singleton whose initialize call sets up file logging and player log
 * collection. It resolves a "logs" disk cache directory, registers it as the cache dir and creates
 * it if absent; if creation fails, it returns without setting up logging at all. If resolving
 * throws, or leaves no path, the external storage root is used instead. LogFacade is then
 * configured, and PlayerLogManager gets a callback that adds log and cache files to a list the
 * caller supplies. Errors from that later setup are logged, not thrown.
 */
package com.duowan.golive.common.log;

import android.os.Environment;

import com.duowan.golive.common.config.BasicConfig;
import com.duowan.golive.common.log.logger.Logger;
import com.duowan.golive.common.utils.LazyValue;

import java.io.File;
import java.util.Collections;
import java.util.List;

public class LogManager {
    private LogManager() {
    }

    /**
     * The instance is built on the first getInstance call through LazyValue's createValue, so the
     * private constructor is never called directly.
     */
    private static LazyValue<LogManager> holder = new LazyValue<LogManager>() {
        protected LogManager createValue() {
            return new LogManager();
        }
    };

    public static LogManager getInstance() {
        return holder.get();
    }

    public void initialize(final String namePrefix) {
        String logDirPath = null;
        try {
            BasicConfig.getInstance();
            File logDir = BasicConfig.getDiskCacheFile("logs");
            BasicConfig.getInstance().setCacheDir(logDir);
            logDirPath = logDir.getAbsolutePath();
            if (logDir != null && !logDir.exists()) {
                // An early return here means neither LogFacade nor PlayerLogManager is initialized
                // for this call.
                if (!logDir.mkdirs()) {
                    LogFacade.error(this, "Can't create log dir " + logDirPath);
                    return;
                }
            }
        } catch (Exception e)

        {
            // The exception is only logged; logDirPath may still be null here, which sends the
            // next block to the external storage fallback.
            LogFacade.logThrowable(this, "Set log dir error", e);
        }

        try {
            // fall back to external storage when no log dir could be set up
            if (logDirPath == null || logDirPath.length() <= 0) {
                logDirPath = Environment.getExternalStorageDirectory()
                        .getPath();
            }
            LogFacade.LogConfig logConfig = new LogFacade.LogConfig();

            // Debug mode logs from VERBOSE upward, otherwise only from INFO upward.
            if (BasicConfig.getInstance().isDebugMode()) {
                logConfig.level = Logger.VERBOSE;
            } else {
                logConfig.level = Logger.INFO;
            }
            logConfig.enabled = false;
            logConfig.fileName = "logs.txt";
            logConfig.namePrefix = namePrefix;
            LogFacade.init(logDirPath, logConfig);
            LogFacade.info(this, "init MLog, logFilePath = " + logDirPath
                    + File.separator + logConfig.fileName);

            LogFacade.info(this, "init media sdk, player logger.");
            PlayerLogManager.getInstance().init(new PlayerLogManager.PlayerLogCallback() {
                @Override
                public boolean collectLogs(List<File> files, LogErrorCallback errorCallback) {
                    // Adds every entry of LogFacade's log directory, subdirectories included, to
                    // files; reports -8 when the directory is missing and -9 when listing returns
                    // null, returning false in both cases.
                    boolean collected = false;
                    File directory = new File(
                            LogFacade.getLogDir());
                    if (!directory.exists()) {
                        if (errorCallback != null) {
                            errorCallback.onErrorCode(-8);
                        }
                        collected = false;
                    } else {
                        File[] logFiles = directory.listFiles();
                        if (logFiles == null) {
                            if (errorCallback != null) {
                                errorCallback.onErrorCode(-9);
                            }
                            return false;
                        }
                        Collections.addAll(files, logFiles);
                        collected = true;
                    }
                    return collected;
                }

                @Override
                public boolean collectCacheFiles(List<File> files, LogErrorCallback errorCallback) {
                    // Only plain files are added; an unlistable cache dir adds nothing yet still
                    // returns true.
                    File[] cacheFiles = new File(PlayerLogManager.getInstance().getCacheDir()).listFiles();

                    if (cacheFiles != null) {
                        for (File cacheFile : cacheFiles) {
                            if (!cacheFile.isDirectory()) {
                                files.add(cacheFile);
                            }
                        }
                    }
                    return true;
                }

                @Override
                public boolean collectExtra(List<File> files, LogErrorCallback errorCallback) {
                    // Contributes no files and always reports success.
                    return true;
                }

            });
        } catch (Throwable t) {
            // Any Throwable from LogFacade or PlayerLogManager setup is logged here instead of
            // escaping initialize.
            LogFacade.logThrowable(this, " MLog.initialize", t);
        }
    }

}
