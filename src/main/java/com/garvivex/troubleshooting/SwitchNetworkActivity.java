/*
 * Shows the switch-network troubleshooting screen with a SIM toolkit shortcut and a
 * contact-support button. The toolkit button calls launchSimToolkit. The support button opens
 * EmailSupportActivity with a preset question, which that screen sends on arrival, and no
 * screenshot. A page view tagged "trb_switch_network" is logged on every onCreate.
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

public class SwitchNetworkActivity extends BaseActivity {

    /**
     * Builds a new XAppRedirection for the SIM_TOOK_KIT page on each call and redirects; its only
     * caller is the btnSIMToolkit click listener.
     */
    private void launchSimToolkit() {
        XAppRedirection appRedirection = new XAppRedirection(SwitchNetworkActivity.this, XAppRedirection.Pages.SIM_TOOK_KIT);
        appRedirection.redirect();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_switch_network);
        setupNavigationToolbar(getString(R.string.activity_configure_apn_btnBack));

        Button btnContactSupport = (Button) findViewById(R.id.btnContactSupport);
        btnContactSupport.setOnClickListener(v -> {
            Intent intent = new Intent(v.getContext(), EmailSupportActivity.class);
            // This screen's own question string tells support which troubleshooting step led to
            // the request.
            intent.putExtra("question", getString(R.string.activity_switch_network_question));
            startActivity(intent);
        });

        Button btnSIMToolkit = (Button) findViewById(R.id.btnSIMToolkit);
        btnSIMToolkit.setOnClickListener(v -> launchSimToolkit());

        final Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("frx_page", "trb_switch_network");

        // trigger event
        AppsFlyerLib.getInstance().logEvent(getApplicationContext(), "frx_page_view", eventValue);
    }
}
