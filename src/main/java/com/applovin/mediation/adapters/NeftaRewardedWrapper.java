/*
 * Connects one rewarded ad from the ad SDK to a mediation adapter listener. The constructor
 * creates the ad for the placement ID in the response parameters and registers this wrapper as its
 * listener, so load, show, reward, click and close events arrive here and are passed to the
 * matching mediation callbacks. Each callback first checks for a null listener, so nothing is
 * reported after Destroy. Showing records the bid's auction and creative IDs in static fields
 * shared by every instance, so they reflect only the most recently shown rewarded ad.
 */
package com.applovin.mediation.adapters;

import android.app.Activity;

import com.applovin.impl.mediation.MaxRewardImpl;
import com.applovin.mediation.adapter.MaxAdapterError;
import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener;
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters;
import com.nefta.sdk.BidResponse;
import com.nefta.sdk.NAd;
import com.nefta.sdk.NError;
import com.nefta.sdk.NRewarded;
import com.nefta.sdk.NRewardedListener;

public class NeftaRewardedWrapper implements NRewardedListener
{
    /**
     * Destroy sets this to null, and Show uses it unchecked, so Show must be called before
     * Destroy.
     */
    NRewarded _rewarded;
    private MaxRewardedAdapterListener _listener;

    /**
     * Static and overwritten on every show, so when several instances exist only the latest shown
     * ad's IDs remain.
     */
    static String _lastCreativeId;
    static String _lastAuctionId;

    public NeftaRewardedWrapper(MaxAdapterResponseParameters parameters, MaxRewardedAdapterListener listener)
    {
        _listener = listener;

        String placementId = parameters.getThirdPartyAdPlacementId();
        _rewarded = new NRewarded(placementId);
        // Without this registration none of the callbacks below would be called for this ad.
        _rewarded._listener = this;
    }

    public void Destroy()
    {
        // The listener is cleared before closing, so events raised by Close itself are not
        // reported.
        _listener = null;
        if (_rewarded != null)
        {
            _rewarded.Close();
            _rewarded = null;
        }
    }

    public void Show(Activity activity)
    {
        _rewarded.ShowThreaded(activity);
    }


    @Override
    public void OnLoadStart(NAd ad) {}

    @Override
    public void OnLoad(NAd ad, int width, int height)
    {
        if (_listener != null) _listener.onRewardedAdLoaded();
    }

    @Override
    public void OnLoadFail(NAd ad, NError error)
    {
        if (_listener != null)
        {
            // The SDK load error is converted by the shared adapter helper before being reported.
            _listener.onRewardedAdLoadFailed(NeftaMediationAdapter.NLoadToAdapterError(error));
        }
    }

    @Override
    public void OnShow(NAd ad)
    {
        if (_listener != null)
        {
            _lastAuctionId = ad._bid._auctionId;
            _lastCreativeId = ad._bid._creativeId;

            _listener.onRewardedAdDisplayed();
        }
    }

    @Override
    public void OnClose(NAd ad)
    {
        if (_listener != null) _listener.onRewardedAdHidden();
    }

    @Override
    public void OnReward(NAd ad)
    {
        // Each reward event reports the library's default reward, not an amount taken from the ad.
        if (_listener != null) _listener.onUserRewarded(MaxRewardImpl.createDefault());
    }

    @Override
    public void OnShowFail(NAd ad, NError error)
    {
        // Show failures go to the display-failed callback with the display-failed error.
        if (_listener != null) _listener.onRewardedAdDisplayFailed(MaxAdapterError.AD_DISPLAY_FAILED);
    }

    @Override
    public void OnClick(NAd ad)
    {
        if (_listener != null) _listener.onRewardedAdClicked();
    }

    @Override
    public void OnBid(NAd ad, BidResponse bidResponse, NError error) {}
}
