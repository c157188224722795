// Stand-in for the Five SDK's ad formats (see FiveAd).
package com.five_corp.ad;

public enum FiveAdFormat {
    VIDEO_REWARD,
    CUSTOM_LAYOUT,
    IN_FEED,
    W320_H180
}
