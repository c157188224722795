// Stand-in for the Nefta SDK's rewarded ad (see NAd): closing a shown ad rewards the user first.
package com.nefta.sdk;

public class NRewarded extends NAd {

    public NRewardedListener _listener;

    public NRewarded(String placementId) {
        super(placementId);
    }

    @Override
    NAdListener listener() {
        return _listener;
    }

    @Override
    void onClosing() {
        if (_listener != null) _listener.OnReward(this);
    }
}
