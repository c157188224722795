/*
 * Wraps an Amazon in-app bidding result as a BaseAd, answering each query either from the bid
 * response that AmazonBidResponses finds for the bidding object and mediator data, or straight
 * from the mediator extra data. The ad, view and container getters all return null, and the render
 * type is always HTML. When destroyed, it detaches the hierarchy listener if the bidding object is
 * a ViewGroup, runs the base teardown, and then releases the mediator data.
 */
package p.haeg.w

import android.view.ViewGroup
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.appharbr.sdk.engine.adnetworks.inappbidding.InAppBidding

/**
 * class that holds all the data provided by the mediated SDK of the amazon bidding
 */
internal class AmazonBiddingAd(
    val inAppBidding: InAppBidding,
    val amazonConfig: AmazonConfig,
    val mediatorExtraData: MediatorExtraData?,
    eventBus: EventBus?
) : BaseAd(null,eventBus) {

    /**
     * Content identifier, determined per creative
     */
    override fun getCreativeId(
        objectToSearch: Any?
    ): String {
        // Both this and getBidId repeat the response lookup on every call, and each yields an
        // empty string when no response is found or the field is null.
        return AmazonBidResponses.getResponse(inAppBidding, mediatorExtraData)?.crid ?: ""
    }

    override fun getAdOrNull(): Void? {
        return null
    }

    override fun isEmptyParams(params: AdParams?): Boolean {
        // Null params count as empty too, since isNullOrBlank is true for null, as does a
        // placement made only of whitespace.
        return params?.placement.isNullOrBlank()
    }

    override fun getAdType(): RenderType {
        return RenderType.HTML
    }

    override fun getContainer(): ViewGroup? {
        return mediatorExtraData?.container as? ViewGroup
    }

    /**
     * received via the [MediatorExtraData]
     */
    override fun getAdUnitId(): String {
        return mediatorExtraData?.adUnitId.orEmpty()
    }

    override fun onAdLoaded(data: Any?) {
        // ignore
    }

    override fun getPlacement(): String? {
        return mediatorExtraData?.placement
    }

    /**
     * received via the [MediatorExtraData]
     */
    override fun getAdSize(): AdSize {
        // Without mediator data, or when it returns no size, a banner-format AdSize is built
        // instead.
        return mediatorExtraData?.getAdSize(AdFormat.BANNER) ?: AdSize(AdFormat.BANNER)
    }

    /**
     * falls back to [AdSdk.NONE] when the mediator SDK is not known
     */
    override fun getMediatorSdk(): AdSdk {
        return mediatorExtraData?.mediatorSdk ?: AdSdk.NONE
    }

    override fun getBidId(): String {
        return AmazonBidResponses.getResponse(inAppBidding, mediatorExtraData)?.bidId ?: ""
    }

    override fun getAdSdk(): AdSdk {
        return AdSdk.AMAZON
    }

    override fun clear() {
    }

    override fun getAdViewOrNull(): Void? {
        return null
    }

    override fun getAdContainerOrNull(): Void? {
        return null
    }

    override fun destroy() {
        ((inAppBidding as? ViewGroup)?.setOnHierarchyChangeListener(null))
        // Mediator data is released only after the base teardown has run.
        super.destroy()
        mediatorExtraData?.release()
    }
}
