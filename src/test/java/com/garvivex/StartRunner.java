/*
 * Runs the app from the splash screen against LiveServer's backend, follows each screen the app
 * opens by itself, and prints the screen it settles on with its texts.
 */
package com.garvivex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The start command (README): runs the launcher with the replacement backend, follows the screens
 * it opens, and prints the screen it reaches: its class and the texts that show.
 */
@RunWith(RobolectricTestRunner.class)
public class StartRunner extends LiveServer {

    @Test
    public void start() {
        // The arrays let the lambda below assign the current screen and the intent it found.
        Activity[] screen = {Robolectric.buildActivity(SplashActivity.class).setup().get()};
        Intent[] started = new Intent[1];
        // Follow each screen the app opens; stop once one stays for three seconds.
        while (idleUntil(() -> (started[0] = shadowOf(screen[0]).getNextStartedActivity()) != null, 3000)) {
            screen[0] = open(started[0]);
        }
        List<String> texts = new ArrayList<>();
        // The texts are gathered from the whole window, starting at its decor view.
        texts(screen[0].getWindow().getDecorView(), texts);
        System.out.println("Screen: " + screen[0].getClass().getName());
        for (String text : texts) {
            System.out.println("  " + text);
        }
    }
}
