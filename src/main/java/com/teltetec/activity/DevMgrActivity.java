/*
 * Lists the devices bound through DeviceViewMgr and lets the user unbind one or make it current.
 * The current device's own view is shown in the content area. The adapter reads directly from
 * DeviceViewMgr, so updateView only has to notify it and swap the content view. Binding through
 * BindActivity, unbinding and selecting each end in updateView. The bind button opens BindActivity
 * with no product filter, so every applicable device is offered.
 */
package com.teltetec.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.teltetec.bluetooth.BluetoothBLE;
import com.teltetec.smartwear.R;
import com.teltetec.utils.UiUtils;
import com.teltetec.view.DeviceViewMgr;
import com.teltetec.view.SmartDevice;

public class DevMgrActivity extends Activity implements View.OnClickListener {

    private ListView list = null;
    private ListAdapter adapter = null;
    private LinearLayout content = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        UiUtils.initActivityContent(this, R.layout.activity_devmgr, R.color.caption_back);
        findViewById(R.id.nav_btn_back).setOnClickListener(this);
        findViewById(R.id.bind).setOnClickListener(this);

        content = findViewById(R.id.content);

        list = findViewById(R.id.device_list);
        adapter = new ListAdapter();
        list.setAdapter(adapter);

        updateView();
    }

    @Override
    protected void onDestroy() {
        // Detaching the current device view lets it be added to another parent later, since an
        // Android view can have only one parent.
        content.removeAllViews();
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.nav_btn_back:
                finish();
                break;

            case R.id.bind:
                BindActivity.start(this, null, new BindActivity.CallBack() {
                    @Override
                    public void onBinded(BluetoothBLE.DeviceInfo dev) {
                        // Refreshes this screen after a successful bind in BindActivity.
                        updateView();
                    }
                });
                break;

            default:
                break;
        }
    }

    private class ListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Count and items are read from DeviceViewMgr on each call, so the list shows its
            // state whenever notifyDataSetChanged runs.
            return DeviceViewMgr.getBindCount();
        }

        @Override
        public Object getItem(int position) {
            return DeviceViewMgr.getBindDev(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            View itemView = LayoutInflater.from(DevMgrActivity.this).inflate(R.layout.adapter_unbind_device, null);

            TextView deviceName = itemView.findViewById(R.id.deviceName);
            TextView deviceMac = itemView.findViewById(R.id.deviceMac);
            TextView deviceType = itemView.findViewById(R.id.deviceType);

            BluetoothBLE.DeviceInfo device = DeviceViewMgr.getBindDev(position).devInfo;
            // The device is stored as a tag on both the row and the unbind label, so the click
            // handlers read it from the clicked view rather than from a position.
            itemView.setTag(device);

            String strName = device.getBluetoothDeviceName();
            // Matched with equals, so the current marker depends on how DeviceInfo defines
            // equality.
            if (DeviceViewMgr.getCurrentBindDev().devInfo.equals(device)) {
                strName += "(当前)";
            }
            deviceName.setText(strName);
            // Shows type name and version together; type "Band" and version 3 give "BandV3". The
            // third label is reused as the unbind button.
            deviceMac.setText(device.getTypeName() + "V" + device.getVersion());
            deviceType.setText("解绑");
            deviceType.setTag(device);
            deviceType.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BluetoothBLE.DeviceInfo device = (BluetoothBLE.DeviceInfo)v.getTag();
                    DeviceViewMgr.removeBindDev(device);
                    // Refreshes both the list and the content area. Which device is current after
                    // removal is left to DeviceViewMgr.
                    updateView();
                }
            });

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BluetoothBLE.DeviceInfo device = (BluetoothBLE.DeviceInfo)v.getTag();
                    // The index is looked up again by device. A negative result, meaning the
                    // device is no longer bound, changes nothing.
                    final int postion = DeviceViewMgr.findDev(device);
                    if (postion >= 0) {
                        DeviceViewMgr.setCurrentBindDev(postion);
                        updateView();
                    }
                }
            });

            return itemView;
        }
    }

    public void updateView() {
        adapter.notifyDataSetChanged();

        SmartDevice dev = DeviceViewMgr.getCurrentBindDev();
        // Clearing before adding keeps at most one device view shown. The area stays empty when
        // there is no current device or it has no view.
        content.removeAllViews();

        if (dev != null && dev.devView != null) {
            content.addView(dev.devView);
        }
    }
}
