/*
 * Shows an employee leaderboard with a spinner for narrowing it by badge. onCreate binds the
 * views, attaches empty lists to both adapters and starts FetchCategories, which puts a "Select
 * badge" placeholder first and then appends badge names from the server. Each spinner selection
 * starts FetchLeaders with the chosen badge, or with an empty badge for the placeholder, and that
 * task replaces the shown rows with the parsed response. Both tasks parse into their own lists in
 * the background and only change the adapter lists in onPostExecute.
 */
package com.velrotia.rhive;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.velrotia.rhive.model.Leader;
import com.velrotia.rhive.model.LeadersAdapter;
import com.velrotia.rhive.network.RequestHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeaderboardActivity extends AppCompatActivity {

    LeadersAdapter adapter;
    /**
     * leaders backs adapter and categories backs dataAdapter; each is created once and afterwards
     * only cleared and refilled, so the adapters keep pointing at the same lists.
     */
    ArrayList leaders, categories;
    String token, response, selectedBadge;
    ArrayAdapter<String> dataAdapter;
    ProgressDialog pDialog;
    Utils utils;
    /**
     * URL-encoded badge name from the latest FetchLeaders run.
     */
    String badgeType = "";

    @Bind(R.id.listTitle) TextView listTitle;
    @Bind(R.id.leaderList) ListView leaderList;
    @Bind(R.id.badgeSpinner) Spinner badgeSpinner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leaderboard);

        // Must follow setContentView because the @Bind views are looked up in the inflated layout;
        // the fields are null until this call.
        ButterKnife.bind(this);

        listTitle.setText("COMPANY LEADERBOARD");
        utils = new Utils(this);

        leaders = new ArrayList<>();

        adapter = new LeadersAdapter(this, leaders, this);
        leaderList.setAdapter(adapter);

        categories = new ArrayList();
        dataAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, categories);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        badgeSpinner.setAdapter(dataAdapter);

        badgeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the placeholder added by FetchCategories, so choosing it requests
                // with an empty badge type.
                if (position == 0) {
                    selectedBadge = "";
                } else {
                    selectedBadge = parent.getItemAtPosition(position).toString();
                }
                new FetchLeaders().execute(selectedBadge);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {

            }
        });

        new FetchCategories().execute();

    }

    /**
     * Appends to whichever list it is given; FetchLeaders passes its own list so that leaders is
     * not modified off the UI thread.
     */
    private void createLeaders(ArrayList list, String employeeName, String imagePath, String badgesAwarded, int rank){
        Leader l = new Leader(employeeName, imagePath, badgesAwarded, rank);
        list.add(l);
    }

    private class FetchLeaders extends AsyncTask<String, Void, Void> {
        // Filled in the background; onPostExecute puts these rows in place of the shown ones.
        ArrayList fetched = new ArrayList();

        protected void onPreExecute() {
            super.onPreExecute();

            pDialog = new ProgressDialog(LeaderboardActivity.this);
            pDialog.setMessage("Loading...");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(String... strings) {
            token = "";
            RequestHandler rh = new RequestHandler();

            // Uses the stored token, or an empty string when none is stored.
            if (utils.prefs.getString("token", null) != null) {
                token = utils.prefs.getString("token", null);
            }

            try {
                // URLEncoder writes spaces as "+", which are replaced here: "Team Player" becomes
                // "Team%20Player". An empty selection stays "".
                badgeType  = URLEncoder.encode(strings[0], "UTF-8").replace("+", "%20");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            String response = rh.performRequest(utils.baseURL + "/api/employee-reward-badges?badgeType=" + badgeType + "&token=" + token);
            // Logged without the token.
            Log.d(utils.LOG_TAG + " leaders URL", utils.baseURL + "/api/employee-reward-badges?badgeType=" + badgeType);
            Log.d(utils.LOG_TAG + " leaders response", response);
            try {

                JSONArray jsonArray = new JSONArray(response);

                for (int i=0; i<jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.getJSONObject(i);
                    // optString and optInt give "" and 0 for missing keys, but
                    // getJSONArray("badges") throws, which ends the parse and keeps the rows built
                    // so far.
                    String winnerName = obj.optString("name");
                    Log.d(utils.LOG_TAG + " winnerName", winnerName);
                    String winnerPic = obj.optString("empic");
                    Log.d(utils.LOG_TAG + " winnerPic", winnerPic);
                    JSONArray badgesAwarded = obj.getJSONArray("badges");
                    int rank = obj.optInt("rank");
                    // An empty "empic" leaves the image path empty rather than building an upload
                    // URL.
                    if (winnerPic.equals("")) {
                        // Badges are passed on as their JSON text, for example ["Gold","Star"].
                        createLeaders(fetched, winnerName, "", badgesAwarded.toString(), rank);
                    } else {
                        createLeaders(fetched, winnerName, utils.baseURL + "/uploads/pp/" + winnerPic, badgesAwarded.toString(), rank);
                    }

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Replaces rather than appends, so switching badges never mixes results; a response
            // that fails to parse at the first element leaves fetched empty and so empties the
            // list.
            leaders.clear();
            leaders.addAll(fetched);
            adapter.notifyDataSetChanged();

            pDialog.dismiss();
        }
    }

    /**
     * Loads badge names for the spinner; declared as a raw AsyncTask, so its parameters and result
     * are plain Objects.
     */
    private class FetchCategories extends AsyncTask
    {
        // Filled in the background; onPostExecute adds these names after the placeholder.
        ArrayList names = new ArrayList();

        protected void onPreExecute() {
            super.onPreExecute();

            // Cleared and reseeded on the UI thread before the request, so the placeholder sits at
            // position 0 before any name arrives.
            categories.clear();
            categories.add("Select badge");
            pDialog = new ProgressDialog(LeaderboardActivity.this);
            pDialog.setMessage("Loading...");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            token = "";
            RequestHandler rh = new RequestHandler();

            if (utils.prefs.getString("token", null) != null) {
                token = utils.prefs.getString("token", null);
            }

            String response = rh.performRequest(utils.baseURL + "/api/reward-badges?token=" + token);
            Log.d(utils.LOG_TAG + " badges response", response);

            try {

                JSONArray jsonArray = new JSONArray(response);

                for (int i=0; i<jsonArray.length(); i++) {
                    // A string element gives its value; any other element gives its JSON text.
                    String name = jsonArray.get(i).toString();
                    Log.d(utils.LOG_TAG + " name", name);
                    names.add(name);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // Names go after the placeholder, which keeps the position-0 check in the spinner
            // listener valid.
            categories.addAll(names);
            dataAdapter.notifyDataSetChanged();
            pDialog.dismiss();
        }
    }
}
