// Stand-in for the Stripe Android SDK (billing): the card entry form shown in the confirm-payment
// dialog (core/xPayments/XPayments). Plain text fields for number, expiry, CVC and postal code; the
// app only switches the postal code field on or off.
package com.stripe.android.view;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

public class CardMultilineWidget extends LinearLayout {
    private final EditText postalCode;

    public CardMultilineWidget(Context context) {
        this(context, null);
    }

    public CardMultilineWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        addField(context, "Card number");
        addField(context, "MM/YY");
        addField(context, "CVC");
        postalCode = addField(context, "Postal code");
    }

    /**
     * These fields get no formatting or validation, while the SDK widget formats each entry and
     * checks it.
     */
    private EditText addField(Context context, String hint) {
        EditText field = new EditText(context);
        field.setHint(hint);
        field.setInputType(InputType.TYPE_CLASS_NUMBER);
        addView(field, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return field;
    }

    public void setShouldShowPostalCode(boolean shouldShowPostalCode) {
        postalCode.setVisibility(shouldShowPostalCode ? VISIBLE : GONE);
    }
}
