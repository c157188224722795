package com.evtavio.androidaudiomobplugin;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Reads the app's default shared preferences, where consent tools keep values such as
 * IABTCF_TCString.
 */
public class SharedPreferenceUtils {

    public boolean HasSharedPreferenceValue(String keyString, Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).contains(keyString);
    }

    /** A missing key reads as 0. */
    public int ReadSharedPreferenceIntValue(String keyString, Context context) {
        // A key stored as another type throws ClassCastException instead of reading as 0.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(keyString, 0);
    }

    /** A missing key reads as an empty string. */
    public String ReadSharedPreferenceStringValue(String keyString, Context context) {
        // A key stored as another type throws ClassCastException instead of reading as empty.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(keyString, "");
    }
}
