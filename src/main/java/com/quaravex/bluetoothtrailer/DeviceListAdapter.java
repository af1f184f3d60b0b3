package com.quaravex.bluetoothtrailer;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Devices found by a scan, each listed once with its name, address and signal strength.
 */
public class DeviceListAdapter extends BaseAdapter {
    private final ArrayList<BluetoothDevice> mDevices = new ArrayList<>();
    private final ArrayList<Integer> mRssis = new ArrayList<>();
    private final LayoutInflater mInflater;

    public DeviceListAdapter(Activity parent) {
        mInflater = parent.getLayoutInflater();
    }

    public void addDevice(BluetoothDevice device, int rssi, byte[] scanRecord) {
        if (!mDevices.contains(device)) {
            mDevices.add(device);
            mRssis.add(rssi);
        }
    }

    public BluetoothDevice getDevice(int index) {
        return index >= 0 && index < mDevices.size() ? mDevices.get(index) : null;
    }

    public void clearList() {
        mDevices.clear();
        mRssis.clear();
    }

    @Override
    public int getCount() {
        return mDevices.size();
    }

    @Override
    public Object getItem(int position) {
        return getDevice(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : mInflater.inflate(R.layout.activity_scanning_item, parent, false);
        BluetoothDevice device = mDevices.get(position);
        ((TextView) row.findViewById(R.id.deviceName)).setText(device.getName());
        ((TextView) row.findViewById(R.id.deviceAddress)).setText(device.getAddress());
        ((TextView) row.findViewById(R.id.deviceRssi)).setText("RSSI: " + mRssis.get(position) + " dBm");
        return row;
    }
}
