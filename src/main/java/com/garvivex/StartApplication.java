/*
 * Runs once per process before any screen is created. It sets up the language override, the
 * permission helper and the analytics SDKs in a fixed order, and keeps handles that screens use
 * for logging. The CleverTap and Firebase handles are static, so they can be reached without a
 * context; the Facebook logger belongs to the instance and is reached through the Application
 * object. Sift is not started here: registerSiftScience starts it separately, and it needs the
 * session to already hold the Sift account id and beacon key.
 */
package com.garvivex;

import android.app.Application;

import androidx.fragment.app.FragmentActivity;

import com.appsflyer.AppsFlyerLib;
import com.clevertap.android.sdk.CleverTapAPI;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.garvivex.core.SessionManager;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.yariksoffice.lingver.Lingver;

import pl.tajchert.nammu.Nammu;

import siftscience.android.Sift;

/**
 * The application: sets up the outside SDKs once per process and holds the instances the screens
 * log through. The SDK ids are placeholders (manifest meta-data and string resources); the
 * services behind them may be unreachable, and each SDK then only queues or drops its events.
 */
public class StartApplication extends Application {

    /**
     * True once HomeFragment has loaded the dashboard, false again when it reloads it.
     */
    public static boolean dashboardLoaded = false;

    private static CleverTapAPI cleverTapInstance;
    private static FirebaseAnalytics firebaseAnalyticsInstance;
    private AppEventsLogger appLoggerInstance;

    /**
     * Null when CleverTap has no usable account id, so callers check it first.
     */
    public static CleverTapAPI getCleverTapInstance() {
        return cleverTapInstance;
    }

    /**
     * Null before the application has started, so callers check it first.
     */
    public static FirebaseAnalytics getFirebaseAnalyticsInstance() {
        return firebaseAnalyticsInstance;
    }

    public AppEventsLogger getAppLoggerInstance() {
        return appLoggerInstance;
    }

    /**
     * Starts Sift with the account id and beacon key that the dashboard stored in the session, and
     * sends the first app-state event.
     */
    public static void registerSiftScience(FragmentActivity activity, SessionManager session) {
        // open configures the SDK for this activity and collect relies on that configuration, so
        // the two calls must stay in this order.
        Sift.open(activity, new Sift.Config.Builder()
                .withAccountId(session.getSiftScienceAccountId())
                .withBeaconKey(session.getSiftScienceBeaconKey())
                .build());
        Sift.collect();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Permission checks anywhere in the app (LaunchInfo first) go through Nammu's context.
        Nammu.init(this);

        // A language picked in ChangeLanguageActivity is applied again on every start; otherwise
        // the system language stays.
        SessionManager session = SessionManager.getInstance(this);
        // The locale is applied before any SDK or screen is set up, so the first screen is created
        // in the chosen language.
        if (session.getLanguageChanged()) {
            Lingver.getInstance().setLocale(this, session.getLocale());
        }

        // Facebook: login and the app events logger need the SDK initialised; the app id is in the
        // manifest.
        FacebookSdk.sdkInitialize(this);
        appLoggerInstance = AppEventsLogger.newLogger(this);

        // Firebase: the default app from the google_* string resources (what Firebase's own start-up
        // provider would do), then analytics on top of it.
        FirebaseApp.initializeApp(this);
        // Assigned only after FirebaseApp.initializeApp, so the static getter never returns an
        // instance built on an uninitialised app.
        firebaseAnalyticsInstance = FirebaseAnalytics.getInstance(this);

        // CleverTap: the default instance, with the account id and token from the manifest.
        cleverTapInstance = CleverTapAPI.getDefaultInstance(this);

        // AppsFlyer: LaunchInfo registers its conversion listener on this started instance.
        AppsFlyerLib.getInstance().init(Constants.AF_DEV_KEY, null, this);
        // init only configures the SDK with the dev key and no conversion listener; start begins
        // tracking and has to come after init.
        AppsFlyerLib.getInstance().start(this);
    }
}
