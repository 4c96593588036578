/*
 * Collects a support request (a description, an email and up to three images) and posts it as a
 * multipart form to the support endpoint with basic authentication. onCreate wires the buttons.
 * Adding an image asks for camera and then storage permission through Nammu, whose results arrive
 * via onRequestPermissionsResult, before the picker fills imgList and the preview buttons.
 * Submitting uses the account email, or one typed into a dialog when the account has none;
 * callSupportAPI then sends the request, and requestSent shows a confirmation that closes the
 * activity. A "question" extra in the starting intent is sent on its own while the activity is
 * being created.
 */
package com.garvivex;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.garvivex.core.AppConfig;
import com.garvivex.core.XImage;
import com.garvivex.core.XUserAccount;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;
import com.koushikdutta.ion.future.ResponseFuture;

import dmax.dialog.SpotsDialog;

import gun0912.tedbottompicker.TedBottomPicker;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import pl.tajchert.nammu.Nammu;
import pl.tajchert.nammu.PermissionCallback;

public class SupportActivity extends BaseActivity {

    /**
     * Set to this activity in onCreate; the picker callback loads the previews through it.
     */
    private Context context;
    /**
     * Confirmation dialog built by requestSent, kept in a field so its OK listener can dismiss it.
     */
    private Dialog dialog;
    /**
     * The three image buttons in layout order; index i previews the i-th picked image, and
     * launchImagePicker indexes exactly three entries.
     */
    private ArrayList<ImageButton> btnAddImage;
    /**
     * Null until the first non-empty pick, then the picked URIs; callSupportAPI chooses the
     * request shape from its size.
     */
    private List<Uri> imgList;
    private XUserAccount userAccount;
    /**
     * Spinner shown while a support request is in flight; every request callback dismisses it.
     */
    private AlertDialog loading;
    /**
     * Default number for the contact button; onCreate replaces it with the session's support
     * number when that is non-empty.
     */
    String supportNumber = "60100000000";

    //PERMISSION HANDLER
    final PermissionCallback cameraPermissionCallback = new PermissionCallback() {
        // Camera granted: continue the chain by checking storage, so the picker opens only once
        // both permissions are held.
        @Override
        public void permissionGranted() {
            checkStoragePermission();
        }

        @Override
        public void permissionRefused() {
            Toast.makeText(SupportActivity.this, "This feature requires camera permission for image attachment purposes. Please enable it if you wish to attach images.", Toast.LENGTH_LONG).show();
        }
    };

    final PermissionCallback storagePermissionCallback = new PermissionCallback() {
        // Storage granted is the last step before the picker opens; a refusal here or for the
        // camera only shows a toast.
        @Override
        public void permissionGranted() {
            SupportActivity.this.launchImagePicker();
        }

        @Override
        public void permissionRefused() {
            Toast.makeText(SupportActivity.this, "This feature requires storage permission for image attachment purposes. Please enable it if you wish to attach images.", Toast.LENGTH_LONG).show();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support);
        final Toolbar toolbar = findViewById(R.id.x_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            actionBar.setTitle(getString(R.string.activity_support_btnBack));
        }
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        // The account supplies the stored email for submissions and the user id for requests
        // without images.
        userAccount = XUserAccount.getInstance(session);
        loading = new SpotsDialog.Builder()
                .setContext(this)
                .setMessage(getString(R.string.dialog_loading))
                .setTheme(R.style.CustomSpotDialog)
                .build();

        // Must run before askForPermission is used in the permission checks below.
        Nammu.init(this);

        // Runs after loading is built because the delegate-question callback dismisses it; any
        // exception while reading the extras is only printed, and setup continues.
        try {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                // A missing or empty "question" extra skips the request; otherwise it is sent at
                // once, before the rest of the screen is wired.
                String supportQuestion = extras.getString("question") != null ? extras.getString("question") : "";
                if (supportQuestion != null && !supportQuestion.isEmpty()) {
                    sendSupportDelegateQuestion(supportQuestion);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        context = this;

        TextView tvContact = findViewById(R.id.tvContact);
        Button btnContact = findViewById(R.id.btnContact);

        try {
            // The session number wins only when non-null and non-empty; an exception leaves the
            // default in place.
            if (session.getKeySupportNumber() != null && !session.getKeySupportNumber().isEmpty()) {
                supportNumber = session.getKeySupportNumber();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The label puts a plus sign before the digits, so the stored number is expected without
        // one.
        btnContact.setText(String.format("WhatsApp +%s", supportNumber));
        btnContact.setOnClickListener(v -> {
            //Open WhatsApp
            try {
                // Opens the chat app's conversation screen by explicit component; the jid is the
                // number with separators such as spaces or dashes stripped, followed by the
                // account suffix.
                Intent sendIntent = new Intent(Intent.ACTION_MAIN);
                sendIntent.setComponent(new ComponentName("com.whatsapp", "com.whatsapp.Conversation"));
                sendIntent.putExtra("jid", PhoneNumberUtils.stripSeparators(supportNumber) + "@s.whatsapp.net");
                startActivity(sendIntent);

            }
            catch(Exception e) {
                // Any failure to open the conversation, such as the app being missing, falls back
                // to its store listing: first the market: scheme, then the web page if no store
                // app handles it.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.whatsapp")));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.whatsapp")));
                }
            }
        });

        // Insertion order fixes the index each preview is drawn into.
        btnAddImage = new ArrayList<>();
        btnAddImage.add(findViewById(R.id.btnAddImage));
        btnAddImage.add(findViewById(R.id.btnAddImage2));
        btnAddImage.add(findViewById(R.id.btnAddImage3));

        //ADD IMAGE
        for (int i = 0; i < btnAddImage.size(); i++) {
            // Every button starts the same permission chain; which one is tapped does not matter,
            // because a pick replaces the whole selection.
            btnAddImage.get(i).setOnClickListener(v -> checkCameraPermission());
        }

        TextView tvComment = findViewById(R.id.tvComment);
        Button btnSubmit = findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(v13 -> {
            // Only text equal to "" is rejected; whitespace-only descriptions pass this check.
            if (!tvComment.getText().toString().equals("")) {
                // Without an account email, a dialog collects one for this request; otherwise the
                // stored email is sent directly.
                if (!userAccount.hasEmail()) {
                    final Dialog dialog = new Dialog(v13.getContext());
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_add_email_support);
                    // Outside touches do not close the dialog; only Cancel or an Apply with a
                    // valid email does.
                    dialog.setCanceledOnTouchOutside(false);

                    Button btnCancel = dialog.findViewById(R.id.btnCancel);
                    Button btnApply = dialog.findViewById(R.id.btnApply);
                    EditText etCode = dialog.findViewById(R.id.etCode);
                    TextView addEmailSupportErrorTV = dialog.findViewById(R.id.addEmailSupportErrorTV);

                    btnApply.setOnClickListener(v -> {
                        // Empty input shows a toast; non-empty input that fails the pattern shows
                        // the inline error and keeps the dialog open.
                        if (etCode.getText().toString().equals("")) {
                            Toast.makeText(getApplicationContext(), getString(R.string.error_pattern_email), Toast.LENGTH_LONG).show();
                        } else {
                            if(isValidEmail(etCode.getText().toString())){
                                addEmailSupportErrorTV.setVisibility(View.INVISIBLE);
                                dialog.dismiss();
                                // The typed email goes only into this request; nothing here writes
                                // it back to the account.
                                callSupportAPI(v, tvComment.getText().toString(), etCode.getText().toString());
                            } else {
                                addEmailSupportErrorTV.setVisibility(View.VISIBLE);
                            }
                        }
                    });

                    btnCancel.setOnClickListener(v -> dialog.dismiss());

                    dialog.show();
                } else {
                    callSupportAPI(v13, tvComment.getText().toString(), userAccount.getUserEmail());
                }
            } else {
                Toast.makeText(v13.getContext(), "Description field is blank. Please describe your issue before submitting.", Toast.LENGTH_LONG).show();
            }
        });
    }

    public static boolean isValidEmail(CharSequence target) {
        return target != null && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * Shows the given message; OK both dismisses the dialog and finishes the activity, ending the
     * support flow.
     */
    private void requestSent(View v, String msg) {
        dialog = new Dialog(v.getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_support_sent);

        Button btnOk = dialog.findViewById(R.id.btnOk);
        TextView tvMsg = dialog.findViewById(R.id.tvMsg);

        tvMsg.setText(msg);

        btnOk.setOnClickListener(v1 -> {
            dialog.dismiss();
            finish();
        });

        dialog.show();
    }

    /**
     * Shows the spinner, then builds one of four requests from imgList: null sends only the text
     * fields, and sizes 1 to 3 also attach each image under the repeated "userFiles[]" key. Every
     * callback dismisses the spinner, shows the confirmation on a non-null body and a toast on
     * error. Any other size returns before a request is built.
     */
    private void callSupportAPI(View v, String comment, String email) {
        loading.show();

        String q_support = AppConfig.getApiSupport();
        ResponseFuture<JsonObject> uploadTask;
        FutureCallback<JsonObject> uCallback;
        // No image has been picked yet; this variant takes user_id from the account, while the
        // image variants read the session's "settingsuid" entry.
        if (imgList == null) {
            // 60 * 1000 gives a 60,000 ms timeout, one minute per request.
            uploadTask = Ion.with(v.getContext())
                    .load(q_support)
                    .setTimeout(60 * 1000)
                    .basicAuthentication(AppConfig.getApiUsername(), AppConfig.getApiPassword())
                    .setMultipartParameter("user_id", userAccount.getUserId())
                    .setMultipartParameter("email", email)
                    .setMultipartParameter("comment", comment)
                    .asJsonObject();
            uCallback = (e, jObject) -> {
                loading.dismiss();
                if (e == null) {
                    // Upload done
                    if (jObject != null) {
                        Log.i("Support", "------ upload success");
                        requestSent(v, "Your request has been received. Our support team will contact you via your registered email for assistance.");
                    }
                } else {
                    //Request failed
                    Log.d("Support", "------ upload failed!");
                    Toast.makeText(v.getContext(), "Sorry, we couldn't send your request. Please try again.", Toast.LENGTH_LONG).show();
                }
            };
        } else if (imgList.size() == 1) {
            // The file is opened from the URI's path component, so attachments rely on the picker
            // returning URIs whose path is a local file path.
            uploadTask = Ion.with(v.getContext())
                    .load(q_support)
                    .setTimeout(60 * 1000)
                    .basicAuthentication(AppConfig.getApiUsername(), AppConfig.getApiPassword())
                    .setMultipartParameter("user_id", (String) session.getLoggedInInfo().get("settingsuid"))
                    .setMultipartParameter("email", email)
                    .setMultipartParameter("comment", comment)
                    .setMultipartFile("userFiles[]", new File(imgList.get(0).getPath()))
                    .asJsonObject();
            uCallback = (e, jObject) -> {
                loading.dismiss();
                if (e == null) {
                    // Upload done
                    if (jObject != null) {
                        Log.i("Support", "------ upload success");
                        requestSent(v, "Your request has been received. Our support team will contact you via your registered email for assistance.");
                    }
                } else {
                    //Request failed
                    Log.i("Support", "------ upload failed!");
                    Toast.makeText(v.getContext(), "Sorry, we couldn't send your request. Please try again.", Toast.LENGTH_LONG).show();
                }
            };
        } else if (imgList.size() == 2) {
            // The same part name is added once per image, so the server receives a list of files.
            uploadTask = Ion.with(v.getContext())
                    .load(q_support)
                    .setTimeout(60 * 1000)
                    .basicAuthentication(AppConfig.getApiUsername(), AppConfig.getApiPassword())
                    .setMultipartParameter("user_id", (String) session.getLoggedInInfo().get("settingsuid"))
                    .setMultipartParameter("email", email)
                    .setMultipartParameter("comment", comment)
                    .setMultipartFile("userFiles[]", new File(imgList.get(0).getPath()))
                    .setMultipartFile("userFiles[]", new File(imgList.get(1).getPath()))
                    .asJsonObject();
            uCallback = (e, jObject) -> {
                loading.dismiss();
                if (e == null) {
                    // Upload done
                    if (jObject != null) {
                        Log.i("Support", "------ upload success");
                        requestSent(v, "Your request has been received. Our support team will contact you via your registered email for assistance.");
                    }
                } else {
                    //Request failed
                    Log.i("Support", "------ upload failed!");
                    Toast.makeText(v.getContext(), "Sorry, we couldn't send your request. Please try again.", Toast.LENGTH_LONG).show();
                }
            };
        } else if (imgList.size() == 3){
            uploadTask = Ion.with(v.getContext())
                    .load(q_support)
                    .setTimeout(60 * 1000)
                    .basicAuthentication(AppConfig.getApiUsername(), AppConfig.getApiPassword())
                    .setMultipartParameter("user_id", (String) session.getLoggedInInfo().get("settingsuid"))
                    .setMultipartParameter("email", email)
                    .setMultipartParameter("comment", comment)
                    .setMultipartFile("userFiles[]", new File(imgList.get(0).getPath()))
                    .setMultipartFile("userFiles[]", new File(imgList.get(1).getPath()))
                    .setMultipartFile("userFiles[]", new File(imgList.get(2).getPath()))
                    .asJsonObject();
            uCallback = (e, jObject) -> {
                loading.dismiss();
                if (e == null) {
                    // Upload done
                    if (jObject != null) {
                        Log.i("Support", "------ upload success");
                        requestSent(v, "Your request has been received. Our support team will contact you via your registered email for assistance.");
                    }
                } else {
                    //Request failed
                    Log.i("Support", "------ upload failed!");
                    Toast.makeText(v.getContext(), "Sorry, we couldn't send your request. Please try again.", Toast.LENGTH_LONG).show();
                }
            };
        } else {
            return;
        }

        // Attaches whichever callback matches the request built above.
        uploadTask.setCallback(uCallback);
    }

    /**
     * First link of the chain: ask for camera if missing, otherwise go straight to the storage
     * check.
     */
    private void checkCameraPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            Nammu.askForPermission(this, Manifest.permission.CAMERA, cameraPermissionCallback);
        } else {
            checkStoragePermission();
        }
    }

    /**
     * Second link: ask for storage through Nammu, whose callback opens the picker, or open it
     * directly when already granted.
     */
    private void checkStoragePermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            Nammu.askForPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, storagePermissionCallback);
        } else {
            launchImagePicker();
        }
    }

    /**
     * Sends the question as body parameters rather than multipart, with the session user id and
     * the account email; the result is only logged, and nothing is shown to the user.
     */
    private void sendSupportDelegateQuestion(String question) {
        String q_support = AppConfig.getApiSupport();
        Ion.with(this)
                .load(q_support)
                .setTimeout(60 * 1000)
                .basicAuthentication(AppConfig.getApiUsername(), AppConfig.getApiPassword())
                .setBodyParameter("user_id", (String) session.getLoggedInInfo().get("settingsuid"))
                .setBodyParameter("email", userAccount.getUserEmail())
                .setBodyParameter("question", question)
                .asJsonObject()
                .setCallback((e, jObject) -> {
                    loading.dismiss();
                    if (e == null) {
                        // Upload done
                        if (jObject != null) {
                            Log.i("Support", "------ upload success");
                        }
                    } else {
                        //Request failed
                        Log.d("Support", "------ upload failed!");
                    }
                });
    }

    /**
     * Copies plain text under the label "Copied Text"; does nothing when the clipboard service is
     * unavailable.
     */
    private void setClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Copied Text", text);
        if (clipboard != null) {
            clipboard.setPrimaryClip(clip);
        }
    }

    /**
     * Multi-select picker allowing 0 to 3 images, with a camera tile and no gallery tile; the cap
     * of 3 keeps every index within the three preview buttons.
     */
    public void launchImagePicker() {
        TedBottomPicker.with(this)
                .setPeekHeight(2400)
                .setSelectMaxCount(3)
                .setSelectMinCount(0)
                .showGalleryTile(false)
                .showCameraTile(true)
                .showTitle(false)
                .setCompleteButtonText("Done")
                .setEmptySelectionText("Select up to 3 images to attach")
                .setSelectMaxCountErrorText("Attach maximum of 3 images")
                .showMultiImage(uriList -> {
                    // An empty selection returns early, keeping the earlier previews and imgList
                    // unchanged.
                    if (uriList.size() == 0){
                        return;
                    }

                    if (imgList != null) {
                        imgList.clear();
                    }

                    // Resets all three buttons to a blank gray tile and hides the second and
                    // third, so before previews are drawn only the first add button shows.
                    for (int i = 0; i < 3; i++) {
                        btnAddImage.get(i).setBackgroundResource(R.color.background_gray);
                        btnAddImage.get(i).setImageURI(null);
                        btnAddImage.get(i).setImageBitmap(null);
                        if ((i == 1) || (i == 2)) {
                            btnAddImage.get(i).setVisibility(View.GONE);
                        }
                    }
                    // Each picked image is drawn into the button at the same index and made
                    // visible; for example, two picks show buttons 0 and 1 and leave button 2
                    // hidden.
                    for (int i = 0; i < uriList.size(); i++) {
                        XImage.with(this.context).load(uriList.get(i)).fit().centerCrop().into(btnAddImage.get(i));
                        btnAddImage.get(i).setVisibility(View.VISIBLE);
                    }
                    // From here on, callSupportAPI attaches these URIs, and their count chooses
                    // the request variant.
                    imgList = uriList;
                });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result so Nammu can call the matching granted or refused callback.
        Nammu.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
