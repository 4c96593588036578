package com.garvivex;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garvivex.home.HomeActivity;

public class ReferralActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_referral);

        final String referralLink = "http://referral.example/r/" + (String) session.getLoggedInInfo().get("settingsmyreferralcode");
        // The clipboard service may be null, so it is checked before use.
        final ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        ((EditText) findViewById(R.id.etReferralLink)).setText(referralLink.replaceAll("http://", ""));



        TextView tvSkip = findViewById(R.id.tvSkip);
        tvSkip.setOnClickListener((View view) -> {
            startActivity(new Intent(view.getContext(), HomeActivity.class));
            // Finishing keeps back from returning to this screen.
            finish();

        });

        final View btnCopy = findViewById(R.id.btnCopy);
        btnCopy.setOnClickListener((View view) -> {
            // Copies the full link, scheme included, even though the field shows it without the
            // scheme.
            ClipData clip = ClipData.newPlainText("Examplenet Referral Link", referralLink);
            if (clipboard != null) {
                clipboard.setPrimaryClip(clip);
            }

            Toast.makeText(view.getContext(), getString(R.string.txt_copied), Toast.LENGTH_SHORT).show();
        });


        LinearLayout llbtnShareLink = findViewById(R.id.llbtnShareLink);
        llbtnShareLink.setOnClickListener((View view) -> {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, session.getKeyReferralMsg() + " " + referralLink);
            sendIntent.setType("text/plain");

            startActivity(sendIntent);
        });



    }
}
