/*
 * Launches MainActivity under Robolectric to check what it puts on screen, which intents it lets
 * through, and how it handles the player-prefs save file on start.
 */
package com.velnolin.drawclimber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Path of the save file relative to the app's data directory.
     */
    private static final String SAVE = "shared_prefs/com.velnolin.drawclimber.v2.playerprefs.xml";

    @Test
    public void launchShowsUnityViewThenSplashWithLogo() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        UnityPlayer player = (UnityPlayer) content.getChildAt(0);
        assertSame(activity, UnityPlayer.currentActivity);
        // The Unity player must be the content's first child and hold focus right after launch.
        assertTrue(player.hasFocus());
        // The splash is not added at once: the player has no children until the looper has run for
        // 300 ms.
        assertEquals(0, player.getChildCount());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        ViewGroup splash = (ViewGroup) player.getChildAt(0);
        assertNotNull(((ImageView) splash.getChildAt(0)).getDrawable());
        // The splash holds the logo image and a version label, and after five more seconds it has
        // been removed again.
        assertEquals("4.2.0", ((TextView) splash.getChildAt(1)).getText().toString());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(0, player.getChildCount());
    }

    @Test
    public void adScreenIntentsAreNotStarted() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.startActivity(new Intent().setClassName(activity, "com.mopub.mobileads.MoPubFullscreenActivity"));
        // Starting the MoPub full-screen activity is swallowed, so nothing is recorded as started,
        // while other explicit intents still go through.
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.startActivity(new Intent(Intent.ACTION_VIEW).setClassName(activity, "com.velnolin.drawclimber.MainActivity"));
        assertNotNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void firstStartRestoresSavesAndLaterStartsKeepProgress() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        File save = new File(activity.getDataDir(), SAVE);
        // The first launch leaves a save file behind.
        assertTrue(save.isFile());

        // The save is replaced with one holding only a level entry. A second launch must keep that
        // entry rather than overwrite it, and must not leave a savegame file in the data
        // directory.
        Files.write(save.toPath(), "<map><int name=\"level\" value=\"7\" /></map>".getBytes(StandardCharsets.UTF_8));
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(new String(Files.readAllBytes(save.toPath()), StandardCharsets.UTF_8).contains("level"));
        assertFalse(new File(activity.getDataDir(), "savegame").exists());
    }
}
