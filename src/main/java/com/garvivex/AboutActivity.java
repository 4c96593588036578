/*
 * Shows the app name with the version stored at launch, and wires two rows to XAppRedirection: one
 * opens the FAQ page, the other opens the session's terms URL as a web page titled with the terms
 * string.
 */
package com.garvivex;

import android.os.Bundle;
import android.widget.TextView;

import com.garvivex.core.XAppRedirection;

/**
 * About the app: its name and version, the FAQ and the terms of service.
 */
public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_app);

        setupNavigationToolbar(getString(R.string.activity_about_btnBack));

        // The version is the one LaunchInfo reported at start.
        TextView tvAppVersion = findViewById(R.id.tvAppVersion);
        // String.format joins the two parts with one space, so name "App" and version "3.2" give
        // "App 3.2".
        tvAppVersion.setText(String.format("%s %s", getString(R.string.app_name), deviceInfo.getAppVersion()));

        findViewById(R.id.llBtnAboutFaq).setOnClickListener(v ->
                new XAppRedirection(this, XAppRedirection.Pages.FAQ).redirect());

        // The terms page is the one the welcome content gave the session.
        findViewById(R.id.llBtnAboutTerms).setOnClickListener(v -> {
            XAppRedirection redirection = new XAppRedirection(this, XAppRedirection.Pages.WEB);
            // The URL is read inside the click handler, so each tap uses the value the session
            // holds at that moment; the true flag is passed through to XAppRedirection unchanged.
            redirection.setWebUrl(session.getTermsUrl(), getString(R.string.activity_about_terms), true);
            redirection.redirect();
        });
    }
}
