/*
 * Shows the renewal options kept as JSON in the session and acts on taps: an option that can be
 * unsubscribed asks for confirmation and then sends a switch-renewal request, while any other
 * option opens SetPlanRenewalActivity with its type and button text. optList is the single list
 * backing the adapter, and loadRenewalOptions clears and refills it from the session on create, on
 * every resume and after every request. After an OK response the request writes the new
 * subscription list to the session, so the reload that follows shows it. planRenewalIntent blocks
 * repeated launches until the next resume.
 */
package com.garvivex;

import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.garvivex.adapters.RenewalOptionsAdapter;
import com.garvivex.core.AppUtils;
import com.garvivex.core.XApi;
import com.garvivex.models.Dashboard.GenericButtonModel;
import com.garvivex.models.GenericPopUpModel;
import com.garvivex.models.PlansRenewalOptions.RenewalOption;
import com.garvivex.models.PlansRenewalOptions.RenewalOptionsObject;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class SetPlanRenewalOptionActivity extends BaseActivity {
    private static final String TAG = "SetPlanRenewalOption";
    private ListView lvRenewOptions;
    private RenewalOptionsAdapter renewAdpt;
    /**
     * The same instance is handed to the adapter, so it is cleared and refilled in place rather
     * than replaced.
     */
    private ArrayList<RenewalOption> optList;
    /**
     * Non-null while a launch of the product screen is pending, which ignores further taps until
     * onResume resets it.
     */
    private Intent planRenewalIntent = null;
    /**
     * Last confirmation dialog shown, kept so a second tap cannot open another while it is
     * visible.
     */
    private Dialog dialog;
    private AlertDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plan_renewal);
        loadingDialog = AppUtils.createLoading(this);
        setupNavigationToolbar(getString(R.string.plan_renewal_btnBack));


        this.lvRenewOptions = (ListView) findViewById(R.id.lvRenew);
        this.optList = new ArrayList<>();
        // The adapter must exist before loadRenewalOptions, because updateList notifies it.
        loadList(this.optList);

        loadRenewalOptions();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resetting the guard re-enables option taps, and the reload picks up any list
        // SetPlanRenewalActivity saved to the session; on first start this runs right after
        // onCreate's own load.
        planRenewalIntent = null;
        loadRenewalOptions();
    }

    private void loadList(ArrayList<RenewalOption> list) {
        RenewalOptionsAdapter.RenewalOptionClickListener listener = (type, canUnsubscribe, action , productId, title, msg, btnText, btnView) -> {
            if (canUnsubscribe) {
                // Turns literal escape sequences in the text into real characters, e.g. a
                // backslash followed by n becomes a line break.
                String message = msg.replace("\\n", "\n").replace("\\'", "'").replace("\\t", "\t");
                if (dialog == null || !dialog.isShowing()) {
                    GenericPopUpModel.ImageModel imageModel = new GenericPopUpModel.ImageModel();
                    imageModel.setStatus(false);

                    GenericButtonModel negativeButtonModel = new GenericButtonModel();
                    negativeButtonModel.setRedirect("");
                    negativeButtonModel.setTitle(getString(R.string.dialog_unsubscribe_confirm_cancel));

                    GenericButtonModel positiveButtonModel = new GenericButtonModel();
                    positiveButtonModel.setRedirect("");
                    positiveButtonModel.setTitle(getString(R.string.dialog_unsubscribe_confirm_proceed));

                    AppUtils.DialogOnclickListener negativeButtonListener = dialog -> {
                        dialog.dismiss();
                        // Cancelling reloads the list from the session, so the rows reflect the
                        // stored state again.
                        loadRenewalOptions();
                    };
                    AppUtils.DialogOnclickListener positiveButtonListener = dialog -> {
                        dialog.dismiss();
                        unsubscribeRenewalOption(type, action, productId);
                    };

                    GenericPopUpModel genericPopUpModel = new GenericPopUpModel(true, false, null, imageModel, title, message, negativeButtonModel, positiveButtonModel);

                    dialog = AppUtils.showGenericInfoDialog(SetPlanRenewalOptionActivity.this, genericPopUpModel, negativeButtonListener, positiveButtonListener);
                }
            } else {
                if (planRenewalIntent == null) {
                    this.planRenewalIntent = new Intent(getApplicationContext(), SetPlanRenewalActivity.class);
                    planRenewalIntent.putExtra("type", type);
                    planRenewalIntent.putExtra("msg", btnText);
                    // The new screen scales up from the bounds of the tapped button.
                    ActivityOptions options = ActivityOptions.makeScaleUpAnimation(btnView, 0, 0, btnView.getWidth(), btnView.getHeight());
                    startActivity(planRenewalIntent, options.toBundle());
                }
            }
        };
        this.renewAdpt = new RenewalOptionsAdapter(this, list, listener);
        this.lvRenewOptions.setAdapter(this.renewAdpt);
        this.renewAdpt.notifyDataSetChanged();
    }

    /**
     * A null or empty parsed list, or any parse failure, shows an error toast and finishes the
     * activity, so this screen never shows an empty list.
     */
    private void loadRenewalOptions() {
        if (!optList.isEmpty())
            optList.clear();

        try {
            Gson gson = new Gson();
            Type type = new TypeToken<ArrayList<RenewalOption>>() {
            }.getType();
            ArrayList<RenewalOption> renewalOptionsObjects = gson.fromJson(session.getKeyMembershipSubscriptionList(), type);
            if (renewalOptionsObjects != null && !renewalOptionsObjects.isEmpty()) {
                optList.addAll(renewalOptionsObjects);
                updateList();
            } else {
                Toast.makeText(this, getString(R.string.plan_renewal_options_error), Toast.LENGTH_SHORT).show();
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, getString(R.string.plan_renewal_options_error), Toast.LENGTH_SHORT).show();
            finish();
        }

    }

    /**
     * Whatever the outcome, the list is reloaded from the session afterwards; only an OK response
     * changes what is stored there.
     */
    private void unsubscribeRenewalOption(String type, String action, String productId) {
        AppUtils.showLoading(loadingDialog);
        XApi.switchRenewalSubscription(this, userAccount.getUserId(), action, type, productId, new XApi.XApiCallback<RenewalOptionsObject>() {
            @Override
            public void onCompleted(@Nullable RenewalOptionsObject data, XApi source) {
                AppUtils.hideLoading(loadingDialog);
                if (data != null) {
                    if (data.getStatus().equals("OK")) {
                        session.setKeyMembershipSubscriptionList(new Gson().toJson(data.getSubscription_list()));
                    } else {
                        // Falls back to a local message when the server sends a non-OK status
                        // without text.
                        String errorMsg = data.getMsg() != null ? data.getMsg() : getString(R.string.fragment_account_error_cant_toggle_membership_subscription);
                        Toast.makeText(SetPlanRenewalOptionActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(SetPlanRenewalOptionActivity.this, getString(R.string.fragment_account_error_cant_toggle_membership_subscription), Toast.LENGTH_SHORT).show();
                }
                loadRenewalOptions();
            }

            @Override
            public void onError(Exception error, XApi source) {
                AppUtils.hideLoading(loadingDialog);
                error.printStackTrace();
                Toast.makeText(SetPlanRenewalOptionActivity.this, getString(R.string.fragment_account_error_cant_toggle_membership_subscription), Toast.LENGTH_SHORT).show();
                loadRenewalOptions();
            }
        });
    }

    private void updateList() {
        // Notification is posted to the UI thread because this method is also called from request
        // callbacks.
        runOnUiThread(() -> renewAdpt.notifyDataSetChanged());
    }

}
