package com.evtavio.androidaudiomobplugin;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * Fetches the advertising id on a worker thread, as Google Play services requires; until the fetch
 * completes the id is null.
 */
public class AdvertisingIdUtils {

    /**
     * Volatile, so the caller's thread sees what the worker writes. The id is written before the
     * flag, so a caller that sees the fetch complete also sees the id.
     */
    private volatile String advertisingIdString = null;
    private volatile boolean fetchComplete = false;

    public void fetchAdvertisingIdAsync(final Context context) {
        // Each call starts a new thread.
        new Thread(() -> {
            try {
                advertisingIdString = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
            } catch (Exception exception) {
                Log.w("AdvertisingIdUtils", "Advertising id unavailable", exception);
            } finally {
                // Complete after a failure too, so callers stop waiting.
                fetchComplete = true;
            }
        }, "AdvertisingIdFetch").start();
    }

    public String getAdvertisingIdString() {
        return advertisingIdString;
    }

    public boolean isFetchComplete() {
        return fetchComplete;
    }
}
