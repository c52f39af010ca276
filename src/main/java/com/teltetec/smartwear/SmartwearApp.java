/*
 * Runs once per process before any activity and hands DeviceViewMgr the application as the context
 * for device views.
 */
package com.teltetec.smartwear;

import android.app.Application;

import com.teltetec.view.DeviceViewMgr;

/**
 * 应用入口，启动时把Context交给DeviceViewMgr
 */
public class SmartwearApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        DeviceViewMgr.init(this);
    }
}
