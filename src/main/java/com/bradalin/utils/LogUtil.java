/*
 * Writes debug log lines only after setDebug(true); the flag is static, process-wide and starts
 * false.
 */
package com.bradalin.utils;

import android.util.Log;

/**
 * 日志，调试模式下才输出
 */
public class LogUtil {
    private static boolean debug = false;

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    public static void d(String tag, String msg) {
        if (debug) {
            Log.d(tag, msg);
        }
    }
}
