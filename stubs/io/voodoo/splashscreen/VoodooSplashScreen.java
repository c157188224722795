// Stand-in for the publisher's splash screen library: a layer over the player with the studio logo,
// if any, and the version text, that removes itself after a short time.
package io.voodoo.splashscreen;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

public class VoodooSplashScreen {

    public static final long DURATION_MILLIS = 2000;

    public static void show(UnityPlayer player, Drawable logo, String version) {
        LinearLayout splash = new LinearLayout(player.getContext());
        splash.setOrientation(LinearLayout.VERTICAL);
        splash.setGravity(Gravity.CENTER);
        splash.setBackgroundColor(Color.WHITE);
        if (logo != null) {
            ImageView logoView = new ImageView(player.getContext());
            logoView.setImageDrawable(logo);
            splash.addView(logoView);
        }
        TextView versionView = new TextView(player.getContext());
        versionView.setTextColor(Color.DKGRAY);
        versionView.setText(version);
        splash.addView(versionView);
        player.addView(splash, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        player.postDelayed(() -> player.removeView(splash), DURATION_MILLIS);
    }
}
