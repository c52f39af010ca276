/*
 * Scans for Bluetooth LE devices, lists them by signal strength, and binds the one the user taps.
 * start keeps the callback and product filter in static fields before launching the screen.
 * BluetoothBLE delivers scan results to the handler as message 1004, and message 1 stops the scan
 * after SCAN_PERIOD. A successful bind through DeviceViewMgr calls the callback and closes the
 * screen. The scan restarts on every resume and stops on destroy.
 */
package com.teltetec.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.teltetec.bluetooth.BluetoothBLE;
import com.teltetec.smartwear.R;
import com.teltetec.utils.Pop;
import com.teltetec.utils.UiUtils;
import com.teltetec.view.DeviceViewMgr;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class BindActivity extends Activity implements View.OnClickListener {

    public interface CallBack {
        void onBinded(BluetoothBLE.DeviceInfo dev);
    }

    // 查询持续时间，超时后停止查询
    private static final int SCAN_PERIOD = 30000;

    /**
     * Static so that start can pass values to the instance the system creates. A later start call
     * replaces them, and cb is cleared once the activity finishes.
     */
    private static CallBack cb = null;
    private static String filterProduct = null;
    private TextView scan = null;
    private ListView list = null;
    private DeviceListAdapter deviceListAdapter = null;
    private ProgressBar progressBar;

    /**
     * The no-argument Handler binds to the looper of the creating thread. Scan results and the
     * stop timer therefore both reach the adapter on the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Message 1 is the delayed timeout posted by scanSmartDevice.
                case 1:
                    scanSmartDevice(false);
                    break;

                case 1004:
                    BluetoothBLE.DeviceInfo device = (BluetoothBLE.DeviceInfo) msg.obj;
                    // Devices that do not report application status are dropped whatever their
                    // type.
                    if (device.isApplicationStatus()) {
                        // 如果没有指定设备，全部显示，否则只显示指定类型
                        if (filterProduct == null
                                || filterProduct.isEmpty()
                                || filterProduct.equals(device.mBluetoothDeviceType)) {
                            // addSmartDevice rejects a second entry with the same MAC, so repeated
                            // advertisements of one device add only one row.
                            deviceListAdapter.addSmartDevice(device);
                            deviceListAdapter.notifyDataSetChanged();
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Use this instead of a plain Intent; otherwise cb and filterProduct keep whatever the
     * previous call left.
     */
    public static void start(Context context, String product, CallBack callBack) {
        cb = callBack;
        filterProduct = product;
        Intent it = new Intent(context, BindActivity.class);
        context.startActivity(it);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        UiUtils.initActivityContent(this, R.layout.activity_bind_device, R.color.caption_back);
        findViewById(R.id.nav_btn_back).setOnClickListener(this);

        // 开始查询
        scan = findViewById(R.id.scan);
        list = findViewById(R.id.device_list);
        progressBar = findViewById(R.id.progressBar);

        // 初始化列表
        deviceListAdapter = new DeviceListAdapter();
        list.setAdapter(deviceListAdapter);

        scan.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Scanning from onResume means that coming back to this screen clears the list and starts
        // a fresh scan.
        scanSmartDevice(true);
    }

    @Override
    protected void onDestroy() {
        // Stopping here also removes the pending timeout message, so it cannot fire after the
        // activity is gone.
        scanSmartDevice(false);
        // cb is cleared only when the activity is really finishing, so an instance recreated after
        // a configuration change can still report the bind.
        if (isFinishing()) {
            cb = null;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.nav_btn_back:
                finish();
                break;

            case R.id.scan:
                scanSmartDevice(true);
                break;

            default:
                break;
        }
    }

    private class DeviceListAdapter extends BaseAdapter {
        /**
         * Kept sorted by rssi, strongest first, after each insert.
         */
        private ArrayList<BluetoothBLE.DeviceInfo> smartDevices = new ArrayList<>();


        public void addSmartDevice(BluetoothBLE.DeviceInfo device) {
            boolean bExist = false;
            for (BluetoothBLE.DeviceInfo i : smartDevices) {
                // Devices are identified by MAC. A device seen again keeps its first rssi and its
                // place in the list.
                if (i.getBluetoothDeviceMac().equals(device.getBluetoothDeviceMac())) {
                    bExist = true;
                    break;
                }
            }
            if (!bExist) {
                smartDevices.add(device);
                // 将默认显示列表按照信号强度排序
                Collections.sort(smartDevices, new Comparator<BluetoothBLE.DeviceInfo>() {
                    @Override
                    public int compare(BluetoothBLE.DeviceInfo lhs, BluetoothBLE.DeviceInfo rhs) {
                        // Higher rssi sorts first, so -40 comes before -70. Collections.sort is
                        // stable, so equal values keep their insertion order.
                        return lhs.rssi > rhs.rssi ? -1 : (lhs.rssi < rhs.rssi ? 1 : 0);
                    }
                });
            }
        }

        public void clear() {
            smartDevices.clear();
        }

        @Override
        public int getCount() {
            return smartDevices.size();
        }

        @Override
        public Object getItem(int position) {
            return smartDevices.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {

            // A new row is inflated on every call, and the recycled view is ignored.
            View itemView = LayoutInflater.from(BindActivity.this).inflate(R.layout.adapter_unbind_device, null);

            TextView deviceName = itemView.findViewById(R.id.deviceName);
            TextView deviceMac = itemView.findViewById(R.id.deviceMac);
            TextView deviceType = itemView.findViewById(R.id.deviceType);

            final BluetoothBLE.DeviceInfo device = smartDevices.get(position);
            deviceType.setText(device.getTypeName());

            deviceMac.setText(device.getBluetoothDeviceMac() + ", rssi:" + String.valueOf(device.rssi));

            deviceName.setText(device.getBluetoothDeviceName());
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean ret = DeviceViewMgr.addBindDev(device);
                    if (ret) {
                        if (cb != null) {
                            cb.onBinded(device);
                        }
                        // The callback runs before finish, so the caller can refresh while this
                        // screen closes.
                        finish();

                        Pop.popToast(v.getContext(), "绑定成功");
                    } else {
                        // An empty type string is reported as an unsupported device. Any other
                        // failure is reported as already bound.
                        if (device.getBluetoothDeviceType().length() == 0) {
                            Pop.popToast(v.getContext(), "绑定失败，不支持该设备");
                        } else {
                            Pop.popToast(v.getContext(), "绑定失败，设备已绑定");
                        }
                    }
                }
            });
            return itemView;
        }
    }

    /**************************************************************************************
     * FUNCTION : scanSmartDevice
     *
     * PARAMS : enable - 是否启动蓝牙查询
     *
     * Description : 启动、停止蓝牙设备的查询
     **************************************************************************************/
    private void scanSmartDevice(boolean enable) {
        // Each scan starts from an empty list.
        if (enable) {
            deviceListAdapter.clear();
            BluetoothBLE.Instance.scanBluetoothBLE(handler);
            progressBar.setVisibility(View.VISIBLE);
            scan.setVisibility(View.INVISIBLE);

            // 自动在30秒后关闭查询
            Message msg = new Message();
            msg.what = 1;
            // Removing the earlier timeout before posting makes a rescan get the full 30 seconds
            // instead of stopping at the old deadline.
            handler.removeMessages(1);
            handler.sendMessageDelayed(msg, SCAN_PERIOD);
        } else {
            BluetoothBLE.Instance.stopBluetoothBLEScan();
            progressBar.setVisibility(View.INVISIBLE);
            // The scan button is hidden while a scan runs and shown again here, so a second scan
            // cannot be started on top of a running one.
            scan.setVisibility(View.VISIBLE);

            // 关闭自动关闭查询的消息
            handler.removeMessages(1);
        }
    }
}
