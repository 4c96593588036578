/*
 * Shows the user's wallet balance and links to the top-up, history and FAQ screens. onCreate fills
 * the balance from the session cache so a value appears at once. Each onResume then calls
 * fetchBalance, which asks the backend through XApi, stores the wallet fields in the session and
 * refreshes the balance text and the announcement bar. A failed, incomplete or non-OK response
 * leaves the cached value on screen.
 */
package com.garvivex;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvivex.core.AppUtils;
import com.garvivex.core.XApi;
import com.garvivex.core.XAppRedirection;
import com.garvivex.home.HomeActivity;
import com.garvivex.models.Wallet.WalletObject;

public class WalletActivity extends BaseActivity {
    /**
     * Passed with tvAnnouncementMsg to AppUtils.setUpAnnouncementBar after each successful fetch,
     * under the "wallet_announcement" key.
     */
    private LinearLayout llAnnouncementBar;
    private TextView tvAnnouncementMsg;
    private TextView walletBalanceValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet);
        setupNavigationToolbar(getString(R.string.txt_wallet));

        llAnnouncementBar = findViewById(R.id.llAnnouncementBar);
        tvAnnouncementMsg = findViewById(R.id.tvAnnouncementMsg);

        LinearLayout llWalletTopUp = findViewById(R.id.llWalletTopUp);
        llWalletTopUp.setOnClickListener(view -> {
            goToTopUp(view);
        });

        LinearLayout llWalletHistory = findViewById(R.id.llWalletHistory);
        llWalletHistory.setOnClickListener(view -> {
            goToHistory(view);
        });

        LinearLayout llWalletFaq = findViewById(R.id.llWalletFaq);
        // The FAQ row is hidden, so its listener and goToFaq only run if the row's visibility is
        // changed.
        llWalletFaq.setVisibility(View.GONE);
        llWalletFaq.setOnClickListener(view -> {
            goToFaq(view);
        });

        walletBalanceValue = findViewById(R.id.walletBalanceTV);
        // The cached session value is shown right away; fetchBalance replaces it once the server
        // answers.
        walletBalanceValue.setText(session.getWalletBalance());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetches again on every resume, so returning from top-up or history reloads the balance
        // from the server.
        fetchBalance();
    }

    private void fetchBalance() {
        XApi.getWallet(this, userAccount.getUserId(), new XApi.XApiCallback<WalletObject>() {
            @Override
            public void onCompleted(WalletObject response, XApi api) {
                // Response, status and wallet must all be non-null before any field is read; after
                // that the status must equal "OK" exactly.
                if (response != null && response.getStatus() != null && response.getWallet() != null) {
                    if (response.getStatus().equals("OK")) {
                        session.setWalletBalance(response.getWallet().getBalance());
                        session.setWalletBalanceUnit(response.getWallet().getBalance_unit());
                        session.setWalletBalanceValue(response.getWallet().getBalance_value());
                        session.setWalletEnabled(response.getWallet().getEnable());
                        // Stores true only when show_intro is exactly "0"; null or any other value
                        // stores false.
                        session.setWalletOpened(response.getWallet().getShow_intro() != null && response.getWallet().getShow_intro().equals("0"));

                        walletBalanceValue.setText(session.getWalletBalance());

                        AppUtils.setUpAnnouncementBar(WalletActivity.this, "wallet_announcement", llAnnouncementBar, tvAnnouncementMsg, response.getWallet().getAnnouncement());
                    }
                }
            }

            @Override
            public void onError(Exception e, XApi api) {

            }
        });
    }

    private void goToTopUp(View view) {
        Intent intent = new Intent(this, WalletTopUpActivity.class);

        Bundle bundle = null;
        // From API 21 the top-up screen opens with a window scene transition; older versions scale
        // up from the bounds of the tapped row.
        if (Build.VERSION.SDK_INT >= 21) {
            ActivityOptions activityOptions = ActivityOptions.makeSceneTransitionAnimation(this);
            bundle = activityOptions.toBundle();
        } else {
            ActivityOptions activityOptions = ActivityOptions.makeScaleUpAnimation(view, 0, 0, view.getWidth(), view.getHeight());
            bundle = activityOptions.toBundle();
        }

        startActivity(intent, bundle);

    }

    private void goToHistory(View view) {
        Intent intent = new Intent(this, WalletHistoryActivity.class);
        // History always uses the scale-up animation, starting from the tapped row's position and
        // size.
        Bundle bundle = ActivityOptions.makeScaleUpAnimation(view, 0, 0, view.getWidth(), view.getHeight()).toBundle();
        startActivity(intent, bundle);
    }

    /**
     * Chooses a localized FAQ page by appending the server locale code to the base URL, so "pt-br"
     * gives base + "/pt-br". Locales other than the eight listed use the base URL unchanged, and
     * every branch passes the same back label and flag.
     */
    private void goToFaq(View view) {
        XAppRedirection redirection = new XAppRedirection(this, XAppRedirection.Pages.WEB);
        String walletFAQUrl = session.getWalletFAQUrl();

        String serverLocale = XLocaleHelper.serverLangTransform(session.getLocale());
        if (serverLocale.equals("zh-hant"))
            redirection.setWebUrl(walletFAQUrl.concat("/zh-hant"), getString(R.string.webview_faq_btnBack), true);
        else if (serverLocale.equals("zh-hans"))
            redirection.setWebUrl(walletFAQUrl.concat("/zh-hans"), getString(R.string.webview_faq_btnBack), true);
        else if (serverLocale.equals("pt-br"))
            redirection.setWebUrl(walletFAQUrl.concat("/pt-br"), getString(R.string.webview_faq_btnBack), true);
        else if (serverLocale.equals("ja"))
            redirection.setWebUrl(walletFAQUrl.concat("/ja"), getString(R.string.webview_faq_btnBack), true);
        else if (serverLocale.equals("ru"))
            redirection.setWebUrl(walletFAQUrl.concat("/ru"), getString(R.string.webview_faq_btnBack), true);
        else if (serverLocale.equals("es"))
            redirection.setWebUrl(walletFAQUrl.concat("/es"), getString(R.string.webview_faq_btnBack), true);
        else if (serverLocale.equals("vi"))
            redirection.setWebUrl(walletFAQUrl.concat("/vi"), getString(R.string.webview_faq_btnBack), true);
        else if (serverLocale.equals("ko"))
            redirection.setWebUrl(walletFAQUrl.concat("/ko"), getString(R.string.webview_faq_btnBack), true);
        else
            redirection.setWebUrl(walletFAQUrl, getString(R.string.webview_faq_btnBack), true);

        redirection.redirect();
    }

    @Override
    public void onBackPressed() {
        // When this is the only activity in its task, back starts HomeActivity in a cleared new
        // task rather than leaving the app; otherwise it returns to the previous screen as usual.
        if (isTaskRoot()) {
            Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        } else {
            super.onBackPressed();
        }
    }
}
