package com.quaravex.bluetoothtrailer;

import android.app.Activity;
import android.bluetooth.BluetoothGattCharacteristic;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The characteristics of one service, listed by UUID.
 */
public class CharacteristicsListAdapter extends BaseAdapter {
    private final ArrayList<BluetoothGattCharacteristic> mCharacteristics = new ArrayList<>();
    private final LayoutInflater mInflater;

    public CharacteristicsListAdapter(Activity parent) {
        mInflater = parent.getLayoutInflater();
    }

    public void addCharacteristic(BluetoothGattCharacteristic ch) {
        mCharacteristics.add(ch);
    }

    public BluetoothGattCharacteristic getCharacteristic(int index) {
        return index >= 0 && index < mCharacteristics.size() ? mCharacteristics.get(index) : null;
    }

    public void clearList() {
        mCharacteristics.clear();
    }

    @Override
    public int getCount() {
        return mCharacteristics.size();
    }

    @Override
    public Object getItem(int position) {
        return getCharacteristic(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : mInflater.inflate(R.layout.peripheral_list_characteristic_item, parent, false);
        ((TextView) row.findViewById(R.id.peripheral_list_characteristic_uuid)).setText(mCharacteristics.get(position).getUuid().toString());
        return row;
    }
}
