/*
 * Runs a caller-ID check by phone call for one number. onCreate takes the number from the
 * launching intent and then calls callVerificationAPI. A successful reply puts the six-character
 * code into the digit fields and starts checkCallerID. checkCallerID asks the server again five
 * seconds later each time the server answers "Failed", returns null or errors, and it stops at the
 * first other answer. If the code request fails, a toast is shown and the screen closes.
 */
package com.garvivex;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.garvivex.core.AppUtils;
import com.garvivex.core.XApi;
import com.garvivex.models.CheckCallerIDObject;
import com.garvivex.models.VerifyNumberObject;
import com.wang.avi.AVLoadingIndicatorView;

/**
 * Screen that asks the server to place a verification call to mobile_no and shows the six-digit
 * code it returns. It then polls every 5 seconds until the server reports the caller ID as
 * verified or the screen is gone.
 */
public class CallVerifyCode extends BaseActivity {
   private static final String TAG = "CallVerifyCode";
   private LinearLayout llCallAgain; // this button will be used to specify that he did not receive the call and have the system try to verify again when user clicks this
   private EditText etDigit1;
   private EditText etDigit2;
   private EditText etDigit3;
   private EditText etDigit4;
   private EditText etDigit5;
   private EditText etDigit6;
   /**
    * Number as received, possibly with a leading "+"; each server call gets a stripped copy, and
    * the unstripped value is what is stored in the session on success.
    */
   private String mobile_no;
   private AlertDialog loadingDialog;

   private void callVerificationAPI() {
      // Stays hidden while a request is pending; only a successful reply schedules it to reappear.
      llCallAgain.setVisibility(View.INVISIBLE);
      //start verification api here
      AppUtils.showLoading(loadingDialog);
      // Both "+" and "_flag" are removed before sending, e.g. "+441234" is sent as "441234".
      XApi.getCallerIdVerificationCode(this, userAccount.getUserId(), mobile_no.replace("+", "").replace("_flag", ""), new XApi.XApiCallback<VerifyNumberObject>() {
         @Override
         public void onCompleted(@Nullable VerifyNumberObject verifyNumberObject, XApi x) {
            AppUtils.hideLoading(loadingDialog);
            Toast toast = null;
            if (verifyNumberObject != null) {
               // The OK path requires getVerificationCode() to have at least six characters,
               // because charAt(5) on a shorter string throws StringIndexOutOfBoundsException.
               if (verifyNumberObject.getStatus().equals("OK")){
                  // String.format("%s", char) turns each character into a one-character string for
                  // its field.
                  etDigit1.setText(String.format("%s", verifyNumberObject.getVerificationCode().charAt(0)));
                  etDigit2.setText(String.format("%s", verifyNumberObject.getVerificationCode().charAt(1)));
                  etDigit3.setText(String.format("%s", verifyNumberObject.getVerificationCode().charAt(2)));
                  etDigit4.setText(String.format("%s", verifyNumberObject.getVerificationCode().charAt(3)));
                  etDigit5.setText(String.format("%s", verifyNumberObject.getVerificationCode().charAt(4)));
                  etDigit6.setText(String.format("%s", verifyNumberObject.getVerificationCode().charAt(5)));

                  // Retry reappears after 30000 ms and the first poll runs after 5000 ms; every
                  // successful request posts its own poll, so a retry that succeeds starts a
                  // second polling chain.
                  llCallAgain.postDelayed(() -> llCallAgain.setVisibility(View.VISIBLE), 30000);
                  new android.os.Handler().postDelayed(() -> checkCallerID(), 5000);
               }else{
                  // Any status other than OK shows the server's message and closes the screen
                  // without polling.
                  toast = Toast.makeText(CallVerifyCode.this, verifyNumberObject.getMsg(), Toast.LENGTH_SHORT);
                  toast.show();
                  finish();
               }
            }else{
               toast = Toast.makeText(CallVerifyCode.this, getString(R.string.unable_verify_phone_number), Toast.LENGTH_SHORT);
               toast.show();
               finish();
            }
         }

         @Override
         public void onError(Exception e, XApi x) {
            AppUtils.hideLoading(loadingDialog);
            e.printStackTrace();
            Toast.makeText(CallVerifyCode.this, getString(R.string.error_reaching_service), Toast.LENGTH_SHORT).show();
            finish();
         }
      });
      //end verification api
   }

   private void checkCallerID() {
      // A screen the user has left polls no more.
      if (isDestroyed()) return;
      XApi.checkCallerID(this, userAccount.getUserId(), mobile_no.replace("+", ""), new XApi.XApiCallback<CheckCallerIDObject>() {
         @Override
         public void onCompleted(@Nullable CheckCallerIDObject checkCallerIDObject, XApi x) {
            if(checkCallerIDObject != null){
               // OK means the caller ID is verified: the number is saved to the session, and
               // finishing the screen stops the loop because later posts see isDestroyed().
               if (checkCallerIDObject.getStatus().equals("OK")){
                  session.setPhoneNumber(mobile_no);
                  Toast.makeText(CallVerifyCode.this, getString(R.string.callerId_successfully_verified), Toast.LENGTH_SHORT).show();
                  finish();
               }else if (checkCallerIDObject.getStatus().equals("Failed")){
                  new android.os.Handler().postDelayed(() -> checkCallerID(), 5000); //still not verified
               }else{
                  Toast.makeText(CallVerifyCode.this, checkCallerIDObject.getMsg(), Toast.LENGTH_LONG).show();
               }
            }else{
               new android.os.Handler().postDelayed(() -> checkCallerID(), 5000); //still not verified
            }
         }

         @Override
         public void onError(Exception e, XApi x) {
            e.printStackTrace();
            new android.os.Handler().postDelayed(() -> checkCallerID(), 5000); //still not verified
         }
      });
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_call_verify_code);
      loadingDialog = AppUtils.createLoading(this);
      setupNavigationToolbar(getString(R.string.activity_call_verify_mobile_btnBack));
      if (getIntent() != null && getIntent().getExtras() != null){
         Bundle bundle = getIntent().getExtras();
         if (bundle != null){
            // CallVerifyMobile puts the prefix and the digits into this "number" extra.
            mobile_no = bundle.getString("number");
         }
      }
      // A null or empty extra falls back to the phone number already held in the session.
      mobile_no = (mobile_no == null || mobile_no.isEmpty()) ? this.session.getPhoneNumber() : mobile_no;
      llCallAgain = findViewById(R.id.llCallAgain);
      // Tapping retry requests a new call and a new code.
      llCallAgain.setOnClickListener(view -> {
         callVerificationAPI();
         llCallAgain.setVisibility(View.INVISIBLE);
      });
      etDigit1 = findViewById(R.id.etDigit1);
      etDigit2 = findViewById(R.id.etDigit2);
      etDigit3 = findViewById(R.id.etDigit3);
      etDigit4 = findViewById(R.id.etDigit4);
      etDigit5 = findViewById(R.id.etDigit5);
      etDigit6 = findViewById(R.id.etDigit6);

      AVLoadingIndicatorView roundedView = findViewById(R.id.avi);
      roundedView.smoothToShow();

      // The first code request fires as soon as the views are bound.
      callVerificationAPI();
   }
}
