/*
 * The overlay is built as a FrameLayout holding the web view, three buttons and a countdown label.
 * It is sized as a share of the screen and added centered over the activity's content. Every
 * public method posts its work to the UI thread of UnityPlayer.currentActivity, so view fields are
 * only touched there. State outlives each overlay: the decoded icons, the mute/unmute flag and the
 * skip offset. loadWebView therefore restyles a new overlay from them, and icons or mute state may
 * be set before or after it. Button clicks go back to Unity as UnitySendMessage calls on the game
 * object with an empty argument.
 */
package com.evtavio.androidaudiomobplugin;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

/**
 * The ad overlay over the Unity view: a web view with info, skip and mute/unmute buttons and a
 * countdown. Every view is built and changed on the activity's UI thread.
 */
public class UserInterfaceUtils {

    /** The Unity game object that receives the plug-in's messages, and its methods. */
    static final String UNITY_GAME_OBJECT = "EvtavioManager";
    static final String ON_INFO_BUTTON_CLICKED = "OnInfoButtonClicked";
    static final String ON_SKIP_BUTTON_CLICKED = "OnSkipButtonClicked";
    static final String ON_MUTE_BUTTON_CLICKED = "OnMuteButtonClicked";
    static final String ON_UNMUTE_BUTTON_CLICKED = "OnUnmuteButtonClicked";
    static final String ON_CALL_STARTED = "OnCallStarted";
    static final String ON_CALL_ENDED = "OnCallEnded";

    /**
     * Indexes into icons and BUTTON_WORDS; the two arrays must keep this order, so index 2 is the
     * mute icon and the word "Mute".
     */
    private static final int INFO = 0, SKIP = 1, MUTE = 2, UNMUTE = 3;
    private static final String[] BUTTON_WORDS = {"Info", "Skip", "Mute", "Unmute"};

    /**
     * Kept across overlays, so icons parsed before loadWebView still apply to the buttons it
     * builds.
     */
    private final Bitmap[] icons = new Bitmap[4];
    private FrameLayout overlay;
    private WebView webView;
    private Button infoButton;
    private Button skipButton;
    private Button muteButton;
    private TextView countdownText;
    /**
     * Chooses both the icon of the mute button and which message a click sends; true means the
     * mute icon shows and a click sends OnMuteButtonClicked.
     */
    private boolean isMuteButtonShown = true;
    /**
     * Set per overlay; updateCountdown compares the current time against it.
     */
    private int skipOffsetInSeconds;

    private static void onUiThread(Runnable work) {
        // runOnUiThread runs the work at once when already on the UI thread, and otherwise posts
        // it.
        UnityPlayer.currentActivity.runOnUiThread(work);
    }

    public void loadWebView(String url, int customSkipOffsetInSeconds, float viewportRectWidthPercentage, float viewportRectHeightPercentage,
                            float widthPercentage, float heightPercentage, String skipOverlayButtonColor) {
        onUiThread(() -> {
            // Removes any earlier overlay first, so a second load replaces it instead of stacking
            // a new one on top.
            disposeViews();
            Activity activity = UnityPlayer.currentActivity;
            DisplayMetrics screen = activity.getResources().getDisplayMetrics();
            // For example, a 1080×1920 screen with viewport shares 1 and 1 and shares 0.9 and 0.3
            // gives a 972×576 pixel overlay.
            int width = Math.round(screen.widthPixels * viewportRectWidthPercentage * widthPercentage);
            int height = Math.round(screen.heightPixels * viewportRectHeightPercentage * heightPercentage);
            skipOffsetInSeconds = customSkipOffsetInSeconds;

            overlay = new FrameLayout(activity);
            webView = new WebView(activity);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.loadUrl(url);
            overlay.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // overlay must be assigned before addButton, which takes its context from it.
            infoButton = addButton(Gravity.TOP | Gravity.START, ON_INFO_BUTTON_CLICKED);
            muteButton = addButton(Gravity.TOP | Gravity.END, null);
            // The flag is read at click time, so the message follows later calls to the mute and
            // unmute methods.
            muteButton.setOnClickListener(view -> UnityPlayer.UnitySendMessage(UNITY_GAME_OBJECT,
                    isMuteButtonShown ? ON_MUTE_BUTTON_CLICKED : ON_UNMUTE_BUTTON_CLICKED, ""));
            skipButton = addButton(Gravity.BOTTOM | Gravity.END, ON_SKIP_BUTTON_CLICKED);
            // The skip button stays hidden until showSkipButton runs or the countdown passes the
            // skip offset.
            skipButton.setVisibility(View.GONE);
            try {
                skipButton.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(skipOverlayButtonColor)));
            } catch (RuntimeException badColor) {
                // An unparseable colour leaves the default look.
            }
            countdownText = new TextView(activity);
            countdownText.setTextColor(Color.WHITE);
            countdownText.setShadowLayer(2, 1, 1, Color.BLACK);
            overlay.addView(countdownText, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.START));
            // Runs after the three buttons exist, so icons decoded earlier reach them.
            applyIcons();
            activity.addContentView(overlay, new FrameLayout.LayoutParams(width, height, Gravity.CENTER));
        });
    }

    /**
     * A null method name adds the button without a click listener, leaving the caller to set one.
     */
    private Button addButton(int gravity, String unityMethod) {
        Button button = new Button(overlay.getContext());
        if (unityMethod != null) button.setOnClickListener(view -> UnityPlayer.UnitySendMessage(UNITY_GAME_OBJECT, unityMethod, ""));
        overlay.addView(button, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, gravity));
        return button;
    }

    /** A button with an icon shows the icon; one without shows its word. */
    private void applyIcon(Button button, int icon) {
        // A button is null while no overlay exists; the icons stay stored and are applied by the
        // next loadWebView.
        if (button == null) return;
        if (icons[icon] != null) {
            button.setText("");
            button.setBackground(new BitmapDrawable(button.getResources(), icons[icon]));
        } else {
            button.setText(BUTTON_WORDS[icon]);
        }
    }

    private void applyIcons() {
        applyIcon(infoButton, INFO);
        applyIcon(skipButton, SKIP);
        applyIcon(muteButton, isMuteButtonShown ? MUTE : UNMUTE);
    }

    public void showSkipButton() {
        onUiThread(() -> {
            if (skipButton != null) skipButton.setVisibility(View.VISIBLE);
        });
    }

    public void showWebViewMuteButton() {
        onUiThread(() -> {
            isMuteButtonShown = true;
            applyIcon(muteButton, MUTE);
        });
    }

    public void showWebViewUnmuteButton() {
        onUiThread(() -> {
            isMuteButtonShown = false;
            applyIcon(muteButton, UNMUTE);
        });
    }

    /** Shows the remaining whole seconds, and the skip button once the skip offset has passed. */
    public void updateCountdown(float currentTime, float remainingTime) {
        onUiThread(() -> {
            if (countdownText == null) return;
            // Rounds the remaining time up to whole seconds and never shows less than zero: 9.2
            // shows 10, 3.0 shows 3 and -1 shows 0.
            countdownText.setText(String.valueOf((int) Math.ceil(Math.max(remainingTime, 0))));
            // skipButton is set together with countdownText, so it is present here; with an offset
            // of 5, a current time of 6 shows it.
            if (currentTime >= skipOffsetInSeconds) skipButton.setVisibility(View.VISIBLE);
        });
    }

    /** Decodes the four button icons; a missing or undecodable one leaves that button its word. */
    public void parseInfoAndSkipAndMuteAndUnmuteButtonIcons(byte[] infoIcon, byte[] skipIcon, byte[] muteIcon, byte[] unmuteIcon) {
        // Decoding runs on the calling thread; only storing and applying the bitmaps is posted to
        // the UI thread.
        byte[][] iconBytes = {infoIcon, skipIcon, muteIcon, unmuteIcon};
        Bitmap[] decoded = new Bitmap[4];
        for (int i = 0; i < decoded.length; i++) {
            if (iconBytes[i] != null && iconBytes[i].length > 0) {
                decoded[i] = BitmapFactory.decodeByteArray(iconBytes[i], 0, iconBytes[i].length);
            }
        }
        onUiThread(() -> {
            // All four slots are overwritten, so an icon passed as null or empty clears one stored
            // earlier.
            System.arraycopy(decoded, 0, icons, 0, icons.length);
            applyIcons();
        });
    }

    public void disposeWebView() {
        onUiThread(this::disposeViews);
    }

    private void disposeViews() {
        // Without an overlay there is nothing to remove, so repeated disposal does nothing.
        if (overlay == null) return;
        ((ViewGroup) overlay.getParent()).removeView(overlay);
        // The overlay is detached from its parent before the web view is destroyed, and every view
        // field is then cleared.
        webView.destroy();
        overlay = null;
        webView = null;
        infoButton = skipButton = muteButton = null;
        countdownText = null;
    }
}
