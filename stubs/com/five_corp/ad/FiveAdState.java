// Stand-in for the Five SDK's ad states (see FiveAd).
package com.five_corp.ad;

public enum FiveAdState {
    NOT_LOADED,
    LOADING,
    LOADED,
    SHOWING,
    CLOSED,
    ERROR
}
