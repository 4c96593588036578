/*
 * Base class for Robolectric tests that talk to a real HTTP server over loopback. The server binds
 * once per class and its address goes into the garvivex.api system property; before each test,
 * Picasso's provider is installed and the Room tables are emptied. The helpers pump the main
 * looper so that asynchronous replies arrive, follow started intents into new activities, store a
 * login the way the app does, and gather visible texts.
 */
package com.garvivex;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import com.garvivex.core.AppLocalDatabase;
import com.garvivex.core.SessionManager;
import com.garvivex.models.LoggedInInfoObject;
import com.google.gson.Gson;
import com.squareup.picasso.PicassoProvider;

import server.Server;

/**
 * Runs the replacement backend (stubs/server) on a loopback port for a test class and points the
 * app at it; drives the screens as the app joins them.
 */
public abstract class LiveServer {

    /**
     * Shared by every test in a class and started once before them, so state changed on it can
     * carry over between tests.
     */
    protected static Server server;

    @BeforeClass
    public static void startServer() {
        server = new Server();
        System.setProperty("garvivex.api", "http://127.0.0.1:" + server.start(0) + "/");
    }

    /** Robolectric installs no content provider of the manifest; Picasso gets its context from one. */
    @Before
    public void installProviders() {
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    /**
     * Starts each test as a fresh install: the stored replies live in Room behind AppLocalDatabase's
     * static instance, which outlives a test, so its tables are emptied (off the main thread, as Room
     * asks) and waited for.
     */
    @Before
    public void emptyLocalDatabase() throws InterruptedException {
        Thread clear = new Thread(() -> AppLocalDatabase.getInstance(RuntimeEnvironment.getApplication()).clearAllTables());
        clear.start();
        // join blocks until the tables are empty, so the test body never sees rows left from an
        // earlier test.
        clear.join();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Idles the main looper, where Ion delivers, until done holds (20 s at most). */
    public static boolean idleUntil(BooleanSupplier done) {
        return idleUntil(done, 20000);
    }

    public static boolean idleUntil(BooleanSupplier done, long millis) {
        // Each round idles the looper, tests done, then sleeps 20 ms; with millis 20000 that is
        // about a thousand rounds at most, fewer when idle work takes time.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // Checked after idling, so work queued before the call runs first; the first true ends
            // the wait at once.
            if (done.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    /** The next activity that from started (waiting for it), created and resumed. */
    public static <T extends Activity> T next(Activity from) {
        // A one-element array, so the lambda can store the intent it polls for, since captured
        // locals must be effectively final.
        Intent[] intent = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so each started intent is seen
        // once, and polling stops at the first non-null.
        idleUntil(() -> (intent[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertNotNull("no screen was started from " + from.getClass().getSimpleName(), intent[0]);
        return open(intent[0]);
    }

    /** The activity of an intent, created and resumed. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) {
        try {
            // Needs an intent with an explicit component, whose class name picks the activity
            // type.
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Stores a login reply (JSON as the server sends it) as the app does after a login. */
    public static void storeLogin(String json) {
        // Gson parses the JSON into LoggedInInfoObject and the session singleton stores it; keys
        // absent from the JSON keep their defaults.
        SessionManager.getInstance(RuntimeEnvironment.getApplication())
                .setLoggedInUser(new Gson().fromJson(json, LoggedInInfoObject.class));
    }

    /** The texts that show on an activity's screen, in order. */
    public static List<String> shownTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        texts(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    /** The texts that show on the screen, in order. */
    public static void texts(View view, List<String> into) {
        // isShown also checks ancestors, so a hidden view and everything under it are skipped.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            into.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            // Depth-first in child index order, so a parent's text comes before its children's.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), into);
            }
        }
    }
}
