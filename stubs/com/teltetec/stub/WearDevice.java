package com.teltetec.stub;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;

import com.teltetec.bluetooth.BluetoothBLE;

import java.util.ArrayList;

/**
 * Stand-in for a smartwear device, which we don't have: it plays an advertisement laid out as
 * BluetoothBLE's header says to the app's BLE scans, through Robolectric's shadow.
 */
public class WearDevice {

    /* version 12 advertises as 1.2 */
    public static void advertise(String mac, String name, int status, int product, int version, int rssi) {
        byte[] data = {7, (byte) 0xFF, (byte) BluetoothBLE.MANUFACTURER_ID, (byte) (BluetoothBLE.MANUFACTURER_ID >> 8),
                (byte) status, (byte) product, (byte) (version / 10), (byte) (version % 10)};
        byte[] record = new byte[name.length() + 2 + data.length];
        record[0] = (byte) (name.length() + 1);
        record[1] = 0x09;
        System.arraycopy(name.getBytes(), 0, record, 2, name.length());
        System.arraycopy(data, 0, record, name.length() + 2, data.length);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        ScanResult result = new ScanResult(adapter.getRemoteDevice(mac), ScanRecord.parseFromBytes(record), rssi, 0);
        for (ScanCallback callback : new ArrayList<>(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks())) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }
}
