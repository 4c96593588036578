/*
 * Fetches the signed-in user's transactions and shows them in a list, or shows a no-transactions
 * message when the list comes back empty. Every failure path shows a toast and closes the screen:
 * a non-OK status, a null result or a request error. Tapping a row that carries a URL opens that
 * URL on an in-app web page.
 */
package com.garvivex;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.garvivex.adapters.TransactionsAdapter;
import com.garvivex.core.AppUtils;
import com.garvivex.core.XApi;
import com.garvivex.core.XAppRedirection;
import com.garvivex.models.Transactions.Transaction;
import com.garvivex.models.Transactions.TransactionsObject;

import java.util.ArrayList;
import java.util.List;

public class TransactionsActivity extends BaseActivity {

    private AlertDialog loadingDialog;

    private TextView tvNoTransaction;
    private ListView lvTransactions;
    /**
     * Holds the list from the last OK reply; loadTransactionsListView hands it to the adapter.
     */
    private List<Transaction> data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transactions);

        loadingDialog = AppUtils.createLoading(this);

        setupNavigationToolbar(getString(R.string.activity_transactions_btnBack));

        tvNoTransaction = findViewById(R.id.tvNoTransaction);
        lvTransactions = findViewById(R.id.lvTransactions);

        loadTransactions();
    }

    private void loadTransactions() {
        AppUtils.showLoading(loadingDialog);
        XApi.getTransactionList(this, userAccount.getUserId(), new XApi.XApiCallback<TransactionsObject>() {
            @Override
            public void onCompleted(@Nullable TransactionsObject result, XApi signal) {
                AppUtils.hideLoading(loadingDialog);
                if (result != null) {
                    if (result.getStatus().equals("OK")) {
                        data = result.getTransactions();
                        // Only a non-null empty list shows the message; any other value, including
                        // null, goes to the list view.
                        if (data != null && data.isEmpty()) {
                            showMessage();
                        } else {
                            // runOnUiThread runs the block at once when already on the main thread
                            // and posts it otherwise, so the adapter is always set on the main
                            // thread.
                            runOnUiThread(() -> loadTransactionsListView());
                        }
                    } else {
                        // Falls back to a generic string when the server sends no message, so the
                        // toast never gets null text.
                        String msg = result.getMsg() != null ? result.getMsg() : getString(R.string.error_intent_extra);
                        Toast.makeText(getApplicationContext(), msg,
                                Toast.LENGTH_LONG).show();
                        TransactionsActivity.this.finish();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.error_intent_extra),
                            Toast.LENGTH_SHORT).show();
                    TransactionsActivity.this.finish();
                }
            }

            @Override
            public void onError(Exception ex, XApi signal) {
                AppUtils.hideLoading(loadingDialog);
                ex.printStackTrace();
                Toast.makeText(getApplicationContext(), getString(R.string.error_reaching_service), Toast.LENGTH_SHORT).show();
                TransactionsActivity.this.finish();
            }
        });
    }

    private void loadTransactionsListView() {
        // The cast needs getTransactions to return an ArrayList at runtime; any other List type
        // throws ClassCastException here.
        TransactionsAdapter adapter = new TransactionsAdapter(this, (ArrayList<Transaction>) data, transaction -> {
            if (transaction != null) {
                String url = transaction.getUrl();
                // Rows with a null or empty URL do nothing when tapped.
                if (url != null && !url.isEmpty()) {
                    XAppRedirection rd = new XAppRedirection(this, XAppRedirection.Pages.WEB);
                    rd.setWebUrl(url, getString(R.string.activity_transactions_btnBack), true);
                    rd.redirect();
                }
            }
        });
        lvTransactions.setAdapter(adapter);

        // Both views are set explicitly so that the list and the empty message are never visible
        // together.
        tvNoTransaction.setVisibility(View.GONE);
        lvTransactions.setVisibility(View.VISIBLE);
    }

    private void showMessage() {
        // Mirrors loadTransactionsListView, so whichever of the two runs leaves only its own view
        // showing.
        tvNoTransaction.setVisibility(View.VISIBLE);
        lvTransactions.setVisibility(View.GONE);

    }
}
