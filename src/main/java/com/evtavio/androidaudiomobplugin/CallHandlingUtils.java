package com.evtavio.androidaudiomobplugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.unity3d.player.UnityPlayer;

/** Tells the Unity scripts when a phone call starts (ringing or off-hook) and when it ends. */
public class CallHandlingUtils extends BroadcastReceiver {

    /**
     * Held per receiver instance, so start and end pair up only for broadcasts this instance
     * receives.
     */
    private boolean isCallActive = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing state reads as null and matches none of the cases.
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        if (TelephonyManager.EXTRA_STATE_RINGING.equals(state) || TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
            // An answered call goes from ringing to off-hook: only its start is told.
            if (!isCallActive) UnityPlayer.UnitySendMessage(UserInterfaceUtils.UNITY_GAME_OBJECT, UserInterfaceUtils.ON_CALL_STARTED, state);
            isCallActive = true;
        } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state) && isCallActive) {
            isCallActive = false;
            UnityPlayer.UnitySendMessage(UserInterfaceUtils.UNITY_GAME_OBJECT, UserInterfaceUtils.ON_CALL_ENDED, state);
        }
    }
}
