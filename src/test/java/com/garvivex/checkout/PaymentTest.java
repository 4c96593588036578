/*
 * Pays orders built by Shopping.planSummary in each way the payment choice offers and checks the
 * order's status on the server afterwards. Wallet and zero-total payments end in a success dialog
 * with the invoice number. A short wallet, or a card that PaymentSheet reports unpaid, ends in a
 * message dialog and leaves the order unpaid. The last test manages saved cards from the payment
 * method page.
 */
package com.garvivex.checkout;

import static com.garvivex.ScreenDriver.shownDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garvivex.R;
import com.garvivex.WalletActivity;
import com.garvivex.core.XAppRedirection;
import com.garvivex.home.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Paying an order from its summary: by wallet, by card (the payment service answers unpaid); saved cards. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest extends Shopping {

    /** The payment choice opened by the summary's "Confirm order". */
    private static Activity confirm(Activity summary) {
        summary.findViewById(R.id.btnNext).performClick();
        return next(summary);
    }

    @Test
    public void aPlanPaidFromTheWalletCompletesTheOrder() {
        Activity home = home("1003");
        Activity select = confirm(planSummary(home));
        // Account 1003 starts with 40.00 in its wallet, shown without a currency.
        assertEquals("40.00", ((TextView) select.findViewById(R.id.tvWalletBalance)).getText().toString());
        select.findViewById(R.id.llWallet).performClick();
        // Choosing the wallet asks for confirmation, and the second button agrees.
        shownDialog(R.id.btnSecondary).findViewById(R.id.btnSecondary).performClick();

        Dialog success = shownDialog(R.id.tvInvoiceNumber);
        // The invoice number is "INV-" followed by the server's id of the last order.
        assertEquals("INV-" + lastOrder().get("order_id").getAsString(), text(success, R.id.tvInvoiceNumber));
        assertEquals("paid", lastOrder().get("status").getAsString());
        success.findViewById(R.id.btnOK).performClick();
        assertEquals(HomeActivity.class, next(select).getClass());
        Activity wallet = open(new Intent(home, WalletActivity.class));
        TextView balance = wallet.findViewById(R.id.walletBalanceTV);
        // 40.00 less the 5.00 plan leaves 35.00; the wait covers the wallet loading its balance.
        assertTrue(idleUntil(() -> balance.getText().toString().equals("35.00")));
    }

    @Test
    public void aShortWalletOrAnUnpaidCardLeavesTheOrderUnpaid() {
        Activity select = confirm(planSummary(home("1001")));
        select.findViewById(R.id.llWallet).performClick();
        shownDialog(R.id.btnSecondary).findViewById(R.id.btnSecondary).performClick();
        // Account 1001's wallet holds 0.00, too little for the 5.00 plan, so only a message shows.
        assertTrue(idleUntil(() -> text(shownDialog(R.id.tvMsg), R.id.tvMsg).startsWith("Your wallet balance of USD 0.00 is not enough")));

        // The card path goes through PaymentSheet, which this test never sets to succeed.
        select.findViewById(R.id.llMore).performClick();
        assertTrue(idleUntil(() -> text(shownDialog(R.id.tvMsg), R.id.tvMsg)
                .equals("The card payment did not go through. Your order is not paid.")));
        assertEquals("unpaid", lastOrder().get("status").getAsString());
    }

    @Test
    public void aGiftCardThatCoversTheTotalCompletesTheOrderWithoutPayment() {
        Activity summary = planSummary(home("1001"));
        summary.findViewById(R.id.btnGiftCard).performClick();
        Dialog dialog = shownDialog(R.id.etCode);
        ((EditText) dialog.findViewById(R.id.etCode)).setText("gift5");
        dialog.findViewById(R.id.btnApply).performClick();
        TextView total = summary.findViewById(R.id.tvTotal);
        assertTrue(idleUntil(() -> total.getText().toString().equals("USD 0.00")));
        // With the gift card covering the whole 5.00, the total is 0.00 and the order is confirmed
        // through the Proceed button.
        Activity free = confirm(summary);
        free.findViewById(R.id.btnProceed).performClick();
        shownDialog(R.id.btnSecondary).findViewById(R.id.btnSecondary).performClick();
        assertEquals("INV-" + lastOrder().get("order_id").getAsString(), text(shownDialog(R.id.tvInvoiceNumber), R.id.tvInvoiceNumber));
        assertEquals("paid", lastOrder().get("status").getAsString());
    }

    @Test
    public void savedCardsAreMadeDefaultAndRemovedOnTheServer() {
        Activity home = home("1003");
        // Opens the payment method page through the cross-app redirection, then takes the screen
        // home started.
        new XAppRedirection(home, XAppRedirection.Pages.PAYMENT_METHOD).redirect();
        Activity methods = next(home);
        ListView list = methods.findViewById(R.id.lvSavedCards);
        assertTrue(idleUntil(() -> list.getChildCount() == 2));
        list.getChildAt(1).findViewById(R.id.btnSetDefaultOption).performClick();
        // Waits for the list to redraw after the change, seen when row 0 shows its set-default
        // button.
        assertTrue(idleUntil(() -> list.getChildAt(0).findViewById(R.id.btnSetDefaultOption).isShown()));
        methods.findViewById(R.id.btnRemoveCards).performClick();
        assertTrue(idleUntil(() -> list.getChildAt(0).findViewById(R.id.btnRemove).isShown()));
        list.getChildAt(0).findViewById(R.id.btnRemove).performClick();
        assertTrue(idleUntil(() -> list.getChildCount() == 1));
        // Only card_3002 remains, now the default; comparing the exact JSON also fixes the field
        // order the server stores.
        assertEquals("[{\"user_id\":\"1003\",\"card_id\":\"card_3002\",\"cardType\":\"MasterCard\",\"last4\":\"5454\","
                + "\"default_card\":\"1\"}]", server.state.get("saved_cards").toString());
    }
}
