/*
 * Obtains a GCM registration token from InstanceID, using the sender id from resources, and stores
 * it in the default shared preferences under "gcmToken". The "sentTokenToServer" flag is set to
 * true when a token is obtained and to false when getToken throws. The token is also kept in a
 * public static field, so other code can read the last value.
 */
package com.velrotia.rhive.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.velrotia.rhive.R;
import com.velrotia.rhive.Utils;

import java.io.IOException;

public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";
    public static final String GCM_TOKEN = "gcmToken";
    public static final String PREF_NAME = "MyPref";
    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
    /**
     * The last token obtained, shared across instances; after a failure it still holds the earlier
     * value, or an empty string, and that value is saved again.
     */
    public static String token = "";

    Utils utils;

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG,"Within service");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The super call queues the intent for onHandleIntent; its own return value is dropped in
        // favour of START_STICKY.
        super.onStartCommand(intent, flags, startId);

        Log.i("RegistrationService", "Received start id " + startId + ": " + intent);

        // START_STICKY lets the system recreate the service after it is killed; a restart can
        // deliver a null intent, which onHandleIntent never reads.
        return android.app.Service.START_STICKY;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        InstanceID instanceID = InstanceID.getInstance(this);

        String senderId = getResources().getString(R.string.gcm_defaultId);

        try {
            token = instanceID.getToken(senderId,
                    GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
            Log.d(TAG, "GCM Registration Token received");
            sendRegistrationToServer(token);
        } catch (IOException e) {
            e.printStackTrace();
            Log.d(TAG, "Failed to complete token refresh", e);
            sharedPreferences.edit().putBoolean(SENT_TOKEN_TO_SERVER, false).apply();
        }

        // Runs after both success and failure, so the stored token always matches the static
        // field.
        sharedPreferences.edit().putString(GCM_TOKEN,token).apply();

        Log.d(utils.LOG_TAG + " RegIntentService", "done");
    }

    private void sendRegistrationToServer(String token) {
        // Only stores the token locally; nothing is sent to a server here.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The flag and the token are saved in two separate edits, each applied asynchronously.
        sharedPreferences.edit().putBoolean(SENT_TOKEN_TO_SERVER, true).apply();

        Log.d(TAG, "GCM Registration Token: Saving token");
        sharedPreferences.edit().putString(GCM_TOKEN,token).apply();
    }
}
