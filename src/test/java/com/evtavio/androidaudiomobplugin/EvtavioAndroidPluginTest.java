/*
 * Exercises the audio-ad plugin under Robolectric. Each test launches MainActivity, creates and
 * initializes a new plugin, then adjusts shadowed system services (telephony, connectivity, audio,
 * locale, preferences) and checks what the plugin reads or does. Messages meant for Unity are
 * detected by searching logs under the tag Unity with unityGot. The overlay test reaches the views
 * the plugin adds to the activity content by child index, and the Open Measurement test serves the
 * service script from a local HTTP server.
 */
package com.evtavio.androidaudiomobplugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.os.LocaleList;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.velnolin.drawclimber.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class EvtavioAndroidPluginTest {

    private MainActivity activity;
    private Context context;
    private EvtavioAndroidPlugin plugin;

    @Before
    public void launchAndInitialize() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        context = activity.getApplicationContext();
        plugin = new EvtavioAndroidPlugin();
        // Initialization is expected to register the phone-state receiver that the first test
        // relies on.
        plugin.initializeAndroidPlugin();
    }

    private boolean unityGot(String method, String message) {
        // Matches only the end of each log message, so any prefix the logger adds is ignored; an
        // unmute click, for example, must log text ending in
        // EvtavioManager.OnUnmuteButtonClicked().
        return ShadowLog.getLogsForTag("Unity").stream().anyMatch(log -> log.msg.endsWith("EvtavioManager." + method + "(" + message + ")"));
    }

    @Test
    public void initializeRegistersCallReceiverThatTellsUnity() {
        Intent ringing = new Intent("android.intent.action.PHONE_STATE").putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING);
        context.sendBroadcast(ringing);
        // The second broadcast copies the ringing intent and overwrites only its state extra, so
        // both broadcasts share the same action.
        context.sendBroadcast(new Intent(ringing).putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
        // Broadcast receivers run on the main looper, which must be idled before the logs are
        // searched.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(unityGot("OnCallStarted", "RINGING"));
        assertTrue(unityGot("OnCallEnded", "IDLE"));
    }

    @Test
    public void advertisingIdIsFetchedOnAWorker() throws Exception {
        assertFalse(plugin.getAdvertisingIdFetchCompleted());
        plugin.fetchAdvertisingIdAsync();
        // Polls up to 500 times at 10 ms, about five seconds, because the fetch completes on
        // another thread; 36 characters is the length of a textual UUID.
        for (int i = 0; i < 500 && !plugin.getAdvertisingIdFetchCompleted(); i++) Thread.sleep(10);
        assertEquals(36, plugin.getAdvertisingId().length());
    }

    @Test
    public void carrierModelAndNetworkType() {
        shadowOf(context.getSystemService(TelephonyManager.class)).setNetworkOperatorName("Carrier One");
        ShadowBuild.setModel("Pixel Test");
        ConnectivityManager connectivity = context.getSystemService(ConnectivityManager.class);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        // Gives the active network a Wi-Fi transport so the plugin reports wifi; clearing all
        // networks afterwards leaves no active network, which is reported as none.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), wifi);
        assertEquals("Carrier One", plugin.getCarrierName());
        assertEquals("Pixel Test", plugin.getDeviceModel());
        assertEquals("wifi", plugin.getNetworkType());

        shadowOf(connectivity).clearAllNetworks();
        assertEquals("none", plugin.getNetworkType());
    }

    @Test
    public void userAgentFallsBackUntilTheFetchRuns() {
        String fallback = plugin.getUserAgent();
        // Before the main looper runs, getUserAgent returns a fallback; running the posted tasks
        // lets the fetch replace it with a different, non-empty value.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotEquals(fallback, plugin.getUserAgent());
        assertFalse(plugin.getUserAgent().isEmpty());
    }

    @Test
    public void languagesFollowTheLocaleList() {
        // The first locale supplies the primary language and the rest, in order, the secondary
        // ones, reduced to language codes: FRANCE gives fr, US gives en.
        LocaleList.setDefault(new LocaleList(Locale.FRANCE, Locale.US, Locale.GERMAN));
        assertEquals("fr", plugin.getPrimaryLanguage());
        assertArrayEquals(new String[]{"en", "de"}, plugin.getSecondaryLanguages());
    }

    @Test
    public void defaultSharedPreferencesAreRead() {
        // commit writes synchronously, so the values are visible to the plugin on the next line.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("IABTCF_TCString", "CP-tc").putInt("IABTCF_gdprApplies", 1).commit();
        assertTrue(plugin.hasSharedPreferenceValue("IABTCF_TCString"));
        assertEquals("CP-tc", plugin.readSharedPreferenceStringValue("IABTCF_TCString"));
        assertEquals(1, plugin.readSharedPreferenceIntValue("IABTCF_gdprApplies"));
        assertFalse(plugin.hasSharedPreferenceValue("missing"));
        // Missing keys read as an empty string and 0 rather than failing.
        assertEquals("", plugin.readSharedPreferenceStringValue("missing"));
        assertEquals(0, plugin.readSharedPreferenceIntValue("missing"));
    }

    @Test
    public void webViewOverlayShowsUpdatesAndHides() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        int screenHeight = activity.getResources().getDisplayMetrics().heightPixels;
        // The assertions tie the overlay width to 0.8 of the screen width and its height to a
        // quarter of the screen height; on a 1000×2000 screen that would give an overlay of
        // 800×500.
        plugin.showWebView("https://ads.example/creative", 5, 1f, 0.5f, 0.8f, 0.5f, "#FF0000");
        // Child 0 of the content is the Unity player added by MainActivity, so the overlay is
        // expected to be child 1.
        ViewGroup overlay = (ViewGroup) content.getChildAt(1);
        assertEquals(Math.round(screenWidth * 0.8f), overlay.getLayoutParams().width);
        assertEquals(Math.round(screenHeight * 0.25f), overlay.getLayoutParams().height);
        assertEquals("https://ads.example/creative", shadowOf((WebView) overlay.getChildAt(0)).getLastLoadedUrl());
        // Overlay children by index are web view, info, mute, skip, then countdown; if the plugin
        // adds them in another order, these casts and checks break.
        Button info = (Button) overlay.getChildAt(1), mute = (Button) overlay.getChildAt(2), skip = (Button) overlay.getChildAt(3);
        TextView countdown = (TextView) overlay.getChildAt(4);

        assertEquals(View.GONE, skip.getVisibility());
        // 12.4 is shown as 13, so the countdown text is rounded up. Skip stays hidden after the
        // first update with 2 and becomes visible after the update with 5.
        plugin.updateCountdown(2f, 12.4f);
        assertEquals("13", countdown.getText().toString());
        assertEquals(View.GONE, skip.getVisibility());
        plugin.updateCountdown(5f, 9.5f);
        assertEquals(View.VISIBLE, skip.getVisibility());

        assertEquals("Mute", mute.getText().toString());
        // The mute button's label switches from Mute to Unmute, and a click on it reports
        // OnUnmuteButtonClicked to Unity.
        plugin.showWebViewUnmuteButton();
        assertEquals("Unmute", mute.getText().toString());
        mute.performClick();
        skip.performClick();
        assertTrue(unityGot("OnUnmuteButtonClicked", ""));
        assertTrue(unityGot("OnSkipButtonClicked", ""));

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // Only decodable PNG bytes become a button background, which also clears the info text;
        // the empty and null arguments leave their button as it was, so skip keeps its Skip label.
        plugin.setWebViewNativeIcons(png.toByteArray(), new byte[0], null, png.toByteArray());
        assertTrue(info.getBackground() instanceof BitmapDrawable);
        assertEquals("", info.getText().toString());
        assertEquals("Skip", skip.getText().toString());
        assertTrue(mute.getBackground() instanceof BitmapDrawable);

        plugin.hideWebView();
        // Hiding removes the overlay, leaving only the Unity player in the content.
        assertEquals(1, content.getChildCount());
    }

    /** Serves an OM service script at /omsdk.js on 127.0.0.1, on a free port. */
    public static HttpServer serveOmScript() throws java.io.IOException {
        // Port 0 lets the system pick a free port, which callers read back through getAddress; a
        // backlog of 0 means the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/omsdk.js", exchange -> {
            byte[] script = "var omidSessionService = {};".getBytes();
            // The exact byte length is sent as the content length before the body is written, and
            // close ends the exchange.
            exchange.sendResponseHeaders(200, script.length);
            exchange.getResponseBody().write(script);
            exchange.close();
        });
        server.start();
        return server;
    }

    @Test
    public void openMeasurementRunsAnAudioSession() throws Exception {
        // Start fails for a new plugin given a URL with no server behind it, and stopping with no
        // session running returns false.
        assertFalse(new EvtavioAndroidPlugin().startOpenMeasurement("http://127.0.0.1/omsdk.js"));
        assertFalse(plugin.stopMeasurement());

        HttpServer server = serveOmScript();
        try {
            assertTrue(plugin.startOpenMeasurement("http://127.0.0.1:" + server.getAddress().getPort() + "/omsdk.js"));
            assertTrue(plugin.registerVerificationNode("https://verify.example/omid.js", "vendor", "{\"id\":1}"));
            // A verification URL that cannot be parsed is rejected, while a valid URL with vendor
            // and JSON parameters is accepted.
            assertFalse(plugin.registerVerificationNode("not a url", "vendor", ""));
            assertFalse(plugin.recordEvent(0));
            // Events are accepted only while a measurement runs: before startMeasurement, event 0
            // is rejected; afterwards 0 through 12 are accepted and 13 falls outside the range.
            assertTrue(plugin.startMeasurement(0.5f, 5, 30f, 42, 3));
            for (int event = 0; event <= 12; event++) assertTrue(plugin.recordEvent(event));
            assertFalse(plugin.recordEvent(13));
            assertTrue(plugin.stopMeasurement());
            // A second stop returns false because the session has already ended.
            assertFalse(plugin.stopMeasurement());
        } finally {
            // Stopped in finally so the port is released even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void volumeFocusAndHeadphones() {
        AudioManager audio = context.getSystemService(AudioManager.class);
        plugin.setVolume(0.5f);
        // Half of the music stream's maximum, rounded: with a maximum of 15 that is 8 steps, and
        // getVolume then reads back 8/15 rather than 0.5.
        assertEquals(Math.round(0.5f * audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC)), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals((float) audio.getStreamVolume(AudioManager.STREAM_MUSIC) / audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), plugin.getVolume(), 0f);

        plugin.requestAudioFocus();
        // Focus is requested as a transient gain, and abandoning it must pass the same listener
        // that was registered.
        assertEquals(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT, shadowOf(audio).getLastAudioFocusRequest().durationHint);
        plugin.abandonAudioFocus();
        assertEquals(shadowOf(audio).getLastAudioFocusRequest().listener, shadowOf(audio).getLastAbandonedAudioFocusListener());

        assertFalse(plugin.areHeadphonesConnected());
        // No output devices are reported at first; a single wired-headphones device changes the
        // result.
        shadowOf(audio).setOutputDevices(Collections.singletonList(AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_WIRED_HEADPHONES).build()));
        assertTrue(plugin.areHeadphonesConnected());
    }
}
