/*
 * Collects the data an app launch needs into a LaunchInfoData, from the device, the build, the
 * session and the user account. The constructor fills it by calling private setters in a fixed
 * order. The advertising ID and the referral code arrive later through asynchronous callbacks, so
 * getData read right after construction may still hold null for them. Building an instance also
 * consumes the "firstrun" flag in the session, and it picks the screen to start on from the login
 * state and the profile's completeness.
 */
package com.garvivex.core;

import android.Manifest;
import android.app.Activity;
import android.os.Build;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.garvivex.XLocaleHelper;
import com.garvivex.core.xChip.XESim;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import io.fabric.sdk.android.services.concurrency.AsyncTask;

import java.io.IOException;
import java.util.Map;

import pl.tajchert.nammu.Nammu;

public class LaunchInfo {
    private LaunchInfoData data;
    private SessionManager session;
    private XUserAccount userAccount;

    /**
     * setActiveDeviceId must stay last because it reads the androidId, MAC address and unique ID
     * set by the earlier calls.
     */
    public LaunchInfo(Activity instance) {
        session = SessionManager.getInstance(instance);
        userAccount = XUserAccount.getInstance(instance);
        data = new LaunchInfoData();
        setFirstTime();
        setAndroidId(instance);
        setAdvertisingId(instance);
        setAppVersion();
        setDeviceIMEI(instance);
        setDeviceMacAddress(instance);
        setDeviceLang();
        setDeviceName();
        setDeviceUniqueId();
        setDeviceVersion();
        setReferralCode(instance);
        setLaunchType();
        setEsimSupported(instance);
        setActiveDeviceId();
    }

    /**
     * Prefers the Android ID, then an MD5 of the MAC address, then the stored unique ID. For
     * example, a null Android ID with a MAC "aa:bb" yields md5("aa:bb"). When both are empty,
     * deviceUniqueId is used, which stays null without storage permission.
     */
    private void setActiveDeviceId(){
        data.activeDeviceId = data.androidId != null && !data.androidId.isEmpty() ? data.androidId :
                data.deviceMacAddress != null && !data.deviceMacAddress.isEmpty() ? AppUtils.md5(data.deviceMacAddress) :
                        data.deviceUniqueId;
    }

    /**
     * The advertising ID lookup runs in doInBackground off the main thread, and onPostExecute
     * stores the result later. Any of the caught failures stores null.
     */
    private void setAdvertisingId(Activity instance){
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                String advertisingId = null;
                try {
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(instance);
                    if(adInfo != null) advertisingId = adInfo.getId();
                } catch (IOException | GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException e) {
                    e.printStackTrace();
                }

                return advertisingId;
            }

            @Override
            protected void onPostExecute(String advertisingId) {
                data.setAdvertisingId(advertisingId);
            }
        }.execute();
    }

    private void setAndroidId(Activity instance){
        data.setAndroidId(AppUtils.getAndroidId(instance));
    }

    private void setAppVersion(){
        data.setAppVersion("4.0.18");
    }

    private void setDeviceIMEI(Activity instance){
        data.setDeviceIMEI(AppUtils.getDeviceIMEI(instance));
    }

    private void setDeviceLang(){
        data.setDeviceLang(XLocaleHelper.serverLangTransform(session.getLocale()));
    }

    private void setDeviceMacAddress(Activity instance) {
        data.setDeviceMacAddress(AppUtils.getMacAddress(instance));
    }

    /**
     * A model string that already starts with the manufacturer is used alone, to avoid repeating
     * the maker. Otherwise the result is the capitalized manufacturer, a space and the model, e.g.
     * "acme" and "X1" give capitalize("acme") + " X1". startsWith is case-sensitive.
     */
    private void setDeviceName(){
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if(model.startsWith(manufacturer)){
            data.setDeviceName(AppUtils.capitalize(model));
        } else {
            data.setDeviceName(AppUtils.capitalize(manufacturer) + " " + model);
        }
    }

    /**
     * Without read permission the unique ID is left null. An empty stored ID is replaced by
     * writing a new one, which needs write permission, and then reading it back.
     */
    private void setDeviceUniqueId() {
        if(Nammu.checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE)){
            String deviceUniqueId = AppUtils.getStoredID(".xSettings.prop");
            if((deviceUniqueId == null || deviceUniqueId.isEmpty()) && Nammu.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                if (AppUtils.saveIDToDevice(".xSettings.prop")){
                    deviceUniqueId = AppUtils.getStoredID(".xSettings.prop");
                }
            }
            data.setDeviceUniqueId(deviceUniqueId);
        }
    }

    private void setDeviceVersion(){
        data.setDeviceVersion(Build.VERSION.RELEASE);
    }

    private void setEsimSupported(Activity activity){
        // Only checked on API 28 (P) and later; older devices keep the default false.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) data.setEsimSupported(XESim.getInstance(activity).isEnabled());
    }

    private void setFirstTime(){
        setFirstTime(false);
    }

    /**
     * Checks run in order of precedence: not logged in gives WELCOME, then a request type of "1"
     * gives RESET_PASSWORD, then missing names gives SET_NAME, then a missing country gives
     * SET_COUNTRY, and otherwise HOME.
     */
    private void setLaunchType(){
        String requestType = session.getRequestType();
        if(session.isLoggedIn()) {
            if (requestType != null && requestType.equals("1")) {
                data.setLaunchType(LaunchType.RESET_PASSWORD);
            } else if (!userAccount.hasNames()) {
                data.setLaunchType(LaunchType.SET_NAME);
            } else if (!userAccount.hasCountry()) {
                data.setLaunchType(LaunchType.SET_COUNTRY);
            } else {
                data.setLaunchType(LaunchType.HOME);
            }
        } else {
            data.setLaunchType(LaunchType.WELCOME);
        }
    }

    public LaunchInfoData getData() {
        return data;
    }

    /**
     * An absent flag reads as true, so the first run after a fresh session reports true and stores
     * false. On later runs it reports false, and passing next=true sets the flag back to true so
     * that the following LaunchInfo reports a first time again. The constructor passes false.
     */
    public void setFirstTime(boolean next){
        if(session.getBoolean("firstrun", true)) {
            session.set("firstrun", false);
            data.setFirstTime(true);
        } else {
            if(next){
                session.set("firstrun", true);
            }
            data.setFirstTime(false);
        }
    }

    public void setReferralCode(Activity instance){
        //Register referral code if user open app from referral code link

        AppsFlyerLib.getInstance().registerConversionListener(instance, new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                String refCode;
                try {
                    // A value that is not a String makes the cast throw, and that is treated as an
                    // empty code.
                    refCode = (String) conversionData.get("af_sub1");
                } catch(Exception e){
                    e.printStackTrace();
                    refCode = "";
                }

                // Only a non-empty code is kept, saved both in the session and in the launch data.
                if(refCode != null && !refCode.isEmpty()) {
                    session.setReceivedRefcode(refCode);
                    data.setReferralCode(refCode);
                }
            }

            @Override
            public void onConversionDataFail(String s) {

            }

            @Override
            public void onAppOpenAttribution(Map<String, String> map) {

            }

            @Override
            public void onAttributionFailure(String s) {

            }
        });
    }

    /**
     * Mutable holder filled by LaunchInfo. androidId, deviceMacAddress and deviceUniqueId have
     * setters only here; setActiveDeviceId reads them directly to derive activeDeviceId.
     */
    public static class LaunchInfoData {
        private boolean firstTime;
        private String advertisingId;
        private String referralCode;
        private LaunchType launchType;
        private String appVersion;
        private String androidId;
        private String deviceMacAddress;
        private String deviceUniqueId;
        private String deviceIMEI;
        private String deviceLang;
        private String deviceName;
        private String deviceVersion;
        private String activeDeviceId;
        private boolean esimSupported;

        public String getActiveDeviceId() {
            return activeDeviceId;
        }

        public String getAdvertisingId() {
            return advertisingId;
        }

        public String getAppVersion() {
            return appVersion;
        }

        public String getDeviceIMEI() {
            return deviceIMEI;
        }

        public String getDeviceLang() {
            return deviceLang;
        }

        public String getDeviceName() {
            return deviceName;
        }

        public String getDeviceVersion() {
            return deviceVersion;
        }

        public LaunchType getLaunchType() {
            return launchType;
        }

        public String getReferralCode() {
            return referralCode;
        }

        public boolean isEsimSupported() {
            return esimSupported;
        }

        public boolean isFirstTime() {
            return firstTime;
        }

        public void setActiveDeviceId(String activeDeviceId) {
            this.activeDeviceId = activeDeviceId;
        }

        public void setAdvertisingId(String advertisingId) {
            this.advertisingId = advertisingId;
        }

        public void setAndroidId(String androidId) {
            this.androidId = androidId;
        }

        public void setAppVersion(String appVersion) {
            this.appVersion = appVersion;
        }

        public void setDeviceIMEI(String deviceIMEI) {
            this.deviceIMEI = deviceIMEI;
        }

        public void setDeviceLang(String deviceLang) {
            this.deviceLang = deviceLang;
        }

        public void setDeviceMacAddress(String deviceMacAddress) {
            this.deviceMacAddress = deviceMacAddress;
        }

        public void setDeviceName(String deviceName) {
            this.deviceName = deviceName;
        }

        public void setDeviceUniqueId(String deviceUniqueId) {
            this.deviceUniqueId = deviceUniqueId;
        }

        public void setDeviceVersion(String deviceVersion) {
            this.deviceVersion = deviceVersion;
        }

        public void setEsimSupported(boolean esimSupported) {
            this.esimSupported = esimSupported;
        }

        public void setFirstTime(boolean firstTime) {
            this.firstTime = firstTime;
        }

        public void setLaunchType(LaunchType launchType) {
            this.launchType = launchType;
        }

        public void setReferralCode(String referralCode) {
            this.referralCode = referralCode;
        }
    }

    /**
     * setLaunchType chooses one of these values.
     */
    public enum LaunchType {
        SET_NAME,
        SET_COUNTRY,
        RESET_PASSWORD,
        HOME,
        WELCOME
    }
}
