// Stand-in for the Nefta SDK's rewarded callbacks (see NAd).
package com.nefta.sdk;

public interface NRewardedListener extends NAdListener {

    void OnReward(NAd ad);
}
