/*
 * Lets a user send a support request made of a comment, an email address and up to three images,
 * then shows the server's reply in a dialog. onCreate reads an optional question and screenshot
 * from the intent extras and passes them to setupView. setupView sends a non-empty question at
 * once, wires the three image slots to a permission check and picker, and turns the screenshot
 * into a cached PNG that joins the attachments. imgList is the shared attachment list: the picker
 * replaces it, the screenshot task appends to it, loadImages draws it and callSupportAPI uploads
 * it. submitForm checks the comment and asks for an email first when the account has none.
 */
package com.garvivex.support;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.daimajia.androidanimations.library.Techniques;
import com.garvivex.BaseActivity;
import com.garvivex.R;
import com.garvivex.core.AppUtils;
import com.garvivex.core.XApi;
import com.garvivex.core.XImage;
import com.garvivex.models.Dashboard.GenericButtonModel;
import com.garvivex.models.GenericPopUpModel;
import com.garvivex.models.SimpleApiObject;

import gun0912.tedbottompicker.TedBottomPicker;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import pl.tajchert.nammu.Nammu;

public class EmailSupportActivity extends BaseActivity {

    /**
     * Matches a name with no whitespace ending in .jpg or .bmp, the extension matched
     * case-insensitively; onCreate compiles it into pattern.
     */
    private static final String IMAGE_PATTERN = "([^\\s]+(\\.(?i)(jpg|bmp))$)";

    /**
     * Built on the first submit made without a stored email and reused afterwards, so its views
     * and listeners are set up only once.
     */
    private Dialog addEmailDialog;
    /**
     * Created on first use in launchImagePicker and kept, so later openings reconfigure the same
     * builder.
     */
    TedBottomPicker.Builder imagePickerBuilder;

    /**
     * The three image slots in layout order, where slot i shows imgList entry i; null until
     * setupView fills it, so loadImages cannot run before setupView.
     */
    private ArrayList<ImageView> btnAddImage = null;
    /**
     * Attachments uploaded with the request.
     */
    private List<Uri> imgList = new ArrayList<>();

    private AlertDialog loadingDialog;
    /**
     * Error label for the comment field; submitForm fades it in when the comment is empty, and the
     * next edit fades it out.
     */
    private TextView tvCommentError;
    private Pattern pattern;


    /**
     * Shows the loading dialog, then posts the user id, the given email, the comment and every Uri
     * in imgList. On a reply the dialog is hidden and the icon is chosen by status. The icon's
     * resource id is passed as a string, together with the server message, to
     * showResponseInDialog. A null reply or an error only shows a toast, so the screen stays open
     * and the user can submit again.
     */
    private void callSupportAPI(String comment, String email) {
        AppUtils.showLoading(loadingDialog);
        XApi.callSupportAPI(EmailSupportActivity.this, userAccount.getUserId(), email, comment,
                imgList, new XApi.XApiCallback<SimpleApiObject>() {
                    @Override
                    public void onCompleted(@Nullable SimpleApiObject response, XApi api) {
                        AppUtils.hideLoading(loadingDialog);
                        if(response != null) {
                            int resourceId;
                            // Only an exact, case-sensitive "OK" counts as success; any other
                            // status gets the warning icon but still shows the server's message.
                            if(response.getStatus().equals("OK")) {
                                resourceId = R.drawable.icon_order_success;
                            } else {
                                resourceId = R.drawable.ic_warning_yellow;
                            }
                            showResponseInDialog(String.valueOf(resourceId), response.getMsg());
                        } else {
                            Toast.makeText(EmailSupportActivity.this, getString(R.string.error_intent_extra), Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onError(Exception e, XApi api) {
                        AppUtils.hideLoading(loadingDialog);
                        e.printStackTrace();
                        Toast.makeText(EmailSupportActivity.this, getString(R.string.error_reaching_service), Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Requests camera and both storage permissions in one call; the granted callback opens the
     * picker and both refusal callbacks show the same toast.
     */
    private void checkImagePickerPermission() {
        AppUtils.checkPermissions(this, new String[] {
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                }, new AppUtils.PermissionCallback() {
                @Override
                public void permissionGranted() {
                    launchImagePicker();
                }

                @Override
                public void permissionRefused() {
                    Toast.makeText(EmailSupportActivity.this, getString(R.string.txt_require_camera_and_storage_permission), Toast.LENGTH_LONG).show();
                }

                @Override
                public void permissionRefusedAndHidden() {
                    Toast.makeText(EmailSupportActivity.this, getString(R.string.txt_require_camera_and_storage_permission), Toast.LENGTH_LONG).show();
                }
            });
    }

    /**
     * Configures the picker for zero to three images with gallery and camera tiles and preselects
     * the current imgList, so earlier choices stay ticked when it reopens. The result then drives
     * a redraw of the slots.
     */
    private void launchImagePicker() {
        if(imagePickerBuilder== null) {
            imagePickerBuilder = TedBottomPicker.with(this);
        }
        // A maximum of 3 matches the three slots in btnAddImage.
        imagePickerBuilder.setPeekHeight(2400)
                .setSelectMaxCount(3)
                .setSelectMinCount(0)
                .showGalleryTile(true)
                .showCameraTile(true)
                .setSelectedUriList(imgList)
                .showTitle(false)
                .setCompleteButtonText(getString(R.string.bt_done))
                .setEmptySelectionText(getString(R.string.txt_select_3_images))
                .setSelectMaxCountErrorText(getString(R.string.txt_select_max_3_images))
                .showMultiImage(list -> {
                    // Reassigns rather than appends, so the returned list becomes the whole
                    // attachment set, and a screenshot that was unticked drops out.
                    imgList = list;
                    // runOnUiThread keeps the image view updates on the main thread.
                    runOnUiThread(() -> {
                        loadImages();
                    });
                });
    }

    /**
     * With two images, slots 0 and 1 show them, fitted and center-cropped, and slot 2 is reset to
     * the add icon. An empty list resets all three slots. A fourth image would never be drawn,
     * since the loop runs over the slots and not over imgList.
     */
    private void loadImages() {
        if(!imgList.isEmpty()) {
            for (int i = 0; i < btnAddImage.size(); i++) {
                if (i < imgList.size()) {
                    XImage.with(EmailSupportActivity.this).load(imgList.get(i)).fit().centerCrop().into(btnAddImage.get(i));
                } else {
                    btnAddImage.get(i).setImageDrawable(getResources().getDrawable(R.drawable.add_image_icon));
                }
            }
        } else {
            for(ImageView img: btnAddImage) {
                img.setImageDrawable(getResources().getDrawable(R.drawable.add_image_icon));
            }
        }
    }

    /**
     * Posts the question with the user's id and stored email. Both callbacks are empty, so the
     * result and any failure are ignored and nothing on screen waits for them.
     */
    private void sendSupportDelegateQuestion(String question) {
        XApi.sendSupportDelegateQuestion(EmailSupportActivity.this, userAccount.getUserId(),
                userAccount.getUserEmail(), question, new XApi.XApiCallback<SimpleApiObject>() {
                    @Override
                    public void onCompleted(@Nullable SimpleApiObject response, XApi api) {
                    }

                    @Override
                    public void onError(Exception e, XApi api) {
                    }
                });
    }

    /**
     * Screenshot bytes are decoded here, then written as PNG on a background thread to a fixed
     * file in the cache directory. That file is overwritten on each visit. Once the file is
     * written, its Uri is appended to imgList and the slots are redrawn on the UI thread.
     */
    private void setupView(String question, byte[] bytes) {
        if(question != null && !question.isEmpty()) {
            sendSupportDelegateQuestion(question);
        }

        // The order of these adds fixes which imgList index each slot shows.
        btnAddImage = new ArrayList<>();
        btnAddImage.add((ImageView) findViewById(R.id.btnAddImage));
        btnAddImage.add((ImageView) findViewById(R.id.btnAddImage2));
        btnAddImage.add((ImageView) findViewById(R.id.btnAddImage3));

        // Every slot opens the same picker; which slot is tapped makes no difference.
        for(ImageView img: btnAddImage) {
            img.setOnClickListener(v -> {
                checkImagePickerPermission();
            });
        }
        Bitmap bitmap = null;
        if (bytes != null) {
            try {
                bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                final Bitmap finalBitmap = bitmap;
                // The file is written off the main thread on AsyncTask's shared executor; the
                // quality of 100 has no effect for PNG, which is lossless.
                AsyncTask.execute(() -> {
                    File file = new File(getCacheDir(), "temp_screenshot");
                    OutputStream outStream;
                    try {
                        outStream = new BufferedOutputStream(new FileOutputStream(file));
                        finalBitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
                        outStream.close();
                        imgList.add(Uri.fromFile(file));
                        runOnUiThread(() -> {
                            loadImages();
                        });
                    } catch (IOException e) {
                        // A failed write is only logged, and the screenshot is then not attached.
                        e.printStackTrace();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        EditText etComment = (EditText) findViewById(R.id.etComment);
        etComment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clear error
                if (tvCommentError.getVisibility() == View.VISIBLE) {
                    AppUtils.toggleVisibilityWithAnimation(tvCommentError, View.GONE, Techniques.FadeOut, 200);
                }
            }
        });
        // Assigned after the watcher is added; the watcher reads it only when the text changes,
        // which is after setup.
        tvCommentError = (TextView) findViewById(R.id.tvCommentError);

        Button btnSubmit = (Button) findViewById(R.id.btnSubmit);
        // The comment is read when the button is tapped, not at setup.
        btnSubmit.setOnClickListener(v -> submitForm(etComment.getText().toString()));
    }

    /**
     * Builds a non-GIF image popup whose url field carries the drawable id string, plus one OK
     * button with an empty redirect. Tapping OK dismisses the dialog and finishes the activity, so
     * success and failure replies alike close this screen.
     */
    private void showResponseInDialog(String resourceId, String message) {
        GenericPopUpModel.ImageModel image = new GenericPopUpModel.ImageModel();
        image.setStatus(true);
        image.setIs_gif(false);
        image.setUrl(resourceId);
        GenericButtonModel btn = new GenericButtonModel();
        btn.setRedirect("");
        btn.setTitle(getString(R.string.txt_ok));
        AppUtils.DialogOnclickListener callback = dialog -> {
            dialog.dismiss();
            finish();
        };
        GenericPopUpModel popUpModel = new GenericPopUpModel(false, false, null, image, "",
                message, btn, null);
        AppUtils.showGenericInfoDialog(EmailSupportActivity.this, popUpModel, callback, null);
    }

    /**
     * An empty comment shows the required-description error and stops; a comment of only spaces is
     * not empty and is sent. With a stored email the request goes out at once. Without one, a
     * dialog asks for an address, and the request is sent only after a valid one is applied. Later
     * submits reshow the same dialog, keeping whatever was typed.
     */
    private void submitForm(String comment) {
        if (comment == null || comment.isEmpty()) {
            // Show error
            tvCommentError.setText(getString(R.string.txt_require_support_description));
            AppUtils.toggleVisibilityWithAnimation(tvCommentError, View.VISIBLE, Techniques.FadeIn, 200);
        } else {
            if(!userAccount.hasEmail()) {
                if (addEmailDialog == null) {
                    addEmailDialog = new Dialog(EmailSupportActivity.this);
                    addEmailDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    addEmailDialog.setContentView(R.layout.dialog_add_email_support);
                    addEmailDialog.setCanceledOnTouchOutside(false);
                    Button btnCancel = (Button) addEmailDialog.findViewById(R.id.btnCancel);
                    Button btnApply = (Button) addEmailDialog.findViewById(R.id.btnApply);
                    EditText etEmailAddress = (EditText) addEmailDialog.findViewById(R.id.etEmailAddress);
                    TextView addEmailSupportErrorTV = (TextView) addEmailDialog.findViewById(R.id.addEmailSupportErrorTV);
                    btnApply.setOnClickListener(view -> {
                        // An empty field gets a toast. A non-empty invalid address shows the
                        // inline error. A valid one hides the error, closes the dialog and sends.
                        if (etEmailAddress.getText().toString().isEmpty()) {
                            Toast.makeText(getApplicationContext(), getString(R.string.error_pattern_email), Toast.LENGTH_LONG).show();
                        } else if (!AppUtils.isValidEmail(etEmailAddress.getText().toString())) {
                            addEmailSupportErrorTV.setVisibility(View.VISIBLE);
                        } else {
                            addEmailSupportErrorTV.setVisibility(View.INVISIBLE);
                            addEmailDialog.dismiss();
                            // Rereads the comment field instead of using the comment argument,
                            // because this listener is created once and reused on later submits
                            // with new text.
                            callSupportAPI(((EditText) findViewById(R.id.etComment)).getText().toString(), etEmailAddress.getText().toString());
                        }

                    });
                    btnCancel.setOnClickListener(v -> addEmailDialog.dismiss());
                    // Posts a reshow of the dialog for 5000 ms after it is built. The dismiss
                    // listener clears every pending post on this handler, so dismissing by Cancel,
                    // Apply or back before then stops the reshow.
                    Handler reshowHandler = new Handler();
                    addEmailDialog.setOnDismissListener(d -> reshowHandler.removeCallbacksAndMessages(null));
                    reshowHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            addEmailDialog.show();
                        }
                    }, 5000);


                    addEmailDialog.show();

                } else {
                    addEmailDialog.show();
                }
            } else {
                callSupportAPI(comment, userAccount.getUserEmail());
            }
        }
    }

    /**
     * The layout and loading dialog must exist before setupView, which looks up views and can
     * start loadImages and, later, callSupportAPI. setupView skips a null question and a null
     * screenshot.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support);
        pattern = Pattern.compile(IMAGE_PATTERN);
        loadingDialog = AppUtils.createLoading(this);
        setupNavigationToolbar(getString(R.string.txt_email_support_title));
        setupView(getIntentExtras().getString("question"), getIntentExtras().getByteArray("screenshot"));
    }

    /**
     * Passes permission results to Nammu as well as to the base class.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Nammu.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
