// Stand-in for the Unity engine's player view: a plain FrameLayout in place of the game's render
// surface, with the static members that the app's Java code uses.
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {

    public static Activity currentActivity;

    public UnityPlayer(Context context) {
        super(context);
        if (context instanceof Activity) currentActivity = (Activity) context;
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    /** How Java talks back to the Unity scripts; with no engine here, each message is logged. */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", "UnitySendMessage " + gameObject + "." + method + "(" + message + ")");
    }
}
