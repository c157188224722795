/*
 * Builds MainActivity through create, start and resume. It then lets 300 ms of main-looper time
 * pass and prints the tree of the content view.
 */
package com.velnolin.drawclimber;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** Starts the app as Android does and prints what its screen holds once the splash is up. */
@RunWith(RobolectricTestRunner.class)
public class AppExample {

    @Test
    public void launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Advances the paused main looper's clock by 300 ms and runs each task that falls due
        // within that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        print(activity.findViewById(android.R.id.content), "");
    }

    /**
     * Prints depth first, one line per view, and indents each level by two more spaces; text views
     * add their quoted text, image views add their drawable, and any view that is not VISIBLE is
     * marked hidden.
     */
    public static void print(View view, String indent) {
        String detail = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\""
                : view instanceof ImageView ? " " + ((ImageView) view).getDrawable() : "";
        System.out.println(indent + view.getClass().getSimpleName() + (view.getVisibility() == View.VISIBLE ? "" : " (hidden)") + detail);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent + "  ");
        }
    }
}
