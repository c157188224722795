// Stand-in for the Five SDK's inline ad view (see FiveAd): a plain coloured placeholder that starts
// when it is attached to a window after loading, and reports taps as clicks.
package com.five_corp.ad;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;

public class FiveAdCustomLayout extends FrameLayout implements FiveAdInterface {

    private final String slotId;
    private FiveAdListener listener;
    private FiveAdState state = FiveAdState.NOT_LOADED;

    public FiveAdCustomLayout(Context context, String slotId) {
        super(context);
        this.slotId = slotId;
        setBackgroundColor(Color.rgb(255, 160, 0));
        setOnClickListener(view -> {
            if (listener != null) listener.onFiveAdClick(this);
        });
    }

    public void setListener(FiveAdListener listener) {
        this.listener = listener;
    }

    public void loadAdAsync() {
        FiveAd.load(this, FiveAdFormat.CUSTOM_LAYOUT, slotId, listener, newState -> state = newState);
    }

    @Override
    public FiveAdState getState() {
        return state;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (state == FiveAdState.LOADED && listener != null) {
            listener.onFiveAdStart(this);
            listener.onFiveAdImpressionImage(this);
        }
    }
}
