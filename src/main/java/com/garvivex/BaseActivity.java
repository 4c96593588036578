/*
 * Gives every screen the session, the user account and the stored launch info, plus helpers for
 * the toolbar, window flags, the keyboard and intent extras. onCreate fills the three fields, so a
 * subclass has to call super.onCreate before it uses them. The title helper depends on
 * setupNavigationToolbar having installed a toolbar; until then setActionBarTitle does nothing.
 */
package com.garvivex;

import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.garvivex.core.AppUtils;
import com.garvivex.core.LaunchInfo;
import com.garvivex.core.SessionManager;
import com.garvivex.core.XUserAccount;

/**
 * Base of the app's screens. The session, the user snapshot and the device info are read once,
 * when the screen is created; a subclass that needs a fresher snapshot reads it again itself, as
 * HomeActivity does after the dashboard loads.
 */
public class BaseActivity extends AppCompatActivity {

    protected SessionManager session;
    protected XUserAccount userAccount;
    /**
     * What SplashActivity stored from LaunchInfo; every field is empty until it has run once.
     */
    protected LaunchInfo.LaunchInfoData deviceInfo;

    /**
     * Never null: a screen started without extras gets an empty bundle, so callers can read
     * optional keys directly.
     */
    public Bundle getIntentExtras() {
        Bundle extras = getIntent() != null ? getIntent().getExtras() : null;
        // Each call that finds no extras creates a new empty Bundle, so anything put into it is
        // not kept for later calls.
        return extras != null ? extras : new Bundle();
    }

    /**
     * Null when no toolbar has been set up.
     */
    public ActionBar getTheActionBar() {
        return getSupportActionBar();
    }

    /**
     * Uses the layout's toolbar (R.id.x_toolbar) as the action bar, with the title and a back arrow. The arrow
     * behaves as the system Back button, so a screen's own onBackPressed applies to it too.
     */
    public Toolbar setupNavigationToolbar(String title) {
        // The subclass must already have set a layout that contains R.id.x_toolbar; if the view is
        // missing, toolbar is null and the listener call below throws a NullPointerException.
        Toolbar toolbar = findViewById(R.id.x_toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        return toolbar;
    }

    public void setActionBarTitle(String title) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    /**
     * Hides the status bar for this window.
     */
    public void setFullScreen() {
        // Passing the same value as both flag and mask sets only the full-screen bit and leaves
        // the other window flags as they are.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Colours the status bar; color is a colour value, not a resource id.
     */
    public void setStatusBar(int color) {
        // setStatusBarColor only takes effect when the window draws its system bar backgrounds, so
        // that flag is added first.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(color);
    }

    /**
     * Hides the keyboard from the focused view, if any, and keeps it hidden when the window
     * regains focus.
     */
    public void closeSoftKeyboard() {
        AppUtils.hideSoftKeyboard(this, getWindow(), getCurrentFocus());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate, so that fragments restored there already find them.
        session = SessionManager.getInstance(this);
        userAccount = XUserAccount.getInstance(this);
        // Because the session is read here, this screen keeps the launch info it saw at creation;
        // a later setDeviceInfo, such as the one SplashActivity makes after this line has run, is
        // not visible in this field.
        deviceInfo = session.getDeviceInfo();
        super.onCreate(savedInstanceState);
    }
}
