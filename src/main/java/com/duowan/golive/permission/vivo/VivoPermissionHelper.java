/*
 * Checks whether the app may draw over other apps and, on request, opens a vendor permission
 * screen so the user can grant it. canDrawOverlays picks its check by API level: the platform call
 * from 6.0, a reflective AppOpsManager query from API 18, and a plain true below that. Both
 * openPermissionSettings overloads pass the same ordered list of component names to
 * startComponent. startComponent builds an explicit intent and hands it to
 * FlowWindowPermissionManager, and the first start that does not throw ends the search. No state
 * is kept between calls.
 */
package com.duowan.golive.permission.vivo;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.duowan.golive.permission.FlowWindowPermissionManager;

import java.lang.reflect.Method;

/**
 * Vivo平台悬浮窗口帮助类
 */
public class VivoPermissionHelper {
    private static String TAG = "VIVOUTILS";
    public static boolean canDrawOverlays(Context context) {
        //6.0及以上 直接调用Settings.canDrawOverlays()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(context);
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // Example: on API 21 this branch runs, so the answer comes from checkOpAllowed and is
            // false whenever that reflective lookup fails.
            return checkOpAllowed(context, 24);
        }
        // Below API 18 nothing is queried and the permission is treated as granted.
        return true;
    }

    /**
     * 检查有没有“显示在其他应用的上层”权限
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static boolean checkOpAllowed(Context context, int op) {
        // Starts false so that any exception below leaves the result as denied.
        boolean allowed = false;
        AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        try {
            //通过反射找到AppOpsManager.checkOp()方法
            Method method = AppOpsManager.class.getDeclaredMethod("checkOp", int.class, int.class, String.class);
            // Passes the caller uid from Binder and this app's package name; the Object returned
            // by invoke is unboxed by the int cast.
            int result = (int) method.invoke(appOpsManager, op, Binder.getCallingUid(), context.getPackageName());
            //调用后返回值为0说明允许该权限
            allowed = result == AppOpsManager.MODE_ALLOWED;
        }
        catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
        return allowed;
    }

    /**
     * 启动应用的设置
     *
     */
    public static void openPermissionSettings(Fragment fragment) {
        //启动Vivo平台的“权限管理”窗口
        tryOpenVivoSettings(fragment);
    }

    public static void openPermissionSettings(Activity activity) {
        //启动Vivo平台的“权限管理”窗口
        tryOpenVivoSettings(activity);
    }

    /**
     * Tries each component in a fixed order and stops at the first whose start call does not
     * throw. If all eight throw, it returns silently with nothing opened. The Fragment overload
     * below repeats the same list, so both must be edited together.
     */
    private static void tryOpenVivoSettings(Activity activity) {
        if (startComponent(activity, "com.vivo.permissionmanager/.activity.PurviewTabActivity")) {
            return;
        }

        if (startComponent(activity, "com.vivo.permissionmanager/.activity.FloatWindowManagerActivity")) {
            return;
        }

        if (startComponent(activity, "com.iqoo.secure/.ui.phoneoptimize.FloatWindowManager")) {
            return;
        }

        if (startComponent(activity, "com.iqoo.secure/.ui.phoneoptimize.SoftwareManagerActivity")) {
            return;
        }

        if (startComponent(activity, "com.iqoo.secure/.safeguard.PurviewTabActivity")) {
            return;
        }

        if (startComponent(activity, "com.iqoo.secure/.authority.FloatWindowManager")) {
            return;
        }

        if (startComponent(activity, "com.iqoo.secure/.safeguard.SoftPermissionDetailActivity")) {
            return;
        }

        if (startComponent(activity, "com.vivo.permissionmanager/.activity.SoftPermissionDetailActivity")) {
            return;
        }

    }

    private static void tryOpenVivoSettings(Fragment fragment) {

        if (startComponent(fragment, "com.vivo.permissionmanager/.activity.PurviewTabActivity")) {
            return;
        }

        if (startComponent(fragment, "com.vivo.permissionmanager/.activity.FloatWindowManagerActivity")) {
            return;
        }

        if (startComponent(fragment, "com.iqoo.secure/.ui.phoneoptimize.FloatWindowManager")) {
            return;
        }

        if (startComponent(fragment, "com.iqoo.secure/.ui.phoneoptimize.SoftwareManagerActivity")) {
            return;
        }

        if (startComponent(fragment, "com.iqoo.secure/.safeguard.PurviewTabActivity")) {
            return;
        }

        if (startComponent(fragment, "com.iqoo.secure/.authority.FloatWindowManager")) {
            return;
        }

        if (startComponent(fragment, "com.iqoo.secure/.safeguard.SoftPermissionDetailActivity")) {
            return;
        }

        if (startComponent(fragment, "com.vivo.permissionmanager/.activity.SoftPermissionDetailActivity")) {
            return;
        }


    }

    /**
     * 启动组件
     *
     * @param componentName 组件名
     */
    protected static boolean startComponent(@NonNull Activity activity, @NonNull String componentName) {
        try {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Names use the flattened package/.Class form; unflattenFromString prefixes the
            // package to a class name that starts with a dot.
            intent.setComponent(ComponentName.unflattenFromString(componentName));
            FlowWindowPermissionManager.startActivity(activity, intent);
            // True only means FlowWindowPermissionManager.startActivity returned without throwing;
            // any exception is swallowed and yields false.
            return true;
        }
        catch (Exception ignored) {
        }

        return false;
    }

    /**
     * Same as the Activity overload, but launches through the Fragment variant of
     * FlowWindowPermissionManager.startActivity.
     */
    protected static boolean startComponent(@NonNull Fragment fragment, @NonNull String componentName) {
        try {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(ComponentName.unflattenFromString(componentName));
            FlowWindowPermissionManager.startActivity(fragment, intent);
            return true;
        }
        catch (Exception ignored) {
        }

        return false;
    }
}
