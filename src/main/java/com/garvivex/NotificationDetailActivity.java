/*
 * Shows a single inbox message fetched by id. onCreate reads the message_id extra and calls
 * getNotificationDetails, whose successful result reaches updateDataInView on the UI thread; any
 * failure shows a toast and finishes. updateDataInView stores the result in the notification
 * field, fills the title, date, content and button text, and starts the image load. The outcome of
 * the image load picks showNotificationImage or hideNotificationImage. Both of these read the
 * notification field to wire the redirect button and then fade the text in, so they depend on
 * updateDataInView having stored it first. Views and clicks of messages with a discount code are
 * logged through AppsFlyerLib.
 */
package com.garvivex;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.appsflyer.AppsFlyerLib;
import com.garvivex.core.AppUtils;
import com.garvivex.core.XApi;
import com.garvivex.core.XAppRedirection;
import com.garvivex.core.XImage;
import com.garvivex.core.xCheckout.XCheckout;
import com.garvivex.models.Notification.NotificationDetails;
import com.squareup.picasso.Callback;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

@SuppressWarnings({"ConstantConditions", "ResultOfMethodCallIgnored"})
public class NotificationDetailActivity extends BaseActivity {

    private TextView title, content, date;
    private Button redirectBt;
    private ImageView notificationImg;
    private LinearLayout notificationImgLayout;

    private NotificationDetails notification;

    private Toolbar navToolbar;

    private ProgressBar nLoading;


    private void deleteNotification() {
        // Deleting a single notification is not implemented.
    }

    private void getNotificationDetails(final String noti_uid)
    {
        // Only a non-null result with status "ok" reaches the view. A null result or any other
        // status closes the screen with the intent-extra error message, and a request error closes
        // it with the service error message.
        XApi.getNotification(this, userAccount.getUserId(), noti_uid, new XApi.XApiCallback<NotificationDetails>() {
            @Override
            public void onCompleted(@Nullable NotificationDetails result, XApi api) {

                if(result != null && result.getStatus().equals("ok")) {
                    // updateDataInView touches views, so it is posted to the UI thread.
                    runOnUiThread(() -> updateDataInView(result));
                }
                else {
                    Toast.makeText(getApplicationContext(), getString(R.string.error_intent_extra), Toast.LENGTH_LONG).show();
                    finish();
                }

            }

            @Override
            public void onError(Exception error, XApi api) {
                Toast.makeText(getApplicationContext(), getString(R.string.error_reaching_service), Toast.LENGTH_LONG).show();
                finish();
            }
        });
    }

    // Used when there is no image, or when loading it fails or throws. The toolbar gets the
    // drop-shadow background, the image area is removed, and the spinner fades over 200 ms before
    // it is set to GONE.
    private void hideNotificationImage()
    {
        runOnUiThread(() -> {
            if (navToolbar != null)
                navToolbar.setBackgroundResource(R.drawable.dropshadowbottom);

            // An empty redirect value or "0" means no action. In that case setRedirectAction never
            // runs, and redirectBt keeps whatever visibility the layout gave it.
            if (!AppUtils.isEmpty(notification.getButton_redirect()) && !notification.getButton_redirect().equals("0"))
                setRedirectAction();

            nLoading.animate().alpha(0f).setDuration(200).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    nLoading.setVisibility(View.GONE);
                }
            });

            notificationImgLayout.setVisibility(View.GONE);

            // The text fades in staggered at 200, 300 and 400 ms. Here the date comes last; in
            // showNotificationImage the content does.
            title.animate().alpha(1f).setDuration(200).start();
            content.animate().alpha(1f).setDuration(300).start();
            date.animate().alpha(1f).setDuration(400).start();
        });
    }

    // The button is shown only when the session is logged in and the redirect value resolves to a
    // page other than NONE. Every other case sets it to GONE.
    private void setRedirectAction()
    {
        boolean loggedIn = session.isLoggedIn();

        if(loggedIn) {
            XAppRedirection appRedirection = new XAppRedirection(this, notification.getButton_redirect());

            if(appRedirection.getRedirectPage() != XAppRedirection.Pages.NONE) {
                redirectBt.setOnClickListener(v -> {

                    // Both codes go through setAppliedDiscount with the same flag, so a message
                    // carrying both applies each in turn, discount first, before redirect() runs.
                    if (!AppUtils.isEmpty(notification.getDiscount_code()))
                        XCheckout.getInstance().setAppliedDiscount(notification.getDiscount_code(), true);

                    if (!AppUtils.isEmpty(notification.getGiftcard_code()))
                        XCheckout.getInstance().setAppliedDiscount(notification.getGiftcard_code(), true);

                    // The click event is logged only when there is a discount code. Compared with
                    // the view event in updateDataInView, it also carries the button title.
                    if (!AppUtils.isEmpty(notification.getDiscount_code())) {
                        Map<String, Object> eventValue = new HashMap<>();
                        eventValue.put("af_screen_name", "Inbox promo message");
                        eventValue.put("af_campaign_id", notification.getDiscount_code());
                        eventValue.put("af_campaign_name", notification.getMsg_title());
                        eventValue.put("af_cta_name", notification.getButton_title());
                        AppsFlyerLib.getInstance().logEvent(this, "af_select_promotion", eventValue);
                    }

                    // The promo code travels as a "promo_code" bundle extra, and only when the
                    // target is APPLY_PROMO.
                    if (appRedirection.getRedirectPage() == XAppRedirection.Pages.APPLY_PROMO && !AppUtils.isEmpty(notification.getPromo_code())) {
                        Bundle bundle = new Bundle();
                        bundle.putString("promo_code", notification.getPromo_code());
                        appRedirection.setBundleExtra(bundle);
                    }

                    appRedirection.redirect();
                });
                redirectBt.setVisibility(View.VISIBLE);
                return;
            }
        }

        redirectBt.setVisibility(View.GONE);
    }

    // Counterpart of hideNotificationImage for a loaded image. The toolbar gets the border_shadow
    // background and the image area becomes visible, with the same spinner fade and redirect
    // wiring.
    private void showNotificationImage()
    {
        runOnUiThread(() -> {
            if (navToolbar != null)
                navToolbar.setBackgroundResource(R.drawable.border_shadow);

            if (!AppUtils.isEmpty(notification.getButton_redirect()) && !notification.getButton_redirect().equals("0"))
                setRedirectAction();

            nLoading.animate().alpha(0f).setDuration(200).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    nLoading.setVisibility(View.GONE);
                }
            });

            notificationImgLayout.setVisibility(View.VISIBLE);

            title.animate().alpha(1f).setDuration(200).start();
            date.animate().alpha(1f).setDuration(300).start();
            content.animate().alpha(1f).setDuration(400).start();
        });
    }

    private void updateDataInView(@NonNull NotificationDetails noti_details)
    {
        // Stored first because showNotificationImage, hideNotificationImage and setRedirectAction
        // read this field rather than the parameter.
        notification = noti_details;

        title.setText(AppUtils.parseHtmlString(noti_details.getMsg_title()));

        // af_view_promotion is logged on each load of a message with a discount code, using the
        // application context.
        if (!AppUtils.isEmpty(notification.getDiscount_code())) {
            Map<String, Object> eventValue = new HashMap<>();
            eventValue.put("af_screen_name", "Inbox promo message");
            eventValue.put("af_campaign_id", notification.getDiscount_code());
            eventValue.put("af_campaign_name", notification.getMsg_title());
            AppsFlyerLib.getInstance().logEvent(getApplicationContext(), "af_view_promotion", eventValue);
        }

         try
         {
             // The creation date is expected as "yyyy-MM-dd HH:mm:ss". It is parsed with the
             // default locale first, retried with Locale.US, and shown raw if both fail. After
             // parsing, applyPattern switches the same formatter to the output pattern. hh is the
             // 12-hour clock with no AM/PM marker, so 14:30:00 is shown as 02:30:00.
             SimpleDateFormat inputDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
             Date new_date = inputDate.parse(noti_details.getCreation_date());

             inputDate.applyPattern("dd MMM yyyy hh:mm:ss");

             date.setText(inputDate.format(new_date));
         }
         catch (Exception e) {
             try
             {
                 SimpleDateFormat inputDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                 Date new_date = inputDate.parse(noti_details.getCreation_date());

                 inputDate.applyPattern("dd MMM yyyy hh:mm:ss");

                 date.setText(inputDate.format(new_date));
             }
             catch (Exception e1) {
                 date.setText(noti_details.getCreation_date());
             }
         }

        content.setText(AppUtils.parseHtmlString(noti_details.getMsg_text()));
        redirectBt.setText(noti_details.getButton_title());

        // The Picasso callback decides between showing and hiding the image, and the return skips
        // the hide call below. If starting the load throws, control falls through to
        // hideNotificationImage instead.
        if (noti_details.getImg_url() != null && !noti_details.getImg_url().isEmpty()) {
            try {
                //Load Image
                XImage.with(this).load(noti_details.getImg_url())
                        .into(notificationImg, new Callback() {
                            @Override
                            public void onSuccess() {
                                showNotificationImage();
                            }

                            @Override
                            public void onError(Exception e) {
                                hideNotificationImage();
                            }
                        });
                return;
            } catch (Exception e) { //Nothing to do here.
            }
        }
        hideNotificationImage();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_detail);
        navToolbar = setupNavigationToolbar(getString(R.string.activity_notification_detail_btnBack));


        nLoading = findViewById(R.id.nProgressBar);
        title = findViewById(R.id.tvNotificationTitle);
        date = findViewById(R.id.tvNotificationDate);
        content = findViewById(R.id.tvNotificationContent);

        // The text starts fully transparent so that the fades in showNotificationImage or
        // hideNotificationImage are visible; until one of them runs, only the spinner shows.
        title.setAlpha(0f);
        date.setAlpha(0f);
        content.setAlpha(0f);

        notificationImg = findViewById(R.id.nImage);
        redirectBt = findViewById(R.id.btnNotificationRedirect);
        notificationImgLayout = findViewById(R.id.nImageLLayout);

        // messageId stays null when the extras are missing or reading them throws, and then no
        // request is made. A missing key in existing extras becomes "" and is still requested.
        String messageId = null;
        try
        {
            Bundle extras = getIntent().getExtras();

            if(extras != null)
            {
                messageId = extras.getString("message_id") != null ? extras.getString("message_id") : "";
            }
            else
            {
                Toast.makeText(getApplicationContext(), getString(R.string.error_intent_extra), Toast.LENGTH_LONG).show();
                finish();
            }
        }
        catch(Exception e)
        {
            Toast.makeText(getApplicationContext(), getString(R.string.error_intent_extra), Toast.LENGTH_LONG).show();
            finish();
        }

        if(messageId == null)
        {
            Toast.makeText(getApplicationContext(), getString(R.string.error_intent_extra), Toast.LENGTH_LONG).show();
            finish();
        }
        else
        {
            getNotificationDetails(messageId);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_notification_detail, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The delete item is consumed here by returning true after deleteNotification; other items
        // go to the superclass.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_delete) {
            deleteNotification();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
