/*
 * Gives AdApi implementations permissive defaults: the tag is ignored, params never count as
 * empty, the ad is always ready and showable, and both type getters report UNKNOWN with no filter
 * data.
 */
package p.haeg.w

import com.appharbr.sdk.engine.adformat.AdDataType

internal abstract class DefaultAdAdapter : AdApi {

    override fun setTag(tag: String?) {
        //ignore
    }

    override fun isEmptyParams(params: AdParams?): Boolean {
        return false
    }

    override fun isReady(): Boolean {
        return true
    }

    override fun getAdType(): RenderType {
        return RenderType.UNKNOWN
    }

    override fun getDataType(): AdDataType {
        return AdDataType.UNKNOWN
    }

    override fun getData(): AdFilterData? {
        return null
    }

    override fun canShow(): Boolean {
        return true
    }
}
