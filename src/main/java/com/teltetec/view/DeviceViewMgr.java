package com.teltetec.view;

import android.content.Context;

import com.teltetec.bluetooth.BluetoothBLE;

import java.util.ArrayList;

/**
 * 已绑定设备管理，保存在内存中
 */
public class DeviceViewMgr {
    private static Context context = null;
    private static final ArrayList<SmartDevice> devices = new ArrayList<>();
    private static int current = -1;

    public static void init(Context ctx) {
        context = ctx;
    }

    /* Fails for an unsupported (empty) type or a MAC already bound; the first device becomes current */
    public static boolean addBindDev(BluetoothBLE.DeviceInfo dev) {
        if (dev.getBluetoothDeviceType().length() == 0 || findDev(dev) >= 0) {
            return false;
        }
        devices.add(new SmartDevice(context, dev));
        if (current < 0) {
            current = 0;
        }
        return true;
    }

    public static int getBindCount() {
        return devices.size();
    }

    public static SmartDevice getBindDev(int position) {
        return devices.get(position);
    }

    public static SmartDevice getCurrentBindDev() {
        return current < 0 ? null : devices.get(current);
    }

    public static void setCurrentBindDev(int position) {
        current = position;
    }

    /* The bound position of the device's MAC, or -1 */
    public static int findDev(BluetoothBLE.DeviceInfo dev) {
        for (int i = 0; i < devices.size(); i++) {
            if (devices.get(i).devInfo.getBluetoothDeviceMac().equals(dev.getBluetoothDeviceMac())) {
                return i;
            }
        }
        return -1;
    }

    /* Removing the current device makes the next (or last) one current, so one stays while rows remain */
    public static void removeBindDev(BluetoothBLE.DeviceInfo dev) {
        int position = findDev(dev);
        if (position < 0) {
            return;
        }
        devices.remove(position);
        if (current > position || current == devices.size()) {
            current--;
        }
    }
}
