/*
 * Shows the wallet balance and a three-column grid of top-up products, lets the user pick one, and
 * hands that product to XCheckout in WalletCredits mode. onCreate wires the views and requests the
 * plan list once, while onResume refreshes the balance each time the screen returns. The plan
 * response feeds loadList, which builds a TopUpCreditsAdapter. The adapter's click listener writes
 * selectedTopUp, the one piece of state shared between the grid and the proceed button.
 * proceedToSummary reads selectedTopUp, so nothing reaches checkout until a grid item has been
 * tapped.
 */
package com.garvivex;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garvivex.core.AppUtils;
import com.garvivex.core.XApi;
import com.garvivex.core.xCheckout.XCheckout;
import com.garvivex.models.Products.Product;
import com.garvivex.models.Products.WalletTopUpResponseObject;
import com.garvivex.models.Wallet.WalletObject;

import java.util.ArrayList;

public class WalletTopUpActivity extends BaseActivity {

    private LinearLayout llAnnouncementBar;
    private TextView tvAnnouncementMsg;

    private TextView walletBalanceValue;

    /**
     * Null until the first grid tap. loadList's listener sets it, and proceedToSummary shows a
     * toast instead of checking out while it is still null.
     */
    private Product selectedTopUp;
    private RecyclerView amountsRecyclerView;
    private LinearLayout llLoader;
    private LinearLayout llProducts;
    private Button btnProceed;

    /**
     * Adapter over the caller's own product list. Selection is kept as the selected flag on each
     * Product, so the list passed in is changed on every click.
     */
    public static class TopUpCreditsAdapter extends RecyclerView.Adapter<TopUpCreditsAdapter.TopUpViewHolder> {

        private final ArrayList<Product> topUpCredits;
        private final TopUpCreditsOnClickListener topUpOpt;

        private TopUpCreditsAdapter(@NonNull ArrayList<Product> topUpCredits, @NonNull TopUpCreditsOnClickListener topUpOpt) {
            this.topUpCredits = topUpCredits;
            this.topUpOpt = topUpOpt;
        }

        @Override
        public int getItemCount() {
            return topUpCredits.size();
        }

        @Override
        public void onBindViewHolder(@NonNull TopUpViewHolder holder, int position) {
            holder.bindItems(topUpCredits.get(position));
        }

        @Override
        @NonNull
        public TopUpViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_topup_amount, parent, false);
            return new TopUpViewHolder(view);
        }

        /**
         * Called after the adapter has updated the selection flags, with the tapped product and
         * the clicked item view.
         */
        interface TopUpCreditsOnClickListener {
            void onClickNotification(Product topUp, View view);
        }

        public class TopUpViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            private final TextView tvTitle, tvInfo;
            /**
             * Product last bound to this holder. It is null only before the first bindItems, and
             * onClick guards against that case.
             */
            private Product topUp;

            private TopUpViewHolder(View itemView) {
                super(itemView);
                this.tvTitle = itemView.findViewById(R.id.tvTitle);
                this.tvInfo = itemView.findViewById(R.id.tvInfo);
                itemView.setOnClickListener(this);
            }

            private void bindItems(Product topUp) {
                // Every space in the title becomes a line break, so a title like "100 Credits"
                // shows on two lines in the narrow grid cell.
                tvTitle.setText(topUp.getTitle().replace(" ", "\n"));
                // Null or empty price info hides the line with GONE rather than leaving a blank
                // gap.
                if (null == topUp.getPrice_info() || topUp.getPrice_info().isEmpty()) {
                    tvInfo.setVisibility(View.GONE);

                } else {
                    tvInfo.setText(topUp.getPrice_info());
                    tvInfo.setVisibility(View.VISIBLE);
                }
                // Both branches set a background, so a recycled holder never keeps the highlight
                // of the product it showed before.
                if (topUp.isSelected()) {
                    itemView.setBackgroundResource(R.drawable.border_green_selected_square);
                } else {
                    itemView.setBackgroundResource(R.drawable.border_gray_square);
                }
                this.topUp = topUp;
            }

            @Override
            public void onClick(View v) {
                // Selection is single-choice. The loop compares by reference, marks only the
                // tapped product as selected, clears the flag on every other product, and sends
                // the select-item event for the chosen one. After that, every cell is rebound and
                // only then is the listener told.
                if ( null != topUp) {
                    for (Product curTopUp : topUpCredits) {
                        if ( curTopUp == topUp) {
                            curTopUp.setSelected(true);
                            topUp = curTopUp;
                            AppUtils.sendSelectItemFirebaseEvent(curTopUp, "", "");
                        } else {
                            curTopUp.setSelected(false);
                        }
                    }

                    // A full rebind is needed because the cell that was highlighted before can be
                    // anywhere in the grid.
                    notifyDataSetChanged();
                    topUpOpt.onClickNotification(topUp, v);
                }
            }
        }
    }

    /**
     * Reloads the wallet for the current user and copies its fields into session, and the balance
     * label then reads back from session. A response is used only when status is "OK" and the
     * wallet object is present. Any other response, and any error, leaves the label with the value
     * set in onCreate.
     */
    private void fetchBalance () {
        XApi.getWallet(this, userAccount.getUserId(), new XApi.XApiCallback<WalletObject>() {
            @Override
            public void onCompleted(WalletObject result, XApi apiCall) {
                if ((null != result) && (null != result.getStatus())) {
                    if ((null != result.getWallet()) && (result.getStatus().equals("OK"))) {
                        session.setWalletBalance(result.getWallet().getBalance());
                        session.setWalletBalanceUnit(result.getWallet().getBalance_unit());
                        session.setWalletBalanceValue(result.getWallet().getBalance_value());
                        session.setWalletEnabled(result.getWallet().getEnable());
                        // The wallet counts as opened only when show_intro is exactly "0"; null or
                        // any other value stores false.
                        session.setWalletOpened((result.getWallet().getShow_intro()!=null) && (result.getWallet().getShow_intro().equals("0")));
                        walletBalanceValue.setText(session.getWalletBalance());
                        AppUtils.setUpAnnouncementBar(WalletTopUpActivity.this,
                            "wallet_topup_announcement",
                            llAnnouncementBar,
                            tvAnnouncementMsg,
                            result.getWallet().getAnnouncement());
                    }
                }
            }

            @Override
            public void onError(Exception error, XApi apiCall) {

            }
        });
    }

    /**
     * A null list leaves the loader visible and the product area hidden. Otherwise the adapter's
     * listener records each tapped product. The proceed button's background changes only on the
     * first selection, while selectedTopUp is still null; later taps just replace the product.
     */
    private void loadList(ArrayList<Product> topUpCredits) {
        if ( null != topUpCredits ) {
            TopUpCreditsAdapter adapter = new TopUpCreditsAdapter(topUpCredits, (topUp, v) -> {
                if ( null != topUp) {
                    if ( null == selectedTopUp ) {
                        btnProceed.setBackground(getResources().getDrawable(R.drawable.ripple_scheme_solid_red));
                    }
                    selectedTopUp = topUp;
                }
            });

            // The product area is shown and the loader hidden only after the adapter has been
            // attached.
            amountsRecyclerView.setAdapter(adapter);
            llProducts.setVisibility(View.VISIBLE);
            llLoader.setVisibility(View.GONE);
        }
    }

    /**
     * Sends the view-item and add-to-cart events for the selected product. It then empties the
     * WalletCredits checkout before adding the product, so the checkout carries exactly one item.
     */
    private void proceedToSummary() {
        if (null != selectedTopUp) {
            AppUtils.sendViewItemFirebaseEvent(selectedTopUp);
            AppUtils.sendViewItemAFEvent(selectedTopUp, getApplicationContext());
            AppUtils.sendAddToCartFirebaseEvent(selectedTopUp);
            AppUtils.sendAddToCartAFEvent(selectedTopUp, getApplicationContext());
            XCheckout checkout = XCheckout.getInstanceFor(XCheckout.CheckoutMode.WalletCredits);
            checkout.clearAll();
            checkout.addCheckoutItem(selectedTopUp);
            checkout.proceed(WalletTopUpActivity.this);
        } else {
            Toast.makeText(WalletTopUpActivity.this, getString(R.string.toast_please_select_product), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Requests the top-up plans. Status "OK" fills the grid and sends the item-list events. A
     * non-OK status, a null result or an error shows a toast and closes the screen. The non-OK
     * toast prefers the server's msg and falls back to a generic string.
     */
    private void setUpTopUpList() {

        XApi.getWalletTopUpPlans(this, userAccount.getUserId(), new XApi.XApiCallback<WalletTopUpResponseObject>() {
            @Override
            public void onCompleted(@Nullable WalletTopUpResponseObject result, XApi api) {
                Toast msg;
                if (result != null) {
                    if ("OK".equals(result.getStatus())) {
                        // Only building the list is posted to the UI thread, because it touches
                        // views. The event calls below run on the callback's own thread.
                        runOnUiThread(() -> {
                            loadList(result.getTopUpCredits());
                        });
                        AppUtils.sendViewItemListFirebaseEvent("Wallet Product List", "W001", result.getTopUpCredits());
                        AppUtils.sendViewItemListAFEvent("Wallet Credit", "Wallet Credit","W001", result.getTopUpCredits(), getApplicationContext());

                    } else {
                        msg = Toast.makeText(WalletTopUpActivity.this.getApplicationContext(), (null != result.getMsg() ? result.getMsg() : getString(R.string.error_intent_extra)), Toast.LENGTH_LONG);
                        msg.show();
                        finish();
                    }
                } else {
                    msg = Toast.makeText(WalletTopUpActivity.this.getApplicationContext(), getString(R.string.error_intent_extra), Toast.LENGTH_SHORT);
                    msg.show();
                    finish();
                }
            }

            @Override
            public void onError(Exception error, XApi api) {
                Toast msg;
                msg = Toast.makeText(WalletTopUpActivity.this.getApplicationContext(), getString(R.string.error_reaching_service), Toast.LENGTH_SHORT);
                msg.show();
                finish();

            }
        });
    }

    @Override
    public void onBackPressed() {
        // Leaving by back clears the default checkout instance before the activity finishes.
        XCheckout.getInstance().clearAll();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_topup);
        setupNavigationToolbar(getString(R.string.txt_topup));
        llAnnouncementBar = findViewById(R.id.llAnnouncementBar);
        tvAnnouncementMsg = findViewById(R.id.tvAnnouncementMsg);
        llLoader = findViewById(R.id.llLoader);
        llProducts = findViewById(R.id.llProducts);
        btnProceed = findViewById(R.id.btnProceed);
        btnProceed.setOnClickListener(v -> proceedToSummary());
        amountsRecyclerView = findViewById(R.id.amountsRecyclerView);
        amountsRecyclerView.setNestedScrollingEnabled(false);
        // Three columns, with auto-measure forced on so the RecyclerView can wrap its content
        // height.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3) {
            @Override
            public boolean isAutoMeasureEnabled() {
                return true;
            }
        };
        amountsRecyclerView.setLayoutManager(layoutManager);
        walletBalanceValue = findViewById(R.id.walletBalanceTV);
        // Shows the cached session balance at once. fetchBalance in onResume replaces it when the
        // server replies.
        walletBalanceValue.setText(session.getWalletBalance());

        // Plans are requested only here, once per creation, while the balance refresh runs on
        // every resume.
        setUpTopUpList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        fetchBalance();
    }
}
