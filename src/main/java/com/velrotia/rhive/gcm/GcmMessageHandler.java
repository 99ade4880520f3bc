/*
 * Handles GCM broadcasts passed on by MyReceiver. For a data message it maps the message's "type"
 * to a target page, sets badge flags in the default shared preferences for the screens to read,
 * and posts a notification that opens MainActivity with type and page as extras. A send error gets
 * a notification showing the extras, and deleted messages are ignored. The fields type and page
 * carry state from filterTypes into setBadges and sendNotification, so those three must run in
 * that order. Each intent ends by releasing the receiver's wake lock.
 */
package com.velrotia.rhive.gcm;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.velrotia.rhive.MainActivity;
import com.velrotia.rhive.R;
import com.velrotia.rhive.Utils;

public class GcmMessageHandler extends IntentService {

    private static final String TAG = "GcmIntentService";
    /**
     * Static and incremented after each notification, so every notification gets its own id and
     * does not replace an earlier one; it is also the PendingIntent request code.
     */
    public static int NOTIFICATION_ID = 1;
    SharedPreferences sharedPreferences;
    /**
     * These persist across intents while the service instance lives, so a send-error notification
     * carries the type and page of the previous message, or empty strings on a fresh instance.
     */
    String type="",page="";
    private NotificationManager mNotificationManager;
    NotificationCompat.Builder builder;
    Utils utils ;

    public GcmMessageHandler() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);

        // With empty extras nothing is shown, and only the wake lock is released.
        if (!extras.isEmpty()) {  // has effect of unparcelling Bundle
            /**
             * Filter messages based on message type. Since it is likely that GCM
             * will be extended in the future with new message types, just ignore
             * any message types you're not interested in, or that you don't
             * recognize.
             */
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR
                    .equals(messageType)) {
                sendNotification("rhive notification","Send error: " + extras.toString());
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
                    .equals(messageType)) {
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
                    .equals(messageType)) {

                Log.i(TAG, "Completed work @ " + SystemClock.elapsedRealtime());

                // Missing keys give empty strings, so the notification can have an empty title or
                // body.
                String title = extras.getString("gcm.notification.title","");
                String msg = extras.getString("gcm.notification.body","");
                type = extras.getString("type","");

                Log.i(TAG, "Received response: " + extras.toString());
                Log.i(TAG, "Type" + extras.getString("type",""));
                Log.i(TAG, "Title" + title);
                Log.i(TAG, "Body" + msg);

                utils = new Utils();
                // filterTypes must run first because setBadges and sendNotification read the page
                // it sets.
                filterTypes(type);
                setBadges(type);
                sendNotification(title,msg);
            }
        }

        // Release the wake lock provided by the WakefulBroadcastReceiver.
        MyReceiver.completeWakefulIntent(intent);
    }

    private void filterTypes(String type) {
        // For example, "idea" maps to "biz", while "leave", an unknown type or an empty type all
        // map to "robi".
        if (type.equals("survey-invite") || type.equals("group")) {
            page = "more";
        } else if(type.equals("idea")) {
            page = "biz";
        } else {
            page = "robi";
        }
    }

    /**
     * Sets the flags that the screens read: the badge of the message's tab, and for a My Robi
     * message the page that MyRobiFragment opens.
     */
    private void setBadges(String type) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The "biz" page sets no badge.
        if (page.equals("more")) {
            editor.putBoolean("moreBadge", true);
        } else if (page.equals("robi")) {
            editor.putBoolean("robiBadge", true);
            // For example, type "ot" sets both robiBadge and otBadge, while type "" sets only
            // robiBadge.
            if (pageFlag(type) != null) {
                editor.putBoolean(pageFlag(type), true);
            }
        }
        // apply writes the flags asynchronously in one batch.
        editor.apply();
    }

    /** The flag that makes MyRobiFragment open the page of a My Robi message's type, or null. */
    public static String pageFlag(String type) {
        // Public and static so other screens can map a type to the same flag name; matching is
        // exact and case-sensitive, as in "MTR Announcement".
        switch (type) {
            case "leave": return "leaveBadge";
            case "ot": return "otBadge";
            case "car-pool": return "poolBadge";
            case "training": return "trainingBadge";
            case "MTR Announcement": return "mtr";
            case "badge-assignment": return "badge";
            default: return null;
        }
    }

    private void sendNotification(String title, String msg) {

        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        mNotificationManager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);

        // NEW_TASK together with CLEAR_TASK clears any existing task, so MainActivity starts fresh
        // and reads these extras.
        Intent intent = Intent.makeMainActivity(new ComponentName(this, MainActivity.class));
        intent.putExtra("type", type);
        intent.putExtra("page", page);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // ONE_SHOT lets the intent be used only once, and the per-notification request code keeps
        // each notification's extras separate.
        PendingIntent contentIntent = PendingIntent.getActivity(this, NOTIFICATION_ID, intent,PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle(title)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                        .setContentText(msg)
                        .setSound(sound)
                        .setAutoCancel(true);

        mBuilder.setContentIntent(contentIntent);
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());

        NOTIFICATION_ID++;
    }
}
