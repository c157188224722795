/*
 * Gives the Unity side one object for audio, advertising ID, network, device, stored preferences,
 * the ad web view and open measurement, reaching Android through the current Unity activity.
 * initializeAndroidPlugin must run first: it creates every helper, registers the phone-state
 * receiver, gives the audio controller a context, starts the asynchronous user-agent lookup and
 * only then sets the initialized flag. The measurement and most audio methods check that flag and
 * return false, 1.0 or nothing before initialization. The other methods call their helpers
 * directly. The user agent is read once on the main thread and cached in a volatile field, with a
 * fallback until it arrives.
 */
package com.evtavio.androidaudiomobplugin;

import android.app.Activity;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebSettings;

import com.evtavio.androidaudiomobplugin.om.OpenMeasurement;
import com.unity3d.player.UnityPlayer;

public class EvtavioAndroidPlugin {

    /**
     * Becomes true only as the last step of initializeAndroidPlugin; only the measurement and
     * volume/focus methods check it.
     */
    private boolean isAndroidPluginInitialized = false;
    private AudioController audioControllerReference;
    private AdvertisingIdUtils advertisingIdUtilsReference;
    private NetworkUtils networkUtilsReference;
    private SharedPreferenceUtils sharedPreferenceUtils;
    private DeviceUtils deviceUtils;
    private UserInterfaceUtils userInterfaceUtils;
    private OpenMeasurement openMeasurement;
    private CallHandlingUtils callHandlingUtils;
    /**
     * volatile because the main-looper task writes it while getUserAgent may read it from another
     * thread; it stays null until a lookup succeeds.
     */
    private volatile String cachedUserAgentString = null;

    private void fetchCachedUserAgentString() {
        // After a value is cached, no further lookup is posted.
        if (cachedUserAgentString != null) return;

        final Activity activity = UnityPlayer.currentActivity;
        // With no current activity there is no context to ask, so the cache stays null and
        // getUserAgent uses its fallback.
        if (activity == null) return;

        // The lookup runs later on the main thread, so this method returns before any value is
        // cached.
        new Handler(Looper.getMainLooper()).post(() -> {
            // Any Throwable from the lookup is caught and ignored, which leaves the cache null.
            try {
                String userAgentString = WebSettings.getDefaultUserAgent(activity.getApplicationContext());
                // A null or empty result does not overwrite the cache, so getUserAgent keeps using
                // its fallback.
                if (userAgentString != null && !userAgentString.isEmpty()) {
                    cachedUserAgentString = userAgentString;
                }
            } catch (Throwable throwable) {
            }
        });
    }

    private void fetchCachedValues() {
        fetchCachedUserAgentString();
    }

    // Initialize Android Plugin

    public void initializeAndroidPlugin() {

        audioControllerReference = new AudioController();
        advertisingIdUtilsReference = new AdvertisingIdUtils();
        networkUtilsReference = new NetworkUtils();
        sharedPreferenceUtils = new SharedPreferenceUtils();
        deviceUtils = new DeviceUtils();
        userInterfaceUtils = new UserInterfaceUtils();
        callHandlingUtils = new CallHandlingUtils();

        // Register incoming call broadcast receiver.
        IntentFilter phoneStateFilter = new IntentFilter();
        phoneStateFilter.addAction("android.intent.action.PHONE_STATE");
        // The receiver is registered on the application context for phone-state broadcasts, so
        // call events reach callHandlingUtils.
        UnityPlayer.currentActivity.getApplicationContext().registerReceiver(callHandlingUtils, phoneStateFilter);

        audioControllerReference.setAudioManager(UnityPlayer.currentActivity.getApplicationContext());

        openMeasurement = new OpenMeasurement();

        // The user agent may still be missing right after this returns, because the lookup runs
        // asynchronously.
        fetchCachedValues();

        // Set last so the guarded methods stay disabled until every helper above exists.
        isAndroidPluginInitialized = true;
    }

    // Fetch Advertising ID Asynchronously

    public void fetchAdvertisingIdAsync() {

        advertisingIdUtilsReference.fetchAdvertisingIdAsync(UnityPlayer.currentActivity.getApplicationContext());
    }

    // Get Advertising ID

    public String getAdvertisingId() {

        return advertisingIdUtilsReference.getAdvertisingIdString();
    }

    // Get Advertising ID Fetching Complete Status

    public boolean getAdvertisingIdFetchCompleted() {

        return advertisingIdUtilsReference.isFetchComplete();
    }

    // Get Carrier Name

    public String getCarrierName() {

        return networkUtilsReference.getCarrierName(UnityPlayer.currentActivity.getApplicationContext());
    }

    // Get Device Model

    public String getDeviceModel() {

        return networkUtilsReference.getDeviceModel();
    }

    // Get Network Type

    public String getNetworkType() {

        return networkUtilsReference.getNetworkType(UnityPlayer.currentActivity.getApplicationContext());
    }

    // Get User Agent

    public String getUserAgent() {
        if (cachedUserAgentString == null || cachedUserAgentString.isEmpty()) {
            // Fall back to the system property if the cache is not ready.
            String userAgentString = System.getProperty("http.agent");
            // If the system property is missing too, the fixed "Android" is returned, so this
            // method never returns null or an empty string.
            if (userAgentString == null || userAgentString.isEmpty()) userAgentString = "Android";
            return userAgentString;
        }
        return cachedUserAgentString;
    }

    // Get Primary Language

    public String getPrimaryLanguage() {

        return deviceUtils.getPrimaryLanguage();
    }

    // Get Secondary Languages

    public String[] getSecondaryLanguages() {

        return deviceUtils.getSecondaryLanguages();
    }

    // Share Preferences Utils

    public boolean hasSharedPreferenceValue(String keyString) {

        // The preference helpers receive the current activity's application context on each call,
        // so an activity must exist.
        return sharedPreferenceUtils.HasSharedPreferenceValue(keyString, UnityPlayer.currentActivity.getApplicationContext());
    }

    public int readSharedPreferenceIntValue(String keyString) {

        return sharedPreferenceUtils.ReadSharedPreferenceIntValue(keyString, UnityPlayer.currentActivity.getApplicationContext());
    }

    public String readSharedPreferenceStringValue(String keyString) {

        return sharedPreferenceUtils.ReadSharedPreferenceStringValue(keyString, UnityPlayer.currentActivity.getApplicationContext());
    }

    // Show Web View

    public void showWebView(String webViewSourceUrl, int customSkipOffsetInSeconds, float viewportRectWidthPercentage, float viewportRectHeightPercentage, float widthPercentage, float heightPercentage, String skipOverlayButtonColor) {

        // All arguments are forwarded unchanged to the UI helper, which interprets the skip offset
        // and the percentages.
        userInterfaceUtils.loadWebView(webViewSourceUrl, customSkipOffsetInSeconds, viewportRectWidthPercentage, viewportRectHeightPercentage, widthPercentage, heightPercentage, skipOverlayButtonColor);
    }

    public void showWebViewSkipButton() {

        userInterfaceUtils.showSkipButton();
    }

    public void showWebViewMuteButton() {

        userInterfaceUtils.showWebViewMuteButton();
    }

    public void showWebViewUnmuteButton() {

        userInterfaceUtils.showWebViewUnmuteButton();
    }

    // Hide Web View

    public void hideWebView() {

        userInterfaceUtils.disposeWebView();
    }

    // Update Countdown on Web View

    public void updateCountdown(float currentTime, float remainingTime) {

        userInterfaceUtils.updateCountdown(currentTime, remainingTime);
    }

    // Set Web View Native Icons

    public void setWebViewNativeIcons(byte[] infoIconByteArray, byte[] skipIconByteArray, byte[] muteIconByteArray, byte[] unmuteIconByteArray) {

        userInterfaceUtils.parseInfoAndSkipAndMuteAndUnmuteButtonIcons(infoIconByteArray, skipIconByteArray, muteIconByteArray, unmuteIconByteArray);
    }

    // Start Open Measurement

    public boolean startOpenMeasurement(String callerScriptUrl) {

        // Returns false here because openMeasurement is still null before initialization.
        if (!isAndroidPluginInitialized) return false;

        // Here the activity itself is passed, not its application context as in most other calls.
        return openMeasurement.start(UnityPlayer.currentActivity, callerScriptUrl);
    }

    // Register Verification Node Resource

    public boolean registerVerificationNode(String verificationParametersUrl, String vendorKey, String verificationParameters) {

        if (!isAndroidPluginInitialized) return false;

        return openMeasurement.registerVerificationNode(verificationParametersUrl, vendorKey, verificationParameters);
    }

    // Start Measurement

    public boolean startMeasurement(float initialVolume, int customSkipOffsetInSeconds, float currentVideoPosition, int evtavioOmIdentifier, int omContent) {

        if (!isAndroidPluginInitialized) return false;

        return openMeasurement.startMeasurement(initialVolume, customSkipOffsetInSeconds, currentVideoPosition, evtavioOmIdentifier, omContent);
    }

    // Record Event

    public boolean recordEvent(int evtavioOmEventType) {

        if (!isAndroidPluginInitialized) return false;

        return openMeasurement.recordEvent(evtavioOmEventType);
    }

    // Stop Measurement

    public boolean stopMeasurement() {

        if (!isAndroidPluginInitialized) return false;

        return openMeasurement.stopMeasurement();
    }

    // Set Volume

    public void setVolume(float volumeValue) {

        // Before initialization the volume change is silently skipped.
        if (!isAndroidPluginInitialized) return;

        audioControllerReference.setDeviceVolume(volumeValue);
    }

    // Get Volume

    public float getVolume() {

        if (!isAndroidPluginInitialized) {
            return 1.0f; // Default i.e. Max.
        }

        return audioControllerReference.getDeviceVolume();
    }

    // Request Audio Focus

    public void requestAudioFocus() {

        if (!isAndroidPluginInitialized)
            return;

        audioControllerReference.requestAudioFocus();
    }

    // Abandon Audio Focus

    public void abandonAudioFocus() {

        if (!isAndroidPluginInitialized) return;

        audioControllerReference.abandonAudioFocus();
    }

    // Are Headphones Connected

    public boolean areHeadphonesConnected() {

        // This method does not check the initialized flag, so it needs initializeAndroidPlugin to
        // have created the audio controller.
        return audioControllerReference.getHeadphonesConnectedState();
    }
}
