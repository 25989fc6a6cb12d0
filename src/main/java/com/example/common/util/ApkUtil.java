/*
 * Reads the installed app's own version name from the package manager, and returns an empty string
 * when that package lookup fails.
 */
package com.example.common.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class ApkUtil {

    /**
     * 已安装应用的版本名
     */
    public static String getApkVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }
}
