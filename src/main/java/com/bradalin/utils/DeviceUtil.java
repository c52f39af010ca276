/*
 * Reports the Android release string and the device's ANDROID_ID. getID reads AC.context, so
 * AC.init must run before it.
 */
package com.bradalin.utils;

import android.os.Build;
import android.provider.Settings;

import com.bradalin.cloudservice.AC;

/**
 * 设备信息
 */
public class DeviceUtil {

    public static String getVersion() {
        return Build.VERSION.RELEASE;
    }

    /* ANDROID_ID */
    public static String getID() {
        return Settings.Secure.getString(AC.context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
