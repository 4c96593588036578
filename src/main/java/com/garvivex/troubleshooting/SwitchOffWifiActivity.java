/*
 * Shows the switch-off-Wi-Fi troubleshooting screen with a contact-support button, and logs a page
 * view each time the activity is created. The button opens EmailSupportActivity with only a preset
 * question. That screen sends the question as soon as it opens and attaches no screenshot.
 */
package com.garvivex.troubleshooting;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import com.appsflyer.AppsFlyerLib;
import com.garvivex.BaseActivity;
import com.garvivex.R;
import com.garvivex.support.EmailSupportActivity;

import java.util.HashMap;
import java.util.Map;

public class SwitchOffWifiActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_switch_off_wifi);
        // The toolbar title reuses the same back-label string as the other troubleshooting
        // screens.
        setupNavigationToolbar(getString(R.string.activity_configure_apn_btnBack));

        Button btnContactSupport = (Button) findViewById(R.id.btnContactSupport);
        btnContactSupport.setOnClickListener(v -> {
            Intent intent = new Intent(v.getContext(), EmailSupportActivity.class);
            intent.putExtra("question", getString(R.string.activity_switch_off_wifi_question));
            startActivity(intent);
        });
        final Map<String, Object> eventValue = new HashMap<String, Object>();
        // "trb_switch_off_wifi" identifies this screen within the shared "frx_page_view" event.
        eventValue.put("frx_page", "trb_switch_off_wifi");

        // trigger event
        AppsFlyerLib.getInstance().logEvent(getApplicationContext(), "frx_page_view", eventValue);
    }
}
