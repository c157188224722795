// Stand-in for the Nefta SDK's bid of a loaded ad (see NAd).
package com.nefta.sdk;

public class BidResponse {

    public final String _auctionId;
    public final String _creativeId;

    public BidResponse(String auctionId, String creativeId) {
        _auctionId = auctionId;
        _creativeId = creativeId;
    }
}
