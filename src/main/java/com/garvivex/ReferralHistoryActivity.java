/*
 * Lists the referrals handed over under the "referrals" extra. If the extra is missing or holds no
 * referrals, it shows a toast and closes itself, so the list only ever appears with at least one
 * entry.
 */
package com.garvivex;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garvivex.adapters.ReferralsAdapter;
import com.garvivex.models.ReferralHistory.Referral;
import com.garvivex.models.ReferralHistory.ReferralHistoryObject;

import java.util.ArrayList;

public class ReferralHistoryActivity extends BaseActivity {
    private ListView lvReferralHistory;

    private void loadReferralsListView(ArrayList<Referral> referrals) {
        final ReferralsAdapter adapter = new ReferralsAdapter(this, referrals);
        lvReferralHistory.setAdapter(adapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_referral_history);

        setupNavigationToolbar(getString(R.string.activity_referral_history_btnBack));

        lvReferralHistory = findViewById(R.id.lvReferralHistory);

        final TextView tvTotalData = findViewById(R.id.tvTotalData);

        final Bundle intentExtras = getIntentExtras();
        // The key must match the one ReferFriendsNormalActivity uses when it opens this screen.
        final ReferralHistoryObject referrals = (ReferralHistoryObject) intentExtras.getSerializable("referrals");
        if (referrals != null) {
            // A null list and an empty list both end in the "no history" toast and finish().
            if(referrals.getReferrals() != null && !referrals.getReferrals().isEmpty()) {
                loadReferralsListView(referrals.getReferrals());
                // The total shown comes from the same object as the list, not from a count of its
                // items.
                tvTotalData.setText(referrals.getTotal());
            } else {
                Toast.makeText(getApplicationContext(), "You have no history of successful referral(s).", Toast.LENGTH_LONG).show();
                finish();
            }
        } else {
            Toast.makeText(getApplicationContext(), "Currently unable to retrieve your referral history.", Toast.LENGTH_LONG).show();
            finish();
        }
    }
}
