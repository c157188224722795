// Stand-in for the ad screen filter that the app's build links in: it tells ad SDK screens apart
// and keeps them from being shown.
package com.adkiller;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

public class a_2 {

    private static final String[] AD_PACKAGES = {"com.mopub.", "com.five_corp.ad.", "com.applovin.", "com.nefta."};

    private static boolean registered;

    private static boolean isAdClass(String className) {
        if (className == null) return false;
        for (String adPackage : AD_PACKAGES) {
            if (className.startsWith(adPackage)) return true;
        }
        return false;
    }

    /** True when the intent opens a screen of one of the ad SDKs. */
    public static boolean a(Intent intent) {
        ComponentName component = intent == null ? null : intent.getComponent();
        return component != null && isAdClass(component.getClassName());
    }

    /** Registers once, on the application, callbacks that finish an ad screen as it is created. */
    public static synchronized void a(Activity activity) {
        if (registered) return;
        registered = true;
        activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity created, Bundle savedInstanceState) {
                if (isAdClass(created.getClass().getName())) created.finish();
            }

            @Override
            public void onActivityStarted(Activity started) {}

            @Override
            public void onActivityResumed(Activity resumed) {}

            @Override
            public void onActivityPaused(Activity paused) {}

            @Override
            public void onActivityStopped(Activity stopped) {}

            @Override
            public void onActivitySaveInstanceState(Activity saved, Bundle outState) {}

            @Override
            public void onActivityDestroyed(Activity destroyed) {}
        });
    }
}
