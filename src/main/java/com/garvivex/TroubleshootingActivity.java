/*
 * Shows a checklist of connection fixes, each row opening its own guide screen, and hides rows
 * whose problem does not apply right now. onCreate registers a phone-state listener that writes
 * each signal reading into signalStr, which goodSignalStrength compares with a fixed threshold.
 * The listener keeps the signal row up to date as readings arrive, and onDestroy unregisters it.
 * While the rows are set up, flags for detected problems go into eventValue, which is logged once
 * to AppsFlyer as a page-view event at the end of onCreate.
 */
package com.garvivex;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.garvivex.core.XAppRedirection;
import com.garvivex.core.xChip.XChipType;
import com.garvivex.home.Fragments.StatusFragment;
import com.garvivex.support.EmailSupportActivity;
import com.garvivex.troubleshooting.ConfigureAPNActivity;
import com.garvivex.troubleshooting.ConnectPartnerNetworkActivity;
import com.garvivex.troubleshooting.SignalStrengthActivity;
import com.garvivex.troubleshooting.SupportedCountryActivity;
import com.garvivex.troubleshooting.SwitchNetworkActivity;
import com.garvivex.troubleshooting.SwitchOffWifiActivity;
import com.garvivex.troubleshooting.TurnOnDataActivity;

import java.util.HashMap;
import java.util.Map;

public class TroubleshootingActivity extends BaseActivity {

    private myPhoneStateListener 	psListener;

    /**
     * Signal strength in dBm as last written by the listener; it is 0 until the first reading, and
     * 99 after an unknown GSM reading.
     */
    private int						signalStr;

    /**
     * Event parameters built during onCreate; they record conditions as seen then, so later signal
     * readings do not change what was logged.
     */
    private Map<String, Object> eventValue;


    private void launchSimToolkit() {
        XAppRedirection rd = new XAppRedirection(this, XAppRedirection.Pages.SIM_TOOK_KIT);
        rd.redirect();
    }


    /**
     * Created in onCreate on the main thread, so its callbacks arrive on the main thread and may
     * touch views directly.
     */
    class myPhoneStateListener extends PhoneStateListener {

        int signalStrength;

        @Override
        public void onSignalStrengthsChanged(SignalStrength s) {
            super.onSignalStrengthsChanged(s);

            if (s.isGsm()) {
                int gsmSignalStrength = s.getGsmSignalStrength();
                int asu = s.getGsmSignalStrength();

                // 99 means the strength is unknown; it is kept as reported
                if (gsmSignalStrength == 99) {
                    signalStrength = asu;
                } else {
                    // Converts the GSM ASU value (0 to 31) to dBm. ASU 10 gives -113 + 20 = -93
                    // dBm, a weak reading; ASU 15 gives -83 dBm, a good one.
                    signalStrength = -113 + 2*asu;
                }
            } else {
                // CDMA already reports dBm, so no conversion is needed.
                signalStrength = s.getCdmaDbm();
            }

            // Writes the outer activity's field so that goodSignalStrength sees the newest
            // reading.
            signalStr = signalStrength;
            // Readings arrive after onCreate's check, so each one shows or hides the signal row.
            findViewById(R.id.llSignal).setVisibility(goodSignalStrength(TroubleshootingActivity.this) ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_troubleshooting);
        setupNavigationToolbar(getString(R.string.activity_troubleshooting_btnBack));


        psListener = new myPhoneStateListener();
        TelephonyManager manager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        if(manager != null)
            manager.listen(psListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);

        eventValue = new HashMap<>();
        eventValue.put("frx_page", "trb_main");

        //Set action
        LinearLayout llConfigureAPN = (LinearLayout) findViewById(R.id.llConfigureAPN);
        llConfigureAPN.setOnClickListener(view -> startActivity(new Intent(view.getContext(), ConfigureAPNActivity.class)));

        LinearLayout llTurnOnDataAndRoaming = (LinearLayout) findViewById(R.id.llTurnOnDataAndRoaming);
        TextView tvMobileDataAndDataRoaming = findViewById(R.id.tvMobileDataAndDataRoaming);
        boolean roamingEnabled = StatusFragment.isMobileDataEnabled(this);
        // The data-roaming flag is always logged as false; the mobile-data flag is added only when
        // isMobileDataEnabled returns false.
        eventValue.put("frx_trb_data_roaming", "false");
        if (roamingEnabled){
            tvMobileDataAndDataRoaming.setText(getString(R.string.activity_troubleshooting_turned_on_data_roaming));
        } else {
            tvMobileDataAndDataRoaming.setText(getString(R.string.activity_troubleshooting_data));
            eventValue.put("frx_trb_mobile_data", "false");
        }

        llTurnOnDataAndRoaming.setOnClickListener(view -> startActivity(new Intent(view.getContext(), TurnOnDataActivity.class)));

        LinearLayout llWifi = findViewById(R.id.llWifi);
        boolean wifiEnable = StatusFragment.isWifiEnabled(this);
        // The Wi-Fi row appears only while Wi-Fi is on, and only then is its flag added.
        if (!wifiEnable) {
            llWifi.setVisibility(View.GONE);
        } else {
            eventValue.put("frx_trb_wifi", "false");
        }
        llWifi.setOnClickListener(view -> startActivity(new Intent(view.getContext(), SwitchOffWifiActivity.class)));

        LinearLayout llSignal = findViewById(R.id.llSignal);
        // Reads signalStr right after registration. A value of 0 means no reading yet, and it
        // passes the threshold, so the row is hidden until the listener gets a weak reading.
        boolean goodStrength = goodSignalStrength(this);
        if (goodStrength) {
            llSignal.setVisibility(View.GONE);
        } else {
            // This flag reflects only the first check; if a later weak reading shows the row, the
            // event has already been logged without it.
            eventValue.put("frx_trb_signal", "false");
        }
        llSignal.setOnClickListener(view -> startActivity(new Intent(view.getContext(), SignalStrengthActivity.class)));

        LinearLayout llSwitchSim = findViewById(R.id.llSwitchSim);
        // The SIM switch row is shown only when the session's chip type is CHIP.
        llSwitchSim.setVisibility(session.getXChipType() == XChipType.CHIP ? View.VISIBLE : View.GONE);
        llSwitchSim.setOnClickListener(view -> startActivity(new Intent(view.getContext(), SwitchNetworkActivity.class)));

        LinearLayout llPartnerNetwork = findViewById(R.id.llPartnerNetwork);
        llPartnerNetwork.setOnClickListener(view -> startActivity(new Intent(view.getContext(), ConnectPartnerNetworkActivity.class)));

        LinearLayout llSupportedCountry = findViewById(R.id.llSupportedCountry);
        llSupportedCountry.setOnClickListener(view -> startActivity(new Intent(view.getContext(), SupportedCountryActivity.class)));

        Button btnContactSupport = (Button) findViewById(R.id.btnContactSupport);
        btnContactSupport.setOnClickListener(v -> startActivity(new Intent(v.getContext(), EmailSupportActivity.class)));

        // Sent once per creation, after every flag above is decided.
        AppsFlyerLib.getInstance().logEvent(getApplicationContext(), "frx_page_view", eventValue);
    }

    @Override
    protected void onDestroy() {

        // Registering with LISTEN_NONE stops the callbacks, which would otherwise keep calling
        // findViewById on a destroyed activity; clearing the field makes a second call skip this
        // block.
        if(psListener != null) {
            TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            if (manager != null)
                manager.listen(psListener, PhoneStateListener.LISTEN_NONE);
            psListener= null;
        }

        super.onDestroy();
    }

    private boolean goodSignalStrength(Context context) {
        // The comparison is strict: exactly -85 dBm counts as weak and -84 dBm as good.
        if ( signalStr > -85 )
            return true;

        return false;
    }

}
