package com.evtavio.androidaudiomobplugin;

import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;

/**
 * The device audio that an ad plays through: music stream volume, audio focus and the output
 * devices.
 */
public class AudioController {

    /**
     * Null until setAudioManager is called; every other method needs it set first.
     */
    private AudioManager audioManager;

    /** Kept so that the focus that was requested can be abandoned; focus changes are not acted on. */
    private final AudioManager.OnAudioFocusChangeListener audioFocusChangeListener = focusChange -> {
    };

    public void setAudioManager(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /** Sets the music stream to the given share, 0 to 1, of its maximum. */
    public void setDeviceVolume(float volume) {
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Rounds to the nearest step: 0.5 of a maximum of 15 is 7.5, which sets step 8.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, Math.round(volume * maxVolume), 0);
    }

    /** The music stream's volume as a share, 0 to 1, of its maximum. */
    public float getDeviceVolume() {
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // A maximum of 0 reads as 0 instead of the NaN that 0/0 would give.
        return maxVolume == 0 ? 0f : (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / maxVolume;
    }

    public void requestAudioFocus() {
        // Transient focus asks other audio to give way only while the ad plays.
        audioManager.requestAudioFocus(audioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
    }

    public void abandonAudioFocus() {
        audioManager.abandonAudioFocus(audioFocusChangeListener);
    }

    /** True when a wired, USB or Bluetooth headset or headphones is among the output devices. */
    public boolean getHeadphonesConnectedState() {
        // The built-in speaker and earpiece never count.
        for (AudioDeviceInfo device : audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS)) {
            switch (device.getType()) {
                case AudioDeviceInfo.TYPE_WIRED_HEADSET:
                case AudioDeviceInfo.TYPE_WIRED_HEADPHONES:
                case AudioDeviceInfo.TYPE_USB_HEADSET:
                case AudioDeviceInfo.TYPE_BLUETOOTH_A2DP:
                case AudioDeviceInfo.TYPE_BLUETOOTH_SCO:
                case AudioDeviceInfo.TYPE_BLE_HEADSET:
                    return true;
            }
        }
        return false;
    }
}
