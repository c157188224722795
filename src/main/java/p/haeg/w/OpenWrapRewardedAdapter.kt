/*
 * Handles OpenWrap rewarded ads mediated through DFP. Config comes from the registry at
 * construction and again on reset. Load and activity-shown events are sent as OpenWrapAction
 * instances through the action dispatcher. When the load action calls back with no WebView, the ad
 * is reported as not verified and is left to be validated on display.
 */
package p.haeg.w

import android.app.Activity
import android.webkit.WebView
import com.appharbr.sdk.adapter.DirectMediationAdNotVerifyReason
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

internal class OpenWrapRewardedAdapter(adNetworkParams: AdNetworkParams) : BaseRewardedAdapter(
    adNetworkParams,
    buildAdConfig(adNetworkParams),
    false
) {
    /**
     * Null when the registry has no config for this SDK and format, or holds one of another type.
     */
    var openWrapConfig: OpenWrapConfig? = null

    init {
        // The config is loaded before initialize so that openWrapConfig is already set for any
        // later dispatch.
        loadConfig()
        initialize(adNetworkParams.adView, adNetworkParams.mediatorExtraData, null, null)
        dataHolder.bindMetaDataId(adNetworkParams.metaDataExtractor?.getMetaDataId())
    }

    fun dispatchAction(data: Any?, funcName: String?, callback: ((WebView?) -> Unit)? = null) {
        // A null target means no action is dispatched, so the callback is never invoked.
        if (data == null) return
        // The md value falls back to 1 when either the config or its details are missing.
        actionDispatcher().dispatch(
            OpenWrapAction(
                adData.scope,
                ActionType.OPEN_WRAP_DFP_REWARDED_MRAID_WV,
                data,
                openWrapConfig?.details?.md ?: 1,
                adViewHandler,
                OpenWrapRewardedAdapter::class.java,
                funcName,
                dataHolder?.params,
                callback
            )
        )
    }

    override fun bindMediationData(adView: Any?, mediatorExtraData: MediatorExtraData?) {
        // The holder is replaced only when both arguments are present and the extractor is a
        // RewardedMetaDataExtractor; otherwise the previous holder stays in place.
        if (adView == null || mediatorExtraData == null) return
        (adData.metaDataExtractor as? RewardedMetaDataExtractor)
            ?.let { metaDataExtractor ->
                adDataHolder = RewardedAdDataHolder(
                    adView,
                    adRequest?.requestConfig?.sources,
                    AdFormat.REWARDED,
                    mediatorExtraData,
                    metaDataExtractor,
                    eventBus
                )
            }

    }

    override fun onActivityShown(activity: Activity?) {
        super.onActivityShown(activity)
        // The shown activity becomes the action's data, tagged with the onAdActivityDisplayed
        // function name.
        dispatchAction(activity, "onAdActivityDisplayed")
    }

    override fun reset() {
        super.reset()
        // Reloading here means a reset picks up whatever config the registry holds at that moment.
        loadConfig()
    }

    override fun onAdLoaded(adNetworkView: Any?) {
        super.onAdLoaded(adNetworkView)
        dispatchAction(adNetworkView, "onAdLoaded") { v ->
            if (v == null) {
                // This runs only when the dispatched action produced no WebView.
                adData.reporter?.reportNotVerified(
                    adData.mediatorExtraData.container,
                    AdFormat.REWARDED,
                    AdSdk.OPEN_WRAP_DFP,
                    adData.mediatorExtraData.adUnitId,
                    DirectMediationAdNotVerifyReason.AD_VALIDATED_ON_DISPLAY,
                    adData.mediatorAdId
                )
            }
        }
    }

    fun loadConfig() {
        val config =
            AppHarbrRegistry.instance.getAdConfig(AdSdk.OPEN_WRAP_DFP, AdFormat.REWARDED)
        openWrapConfig = config as? OpenWrapConfig
    }

    companion object {
        /**
         * The request guards one class, the PubMatic full-screen activity, and takes its network
         * SDK from the mediator data.
         */
        fun buildAdConfig(adNetworkParams: AdNetworkParams) = AdRequest(
            AdRequestConfig(
                adNetworkParams.eventBus,
                adNetworkParams.scope,
                adNetworkParams.mediatorExtraData.adNetworkSdk,
                listOf(
                    "com.pubmatic.sdk.webrendering.ui.POBFullScreenActivity",
                    ),
                AdFormat.REWARDED,
                mediatorSdk = adNetworkParams.mediatorExtraData.mediatorSdk,
                adUnitId = adNetworkParams.mediatorExtraData.adUnitId
            )
        )
    }
}
