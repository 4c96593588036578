/*
 * Shows the partner-network troubleshooting screen, with two ways out: a coverage check and a
 * contact-support request. Coverage is opened through XAppRedirection. Support opens
 * EmailSupportActivity with a preset question and no screenshot, and that screen sends the
 * question as soon as it opens. A page view tagged "trb_connect_partner_network" is logged on
 * every onCreate, so recreating the activity logs it again.
 */
package com.garvivex.troubleshooting;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import com.appsflyer.AppsFlyerLib;
import com.garvivex.BaseActivity;
import com.garvivex.R;
import com.garvivex.core.XAppRedirection;
import com.garvivex.support.EmailSupportActivity;

import java.util.HashMap;
import java.util.Map;

public class ConnectPartnerNetworkActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect_partner_network);
        setupNavigationToolbar(getString(R.string.activity_configure_apn_btnBack));

        Button btnCheckCoverage = (Button) findViewById(R.id.btnCheckCoverage);
        // A new XAppRedirection is built on each tap with the COVERAGE page, the same target
        // SupportedCountryActivity uses for its coverage button.
        btnCheckCoverage.setOnClickListener(v -> {
            XAppRedirection appRedirection = new XAppRedirection(ConnectPartnerNetworkActivity.this, XAppRedirection.Pages.COVERAGE);
            appRedirection.redirect();
        });

        Button btnContactSupport = (Button) findViewById(R.id.btnContactSupport);
        btnContactSupport.setOnClickListener(v -> {
            Intent intent = new Intent(v.getContext(), EmailSupportActivity.class);
            // The question text comes from this screen's own string, so support can tell which
            // troubleshooting step the request came from.
            intent.putExtra("question", getString(R.string.activity_connect_partner_network_connected));
            startActivity(intent);
        });
        final Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("frx_page", "trb_connect_partner_network");

        // trigger event
        AppsFlyerLib.getInstance().logEvent(getApplicationContext(), "frx_page_view", eventValue);
    }
}
