/*
 * Checks the wallet against the server. A top-up is bought through the summary with PaymentSheet
 * set to pass, and the test checks the history row it adds. Promo codes then add either money or a
 * plan. shows() waits until the balance text equals the expected value, since the balance loads
 * after the screen opens.
 */
package com.garvivex.checkout;

import static com.garvivex.ScreenDriver.shownDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garvivex.R;
import com.garvivex.WalletActivity;
import com.garvivex.applyPromocode.ApplyPromoCodeActivity;
import com.stripe.android.paymentsheet.PaymentSheet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The wallet: a top-up bought through checkout and payment, its history, and promo codes. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest extends Shopping {

    private static void shows(Activity wallet, String balance) {
        TextView shown = wallet.findViewById(R.id.walletBalanceTV);
        assertTrue(idleUntil(() -> shown.getText().toString().equals(balance)));
    }

    @Test
    public void aPaidTopUpRaisesTheBalanceAndShowsInTheHistory() {
        // Set before any screen opens so the top-up payment succeeds; Shopping's @After sets it
        // back.
        PaymentSheet.setTestPaymentSucceeds(true);
        Activity wallet = open(new Intent(home("1003"), WalletActivity.class));
        shows(wallet, "40.00");
        wallet.findViewById(R.id.llWalletTopUp).performClick();
        Activity topUp = next(wallet);
        RecyclerView amounts = topUp.findViewById(R.id.amountsRecyclerView);
        // The top-up screen offers two amounts; row 1 is the one charged USD 50.00.
        assertTrue(idleUntil(() -> amounts.getChildCount() == 2));
        amounts.getChildAt(1).performClick();
        topUp.findViewById(R.id.btnProceed).performClick();
        Activity summary = next(topUp);
        TextView total = summary.findViewById(R.id.tvTotal);
        assertTrue(idleUntil(() -> total.getText().toString().equals("USD 50.00")));
        summary.findViewById(R.id.btnNext).performClick();
        Activity select = next(summary);

        // With payments set to succeed, the success dialog appears on the payment screen without a
        // method being tapped.
        Dialog success = shownDialog(R.id.tvInvoiceNumber);
        success.findViewById(R.id.btnOK).performClick();
        Activity back = next(select);
        assertEquals(WalletActivity.class, back.getClass());
        // 95.00 is the 40.00 before plus the 55.00 credited, more than the 50.00 paid, as the
        // history row shows.
        shows(back, "95.00");
        back.findViewById(R.id.llWalletHistory).performClick();
        Activity history = next(back);
        RecyclerView rows = history.findViewById(R.id.walletHistoryRecyclerView);
        assertTrue(idleUntil(() -> rows.getChildCount() == 2));
        // Row 0 holds the top-up's +55.00.
        assertEquals("+55.00", ((TextView) rows.getChildAt(0).findViewById(R.id.tvTransactionPrice)).getText().toString());
    }

    @Test
    public void aPromoCodeTheServerKnowsGivesItsReward() {
        Activity home = home("1001");
        Activity promo = open(new Intent(home, ApplyPromoCodeActivity.class));
        ((EditText) promo.findViewById(R.id.etPromoCode)).setText("travel5");
        promo.findViewById(R.id.btnApply).performClick();
        // Account 1001's wallet starts at 0.00, so after travel5's USD 5.00 it shows 5.00.
        assertEquals("USD 5.00 was added to your wallet.", text(shownDialog(R.id.tvMsg), R.id.tvMsg));
        shows(open(new Intent(home, WalletActivity.class)), "5.00");
    }

    @Test
    public void aPromoCodeAsksWhenTheServerSaysAndAnUnknownOneShowsItsMessage() {
        Activity promo = open(new Intent(home("1003"), ApplyPromoCodeActivity.class));
        EditText code = promo.findViewById(R.id.etPromoCode);
        code.setText("nosuchcode");
        promo.findViewById(R.id.btnApply).performClick();
        // An unknown code shows the server's message straight away, with no wait.
        assertEquals("This promo code is not valid.", text(shownDialog(R.id.tvMsg), R.id.tvMsg));

        code.setText("freedata");
        promo.findViewById(R.id.btnApply).performClick();
        // For freedata the server asks first; the second button accepts, and the reward is a plan
        // rather than money.
        assertTrue(idleUntil(() -> text(shownDialog(R.id.tvMsg), R.id.tvMsg).contains("Apply it now?")));
        shownDialog(R.id.btnSecondary).findViewById(R.id.btnSecondary).performClick();
        assertTrue(idleUntil(() -> text(shownDialog(R.id.tvMsg), R.id.tvMsg)
                .equals("Global 1 GB was added to your plans.")));
    }
}
