/*
 * Tests the plan screens for user 1001, who is logged in before each test, against the server's
 * State. myPlans opens the list and waits for it to fill, row finds a plan's row by title, and
 * clickDialog presses a button on the latest shown dialog. account and plan read the server's
 * records directly, so each assertion compares what the app did with what the server stored. Plans
 * 5001 to 5003 and user 1002 come from that state.
 */
package com.garvivex.myPlans;

import static com.garvivex.ScreenDriver.shownDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garvivex.LiveServer;
import com.garvivex.R;
import com.garvivex.SetPlanRenewalOptionActivity;
import com.garvivex.SplashActivity;
import com.garvivex.core.SessionManager;
import com.garvivex.core.xCheckout.XCheckout;
import com.garvivex.core.xCheckout.XCheckoutSummaryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import server.State;

/** My plans: start and cancel, sharing data, auto-renewal and extending validity, against the server. */
@RunWith(RobolectricTestRunner.class)
public class MyPlansTest extends LiveServer {

    @Before
    public void logIn() {
        storeLogin("{\"user_id\":\"1001\",\"fname\":\"Ada\",\"lname\":\"Lim\",\"country_id\":\"1\"}");
    }

    @Test
    public void startingAndCancellingUpcomingPlansChangesThemOnTheServer() {
        MyPlansActivity screen = myPlans();
        // Starting an upcoming plan takes the first action and then the primary dialog button; the
        // server must then record today as its start date.
        row(screen, "Singapore 1 GB").findViewById(R.id.btPlanAction1).performClick();
        clickDialog(R.id.btnPrimary);
        assertTrue(idleUntil(() -> "Active".equals(text(row(screen, "Singapore 1 GB"), R.id.tvStatus))));
        assertEquals(LocalDate.now().toString(), plan("1001", 5002).start_date);

        // Cancelling takes the second action and the secondary button; the row must leave the
        // active list and show up in history.
        row(screen, "United Kingdom 2 GB").findViewById(R.id.btPlanAction2).performClick();
        clickDialog(R.id.btnSecondary);
        assertTrue(idleUntil(() -> row(screen, "United Kingdom 2 GB") == null));
        assertEquals("cancelled", plan("1001", 5003).status);
        List<String> history = new ArrayList<>();
        // History is checked by collecting the texts of the whole list, since only the title's
        // presence matters.
        texts(screen.findViewById(R.id.historyRecycleView), history);
        assertTrue(history.toString(), history.contains("United Kingdom 2 GB"));
    }

    @Test
    public void sharingMovesDataToAKnownSupportIdOnlyAndListsIt() {
        MyPlansActivity screen = myPlans();
        // Read before sharing, so the check below is relative: 300 MB less than whatever the plan
        // held.
        double before = plan("1001", 5001).data_left_mb;
        row(screen, "Japan 3 GB").findViewById(R.id.btShare).performClick();
        MyPlansShareActivity share = next(screen);
        GridView amounts = share.findViewById(R.id.gv_options);
        // Adapter position 2, the third amount; the 300 MB deduction checked below ties this
        // option to that amount.
        amounts.getAdapter().getView(2, null, amounts).performClick();
        EditText supportId = share.findViewById(R.id.etSupportId);

        // An unknown support ID must be refused with a toast and leave the share screen open to
        // try again.
        supportId.setText("GV999999");
        share.findViewById(R.id.btnProceed).performClick();
        assertTrue(idleUntil(() -> "No user has this support ID.".equals(ShadowToast.getTextOfLatestToast())));

        supportId.setText("GV001002");
        share.findViewById(R.id.btnProceed).performClick();
        // Two dialogs follow proceed, answered secondary then primary; the share screen must be
        // finishing once both are answered.
        clickDialog(R.id.btnSecondary);
        clickDialog(R.id.btnPrimary);
        assertTrue(share.isFinishing());
        assertEquals(before - 300, plan("1001", 5001).data_left_mb, 0.001);
        State.Account recipient = account("1002");
        // The recipient's newest plan, last in its list, must hold exactly the 300 MB that was
        // shared.
        assertEquals(300, recipient.plans.get(recipient.plans.size() - 1).data_left_mb, 0.001);

        // A fresh screen is opened, so the share history comes from a new load rather than from
        // the screen that did the sharing.
        MyPlansActivity again = myPlans();
        row(again, "Japan 3 GB").findViewById(R.id.btShare).performClick();
        ListView shares = shownDialog(R.id.lvShareHistory).findViewById(R.id.lvShareHistory);
        View entry = shares.getAdapter().getView(0, null, shares);
        assertEquals("300 MB", text(entry, R.id.tvAmount));
        assertEquals("GV001002", text(entry, R.id.tvTo));
    }

    @Test
    public void switchingRenewalOffIsStoredOnTheServer() {
        Activity home = next(Robolectric.buildActivity(SplashActivity.class).setup().get());
        SessionManager session = SessionManager.getInstance(home);
        // Starting from the splash fills the session's membership subscriptions; the wait makes
        // sure they are present before the renewal screen opens.
        assertTrue(idleUntil(() -> !session.getKeyMembershipSubscriptionList().isEmpty()));
        SetPlanRenewalOptionActivity renewal = open(new Intent(home, SetPlanRenewalOptionActivity.class));
        ListView options = renewal.findViewById(R.id.lvRenew);
        // Position 0 is the local option; the server keeps a local entry under renewals for 1001
        // while it is on.
        Switch local = options.getAdapter().getView(0, null, options).findViewById(R.id.switchRenewSubscription);
        assertTrue(local.isChecked());

        local.performClick();
        clickDialog(R.id.btnSecondary);
        assertTrue(idleUntil(() -> !server.state.get("renewals", "1001").getAsJsonObject().has("local")));
        // A new row view is built from the adapter on every poll, so it reflects the adapter's
        // current data rather than the switch fetched earlier.
        assertTrue(idleUntil(() -> !((Switch) options.getAdapter().getView(0, null, options)
                .findViewById(R.id.switchRenewSubscription)).isChecked()));
    }

    @Test
    public void extendingValidityGoesToTheSummaryForThatPlan() {
        MyPlansActivity screen = myPlans();
        row(screen, "Japan 3 GB").findViewById(R.id.btnExtendPlanValidity).performClick();
        Activity extend = next(screen);
        RecyclerView options = extend.findViewById(R.id.rvPlanExtendValidityOptions);
        assertTrue(idleUntil(() -> options.getChildCount() > 0));
        // Choosing the first option must put the checkout in PlanValidity mode for plan 5001, with
        // item 601.
        options.getChildAt(0).performClick();

        Intent[] started = new Intent[1];
        // The intent is kept by assigning it inside the condition, because getNextStartedActivity
        // removes it from the queue and a second call would not return it again.
        assertTrue(idleUntil(() -> (started[0] = shadowOf(extend).getNextStartedActivity()) != null));
        assertEquals(XCheckoutSummaryActivity.class.getName(), started[0].getComponent().getClassName());
        XCheckout checkout = XCheckout.getInstance();
        assertEquals(XCheckout.CheckoutMode.PlanValidity, checkout.getCheckoutMode());
        assertEquals(5001, checkout.getPlanIdForValidity());
        assertEquals(601, checkout.getCheckoutItems().get(0).getId());

        // once paid (a gift card covers it), the plan's end date moves on by the option's days
        Activity summary = open(started[0]);
        TextView total = summary.findViewById(R.id.tvTotal);
        // Waiting for the total means the gift code is applied to a summary that has finished
        // loading.
        assertTrue(idleUntil(() -> total.getText().length() > 0));
        summary.findViewById(R.id.btnGiftCard).performClick();
        Dialog[] code = new Dialog[1];
        assertTrue(idleUntil(() -> (code[0] = ShadowDialog.getLatestDialog()) != null && code[0].findViewById(R.id.etCode) != null));
        ((EditText) code[0].findViewById(R.id.etCode)).setText("gift5");
        code[0].findViewById(R.id.btnApply).performClick();
        // gift5 must cover the whole total, leaving USD 0.00, so no card payment follows.
        assertTrue(idleUntil(() -> total.getText().toString().equals("USD 0.00")));
        // Captured just before paying, so the polls below compare against it: an end date d must
        // become d plus 7 days.
        String end = plan("1001", 5001).end_date;
        summary.findViewById(R.id.btnNext).performClick();
        next(summary).findViewById(R.id.btnProceed).performClick();
        clickDialog(R.id.btnSecondary);
        assertTrue(idleUntil(() -> !plan("1001", 5001).end_date.equals(end)));
        assertEquals(LocalDate.parse(end).plusDays(7).toString(), plan("1001", 5001).end_date);
    }

    /** My plans as the account tab opens it, once the user's plans show. */
    private static MyPlansActivity myPlans() {
        MyPlansActivity screen = open(new Intent(RuntimeEnvironment.getApplication(), MyPlansActivity.class));
        assertTrue(idleUntil(() -> row(screen, "Japan 3 GB") != null));
        return screen;
    }

    /** The row of the active/upcoming list whose title is title, scrolled into view; null if none. */
    private static View row(Activity screen, String title) {
        RecyclerView list = screen.findViewById(R.id.plansRecyclerView);
        // The loop also guards against a missing list or adapter; in that case it returns null,
        // which myPlans keeps polling on.
        for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            // A RecyclerView only binds holders inside its laid-out window, so each position is
            // scrolled to, then measured and laid out at 1080 by 1920 before its holder is looked
            // up.
            list.scrollToPosition(i);
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (holder != null && title.equals(text(holder.itemView, R.id.tvPlanTitle))) {
                return holder.itemView;
            }
        }
        return null;
    }

    private static String text(View row, int id) {
        // A null row yields null instead of throwing, so checks such as "Active".equals(text(...))
        // stay false while the row is absent.
        return row == null ? null : ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Clicks a button of the generic dialog once it shows. */
    private static void clickDialog(int button) {
        Dialog[] dialog = new Dialog[1];
        // The button must be present as well, since the dialog from an earlier step can still be
        // the latest shown one.
        assertTrue(idleUntil(() -> (dialog[0] = ShadowDialog.getLatestDialog()) != null
                && dialog[0].isShowing() && dialog[0].findViewById(button) != null));
        dialog[0].findViewById(button).performClick();
        idleUntil(() -> true);
    }

    private static State.Account account(String userId) {
        for (State.Account account : server.state.accounts) {
            if (account.user_id.equals(userId)) {
                return account;
            }
        }
        // A missing id fails the test with a message naming it, instead of passing null into later
        // assertions.
        throw new AssertionError("no account " + userId);
    }

    private static State.Plan plan(String userId, int planId) {
        for (State.Plan plan : account(userId).plans) {
            if (plan.plan_id == planId) {
                return plan;
            }
        }
        throw new AssertionError("no plan " + planId);
    }
}
