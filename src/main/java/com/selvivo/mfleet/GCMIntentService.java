/*
 * Receives push messages from Google Cloud Messaging and turns each one into a system
 * notification. onMessage pulls the title, message and optional icon, tracking path, phone and
 * order id from the intent extras. It chooses which of them to pass by matching the title text and
 * hands them to showNotification, which builds the notification with up to three action buttons
 * and posts it. The static notificationCounter is shared by every call in the process: it is the
 * notification id, the tap request code and the base for the action request codes. onRegistered
 * stores the device registration id.
 */
package com.selvivo.mfleet;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.selvivo.activities.GCMNotificationDetailsActivity;
import com.selvivo.activities.MainActivity;
import com.selvivo.activities.OldOrdersActivity;
import com.selvivo.activities.WebViewActivity;
import com.selvivo.controls.ApiEndpoints;
import com.selvivo.controls.AppSettings;
import com.selvivo.controls.Keys;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Locale;

@SuppressLint("NewApi")
public class GCMIntentService extends GCMBaseIntentService {

    /**
     * Starts at 0 in each new process and goes up by one for each posted notification.
     */
    private static int notificationCounter = 0;
    public static int messageCount = 0;
    private static String currentLanguage = "";

    public GCMIntentService() {
        // The sender id given to the base class decides which sender this service registers for.
        super(AppSettings.senderId);
    }

    @Override
    protected void onRegistered(Context context, String registrationId) {
        Log.e("onRegistered", "Device registered: regId = " + registrationId);
        MainActivity mainActivity = new MainActivity();
        // The registration id is stored under MainActivity.registrationIdKey.
        mainActivity.savePreference(MainActivity.registrationIdKey, registrationId);
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
        Log.e("GCM Message", "GCM Message: " + intent.getExtras().toString());

        String title = intent.getExtras().getString("title");
        String message = intent.getExtras().getString("message");

        String _iconUrl = "";
        try {
            String iconUrl = intent.getExtras().getString("icon");
            // Each optional extra follows the same rule. The literal text "null" becomes empty. A
            // missing extra makes getString return null, so equals throws and the catch keeps the
            // empty default. An empty value later means the matching icon or action is left out.
            _iconUrl = iconUrl.equals("null") ? "" : iconUrl;
        } catch (Exception e) {
        }

        String _trackingUrl = "";
        try {
            String trackingUrl = intent.getExtras().getString("tracking_url");
            // The payload carries only a path, so it is appended to ApiEndpoints.baseUrl.
            _trackingUrl = trackingUrl.equals("null") ? "" : ApiEndpoints.baseUrl + trackingUrl;
        } catch (Exception e) {
        }

        String _callBackNumber = "";
        try {
            String callBackNumber = intent.getExtras().getString("phone");
            _callBackNumber = callBackNumber.equals("null") ? "" : callBackNumber;
        } catch (Exception e) {
        }

        String _orderId = "";
        try {
            String orderId = intent.getExtras().getString("order_id");
            _orderId = orderId.equals("null") ? "" : orderId;
        } catch (Exception e) {
        }

        // if driver is going to pickup customer
        if (title.contains("Driver is on the way")) showNotification(context, title, message, _iconUrl, _trackingUrl, _callBackNumber, "");
            // if driver arrived at pick up address
        else if (title.contains("Driver is waiting for you"))
            showNotification(context, title, message, _iconUrl, _trackingUrl, _callBackNumber, "");
            // if trip completed then rate driver
        else if (title.contains("Trip is completed"))
            showNotification(context, title, message, _iconUrl, "", "", _orderId);
            // others
        else showNotification(context, title, message, _iconUrl, _trackingUrl, _callBackNumber, _orderId);


        // update current language
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Reads the language under the same Keys.langKey that FleetApplication.setLanguage writes,
        // and falls back to the device language. This runs after the notification is posted, so
        // the value read here does not affect that notification.
        currentLanguage = prefs.getString(Keys.langKey, Locale.getDefault().getLanguage());
    }

    // notification builder
    private void showNotification(Context context, String notifTitle, String notifDesc, String iconUrl, String trackingUrl, String phone, String orderId) {

        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.setBigContentTitle(notifTitle);
        bigTextStyle.bigText(notifDesc);

        Bitmap icon = null;
        try {
            // An empty URL uses the bundled app icon. Otherwise the image is downloaded on this
            // thread and decoded. On IOException the icon stays null, and the notification is
            // built without a custom large icon.
            icon = iconUrl.equals("") ? BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_app_icon) : BitmapFactory.decodeStream((InputStream) new URL(iconUrl).getContent());
        } catch (IOException e) {
            e.printStackTrace();
        }

        final Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_notif)
                .setAutoCancel(true)
                .setLargeIcon(icon)
                .setSound(defaultSoundUri)
                .setContentTitle(notifTitle)
                .setContentText(notifDesc)
                .setStyle(bigTextStyle)
                .setPriority(NotificationCompat.PRIORITY_MAX);

        Intent details_intent = new Intent(context, GCMNotificationDetailsActivity.class);
        details_intent.putExtra(Keys.intentMessageKey, notifDesc);
        // The tap intent uses notificationCounter as its request code. It targets a different
        // activity from the action intents, so its code may equal an action code without the two
        // pending intents being merged.
        mBuilder.setContentIntent(PendingIntent.getActivity(context, notificationCounter, details_intent, PendingIntent.FLAG_UPDATE_CURRENT));

        Log.e("trackingURL", "trackingURL:  " + trackingUrl);

        // Each action of each notification has its own request code, so no pending intent takes
        // over another's extras.
        if (!trackingUrl.equals("")) {
            Intent track_intent = new Intent(context, WebViewActivity.class);
            track_intent.putExtra(Keys.intentUrlKey, trackingUrl);
            // The notification id travels with each action, so the opened activity receives the id
            // of the notification it came from.
            track_intent.putExtra(Keys.intentNotifIdKey, notificationCounter);
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            stackBuilder.addNextIntent(track_intent);
            // Action request codes are 3n, 3n+1 and 3n+2 for track, call and rate. For n = 2 they
            // are 6, 7 and 8, and n = 3 starts at 9, so the codes do not repeat across
            // notifications in one process. Without this, FLAG_UPDATE_CURRENT would overwrite the
            // extras of an earlier notification's matching pending intent.
            PendingIntent track_pendingIntent = stackBuilder.getPendingIntent(3 * notificationCounter, PendingIntent.FLAG_UPDATE_CURRENT);
            mBuilder.addAction(R.drawable.ic_go, context.getString(R.string.track), track_pendingIntent);
        } else Log.e("else", "else:  " + trackingUrl);

        if (!phone.equals("")) {
            Intent call_intent = new Intent(context, OldOrdersActivity.class);
            call_intent.putExtra(Keys.intentCallFromNotifKey, true);
            call_intent.putExtra(Keys.intentPhoneKey, phone);
            call_intent.putExtra(Keys.intentNotifIdKey, notificationCounter);
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            stackBuilder.addNextIntent(call_intent);
            // Call and rate both open OldOrdersActivity, so only their different request codes,
            // 3n+1 and 3n+2, keep their pending intents apart.
            PendingIntent call_pendingIntent = stackBuilder.getPendingIntent(3 * notificationCounter + 1, PendingIntent.FLAG_UPDATE_CURRENT);
            mBuilder.addAction(R.drawable.ic_call, context.getString(R.string.call), call_pendingIntent);
        }

        if (!orderId.equals("")) {
            Intent rating_intent = new Intent(context, OldOrdersActivity.class);
            rating_intent.putExtra(Keys.intentRateFromNotifKey, true);
            // order_id must be a decimal integer string, because Integer.parseInt throws
            // NumberFormatException otherwise and nothing here catches it.
            rating_intent.putExtra(Keys.intentOrderIdKey, Integer.parseInt(orderId));
            rating_intent.putExtra(Keys.intentNotifIdKey, notificationCounter);
            TaskStackBuilder ratingStackBuilder = TaskStackBuilder.create(context);
            ratingStackBuilder.addNextIntent(rating_intent);
            PendingIntent rating_pendingIntent = ratingStackBuilder.getPendingIntent(3 * notificationCounter + 2, PendingIntent.FLAG_UPDATE_CURRENT);
            mBuilder.addAction(R.drawable.ic_ratting_active, context.getString(R.string.rate), rating_pendingIntent);
        }

        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(notificationCounter, mBuilder.build());
        // The increment comes after notify, so the id, tap code and action codes built above all
        // use the same n.
        notificationCounter++;
    }

    @Override
    protected void onError(Context context, String errorMessage) {
        // Errors are only logged, and no stored state changes.
        Log.e("GCMIntentService", "onError: " + errorMessage);
    }

    @Override
    protected void onUnregistered(Context context, String regId) {
        // Unregistration is only logged, and the stored registration id is left as it is.
        Log.e("GCMIntentService", "onUnregistered: " + regId);
    }

}
