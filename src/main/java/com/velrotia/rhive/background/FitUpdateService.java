/*
 * Runs on each alarm to send the stored step count to the server with a PUT, at most once
 * successfully per calendar day. Steps, distance and the auth token are read from the default
 * shared preferences. The date of the last successful upload is stored under "fit" and compared
 * with today's date before sending. The work is skipped when there is no network, and the wake
 * lock taken by AlarmReceiver is released at the end on every path.
 */
package com.velrotia.rhive.background;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.velrotia.rhive.Utils;
import com.velrotia.rhive.network.RequestHandler;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FitUpdateService extends IntentService {

    private static final String TAG = "FitUpdateService";

    Utils utils;

    String token;

    HashMap<String, String> map = new HashMap<>();

    double lat;
    double lng;


    public FitUpdateService() {
        super("FitUpdateService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        utils = new Utils();

        Log.d(TAG,"received intent.");

        // This format must match the string saved under "fit" for the once-per-day check to work.
        SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
        Date now = new Date();
        String currentdate = formatter.format(now);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = preferences.edit();

        // Steps and distance default to 0 when nothing has been recorded yet.
        long steps = preferences.getLong("steps",0);
        Log.d(utils.LOG_TAG+" FitUpdate steps",""+steps);

        long distance = preferences.getLong("distance",0);
        Log.d(utils.LOG_TAG+" FitUpdate distance",""+distance);


        // An empty string is used when no token is stored, and the request is still sent with an
        // empty token parameter.
        token = preferences.getString("token","");
        Log.d(utils.LOG_TAG+" FitUpdate token",token.isEmpty() ? "missing" : "present");




        if (utils.isNetworkAvailable(this)) {
            // if did not update before on this date
            if (!preferences.getString("fit", "").equals(currentdate)) {

                RequestHandler rh = new RequestHandler();

                JSONObject json = new JSONObject();

                // metres to miles
                double MILES = distance*0.000621371;

                try {
                    Log.d(utils.LOG_TAG + " FitUpdate miles", MILES + "");
                    // The request body holds only the step count.
                    json.put("footCounts", steps);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The token goes in the query string, not in the JSON body.
                String response = rh.performRequest(utils.baseURL + "/api/update-my-foot-counts?token=" + token, json,"PUT");

                Log.d(utils.LOG_TAG+" footsteps url ",utils.baseURL + "/api/update-my-foot-counts");
                Log.d(utils.LOG_TAG+" footsteps response ",response);

                // Only an exact "OK" response counts as success; any other response leaves "fit"
                // unchanged, so a later alarm on the same day tries again.
                if (response.equals("OK")) {
                    Log.d(utils.LOG_TAG+" footsteps","submitted successfully");
                    // commit writes synchronously, so the date is saved before the wake lock is
                    // released.
                    editor.putString("fit", currentdate).commit();
                } else {
                    Log.d(utils.LOG_TAG+" footsteps","submission error");
                }
            }
        } else {
            Log.d("UpdateService", "Network unavailable");
        }

        // Release the wake lock provided by the BroadcastReceiver.
        AlarmReceiver.completeWakefulIntent(intent);
    }

    private void handleActionFoo(String param1, String param2) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    private void handleActionBaz(String param1, String param2) {
        throw new UnsupportedOperationException("Not yet implemented");
    }
}
