/*
 * Three image buttons drive navigation. Two of them open a new fragment at once. The third first
 * fetches the user's pool on a background task, then opens PoolRequestDetails with the pool's
 * fields copied into its arguments. Every screen change goes through open, which replaces
 * content_frame and adds to the back stack. onCreateView must run before any click, since it sets
 * the fragment manager and the Utils whose prefs supply the token.
 */
package com.velrotia.rhive;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Toast;

import com.velrotia.rhive.network.RequestHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Car-pool home screen. Its buttons open the ride list, the form that offers a ride, and the
 * user's own pool with the seat requests made on it, each in content_frame on the back stack.
 */
public class CarpoolFragment extends Fragment implements View.OnClickListener {

    FragmentManager fragmentManager;
    ImageButton findBtn, offerBtn, myPoolBtn;
    Utils utils;
    ProgressDialog pDialog;

    public CarpoolFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_carpool, container, false);
        fragmentManager = getFragmentManager();
        utils = new Utils(getActivity());

        findBtn = (ImageButton) v.findViewById(R.id.findBtn);
        offerBtn = (ImageButton) v.findViewById(R.id.offerBtn);
        myPoolBtn = (ImageButton) v.findViewById(R.id.myPoolBtn);

        findBtn.setOnClickListener(this);
        offerBtn.setOnClickListener(this);
        myPoolBtn.setOnClickListener(this);
        return v;
    }

    @Override
    public void onClick(View v) {
        // Each test compares the clicked view by identity with a button found in onCreateView; a
        // view that matches none of them does nothing.
        if (v == findBtn) {
            open(new PoolProvidersList(), null);
        }
        if (v == offerBtn) {
            open(new PoolCreate(), null);
        }
        if (v == myPoolBtn) {
            new MyPoolFetcher().execute();
        }
    }

    private void open(Fragment fragment, Bundle data) {
        // The find and offer screens pass a null Bundle, so they start without arguments.
        fragment.setArguments(data);
        fragmentManager.beginTransaction().addToBackStack(null).replace(R.id.content_frame, fragment).commit();
    }

    /**
     * Loads the pool this user offers. PoolRequestDetails gets its route, seats and start, and its
     * pending seat requests as a JSON array string.
     */
    private class MyPoolFetcher extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Loading...");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            String token = utils.prefs.getString("token", "");
            // The session token is read from prefs under "token", or is an empty string when none
            // is stored, and is sent as a query parameter.
            String response = new RequestHandler().performRequest(Utils.baseURL + "/api/my-car-pooling?timezoneOffset=-360&token=" + token);
            Log.d(Utils.LOG_TAG + " my pool response", response);
            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            pDialog.dismiss();
            JSONObject pool = null;
            try {
                pool = new JSONObject(response);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // A reply that is not a JSON object leaves pool null and shows a generic toast. A JSON
            // object carrying "message" is taken as the server's refusal, and its text is shown.
            // In both cases no screen opens.
            if (pool == null || pool.has("message")) {
                Toast.makeText(getActivity(), pool == null ? "Unable to load your pool" : pool.optString("message"), Toast.LENGTH_SHORT).show();
                return;
            }
            Bundle data = new Bundle();
            data.putString("poolId", pool.optString("_id"));
            data.putString("source", pool.optString("sl"));
            data.putString("destination", pool.optString("el"));
            data.putString("capacity", pool.optString("seat"));
            data.putString("start", pool.optString("dt"));
            // When the pool has no "requests" field, the fallback "[]" hands PoolRequestDetails an
            // empty JSON array string.
            data.putString("array", pool.optString("requests", "[]"));
            open(new PoolRequestDetails(), data);
        }
    }
}
