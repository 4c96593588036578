/*
 * Follows the plans flow from the home screen to a country's plans and a product's details,
 * checking texts the server supplies and the item the checkout starts with. japanPlans is the
 * shared route, and tap and layOut are also used by DestinationsTest. tap searches depth-first for
 * a view whose text matches exactly and clicks it or its nearest ancestor with a click listener.
 * It returns false when there is nothing to click, so callers can retry it through idleUntil until
 * the screen has loaded.
 */
package com.garvivex.plans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvivex.LiveServer;
import com.garvivex.R;
import com.garvivex.SplashActivity;
import com.garvivex.core.SessionManager;
import com.garvivex.core.xCheckout.XCheckout;
import com.garvivex.core.xCheckout.XCheckoutSummaryActivity;
import com.garvivex.dataPlan.GetDataPlanActivity;
import com.garvivex.dataPlan.Fragments.GetDataPlan_LocalFragment;
import com.garvivex.dataPlan.ProductInDetailsActivity;
import com.google.android.material.tabs.TabLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Browsing the plans of a country and a product's details, up to the checkout. */
@RunWith(RobolectricTestRunner.class)
public class PlansTest extends LiveServer {

    /**
     * Home's "get data plan" card opens the plan tabs in the dashboard's order; the tab labelled
     * Country lists the countries, and Japan there opens its plans.
     */
    private static Activity japanPlans() {
        storeLogin("{\"user_id\":\"1001\",\"fname\":\"Ada\",\"lname\":\"Lim\",\"country_id\":\"1\"}");
        Activity home = next(Robolectric.buildActivity(SplashActivity.class).setup().get());
        // Retried because the card may not show yet; tap returns false until it clicks.
        assertTrue(idleUntil(() -> tap(home.getWindow().getDecorView(), home.getString(R.string.txt_get_data_plan))));
        Activity tabs = next(home);
        TabLayout tabLayout = tabs.findViewById(R.id.tabs);
        // Four tabs in the dashboard's order; the Country tab is then picked by its label, not by
        // its position.
        assertTrue(idleUntil(() -> tabLayout.getTabCount() == 4));
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            labels.add(String.valueOf(tabLayout.getTabAt(i).getText()));
        }
        assertEquals(Arrays.asList("Country", "Region", "Global", "Promo"), labels);

        tabLayout.getTabAt(labels.indexOf("Country")).select();
        ViewPager pager = tabs.findViewById(R.id.viewpager);
        Fragment page = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
        assertEquals(GetDataPlan_LocalFragment.class, page.getClass());
        assertTrue(idleUntil(() -> tap(page.getView(), "Japan")));
        Activity japan = next(tabs);
        assertTrue(idleUntil(() -> shownTexts(japan).contains("Japan 3 GB")));
        return japan;
    }

    /**
     * Lays root out (the host runs no layout passes after the first), then clicks the first view
     * under it that shows the text, or that view's nearest parent that takes clicks.
     */
    static boolean tap(View root, String text) {
        layOut(root);
        return click(root, text);
    }

    static void layOut(View view) {
        // Measures with EXACTLY at the current size, so the view keeps its bounds and only its
        // children are placed again.
        view.measure(View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(view.getHeight(), View.MeasureSpec.EXACTLY));
        view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
    }

    private static boolean click(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            // Climbs while the parent is a View; the root's parent is not one, which ends the walk
            // with null.
            for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                // The first ancestor with a listener takes the click, so tapping text inside a row
                // clicks the row; if none has one, the search goes on to the children.
                if (v.hasOnClickListeners()) {
                    return v.performClick();
                }
            }
        }
        // Children are searched depth-first, stopping at the first successful click.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (click(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aCountrysPlansAreTheServers() {
        Activity japan = japanPlans();
        assertTrue(shownTexts(japan).containsAll(Arrays.asList(
                "Japan", "From USD 12.00", "USD 12.00", "3 GB of data for 15 days")));
    }

    @Test
    public void productDetailsThenProceedStartsTheCheckoutWithIt() {
        Activity japan = japanPlans();
        tap(japan.getWindow().getDecorView(), "Japan 3 GB");
        Activity details = next(japan);
        assertTrue(shownTexts(details).containsAll(Arrays.asList(
                "Japan 3 GB", "USD 12.00", "Valid for 15 days from the day you first use it.", "4G with Partner Two")));

        details.findViewById(R.id.btnProceed).performClick();
        // Proceeding first shows a dialog about having no SIM; its secondary button goes on to the
        // checkout.
        Dialog noSim = ShadowDialog.getLatestDialog();
        noSim.findViewById(R.id.btnSecondary).performClick();
        Intent checkout = shadowOf(details).getNextStartedActivity();
        assertEquals(XCheckoutSummaryActivity.class.getName(), checkout.getComponent().getClassName());
        // The product's id, 102, must be the first checkout item.
        assertEquals(102, XCheckout.getInstance().getCheckoutItems().get(0).getId());
    }

    @Test
    public void aProductLinkWithoutItsCountryAndPlanIdsClosesTheDetails() {
        storeLogin("{\"user_id\":\"1001\",\"fname\":\"Ada\",\"lname\":\"Lim\",\"country_id\":\"1\"}");
        Activity details = open(new Intent(RuntimeEnvironment.getApplication(), ProductInDetailsActivity.class)
                .putExtra("planid", "L-102"));
        assertTrue(details.isFinishing());
    }

    @Test
    public void aSessionTimeoutOnAProductLinkLogsOut() {
        // User 9999 gets the session-timeout answer from the server, which leads to the logout
        // prompt.
        storeLogin("{\"user_id\":\"9999\",\"fname\":\"Gone\",\"lname\":\"User\",\"country_id\":\"1\"}");
        Activity details = open(new Intent(RuntimeEnvironment.getApplication(), ProductInDetailsActivity.class)
                .putExtra("planid", "L-2-102"));
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() != null));
        // The confirm button is found by its string label; after the click, the stored login must
        // be gone.
        assertTrue(tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                details.getString(R.string.dialog_logout_confirm_btnOK)));
        assertFalse(SessionManager.getInstance(details).isLoggedIn());
    }
}
