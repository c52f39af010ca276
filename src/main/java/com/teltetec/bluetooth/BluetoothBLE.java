package com.teltetec.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Handler;

/**
 * 蓝牙BLE查询
 *
 * A smartwear device advertises its local name and manufacturer specific data under the company
 * id MANUFACTURER_ID, laid out as:
 *   byte 0  application status: 1 while the device runs its application, 0 otherwise
 *   byte 1  product type, a row of PRODUCTS (any other value is a product the app doesn't support)
 *   byte 2  major version
 *   byte 3  minor version
 * Other advertisements are ignored. Each device found reaches the handler as what 1004 with a DeviceInfo.
 */
public class BluetoothBLE {
    public static final BluetoothBLE Instance = new BluetoothBLE();

    public static final int MANUFACTURER_ID = 0xFFFF;

    /* 支持的产品: 类型, 名称 */
    private static final String[][] PRODUCTS = {{"band", "手环"}, {"watch", "手表"}};

    private BluetoothLeScanner scanner;
    private ScanCallback scanCallback;

    public static class DeviceInfo {
        public String mBluetoothDeviceType;
        public int rssi;
        private String mac;
        private String name;
        private String typeName;
        private String version;
        private boolean applicationStatus;

        DeviceInfo(ScanResult result, byte[] data) {
            ScanRecord record = result.getScanRecord();
            mac = result.getDevice().getAddress();
            name = record.getDeviceName() == null ? "" : record.getDeviceName();
            rssi = result.getRssi();
            applicationStatus = data[0] == 1;
            int product = data[1] & 0xFF;
            boolean supported = product < PRODUCTS.length;
            mBluetoothDeviceType = supported ? PRODUCTS[product][0] : "";
            typeName = supported ? PRODUCTS[product][1] : "未知设备";
            version = (data[2] & 0xFF) + "." + (data[3] & 0xFF);
        }

        public String getBluetoothDeviceMac() {
            return mac;
        }

        public String getBluetoothDeviceName() {
            return name;
        }

        public String getBluetoothDeviceType() {
            return mBluetoothDeviceType;
        }

        public String getTypeName() {
            return typeName;
        }

        public String getVersion() {
            return version;
        }

        public boolean isApplicationStatus() {
            return applicationStatus;
        }
    }

    public void scanBluetoothBLE(final Handler handler) {
        stopBluetoothBLEScan();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        scanner = adapter == null ? null : adapter.getBluetoothLeScanner();
        if (scanner == null) {
            return;
        }
        scanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                ScanRecord record = result.getScanRecord();
                byte[] data = record == null ? null : record.getManufacturerSpecificData(MANUFACTURER_ID);
                if (data != null && data.length >= 4) {
                    handler.obtainMessage(1004, new DeviceInfo(result, data)).sendToTarget();
                }
            }
        };
        scanner.startScan(scanCallback);
    }

    public void stopBluetoothBLEScan() {
        if (scanner != null) {
            scanner.stopScan(scanCallback);
        }
        scanner = null;
        scanCallback = null;
    }
}
