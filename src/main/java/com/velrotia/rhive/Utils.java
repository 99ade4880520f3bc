package com.velrotia.rhive;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Shared settings of the app: the server address, the log tag and the two preference files.
 * prefs/editor is the session file "MyPref"; preferences/editor2 is the default preferences file.
 */
public class Utils {

    public static final String LOG_TAG = "rhive";

    /** The company server, a setting: the system property "rhive.baseURL", else the stub server on this machine. */
    public static String baseURL = System.getProperty("rhive.baseURL", "http://localhost:8080");

    public SharedPreferences prefs;
    public SharedPreferences.Editor editor;
    public SharedPreferences preferences;
    public SharedPreferences.Editor editor2;

    public Utils() {
    }

    public Utils(Context context) {
        prefs = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        editor = prefs.edit();
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor2 = preferences.edit();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** True when the text is a JSON object or a JSON array. */
    public static boolean isJSONValid(String text) {
        if (text == null) {
            return false;
        }
        try {
            new JSONObject(text);
        } catch (JSONException e) {
            try {
                new JSONArray(text);
            } catch (JSONException e2) {
                return false;
            }
        }
        return true;
    }

    /** The strings of a JSON array that sign-in stored in prefs under key; none when it is missing. */
    public List<String> prefsStrings(String key) {
        List<String> strings = new ArrayList<String>();
        try {
            JSONArray arr = new JSONArray(prefs.getString(key, "[]"));
            for (int i = 0; i < arr.length(); i++) {
                strings.add(arr.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return strings;
    }

    public boolean setListViewHeightBasedOnItems(ListView listView) {
        return CommunicationActivity.setListViewHeightBasedOnItems(listView);
    }
}
