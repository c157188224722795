/*
 * Tests the Five adapter for MoPub under Robolectric: network initialization and how it turns
 * configuration strings into a FiveAdConfig, the reverse mapping, error-code translation, and the
 * banner and interstitial custom events. Before each test, FiveAd's static config is cleared by
 * reflection so initialization starts fresh, and MainActivity is launched. A MoPubRecorder
 * collects the listener calls as short strings, which are compared in order. Loads are completed
 * by idling the main looper before show or click.
 */
package com.mopub.mobileads;

import static com.mopub.mobileads.FiveAdapterConfiguration.FIVE_AD_FORMAT_KEY;
import static com.mopub.mobileads.FiveAdapterConfiguration.FIVE_APP_ID_KEY;
import static com.mopub.mobileads.FiveAdapterConfiguration.FIVE_IS_TEST_KEY;
import static com.mopub.mobileads.FiveAdapterConfiguration.FIVE_SLOT_ID_KEY;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

import com.five_corp.ad.FiveAd;
import com.five_corp.ad.FiveAdConfig;
import com.five_corp.ad.FiveAdFormat;
import com.five_corp.ad.FiveAdListener.ErrorCode;
import com.mopub.common.logging.MoPubLog;
import com.velnolin.drawclimber.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FiveAdapterTest {

    private final MoPubRecorder recorder = new MoPubRecorder();
    private Activity activity;
    private Field fiveConfig;

    @Before
    public void resetFiveAndLaunch() throws Exception {
        // FiveAd keeps its config in a static field; setting it to null lets initialization run
        // again instead of keeping the previous test's config.
        fiveConfig = FiveAd.class.getDeclaredField("config");
        fiveConfig.setAccessible(true);
        fiveConfig.set(null, null);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void initialize(String formats) {
        Map<String, String> configuration = new HashMap<>();
        configuration.put(FIVE_APP_ID_KEY, "app-1");
        configuration.put(FIVE_AD_FORMAT_KEY, formats);
        configuration.put(FIVE_IS_TEST_KEY, "TRUE");
        new FiveAdapterConfiguration().initializeNetwork(activity, configuration, recorder);
        // Runs the posted initialization work so the configuration is in place before any load.
        idle();
    }

    private static AdData slot(String slotId) {
        // A null slot id gives extras with no slot key at all, which is a different case from a
        // key present with an empty id.
        return new AdData.Builder().extras(slotId == null ? Collections.emptyMap() : Collections.singletonMap(FIVE_SLOT_ID_KEY, slotId)).build();
    }

    @Test
    public void networkInitialization() throws Exception {
        FiveAdapterConfiguration adapter = new FiveAdapterConfiguration();
        assertEquals("unspecified", adapter.getNetworkSdkVersion());
        // An empty configuration map is expected to report ADAPTER_CONFIGURATION_ERROR, the first
        // recorded call.
        adapter.initializeNetwork(activity, Collections.emptyMap(), recorder);
        // Format names are trimmed and matched regardless of case, and unknown ones are skipped:
        // native becomes CUSTOM_LAYOUT, Interstitial becomes VIDEO_REWARD, and bogus is dropped.
        initialize(" native ,Interstitial, bogus");
        FiveAdConfig config = (FiveAdConfig) fiveConfig.get(null);
        assertEquals("app-1", config.appId);
        assertEquals(EnumSet.of(FiveAdFormat.CUSTOM_LAYOUT, FiveAdFormat.VIDEO_REWARD), config.formats);
        assertTrue(config.isTest);
        assertEquals(String.valueOf(FiveAd.getSdkVersion()), adapter.getNetworkSdkVersion());

        // Once a config exists, even a null configuration reports success, giving the third
        // recorded call.
        adapter.initializeNetwork(activity, null, recorder);
        assertEquals(Arrays.asList("initialized ADAPTER_CONFIGURATION_ERROR", "initialized ADAPTER_INITIALIZATION_SUCCESS",
                "initialized ADAPTER_INITIALIZATION_SUCCESS"), recorder.calls);
    }

    @Test
    public void configurationMapFromFiveAdConfig() {
        FiveAdConfig config = new FiveAdConfig("app-2");
        config.formats = EnumSet.of(FiveAdFormat.W320_H180, FiveAdFormat.VIDEO_REWARD);
        Map<String, String> map = FiveAdapterConfiguration.createFiveNetworkConfigurationFromFiveAdConfig(config);
        assertEquals("app-2", map.get(FIVE_APP_ID_KEY));
        // Formats are joined with commas and no spaces, and an unset test flag is written as
        // false.
        assertEquals("VIDEO_REWARD,W320_H180", map.get(FIVE_AD_FORMAT_KEY));
        assertEquals("false", map.get(FIVE_IS_TEST_KEY));
    }

    @Test
    public void errorCodeMapping() {
        ErrorCode[] codes = {ErrorCode.NO_CACHED_AD, ErrorCode.NO_FILL, ErrorCode.NETWORK_ERROR, ErrorCode.BAD_APP_ID,
                ErrorCode.BAD_SLOT_ID, ErrorCode.SUPPRESSED, ErrorCode.PLAYER_ERROR, ErrorCode.STORAGE_ERROR};
        MoPubErrorCode[] expected = {MoPubErrorCode.NETWORK_NO_FILL, MoPubErrorCode.NO_FILL, MoPubErrorCode.NETWORK_INVALID_STATE,
                MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR, MoPubErrorCode.MISSING_AD_UNIT_ID, MoPubErrorCode.CANCELLED,
                MoPubErrorCode.AD_SHOW_ERROR, MoPubErrorCode.INTERNAL_ERROR};
        // The two arrays are paired by index, so both must keep the same order.
        for (int i = 0; i < codes.length; i++) assertEquals(expected[i], FiveAdapterConfiguration.getMoPubErrorCode(codes[i]));
    }

    @Test
    public void bannerLoadsShowsOnceAndInvalidates() throws Exception {
        initialize("native");
        recorder.calls.clear();
        // Debug logging is switched on so the custom event's log lines reach ShadowLog for the
        // checks below.
        MoPubLog.setLogLevel(MoPubLog.LogLevel.DEBUG);
        FiveBannerCustomEvent banner = new FiveBannerCustomEvent();
        banner.internalLoad(activity, recorder, slot("banner-slot"));
        idle();
        banner.internalShow(recorder);
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.addView(banner.getAdView());
        banner.getAdView().performClick();
        // The expected list already has impression before clicked, so this explicit impression
        // callback must add nothing: an impression is reported once.
        banner.onFiveAdImpressionImage(null);
        // An error after a successful load is reported through onAdFailed, not as a load failure,
        // with PLAYER_ERROR mapped to AD_SHOW_ERROR.
        banner.onFiveAdError(null, ErrorCode.PLAYER_ERROR);
        assertEquals(Arrays.asList("loaded", "impression", "clicked", "failed AD_SHOW_ERROR"), recorder.calls);

        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains("FiveBannerCustomEvent")));
        // Log lines must name the banner class and never the interstitial class.
        assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> log.msg.contains("FiveInterstitialCustomEvent")));

        banner.onInvalidate();
        // Invalidation detaches the ad view from the content it was added to.
        assertNull(banner.getAdView().getParent());
    }

    @Test
    public void bannerErrorBeforeLoadIsALoadFailure() throws Exception {
        initialize("native");
        recorder.calls.clear();
        // An empty slot id fails with MISSING_AD_UNIT_ID, while a missing slot key fails with
        // ADAPTER_CONFIGURATION_ERROR and is recorded without the looper being idled.
        new FiveBannerCustomEvent().internalLoad(activity, recorder, slot(""));
        idle();
        new FiveBannerCustomEvent().internalLoad(activity, recorder, slot(null));
        assertEquals(Arrays.asList("load failed MISSING_AD_UNIT_ID", "load failed ADAPTER_CONFIGURATION_ERROR"), recorder.calls);
    }

    @Test
    public void interstitialShowsOnTheCurrentActivityAndDismisses() throws Exception {
        initialize("interstitial");
        recorder.calls.clear();
        FiveInterstitialCustomEvent interstitial = new FiveInterstitialCustomEvent();
        // An application context and a missing slot id each fail the load with
        // ADAPTER_CONFIGURATION_ERROR; only the third call, with an activity and a slot id, loads.
        interstitial.internalLoad(activity.getApplicationContext(), recorder, slot("full-slot"));
        interstitial.internalLoad(activity, recorder, slot(null));
        interstitial.internalLoad(activity, recorder, slot("full-slot"));
        idle();
        Activity current = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A second activity is made current through the lifecycle listener after loading. The ad
        // must be shown on it rather than on the activity given at load, which assertSame on the
        // ad's context checks.
        interstitial.getLifecycleListener().onResume(current);
        interstitial.internalShow(recorder);
        idle();
        ViewGroup content = current.findViewById(android.R.id.content);
        // The ad is the last child of the current activity's content; tapping it records the
        // click, and tapping its first child dismisses it.
        ViewGroup ad = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
        ad.performClick();
        ad.getChildAt(0).performClick();
        List<String> expected = Arrays.asList("load failed ADAPTER_CONFIGURATION_ERROR", "load failed ADAPTER_CONFIGURATION_ERROR",
                "loaded", "shown", "clicked", "dismissed");
        assertEquals(expected, recorder.calls);
        assertSame(current, ad.getContext());
    }
}
