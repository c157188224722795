// Stand-in for the Nefta ad SDK (an ad service, not served): an ad of a placement loads on the main
// looper and shows as a plain coloured layer over the activity; it fetches no real ads.
package com.nefta.sdk;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import java.util.UUID;

public abstract class NAd {

    public static final String Version = "4.2.3";

    public final String _placementId;
    public BidResponse _bid;
    private boolean loaded;
    private FrameLayout shownLayer;

    protected NAd(String placementId) {
        _placementId = placementId;
    }

    abstract NAdListener listener();

    /** Called as a shown ad closes, before the close is reported. */
    void onClosing() {}

    public void Load() {
        new Handler(Looper.getMainLooper()).post(() -> {
            NAdListener listener = listener();
            if (listener != null) listener.OnLoadStart(this);
            if (_placementId == null || _placementId.isEmpty()) {
                if (listener != null) listener.OnLoadFail(this, new NError(NError.Code.Request, "No placement id"));
                return;
            }
            _bid = new BidResponse(UUID.randomUUID().toString(), UUID.randomUUID().toString());
            loaded = true;
            DisplayMetrics screen = Resources.getSystem().getDisplayMetrics();
            if (listener != null) {
                listener.OnBid(this, _bid, null);
                listener.OnLoad(this, screen.widthPixels, screen.heightPixels);
            }
        });
    }

    public void ShowThreaded(Activity activity) {
        activity.runOnUiThread(() -> {
            NAdListener listener = listener();
            if (!loaded || shownLayer != null) {
                if (listener != null) listener.OnShowFail(this, new NError(NError.Code.InvalidState, "Ad is not ready"));
                return;
            }
            shownLayer = new FrameLayout(activity);
            shownLayer.setBackgroundColor(Color.rgb(120, 40, 160));
            shownLayer.setOnClickListener(view -> {
                if (listener() != null) listener().OnClick(this);
            });
            Button close = new Button(activity);
            close.setText("Close");
            close.setOnClickListener(view -> Close());
            shownLayer.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
            activity.addContentView(shownLayer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            if (listener != null) listener.OnShow(this);
        });
    }

    public void Close() {
        loaded = false;
        if (shownLayer == null) return;
        ((ViewGroup) shownLayer.getParent()).removeView(shownLayer);
        shownLayer = null;
        onClosing();
        if (listener() != null) listener().OnClose(this);
    }
}
