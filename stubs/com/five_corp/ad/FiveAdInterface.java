// Stand-in for the Five SDK's common ad interface (see FiveAd).
package com.five_corp.ad;

public interface FiveAdInterface {

    FiveAdState getState();
}
