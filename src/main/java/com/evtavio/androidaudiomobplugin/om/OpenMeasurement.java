/*
 * Calls must come in order: start, any registerVerificationNode calls, startMeasurement,
 * recordEvent as playback goes on, then stopMeasurement. start activates the SDK and begins
 * fetching the OM service script in the background. startMeasurement waits for that script and
 * builds a native audio session, registered on the activity's content view, with the verification
 * resources collected so far. Each SDK step runs through onUiThread, which blocks the caller until
 * the UI thread answers and turns any failure into false. Only one session exists at a time.
 */
package com.evtavio.androidaudiomobplugin.om;

import android.app.Activity;
import android.util.Log;

import com.iab.omid.library.mopub.Omid;
import com.iab.omid.library.mopub.adsession.AdEvents;
import com.iab.omid.library.mopub.adsession.AdSession;
import com.iab.omid.library.mopub.adsession.AdSessionConfiguration;
import com.iab.omid.library.mopub.adsession.AdSessionContext;
import com.iab.omid.library.mopub.adsession.CreativeType;
import com.iab.omid.library.mopub.adsession.ImpressionType;
import com.iab.omid.library.mopub.adsession.Owner;
import com.iab.omid.library.mopub.adsession.Partner;
import com.iab.omid.library.mopub.adsession.VerificationScriptResource;
import com.iab.omid.library.mopub.adsession.media.InteractionType;
import com.iab.omid.library.mopub.adsession.media.MediaEvents;
import com.iab.omid.library.mopub.adsession.media.Position;
import com.iab.omid.library.mopub.adsession.media.VastProperties;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

/**
 * Open Measurement of an audio ad through the IAB OM SDK: a native audio ad session whose events
 * the Unity scripts report by number. The OM SDK is driven on the activity's UI thread.
 */
public class OpenMeasurement {

    private static final String TAG = "OpenMeasurement";
    private static final String PARTNER_NAME = "Evtavio";
    private static final String PARTNER_VERSION = "1.0.0";

    // The event numbers that the Unity scripts pass to recordEvent.
    public static final int EVENT_IMPRESSION = 0;
    public static final int EVENT_FIRST_QUARTILE = 1;
    public static final int EVENT_MIDPOINT = 2;
    public static final int EVENT_THIRD_QUARTILE = 3;
    public static final int EVENT_COMPLETE = 4;
    public static final int EVENT_PAUSE = 5;
    public static final int EVENT_RESUME = 6;
    public static final int EVENT_SKIPPED = 7;
    public static final int EVENT_CLICK = 8;
    public static final int EVENT_MUTE = 9;
    public static final int EVENT_UNMUTE = 10;
    public static final int EVENT_BUFFER_START = 11;
    public static final int EVENT_BUFFER_FINISH = 12;

    // The omContent numbers of startMeasurement: where the audio ad plays beside the content,
    // in the order of OM's positions (0 preroll, 1 midroll, 2 postroll, 3 standalone).
    private static final Position[] CONTENT_POSITIONS = {Position.PREROLL, Position.MIDROLL, Position.POSTROLL, Position.STANDALONE};

    /**
     * A single worker thread fetches the service script, so that the network read runs off both
     * the caller's thread and the UI thread.
     */
    private final ExecutorService scriptFetcher = Executors.newSingleThreadExecutor();
    /**
     * Collected before a session starts, copied into its context, and cleared by stopMeasurement,
     * so each session needs its nodes registered again.
     */
    private final List<VerificationScriptResource> verificationResources = new ArrayList<>();
    private Activity activity;
    /**
     * Null until start succeeds; startMeasurement refuses to run without it and blocks on it until
     * the fetch ends.
     */
    private Future<String> omServiceScript;
    private AdSession adSession;
    private AdEvents adEvents;
    private MediaEvents mediaEvents;

    /** Runs the work on the UI thread and waits for its answer; any failure answers false. */
    private boolean onUiThread(Callable<Boolean> work) {
        // The FutureTask carries the work's result, or the exception it throws, back to this
        // thread; task.get waits for it, and a call made on the UI thread itself runs at once
        // instead of waiting.
        FutureTask<Boolean> task = new FutureTask<>(work);
        activity.runOnUiThread(task);
        try {
            return task.get();
        } catch (Exception exception) {
            Log.e(TAG, "Open Measurement failed", exception);
            return false;
        }
    }

    public boolean start(Activity activity, String callerScriptUrl) {
        // The activity must be stored before onUiThread is used, since onUiThread posts through
        // it.
        this.activity = activity;
        // If activation fails, no fetch starts and omServiceScript stays null, so startMeasurement
        // returns false.
        if (!onUiThread(() -> {
            Omid.activate(activity.getApplicationContext());
            return Omid.isActive();
        })) return false;
        // The fetch runs in the background; start returns true before the script has arrived.
        omServiceScript = scriptFetcher.submit(() -> {
            try (InputStream in = new URL(callerScriptUrl).openStream()) {
                ByteArrayOutputStream script = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                // Copies 8 KB at a time until the stream ends, then decodes the whole script as
                // UTF-8.
                for (int n; (n = in.read(buffer)) > 0; ) script.write(buffer, 0, n);
                return script.toString(StandardCharsets.UTF_8.name());
            }
        });
        return true;
    }

    public boolean registerVerificationNode(String verificationParametersUrl, String vendorKey, String verificationParameters) {
        try {
            // A malformed URL throws here, so nothing is added and the call answers false.
            verificationResources.add(VerificationScriptResource.createVerificationScriptResourceWithParameters(
                    vendorKey, new URL(verificationParametersUrl), verificationParameters));
            return true;
        } catch (Exception exception) {
            Log.e(TAG, "Bad verification resource", exception);
            return false;
        }
    }

    public boolean startMeasurement(float initialVolume, int customSkipOffsetInSeconds, float currentVideoPosition, int evtavioOmIdentifier, int omContent) {
        // Refuses when start has not begun a fetch, when a session is already running, or when
        // omContent falls outside 0 to 3; for example, 3 gives STANDALONE and 4 gives false.
        if (omServiceScript == null || adSession != null || omContent < 0 || omContent >= CONTENT_POSITIONS.length) return false;
        final String script;
        try {
            // Blocks until the fetch ends; a failed fetch surfaces as an exception and the call
            // answers false.
            script = omServiceScript.get();
        } catch (Exception exception) {
            Log.e(TAG, "No OM service script", exception);
            return false;
        }
        return onUiThread(() -> {
            AdSessionContext context = AdSessionContext.createNativeAdSessionContext(Partner.createPartner(PARTNER_NAME, PARTNER_VERSION),
                    script, new ArrayList<>(verificationResources), null, String.valueOf(evtavioOmIdentifier));
            AdSessionConfiguration configuration = AdSessionConfiguration.createAdSessionConfiguration(
                    CreativeType.AUDIO, ImpressionType.AUDIBLE, Owner.NATIVE, Owner.NATIVE, false);
            AdSession session = AdSession.createAdSession(configuration, context);
            session.registerAdView(activity.findViewById(android.R.id.content));
            // The event objects are created before session.start, which the OM SDK requires for
            // media events.
            adEvents = AdEvents.createAdEvents(session);
            mediaEvents = MediaEvents.createMediaEvents(session);
            session.start();
            // adSession is set only after start succeeds, so a session that failed to build leaves
            // it null and startMeasurement can be called again.
            adSession = session;
            // Reports the ad as loaded and skippable after the given offset, with autoplay on and
            // the content position picked by omContent.
            adEvents.loaded(VastProperties.createVastPropertiesForSkippableMedia(customSkipOffsetInSeconds, true, CONTENT_POSITIONS[omContent]));
            mediaEvents.start(currentVideoPosition, initialVolume);
            return true;
        });
    }

    public boolean recordEvent(int evtavioOmEventType) {
        // Without a running session the call answers false without posting anything to the UI
        // thread.
        if (adSession == null) return false;
        return onUiThread(() -> {
            switch (evtavioOmEventType) {
                case EVENT_IMPRESSION: adEvents.impressionOccurred(); break;
                case EVENT_FIRST_QUARTILE: mediaEvents.firstQuartile(); break;
                case EVENT_MIDPOINT: mediaEvents.midpoint(); break;
                case EVENT_THIRD_QUARTILE: mediaEvents.thirdQuartile(); break;
                case EVENT_COMPLETE: mediaEvents.complete(); break;
                case EVENT_PAUSE: mediaEvents.pause(); break;
                case EVENT_RESUME: mediaEvents.resume(); break;
                case EVENT_SKIPPED: mediaEvents.skipped(); break;
                case EVENT_CLICK: mediaEvents.adUserInteraction(InteractionType.CLICK); break;
                // Mute reports volume 0 and unmute reports 1, whatever the initial volume was.
                case EVENT_MUTE: mediaEvents.volumeChange(0f); break;
                case EVENT_UNMUTE: mediaEvents.volumeChange(1f); break;
                case EVENT_BUFFER_START: mediaEvents.bufferStart(); break;
                case EVENT_BUFFER_FINISH: mediaEvents.bufferFinish(); break;
                // An unknown event number records nothing and answers false.
                default: return false;
            }
            return true;
        });
    }

    public boolean stopMeasurement() {
        if (adSession == null) return false;
        // The fields are cleared before finish runs, so a second stop answers false;
        // omServiceScript is kept, so the fetched script serves the next session.
        AdSession session = adSession;
        adSession = null;
        adEvents = null;
        mediaEvents = null;
        verificationResources.clear();
        return onUiThread(() -> {
            session.finish();
            return true;
        });
    }
}
