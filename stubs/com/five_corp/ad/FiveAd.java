// Stand-in for the Five ad network's SDK (an ad service, not served): it keeps the configuration and
// loads a slot's ad on the main looper, refusing before initialize; it fetches no real ads.
package com.five_corp.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.function.Consumer;

public class FiveAd {

    private static final int SDK_VERSION = 20210401;

    private static FiveAdConfig config;

    public static synchronized void initialize(Context context, FiveAdConfig adConfig) {
        config = adConfig;
    }

    public static synchronized boolean isInitialized() {
        return config != null;
    }

    public static int getSdkVersion() {
        return SDK_VERSION;
    }

    /** Loads the slot's ad of the given format: the outcome reaches the listener through the main looper. */
    static void load(FiveAdInterface ad, FiveAdFormat format, String slotId, FiveAdListener listener, Consumer<FiveAdState> state) {
        state.accept(FiveAdState.LOADING);
        new Handler(Looper.getMainLooper()).post(() -> {
            FiveAdListener.ErrorCode error = null;
            if (!isInitialized() || !config.formats.contains(format)) error = FiveAdListener.ErrorCode.INVALID_STATE;
            else if (config.appId == null || config.appId.isEmpty()) error = FiveAdListener.ErrorCode.BAD_APP_ID;
            else if (slotId == null || slotId.isEmpty()) error = FiveAdListener.ErrorCode.BAD_SLOT_ID;
            if (error != null) {
                state.accept(FiveAdState.ERROR);
                if (listener != null) listener.onFiveAdError(ad, error);
                return;
            }
            state.accept(FiveAdState.LOADED);
            if (listener != null) listener.onFiveAdLoad(ad);
        });
    }
}
