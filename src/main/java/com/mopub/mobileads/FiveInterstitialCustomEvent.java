/*
 * Wraps a Five interstitial as a MoPub fullscreen ad. load needs both a slot id and an Activity
 * context, creates a FiveAdInterstitial with this object as listener, and starts an asynchronous
 * load. show posts the display to the main thread, preferring the activity tracked by the
 * lifecycle listener. SDK callbacks are forwarded to MoPub: a load becomes onAdLoaded, a close
 * becomes onAdDismissed, and errors are split into load or show failures by the ad's state.
 * MoPub's automatic impression and click tracking stays on, so the impression and start callbacks
 * only log.
 */
package com.mopub.mobileads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.five_corp.ad.FiveAd;
import com.five_corp.ad.FiveAdInterface;
import com.five_corp.ad.FiveAdInterstitial;
import com.five_corp.ad.FiveAdListener;
import com.five_corp.ad.FiveAdState;
import com.mopub.common.LifecycleListener;
import com.mopub.common.logging.MoPubLog;

@Keep
public class FiveInterstitialCustomEvent extends BaseAd implements FiveAdListener {

    private static final String ADAPTER_NAME = FiveInterstitialCustomEvent.class.getSimpleName();

    /**
     * Created with the instance, so show can always post its work to the main looper.
     */
    private Handler mainThreadHandler = new Handler(Looper.getMainLooper());

    @Nullable
    private FiveLifecycleListener mLifecycleListener;
    /**
     * Filled by load and used as the log tag. It is null before load.
     */
    private String lateFiveSlotId;
    private FiveAdInterstitial lateFiveAd;
    private final Object lock = new Object();

    private boolean mIsLoaded = false;

    @Nullable
    private Activity getCurrentActivity() {
        // Returns null until getLifecycleListener has created the listener, or while that listener
        // has no activity.
        return mLifecycleListener == null ? null : mLifecycleListener.getCurrentActivity();
    }

    @Override
    protected boolean checkAndInitializeSdk(@NonNull Activity launcherActivity, @NonNull AdData adData) throws Exception {
        if (FiveAd.isInitialized()) {
            return true;
        }

        // The SDK must already be running, since this method never starts it.
        throw new Exception("Five SDK has not been initialized yet");
    }

    @NonNull
    @Override
    protected String getAdNetworkId() {
        return lateFiveSlotId != null ? lateFiveSlotId : "";
    }

    @Nullable
    @Override
    protected LifecycleListener getLifecycleListener() {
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
        return lateFiveAd.getState() == FiveAdState.LOADED;
    }

    @Override
    protected void load(@NonNull Context context, @NonNull AdData adData) {

        // A missing slot id fails the load before any ad object is created.
        lateFiveSlotId = adData.getExtras().get(FiveAdapterConfiguration.FIVE_SLOT_ID_KEY);
        if (lateFiveSlotId == null) {
            MoPubLog.log(lateFiveSlotId, MoPubLog.AdapterLogEvent.CUSTOM, ADAPTER_NAME, "error", "Extras should contain FIVE_SLOT_ID");
            mLoadListener.onAdLoadFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
            return;
        }

        // FiveAdInterstitial is constructed from an Activity, so a plain application context is
        // rejected with a configuration error.
        if (!(context instanceof Activity)) {
            MoPubLog.log(lateFiveSlotId, MoPubLog.AdapterLogEvent.CUSTOM, ADAPTER_NAME, "error", "Should be loading after Activity is available");
            mLoadListener.onAdLoadFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
            return;
        }

        Activity activity = (Activity) context;

        // Left on, unlike the banner, because the impression and start callbacks here only log.
        setAutomaticImpressionAndClickTracking(true);

        lateFiveAd = new FiveAdInterstitial(activity, lateFiveSlotId);
        lateFiveAd.setListener(this);
        lateFiveAd.loadAdAsync();
    }

    @Override
    protected void show() {
        MoPubLog.log(lateFiveSlotId, MoPubLog.AdapterLogEvent.SHOW_ATTEMPTED, ADAPTER_NAME);

        // The activity is captured before posting. When it is null, the show call without an
        // activity is used instead.
        final Activity activity = getCurrentActivity();
        mainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                final boolean success;
                if (activity == null) {
                    success = lateFiveAd.show();
                } else {
                    success = lateFiveAd.show(activity);
                }

                // A successful show is reported as onAdShown. A failure is only logged, and no
                // listener is told.
                if (success) {
                    MoPubLog.log(lateFiveSlotId, MoPubLog.AdapterLogEvent.SHOW_SUCCESS, ADAPTER_NAME);
                    if (mInteractionListener != null) mInteractionListener.onAdShown();
                } else {
                    MoPubLog.log(lateFiveSlotId, MoPubLog.AdapterLogEvent.SHOW_FAILED, ADAPTER_NAME);
                }
            }
        });
    }

    @Override
    protected void onInvalidate() {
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
        // A close from the SDK is what tells MoPub that the fullscreen ad was dismissed.
        if (mInteractionListener != null) mInteractionListener.onAdDismissed();
    }

    @Override
    public void onFiveAdError(@NonNull final FiveAdInterface fiveAd, final FiveAdListener.ErrorCode errorCode) {
        MoPubLog.log(lateFiveSlotId, MoPubLog.AdapterLogEvent.CUSTOM, ADAPTER_NAME, "error", errorCode.name(), errorCode.toInt());

        // As in the banner, an error after the ad reached LOADED counts as a show failure, and any
        // earlier error counts as a load failure. Both use the shared code table.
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
        // Only logged, because MoPub's automatic tracking counts impressions for this ad.
        MoPubLog.log(lateFiveSlotId, MoPubLog.AdapterLogEvent.CUSTOM, ADAPTER_NAME, "impression image");
    }

    @Override
    public void onFiveAdLoad(@NonNull FiveAdInterface fiveAd) {
        MoPubLog.log(lateFiveSlotId, MoPubLog.AdapterLogEvent.CUSTOM, ADAPTER_NAME, "load");

        MoPubLog.log(lateFiveSlotId, MoPubLog.AdapterLogEvent.LOAD_SUCCESS, ADAPTER_NAME);
        // The listener may be absent, in which case a successful load is only logged.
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
    }

    @Override
    public void onFiveAdViewThrough(@NonNull FiveAdInterface fiveAd) {
        MoPubLog.log(lateFiveSlotId, MoPubLog.AdapterLogEvent.CUSTOM, ADAPTER_NAME, "view through");
    }
}
