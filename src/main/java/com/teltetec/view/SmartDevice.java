/*
 * Pairs a bound device's scan info with a TextView for it: the device name on the first line, then
 * its type name, " V" and its version, e.g. version 1.2 shows as "V1.2".
 */
package com.teltetec.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.teltetec.bluetooth.BluetoothBLE;

/**
 * 已绑定的设备及其视图
 */
public class SmartDevice {
    public BluetoothBLE.DeviceInfo devInfo;
    public View devView;

    SmartDevice(Context context, BluetoothBLE.DeviceInfo devInfo) {
        this.devInfo = devInfo;
        TextView view = new TextView(context);
        view.setText(devInfo.getBluetoothDeviceName() + "\n" + devInfo.getTypeName() + " V" + devInfo.getVersion());
        devView = view;
    }
}
