/*
 * Drives the Nefta adapter for MAX under Robolectric. Setup builds a fresh activity and an adapter
 * that is already initialized, then clears the recorder after checking the single initialization
 * callback, so each test's list starts empty. Each test hands the adapter MaxRecorder proxies as
 * parameters and listeners. Where load results are posted to the main looper, the test runs the
 * looper, then compares the listener call names, in order, with what MAX should have been told.
 */
package com.applovin.mediation.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

import com.applovin.mediation.adapter.MaxAdapter;
import com.applovin.mediation.adapter.MaxAdapterError;
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener;
import com.applovin.mediation.adapter.parameters.MaxAdapterInitializationParameters;
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters;
import com.applovin.sdk.AppLovinSdk;
import com.nefta.sdk.NError;
import com.velnolin.drawclimber.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class NeftaMediationAdapterTest {

    /**
     * One recorder backs every proxy the test creates, so calls from the initialization,
     * interstitial and rewarded listeners all land in one ordered list.
     */
    private final MaxRecorder max = new MaxRecorder();
    private Activity activity;
    private NeftaMediationAdapter adapter;

    @Before
    public void createAndInitialize() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        adapter = new NeftaMediationAdapter(AppLovinSdk.getInstance(activity));
        // The initialization parameters answer a null placement id, and only the completion
        // listener is expected to be called back.
        adapter.initialize(max.as(MaxAdapterInitializationParameters.class, null), activity, max.as(MaxAdapter.OnCompletionListener.class, null));
        assertEquals(Collections.singletonList("onCompletion INITIALIZED_SUCCESS"), max.calls);
        // Clearing here keeps the initialization entry out of every test's expected list.
        max.calls.clear();
    }

    private MaxAdapterResponseParameters placement(String placementId) {
        return max.as(MaxAdapterResponseParameters.class, placementId);
    }

    private static void idle() {
        // Runs every task queued on the main looper, which is where load results are expected to
        // arrive; without it the load callbacks would not be recorded yet.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the shown ad, then its close button. */
    private void clickAndClose() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The shown ad is taken to be the last view added to the activity content, and its first
        // child is treated as the close button.
        ViewGroup ad = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
        ad.performClick();
        ad.getChildAt(0).performClick();
    }

    @Test
    public void interstitialLoadsShowsAndHides() {
        MaxInterstitialAdapterListener listener = max.as(MaxInterstitialAdapterListener.class, null);
        adapter.loadInterstitialAd(placement("inter-1"), activity, listener);
        idle();
        adapter.showInterstitialAd(placement("inter-1"), activity, listener);
        clickAndClose();
        // Clicked has to come before hidden, which is why clickAndClose taps the ad before its
        // close button.
        assertEquals(Arrays.asList("onInterstitialAdLoaded", "onInterstitialAdDisplayed", "onInterstitialAdClicked", "onInterstitialAdHidden"), max.calls);
        // Showing is expected to leave the auction and creative ids of the last interstitial in
        // static wrapper fields.
        assertNotNull(NeftaInterstitialWrapper._lastAuctionId);
        assertNotNull(NeftaInterstitialWrapper._lastCreativeId);
    }

    @Test
    public void rewardedLoadsShowsRewardsAndHides() {
        MaxRewardedAdapterListener listener = max.as(MaxRewardedAdapterListener.class, null);
        adapter.loadRewardedAd(placement("reward-1"), activity, listener);
        idle();
        adapter.showRewardedAd(placement("reward-1"), activity, listener);
        clickAndClose();
        // MaxRecorder drops the argument of onUserRewarded, so only its name appears, between
        // clicked and hidden.
        assertEquals(Arrays.asList("onRewardedAdLoaded", "onRewardedAdDisplayed", "onRewardedAdClicked", "onUserRewarded", "onRewardedAdHidden"), max.calls);
        assertNotNull(NeftaRewardedWrapper._lastAuctionId);
    }

    @Test
    public void loadFailuresAreMapped() {
        // An empty placement id should fail the load with BAD_REQUEST once the looper runs.
        // MaxRecorder records the error as its code, so the entry reads onInterstitialAdLoadFailed
        // followed by that number.
        adapter.loadInterstitialAd(placement(""), activity, max.as(MaxInterstitialAdapterListener.class, null));
        idle();
        assertEquals(Collections.singletonList("onInterstitialAdLoadFailed " + MaxAdapterError.BAD_REQUEST.getCode()), max.calls);

        // This table is indexed by NError.Code ordinal, so it depends on the enum's declaration
        // order and on it having at most seven constants; one more would index past the end.
        MaxAdapterError[] expected = {MaxAdapterError.UNSPECIFIED, MaxAdapterError.BAD_REQUEST, MaxAdapterError.NO_CONNECTION,
                MaxAdapterError.TIMEOUT, MaxAdapterError.SERVER_ERROR, MaxAdapterError.NO_FILL, MaxAdapterError.INVALID_LOAD_STATE};
        for (NError.Code code : NError.Code.values()) {
            assertEquals(expected[code.ordinal()], NeftaMediationAdapter.NLoadToAdapterError(new NError(code, code.name())));
        }
    }

    @Test
    public void showBeforeLoadIsADisplayFailure() {
        adapter.loadInterstitialAd(placement("inter-2"), activity, max.as(MaxInterstitialAdapterListener.class, null));
        // Show is called straight after load, before idle lets the load finish, so display must
        // fail. The null listener passed here means the failure is expected on the listener given
        // at load.
        adapter.showInterstitialAd(placement("inter-2"), activity, null);
        adapter.loadRewardedAd(placement("reward-2"), activity, max.as(MaxRewardedAdapterListener.class, null));
        adapter.showRewardedAd(placement("reward-2"), activity, null);
        int code = MaxAdapterError.AD_DISPLAY_FAILED.getCode();
        assertEquals(Arrays.asList("onInterstitialAdDisplayFailed " + code, "onRewardedAdDisplayFailed " + code), max.calls);
    }

    @Test
    public void nothingIsReportedAfterDestroy() {
        adapter.loadInterstitialAd(placement("inter-3"), activity, max.as(MaxInterstitialAdapterListener.class, null));
        adapter.loadRewardedAd(placement("reward-3"), activity, max.as(MaxRewardedAdapterListener.class, null));
        // Destroy comes before the looper runs, so the pending load results must be dropped and
        // the recorder stays empty.
        adapter.onDestroy();
        idle();
        assertTrue(max.calls.isEmpty());
    }
}
