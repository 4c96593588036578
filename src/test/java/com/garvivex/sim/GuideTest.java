/*
 * Checks the setup guides the server sends and the troubleshooting pages. Screens are reached
 * through home, an XAppRedirection target, or by building the activity directly, and inherited
 * helpers (home, opened, click, shownTexts) find the screen that opened and act on it. The guide
 * screens rely on stored guide content, so homeWithGuides waits for the session to hold it first.
 * Checks on outgoing intents read the application's next started activity.
 */
package com.garvivex.sim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.garvivex.GuideActivity;
import com.garvivex.R;
import com.garvivex.SetupGuideActivity;
import com.garvivex.TroubleshootingActivity;
import com.garvivex.core.SessionManager;
import com.garvivex.core.XAppRedirection;
import com.garvivex.home.HomeActivity;
import com.garvivex.support.EmailSupportActivity;
import com.garvivex.troubleshooting.SwitchNetworkActivity;
import com.garvivex.troubleshooting.SwitchOffWifiActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.SignalStrengthBuilder;

import java.util.List;

/** The server's setup guides and the troubleshooting pages. */
@RunWith(RobolectricTestRunner.class)
public class GuideTest extends SimScreens {

    /**
     * Session JSON shared by the tests here, with the first and last name set.
     */
    private static final String ADA = "{\"user_id\":\"1001\",\"fname\":\"Ada\",\"lname\":\"Lim\",\"country_id\":\"1\"}";

    /** Home once the guides of the user's chip type are stored. */
    private static Activity homeWithGuides() {
        Activity home = home(ADA);
        // The wait's result is not checked, so if the guides never arrive the failure shows up in
        // a later assertion instead.
        idleUntil(() -> !SessionManager.getInstance(home).getGuidesContent().isEmpty());
        return home;
    }

    @Test
    public void setupGuideShowsTheServersPagesInTurn() {
        Activity home = homeWithGuides();
        // Redirecting to "guide-detail" opens the setup guide directly.
        new XAppRedirection(home, "guide-detail").redirect();
        AppCompatActivity guide = opened(SetupGuideActivity.class);
        assertEquals("Put in your SIM", guide.getSupportActionBar().getTitle());
        // Each pass moves one page on, so after the three titles the last page is showing and its
        // finish button must be visible.
        for (String title : List.of("Switch to the travel network", "Set the APN", "Turn on data roaming")) {
            // The pages are scrolled to their end before each Next, as a reader would.
            readToTheEnd(guide);
            click(guide, "Next");
            assertEquals(title, guide.getSupportActionBar().getTitle());
        }
        assertTrue(guide.findViewById(R.id.finish_btn).isShown());
    }

    /** Scrolls the guide's pages down to their last step, as the reader does before going on. */
    private static void readToTheEnd(Activity guide) {
        ViewGroup pager = guide.findViewById(R.id.pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i).findViewById(R.id.svGuides);
            // Integer.MAX_VALUE reaches the bottom of each page, because a scroll view clamps
            // scrollTo to the range of its content.
            page.scrollTo(0, Integer.MAX_VALUE);
        }
    }

    @Test
    public void guideListOpensThePageWithTheApnValuesAndItsSettings() {
        // The package manager learns of a settings activity that answers ACTION_APN_SETTINGS with
        // the default category, so the page finds a handler for its APN button.
        IntentFilter apnSettings = new IntentFilter(Settings.ACTION_APN_SETTINGS);
        apnSettings.addCategory(Intent.CATEGORY_DEFAULT);
        ComponentName settings = new ComponentName("com.android.settings", "com.android.settings.Settings");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(settings);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(settings, apnSettings);
        Activity home = homeWithGuides();
        new XAppRedirection(home, "guide").redirect();
        Activity guides = opened(GuideActivity.class);
        click(guides, "Set the APN");
        Activity page = opened(SetupGuideActivity.class);
        // The APN values appear as one text, with its lines split by newlines.
        assertTrue(shownTexts(page).contains("Name: Travel data\nAPN: travel.data\nUsername and password: leave empty"));
        click(page, "Open APN settings");
        // The button's start is caught as the next started activity, which must carry the APN
        // settings action.
        assertEquals(Settings.ACTION_APN_SETTINGS, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
    }

    @Test
    public void troubleshootingOffersTheWifiPageWhileWifiIsOn() {
        ((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
        HomeActivity home = (HomeActivity) home(ADA);
        // Tab 2 holds the troubleshooting button.
        home.setCurrentTab(2);
        home.findViewById(R.id.btnTroubleshooting).performClick();
        Activity troubleshooting = opened(TroubleshootingActivity.class);
        View wifiRow = troubleshooting.findViewById(R.id.llWifi);
        assertTrue(wifiRow.isShown());
        wifiRow.performClick();
        Activity wifi = opened(SwitchOffWifiActivity.class);
        wifi.findViewById(R.id.btnContactSupport).performClick();
        Intent support = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(EmailSupportActivity.class.getName(), support.getComponent().getClassName());
        // The support screen gets the question prefilled as an extra that names the Wi-Fi case.
        assertEquals("I switched off Wi-Fi but still cannot use data.", support.getStringExtra("question"));
    }

    @Test
    public void troubleshootingOffersTheSignalPageWhenTheSignalIsWeak() {
        storeLogin(ADA);
        Activity troubleshooting = Robolectric.buildActivity(TroubleshootingActivity.class).setup().get();
        TelephonyManager telephony = (TelephonyManager) troubleshooting.getSystemService(Context.TELEPHONY_SERVICE);
        // The signal is set after the screen is built: a single GSM cell at -105 dBm RSSI, which
        // the screen must take up as weak and answer by showing the signal row.
        shadowOf(telephony).setSignalStrength(SignalStrengthBuilder.newBuilder().setCellSignalStrengths(
                List.of(CellSignalStrengthGsmBuilder.newBuilder().setRssi(-105).build())).build());
        assertTrue(idleUntil(() -> troubleshooting.findViewById(R.id.llSignal).isShown()));
    }

    @Test
    public void theSwitchNetworkPageAsksSupportAboutSwitchingNetworks() {
        storeLogin(ADA);
        Activity page = Robolectric.buildActivity(SwitchNetworkActivity.class).setup().get();
        page.findViewById(R.id.btnContactSupport).performClick();
        Intent support = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Only the question extra is checked here; it names the network-switch case rather than
        // Wi-Fi.
        assertEquals("I switched networks but still cannot use data.", support.getStringExtra("question"));
    }
}
