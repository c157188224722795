package com.velnolin.drawclimber;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;

import com.adkiller.a_2;
import com.savegame.SavesRestoring;
import com.unity3d.player.UnityPlayerActivity;

import io.voodoo.splashscreen.VoodooSplashScreen;

import java.io.IOException;
import java.io.InputStream;

public class MainActivity extends UnityPlayerActivity {

    private static final String STUDIO_LOGO = "studio.png";
    private static final String VOODOO_SAUCE_VERSION = "4.2.0";
    private static final long START_SPLASH_SCREEN_DELAY_MILLIS = 300;
    private static final boolean HAS_STUDIO_LOGO = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        a_2.a(this);
        SavesRestoring.DoSmth(this);
        super.onCreate(savedInstanceState);
        if (HAS_STUDIO_LOGO) {
        mUnityPlayer.postDelayed(new Runnable() {
            @Override
            public void run() {
                Drawable studioLogo = null;
                try (InputStream logoStream = getAssets().open(STUDIO_LOGO)) {
                    studioLogo = Drawable.createFromStream(logoStream, null);
                } catch (IOException e) {
                    // Missing logo: the splash screen is shown without one
                }
                VoodooSplashScreen.show(mUnityPlayer, studioLogo, VOODOO_SAUCE_VERSION);
            }
        }, START_SPLASH_SCREEN_DELAY_MILLIS);
        }
    }

    @Override
    public void startActivity(Intent intent, Bundle options) {
        // Intents rejected by the filter are only logged, never started
        if (a_2.a(intent))
            Log.e("by_ModderX", "(第1种)");
        else
            super.startActivity(intent, options);
    }
}
