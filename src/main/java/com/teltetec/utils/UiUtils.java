package com.teltetec.utils;

import android.app.Activity;

/**
 * 界面工具
 */
public class UiUtils {

    /* The layout becomes the content, and the caption colour the status bar's */
    public static void initActivityContent(Activity activity, int layout, int color) {
        activity.setContentView(layout);
        activity.getWindow().setStatusBarColor(activity.getResources().getColor(color));
    }
}
