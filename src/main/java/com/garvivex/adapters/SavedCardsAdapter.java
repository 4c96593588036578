/*
 * Lists saved cards with a masked number, a card-type icon and a default marker, plus buttons to
 * make a card the default or remove it. Each row's holder is stored in the view tag and remembers
 * the card it last bound. Its button lambdas pass that card and the tapped button to the listener.
 * Whether remove buttons show depends on an adapter-wide delete flag that is read at bind time.
 */
package com.garvivex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garvivex.R;
import com.garvivex.models.PaymentMethodsObject;
import com.garvivex.models.SavedCardObject;

import java.util.ArrayList;

public class SavedCardsAdapter extends ArrayAdapter<SavedCardObject.SavedCard> {
    private final CardOnClickListener cardOpt;

    /**
     * Decides whether non-default cards offer a remove button. It is read only inside bindItems.
     */
    private boolean deleteActivated;

    private ArrayList<SavedCardObject.SavedCard> savedCards;

    public SavedCardsAdapter(@NonNull Context context,
                             @NonNull ArrayList<SavedCardObject.SavedCard> savedCards,
                             @NonNull SavedCardsAdapter.CardOnClickListener cardOpt) {
        super(context, 0, savedCards);

        this.savedCards = savedCards;
        this.cardOpt = cardOpt;
    }

    private boolean isDeleteActivated() {
        return deleteActivated;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @Nullable ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(getContext());

        if(convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_saved_card, parent, false);

            SavedCardsViewHolder holder = new SavedCardsViewHolder(convertView);
            holder.bindItems(savedCards.get(position));
            convertView.setTag(holder);
        } else {
            Object tag = convertView.getTag();

            if(tag != null) {
                ((SavedCardsViewHolder)tag).bindItems(savedCards.get(position));
            }
        }

        return convertView;
    }

    /**
     * Nothing is rebound or notified here; rows already on screen keep their remove-button state
     * until they are bound again.
     */
    public void setDeleteActivated(boolean deleteActivated) {
        this.deleteActivated = deleteActivated;
    }

    /**
     * Passing the list already held does nothing. Otherwise the held list is emptied and the new
     * cards are appended through the superclass's addAll.
     */
    public void setSavedCards(ArrayList<SavedCardObject.SavedCard> savedCards) {
        if(this.savedCards == null) {
            this.savedCards = savedCards;
        } else if(this.savedCards != savedCards) {
            this.savedCards.clear();
            addAll(savedCards);
        }
    }

    public interface CardOnClickListener {
        void onSetDefaultNotification(@NonNull final SavedCardObject.SavedCard selectedCard,
                                      @NonNull final View view);

        void onRemoveNotification(@NonNull final SavedCardObject.SavedCard selectedCard,
                                  @NonNull final View view);
    }

    private class SavedCardsViewHolder {
        private SavedCardObject.SavedCard selectedCard;

        final View itemView;

        private final ImageView ivCardImg;
        private final TextView tvCardTitle;
        private final TextView tvDefaultCard;
        private final Button btnRemove;
        private final Button btnSetDefault;

        private SavedCardsViewHolder(@NonNull View itemView) {
            ivCardImg = itemView.findViewById(R.id.iv_card_icon);
            tvCardTitle = itemView.findViewById(R.id.tvOptionTitle);
            tvDefaultCard = itemView.findViewById(R.id.tvDefaultOption);
            btnRemove = itemView.findViewById(R.id.btnRemove);
            btnSetDefault = itemView.findViewById(R.id.btnSetDefaultOption);

            // The lambdas read selectedCard when tapped, not when created, so a recycled holder
            // reports the card it bound most recently.
            btnSetDefault.setOnClickListener(v ->
                    cardOpt.onSetDefaultNotification(selectedCard, v));

            btnRemove.setOnClickListener(v -> cardOpt.onRemoveNotification(selectedCard, v));

            this.itemView = itemView;
        }

        private void bindItems(SavedCardObject.SavedCard selectedCard) {
            this.selectedCard = selectedCard;

            // Fallback mask, kept if the formatting below throws.
            String encodedCardNo = "**** **** **** ";
            try {
                encodedCardNo = String.format("%s%s%s%s %s%s%s%s %s%s%s%s ",
                        '\u2022', '\u2022', '\u2022', '\u2022',
                        '\u2022', '\u2022', '\u2022', '\u2022',
                        '\u2022', '\u2022', '\u2022', '\u2022');
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Twelve bullet characters in groups of four, each group followed by a space, then the
            // last four digits; for example, last4 "4242" shows as "•••• •••• •••• 4242".
            tvCardTitle.setText(String.format("%s%s", encodedCardNo, selectedCard.getLast4()));

            // A default card shows its label instead of the set-default button. The remove button
            // needs both the delete flag and a non-default card, so the default card never gets a
            // remove button.
            tvDefaultCard.setVisibility(selectedCard.isDefault() ? View.VISIBLE : View.GONE);
            btnSetDefault.setVisibility(selectedCard.isDefault() ? View.GONE : View.VISIBLE);
            btnRemove.setVisibility(isDeleteActivated() && !selectedCard.isDefault() ?
                    View.VISIBLE : View.GONE);
            ivCardImg.setImageResource(PaymentMethodsObject.
                    getCardTypeImage(selectedCard.getCardType()));
        }
    }
}
