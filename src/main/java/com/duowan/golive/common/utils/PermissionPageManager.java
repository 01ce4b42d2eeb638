/*
 * Opens a screen where the user can manage this app's permissions. The target is chosen from
 * Build.MANUFACTURER, and the standard application details settings page is the fallback.
 * jumpToPermissionPage maps the manufacturer string to an internal id, then dispatches to a
 * per-vendor method. That method either starts an explicit settings component, launches another
 * installed app through launchAppByPackage, or goes straight to openAppDetailsSettings. Every
 * start adds FLAG_ACTIVITY_NEW_TASK, which lets the stored Context be a non-activity context.
 */
package com.duowan.golive.common.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.duowan.golive.common.R;
import com.duowan.golive.common.log.LogFacade;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

/**
 * 跳转到各大主流厂商的权限管理页面
 */
public class PermissionPageManager {
    /**
     * Used for every activity start, package lookup and toast; the reference given to the
     * constructor is kept in this field.
     */
    private Context context;

    /**
     * Internal ids that link the manufacturer match to the dispatch switch; only their being
     * distinct matters.
     */
    private static final int HUAWEI = 0, VIVO = 1, OPPO = 2, COOLPAD = 3, MEIZU = 4, MIUI = 5, SAMSUNG = 6, SONY = 7, LG = 8;

    public PermissionPageManager(Context context) {
        this.context = context;
    }

    /**
     * Used as the intent action of the explicit-component jumps and as the package extra for the
     * version-specific editors; openAppDetailsSettings uses context.getPackageName() instead.
     */
    private String packageName = "com.duowan.golive";

    /**
     * 跳转到权限管理页面
     */
    public void jumpToPermissionPage() {
        int manufacturer = -1;
        // Matching is exact and case-sensitive, so a string such as "Huawei" instead of "HUAWEI"
        // keeps the id at -1 and ends on the app details page.
        String name = Build.MANUFACTURER;
        LogFacade.error("PermissionPageManager", "jumpPermissionPage --- name : " + name);
        switch (name) {
            case "HUAWEI":
                manufacturer = HUAWEI;
                break;
            case "vivo":
                manufacturer = VIVO;
                break;
            case "OPPO":
                manufacturer = OPPO;
                break;
            case "Coolpad":
                manufacturer = COOLPAD;
                break;
            case "Meizu":
                manufacturer = MEIZU;
                break;
            case "Xiaomi":
                manufacturer = MIUI;
                break;
            case "samsung":
                manufacturer = SAMSUNG;
                break;
            case "Sony":
                manufacturer = SONY;
                break;
            case "LG":
                manufacturer = LG;
                break;
        }

        // An unrecognized manufacturer (-1) takes the default branch; two recognized vendors also
        // end on the app details page, through methods that only forward there.
        switch (manufacturer) {
            case HUAWEI:
                jumpToHuawei();
                break;
            case VIVO:
                jumpToVivo();
                break;
            case OPPO:
                jumpToOppo();
                break;
            case COOLPAD:
                jumpToCoolpad();
                break;
            case LG:
                jumpToLg();
                break;
            case MEIZU:
                jumpToMeizu();
                break;
            case MIUI:
                jumpToMiui();
                break;
            case SONY:
                jumpToSony();
                break;
            case SAMSUNG:
                jumpToSamsung();
                break;
            default: {
                openAppDetailsSettings();
                return;
            }
        }
    }

    private void jumpToLg() {
        try {
            // The explicit component fixes the target, so the action string does not choose the
            // activity; if the start fails, a toast is shown and the app details page opens
            // instead.
            Intent intent = new Intent(packageName);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings$AccessLockSummaryActivity"));
            context.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(context, R.string.jump_failure, Toast.LENGTH_LONG).show();
            e.printStackTrace();
            openAppDetailsSettings();
        }
    }

    private void jumpToSony() {
        try {
            Intent intent = new Intent(packageName);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(new ComponentName("com.sonymobile.cta", "com.sonymobile.cta.SomcCTAMainActivity"));
            context.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(context, R.string.jump_failure, Toast.LENGTH_LONG).show();
            e.printStackTrace();
            openAppDetailsSettings();
        }
    }

    private void jumpToHuawei() {
        try {
            Intent intent = new Intent(packageName);
            // setFlags replaces the flag set instead of adding to it; on a fresh Intent the result
            // equals the addFlags calls elsewhere.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.permissionmanager.ui.MainActivity"));
            context.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(context, R.string.jump_failure, Toast.LENGTH_LONG).show();
            e.printStackTrace();
            openAppDetailsSettings();
        }
    }

    /**
     * Runs getprop for one system property and returns the first line of its output, or null if
     * reading fails; the caller only compares the result with fixed version strings.
     */
    private static String getMiuiVersion() {
        String propName = "ro.miui.ui.version.name";
        String line;
        BufferedReader input = null;
        try {
            Process process = Runtime.getRuntime().exec("getprop " + propName);
            input = new BufferedReader(new InputStreamReader(process.getInputStream()), 1024);
            line = input.readLine();
            // The reader is closed here and again in finally; closing a BufferedReader a second
            // time has no effect, and the finally path also covers a failing readLine.
            input.close();
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return line;
    }

    private void jumpToMiui() {
        try {
            String rom = getMiuiVersion();
            LogFacade.error("PermissionPageManager", "goMiaoMiMainager --- rom : " + rom);
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Two pairs of version strings map to two editor activities that share the action and
            // package extra; any other value, including null from a failed read, opens the app
            // details page without trying either.
            if ("V6".equals(rom) || "V7".equals(rom)) {
                intent.setAction("miui.intent.action.APP_PERM_EDITOR");
                intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
                intent.putExtra("extra_pkgname", packageName);
            } else if ("V8".equals(rom) || "V9".equals(rom)) {
                intent.setAction("miui.intent.action.APP_PERM_EDITOR");
                intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
                intent.putExtra("extra_pkgname", packageName);
            } else {
                openAppDetailsSettings();
                return;
            }
            context.startActivity(intent);
        } catch (Exception e) {
            // Any failure to start the chosen editor falls back to the app details page, without
            // the toast used by other vendors.
            openAppDetailsSettings();
        }
    }

    private void jumpToMeizu() {
        openAppDetailsSettings();
    }

    private void jumpToSamsung() {
        openAppDetailsSettings();
    }

    /**
     * 跳转到应用程序信息详情页面
     */
    private void openAppDetailsSettings() {
        // Standard settings action with a package URI built from this app's own package name.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // This is the last fallback, so a failure here is only printed and nothing else is
            // tried.
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void jumpToOppo() {
        launchAppByPackage("com.coloros.safecenter");
    }

    private void jumpToCoolpad() {
        launchAppByPackage("com.yulong.android.security:remote");
    }

    private void jumpToVivo() {
        launchAppByPackage("com.bairenkeji.icaller");
    }

    /**
     * Goes on only when the package is installed; otherwise a NameNotFoundException is printed and
     * the method returns without starting anything or falling back.
     */
    private void launchAppByPackage(String pkg) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(pkg, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (packageInfo != null) {
            Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
            resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            resolveIntent.setPackage(packageInfo.packageName);

            // Lists the launcher activities of that package only and logs each one.
            List<ResolveInfo> resolveinfoList = context.getPackageManager().queryIntentActivities(resolveIntent, 0);
            Log.e("PermissionPageManager", "resolveinfoList" + resolveinfoList.size());
            for (int i = 0; i < resolveinfoList.size(); i++) {
                Log.e("PermissionPageManager", resolveinfoList.get(i).activityInfo.packageName + resolveinfoList.get(i).activityInfo.name);
            }

            // The first match is started; an empty list leaves the method with no visible action.
            ResolveInfo resolveinfo = resolveinfoList.isEmpty() ? null : resolveinfoList.iterator().next();
            if (resolveinfo != null) {
                String packageName = resolveinfo.activityInfo.packageName;

                String className = resolveinfo.activityInfo.name;
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.setComponent(new ComponentName(packageName, className));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Unlike the lookup cases above, a failed start does fall back to the app details
                // page.
                try {
                    context.startActivity(intent);
                } catch (Exception e) {
                    openAppDetailsSettings();
                    e.printStackTrace();
                }
            }
        }
    }
}
