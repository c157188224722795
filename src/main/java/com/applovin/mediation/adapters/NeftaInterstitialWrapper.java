/*
 * Connects one interstitial ad from the ad SDK to a mediation adapter listener. The constructor
 * creates the ad for the placement ID in the response parameters and registers this wrapper as the
 * ad's listener, so the ad's load, show, click and close events reach the On* methods, which pass
 * each one to the matching mediation callback. Each callback first checks the listener, so events
 * that arrive after Destroy are dropped. On show, the bid's auction and creative IDs go into
 * static fields shared by all instances.
 */
package com.applovin.mediation.adapters;

import android.app.Activity;

import com.applovin.mediation.adapter.MaxAdapterError;
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener;
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters;
import com.nefta.sdk.BidResponse;
import com.nefta.sdk.NAd;
import com.nefta.sdk.NError;
import com.nefta.sdk.NInterstitial;
import com.nefta.sdk.NInterstitialListener;

public class NeftaInterstitialWrapper implements NInterstitialListener
{
    /**
     * Destroy sets this to null, and Show uses it without a check, so Show only works before
     * Destroy.
     */
    NInterstitial _interstitial;
    private MaxInterstitialAdapterListener _listener;

    /**
     * Static, so these hold the values from whichever instance showed last, and they are written
     * only while a listener is attached.
     */
    static String _lastCreativeId;
    static String _lastAuctionId;

    public NeftaInterstitialWrapper(MaxAdapterResponseParameters parameters, MaxInterstitialAdapterListener listener)
    {
        _listener = listener;

        String placementId = parameters.getThirdPartyAdPlacementId();
        _interstitial = new NInterstitial(placementId);
        // This assignment is what sends the ad's callbacks to the On* methods below.
        _interstitial._listener = this;
    }

    public void Destroy()
    {
        // The listener is cleared before Close, so any callback fired during or after closing does
        // nothing.
        _listener = null;
        if (_interstitial != null)
        {
            _interstitial.Close();
            _interstitial = null;
        }
    }

    public void Show(Activity activity)
    {
        _interstitial.ShowThreaded(activity);
    }

    public void OnLoadStart(NAd ad) {}

    public void OnLoad(NAd ad, int width, int height)
    {
        if (_listener != null) _listener.onInterstitialAdLoaded();
    }

    public void OnLoadFail(NAd ad, NError error)
    {
        if (_listener != null)
        {
            // The SDK error is converted by the shared adapter helper, not passed through as is.
            _listener.onInterstitialAdLoadFailed(NeftaMediationAdapter.NLoadToAdapterError(error));
        }
    }

    public void OnShow(NAd ad)
    {
        if (_listener != null)
        {
            _lastAuctionId = ad._bid._auctionId;
            _lastCreativeId = ad._bid._creativeId;

            _listener.onInterstitialAdDisplayed();
        }
    }

    public void OnShowFail(NAd ad, NError error)
    {
        // A show failure is reported through the display-failed callback with the display-failed
        // error.
        if (_listener != null) _listener.onInterstitialAdDisplayFailed(MaxAdapterError.AD_DISPLAY_FAILED);
    }

    public void OnClose(NAd ad)
    {
        if (_listener != null) _listener.onInterstitialAdHidden();
    }

    public void OnClick(NAd ad)
    {
        if (_listener != null) _listener.onInterstitialAdClicked();
    }

    /**
     * Bid results are ignored; only load, show, click and close events are forwarded.
     */
    public void OnBid(NAd ad, BidResponse bidResponse, NError error) {}
}
