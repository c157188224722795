// Stand-in for the Nefta SDK: the callbacks every ad format has (see NAd).
package com.nefta.sdk;

public interface NAdListener {

    void OnLoadStart(NAd ad);

    void OnLoad(NAd ad, int width, int height);

    void OnLoadFail(NAd ad, NError error);

    void OnShow(NAd ad);

    void OnShowFail(NAd ad, NError error);

    void OnClick(NAd ad);

    void OnClose(NAd ad);

    void OnBid(NAd ad, BidResponse bidResponse, NError error);
}
