/*
 * Builds the app's main activity and sets up the Five network with an app id and the formats
 * "native,interstitial". It then loads and shows a banner and an interstitial through their custom
 * events, using one recorder as every listener. After each step it drains the main looper, so
 * queued work has run before the next step reads state. The banner's view is attached to the
 * content frame by hand after show. The interstitial is closed by clicking the first child of the
 * newest content view.
 */
package com.mopub.mobileads;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

import com.velnolin.drawclimber.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** Does MoPub's part for the Five adapter: initializes the network, loads and shows a banner and an interstitial. */
@RunWith(RobolectricTestRunner.class)
public class FiveExample {

    @Test
    public void bannerAndInterstitial() throws Exception {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        MoPubRecorder recorder = new MoPubRecorder();
        Map<String, String> network = new HashMap<>();
        network.put(FiveAdapterConfiguration.FIVE_APP_ID_KEY, "example-app");
        network.put(FiveAdapterConfiguration.FIVE_AD_FORMAT_KEY, "native,interstitial");
        // The recorder receives the initialization callbacks, and later the banner and
        // interstitial callbacks.
        new FiveAdapterConfiguration().initializeNetwork(activity, network, recorder);
        shadowOf(Looper.getMainLooper()).idle();

        FiveBannerCustomEvent banner = new FiveBannerCustomEvent();
        // The slot id reaches the custom event through the extras of AdData.
        banner.internalLoad(activity, recorder, new AdData.Builder().extras(Collections.singletonMap(FiveAdapterConfiguration.FIVE_SLOT_ID_KEY, "banner")).build());
        shadowOf(Looper.getMainLooper()).idle();
        banner.internalShow(recorder);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(banner.getAdView());

        FiveInterstitialCustomEvent interstitial = new FiveInterstitialCustomEvent();
        interstitial.internalLoad(activity, recorder, new AdData.Builder().extras(Collections.singletonMap(FiveAdapterConfiguration.FIVE_SLOT_ID_KEY, "interstitial")).build());
        shadowOf(Looper.getMainLooper()).idle();
        // The interstitial's lifecycle listener is given onResume with the activity before show is
        // called.
        interstitial.getLifecycleListener().onResume(activity);
        interstitial.internalShow(recorder);
        // Runs any work that show queued, so the overlay exists before the last child of the
        // content frame is taken.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup content = activity.findViewById(android.R.id.content);
        ((ViewGroup) content.getChildAt(content.getChildCount() - 1)).getChildAt(0).performClick();

        recorder.calls.forEach(call -> System.out.println("MoPub listener: " + call));
    }
}
