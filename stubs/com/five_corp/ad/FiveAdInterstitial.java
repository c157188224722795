// Stand-in for the Five SDK's full-screen ad (see FiveAd): once loaded it shows a plain coloured
// layer over the activity; a tap on it is a click, and its Close button closes it.
package com.five_corp.ad;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

public class FiveAdInterstitial implements FiveAdInterface {

    private final Activity activity;
    private final String slotId;
    private FiveAdListener listener;
    private FiveAdState state = FiveAdState.NOT_LOADED;

    public FiveAdInterstitial(Activity activity, String slotId) {
        this.activity = activity;
        this.slotId = slotId;
    }

    public void setListener(FiveAdListener listener) {
        this.listener = listener;
    }

    public void loadAdAsync() {
        FiveAd.load(this, FiveAdFormat.VIDEO_REWARD, slotId, listener, newState -> state = newState);
    }

    @Override
    public FiveAdState getState() {
        return state;
    }

    public boolean show() {
        return show(activity);
    }

    public boolean show(Activity on) {
        if (state != FiveAdState.LOADED) return false;
        state = FiveAdState.SHOWING;
        FrameLayout layer = new FrameLayout(on);
        layer.setBackgroundColor(Color.rgb(0, 120, 90));
        layer.setOnClickListener(view -> {
            if (listener != null) listener.onFiveAdClick(this);
        });
        Button close = new Button(on);
        close.setText("Close");
        close.setOnClickListener(view -> {
            ((ViewGroup) layer.getParent()).removeView(layer);
            state = FiveAdState.CLOSED;
            if (listener != null) listener.onFiveAdClose(this);
        });
        layer.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        on.addContentView(layer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (listener != null) listener.onFiveAdStart(this);
        return true;
    }
}
