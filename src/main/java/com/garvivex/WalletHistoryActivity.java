/*
 * Shows the signed-in user's wallet transactions in a list, fetched through XApi.getWalletHistory
 * while a loading dialog is up. When the response status is "OK", loadList runs on the UI thread
 * and either shows the empty-state layout or attaches a HistoryAdapter. A null response, any other
 * status, or a request error shows a toast and finishes the activity. HistoryAdapter turns each
 * History.TransactionList into a row, colouring the sign of the amount and picking an icon from
 * the transaction nature, while History and TransactionList only carry the response fields.
 */
package com.garvivex;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garvivex.core.AppUtils;
import com.garvivex.core.XApi;

import java.util.ArrayList;

public class WalletHistoryActivity extends BaseActivity {

    private AlertDialog loadingDialog;

    private LinearLayout no_historyBg;

    private RecyclerView historyRecyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_history);
        setupNavigationToolbar(getString(R.string.tab_plan_history));

        // Init loading dialog
        loadingDialog = AppUtils.createLoading(this);

        // Setup History Recycler View
        historyRecyclerView = findViewById(R.id.walletHistoryRecyclerView);
        historyRecyclerView.setNestedScrollingEnabled(false);

        // Layout manager for the History Recycler View
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this) {
            @Override
            public boolean isAutoMeasureEnabled() {
                return true;
            }
        };
        historyRecyclerView.setLayoutManager(layoutManager);
        no_historyBg = findViewById(R.id.no_historyBg);

        // Called last because its callbacks use no_historyBg and historyRecyclerView, which must
        // already be found.
        setUpHistoryList();
    }

    private void setUpHistoryList() {
        // The dialog is only shown while the activity is not finishing, so no window is opened for
        // an activity that is already going away.
        if (!isFinishing()) {
            AppUtils.showLoading(loadingDialog);
        }
        // The request is keyed by the user id from userAccount, and the callback below ends either
        // in loadList or in finish().
        XApi.getWalletHistory(this, userAccount.getUserId(), new XApi.XApiCallback<History>() {
            @Override
            public void onCompleted(@Nullable History history, XApi xApi) {
                AppUtils.hideLoading(loadingDialog);
                if (history != null) {
                    // Comparing from the literal means a null status counts as a failure instead
                    // of throwing.
                    if ("OK".equals(history.getStatus())) {
                        runOnUiThread(() -> loadList(history.getWalletHistory()));

                    } else {
                        // The server's message is preferred, with error_intent_extra as the
                        // fallback when msg is null; the activity then closes, so a failed status
                        // never leaves an empty screen.
                        Toast.makeText(getApplicationContext(), history.getMsg() != null ? history.getMsg() : getString(R.string.error_intent_extra), Toast.LENGTH_LONG).show();
                        finish();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.error_intent_extra), Toast.LENGTH_SHORT).show();
                    finish();
                }
            }

            @Override
            public void onError(Exception e, XApi xApi) {
                AppUtils.hideLoading(loadingDialog);
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), getString(R.string.error_reaching_service), Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    /**
     * A null or empty list shows the empty-state layout and hides the list; otherwise a fresh
     * adapter replaces any previous one and the visibilities are swapped back.
     */
    private void loadList(ArrayList<History.TransactionList> list) {
        // Show empty view if there is no transaction found.
        if (list ==  null || list.isEmpty()) {
            no_historyBg.setVisibility(View.VISIBLE);
            historyRecyclerView.setVisibility(View.GONE);
            return;
        }

        // The listener passed here has an empty body, so tapping a row has no effect.
        HistoryAdapter adapter = new HistoryAdapter(this, list, (history, view) -> {
        });
        historyRecyclerView.setAdapter(adapter);
        no_historyBg.setVisibility(View.GONE);
        historyRecyclerView.setVisibility(View.VISIBLE);
    }

    // Adapter for the transaction list
    public static class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.HistoryViewHolder> {

        private final ArrayList<History.TransactionList> historyList;

        private final Activity context;
        private final HistoryOnClickListener historyOpt;

        /**
         * Keeps the list it is given, so getItemCount and each bound row follow that same list.
         */
        private HistoryAdapter(@NonNull Activity context, @NonNull ArrayList<History.TransactionList> historyList, @NonNull HistoryOnClickListener historyOpt) {
            this.context = context;
            this.historyList = historyList;
            this.historyOpt = historyOpt;
        }

        @Override
        public int getItemCount() {
            return historyList.size();
        }

        @Override
        public void onBindViewHolder(@NonNull HistoryViewHolder holder, int position) {
            holder.bindItems(historyList.get(position));
        }

        @NonNull
        @Override
        public HistoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView adds the row to its parent itself.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_wallet_history, parent, false);
            return new HistoryViewHolder(v);
        }

        interface HistoryOnClickListener {

            void onClickNotification(History.TransactionList plan, View view);

        }

        /**
         * Declared as a non-static inner class so it can read the adapter's context and
         * historyOpt.
         */
        public class HistoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            private final TextView tvTransactionTitle;
            private final TextView tvTransactionReference;
            private final TextView tvTransactionDate;
            private final TextView tvTransactionPrice;
            private final ImageView ivTransactionIcon;

            /**
             * Remembers the last bound transaction so onClick reports the row's current item after
             * recycling.
             */
            private History.TransactionList history;

            private HistoryViewHolder(View itemView) {
                super(itemView);

                ivTransactionIcon = itemView.findViewById(R.id.ivTransactionIcon);
                tvTransactionTitle = itemView.findViewById(R.id.tvTransactionTitle);
                tvTransactionReference = itemView.findViewById(R.id.tvTransactionReference);
                tvTransactionDate = itemView.findViewById(R.id.tvTransactionDate);
                tvTransactionPrice = itemView.findViewById(R.id.tvTransactionPrice);
                // The whole row is the click target, sending taps to onClick below.
                itemView.setOnClickListener(this);
            }

            private void bindItems(History.TransactionList history) {
                tvTransactionTitle.setText(history.getTitle());
                tvTransactionDate.setText(history.getTransactionDate());

                // A value containing "+" anywhere has every "+" removed and a single one put in
                // front, and only that first character is coloured with scheme4; "12+" becomes
                // "+12" and "+12.50" stays "+12.50". The "-" branch works the same with scheme3,
                // and a value holding both signs takes this "+" branch.
                if (history.getTransactionValue().contains("+")) {
                    SpannableString ss = new SpannableString("+" + history.getTransactionValue().replace("+", ""));
                    ForegroundColorSpan fcs = new ForegroundColorSpan(context.getResources().getColor(R.color.scheme4));
                    ss.setSpan(fcs, 0, 1, 0);
                    tvTransactionPrice.setText(ss);
                } else if (history.getTransactionValue().contains("-")) {
                    SpannableString ss = new SpannableString("-" + history.getTransactionValue().replace("-", ""));
                    ForegroundColorSpan fcs = new ForegroundColorSpan(context.getResources().getColor(R.color.scheme3));
                    ss.setSpan(fcs, 0, 1, 0);
                    tvTransactionPrice.setText(ss);
                } else {
                    tvTransactionPrice.setText(history.getTransactionValue());
                }

                // The reference is hidden when null or only whitespace; visibility is set in both
                // branches because recycled rows may carry the state of an earlier item.
                if (history.getReference() == null || history.getReference().trim().isEmpty()) {
                    tvTransactionReference.setVisibility(View.GONE);
                } else {
                    tvTransactionReference.setText(history.getReference());
                    tvTransactionReference.setVisibility(View.VISIBLE);
                }

                // getTransactionNature always returns one of the four constants, so every row gets
                // an icon; NONE is the last case and needs no break.
                switch (history.getTransactionNature()) {
                    case TOPUP:
                        ivTransactionIcon.setImageResource(R.drawable.top_up_icon);
                        break;
                    case BONUS:
                        ivTransactionIcon.setImageResource(R.drawable.bonus_credit);
                        break;
                    case PURCHASE:
                        ivTransactionIcon.setImageResource(R.drawable.purchase_icon);
                        break;
                    case NONE:
                        ivTransactionIcon.setImageResource(R.drawable.ic_wallet);
                }

                // Stored after the views are filled, for onClick to pass on.
                this.history = history;
            }

            @Override
            public void onClick(View view) {

                historyOpt.onClickNotification(history, view);
            }
        }
    }

    /**
     * Holds the wallet history response: a status that decides success, an optional message, and
     * the transaction list; getters are package-private and setters public.
     */
    public static class History {

        private String msg;
        private String status;
        private ArrayList<TransactionList> transaction;

        String getMsg() {

            return msg;
        }

        String getStatus() {

            return status;
        }

        ArrayList<TransactionList> getWalletHistory() {

            return transaction;
        }

        public void setMsg(String msg) {

            this.msg = msg;
        }

        public void setStatus(String status) {

            this.status = status;
        }

        public void setWalletHistory(ArrayList<TransactionList> transaction) {

            this.transaction = transaction;
        }

        public static class TransactionList {

            private String reference;
            private String title;
            private String type;
            private String value;
            private int transaction_nature; // 1- top-up, 2- bonus, 3 - purchase
            private String transaction_date;
            private boolean selected;

            String getReference() {

                return reference;
            }

            String getTitle() {

                return title;
            }

            String getTransactionDate() {

                return transaction_date;
            }

            String getTransactionValue() {

                return value;
            }

            /**
             * Maps the code 1, 2 or 3 to TOPUP, BONUS or PURCHASE; any other value, including the
             * default 0, gives NONE and therefore the ic_wallet icon.
             */
            TransactionNature getTransactionNature() {

                switch (transaction_nature) {
                    case 3:
                        return TransactionNature.PURCHASE;
                    case 2:
                        return TransactionNature.BONUS;
                    case 1:
                        return TransactionNature.TOPUP;
                    default:
                        return TransactionNature.NONE;
                }
            }

            public String getTransactionType() {

                return type;
            }

            public boolean isSelected() {

                return selected;
            }

            public void setReference(String reference) {

                this.reference = reference;
            }

            public void setSelected(boolean selected) {

                this.selected = selected;
            }

            public void setTitle(String title) {

                this.title = title;
            }

            public void setTransactionDate(String date) {

                this.transaction_date = date;
            }

            public void setTransactionType(String type) {

                this.type = type;
            }

            public void setTransactionValue(String value) {

                this.value = value;
            }

            public void setTransaction_nature(int transaction_nature) {

                this.transaction_nature = transaction_nature;
            }

            /**
             * Although private, it is reachable from HistoryViewHolder because both are nested
             * inside WalletHistoryActivity.
             */
            private enum TransactionNature {
                PURCHASE,
                TOPUP,
                BONUS,
                NONE
            }
        }

    }
}
