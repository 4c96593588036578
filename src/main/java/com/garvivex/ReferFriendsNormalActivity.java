/*
 * Shows the user's referral screen with a referral link, copy and share actions, a terms link, an
 * optional promotions carousel and a button that opens the referral history. The link is built
 * from a configured base URL plus the referral code stored in the session's logged-in info.
 * onCreate starts two independent requests. The page-content request fills or hides the carousel.
 * The referral-history request stores its result in data and reveals the history button only when
 * at least one referral exists. The button starts hidden, so a failed or null history response
 * leaves it hidden.
 */
package com.garvivex;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.ViewPager;

import com.garvivex.core.AppConfig;
import com.garvivex.core.AppUtils;
import com.garvivex.core.XApi;
import com.garvivex.core.XAppRedirection;
import com.garvivex.dataPlan.Adapters.Adapter_ProductPromotionVp;
import com.garvivex.models.PageGenericContentResponseModel;
import com.garvivex.models.Products.Product;
import com.garvivex.models.ReferralHistory.ReferralHistoryObject;
import com.tbuonomo.viewpagerdotsindicator.WormDotsIndicator;

public class ReferFriendsNormalActivity extends BaseActivity {

    /**
     * Passed as a string to the page-content request; inside loadGenericPageContent the parameter
     * of the same name shadows this field.
     */
    private final int page_id = 4;
    private Button btnReferralHistory;
    private AlertDialog loadingDialog;
    /**
     * Set only when the history response holds a non-empty referral list; while it is null the
     * history button does nothing.
     */
    private ReferralHistoryObject data;
    private LinearLayout llPromotionInfo;
    private ConstraintLayout clPromotionVp;
    private ViewPager vpPromotionInfo;
    private TextView tvPromotionInfoLabel;
    private WormDotsIndicator promotionVpIndicator;
    private Adapter_ProductPromotionVp adapter_productPromotionViewpager;

    /**
     * Hides the whole promotion block, so the label and pager vanish with it.
     */
    private void hidePromotionInfo(){
        llPromotionInfo.setVisibility(View.GONE);
    }

    private void loadGenericPageContent(int page_id){
        XApi.getPageGenericContent(this, userAccount.getUserId(), String.valueOf(page_id), new XApi.XApiCallback<PageGenericContentResponseModel>() {
            @Override
            public void onCompleted(@Nullable PageGenericContentResponseModel result, XApi api) {
                // A null result changes nothing, leaving the promotion block as it was.
                if(result != null){
                    // Only an exact "OK" status with data present reaches setPromotionalInfo; any
                    // other status hides the block.
                    if(result.getStatus().equals("OK") && result.getData() != null){
                        setPromotionalInfo(result.getData().getPromotional_info());
                    }else{
                        hidePromotionInfo();
                    }
                }
            }

            @Override
            public void onError(Exception error, XApi api) {
                hidePromotionInfo();
            }
        });
    }

    private void loadReferrals() {
        // Both callbacks below hide this dialog, so it closes on success and on failure.
        AppUtils.showLoading(loadingDialog);
        XApi.getReferralHistory(this, userAccount.getUserId(), new XApi.XApiCallback<ReferralHistoryObject>() {
            @Override
            public void onCompleted(@Nullable ReferralHistoryObject result, XApi api) {
                AppUtils.hideLoading(loadingDialog);
                if (result != null) {
                    if (result.getReferrals() != null) {
                        // An empty list keeps the button hidden. A null list or null result skips
                        // this branch, leaving it as onCreate set it.
                        if (result.getReferrals().isEmpty()) {
                            btnReferralHistory.setVisibility(View.GONE);
                        } else {
                            data = result;
                            btnReferralHistory.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

            @Override
            public void onError(Exception error, XApi api) {
                AppUtils.hideLoading(loadingDialog);
                // Errors are only logged; the history button stays hidden and data stays null.
                error.printStackTrace();
            }
        });
    }

    /**
     * A null promotion object, or one whose status is false, hides the block. Otherwise the label
     * is shown only when it is non-empty, and the pager is filled with the promotion list.
     */
    private void setPromotionalInfo(Product.PromotionalObject promotional_info) {
        if (promotional_info != null) {
            if (promotional_info.isStatus()) {
                if (TextUtils.isEmpty(promotional_info.getLabel())) {
                    tvPromotionInfoLabel.setVisibility(View.GONE);
                } else {
                    tvPromotionInfoLabel.setText(promotional_info.getLabel());
                    tvPromotionInfoLabel.setVisibility(View.VISIBLE);
                }
                // The adapter is created on the first call and reused with new data on later
                // calls.
                if (adapter_productPromotionViewpager == null) {
                    adapter_productPromotionViewpager = new Adapter_ProductPromotionVp(this, promotional_info.getData());
                } else {
                    adapter_productPromotionViewpager.setProductPromotions(promotional_info.getData());
                }
                // The adapter is reassigned and the indicator rebound on every call, so the pager
                // reflects the current list.
                vpPromotionInfo.setAdapter(adapter_productPromotionViewpager);
                promotionVpIndicator.setViewPager(vpPromotionInfo);
                // Dots appear only for more than one promotion: a list of 1 hides them, a list of
                // 3 shows them.
                promotionVpIndicator.setVisibility(promotional_info.getData().size() > 1 ? View.VISIBLE : View.GONE);
                llPromotionInfo.setVisibility(View.VISIBLE);
            } else {
                llPromotionInfo.setVisibility(View.GONE);
            }
        } else {
            llPromotionInfo.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refer_friends_normal);

        // Created before loadReferrals runs, because that method shows and hides this dialog.
        loadingDialog = AppUtils.createLoading(this);

        setupNavigationToolbar(getString(R.string.activity_refer_friends_normal_btnBack));

        llPromotionInfo = findViewById(R.id.ll_promotions);
        clPromotionVp = findViewById(R.id.cl_promotionVp);
        tvPromotionInfoLabel = findViewById(R.id.tv_promotionLabel);
        vpPromotionInfo = findViewById(R.id.vp_promotions);
        // These views must be bound before the page-content request starts, since its callbacks
        // change their visibility and content.
        promotionVpIndicator = findViewById(R.id.promotionVpIndicator);

        loadGenericPageContent(page_id);

        // The link is the base URL joined directly to the referral code, cast from the session's
        // logged-in info map.
        final String referralLink = AppConfig.getLinkReferralBaseUrl() + ((String) session.getLoggedInInfo().get("settingsmyreferralcode"));

        final ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        final TextView tvReferralLink = findViewById(R.id.tvReferralLink);
        tvReferralLink.setText(referralLink.replaceAll("http://", ""));

        final TextView tvTermsReferral = findViewById(R.id.tvTermsReferral);
        tvTermsReferral.setOnClickListener(v -> {
            final XAppRedirection referralTermsRedirection = new XAppRedirection(ReferFriendsNormalActivity.this, XAppRedirection.Pages.WEB);
            referralTermsRedirection.setWebUrl(session.getReferralTermsUrl(),
                    getString(R.string.activity_refer_friends_termsandconditions), true);
            referralTermsRedirection.redirect();
        });

        final LinearLayout llBtnCopy = findViewById(R.id.llBtnCopy);
        llBtnCopy.setOnClickListener(view -> {
            final ClipData clip = ClipData.newPlainText("Flexiroam Referral Link", referralLink);
            // If the clipboard service is unavailable, nothing is copied but the "copied" toast is
            // still shown.
            if (clipboard != null) {
                clipboard.setPrimaryClip(clip);
            }
            Toast.makeText(view.getContext(), (getString(R.string.txt_copied)), Toast.LENGTH_SHORT).show();
        });


        final LinearLayout llbtnShareLink = findViewById(R.id.llbtnShareLink);
        llbtnShareLink.setOnClickListener(view -> {
            // create intent to share referral link

            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            // The shared text is the session's referral message, one space, then the full link. It
            // is sent through a plain ACTION_SEND intent without a chooser.
            sendIntent.putExtra(Intent.EXTRA_TEXT, session.getKeyReferralMsg() + " " + referralLink);
            sendIntent.setType("text/plain");
            startActivity(sendIntent);
        });

        btnReferralHistory = findViewById(R.id.btnReferralHistory);
        // Stays hidden until loadReferrals finds at least one referral.
        btnReferralHistory.setVisibility(View.GONE);
        btnReferralHistory.setOnClickListener(v -> {
            if (data != null) {
                final Intent intent = new Intent(getApplicationContext(), ReferralHistoryActivity.class);
                // ReferralHistoryActivity reads this extra back with getSerializable under the
                // same "referrals" key.
                intent.putExtra("referrals", data);
                startActivity(intent);
            }
        });

        final TextView tvRefer = findViewById(R.id.tvRefer);
        final TextView tvDescription = findViewById(R.id.tvDescription);

        // The same session referral value is formatted into both the headline and the description
        // strings.
        tvRefer.setText(getString(R.string.activity_refer_friends_normal_refer, session.getKeyReferralValue()));
        tvDescription.setText(getString(R.string.activity_refer_friends_normal_description, session.getKeyReferralValue()));

        // Runs last, after btnReferralHistory is bound and hidden, because its callback toggles
        // that button.
        loadReferrals();
    }
}
