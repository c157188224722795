/*
 * Verifies Nimbus banner ads by turning the bidding data on adData into a banner handler and an
 * HTML response. After load, that response is rendered in a WebView and handed to the WebView
 * handler, and status never waits.
 */
package p.haeg.w

import android.webkit.WebView
import com.appharbr.sdk.adapter.VerificationStatus
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

internal class NimbusBannerAdapter(adNetworkParams: AdNetworkParams) : BaseAdAdapter(
    adNetworkParams,
    AdRequest(
        AdRequestConfig(
            adNetworkParams.eventBus,
            adNetworkParams.scope,
            adNetworkSdk = AdSdk.NIMBUS,
            classesToGuard = emptyList(),
            format = AdFormat.BANNER,
            mediatorSdk = adNetworkParams.mediatorExtraData.mediatorSdk,
            adUnitId = adNetworkParams.mediatorExtraData.adUnitId,
            AdListener()
        )
    ),
    false
) {

    init {
        // No third initialization argument is passed here.
        initialize(adNetworkParams.adView,adNetworkParams.mediatorExtraData, null)
        adDataHolder.bindMetaDataId(adNetworkParams.metaDataExtractor?.getMetaDataId())
    }

    override fun onAdViewAttached(view: Any?) {
    }

    override fun bindMediationData(adView: Any?, mediatorExtraData: MediatorExtraData?) {
        // When adData carries no bidding, adViewHandler becomes null. The metadata extractor cast
        // assumes a NimbusMetaDataExtractor and throws otherwise.
        this.adViewHandler = adData.bidding?.let { bidding ->
            BannerBidding(
                bidding,
                adData.metaDataExtractor as NimbusMetaDataExtractor,
                mediatorExtraData,
                AdType.NATIVE_BANNER_AD,
                eventBus
            )
        }
    }

    override fun getVerificationStatus(): VerificationStatus {
        return VerificationStatus.DO_NOT_WAIT
    }

    override fun onAdLoaded(adNetworkView: Any?) {
        // Without bidding data the load is ignored completely, and the base class receives the
        // bidding object rather than the network view.
        if (adData.bidding == null) return
        super.onAdLoaded(adData.bidding)
        // The WebView built from the response is passed to webViewHandler only through the
        // callback, which casts it back to WebView.
        WebViewUtils.loadResponse(
            clazz = WebView::class.java,
            response = NimbusResponseProvider.buildResponse(adData),
            delay = 10,
            callback = {
                webViewHandler.handleWebView(it as WebView)
            }
        )
    }
}
