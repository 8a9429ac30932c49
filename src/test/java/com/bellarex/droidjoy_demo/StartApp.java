/*
 * Runs the app from its launcher entry under Robolectric and reports where it ends up. It builds
 * MainActivity with an ACTION_MAIN intent, then keeps building whichever activity the current
 * screen last asked to start until none is asked for, and prints the chain of class names followed
 * by every visible non-empty text of the final screen.
 */
package com.bellarex.droidjoy_demo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Starts the app as the launcher would (MainActivity, state of a fresh install unless
 * -Dstart.accepted=true) and prints the screens it goes through and the texts on the last one.
 * Run it with README's start command; the normal test run leaves it out.
 */
public class StartApp extends AppTest {

    @Test
    public void start() {
        // Boolean.getBoolean reads a system property; when it is absent the result is false and
        // the privacy panel path runs.
        if (Boolean.getBoolean("start.accepted")) {
            com.bellarex.droidjoy_demo.preference.PreferenceManager
                    .getInstance(org.robolectric.RuntimeEnvironment.getApplication()).acceptPrivacyPolicy();
        }
        Activity screen = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        // Long enough for the splash to move on to Home by itself, which StartJobsTest expects
        // after about six seconds.
        idleFor(6000);
        StringBuilder path = new StringBuilder(screen.getClass().getSimpleName());
        Intent next;
        // Stops when nothing more was started or when the intent names no component, such as a
        // browser VIEW intent.
        while ((next = shadowOf(screen).getNextStartedActivity()) != null && next.getComponent() != null) {
            try {
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                screen = Robolectric.buildActivity(type, next).setup().get();
            } catch (ClassNotFoundException e) {
                // Rethrown as an assertion error so the test fails with the missing class as
                // cause.
                throw new AssertionError(e);
            }
            idleFor(1000);
            path.append(" -> ").append(screen.getClass().getSimpleName());
        }
        System.out.println("Screens: " + path);
        printTexts(screen.getWindow().getDecorView());
    }

    private static void printTexts(View view) {
        // A hidden view hides its whole subtree, so GONE and INVISIBLE views end the walk at that
        // branch.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Line breaks are replaced so each text prints on one line.
            System.out.println("  " + ((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
