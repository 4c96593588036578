/*
 * Models one payment option shown to the user: a title, ids, card details, a source type and a
 * card brand, plus a selected flag. The nested CardType enum lists card brands and SourceType
 * lists kinds of payment source. getCardTypeImage maps a brand to its drawable resource id and
 * falls back to a generic card icon for null or unmapped brands.
 */
package com.garvivex.models;

import com.garvivex.R;

public class PaymentMethodsObject {

    public enum CardType {
        MasterCard,
        Visa,
        American_Express,
        UnionPay,
        Discover,
        JCB,
        Diners_Club;

    }

    public enum SourceType {
        SAVEDCARD,
        NO_SAVED_CARD,
        CARD,
        THREEDCARD,
        ALIPAY,
        OTHERS;
    }

    /**
     * is3dCard is a String, not a boolean, so callers compare its text.
     */
    private String title, id, cardSource, cardLast4, is3dCard, cardId;
    private SourceType type;
    private CardType cardType;

    /**
     * Starts false, so a new option is unselected until setSelected(true).
     */
    private boolean isSelected = false;

    /**
     * The null check is needed because switching on a null enum throws NullPointerException. For
     * example Visa returns payment_icon_visa, null skips the switch and returns payment_icon_card,
     * and any constant without a case would also reach that final return.
     */
    public static int getCardTypeImage(CardType type) {
        if (type != null)
            switch (type) {
                case American_Express:
                    return R.drawable.payment_icon_amex;

                case Diners_Club:
                    return R.drawable.payment_icon_dinners_club;

                case Discover:
                    return R.drawable.payment_icon_discover;

                case JCB:
                    return R.drawable.payment_icon_jcb;

                case MasterCard:
                    return R.drawable.payment_icon_mastercard;

                case UnionPay:
                    return R.drawable.unionpay_icon_small;

                case Visa:
                    return R.drawable.payment_icon_visa;

                default:
                    break;
            }
        return R.drawable.payment_icon_card;
    }

    public String getCardId() {
        return cardId;
    }

    public String getCardLast4() {
        return cardLast4;
    }

    public String getCardSource() {
        return cardSource;
    }

    public CardType getCardType() {
        return cardType;
    }

    public String getId() {
        return id;
    }

    public String getIs3dCard() {
        return is3dCard;
    }

    public String getTitle() {
        return title;
    }

    public SourceType getType() {
        return type;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public void setCardLast4(String cardLast4) {
        this.cardLast4 = cardLast4;
    }

    public void setCardSource(String cardSource) {
        this.cardSource = cardSource;
    }

    public void setCardType(CardType cardType) {
        this.cardType = cardType;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIs3dCard(String is3dCard) {
        this.is3dCard = is3dCard;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(SourceType type) {
        this.type = type;
    }
}
