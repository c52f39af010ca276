/*
 * Shows the given text as a toast of short duration.
 */
package com.teltetec.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示
 */
public class Pop {

    public static void popToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
