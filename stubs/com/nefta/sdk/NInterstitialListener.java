// Stand-in for the Nefta SDK's interstitial callbacks (see NAd).
package com.nefta.sdk;

public interface NInterstitialListener extends NAdListener {
}
