/*
 * Builds and posts app notifications on the channel FRX_NOTIFICATION_CHANNEL_ID.
 * showNotificationMessage parses a JSON push payload into a title, message and optional image URL
 * and hands them to showCustomNotificationMessage. That method either downloads the image and
 * posts a big-picture notification, or falls back to a big-text one. showStatusNotification posts
 * a separate ongoing notification that opens SplashActivity. Each kind has its own fixed id, so a
 * new notification replaces the previous one of the same kind. The image download blocks the
 * calling thread, and Android rejects network access on the main thread, so image notifications
 * must be posted from a background thread.
 */
package com.garvivex.core.xUtils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Patterns;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.garvivex.core.AppUtils;
import com.garvivex.models.Notification.PushNotification;
import com.garvivex.R;
import com.garvivex.SplashActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

public class NotificationUtils {

    public static final int NOTIFICATION_ID = 100;
    public static final  int NOTIFICATION_ID_BIG_IMAGE = 101;
    public static final  int NOTIFICATION_ID_STATUS = 102;
    /**
     * On API 26 and above, a channel with this id must exist for the notifications to be shown.
     */
    public static final  String FRX_NOTIFICATION_CHANNEL_ID = "100001";

    private Context mContext;
    private int notificationId;
    public static final  String PUSH_NOTIFICATION ="pushNotification";

    public NotificationUtils(Context context) {
        mContext = context;
        // generate a random 4 digit number
        notificationId = new Random().nextInt(8999) + 1000;
    }

    /**
     * Cancels every notification this app has posted, including the ongoing status one.
     */
    public static void clearNotifications(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (notificationManager != null) {
            notificationManager.cancelAll();
        }
    }

    /**
     * Opens the connection and decodes the whole response as an image. An IOException gives null,
     * and so does a body that decodeStream cannot decode.
     */
    private Bitmap getBitmapFromURL(String stringUrl) {

        try {

            URL url = new URL(stringUrl);
            HttpURLConnection connection = (HttpURLConnection)url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            return BitmapFactory.decodeStream(input);

        } catch (IOException e) {
            return null;
        }
    }

    private void showBigNotification(NotificationManager notificationManager,
                                     NotificationCompat.Builder builder,
                                     Bitmap bitmap,
                                     int iconRes,
                                     String title,
                                     String summaryText,
                                     PendingIntent resultPendingIntent,
                                     Uri alarmSound) {

        NotificationCompat.BigPictureStyle bigPictureStyle =
                new NotificationCompat.BigPictureStyle();

        bigPictureStyle.setBigContentTitle(title);
        // The expanded summary shows HTML-parsed text, while the collapsed content text shows
        // summaryText as given.
        bigPictureStyle.setSummaryText(AppUtils.parseHtmlString(summaryText).toString());
        bigPictureStyle.bigPicture(bitmap);

        // The small icon here is ic_tab; iconRes is used only to decode the large icon.
        Notification notification = builder
                .setTicker(title)
                .setWhen(0)
                .setAutoCancel(true)
                .setContentTitle(title)
                .setContentIntent(resultPendingIntent)
                .setSound(alarmSound)
                .setSmallIcon(R.drawable.ic_tab)
                .setStyle(bigPictureStyle)
                .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(),iconRes))
                .setContentText(summaryText)
                .build();

        if (notificationManager != null)
             notificationManager.notify(NOTIFICATION_ID_BIG_IMAGE, notification);
    }


    private void showSmallNotification(NotificationManager notificationManager,
                                       NotificationCompat.Builder builder,
                                       int iconRes,
                                       String title,
                                       String summaryText,
                                       PendingIntent resultPendingIntent,
                                       Uri alarmSound) {


        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.setBigContentTitle(title);
        // The same parsed text serves as both the summary and the expanded body.
        bigTextStyle.setSummaryText(AppUtils.parseHtmlString(summaryText).toString());
        bigTextStyle.bigText(AppUtils.parseHtmlString(summaryText).toString());



        // setSmallIcon is called twice and the later call wins, so the small icon is ic_tab and
        // iconRes only sets the large icon.
        Notification notification = builder
                .setSmallIcon(iconRes)
                .setTicker(title)
                .setWhen(0)
                .setAutoCancel(true)
                .setContentTitle(title)
                .setContentIntent(resultPendingIntent)
                .setSound(alarmSound)
                .setStyle(bigTextStyle)
                .setSmallIcon(R.drawable.ic_tab)
                .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(),iconRes))
                .setContentText(summaryText)
                .build();

        if (notificationManager != null)
            notificationManager.notify(NOTIFICATION_ID, notification);
    }

    public void showCustomNotificationMessage(@NonNull String title,
                                              @NonNull String summaryText,
                                              @Nullable String bigPictureUrl,
                                              @NonNull Intent notificationIntent) {

        // An empty message posts nothing.
        if (TextUtils.isEmpty(summaryText)) {
            return;
        }

        // With request code 0 and FLAG_CANCEL_CURRENT, an earlier PendingIntent for an equal
        // intent (extras aside) is cancelled and replaced by this one.
        PendingIntent resultPendingIntent =
                PendingIntent.getActivity(
                        mContext,
                        0,
                        notificationIntent,
                        PendingIntent.FLAG_CANCEL_CURRENT
                );


        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext,FRX_NOTIFICATION_CHANNEL_ID);
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        if (!TextUtils.isEmpty(bigPictureUrl)) {

            // A URL of four characters or fewer, or one that WEB_URL does not match, drops the
            // whole notification instead of falling back to text.
            if (bigPictureUrl.length() <= 4 || !Patterns.WEB_URL.matcher(bigPictureUrl).matches()) {
                return;
            }

            Bitmap bitmap = getBitmapFromURL(bigPictureUrl);

            // A failed download falls through to the text notification below.
            if (bitmap != null) {

                showBigNotification(notificationManager,
                        builder,
                        bitmap,
                        R.mipmap.ic_launcher,
                        title,
                        summaryText,
                        resultPendingIntent,
                        alarmSound);

                return;
            }
        }

        showSmallNotification(notificationManager,
                builder,
                R.mipmap.ic_launcher,
                title,
                summaryText,
                resultPendingIntent,
                alarmSound);

    }

    /**
     * A null or malformed payload, or one without noti_details, throws inside the try and is
     * swallowed, so nothing is posted.
     */
    public void showNotificationMessage(String json,Intent notificationIntent) {

        try {

            Gson gson = new Gson();

            Type modelType = new TypeToken<PushNotification>(){}.getType();

            PushNotification notification = gson.fromJson(json,modelType);

            showCustomNotificationMessage(notification.getNoti_details().getTitle(),
                    notification.getNoti_details().getMsg(),
                    notification.getNoti_details().getImgurl(),
                    notificationIntent);

        } catch(Exception e) {
        }
    }


    public void showStatusNotification() {

        // The content comes from the model_status_notification layout and is shown inside the
        // system's standard decoration.
        RemoteViews collapsedView = new RemoteViews(mContext.getPackageName(),
                R.layout.model_status_notification);

        Intent clickIntent = new Intent(mContext, SplashActivity.class);
        PendingIntent clickPendingIntent = PendingIntent.getActivity(mContext,
                0, clickIntent,
                PendingIntent.FLAG_CANCEL_CURRENT);

        // The notification is ongoing and not auto-cancelled, so it cannot be swiped away and
        // stays after a tap; cancel or clearNotifications removes it.
        Notification notification = new NotificationCompat.Builder(mContext, FRX_NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_tab)
                .setAutoCancel(false)
                .setCustomContentView(collapsedView)
                .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                .setOngoing(true)
                .setContentIntent(clickPendingIntent)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .build();

        // The OR adds default sound and vibration on top of whatever defaults build() already set.
        notification.defaults |= NotificationCompat.DEFAULT_SOUND;
        notification.defaults |= NotificationCompat.DEFAULT_VIBRATE;
        notification.defaults |= Notification.DEFAULT_VIBRATE;

        //send the notification
        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        if (notificationManager != null) {
            notificationManager.notify(NOTIFICATION_ID_STATUS, notification);
        }
    }
}
