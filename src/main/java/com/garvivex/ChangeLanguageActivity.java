/*
 * Lists the supported languages for the current session locale and changes the app language when
 * the user taps an entry. The change is first sent to the server through
 * XApi.processUpdateLanguage. Only an OK reply updates the session locale and Lingver, then
 * restarts HomeActivity in a fresh task so every screen is rebuilt in the new language. When the
 * change fails, the user sees a toast and stays on the list.
 */
package com.garvivex;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.garvivex.adapters.LanguageOptionsAdapter;
import com.garvivex.core.AppUtils;
import com.garvivex.core.XApi;
import com.garvivex.home.HomeActivity;
import com.garvivex.models.LanguageOptionsObject;
import com.garvivex.models.SimpleApiObject;
import com.yariksoffice.lingver.Lingver;

import java.util.ArrayList;

public class ChangeLanguageActivity extends BaseActivity {

   private ListView lvLanguageOptions;

   private LanguageOptionsAdapter langAdapter;

   private AlertDialog loadingDialog;

   private boolean loadedLangs = false;

   private void loadList(){
      // Of the listener's arguments only lang is used; isSelected and view are ignored.
      LanguageOptionsAdapter.LanguageOptionClickListener listener = (isSelected, lang, view) -> {
         if(session != null && session.getLocale() != lang.getLocale()){             //change language
            processUpdateLanguage(lang);
         }
      };
      ArrayList<LanguageOptionsObject> langOptions = XLocaleHelper.getSupportedLanguages(session.getLocale());
      // The adapter gets its own copy of the options list.
      langAdapter = new LanguageOptionsAdapter(ChangeLanguageActivity.this, new ArrayList<>(langOptions), listener);
      lvLanguageOptions.setAdapter(langAdapter);


      runOnUiThread(() -> langAdapter.notifyDataSetChanged());
      loadedLangs = true;
   }

   private void processUpdateLanguage(LanguageOptionsObject lang){
      AppUtils.showLoading(loadingDialog);
      // The server receives the language's server variant string, not the Locale itself.
      XApi.processUpdateLanguage(this, userAccount.getUserId(), lang.getServer_variant(), new XApi.XApiCallback<SimpleApiObject>() {
         @Override
         public void onCompleted(@Nullable SimpleApiObject simpleApiObject, XApi x) {
            AppUtils.hideLoading(loadingDialog);
            Toast toast = null;
            if (simpleApiObject != null) {
               // Session and Lingver change only after the server confirms, so a rejected request
               // leaves the app language as it was.
               if (simpleApiObject.getStatus().equals("OK")){
                  session.setLanguageChanged(true);
                  session.setLocale(lang.getLocale().getLanguage(), lang.getLocale().getCountry(), lang.getLocale().getVariant());

                  if(Lingver.getInstance() != null) {
                     Lingver.getInstance().setLocale(ChangeLanguageActivity.this, lang.getLocale());
                  }
                  Toast.makeText(ChangeLanguageActivity.this, simpleApiObject.getMsg(), Toast.LENGTH_SHORT).show();
                  Intent intent = new Intent(ChangeLanguageActivity.this, HomeActivity.class);
                  intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                  // NEW_TASK with CLEAR_TASK removes every activity in the task, so HomeActivity
                  // starts alone and all later screens use the new locale.
                  intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                  startActivity(intent);
                  finish();
               }else{
                  toast = Toast.makeText(ChangeLanguageActivity.this, simpleApiObject.getMsg(), Toast.LENGTH_SHORT);
               }
            }else{
               toast = Toast.makeText(ChangeLanguageActivity.this, getString(R.string.error_change_language), Toast.LENGTH_SHORT);
            }
            // toast is still null on the OK path, which has already shown its own toast before
            // navigating.
            if (toast != null) {
               toast.show();
            }
         }

         @Override
         public void onError(Exception e, XApi x) {
            // Unlike the failure paths in completion, this one also prints the stack trace; the
            // screen stays open either way.
            AppUtils.hideLoading(loadingDialog);
            e.printStackTrace();
            Toast.makeText(ChangeLanguageActivity.this, getString(R.string.error_reaching_service), Toast.LENGTH_SHORT).show();
         }
      });
   }

   /**
    * Rebuilds the options from the current session locale and passes them to the existing adapter,
    * so loadList must have run first or langAdapter is null.
    */
   private void updateLangInView(){
      ArrayList<LanguageOptionsObject> langOptions = XLocaleHelper.getSupportedLanguages(session.getLocale());
      langAdapter.setLanguageOptions(langOptions);
      langAdapter.notifyDataSetChanged();
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_change_language);
      loadingDialog = AppUtils.createLoading(this);
      setupNavigationToolbar(getString(R.string.activity_change_language_btnBack));

      lvLanguageOptions = findViewById(R.id.lvLanguageOptions);

      loadList();
   }

   @Override
   protected void onPause() {
      super.onPause();
      loadedLangs = false;
   }
}
