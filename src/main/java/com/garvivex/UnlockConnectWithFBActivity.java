/*
 * Lets the signed-in user link a Facebook account in return for a data bonus, then shows a dialog
 * where the earned amount and the new balance count up. onCreate reads the bonus and current
 * balance from the session and makes a custom layout forward taps to a hidden LoginButton. The
 * login result comes back through onActivityResult into callbackManager and then fbLoginCallback.
 * A successful login with no declined permissions fires a Graph "me" request, and its JSON goes to
 * facebookLogin, which sends the account id to the backend. An OK reply opens showDataAddedDialog,
 * which binds the text views that the count-up animations then update.
 */
package com.garvivex;

import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.garvivex.core.AppUtils;
import com.garvivex.core.XApi;
import com.garvivex.home.HomeActivity;
import com.garvivex.models.FacebookLogin.FacebookLoginObject;
import com.garvivex.models.SimpleApiObject;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class UnlockConnectWithFBActivity extends BaseActivity {

    private static final String TAG = "----UnlockFBActivity";

    /**
     * Bound only in showDataAddedDialog; the animateCountUp methods write to these from their
     * update listeners, so those methods must run after the dialog views are bound.
     */
    private TextView tvDataEarned;
    private TextView tvBalance;

    /**
     * Bonus amount in MB read from the session; animateCountUpGB divides it by 1000 in place, so
     * after that call the field holds GB.
     */
    private double dataEarned = 0;
    /**
     * Data balance parsed from the session string; showDataAddedDialog parses it again before
     * animating and uses it as the animation start.
     */
    private double balance = 0;

    private CallbackManager callbackManager;
    private LoginButton fbLoginButton;
    /**
     * Only the email read permission is requested; onSuccess rejects the login if any requested
     * permission was declined.
     */
    private final List<String> fbPermissions = Arrays.asList("email");

    private Context context;
    private Dialog dialog;
    private AlertDialog loadingDialog;

    /**
     * Receives the results that callbackManager forwards; cancel and error do nothing, so the
     * screen stays as it was with no message.
     */
    private final FacebookCallback<LoginResult> fbLoginCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {
            // Proceeds only with zero declined permissions; otherwise the SDK session is logged
            // out, so the next tap starts a fresh login dialog instead of reusing the partial
            // grant.
            if (loginResult.getAccessToken().getDeclinedPermissions().size() == 0) {
                GraphRequest request = GraphRequest.newMeRequest(
                        loginResult.getAccessToken(),
                        (object, response) -> {
                            // Runs when the async request completes; a null object and a
                            // NullPointerException thrown inside facebookLogin both end in the
                            // same generic error toast.
                            try {
                                if (object != null) {
                                    facebookLogin(object);
                                } else
                                    Toast.makeText(getApplicationContext(), getString(R.string.error_log_in_facebook), Toast.LENGTH_LONG).show();
                            } catch (NullPointerException npe) {
                                Toast.makeText(getApplicationContext(), getString(R.string.error_log_in_facebook), Toast.LENGTH_LONG).show();
                            }
                        });

                Bundle parameters = new Bundle();
                // Fields requested from the Graph API; facebookLogin only reads the id from the
                // parsed result.
                parameters.putString("fields", "id,cover,name,first_name,last_name,age_range,link,email,gender,locale,picture,timezone,updated_time,verified");

                request.setParameters(parameters);
                request.executeAsync();
            } else {
                Toast.makeText(getApplicationContext(), "Please allow all Facebook permissions for successful login. You may try again.", Toast.LENGTH_LONG).show();
                LoginManager.getInstance().logOut();
            }
        }

        @Override
        public void onCancel() {

        }

        @Override
        public void onError(FacebookException error) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unlock_connect_with_fb);
        // Created once and reused, because facebookLogin shows it and both XApi callbacks hide it.
        loadingDialog = AppUtils.createLoading(this);
        setupNavigationToolbar(getString(R.string.activity_unlock_connect_with_fb_btnBack));

        context = this;

        dataEarned = session.getFbPromoValue();

        TextView tvGetData = findViewById(R.id.tvGetData);
        TextView tvConnect = findViewById(R.id.btnConnect);

        // Default locale pattern without a forced separator, so a bonus of 500.0 shows as "500MB"
        // here, while the connect label below uses String.valueOf and shows "500.0MB".
        DecimalFormat df = new DecimalFormat();
        df.setDecimalSeparatorAlwaysShown(false);

        tvGetData.setText(getString(R.string.activity_unlock_connect_with_fb_get_data, df.format(dataEarned) + "MB"));
        tvConnect.setText(String.format(getString(R.string.activity_unlock_connect_with_fb_connect), String.valueOf(dataEarned) + "MB"));
        // Double.parseDouble throws if the stored balance string is null or not numeric, so the
        // session must hold a number here.
        balance = Double.parseDouble(session.getDataBalanceAmount());

        // The LoginButton reports through this manager, which only gets the login result when
        // onActivityResult forwards it.
        callbackManager = CallbackManager.Factory.create();
        fbLoginButton = findViewById(R.id.fb_login_button_real);
        fbLoginButton.setReadPermissions(fbPermissions);
        fbLoginButton.registerCallback(callbackManager, fbLoginCallback);

        LinearLayout llBtnFacebook = findViewById(R.id.llBtnFacebook);
        // The custom layout is the visible tap target; performClick hands the tap to the SDK
        // button, so its login flow and registered callback are reused.
        llBtnFacebook.setOnClickListener(view -> fbLoginButton.performClick());
    }

    /**
     * GB case: the earned counter goes up in MB as whole numbers, while the balance counts up in
     * GB with two decimals.
     */
    private void animateCountUpGB() {
        final DecimalFormat df = new DecimalFormat("0");
        final DecimalFormat df1 = new DecimalFormat("0.00");

        ValueAnimator animator = new ValueAnimator();
        // ValueAnimator has no built-in evaluator for Double object values, so the TypeEvaluator
        // below interpolates linearly; from 0 to 500 at fraction 0.5 it gives 250.
        animator.setObjectValues(0D, dataEarned);
        animator.addUpdateListener(valueAnimator -> tvDataEarned.setText(String.valueOf(df.format(valueAnimator.getAnimatedValue()))));
        animator.setEvaluator(new TypeEvaluator<Double>() {
            @Override
            public Double evaluate(float fraction, Double startValue, Double endValue) {
                return startValue + (endValue - startValue) * fraction;
            }
        });
        // The earned counter starts after 1 s and the balance counter after 1.5 s, each running
        // 1.5 s, so the two overlap for one second.
        animator.setStartDelay(1000);
        animator.setDuration(1500);

        ValueAnimator animatorBalance = new ValueAnimator();
        // Converts MB to GB by dividing by 1000, so 500 MB becomes 0.5 and a balance of 2.30
        // animates to 2.80. The first animator already captured 500 above, so it still counts MB.
        dataEarned = dataEarned / 1000;
        animatorBalance.setObjectValues(balance, balance + dataEarned);
        animatorBalance.addUpdateListener(valueAnimator -> tvBalance.setText(String.valueOf(df1.format(valueAnimator.getAnimatedValue()))));
        animatorBalance.setEvaluator(new TypeEvaluator<Double>() {
            @Override
            public Double evaluate(float fraction, Double startValue, Double endValue) {
                return startValue + (endValue - startValue) * fraction;
            }
        });
        animatorBalance.setStartDelay(1500);
        animatorBalance.setDuration(1500);
        animator.start();
        animatorBalance.start();
    }

    /**
     * MB case: both counters show whole numbers, and the bonus is added without conversion, so a
     * balance of 800 plus 500 animates to 1300.
     */
    private void animateCountUpMB() {
        final DecimalFormat df = new DecimalFormat("0");

        ValueAnimator animator = new ValueAnimator();
        animator.setObjectValues(0D, dataEarned);
        animator.addUpdateListener(valueAnimator -> tvDataEarned.setText(String.valueOf(df.format(valueAnimator.getAnimatedValue()))));
        animator.setEvaluator(new TypeEvaluator<Double>() {
            @Override
            public Double evaluate(float fraction, Double startValue, Double endValue) {
                return startValue + (endValue - startValue) * fraction;
            }
        });
        animator.setStartDelay(1000);
        animator.setDuration(1500);

        ValueAnimator animatorBalance = new ValueAnimator();
        animatorBalance.setObjectValues(balance, balance + dataEarned);
        animatorBalance.addUpdateListener(valueAnimator -> tvBalance.setText(String.valueOf(df.format(valueAnimator.getAnimatedValue()))));
        animatorBalance.setEvaluator(new TypeEvaluator<Double>() {
            @Override
            public Double evaluate(float fraction, Double startValue, Double endValue) {
                return startValue + (endValue - startValue) * fraction;
            }
        });
        animatorBalance.setStartDelay(1500);
        animatorBalance.setDuration(1500);
        animator.start();
        animatorBalance.start();
    }

    /**
     * Turns the Graph JSONObject into a FacebookLoginObject by parsing its string form with Gson,
     * then sends only the id, together with the app user id, to the backend.
     */
    private void facebookLogin(JSONObject object) {
        Gson gson = new Gson();
        Type userType = new TypeToken<FacebookLoginObject>() {
        }.getType();

        JsonParser parser = new JsonParser();
        JsonElement jsonElement = parser.parse(object.toString());
        FacebookLoginObject me = gson.fromJson((JsonObject) jsonElement, userType);

        // Uri.encode percent-escapes every character outside the unreserved set before the id is
        // passed on.
        String fbUserId = Uri.encode(me.getId());

        // The loading dialog stays up until one of the two callbacks below hides it.
        AppUtils.showLoading(loadingDialog);
        XApi.processFacebookLogin(this, userAccount.getUserId(), fbUserId, new XApi.XApiCallback<SimpleApiObject>() {
            @Override
            public void onCompleted(@Nullable SimpleApiObject simpleApiObject, XApi api) {
                AppUtils.hideLoading(loadingDialog);

                if (simpleApiObject != null) {
                    // Only the exact status "OK" counts as success; any other status shows the
                    // server message and logs out of the SDK, so a later tap starts a new login.
                    if (simpleApiObject.getStatus().equals("OK")) {
                        showDataAddedDialog(context);
                    } else {
                        Toast.makeText(context, simpleApiObject.getMsg(), Toast.LENGTH_LONG).show();
                        LoginManager.getInstance().logOut();
                    }
                } else {
                    // A null response shows a generic error but, unlike the non-OK branch, leaves
                    // the SDK session logged in.
                    Toast.makeText(context, getString(R.string.error_log_in_facebook), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Exception exception, XApi api) {
                AppUtils.hideLoading(loadingDialog);
                exception.printStackTrace();
                Toast.makeText(getApplicationContext(), getString(R.string.error_log_in_facebook), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Builds a dialog that can't be cancelled, so OK is its only exit; OK closes this screen and
     * opens HomeActivity. It also binds the text views the animations update.
     */
    private void showDataAddedDialog(final Context context) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_data_added);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        Button btnOk = dialog.findViewById(R.id.btnOK);
        tvDataEarned = dialog.findViewById(R.id.tvDataEarned);
        tvBalance = dialog.findViewById(R.id.tvBalance);
        final TextView tvUnit = dialog.findViewById(R.id.tvBalanceUnit);

        btnOk.setOnClickListener(v -> {
            dialog.dismiss();
            finish();
            startActivity(new Intent(v.getContext(), HomeActivity.class));
        });

        // Skips showing the window when the activity is closing; the balance text and the
        // animations below still run.
        if (!isFinishing()) {
            dialog.show();
        }

        balance = Double.parseDouble(session.getDataBalanceAmount());

        // Only the exact unit "GB" takes the two-decimal path; any other unit is treated as MB.
        if (session.getDataBalanceUnit().equals("GB")) {
            final DecimalFormat df = new DecimalFormat("0.00");
            tvBalance.setText(String.valueOf(df.format(balance)));
            tvUnit.setText("GB");
            animateCountUpGB();
        } else {
            final DecimalFormat df = new DecimalFormat("0");
            tvBalance.setText(String.valueOf(df.format(balance)));
            tvUnit.setText("MB");
            animateCountUpMB();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(getApplicationContext(), HomeActivity.class));
        finish();
    }
}
