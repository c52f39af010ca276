/*
 * Reads the versionName of the app's own package. If the package manager cannot find that package,
 * an empty string is returned instead of an exception.
 */
package com.teltetec.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 通用工具
 */
public class Util {

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
