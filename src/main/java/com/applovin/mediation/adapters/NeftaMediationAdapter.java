/*
 * Serves Nefta interstitial and rewarded ads to MAX through one wrapper per format. Each load
 * builds a fresh wrapper from the response parameters and listener, stores it in the matching
 * field and starts its load. Show then hands the stored wrapper the activity, so a load must come
 * before the show of the same format. Initialization reports success at once, and
 * NLoadToAdapterError translates Nefta error codes into MAX adapter errors. onDestroy releases
 * whichever wrappers exist.
 */
package com.applovin.mediation.adapters;

import android.app.Activity;

import com.applovin.mediation.adapter.MaxAdapterError;
import com.applovin.mediation.adapter.MaxInterstitialAdapter;
import com.applovin.mediation.adapter.MaxRewardedAdapter;
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener;
import com.applovin.mediation.adapter.parameters.MaxAdapterInitializationParameters;
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters;
import com.applovin.sdk.AppLovinSdk;
import com.nefta.sdk.NAd;
import com.nefta.sdk.NError;

/**
 * The adapter that MAX loads by name: it serves Nefta interstitial and rewarded ads through one
 * wrapper of each format.
 */
public class NeftaMediationAdapter extends MediationAdapterBase implements MaxInterstitialAdapter, MaxRewardedAdapter
{
    /**
     * The adapter version is the SDK version with ".0" appended; for example, an SDK version of
     * "1.2" gives "1.2.0".
     */
    private static final String ADAPTER_VERSION = NAd.Version + ".0";

    /**
     * Holds the wrapper from the latest interstitial load; a new load replaces the reference
     * without calling Destroy on the old wrapper.
     */
    private NeftaInterstitialWrapper _interstitial;
    /**
     * Holds the wrapper from the latest rewarded load, replaced in the same way on each load.
     */
    private NeftaRewardedWrapper _rewarded;

    public NeftaMediationAdapter(AppLovinSdk sdk)
    {
        super(sdk);
    }

    @Override
    public void initialize(MaxAdapterInitializationParameters parameters, Activity activity, OnCompletionListener onCompletionListener)
    {
        // Ignores the parameters and activity, and always reports INITIALIZED_SUCCESS with no
        // error message.
        onCompletionListener.onCompletion(InitializationStatus.INITIALIZED_SUCCESS, null);
    }

    @Override
    public String getSdkVersion()
    {
        return NAd.Version;
    }

    @Override
    public String getAdapterVersion()
    {
        return ADAPTER_VERSION;
    }

    @Override
    public void loadInterstitialAd(MaxAdapterResponseParameters parameters, Activity activity, MaxInterstitialAdapterListener listener)
    {
        // The new wrapper is stored before its load starts, so showInterstitialAd finds it.
        _interstitial = new NeftaInterstitialWrapper(parameters, listener);
        _interstitial._interstitial.Load();
    }

    @Override
    public void showInterstitialAd(MaxAdapterResponseParameters parameters, Activity activity, MaxInterstitialAdapterListener listener)
    {
        // Uses the stored wrapper; the parameters and listener passed here are not read.
        _interstitial.Show(activity);
    }

    @Override
    public void loadRewardedAd(MaxAdapterResponseParameters parameters, Activity activity, MaxRewardedAdapterListener listener)
    {
        _rewarded = new NeftaRewardedWrapper(parameters, listener);
        _rewarded._rewarded.Load();
    }

    @Override
    public void showRewardedAd(MaxAdapterResponseParameters parameters, Activity activity, MaxRewardedAdapterListener listener)
    {
        // Uses the wrapper stored by the last loadRewardedAd in the same way.
        _rewarded.Show(activity);
    }

    @Override
    public void onDestroy()
    {
        // Destroys only wrappers that were created, then nulls both fields, so a second onDestroy
        // does nothing.
        if (_interstitial != null) _interstitial.Destroy();
        if (_rewarded != null) _rewarded.Destroy();
        _interstitial = null;
        _rewarded = null;
    }

    /**
     * Maps each listed Nefta error code to its MAX counterpart, such as NoFill to NO_FILL or
     * Timeout to TIMEOUT; any other code gives UNSPECIFIED.
     */
    static MaxAdapterError NLoadToAdapterError(NError error)
    {
        switch (error._code)
        {
            case Request:
                return MaxAdapterError.BAD_REQUEST;
            case Network:
                return MaxAdapterError.NO_CONNECTION;
            case Timeout:
                return MaxAdapterError.TIMEOUT;
            case Response:
                return MaxAdapterError.SERVER_ERROR;
            case NoFill:
                return MaxAdapterError.NO_FILL;
            case InvalidState:
                return MaxAdapterError.INVALID_LOAD_STATE;
            default:
                return MaxAdapterError.UNSPECIFIED;
        }
    }
}
