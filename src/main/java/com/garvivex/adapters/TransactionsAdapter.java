/*
 * Shows purchase history rows with a title, a reformatted purchase date, a price and an invoice,
 * and reports a tapped row's transaction to an optional listener. getView reuses recycled rows
 * through a holder in the view tag. The holder fills the views and remembers the bound transaction
 * for its click handler. Dates arrive as text and are parsed and reformatted on every bind.
 */
package com.garvivex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.garvivex.R;
import com.garvivex.models.Transactions.Transaction;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class TransactionsAdapter extends ArrayAdapter<Transaction> {
    /**
     * May be null; the holder checks for that before calling it.
     */
    private final TransactionsClickListener listener;

    public TransactionsAdapter (Context context, ArrayList<Transaction> transactions,
                                TransactionsClickListener listener) {
        super(context, 0, transactions);

        this.listener = listener;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        //Get the Transaction data for this position
        Transaction transaction = getItem(position);

        if(transaction != null) {
            if(convertView != null) {
                // A recycled view's tag is cast to this adapter's ViewHolder; if the tag is null,
                // the view is returned without rebinding.
                ViewHolder transactionHolder = (ViewHolder) convertView.getTag();

                if(transactionHolder != null) {
                    transactionHolder.getItemView(transaction);
                }
            } else {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.
                        list_item_transaction, parent, false);

                ViewHolder holder = new ViewHolder(convertView);
                // getItemView returns the view the holder was built with, so convertView stays the
                // same object.
                convertView = holder.getItemView(transaction);

                convertView.setTag(holder);
            }
        }

        return convertView;
    }

    public interface TransactionsClickListener {
        void onClickNotification(@NonNull final Transaction transaction);
    }

    private class ViewHolder implements View.OnClickListener {
        private final TextView tvTransactionTitle;
        private final TextView tvTransactionDate;
        private final TextView tvTransactionPrice;
        private final TextView tvTransactionInvoice;

        private final View convertView;

        private Transaction selectedTransaction;

        private ViewHolder(@NonNull final View view) {
            tvTransactionTitle = view.findViewById(R.id.tvTransactionTitle);
            tvTransactionDate = view.findViewById(R.id.tvTransactionDate);
            tvTransactionPrice = view.findViewById(R.id.tvTransactionPrice);
            tvTransactionInvoice = view.findViewById(R.id.tvTransactionInvoice);

            view.setOnClickListener(this);
            this.convertView = view;
        }

        private View getItemView(@NonNull final Transaction transaction) {
            // Parsed with the device's default locale; hh reads the hour as a 12-hour clock field.
            String originalFormat = "yyyy-MM-dd hh:mm:ss";
            SimpleDateFormat originalSDF = new SimpleDateFormat(originalFormat, Locale.getDefault());

            try {
                Date originalDate = originalSDF.parse(transaction.getDate());

                String newDateStr = "dd MMM yyyy";
                SimpleDateFormat newSDFformat = new SimpleDateFormat(newDateStr, Locale.getDefault());
                // The output pattern gives a two-digit day, an abbreviated month name and a
                // four-digit year, which is inserted into the purchase label string.
                String output = newSDFformat.format(originalDate);

                tvTransactionDate.setText(String.format(getContext().getString(
                        R.string.activity_transactions_adapter_purchase), output));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            tvTransactionTitle.setText(transaction.getTitle());
            // The price is inserted unchanged into the currency format string resource.
            tvTransactionPrice.setText(String.format(getContext().getString(
                    R.string.default_sign_currency), transaction.getPrice()));
            tvTransactionInvoice.setText(transaction.getInvoice());

            // Stored for onClick, so a recycled holder reports the transaction it was bound to
            // last.
            this.selectedTransaction = transaction;

            return convertView;
        }

        @Override
        public void onClick(View v) {
            if(listener != null) {
                listener.onClickNotification(selectedTransaction);
            }
        }
    }
}
