/*
 * Builds the app's main activity under Robolectric and drives the adapter the way MAX would. It
 * initializes the adapter, then for each format it loads, drains the main looper, shows, and
 * clicks inside the newest view of the content frame. Show must follow load, because the adapter's
 * show methods use the wrapper that its load methods store. After onDestroy the run prints
 * whatever max.calls has gathered, then the rewarded wrapper's static last auction and creative
 * ids.
 */
package com.applovin.mediation.adapters;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

import com.applovin.mediation.adapter.MaxAdapter;
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener;
import com.applovin.mediation.adapter.parameters.MaxAdapterInitializationParameters;
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters;
import com.applovin.sdk.AppLovinSdk;
import com.velnolin.drawclimber.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Does MAX's part for the Nefta adapter: loads and shows an interstitial and a rewarded ad, each closed by its Close button. */
@RunWith(RobolectricTestRunner.class)
public class NeftaExample {

    @Test
    public void interstitialAndRewarded() {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        MaxRecorder max = new MaxRecorder();
        // The adapter is built over the AppLovin SDK instance of this activity.
        NeftaMediationAdapter adapter = new NeftaMediationAdapter(AppLovinSdk.getInstance(activity));
        System.out.println("Nefta SDK " + adapter.getSdkVersion() + ", adapter " + adapter.getAdapterVersion());
        // The adapter reads none of the initialization parameters and calls the completion
        // listener at once with INITIALIZED_SUCCESS, so loading can start straight after.
        adapter.initialize(max.as(MaxAdapterInitializationParameters.class, null), activity, max.as(MaxAdapter.OnCompletionListener.class, null));
        ViewGroup content = activity.findViewById(android.R.id.content);

        // The same parameters object and listener are handed to both load and show of one format.
        MaxAdapterResponseParameters interstitialPlacement = max.as(MaxAdapterResponseParameters.class, "example-interstitial");
        MaxInterstitialAdapterListener interstitialListener = max.as(MaxInterstitialAdapterListener.class, null);
        adapter.loadInterstitialAd(interstitialPlacement, activity, interstitialListener);
        // Runs any work that the load queued on the paused main looper before show is called.
        shadowOf(Looper.getMainLooper()).idle();
        // showInterstitialAd shows the wrapper stored by the preceding loadInterstitialAd and
        // ignores the arguments passed here.
        adapter.showInterstitialAd(interstitialPlacement, activity, interstitialListener);
        ((ViewGroup) content.getChildAt(content.getChildCount() - 1)).getChildAt(0).performClick();

        MaxAdapterResponseParameters rewardedPlacement = max.as(MaxAdapterResponseParameters.class, "example-rewarded");
        MaxRewardedAdapterListener rewardedListener = max.as(MaxRewardedAdapterListener.class, null);
        adapter.loadRewardedAd(rewardedPlacement, activity, rewardedListener);
        shadowOf(Looper.getMainLooper()).idle();
        // The rewarded flow repeats the interstitial steps with the rewarded wrapper; the click
        // below again targets the first child of the last view added to the content frame.
        adapter.showRewardedAd(rewardedPlacement, activity, rewardedListener);
        ((ViewGroup) content.getChildAt(content.getChildCount() - 1)).getChildAt(0).performClick();
        // Destroys both stored wrappers and clears the adapter's fields.
        adapter.onDestroy();

        max.calls.forEach(call -> System.out.println("MAX listener: " + call));
        System.out.println("last auction " + NeftaRewardedWrapper._lastAuctionId + ", creative " + NeftaRewardedWrapper._lastCreativeId);
    }
}
