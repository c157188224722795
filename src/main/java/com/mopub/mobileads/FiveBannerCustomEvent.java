/*
 * Shows a Five custom-layout ad as a MoPub inline view. load reads the slot id from the ad extras,
 * creates a FiveAdCustomLayout with this object as its listener, and starts an asynchronous load.
 * The SDK callbacks then drive MoPub's load and interaction listeners, and getAdView gives MoPub
 * that same layout. MoPub's automatic tracking is turned off, so impressions and clicks are
 * reported here by hand. The Five SDK must already have been initialized elsewhere, because
 * checkAndInitializeSdk only checks for it.
 */
package com.mopub.mobileads;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.five_corp.ad.FiveAd;
import com.five_corp.ad.FiveAdCustomLayout;
import com.five_corp.ad.FiveAdInterface;
import com.five_corp.ad.FiveAdListener;
import com.five_corp.ad.FiveAdState;
import com.mopub.common.LifecycleListener;
import com.mopub.common.logging.MoPubLog;
import com.mopub.common.util.Views;

@Keep
public class FiveBannerCustomEvent extends BaseAd implements FiveAdListener {

    private static final String ADAPTER_NAME = FiveBannerCustomEvent.class.getSimpleName();

    @Nullable
    private FiveLifecycleListener mLifecycleListener;
    /**
     * Set by load and used as the log tag. It stays null until load runs, or when the extras lack
     * a slot id.
     */
    private String lateFiveSlotId;
    private FiveAdCustomLayout lateFiveAd;
    /**
     * Guards the lazy creation in getLifecycleListener.
     */
    private final Object lock = new Object();

    /**
     * Both the image-impression and start callbacks call logImpression, and this flag limits
     * onAdImpression to once per instance. If no interaction listener exists yet, the flag stays
     * false, so a later callback can still report.
     */
    private boolean mIsImpressed = false;

    private void logImpression() {
        if (!this.mIsImpressed && this.mInteractionListener != null) {
            this.mIsImpressed = true;
            this.mInteractionListener.onAdImpression();
        }

    }

    @Override
    protected boolean checkAndInitializeSdk(@NonNull Activity launcherActivity, @NonNull AdData adData) throws Exception {
        if (FiveAd.isInitialized()) {
            return true;
        }

        // This method never initializes the SDK itself. The exception signals that initialization
        // through the adapter configuration has not happened.
        throw new Exception("Five SDK has not been initialized yet");
    }

    @NonNull
    @Override
    protected String getAdNetworkId() {
        // Returns an empty string rather than null to honour @NonNull before load or after a
        // missing slot id.
        return lateFiveSlotId != null ? lateFiveSlotId : "";
    }

    @Override
    public View getAdView() {
        // Null until load has created the layout.
        return lateFiveAd;
    }

    @Nullable
    @Override
    protected LifecycleListener getLifecycleListener() {
        // Creation is locked so that concurrent callers share a single listener instance. The read
        // after the block returns that instance.
        synchronized (lock) {
            if (mLifecycleListener == null) {
                mLifecycleListener = new FiveLifecycleListener();
            }
        }

        return mLifecycleListener;
    }

    protected boolean isReady() {
        if (lateFiveAd == null) {
            return false;
        }
        // Only the LOADED state counts as ready. onFiveAdError uses this to tell show failures
        // from load failures.
        return lateFiveAd.getState() == FiveAdState.LOADED;
    }

    @Override
    protected void load(@NonNull Context context, @NonNull AdData adData) {

        lateFiveSlotId = adData.getExtras().get(FiveAdapterConfiguration.FIVE_SLOT_ID_KEY);
        // Without a slot id no ad object is created, and the load fails at once with a
        // configuration error.
        if (lateFiveSlotId == null) {
            MoPubLog.log(lateFiveSlotId, MoPubLog.AdapterLogEvent.CUSTOM, ADAPTER_NAME, "error", "Extras should contain FIVE_SLOT_ID");
            mLoadListener.onAdLoadFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
            return;
        }

        // Turned off because logImpression and onFiveAdClick report these events themselves.
        setAutomaticImpressionAndClickTracking(false);

        lateFiveAd = new FiveAdCustomLayout(context, lateFiveSlotId);
        lateFiveAd.setListener(this);
        // The result arrives later through onFiveAdLoad or onFiveAdError.
        lateFiveAd.loadAdAsync();
    }


    @Override
    protected void onInvalidate() {
        if (lateFiveAd != null) {
            // Detaches the ad view from whatever container MoPub placed it in.
            Views.removeFromParent(lateFiveAd);
        }
    }

    @Override
    public void onFiveAdClick(@NonNull FiveAdInterface fiveAd) {
        MoPubLog.log(lateFiveSlotId, MoPubLog.AdapterLogEvent.CUSTOM, ADAPTER_NAME, "click");
        MoPubLog.log(lateFiveSlotId, MoPubLog.AdapterLogEvent.CLICKED, ADAPTER_NAME);
        if (mInteractionListener != null) mInteractionListener.onAdClicked();
    }

    @Override
    public void onFiveAdClose(@NonNull FiveAdInterface fiveAd) {
        MoPubLog.log(lateFiveSlotId, MoPubLog.AdapterLogEvent.CUSTOM, ADAPTER_NAME, "close");
    }

    @Override
    public void onFiveAdError(@NonNull final FiveAdInterface fiveAd, final FiveAdListener.ErrorCode errorCode) {
        MoPubLog.log(lateFiveSlotId, MoPubLog.AdapterLogEvent.CUSTOM, ADAPTER_NAME, "error", errorCode.name(), errorCode.toInt());

        // Example: a BAD_SLOT_ID error during loading finds the state not LOADED and goes to
        // onAdLoadFailed(MISSING_AD_UNIT_ID). The same error after loading goes to onAdFailed
        // instead.
        if (isReady()) {
            MoPubLog.log(lateFiveSlotId, MoPubLog.AdapterLogEvent.SHOW_FAILED, lateFiveSlotId);
            if (mInteractionListener != null) {
                mInteractionListener.onAdFailed(FiveAdapterConfiguration.getMoPubErrorCode(errorCode));
            }
        } else {
            MoPubLog.log(lateFiveSlotId, MoPubLog.AdapterLogEvent.LOAD_FAILED, lateFiveSlotId);
            if (mLoadListener != null) {
                mLoadListener.onAdLoadFailed(FiveAdapterConfiguration.getMoPubErrorCode(errorCode));
            }
        }
    }

    @Override
    public void onFiveAdImpressionImage(@NonNull FiveAdInterface fiveAd) {
        MoPubLog.log(lateFiveSlotId, MoPubLog.AdapterLogEvent.CUSTOM, ADAPTER_NAME, "impression image");
        // Either this or onFiveAdStart may come first. The once-only flag prevents a second
        // impression.
        logImpression();
    }

    @Override
    public void onFiveAdLoad(@NonNull FiveAdInterface fiveAd) {
        MoPubLog.log(lateFiveSlotId, MoPubLog.AdapterLogEvent.CUSTOM, ADAPTER_NAME, "load");

        MoPubLog.log(lateFiveSlotId, MoPubLog.AdapterLogEvent.LOAD_SUCCESS, ADAPTER_NAME);
        if (mLoadListener != null) mLoadListener.onAdLoaded();
    }

    @Override
    public void onFiveAdPause(@NonNull FiveAdInterface fiveAd) {
        MoPubLog.log(lateFiveSlotId, MoPubLog.AdapterLogEvent.CUSTOM, ADAPTER_NAME, "pause");
    }

    @Override
    public void onFiveAdRecover(@NonNull FiveAdInterface fiveAd) {
        MoPubLog.log(lateFiveSlotId, MoPubLog.AdapterLogEvent.CUSTOM, ADAPTER_NAME, "recover");
    }

    @Override
    public void onFiveAdReplay(@NonNull FiveAdInterface fiveAd) {
        MoPubLog.log(lateFiveSlotId, MoPubLog.AdapterLogEvent.CUSTOM, ADAPTER_NAME, "replay");
    }

    @Override
    public void onFiveAdResume(@NonNull FiveAdInterface fiveAd) {
        MoPubLog.log(lateFiveSlotId, MoPubLog.AdapterLogEvent.CUSTOM, ADAPTER_NAME, "resume");
    }

    @Override
    public void onFiveAdStall(@NonNull FiveAdInterface fiveAd) {
        MoPubLog.log(lateFiveSlotId, MoPubLog.AdapterLogEvent.CUSTOM, ADAPTER_NAME, "stall");
    }

    @Override
    public void onFiveAdStart(@NonNull FiveAdInterface fiveAd) {
        MoPubLog.log(lateFiveSlotId, MoPubLog.AdapterLogEvent.CUSTOM, ADAPTER_NAME, "start");
        logImpression();
    }

    @Override
    public void onFiveAdViewThrough(@NonNull FiveAdInterface fiveAd) {
        MoPubLog.log(lateFiveSlotId, MoPubLog.AdapterLogEvent.CUSTOM, ADAPTER_NAME, "view through");
    }
}
