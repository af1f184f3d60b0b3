package com.quaravex.bluetoothtrailer;

import android.app.Activity;
import android.bluetooth.BluetoothGattService;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The connected device's services, in the order the device gives them, listed by UUID.
 */
public class ServicesListAdapter extends BaseAdapter {
    private final ArrayList<BluetoothGattService> mServices = new ArrayList<>();
    private final LayoutInflater mInflater;

    public ServicesListAdapter(Activity parent) {
        mInflater = parent.getLayoutInflater();
    }

    public void addService(BluetoothGattService service) {
        mServices.add(service);
    }

    public BluetoothGattService getService(int index) {
        return index >= 0 && index < mServices.size() ? mServices.get(index) : null;
    }

    public void clearList() {
        mServices.clear();
    }

    @Override
    public int getCount() {
        return mServices.size();
    }

    @Override
    public Object getItem(int position) {
        return getService(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : mInflater.inflate(R.layout.peripheral_list_services_item, parent, false);
        ((TextView) row.findViewById(R.id.peripheral_list_services_uuid)).setText(mServices.get(position).getUuid().toString());
        return row;
    }
}
