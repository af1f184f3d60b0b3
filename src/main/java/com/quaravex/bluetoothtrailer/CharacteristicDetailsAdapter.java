package com.quaravex.bluetoothtrailer;

import android.app.Activity;
import android.bluetooth.BluetoothGattCharacteristic;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * One row: the last value read from the chosen characteristic, in hex, decimal and ASCII, with the
 * time it came.
 */
public class CharacteristicDetailsAdapter extends BaseAdapter {
    private final LayoutInflater mInflater;
    private BluetoothGattCharacteristic mCharacteristic = null;
    private String mAsciiValue = "";
    private String mDecimalValue = "";
    private String mHexValue = "";
    private String mTimestamp = "";

    public CharacteristicDetailsAdapter(Activity parent, BleWrapper wrapper) {
        mInflater = parent.getLayoutInflater();
    }

    public void setCharacteristic(BluetoothGattCharacteristic ch) {
        mCharacteristic = ch;
        mAsciiValue = mDecimalValue = mHexValue = mTimestamp = "";
    }

    public BluetoothGattCharacteristic getCharacteristic(int index) {
        return index == 0 ? mCharacteristic : null;
    }

    public void newValueForCharacteristic(BluetoothGattCharacteristic ch, String strValue, int intValue,
                                          byte[] rawValue, String timestamp) {
        if (ch != mCharacteristic) {
            return;
        }
        StringBuilder hex = new StringBuilder("0x");
        for (byte b : rawValue) {
            hex.append(String.format("%02X", b));
        }
        mHexValue = hex.toString();
        mDecimalValue = Integer.toString(intValue);
        mAsciiValue = strValue;
        mTimestamp = timestamp;
    }

    @Override
    public int getCount() {
        return mCharacteristic == null ? 0 : 1;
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
        View row = convertView != null ? convertView : mInflater.inflate(R.layout.peripheral_details_characteristic_item, parent, false);
        ((TextView) row.findViewById(R.id.char_details_hex_value)).setText(mHexValue);
        ((TextView) row.findViewById(R.id.char_details_decimal_value)).setText(mDecimalValue);
        ((TextView) row.findViewById(R.id.char_details_ascii_value)).setText(mAsciiValue);
        ((TextView) row.findViewById(R.id.char_details_timestamp)).setText(mTimestamp);
        return row;
    }
}
