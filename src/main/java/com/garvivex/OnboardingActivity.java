/*
 * Shows a welcome screen that greets the signed-in user and states the free data amount, reading
 * both from the session's logged-in info map. The OK button opens HomeActivity and finishes this
 * screen, so pressing back there does not return here.
 */
package com.garvivex;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garvivex.home.HomeActivity;

public class OnboardingActivity extends BaseActivity  {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboarding);

        Button btnOK = findViewById(R.id.btnOK);
        btnOK.setOnClickListener((View v) -> {
            startActivity(new Intent(OnboardingActivity.this, HomeActivity.class));
            // Finishing removes this screen from the back stack after the home screen is launched.
            finish();
        });

        TextView tvName = findViewById(R.id.tvName);
        // Only the first-name key decides the branch: if it is present, first and last name are
        // joined by a space; otherwise the stored email is shown.
        if ( session.getLoggedInInfo().get("settingsfname") != null ) {
            tvName.setText(String.format("%s %s", session.getLoggedInInfo().get("settingsfname"), session.getLoggedInInfo().get("settingslname")));
        } else  {
            tvName.setText((CharSequence) session.getLoggedInInfo().get("settingsemail"));
        }

        TextView tvDataAmt = findViewById(R.id.tvDataAmount);
        tvDataAmt.setText(String.format("Here's %s\nto get you started", session.getLoggedInInfo().get("settingsfreedatagiven")));
    }
}
