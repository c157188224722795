/*
 * Answers device and connection questions from the system services of the given context: the
 * carrier's name, the device model and the kind of active network. Each call queries the system
 * afresh and keeps no state.
 */
package com.evtavio.androidaudiomobplugin;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.telephony.TelephonyManager;

public class NetworkUtils {

    public String getCarrierName(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Returns the name of the registered network operator as the system reports it.
        return telephonyManager.getNetworkOperatorName();
    }

    public String getDeviceModel() {
        return Build.MODEL;
    }

    /** The active network's transport: "wifi", "cellular", "ethernet", "unknown", or "none" offline. */
    public String getNetworkType(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the capabilities come back null, and the answer is "none".
        NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
        if (capabilities == null) return "none";
        // Checks run in order, so a network carrying more than one transport reports the first
        // match, with wifi before cellular before ethernet.
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) return "wifi";
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) return "cellular";
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) return "ethernet";
        return "unknown";
    }
}
