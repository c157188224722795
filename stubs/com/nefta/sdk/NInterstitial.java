// Stand-in for the Nefta SDK's interstitial ad (see NAd).
package com.nefta.sdk;

public class NInterstitial extends NAd {

    public NInterstitialListener _listener;

    public NInterstitial(String placementId) {
        super(placementId);
    }

    @Override
    NAdListener listener() {
        return _listener;
    }
}
