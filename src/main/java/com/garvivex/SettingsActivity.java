/*
 * Shows the user's notification settings as a list of switches and sends each change to the server
 * through one static request method. onCreate first fetches the list with no option, which sends
 * an empty type and status. A good reply goes to loadList, and a failure closes the screen.
 * Tapping a row that is on (status 1) asks for confirmation first, while a row that is off is sent
 * at once. Every later reply goes back through loadList, which keeps the last good list in
 * currentSettingsOptions so that a cancelled or failed change can redraw the rows as they were.
 */
package com.garvivex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.garvivex.adapters.SettingsOptionsAdapter;
import com.garvivex.core.AppUtils;
import com.garvivex.core.XApi;
import com.garvivex.models.Dashboard.GenericButtonModel;
import com.garvivex.models.GenericPopUpModel;
import com.garvivex.models.Settings.SettingsOption;
import com.garvivex.models.Settings.SettingsOptionsObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SettingsActivity extends BaseActivity {
    /**
     * Set in onCreate before the first request, and it must exist before loadList builds the
     * adapter.
     */
    private ListView lvSettingsOptions;
    /**
     * Built lazily on the first non-null list and reused for every later list.
     */
    private SettingsOptionsAdapter settingAdpt;
    /**
     * Last list handed to loadList, used to restore the rows after a cancelled or failed change.
     */
    private ArrayList<SettingsOption> currentSettingsOptions;

    /**
     * A null list is ignored, leaving both the rows and currentSettingsOptions as they were. The
     * first call creates the adapter with its click listener; later calls only swap the data into
     * it and refresh the view.
     */
    private void loadList(ArrayList<SettingsOption> settingsOptions) {
        if (settingsOptions != null) {
            currentSettingsOptions = settingsOptions;
            if (settingAdpt == null) {
                // The listener is built once, but it reads currentSettingsOptions when a click
                // happens, so it always restores from the latest list rather than the first one.
                SettingsOptionsAdapter.SettingsOptionClickListener settingsOptionClickListener = (settingsOption, isChecked) -> {
                        // Status 1 means the option is currently on, and only switching an option
                        // off needs the confirmation dialog.
                        if (settingsOption.getStatus() == 1) {

                                GenericButtonModel gbmCancel, gbmSwipeOff;
                                GenericPopUpModel.ImageModel imageModel = new GenericPopUpModel.ImageModel();

                                imageModel.setStatus(false);

                                gbmCancel = new GenericButtonModel();
                                gbmCancel.setRedirect("");
                                gbmCancel.setTitle(getString(R.string.txt_cancel));

                                gbmSwipeOff = new GenericButtonModel();
                                gbmSwipeOff.setRedirect("");
                                gbmSwipeOff.setTitle(getString(R.string.txt_switch_off));


                                // Cancel redraws the rows from the stored list, so a switch the
                                // user moved shows its stored on state again.
                                AppUtils.DialogOnclickListener cancelbtn = new AppUtils.DialogOnclickListener() {
                                    @Override
                                    public void onclick(Dialog loading) {
                                        loading.dismiss();
                                        loadList(currentSettingsOptions);
                                    }
                                };

                            // The dialog is dismissed before the request starts, so the loading
                            // dialog from requestSettingsOption is the only one on screen.
                            AppUtils.DialogOnclickListener swipeOffbtn = new AppUtils.DialogOnclickListener() {
                                    @Override
                                    public void onclick(Dialog loading) {
                                        loading.dismiss();
                                        requestSettingsOption(SettingsActivity.this, userAccount.getUserId(), settingsOption, new SettingsRequestCallback() {
                                            @Override
                                            public void complete(ArrayList<SettingsOption> settingsOptions) {
                                                // The server's reply becomes the new list, so the
                                                // rows show what the server reports rather than what
                                                // was tapped.
                                                loadList(settingsOptions);
                                            }

                                            @Override
                                            public void error() {
                                                // On failure the rows are reloaded from the latest
                                                // loaded list, so the switch shows its earlier state
                                                // again.
                                                Toast.makeText(SettingsActivity.this, getString(R.string.error_network_connection), Toast.LENGTH_SHORT).show();
                                                loadList(currentSettingsOptions);
                                            }
                                        });

                                    }
                                };

                            // The popup uses the confirmation title, the option's own info text as
                            // its message, and the cancel and switch-off buttons built above.
                            GenericPopUpModel genericPopUpModel = new GenericPopUpModel(true, false, null, imageModel,
                                    getString(R.string.tv_confirmation), settingsOption.getInfo(), gbmCancel,
                                    gbmSwipeOff);

                            AppUtils.showGenericInfoDialog(SettingsActivity.this, genericPopUpModel, cancelbtn, swipeOffbtn);

                        } else {
                            // An option that is off is switched on without asking.
                            requestSettingsOption(SettingsActivity.this, userAccount.getUserId(), settingsOption, new SettingsRequestCallback() {
                                @Override
                                public void complete(ArrayList<SettingsOption> settingsOptions) {
                                    loadList(settingsOptions);
                                }

                                @Override
                                public void error() {
                                    Toast.makeText(SettingsActivity.this, getString(R.string.error_network_connection), Toast.LENGTH_SHORT).show();
                                    loadList(currentSettingsOptions);
                                }
                            });
                        }
                };
                // The adapter gets a copy of the list, so changes made inside the adapter do not
                // alter currentSettingsOptions.
                settingAdpt = new SettingsOptionsAdapter(this, new ArrayList<>(settingsOptions), settingsOptionClickListener);
                lvSettingsOptions.setAdapter(settingAdpt);
            } else {
                // Later lists go to the existing adapter, and notifyDataSetChanged makes the list
                // view draw them.
                settingAdpt.setSettingOptions(settingsOptions);
                settingAdpt.notifyDataSetChanged();
            }
        }
    }

    /**
     * Does nothing when the activity is null or finishing: no loading dialog, no request and no
     * callback. A null option sends empty type and status strings, which is how the current list
     * is read without changing anything. The loading dialog is hidden on every reply path before
     * the callback runs.
     */
    public static void requestSettingsOption(@Nullable Activity activity, String userId, @Nullable SettingsOption settingsOption, @Nullable final SettingsRequestCallback callback) {
        if (activity != null && !activity.isFinishing()) {
            final AlertDialog loadingDialog = AppUtils.createLoading(activity);
            AppUtils.showLoading(loadingDialog);
            String status = "";
            String type = "";
            if (settingsOption != null) {
                // The request asks for the opposite of the current status
                status = settingsOption.getStatus() == 1 ? "0" : "1";
                // For example, a type 2 option with status 1 sends type "2" and status "0".
                type = String.valueOf(settingsOption.getType());
            }

            XApi.requestSettings(activity, userId, type, status, new XApi.XApiCallback<SettingsOptionsObject>() {
                        @Override
                        public void onCompleted(@Nullable SettingsOptionsObject result, XApi instance) {
                            AppUtils.hideLoading(loadingDialog);
                            // Success needs a non-null result whose status equals "OK" exactly.
                            // Any other status, or a null result, is reported through error.
                            if (result != null && result.getStatus().equals("OK")) {
                                // Even with status "OK", a missing setting list counts as an
                                // error, so callers never receive a null list from complete.
                                if (result.getSetting_list() != null) {
                                    for (SettingsOption settingsOption : result.getSetting_list()) {
                                        Map<String, Boolean> map = new HashMap<>();
                                        switch (settingsOption.getType()) {
                                            case 1:
                                                //Tipo 1 - Notificaciones PUSH
                                                map.put("MSG-push", settingsOption.getStatus() == 1);
                                                break;
                                            case 2:
                                                //Tipo 2 - Notificaciones EMAIL
                                                map.put("MSG-email", settingsOption.getStatus() == 1);
                                                break;
                                            case 3:
                                                //Tipo 3 - Notificaciones SMS
                                                map.put("MSG-sms", settingsOption.getStatus() == 1);
                                                break;
                                            default:
                                                break;
                                        }
                                    }

                                    // The callback receives the server's list object itself, and
                                    // loadList stores it as the current list.
                                    if (callback != null) {
                                        callback.complete(result.getSetting_list());
                                    }
                                } else {
                                    if (callback != null) {
                                        callback.error();
                                    }
                                }
                            } else {
                                if (callback != null) {
                                    callback.error();
                                }
                            }
                        }

                        @Override
                        public void onError(Exception e, XApi instance) {
                            // Transport failures also hide the loading dialog before reporting, so
                            // it never stays on screen after a failed call.
                            AppUtils.hideLoading(loadingDialog);
                            if (callback != null) {
                                callback.error();
                            }
                        }
                    }
            );
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);

        setupNavigationToolbar(getString(R.string.txt_settings_back_bt));

        lvSettingsOptions = findViewById(R.id.lvSettings);
        // The first request passes no option, so it only reads the settings. If it fails there is
        // nothing to show, and the activity closes after the toast.
        requestSettingsOption(this, userAccount.getUserId(), null, new SettingsRequestCallback() {
            @Override
            public void complete(ArrayList<SettingsOption> settingsOptions) {
                loadList(settingsOptions);
            }

            @Override
            public void error() {
                Toast.makeText(SettingsActivity.this, getString(R.string.error_network_connection), Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Results of requestSettingsOption. For each reply handled there, complete or error is called
     * once, and complete always gets a non-null list.
     */
    public interface SettingsRequestCallback {
        void complete(ArrayList<SettingsOption> settingsOptions);

        void error();
    }
}
