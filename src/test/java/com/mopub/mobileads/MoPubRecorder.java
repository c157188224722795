/*
 * Implements MoPub's load, interaction and network-initialization listeners by appending one short
 * string per callback to calls, in arrival order, so tests can compare the whole sequence.
 * Callbacks that carry an error code append the enum constant's name, as in load failed NO_FILL.
 */
package com.mopub.mobileads;

import com.mopub.common.AdapterConfiguration;
import com.mopub.common.OnNetworkInitializationFinishedListener;

import java.util.ArrayList;
import java.util.List;

/** Records the calls that MoPub's listeners get from the Five adapter. */
public class MoPubRecorder implements AdLifecycleListener.LoadListener, AdLifecycleListener.InteractionListener, OnNetworkInitializationFinishedListener {

    /**
     * One list serves all three listener roles, so it also shows the relative order of
     * initialization, load and interaction events.
     */
    public final List<String> calls = new ArrayList<>();

    @Override
    public void onNetworkInitializationFinished(Class<? extends AdapterConfiguration> adapter, MoPubErrorCode code) {
        calls.add("initialized " + code.name());
    }

    @Override
    public void onAdLoaded() {
        calls.add("loaded");
    }

    @Override
    public void onAdLoadFailed(MoPubErrorCode code) {
        calls.add("load failed " + code.name());
    }

    @Override
    public void onAdFailed(MoPubErrorCode code) {
        calls.add("failed " + code.name());
    }

    @Override
    public void onAdShown() {
        calls.add("shown");
    }

    @Override
    public void onAdClicked() {
        calls.add("clicked");
    }

    @Override
    public void onAdImpression() {
        calls.add("impression");
    }

    @Override
    public void onAdDismissed() {
        calls.add("dismissed");
    }
}
