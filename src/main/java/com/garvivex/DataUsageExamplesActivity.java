/*
 * Lets the user pick one of three data quotas, 0.5 GB, 1 GB or 3 GB, on a three-tick range bar or
 * with shortcut buttons, and shows example usage texts for the chosen quota. The views start with
 * the 3 GB texts. Each slider change rewrites all six texts and the quota label from the string
 * resources for the selected tick. After every change the two visible buttons are the two ticks
 * not currently selected, and tapping one moves the pin to its tick.
 */
package com.garvivex;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.appyvet.rangebar.RangeBar;

public class DataUsageExamplesActivity extends BaseActivity {

    /**
     * The six example texts, always rewritten together so they describe the same quota.
     */
    private TextView tvInstMess;
    private TextView tvEmails;
    private TextView tvPhoto;
    private TextView tvVoice;
    private TextView tvWeb;
    private TextView tvMap;

    @Override
    @SuppressLint("SetTextI18n")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_usage_examples);

        setupNavigationToolbar(getString(R.string.activity_data_usage_examples_btnBack));

        tvInstMess = findViewById(R.id.tvInstMess);
        // The starting texts are the 3 GB set, which matches btnThree being hidden below.
        tvInstMess.setText(getString(R.string.data_usage_ins_mess_threeGb_val));

        tvEmails = findViewById(R.id.tvEmails);
        tvEmails.setText(getString(R.string.data_usage_email_threeGb_val));

        tvPhoto = findViewById(R.id.tvPhoto);
        tvPhoto.setText(getString(R.string.data_usage_photo_threeGb_val));

        tvVoice = findViewById(R.id.tvVoice);
        tvVoice.setText(getString(R.string.data_usage_voice_call_threeGb_val));

        tvWeb = findViewById(R.id.tvWeb);
        tvWeb.setText(getString(R.string.data_usage_web_threeGb_val));

        tvMap = findViewById(R.id.tvMap);
        tvMap.setText(getString(R.string.data_usage_map_threeGb_val));

        final RangeBar sbDataUsageSlider = findViewById(R.id.sbDataSlider);

        final TextView tvDataQuota = findViewById(R.id.tvDataQuota);

        // Ticks 0, 1 and 2 give three positions; the tick index selects the quota both in the
        // change listener and in setValueTXT.
        sbDataUsageSlider.setTickStart(0);
        sbDataUsageSlider.setTickEnd(2);
        sbDataUsageSlider.setTickInterval(1);
        sbDataUsageSlider.setBarWeight(30);
        sbDataUsageSlider.setTickHeight(3);
        sbDataUsageSlider.setPinRadius(40);

        final Button btnOne = findViewById(R.id.btnOne);
        final Button btnTwo = findViewById(R.id.btnTwo);
        final Button btnThree = findViewById(R.id.btnThree);
        // Hidden at start because the 3 GB texts are already showing, so only the other two quotas
        // are offered.
        btnThree.setVisibility(View.GONE);

        // i1 is the right pin index, and with ticks 0 to 2 it selects the case. An index outside 0
        // to 2 matches no case and leaves every view unchanged.
        sbDataUsageSlider.setOnRangeBarChangeListener((rangeBar, i, i1, s, s1) -> {
            switch (i1) {
                case 0:
                    tvInstMess.setText(getString(R.string.data_usage_ins_mess_fiveHundredMb_val));
                    tvEmails.setText(getString(R.string.data_usage_email_fiveHundredMb_val));
                    tvPhoto.setText(getString(R.string.data_usage_photo_fiveHundredMb_val));
                    tvVoice.setText(getString(R.string.data_usage_voice_call_fiveHundredMb_val));
                    tvWeb.setText(getString(R.string.data_usage_web_fiveHundredMb_val));
                    tvMap.setText(getString(R.string.data_usage_map_fiveHundredMb_val));
                    tvDataQuota.setText("0.5GB");

                    // The button for the current tick is hidden and the other two are shown, so
                    // each button always leads to a different quota.
                    btnOne.setVisibility(View.GONE);
                    btnTwo.setVisibility(View.VISIBLE);
                    btnThree.setVisibility(View.VISIBLE);
                    rangeBar.setFormatter(DataUsageExamplesActivity.this::setValueTXT);
                    break;
                case 1:
                    tvInstMess.setText(getString(R.string.data_usage_ins_mess_oneGb_val));
                    tvEmails.setText(getString(R.string.data_usage_email_oneGb_val));
                    tvPhoto.setText(getString(R.string.data_usage_photo_oneGb_val));
                    tvVoice.setText(getString(R.string.data_usage_voice_call_oneGb_val));
                    tvWeb.setText(getString(R.string.data_usage_web_oneGb_val));
                    tvMap.setText(getString(R.string.data_usage_map_oneGb_val));
                    // The label reads "1.0GB", while the pin formatter shows "1GB" for the same
                    // tick.
                    tvDataQuota.setText("1.0GB");

                    btnOne.setVisibility(View.VISIBLE);
                    btnTwo.setVisibility(View.GONE);
                    btnThree.setVisibility(View.VISIBLE);

                    rangeBar.setFormatter(DataUsageExamplesActivity.this::setValueTXT);
                    break;
                case 2:
                    tvInstMess = findViewById(R.id.tvInstMess);
                    tvInstMess.setText(getString(R.string.data_usage_ins_mess_threeGb_val));

                    tvEmails.setText(getString(R.string.data_usage_email_threeGb_val));
                    tvPhoto.setText(getString(R.string.data_usage_photo_threeGb_val));
                    tvVoice.setText(getString(R.string.data_usage_voice_call_threeGb_val));
                    tvWeb.setText(getString(R.string.data_usage_web_threeGb_val));
                    tvMap.setText(getString(R.string.data_usage_map_threeGb_val));
                    tvDataQuota.setText("3.0GB");

                    btnOne.setVisibility(View.VISIBLE);
                    btnTwo.setVisibility(View.VISIBLE);
                    btnThree.setVisibility(View.GONE);

                    rangeBar.setFormatter(DataUsageExamplesActivity.this::setValueTXT);
                    break;

            }
        });

        // Pin labels: tick value "0" becomes "0.5GB", "1" becomes "1GB" and "2" becomes "3GB".
        sbDataUsageSlider.setFormatter(this::setValueTXT);

        // Each button moves the pin to its own tick; for example btnTwo selects value 1, which
        // brings up the 1 GB texts and hides btnTwo.
        btnOne.setOnClickListener(view -> sbDataUsageSlider.setSeekPinByValue(0));
        btnTwo.setOnClickListener(view -> sbDataUsageSlider.setSeekPinByValue(1));
        btnThree.setOnClickListener(view -> sbDataUsageSlider.setSeekPinByValue(2));
    }

    /**
     * Maps a tick value string to its pin label and returns null for any string other than "0",
     * "1" or "2".
     */
    private String setValueTXT(String index) {
        switch (index) {
            case "0":
                return "0.5GB";
            case "1":
                return "1GB";
            case "2":
                return "3GB";
        }
        return null;
    }

}
