/*
 * Holds a saved-cards response: a list of cards with a message and a status. Each card is an inner
 * SavedCard. Its type string is matched to the PaymentMethodsObject.CardType enum, its default
 * flag is read from a string, and it carries a local selection flag kept apart from the stored
 * card fields.
 */
package com.garvivex.models;

import java.util.ArrayList;

public class SavedCardObject {
    private ArrayList<SavedCard> cards;
    private String msg;
    private String status;

    public ArrayList<SavedCard> getCards() {
        return cards;
    }

    public String getMsg() {
        return msg;
    }

    public String getStatus() {
        return status;
    }

    @SuppressWarnings("unused")
    public void setCards(ArrayList<SavedCard> cards) {
        this.cards = cards;
    }

    @SuppressWarnings("unused")
    public void setMsg(String msg) {
        this.msg = msg;
    }

    @SuppressWarnings("unused")
    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * This is a non-static inner class, so each SavedCard instance is tied to an enclosing
     * SavedCardObject.
     */
    public class SavedCard {
        private String cardType;
        private String card_id;
        private String default_card;
        private String id;
        private String is_3d;
        private String last4;
        private String status;
        private String token;
        /**
         * Starts false and changes only through setSelected. No other member writes it.
         */
        private boolean isSelected = false;

        /**
         * Replaces spaces with underscores and compares the result with each constant's toString.
         * A stored type "A B" therefore matches a constant named A_B. Returns null when no
         * constant matches.
         */
        public PaymentMethodsObject.CardType getCardType() {
            for (PaymentMethodsObject.CardType card_type:PaymentMethodsObject.CardType.values()) {
                if(card_type.toString().equals(cardType.replace(" ","_"))){
                    return card_type;
                }
            }
            return null;
        }

        public String getCard_id() {
            return card_id;
        }

        public String getId() {
            return id;
        }

        @SuppressWarnings("SpellCheckingInspection")
        public String getIs_3d() {
            return is_3d;
        }

        public String getLast4() {
            return last4;
        }

        public String getStatus() {
            return status;
        }

        public String getToken() {
            return token;
        }

        @SuppressWarnings("BooleanMethodIsAlwaysInverted")
        public boolean isDefault() {
            // A card is default only when the string is exactly 1. A null value, 0 or any other
            // text gives false.
            return default_card != null && default_card.equals("1");
        }

        public boolean isSelected() {
            return isSelected;
        }

        @SuppressWarnings("unused")
        public void setCardType(String cardType) {
            this.cardType = cardType;
        }

        @SuppressWarnings("unused")
        public void setCard_id(String card_id) {
            this.card_id = card_id;
        }

        @SuppressWarnings("unused")
        public void setDefault_card(String default_card) {
            this.default_card = default_card;
        }

        @SuppressWarnings("unused")
        public void setId(String id) {
            this.id = id;
        }

        @SuppressWarnings("unused")
        public void setIs_3d(String is_3d) {
            this.is_3d = is_3d;
        }

        @SuppressWarnings("unused")
        public void setLast4(String last4) {
            this.last4 = last4;
        }

        public void setSelected(boolean selected) {
            isSelected = selected;
        }

        @SuppressWarnings("unused")
        public void setStatus(String status) {
            this.status = status;
        }

        @SuppressWarnings("unused")
        public void setToken(String token) {
            this.token = token;
        }
    }
}
