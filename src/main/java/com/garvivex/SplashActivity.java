/*
 * Reads the launch info once, saves it in the session, and maps its launch type to the next
 * screen: password reset, name entry, country entry, home or welcome. Only the home route forwards
 * the extras of this start. WELCOME, and any type not listed, lead to the welcome screen.
 */
package com.garvivex;

import android.content.Intent;
import android.os.Bundle;

import com.garvivex.core.LaunchInfo;
import com.garvivex.home.HomeActivity;
import com.garvivex.welcome.WelcomeActivity;

/**
 * The launcher, and where logout, magic links, a finished password reset and the status
 * notification restart the app. It gathers the launch details, stores them for the other screens
 * and opens the screen for the launch type, then closes, so Back never returns here.
 */
public class SplashActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate runs first so that BaseActivity's session exists for setDeviceInfo. The
        // deviceInfo field it filled still holds the previously stored launch info, not this
        // launch's.
        super.onCreate(savedInstanceState);

        LaunchInfo.LaunchInfoData launchData = new LaunchInfo(this).getData();
        // Stored as gathered now; the advertising id and referral code arrive later through
        // LaunchInfo's callbacks (the referral code also goes to the session on its own).
        session.setDeviceInfo(launchData);

        Intent intent;
        switch (launchData.getLaunchType()) {
            case RESET_PASSWORD:
                intent = new Intent(this, ResetPasswordActivity.class);
                break;
            case SET_NAME:
                intent = new Intent(this, LoginNameActivity.class);
                break;
            case SET_COUNTRY:
                intent = new Intent(this, LoginCountryActivity.class);
                break;
            case HOME:
                intent = new Intent(this, HomeActivity.class);
                // Extras of the start, such as "TAB", are for Home.
                intent.putExtras(getIntentExtras());
                break;
            case WELCOME:
            default:
                intent = new Intent(this, WelcomeActivity.class);
                break;
        }

        startActivity(intent);
        finish();
    }
}
