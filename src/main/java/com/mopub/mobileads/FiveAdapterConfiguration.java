/*
 * Converts between the server's string map and the Five SDK's FiveAdConfig, and starts the Five
 * SDK once for MoPub mediation. initializeNetwork checks for an app id and builds a config with
 * getFiveAdConfigFromNetworkConfiguration, which uses parseAdFormatsString for the format list. It
 * then posts FiveAd.initialize to the main looper and reports to the listener.
 * createFiveNetworkConfigurationFromFiveAdConfig does the reverse with the same keys, using
 * toStringAdFormats, so its output can be parsed back. getMoPubErrorCode is the shared table that
 * both custom events use to turn SDK error codes into MoPub codes.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.five_corp.ad.FiveAd;
import com.five_corp.ad.FiveAdConfig;
import com.five_corp.ad.FiveAdFormat;
import com.five_corp.ad.FiveAdListener;
import com.mopub.common.BaseAdapterConfiguration;
import com.mopub.common.OnNetworkInitializationFinishedListener;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@Keep
public class FiveAdapterConfiguration extends BaseAdapterConfiguration {

    /**
     * The instance's identity hash is part of the tag, so log lines from different configuration
     * objects can be told apart.
     */
    private final String TAG = FiveAdapterConfiguration.class.getName() + System.identityHashCode(this);

    /**
     * These keys are used for reading the server map, for writing it back in
     * createFiveNetworkConfigurationFromFiveAdConfig, and (FIVE_SLOT_ID) by the custom events'
     * load methods.
     */
    public static final String FIVE_APP_ID_KEY = "FIVE_APP_ID";
    public static final String FIVE_SLOT_ID_KEY = "FIVE_SLOT_ID";
    public static final String FIVE_AD_FORMAT_KEY = "FIVE_AD_FORMATS";
    public static final String FIVE_IS_TEST_KEY = "FIVE_IS_TEST";

    private static final String NETWORK_NAME = "Five";

    /**
     * Created lazily by the first initializeNetwork call that gets past the already-initialized
     * check.
     */
    private Handler mainThreadHandler = null;

    @NonNull
    private static EnumSet<FiveAdFormat> parseAdFormatsString(@Nullable final String formatString) {
        final String name = FiveAdapterConfiguration.class.getName();
        // Callers never get null: null or empty input, or input with no recognised token, yields
        // an empty set.
        final EnumSet<FiveAdFormat> set = EnumSet.noneOf(FiveAdFormat.class);

        if (formatString == null || formatString.isEmpty()) {
            Log.e(name, "Ad format is empty. You must specify at least one ad format.");
            return set;
        }

        // Example: " native, Reward ,foo" splits into three tokens, which give {CUSTOM_LAYOUT,
        // VIDEO_REWARD}; "foo" is logged and skipped. Repeated aliases collapse because the result
        // is a set.
        final String[] formats = formatString.split(",");

        for (final String formatRaw : formats) {
            // Locale.US keeps upper-casing the same on every device locale, so a token such as
            // "in_feed" still matches under a Turkish locale.
            final String format = formatRaw.trim().toUpperCase(Locale.US);

            // NATIVE is accepted as another name for the custom layout format.
            if (format.equals("CUSTOMLAYOUT") || format.equals("CUSTOM_LAYOUT") || format.equals("CUSTOM LAYOUT")
                    || format.equals("NATIVE")) {
                set.add(FiveAdFormat.CUSTOM_LAYOUT);
            } else if (format.equals("REWARD") || format.equals("VIDEOREWARD") || format.equals("VIDEO_REWARD")
                    || format.equals("VIDEO REWARD") || format.equals("INTERSTITIAL")) {
                set.add(FiveAdFormat.VIDEO_REWARD);
            } else if (format.equals("INFEED") || format.equals("IN_FEED") || format.equals("IN FEED")) {
                set.add(FiveAdFormat.IN_FEED);
            } else if (format.equals("W320H180") || format.equals("W320_H180") || format.equals("W320 H180")) {
                set.add(FiveAdFormat.W320_H180);
            } else {
                Log.e(name, "Invalid ad format: " + formatRaw);
            }
        }

        return set;
    }

    @NonNull
    private static FiveAdConfig getFiveAdConfigFromNetworkConfiguration(
            @NonNull final Map<String, String> serverExtras)
    {
        // initializeNetwork only calls this after confirming the key is present, but the mapped
        // value itself may still be null.
        String appId = serverExtras.get(FIVE_APP_ID_KEY);

        final FiveAdConfig fiveAdConfig = new FiveAdConfig(appId);

        // A missing key falls back to VIDEO_REWARD only, while a present but empty value yields an
        // empty set rather than this default.
        if (serverExtras.containsKey(FIVE_AD_FORMAT_KEY)) {
            fiveAdConfig.formats = parseAdFormatsString(serverExtras.get(FIVE_AD_FORMAT_KEY));
        } else {
            fiveAdConfig.formats = EnumSet.of(FiveAdFormat.VIDEO_REWARD);
        }

        if (serverExtras.containsKey(FIVE_IS_TEST_KEY)){
            final String value = serverExtras.get(FIVE_IS_TEST_KEY);
            // Only a case-insensitive "true" changes the config. "false", "1" or null leave isTest
            // as FiveAdConfig set it.
            if ("true".equalsIgnoreCase(value)) { // Test mode is enabled
                fiveAdConfig.isTest = true;
            }
        }

        return fiveAdConfig;
    }

    @NonNull
    private static String toStringAdFormats(@NonNull final EnumSet<FiveAdFormat> formats) {
        // EnumSet iterates in enum declaration order, so the output order is fixed whatever order
        // the formats were added in. An empty set joins to "", which parses back to an empty set.
        final List<String> strings = new ArrayList<>();

        for (final FiveAdFormat format : formats) {
            switch (format) {
                case CUSTOM_LAYOUT:
                    strings.add("CUSTOM_LAYOUT");
                    break;
                case VIDEO_REWARD:
                    strings.add("VIDEO_REWARD");
                    break;
                case IN_FEED:
                    strings.add("IN_FEED");
                    break;
                case W320_H180:
                    strings.add("W320_H180");
                    break;
            }
        }

        return TextUtils.join(",", strings);
    }

    /**
     * Get the adapter configuration using FiveAdConfig to use in the Adapter.
     *
     * @param config The FiveAdConfig
     * @return Map of the key-value pairs use in the Adapter.
     */
    @NonNull
    public static Map<String, String> createFiveNetworkConfigurationFromFiveAdConfig(
            @NonNull  final FiveAdConfig config
    ) {
        // The values use the same keys and spellings that getFiveAdConfigFromNetworkConfiguration
        // accepts, so the map round-trips: {IN_FEED} with isTest true becomes
        // FIVE_AD_FORMATS="IN_FEED" and FIVE_IS_TEST="true".
        final Map<String, String> map = new HashMap<>();

        map.put(FIVE_APP_ID_KEY, config.appId);
        map.put(FIVE_AD_FORMAT_KEY, toStringAdFormats(config.formats));
        map.put(FIVE_IS_TEST_KEY, config.isTest ? "true" : "false");

        return map;
    }

    @NonNull
    @Override
    public String getAdapterVersion() { return "1.4.1.0"; }

    @Nullable
    @Override
    public String getBiddingToken(@NonNull Context context) {
        // No bidding token is offered for this network.
        return null;
    }

    @NonNull
    @Override
    public String getMoPubNetworkName() { return NETWORK_NAME.toLowerCase(Locale.US); }

    @NonNull
    @Override
    public String getNetworkSdkVersion() {
        // The SDK version is only read after initialization. Before that, callers see
        // "unspecified".
        String sdkVersion = "unspecified";
        if (FiveAd.isInitialized()) {
            sdkVersion = Integer.toString(FiveAd.getSdkVersion());
        }

        return sdkVersion;
    }

    /**
     * Codes not listed here fall through to UNSPECIFIED. The five state and storage related codes
     * all collapse into INTERNAL_ERROR.
     */
    public static MoPubErrorCode getMoPubErrorCode(final FiveAdListener.ErrorCode errorCode) {
        switch (errorCode) {
            case NO_CACHED_AD:
                return MoPubErrorCode.NETWORK_NO_FILL;
            case NO_FILL:
                return MoPubErrorCode.NO_FILL;
            case NETWORK_ERROR:
                return MoPubErrorCode.NETWORK_INVALID_STATE;
            case BAD_APP_ID:
                return MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR;
            case BAD_SLOT_ID:
                return MoPubErrorCode.MISSING_AD_UNIT_ID;
            case SUPPRESSED:
                return MoPubErrorCode.CANCELLED;
            case PLAYER_ERROR:
                return MoPubErrorCode.AD_SHOW_ERROR;
            case INVALID_STATE:
            case STORAGE_ERROR:
            case UNSUPPORTED_OS_VERSION:
            case INTERNAL_ERROR:
            case CONTENT_UNAVAILABLE:
                return MoPubErrorCode.INTERNAL_ERROR;
            default:
                return MoPubErrorCode.UNSPECIFIED;
        }
    }

    /**
     * Both helpers report with this class, so the listener can tell which adapter finished.
     */
    private void callOnInitializationSuccess(@NonNull final OnNetworkInitializationFinishedListener listener) {
        listener.onNetworkInitializationFinished(getClass(),
                MoPubErrorCode.ADAPTER_INITIALIZATION_SUCCESS);
    }

    private void callOnInitializationFailure(@NonNull final OnNetworkInitializationFinishedListener listener) {
        listener.onNetworkInitializationFinished(getClass(),
                MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
    }

    @Override
    public void initializeNetwork(@NonNull final Context context,
                                  @Nullable final Map<String, String> configuration,
                                  @NonNull final OnNetworkInitializationFinishedListener listener) {
        // Fast path: if the SDK is already running, success is reported synchronously, and
        // configuration is not needed or even checked.
        if (FiveAd.isInitialized()) {
            callOnInitializationSuccess(listener);
            return;
        }
        if (mainThreadHandler == null) {
            mainThreadHandler = new Handler(Looper.getMainLooper());
        }
        // The app id key is the only requirement. A null map or one without the key is reported as
        // a configuration error right away, on the caller's thread.
        if (configuration != null && configuration.containsKey(FIVE_APP_ID_KEY)) {
            FiveAdConfig fiveAdConfig = FiveAdapterConfiguration.getFiveAdConfigFromNetworkConfiguration(configuration);
            // FiveAd.initialize runs on the main looper, and the listener is notified from the
            // same posted task after initialize returns. The state is checked again because
            // another call may have initialized the SDK between the post and the run.
            mainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (FiveAd.isInitialized()) {
                        callOnInitializationSuccess(listener);
                    } else {
                        FiveAd.initialize(context, fiveAdConfig);
                        callOnInitializationSuccess(listener);
                    }
                }
            });
        } else {
            Log.w(TAG, "Failed to initialize Five SDK via MoPub");
            callOnInitializationFailure(listener);
        }
    }
}
