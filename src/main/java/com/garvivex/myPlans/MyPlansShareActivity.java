/*
 * Lets the user give part of a shareable plan's allowance to another account, named by a support
 * ID that is typed in or scanned from a QR code. onCreate reads the FlexiShare extra, builds a
 * grid of amounts from 100 up to the plan's share value, and wires plus and minus buttons that
 * move the selection in steps of 100. The chosen amount is kept in selectedShareValue and the grid
 * entries in shareOptions, and confirmShare and proceedToShare read both later. A share runs in a
 * fixed order: validate and look up the recipient, ask for confirmation, call processSharePlan,
 * then show a success dialog that finishes with RESULT_OK.
 */
package com.garvivex.myPlans;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;

import com.garvivex.BaseActivity;
import com.garvivex.R;
import com.garvivex.core.AppUtils;
import com.garvivex.core.XApi;
import com.garvivex.core.xUtils.WrappingGridView;
import com.garvivex.models.Dashboard.GenericButtonModel;
import com.garvivex.models.FlexishareResponseObject;
import com.garvivex.models.GenericPopUpModel;
import com.garvivex.models.PlanList.ActiveUpcoming.FlexiShare;
import com.garvivex.models.UserDetails;
import com.garvivex.myPlans.Adapters.ShareOptionsGridAdapter;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.ArrayList;
import java.util.Locale;

public class MyPlansShareActivity extends BaseActivity {
    private WrappingGridView gridView;
    private ShareOptionsGridAdapter gridAdapter;
    private ArrayList<ShareOption> shareOptions;
    /**
     * Set only by checkRelatedOptionExist, as a side result: the grid entry whose value equals
     * selectedShareValue.
     */
    private ShareOption theOption;
    /**
     * Acts as both the smallest amount that can be shared and the step between grid entries below
     * 1000.
     */
    private final double minimumShareValue = 100.0d;
    /**
     * Upper bound parsed from the plan's share value in loadOptions. The plus handler and
     * confirmShare never let the selection go past it.
     */
    private double shareValue;
    /**
     * Zero means nothing has been picked yet. confirmShare rejects it because it is below
     * minimumShareValue.
     */
    private double selectedShareValue = 0.0d;
    private LinearLayout llProceed;
    private TextView tvQty;
    /**
     * The highlighted grid entry. Plus and minus do nothing while it is null, so the user must tap
     * the grid first.
     */
    private ShareOption selectedOption;
    private BottomSheetBehavior<CardView> behavior;
    /**
     * Tracks whether the bottom sheet is open, so the back key, the backdrop tap and the sheet
     * callback can tell whether there is anything to close.
     */
    private boolean sheetShowing = false;
    private LinearLayout llSheetBack;
    private FlexiShare sharablePlanInfo;
    /**
     * Linear search for an entry whose value equals selectedShareValue; the Double value is
     * unboxed for the comparison. On a match it stores that entry in theOption before returning
     * true, so callers must read theOption only after a true result.
     */
    private boolean checkRelatedOptionExist(ArrayList<ShareOption> arrayList) {
        for (ShareOption info : arrayList) {
            if (info.value == selectedShareValue) {
                theOption = info;
                return true;
            }
        }

        return false;
    }
    private AlertDialog loadingDialog;

    /**
     * Shows the success dialog with the server's message. Its OK handler is the only place that
     * sets RESULT_OK, and it also finishes the activity.
     */
    private void completeTheShare(FlexishareResponseObject model) {
        GenericPopUpModel.ImageModel imgPopup = new GenericPopUpModel.ImageModel();
        imgPopup.setStatus(true);
        imgPopup.setIs_gif(false);
        // The drawable resource ID is passed as a string in the image model's URL slot.
        imgPopup.setUrl(String.valueOf(R.drawable.icon_order_success));
        GenericButtonModel right = new GenericButtonModel();
        right.setRedirect("");
        right.setTitle(getString(R.string.txt_ok));
        AppUtils.DialogOnclickListener clickF = dialogG -> {
            dialogG.dismiss();
            setResult(RESULT_OK);
            finish();
        };
        GenericPopUpModel popUpM = new GenericPopUpModel(true, false, null,
                imgPopup, getString(R.string.msg_sharing_success), model.getMsg(), right, null
        );
        AppUtils.showGenericInfoDialog(this, popUpM, clickF, null);
    }

    /**
     * First step of a share. It rejects an empty support ID, or an amount outside
     * minimumShareValue..shareValue, with a toast. Otherwise it fetches the recipient's details so
     * the confirmation can name them. Only a response with status "OK" moves on to
     * displayConfirmSharePopup.
     */
    private void confirmShare(String supportId) {
        if (supportId == null || supportId.isEmpty() || selectedShareValue < minimumShareValue || selectedShareValue > shareValue) {
            Toast.makeText(this, getString(R.string.error_intent_extra), Toast.LENGTH_SHORT).show();
            return;
        }
        // The loading dialog is shown only while the activity is not finishing, but both callbacks
        // call hideLoading either way.
        if (!isFinishing()) {
            AppUtils.showLoading(loadingDialog);
        }
        XApi.getUserDetails(this, userAccount.getUserId(), supportId, new XApi.XApiCallback<UserDetails>() {
            @Override
            public void onCompleted(UserDetails model, XApi xApi) {
                AppUtils.hideLoading(loadingDialog);
                if (model != null) {
                    if (model.getStatus().equals("OK")) {
                        displayConfirmSharePopup(supportId, model);
                    } else {
                        Toast.makeText(MyPlansShareActivity.this, model.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(MyPlansShareActivity.this, getString(R.string.error_intent_extra), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Exception e, XApi xApi) {
                AppUtils.hideLoading(loadingDialog);
                Toast.makeText(MyPlansShareActivity.this, getString(R.string.error_reaching_service), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Picks the recipient's display label: name first, then email, then phone. When all three are
     * empty it falls back to the raw support ID.
     */
    private void displayConfirmSharePopup(String supportId, UserDetails model) {
        String toUser = "";
        if (!TextUtils.isEmpty(model.getName())) {
            toUser = model.getName();
        } else if (!TextUtils.isEmpty(model.getEmail())) {
            toUser = model.getEmail();
        } else if (!TextUtils.isEmpty(model.getPhone())) {
            toUser = model.getPhone();
        } else {
            toUser = supportId;
        }
        final String recipient = toUser;
        // The dialog is built inside runOnUiThread so it works no matter which thread delivers the
        // lookup callback.
        this.runOnUiThread(() -> {
            GenericPopUpModel.ImageModel imgPopup = new GenericPopUpModel.ImageModel();
            imgPopup.setStatus(false);
            GenericButtonModel left = new GenericButtonModel();
            left.setRedirect("0");
            left.setTitle(getString(R.string.tv_no));
            GenericButtonModel right = new GenericButtonModel();
            right.setRedirect("");
            right.setTitle(getString(R.string.tv_yes));
            // Only the Yes listener is supplied. It closes the dialog and goes on to
            // proceedToShare with the same support ID.
            AppUtils.DialogOnclickListener clickF = dialogG -> {
                dialogG.dismiss();
                proceedToShare(supportId);
            };
            GenericPopUpModel popUpM = new GenericPopUpModel(true, false, null,
                    imgPopup, "", getString(R.string.msg_confirm_share_plan, getFormattedValue(selectedShareValue), recipient), left, right);
            AppUtils.showGenericInfoDialog(MyPlansShareActivity.this, popUpM, null, clickF);
        });
    }

    /**
     * Below 1000 the value is cut to a whole number with an MB suffix. From 1000 up it is divided
     * by 1000 and shown with two decimals and GB, in the device locale. For example, 300 gives
     * "300 MB" and 1500 gives "1.50 GB", with the decimal separator set by the locale.
     */
    private String getFormattedValue(Double value) {
        String result;
        if (value >= 1000.0d) {
            double inGb = value / 1000.0d;
            result = String.format(Locale.getDefault(), "%.2f %s", inGb, "GB");
        } else {
            Integer intVal = value.intValue();
            result = String.format(Locale.getDefault(), "%d %s", intVal, "MB");
        }
        return result;
    }

    /**
     * Builds the grid entries and also stores them in shareOptions, which the plus and minus
     * handlers search. Steps go by 100 up to 1000, then by 1000. With a limit of 2500 the list is
     * 100, 200, ..., 1000, 2000, because the next value, 3000, is past the limit. Being a
     * do-while, it always adds a 100 entry, even when the limit is below 100.
     */
    private ArrayList<ShareOption> getOptions(double limit) {
        shareOptions = new ArrayList<>();
        double add = minimumShareValue;
        do {
            ShareOption info = new ShareOption();
            info.name = getFormattedValue(add);
            info.value = add;
            shareOptions.add(info);

            if (add >= 1000.0d) {
                add += 1000.0d;
            } else {
                add += minimumShareValue;
            }
        } while (add <= limit);

        return shareOptions;
    }

    /**
     * Hides the keyboard, then collapses the sheet, which shows nothing because its peek height is
     * 0, and hides the backdrop view.
     */
    private void hideBottomSheet() {
        AppUtils.hideSoftKeyboard(this, getWindow(), getCurrentFocus());
        behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        sheetShowing = false;
        llSheetBack.setVisibility(View.GONE);
    }

    private void showBottomSheet() {
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        sheetShowing = true;
        llSheetBack.setVisibility(View.VISIBLE);
    }

    private void loadGallery() {

    }

    /**
     * Returns false when the share value is missing or not a number, which makes onCreate show an
     * error and finish. On success the grid gets one entry per amount from getOptions(shareValue).
     */
    private boolean loadOptions() {
        if (sharablePlanInfo.getShare_value() != null) {
            try {
                shareValue = Double.parseDouble(sharablePlanInfo.getShare_value());

                // A grid tap records the tapped entry and its amount, shows its label and reveals
                // the proceed bar.
                gridAdapter = new ShareOptionsGridAdapter(MyPlansShareActivity.this, getOptions(shareValue), (view, list, item) -> {
                    selectedOption = item;
                    selectedShareValue = item.value;
                    tvQty.setText(item.name);
                    llProceed.setVisibility(View.VISIBLE);
                });
                gridView.setAdapter(gridAdapter);

                return true;
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Second step, run only after the user confirms. It sends the plan ID, the support ID and the
     * amount to processSharePlan; String.valueOf turns an amount of 300 into "300.0". A status of
     * "OK" leads to completeTheShare, and any other status shows the server's message.
     */
    private void proceedToShare(String supportId) {
        if (!isFinishing()) {
            AppUtils.showLoading(loadingDialog);
        }
        XApi.processSharePlan(this, userAccount.getUserId(), String.valueOf(sharablePlanInfo.getPlan_id()), supportId, String.valueOf(selectedShareValue), new XApi.XApiCallback<FlexishareResponseObject>() {
            @Override
            public void onCompleted(FlexishareResponseObject model, XApi xApi) {
                AppUtils.hideLoading(loadingDialog);
                if (model != null) {
                    if (model.getStatus().equals("OK")) {
                        completeTheShare(model);
                    } else {
                        Toast.makeText(MyPlansShareActivity.this, model.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(MyPlansShareActivity.this, getString(R.string.error_intent_extra), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Exception e, XApi xApi) {
                AppUtils.hideLoading(loadingDialog);
                e.printStackTrace();
                Toast.makeText(MyPlansShareActivity.this, getString(R.string.error_reaching_service), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Starts the ZXing scanner for QR codes only, with no saved barcode image and with rotation
     * allowed. The result arrives in onActivityResult.
     */
    private void scanCode() {
        IntentIntegrator integrator = new IntentIntegrator(this);
        integrator.setOrientationLocked(false);
        integrator.setBarcodeImageEnabled(false);
        integrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE_TYPES);
        integrator.initiateScan();
    }

    /**
     * parseActivityResult returns null for requests that are not the scanner's, and those go to
     * the superclass. A scan with no contents, such as a cancelled one, is ignored. Otherwise the
     * decoded text is passed straight to confirmShare as the support ID.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null) {
            if (result.getContents() != null) {
                confirmShare(result.getContents());
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Back closes an open bottom sheet first, and leaves the activity only when no sheet is
     * showing.
     */
    @Override
    public void onBackPressed() {
        if (sheetShowing) {
            hideBottomSheet();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Setup happens only when the "shareInfo" extra holds a FlexiShare with status "1" and a share
     * value other than "0", and loadOptions succeeds. Every other case falls through to the toast
     * and finish at the end.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_plans_share);
        loadingDialog = AppUtils.createLoading(this);

        setupNavigationToolbar(getString(R.string.txt_flexi_share));
        if (getIntent() != null && getIntent().getExtras() != null) {
            sharablePlanInfo = (FlexiShare) getIntent().getSerializableExtra("shareInfo");
            if (sharablePlanInfo != null && sharablePlanInfo.getStatus() != null &&
                    sharablePlanInfo.getStatus().equals("1") && !"0".equals(sharablePlanInfo.getShare_value())) {
                gridView = findViewById(R.id.gv_options);
                llProceed = findViewById(R.id.llProceed);
                tvQty = findViewById(R.id.tvQty);
                Button btPlus = findViewById(R.id.btPlus);
                Button btMinus = findViewById(R.id.btMinus);

                LinearLayout llScanCode = findViewById(R.id.llScanCode);
                llScanCode.setOnClickListener(view -> scanCode());

                LinearLayout llFromGallery = findViewById(R.id.llFromGallery);
                llFromGallery.setOnClickListener(view -> loadGallery());

                EditText etSupportId = findViewById(R.id.etSupportId);
                AppUtils.hideSoftKeyboardOnFocusChanged(etSupportId, this, getWindow(), getCurrentFocus());

                CardView bottomSheet = findViewById(R.id.flexishareBottomSheet);
                // A peek height of 0 plus hideable keeps the sheet out of view until
                // showBottomSheet expands it.
                behavior = BottomSheetBehavior.from(bottomSheet);
                behavior.setPeekHeight(0);
                behavior.setHideable(true);

                llSheetBack = findViewById(R.id.sheetBack);
                // If the support ID field has focus, a backdrop tap only dismisses the keyboard. A
                // tap without that focus closes the sheet.
                llSheetBack.setOnClickListener(view -> {
                    if (etSupportId.hasFocus() || etSupportId == getCurrentFocus()) {
                        AppUtils.hideSoftKeyboard(this, getWindow(), getCurrentFocus());
                    } else {
                        if ((behavior.getState() != BottomSheetBehavior.STATE_COLLAPSED) && sheetShowing) {
                            hideBottomSheet();
                        }
                    }
                });

                // Keeps sheetShowing and the backdrop in step when the sheet changes state by a
                // drag rather than through showBottomSheet or hideBottomSheet. The flag checks
                // stop either helper from rerunning for a state it already matches.
                behavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                    @Override
                    public void onStateChanged(@NonNull View view, int i) {
                        if (BottomSheetBehavior.STATE_COLLAPSED == i || BottomSheetBehavior.STATE_HIDDEN == i) {
                            if (sheetShowing) {
                                hideBottomSheet();
                            }
                        } else {
                            if (!sheetShowing) {
                                showBottomSheet();
                            }
                        }
                    }

                    @Override
                    public void onSlide(@NonNull View view, float v) {
                    }
                });

                // Steps the selection down by 100, never below 100. If the new amount equals an
                // existing entry, the highlight moves there and the grid scrolls to it. Otherwise
                // the selected entry itself is relabelled with the new amount. For example, with
                // 2000 selected a press gives 1900, which has no entry, so the 2000 tile becomes
                // "1.90 GB" and 2000 is no longer offered.
                btMinus.setOnClickListener(view -> {
                    if (selectedOption != null) {
                        if (selectedShareValue - 100.0d >= 100.0d) {
                            selectedShareValue -= 100.0d;
                            selectedShareValue = Math.max(selectedShareValue, minimumShareValue);
                            if (checkRelatedOptionExist(shareOptions)) {
                                selectedOption.selected = false;
                                gridView.smoothScrollToPosition(shareOptions.indexOf(theOption));
                                selectedOption = theOption;
                                selectedOption.selected = true;
                            } else {
                                selectedOption.selected = true;
                                selectedOption.value = selectedShareValue;
                                selectedOption.name = getFormattedValue(selectedShareValue);
                            }
                            gridAdapter.notifyDataSetChanged();
                            tvQty.setText(getFormattedValue(selectedShareValue));
                        }
                    }
                });
                // Mirror of the minus handler, stepping up by 100 while staying within shareValue.
                // With shareValue 2500 and 1000 selected, a press gives 1100, which matches no
                // entry, so the 1000 tile is rewritten as "1.10 GB".
                btPlus.setOnClickListener(view -> {
                    if (selectedOption != null) {
                        if ((selectedShareValue + 100.0d) <= shareValue) {
                            selectedShareValue += 100.0d;
                            selectedShareValue = Math.min(selectedShareValue, shareValue);
                            if (checkRelatedOptionExist(shareOptions)) {
                                selectedOption.selected = false;
                                gridView.smoothScrollToPosition(shareOptions.indexOf(theOption));
                                selectedOption = theOption;
                                selectedOption.selected = true;
                            } else {
                                selectedOption.selected = true;
                                selectedOption.value = selectedShareValue;
                                selectedOption.name = getFormattedValue(selectedShareValue);
                            }
                            gridAdapter.notifyDataSetChanged();
                            tvQty.setText(getFormattedValue(selectedShareValue));
                        }
                    }
                });

                Button btnShare = findViewById(R.id.btnShare);
                btnShare.setOnClickListener(view -> showBottomSheet());
                Button btnProceed = findViewById(R.id.btnProceed);
                // An empty support ID marks the field with an error instead of calling
                // confirmShare.
                btnProceed.setOnClickListener(view -> {
                    if (!etSupportId.getText().toString().isEmpty()) {
                        confirmShare(etSupportId.getText().toString());
                    } else {
                        etSupportId.setError(getString(R.string.error_name));
                    }
                });

                AppUtils.hideSoftKeyboard(this, getWindow(), getCurrentFocus());

                // On success this returns so the activity stays open. A false result drops to the
                // error toast below.
                if (loadOptions()) {
                    return;
                }
            }
        }
        Toast.makeText(this, getString(R.string.error_intent_extra), Toast.LENGTH_LONG).show();
        finish();
    }


    /**
     * Holds one grid entry. The outer class reads and writes its fields directly, and the plus and
     * minus handlers can overwrite name and value in place.
     */
    public static class ShareOption {
        private String name;
        private boolean selected;
        private Double value;

        public ShareOption() {
        }

        public String getName() {
            return name;
        }

        public Double getValue() {
            return value;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public void setValue(Double value) {
            this.value = value;
        }
    }
}
