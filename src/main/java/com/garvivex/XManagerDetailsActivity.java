/*
 * Shows the details of one pack passed in the launching intent under "pack", and closes itself
 * when there is no intent, no pack, or a status with nothing to show. onCreate binds the views,
 * hides the optional panels and wires click handlers that all capture the same final pack. It then
 * chooses the panels from the status code and chip type and renders either a QR code from the LPA
 * value passed through AppUtils.decode5t2FTS or a barcode from the ICCID. The loader stays up
 * until the CodeGenerator callback swaps it for the scroll view. sendPackEmail and usePack each
 * confirm through a generic pop-up and share the loadingDialog field while their requests run.
 */
package com.garvivex;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.garvivex.core.AppUtils;
import com.garvivex.core.XApi;
import com.garvivex.core.xChip.XChip;
import com.garvivex.core.xUtils.CodeGenerator;
import com.garvivex.home.HomeActivity;
import com.garvivex.models.Dashboard.GenericButtonModel;
import com.garvivex.models.GenericPopUpModel;
import com.garvivex.models.SimpleApiObject;
import com.garvivex.models.XPacks.XPack;

public class XManagerDetailsActivity extends BaseActivity {

    /**
     * Created once in onCreate before any click handler exists; sendPackEmail and usePack show and
     * hide this same instance around their requests, so both depend on onCreate having assigned
     * it.
     */
    private AlertDialog loadingDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_x_manager_detail);
        loadingDialog = AppUtils.createLoading(this);

        setupNavigationToolbar(getString(R.string.txt_x_manager));

        if (getIntent() != null) {
            boolean fromGuidePage = getIntent().getBooleanExtra("fromGuidePage", false);
            // Only changes which extras the guide button below hands on to SetupGuideActivity.
            boolean forceUser = getIntent().getBooleanExtra("forceUser", false);
            // A missing extra yields null here, and the activity finishes before touching any
            // view, so everything below can assume a non-null pack.
            XPack pack = (XPack) getIntent().getSerializableExtra("pack");
            if (pack == null) {
                finish();
                return;
            }

            // The description replaces the toolbar title only when it is non-empty; otherwise the
            // generic manager title set above stays.
            if (pack.getDescription() != null && !pack.getDescription().isEmpty())
                setActionBarTitle(pack.getDescription());


            final LinearLayout llLoader = findViewById(R.id.llLoader);
            final ScrollView svContentView = findViewById(R.id.svContentView);
            final ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            final ImageView ivPackImg = findViewById(R.id.iv_pack_img);
            final LinearLayout llPackInfo = findViewById(R.id.llPackInfo);
            // Both llPackInfo and llESimInfo start hidden; each branch of the status switch below
            // reveals at most one of them.
            llPackInfo.setVisibility(View.GONE);

            TextView tvIccid = findViewById(R.id.tvIccid);
            tvIccid.setText(pack.getPaste_iccid());

            // setLetterSpacing only exists from API 21, so older devices show the ICCID with
            // default spacing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                tvIccid.setLetterSpacing(0.2f);

            TextView tvScanMsg = findViewById(R.id.tvScanMsg);
            // A null or empty scan message hides the line instead of leaving an empty gap.
            if (pack.getScan_msg() != null && !pack.getScan_msg().isEmpty()) {
                tvScanMsg.setText(pack.getScan_msg());
                tvScanMsg.setVisibility(View.VISIBLE);
            } else {
                tvScanMsg.setVisibility(View.GONE);
            }

            final LinearLayout llBtnCopyIccid = findViewById(R.id.llBtnCopyIccid);
            llBtnCopyIccid.setOnClickListener(v -> {
                // If the clipboard service is unavailable the copy is skipped silently and no
                // toast is shown.
                if (clipboardManager != null) {
                    ClipData iccidCopy = ClipData.newPlainText("Flexiroam Pack ICCID", pack.getPaste_iccid());
                    clipboardManager.setPrimaryClip(iccidCopy);

                    Toast.makeText(v.getContext(), getString(R.string.txt_copied), Toast.LENGTH_SHORT).show();
                }
            });

            final LinearLayout llBtnShareSim = findViewById(R.id.llBtnShareSim);
            // Uses the same emptiness test as performShareAction, so a visible share button always
            // has a message to send.
            llBtnShareSim.setVisibility(!TextUtils.isEmpty(pack.getShare_msg()) ? View.VISIBLE : View.GONE);
            llBtnShareSim.setOnClickListener(v -> performShareAction(pack));

            final LinearLayout llSendPack = findViewById(R.id.llSendPack);
            // Hidden by default; only the eSIM branch of statuses 1 and 2 reveals it.
            llSendPack.setVisibility(View.GONE);

            final Button btnSend = findViewById(R.id.btnSend);
            btnSend.setOnClickListener(v -> sendPackEmail(pack));


            final TextView tvESimNoticeMsg = findViewById(R.id.tvESimNoticeMsg);
            tvESimNoticeMsg.setText(AppUtils.parseHtmlString(pack.getText1()));

            final TextView tvNoticeSubMsg = findViewById(R.id.tvNoticeSubMsg);
            // text2 and the decoded LPA value are joined before HTML parsing, so markup in text2
            // also applies to the LPA text; by Java string concatenation a null text2 would show
            // as the word "null".
            tvNoticeSubMsg.setText(AppUtils.parseHtmlString(pack.getText2() + AppUtils.decode5t2FTS(pack.getLpa())));

            final ImageView ivESimImg = findViewById(R.id.ivESimImg);
            final LinearLayout llESimInfo = findViewById(R.id.llESimInfo);
            llESimInfo.setVisibility(View.GONE);

            final TextView tvESimSKU = findViewById(R.id.tvESimSKU);
            // For example, a SKU of "A1" is shown as "SN: A1", and a null SKU as "SN: null".
            tvESimSKU.setText(String.format("SN: %s", pack.getSku()));

            final LinearLayout llShareESim = findViewById(R.id.llShareESim);
            llShareESim.setVisibility(!TextUtils.isEmpty(pack.getShare_msg()) ? View.VISIBLE : View.GONE);
            llShareESim.setOnClickListener(v -> performShareAction(pack));

            final LinearLayout llEmailESim = findViewById(R.id.llEmailESim);
            llEmailESim.setOnClickListener(v -> sendPackEmail(pack));

            final LinearLayout llActivateGuide = findViewById(R.id.llActivateGuide);
            llActivateGuide.setVisibility(View.GONE);

            final LinearLayout llToGuide = findViewById(R.id.llToGuide);
            // With forceUser the guide receives forceUser=true; otherwise it receives toPage=1
            // instead, never both.
            llToGuide.setOnClickListener(v -> {
                Intent guideIntent = new Intent(v.getContext(), SetupGuideActivity.class);
                if(forceUser)
                    guideIntent.putExtra("forceUser", true);
                else
                    guideIntent.putExtra("toPage", 1);
                startActivity(guideIntent);
                // The guide slides up over this screen while this one fades out.
                overridePendingTransition(R.anim.slide_in_up, R.anim.fade_out);
            });

            final LinearLayout llUsePack = findViewById(R.id.llUsePack);
            llUsePack.setVisibility(View.GONE);

            final Button btnUseNow = findViewById(R.id.btnUseNow);
            btnUseNow.setOnClickListener(v -> usePack(pack));

            // Routing: -1 and 0 finish at once; 1 and 2 pick the code type from the chip type; 3
            // and 4 always show the ICCID barcode; any other value finishes. The return after
            // finish() exists because finish() does not stop onCreate.
            switch (pack.getStatus_code()) {
                case -1:
                case 0: {
                    finish();
                    return;
                }

                case 1:
                case 2: {
                    switch (pack.getChip_type()) {
                        case ESIM: {
                            llPackInfo.setVisibility(View.GONE);
                            llESimInfo.setVisibility(View.VISIBLE);
                            llSendPack.setVisibility(View.VISIBLE);
                            // The QR code encodes the same decoded LPA string shown in the sub
                            // message, so the user can either scan it or read it.
                            CodeGenerator codeGenerator = new CodeGenerator(CodeGenerator.CodeFormat.QRCODE, bitmap -> {
                                // A failed generation hides only the image and still reveals the
                                // content, so the page does not stay on the loader.
                                if (bitmap != null)
                                    ivESimImg.setImageBitmap(bitmap);
                                else
                                    ivESimImg.setVisibility(View.GONE);
                                llLoader.setVisibility(View.GONE);
                                svContentView.setVisibility(View.VISIBLE);
                            });
                            // Every call site here sets the data before execute.
                            codeGenerator.setData(AppUtils.decode5t2FTS(pack.getLpa()));
                            codeGenerator.execute();
                            break;
                        }
                        default:
                        {
                            llPackInfo.setVisibility(View.VISIBLE);
                            llESimInfo.setVisibility(View.GONE);
                            llSendPack.setVisibility(View.GONE);
                            // Chips other than eSIM get the same ICCID barcode layout that
                            // statuses 3 and 4 use.
                            CodeGenerator codeGenerator = new CodeGenerator(CodeGenerator.CodeFormat.BARCODE, bitmap -> {
                                if (bitmap != null)
                                    ivPackImg.setImageBitmap(bitmap);
                                else
                                    ivPackImg.setVisibility(View.GONE);

                                llLoader.setVisibility(View.GONE);
                                svContentView.setVisibility(View.VISIBLE);
                            });
                            codeGenerator.setData(pack.getPaste_iccid());
                            codeGenerator.execute();
                            break;
                        }
                    }

                    // Statuses 1 and 2 never offer the guide or the use button.
                    llActivateGuide.setVisibility(View.GONE);
                    llUsePack.setVisibility(View.GONE);
                    break;
                }

                case 3:
                case 4: {
                    llPackInfo.setVisibility(View.VISIBLE);
                    llESimInfo.setVisibility(View.GONE);
                    llSendPack.setVisibility(View.GONE);

                    CodeGenerator codeGenerator = new CodeGenerator(CodeGenerator.CodeFormat.BARCODE, (bitmap) -> {
                        if (bitmap != null)
                            ivPackImg.setImageBitmap(bitmap);
                        else
                            ivPackImg.setVisibility(View.GONE);

                        llLoader.setVisibility(View.GONE);
                        svContentView.setVisibility(View.VISIBLE);
                    });

                    codeGenerator.setData(pack.getPaste_iccid());
                    codeGenerator.execute();


                    // The nested switch only decides the use button: status 3 reveals llUsePack so
                    // usePack can be reached, while status 4 shows the same barcode without it.
                    switch (pack.getStatus_code()) {
                        case 3: {
                            llActivateGuide.setVisibility(View.GONE);
                            llUsePack.setVisibility(View.VISIBLE);
                            break;
                        }
                        case 4: {
                            llActivateGuide.setVisibility(View.GONE);
                            llUsePack.setVisibility(View.GONE);
                            break;
                        }
                    }
                    break;
                }

                default: {
                    // any other status has nothing to show here
                    finish();
                    break;
                }
            }

        } else {
            finish();
            return;
        }

    }


    /**
     * Builds one of two pop-ups from the account state, using the userAccount held by
     * BaseActivity. With an email, a No/Yes confirmation whose Yes sends the eSIM profile for the
     * pack's SKU. Without one, a Cancel/Verify prompt whose Verify opens LoginGetEmailActivity
     * carrying the SKU. Only the no-email branch sets a negative listener; the email branch passes
     * null for it, and its No button carries redirect "0".
     */
    private void sendPackEmail(XPack pack) {

        GenericPopUpModel genericPopUpModel;
        AppUtils.DialogOnclickListener negativeListener = null;
        AppUtils.DialogOnclickListener positiveListener;
        if (userAccount.hasEmail()) {

            GenericPopUpModel.ImageModel imageModel = new GenericPopUpModel.ImageModel();
            imageModel.setStatus(true);
            imageModel.setIs_gif(false);
            imageModel.setUrl(String.valueOf(R.drawable.ic_warning_yellow));

            GenericButtonModel noButton = new GenericButtonModel();
            noButton.setRedirect("0");
            noButton.setTitle(getString(R.string.tv_no));

            GenericButtonModel yesButton = new GenericButtonModel();
            yesButton.setRedirect("");
            yesButton.setTitle(getString(R.string.tv_yes));

            // The confirmation is dismissed before the loading dialog appears, so the two never
            // overlap.
            positiveListener = (dialog) -> {
                dialog.dismiss();

                AppUtils.showLoading(loadingDialog);
                // Sends the user id, the account email and the pack SKU; both callbacks hide the
                // loading dialog first, so it never outlives the request.
                XApi.sendEsimProfile(this, userAccount.getUserId(), userAccount.getUserEmail(), pack.getSku(),
                        new XApi.XApiCallback<SimpleApiObject>() {
                            @Override
                            public void onCompleted(@Nullable SimpleApiObject result, XApi request) {
                                AppUtils.hideLoading(loadingDialog);

                                Toast toast;
                                if (result != null) {
                                    // On "OK" a success pop-up shows the server message or a
                                    // fallback text and returns early, which skips the toast
                                    // below; any other status, or a null result, falls through to
                                    // a long toast.
                                    if (result.getStatus().equals("OK")) {
                                        GenericPopUpModel.ImageModel imageModel = new GenericPopUpModel.ImageModel();
                                        imageModel.setStatus(true);
                                        imageModel.setIs_gif(false);
                                        imageModel.setUrl(String.valueOf(R.drawable.icon_order_success));

                                        GenericButtonModel noButton = new GenericButtonModel();
                                        noButton.setRedirect("0");
                                        noButton.setTitle(getString(R.string.txt_ok));
                                        GenericPopUpModel tempGenericPopUpModel = new GenericPopUpModel(true, false, null, imageModel, "",
                                                result.getMsg() != null ? result.getMsg() : getString(R.string.msg_profile_email_sent), noButton, null);
                                        AppUtils.showGenericInfoDialog(XManagerDetailsActivity.this, tempGenericPopUpModel, (AppUtils.DialogOnclickListener) null, null);

                                        return;
                                    } else {
                                        toast = Toast.makeText(XManagerDetailsActivity.this, result.getMsg() != null ? result.getMsg() : getString(R.string.error_intent_extra), Toast.LENGTH_LONG);
                                    }
                                } else {
                                    toast = Toast.makeText(XManagerDetailsActivity.this, getString(R.string.error_intent_extra), Toast.LENGTH_LONG);
                                }

                                toast.show();
                            }

                            @Override
                            public void onError(Exception e, XApi request) {
                                AppUtils.hideLoading(loadingDialog);
                                // Thrown failures get a shorter generic toast instead of the
                                // server message.
                                Toast.makeText(XManagerDetailsActivity.this, getString(R.string.error_reaching_service), Toast.LENGTH_SHORT).show();
                            }
                        });
            };

            genericPopUpModel = new GenericPopUpModel(true, false, null, imageModel,
                    "", getString(R.string.txt_replace_confirmation_title), noButton, yesButton);
        } else {
            GenericPopUpModel.ImageModel imageModel = new GenericPopUpModel.ImageModel();
            imageModel.setStatus(true);
            imageModel.setIs_gif(false);
            imageModel.setUrl(String.valueOf(R.drawable.ic_warning_yellow));

            GenericButtonModel leftBtn = new GenericButtonModel();
            leftBtn.setRedirect("");
            leftBtn.setTitle(getString(R.string.txt_cancel));

            GenericButtonModel rightBtn = new GenericButtonModel();
            rightBtn.setRedirect("");
            rightBtn.setTitle(getString(R.string.txt_verify));

            positiveListener = (dialog) -> {
                dialog.dismiss();
                Intent intent = new Intent(this, LoginGetEmailActivity.class);
                intent.putExtra("sku", pack.getSku());
                startActivity(intent);
            };
            // Cancel simply closes the prompt and starts nothing.
            negativeListener = Dialog::dismiss;

            genericPopUpModel = new GenericPopUpModel(true, false, null, imageModel,
                    "", getString(R.string.msg_no_email), leftBtn, rightBtn);

        }

        AppUtils.showGenericInfoDialog(this, genericPopUpModel, negativeListener, positiveListener);
    }


    /**
     * Does nothing when the share message is empty. Example: message "Hi" with link "L" sends "Hi
     * L" followed by the line separator from %n, while an empty link sends just "Hi". The intent
     * is started directly with no chooser.
     */
    private void performShareAction(XPack pack) {
        if (!TextUtils.isEmpty(pack.getShare_msg())) {
            Intent i = new Intent();
            i.setAction(Intent.ACTION_SEND);
            i.putExtra(Intent.EXTRA_TEXT, (!TextUtils.isEmpty(pack.getShare_link()) ? String.format("%s %s%n", pack.getShare_msg(), pack.getShare_link()) : pack.getShare_msg()));
            i.setType("text/plain");
            startActivity(i);
        }
    }

    /**
     * Asks for confirmation, then starts a link request for the pack's ICCID. Failure keeps this
     * screen and shows an error pop-up; success restarts HomeActivity and finishes this activity.
     */
    private void usePack(XPack pack) {
        GenericPopUpModel.ImageModel imageModel = new GenericPopUpModel.ImageModel();
        imageModel.setStatus(true);
        imageModel.setIs_gif(false);
        imageModel.setUrl(String.valueOf(R.drawable.ic_warning_yellow));

        GenericButtonModel noButton = new GenericButtonModel();
        noButton.setRedirect("0");
        noButton.setTitle(getString(R.string.tv_no));

        GenericButtonModel yesButton = new GenericButtonModel();
        yesButton.setRedirect("");
        yesButton.setTitle(getString(R.string.tv_yes));

        // Only the Yes button gets a listener; the null negative listener leaves No to the default
        // behaviour of AppUtils.
        AppUtils.DialogOnclickListener positiveListener = (dialog) -> {
            dialog.dismiss();
            AppUtils.showLoading(loadingDialog);
            XChip.initializeLinkRequest(this, pack.getPaste_iccid(), true, (status, profileDownloaded, pollingConfirmed, server_message, message) -> {
                // The loading dialog is hidden before either outcome, so neither the error pop-up
                // nor the restart happens with it still showing.
                AppUtils.hideLoading(loadingDialog);

                // The failure pop-up reuses the warning image and prefers the message from the
                // callback, falling back to a generic linking error when it is null.
                if (!status) {
                    GenericButtonModel okButton = new GenericButtonModel();
                    okButton.setRedirect("0");
                    okButton.setTitle(getString(R.string.txt_ok));
                    GenericPopUpModel dialogModal = new GenericPopUpModel(false, false, null, imageModel, "",
                            (message == null ? getString(R.string.error_linking_pack) : message), okButton, null);
                    AppUtils.showGenericInfoDialog(XManagerDetailsActivity.this, dialogModal, null, null);
                } else {
                    Intent intent = new Intent(XManagerDetailsActivity.this, HomeActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // NEW_TASK together with CLEAR_TASK clears the whole back stack, so
                    // HomeActivity becomes the only activity and Back cannot return to this pack
                    // screen.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                }
            });
        };

        // Unlike the email confirmation, this pop-up also sets a title, using the same
        // replace-confirmation string that the email prompt shows as its message.
        GenericPopUpModel popUpModel = new GenericPopUpModel(true, false, null, imageModel,
                getString(R.string.txt_replace_confirmation_title),
                getString(R.string.txt_replace_confirmation_msg),
                noButton, yesButton);

        AppUtils.showGenericInfoDialog(this, popUpModel, null, positiveListener);
    }

}
