/*
 * Lists the user's saved cards and lets the user set a default card or remove cards. Each action
 * goes to XPayments with the card id. XPayments reports back through two listeners, one for the
 * first load and one for each update, and both call showSavedCards. That method replaces the
 * adapter's whole list on the UI thread and shows or hides the empty message. The removeMode flag
 * decides whether the adapter shows delete controls, and the button flips both the flag and its
 * own label. xPayments is assigned after the adapter's listener is built; this works because card
 * taps can only arrive once onCreate has finished.
 */
package com.garvivex;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.garvivex.adapters.SavedCardsAdapter;
import com.garvivex.core.xPayments.XPayments;
import com.garvivex.models.SavedCardObject;

import java.util.ArrayList;

/**
 * The user's saved cards: pick the default one, or switch to remove mode and remove the others.
 * Every change is made on the server through XPayments, and the list shown is the one the server
 * answers with.
 */
public class PaymentMethodActivity extends BaseActivity {

    private XPayments xPayments;
    private SavedCardsAdapter savedCardsAdapter;
    private TextView tvNoSavedCards;
    private Button btnRemoveCards;
    /**
     * Starts false, so the screen opens without delete controls and the button shows the remove
     * label.
     */
    private boolean removeMode = false;

    /**
     * A null list, which XPayments passes when nothing could be loaded, shows as no cards.
     */
    private void showSavedCards(ArrayList<SavedCardObject.SavedCard> cards) {
        // runOnUiThread lets XPayments call back from any thread while the adapter and the views
        // are only touched on the UI thread.
        runOnUiThread(() -> {
            savedCardsAdapter.setSavedCards(cards != null ? cards : new ArrayList<>());
            savedCardsAdapter.notifyDataSetChanged();
            // The count is taken after the new list is set, so an empty answer from the server, or
            // a null list, both show the message.
            tvNoSavedCards.setVisibility(savedCardsAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
        });
    }

    private void setRemoveMode(boolean removeMode) {
        this.removeMode = removeMode;
        savedCardsAdapter.setDeleteActivated(removeMode);
        savedCardsAdapter.notifyDataSetChanged();
        // Each call sets the label from the new flag value, so the text always matches the current
        // mode, whatever state it was in before.
        btnRemoveCards.setText(removeMode ? R.string.btn_saved_cards_done : R.string.btn_saved_cards_remove);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saved_payment_methods);

        setupNavigationToolbar(getString(R.string.activity_payment_method_btnBack));

        tvNoSavedCards = findViewById(R.id.tvNoSavedCards);
        btnRemoveCards = findViewById(R.id.btnRemoveCards);
        ListView lvSavedCards = findViewById(R.id.lvSavedCards);

        // Both actions send the card's card_id; the server answers with the whole updated list.
        savedCardsAdapter = new SavedCardsAdapter(this, new ArrayList<>(), new SavedCardsAdapter.CardOnClickListener() {
            @Override
            public void onSetDefaultNotification(@NonNull SavedCardObject.SavedCard selectedCard, @NonNull View view) {
                xPayments.setDefaultCard(selectedCard.getCard_id());
            }

            @Override
            public void onRemoveNotification(@NonNull SavedCardObject.SavedCard selectedCard, @NonNull View view) {
                xPayments.deleteSavedCard(selectedCard.getCard_id());
            }
        });
        lvSavedCards.setAdapter(savedCardsAdapter);

        btnRemoveCards.setOnClickListener(v -> setRemoveMode(!removeMode));

        // A resource request: it leaves the payment data of a checkout in progress untouched.
        xPayments = new XPayments(this, new XPayments.XPaymentData()
                .setUserId(userAccount.getUserId())
                .setRequestType(XPayments.XPaymentData.RequestType.RESOURCE_REQUEST))
                .addXPaymentSavedCardListener(this::showSavedCards)
                .addXPaymentSavedCardUpdatedListener(this::showSavedCards);

        xPayments.getSavedCards();
    }
}
