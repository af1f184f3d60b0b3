package com.quaravex.bluetoothtrailer;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the chosen connector in the app's preferences, so that every screen and a later start see
 * the same choice. The pin type is the checked radio-button id of the settings screen; the
 * connection type is the connector as "1" to "4".
 */
public class AppUtils {
    private static final String PREFS = "bluetoothtrailer";
    private final SharedPreferences prefs;

    public AppUtils(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public int getPinType() {
        return prefs.getInt("pintype", 0);
    }

    public void setPinType(int pinType) {
        prefs.edit().putInt("pintype", pinType).apply();
    }

    /**
     * The seven-pin round connector ("3") until another is stored.
     */
    public String getConnectionType() {
        return prefs.getString("connectiontype", "3");
    }

    /**
     * Storing null removes the choice.
     */
    public void setConnectionType(String connectionType) {
        prefs.edit().putString("connectiontype", connectionType).apply();
    }
}
