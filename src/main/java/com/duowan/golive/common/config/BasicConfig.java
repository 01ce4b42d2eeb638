/*
 * A single process-wide holder for the application context and facts derived from it: the debug
 * flag, external storage state, screen size, a cache directory and four lazily loaded Roboto
 * fonts. init must run first, because the debug check, storage watching, screen metrics and fonts
 * all use the stored context. Debug mode comes from a stored preference when one exists and is
 * re-read from the package's debuggable flag 5 seconds later. Without the preference it is read
 * from the package at once. Storage state is read on the first query and then kept current by a
 * media broadcast receiver. getCacheRoot uses that state to choose between external and internal
 * storage.
 */
package com.duowan.golive.common.config;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.duowan.golive.common.log.LogFacade;
import com.duowan.golive.common.utils.CommonPrefs;
import com.duowan.golive.common.utils.ScheduledTaskExecutor;

import java.io.File;

/**
 * The basic environment configs
 */
public class BasicConfig {

    /**
     * Created eagerly at class load, so every caller shares these mutable public and private
     * fields.
     */
    private static BasicConfig instance = new BasicConfig();

    /**
     * 日志级别，记录下来的日志将不会小于这个日志级别
     * 日志级别定义见 {@link Log#VERBOSE}
     */
    public int logLevel = Log.VERBOSE; // 记录日志级别

    /**
     * 将要修改的日志级别
     */
    public int pendingLevel = -1;

    /**
     * 是否外存可用
     */
    boolean externalStorageAvailable = false;

    /**
     * 是否外存可写
     */
    boolean externalStorageWritable = false;

    /**
     * Marks that the storage state has been read and the receiver set up; it is set even when the
     * receiver could not be registered.
     */
    private volatile boolean initialized = false;

    // store the external storage state
    BroadcastReceiver storageReceiver;

    private Context context;

    private boolean debugMode;

    private File cacheDir;

    public int screenWidth;

    public int screenHeight;

    private Typeface lightTypeface;

    private Typeface boldTypeface;

    private Typeface regularTypeface;

    private Typeface mediumTypeface;

    /**
     * Get the singleton instance of BasicConfig
     *
     * @return - the BasicConfig
     */
    public static BasicConfig getInstance() {
        return BasicConfig.instance;
    }

    /**
     * Init the basic config with app context
     *
     * @param context - the app context
     */
    public void init(Context context) {
        this.context = context;
        // checkDebugMode may call loadDebugFlag synchronously, which reads the context, so the
        // context must be assigned first.
        checkDebugMode();
    }

    /**
     * 获取全局上下文
     *
     * @return
     */
    public Context getContext() {
        return context;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    /**
     * 从应用信息中读取DEBUG模式配置（是否可调试）
     */
    private void loadDebugFlag() {
        PackageManager pm = this.context.getPackageManager();
        ApplicationInfo appInfo = null;

        try {
            // If the package lookup fails, appInfo stays null and debugMode keeps its current
            // value: false by default, or the value from preferences.
            appInfo = pm.getApplicationInfo(this.context.getPackageName(),
                    PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            LogFacade.logThrowable("BasicConfig", e);
        }

        if (appInfo != null) {
            setDebugMode((appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }
    }

    /**
     * 首先检查本地配置，如果本地配置不存在则立即从应用信息中读取
     */
    private void checkDebugMode() {
        // When the preference exists, its value is used straight away and the scheduled
        // loadDebugFlag overwrites it 5000 ms later. A stored true on a non-debuggable build
        // therefore holds only for those 5 seconds.
        if (CommonPrefs.getInstance().contains("misDebugMode")) {
            debugMode = CommonPrefs.getInstance().getBoolean("misDebugMode", false);
            // 5秒后再从应用信息中同步配置
            ScheduledTaskExecutor.getInstance().scheduleTask(new Runnable() {
                @Override
                public void run() {
                    loadDebugFlag();
                }
            }, 5000);
        } else {
            loadDebugFlag();
        }
    }

    /**
     * 设置Debug模式
     *
     * @param debugMode 是否开启
     */
    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    /**
     * Test if external storage is available
     *
     * @return true if external storage is readable
     */
    public boolean isExternalStorageAvailable() {
        // The first call reads the state and registers the receiver; later calls return the cached
        // flag, which the receiver keeps updated.
        ensureStorageState();
        return externalStorageAvailable;
    }

    /**
     * Ensure the storage state is checked
     */
    public synchronized void ensureStorageState() {
        // Runs once per instance. If startWatchingExternalStorage returns early because init was
        // never called, no receiver is registered and the state is not refreshed again.
        if (!initialized) {
            refreshStorageState();
            startWatchingExternalStorage();
            initialized = true;
        }
    }

    /**
     * Refresh the external storage state
     */
    public synchronized void refreshStorageState() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // A mounted state gives both flags true, and a read-only mount gives readable but not
            // writable. Every other state, such as removed or unmounted, clears both flags.
            externalStorageAvailable = externalStorageWritable = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            externalStorageWritable = false;
            externalStorageAvailable = true;
        } else {
            externalStorageWritable = false;
            externalStorageAvailable = false;
        }
    }

    /**
     * Start to watch external storage state
     */
    public synchronized void startWatchingExternalStorage() {
        if (context == null) {
            LogFacade.error("BasicConfig", "mContext null when startWatchingExternalStorage");
            return;
        }
        storageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                LogFacade.info("ExternalStorageReceiver", "Storage: " + intent.getData());
                // The state is re-read from Environment for either action instead of being
                // inferred from the intent, so both broadcasts go through the same logic.
                refreshStorageState();
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_REMOVED);
        // The media broadcasts carry a file: URI, which a filter without that scheme does not match.
        filter.addDataScheme("file");
        context.registerReceiver(storageReceiver, filter);
    }

    public static String getCacheRoot() {
        Context context = BasicConfig.getInstance().getContext();
        // Built-in (non-removable) storage is used even if not reported available; only removable,
        // unavailable storage, or no external files directory at all, falls back to the internal
        // cache directory.
        File externalDir = context.getExternalFilesDir(null);
        // Example: a removable card that is not available gives isExternalStorageAvailable false
        // and isExternalStorageRemovable true, so the internal cache is used. Built-in storage
        // with a non-null external dir is used whatever the availability flag says.
        if (externalDir != null && (BasicConfig.getInstance().isExternalStorageAvailable() || !Environment.isExternalStorageRemovable())) {
            return externalDir.getPath();
        } else {
            return context.getCacheDir().getPath();
        }
    }

    public static File getDiskCacheFile(String name) {
        // For name "img" the result is the cache root plus the separator plus "img". Only the path
        // object is built; nothing is created on disk.
        String cachePath = getCacheRoot() + File.separator + name;
        Log.d("DiskCache", "getExternalFilesDir = " + cachePath);
        return new File(cachePath);
    }

    /**
     * 设置缓存路径
     *
     * @param cacheDir
     */
    public void setCacheDir(File cacheDir) {
        // This directory is independent of getCacheRoot. getCacheDir returns null until it is set,
        // and CrashSdkHelper reads it.
        this.cacheDir = cacheDir;
    }

    /**
     * 缓存路径
     *
     * @return
     */
    public File getCacheDir() {
        return cacheDir;
    }

    public int getScreenWidth() {
        // Zero means not measured yet. The width is read once from the default display, so later
        // rotation or display changes are not reflected.
        if (screenWidth == 0) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics dm = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(dm);
            screenWidth = dm.widthPixels;
        }

        return screenWidth;
    }

    public int getScreenHeight() {
        // Uses the same zero sentinel as the width; the height is measured once and then cached.
        if (screenHeight == 0) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics dm = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(dm);
            screenHeight = dm.heightPixels;
        }
        return screenHeight;
    }

    public Typeface getRobotoLightFont() {
        if (lightTypeface == null) {
            // Each font is created from the app assets on first request and reused afterwards; the
            // other three font getters follow the same pattern.
            lightTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Light.ttf");
        }
        return lightTypeface;
    }

    public Typeface getRobotoBoldFont() {
        if (boldTypeface == null) {
            boldTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Bold.ttf");
        }
        return boldTypeface;
    }


    public Typeface getRobotoRegularFont() {
        if (regularTypeface == null) {
            regularTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Regular.ttf");
        }
        return regularTypeface;
    }

    public Typeface getRobotoMediumFont() {
        if (mediumTypeface == null) {
            mediumTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Medium.ttf");
        }
        return mediumTypeface;
    }
}
