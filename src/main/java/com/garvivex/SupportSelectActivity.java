/*
 * Menu screen offering four support routes: a self-help web page that gets the user id in its
 * query, the contact form in SupportActivity (closing this menu), a replacement-request web page,
 * and the scanner started with a replacement flag. Each route is a click listener set up in
 * onCreate.
 */
package com.garvivex;

import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.garvivex.core.AppConfig;
import com.garvivex.core.SessionManager;
import com.garvivex.core.XAppRedirection;

public class SupportSelectActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support_select);
        final Toolbar toolbar = findViewById(R.id.x_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            actionBar.setTitle(getString(R.string.activity_support_select_btnBack));
        }
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        // Read when a row is clicked, to supply the user id for the self-help page.
        SessionManager session = SessionManager.getInstance(this);


        LinearLayout llSelfSupport = findViewById(R.id.llSelfSupport);
        LinearLayout llContactSupport = findViewById(R.id.llContactSupport);

        LinearLayout llActivateReplacement = findViewById(R.id.llActivateReplacement);
        LinearLayout llRequestReplacement = findViewById(R.id.llRequestReplacement);

        llSelfSupport.setOnClickListener(v -> {
            //Redirect to webview
            XAppRedirection xAppRedirection = new XAppRedirection(this, XAppRedirection.Pages.WEB);
            // The user id is appended as a query parameter: a "settingsuid" of 42 yields the
            // support link followed by "?user_id=42".
            xAppRedirection.setWebUrl(AppConfig.getLinkSupport() + "?user_id=" + (String) session.getLoggedInInfo().get("settingsuid"), getString(R.string.activity_support_select_selfsupport_title), true);
            xAppRedirection.redirect();
        });

        llContactSupport.setOnClickListener(v -> {
            //Redirect to support activity
            startActivity(new Intent(v.getContext(), SupportActivity.class));
            // Finishing here means Back from the form skips this menu.
            finish();
        });

        llRequestReplacement.setOnClickListener(v -> {
            //Redirect to webview
            XAppRedirection xAppRedirection = new XAppRedirection(this, XAppRedirection.Pages.WEB);
            xAppRedirection.setWebUrl(AppConfig.getLinkReplacement(), getString(R.string.activity_support_request_replacement_title), true);
            xAppRedirection.redirect();
        });

        llActivateReplacement.setOnClickListener(v -> {
            //Redirect to scanner activity
            Intent intent = new Intent(this, ScannerActivity.class);
            // Flags the scan as a replacement; this menu stays on the back stack underneath the
            // scanner.
            intent.putExtra("isReplacement", true);
            startActivity(intent);
        });
    }
}
