/*
 * Builds the app's main activity and then calls the plug-in's methods in a fixed order, printing
 * each answer. The order is: device facts, shared preferences, volume and audio focus, the
 * web-view overlay, then Open Measurement. The advertising id is fetched off the main thread, and
 * the run polls until the plug-in reports the fetch complete. The overlay is printed while it is
 * still on screen, before hideWebView removes it. Measurement loads its script from a local HTTP
 * server that is stopped at the end.
 */
package com.velnolin.drawclimber;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evtavio.androidaudiomobplugin.EvtavioAndroidPlugin;
import com.evtavio.androidaudiomobplugin.EvtavioAndroidPluginTest;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** Does the Unity scripts' part: calls each method of the audio-ad plug-in and prints the answers. */
@RunWith(RobolectricTestRunner.class)
public class PluginExample {

    @Test
    public void callEachMethod() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        EvtavioAndroidPlugin plugin = new EvtavioAndroidPlugin();
        // initializeAndroidPlugin is called before any other plug-in method.
        plugin.initializeAndroidPlugin();
        // Starts the fetch; the next line polls the completion flag every 10 ms and only then
        // reads the id.
        plugin.fetchAdvertisingIdAsync();
        while (!plugin.getAdvertisingIdFetchCompleted()) Thread.sleep(10);
        System.out.println("advertising id: " + plugin.getAdvertisingId());
        System.out.println("carrier: " + plugin.getCarrierName() + ", model: " + plugin.getDeviceModel() + ", network: " + plugin.getNetworkType());
        // Runs any main-looper work queued so far before the user agent is read.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("user agent: " + plugin.getUserAgent());
        System.out.println("languages: " + plugin.getPrimaryLanguage() + " then " + Arrays.toString(plugin.getSecondaryLanguages()));
        // Prints the IAB TCF consent keys: whether the TC string exists, the gdprApplies integer
        // and the TC string itself.
        System.out.println("has IABTCF_TCString: " + plugin.hasSharedPreferenceValue("IABTCF_TCString") + ", IABTCF_gdprApplies: "
                + plugin.readSharedPreferenceIntValue("IABTCF_gdprApplies") + ", IABTCF_TCString: \"" + plugin.readSharedPreferenceStringValue("IABTCF_TCString") + "\"");

        plugin.setVolume(0.6f);
        System.out.println("volume: " + plugin.getVolume() + ", headphones: " + plugin.areHeadphonesConnected());
        plugin.requestAudioFocus();
        plugin.abandonAudioFocus();

        plugin.showWebView("https://ads.example/audio-ad", 5, 1f, 1f, 0.9f, 0.3f, "#3366FF");
        plugin.updateCountdown(6f, 9.2f);
        plugin.showWebViewUnmuteButton();
        System.out.println("screen with the ad overlay:");
        // Reuses AppExample.print, indented two spaces, to show the overlay inside the content
        // frame.
        AppExample.print(activity.findViewById(android.R.id.content), "  ");
        plugin.hideWebView();

        // The server's port is read back and built into the script URL.
        HttpServer server = EvtavioAndroidPluginTest.serveOmScript();
        // String concatenation evaluates left to right, so the calls run in order: start,
        // verification node, session, impression (0), complete (4), stop.
        System.out.println("measurement start: " + plugin.startOpenMeasurement("http://127.0.0.1:" + server.getAddress().getPort() + "/omsdk.js")
                + ", verification node: " + plugin.registerVerificationNode("https://verify.example/omid.js", "vendor", "{}")
                + ", session: " + plugin.startMeasurement(0.6f, 5, 30f, 1, 3)
                + ", impression: " + plugin.recordEvent(0) + ", complete: " + plugin.recordEvent(4)
                + ", stop: " + plugin.stopMeasurement());
        // Stops the server with no delay once the measurement calls have returned.
        server.stop(0);
    }
}
