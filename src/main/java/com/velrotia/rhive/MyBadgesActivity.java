/*
 * Shows the user's earned badges, filtered by a category chosen in a spinner. onCreate starts
 * FetchCategories, which loads the category names into the spinner after a "Select badge"
 * placeholder. Its onPostExecute then starts FetchLeaders, which loads the badge history into the
 * badges list. One progress dialog stays open across both requests: it is opened in
 * FetchCategories and closed in FetchLeaders. Picking a spinner entry copies the matching badges
 * into selectedBadges and shows them through a new adapter.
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

import com.velrotia.rhive.model.Badge;
import com.velrotia.rhive.model.MyBadgesAdapter;
import com.velrotia.rhive.network.RequestHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyBadgesActivity extends AppCompatActivity {
    String jsonStr = "";
    @Bind(R.id.badgeSpinner)
    Spinner badgeSpinner;
    @Bind(R.id.leaderList)
    ListView leaderList;
    @Bind(R.id.listTitle)
    TextView listTitle;

    /**
     * Created in FetchCategories.onPreExecute and dismissed in FetchLeaders.onPostExecute, so
     * FetchLeaders must run after FetchCategories has shown it.
     */
    ProgressDialog pDialog;

    /**
     * badges holds every fetched badge. selectedBadges holds the subset shown after a spinner
     * pick, rebuilt from badges each time.
     */
    ArrayList badges;
    ArrayList selectedBadges;
    ArrayList categories;
    ArrayAdapter<String> dataAdapter;
    MyBadgesAdapter adapter;

    String badgeType;
    String response;
    String token;
    String selectedBadge;

    Utils utils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leaderboard);
        ButterKnife.bind(this);
        listTitle.setText("MY ACHIEVEMENTS");
        utils = new Utils(this);
        badges = new ArrayList();
        selectedBadges = new ArrayList();
        // The first adapter is backed by badges itself. FetchLeaders refills that same list and
        // calls notifyDataSetChanged to show the results.
        adapter = new MyBadgesAdapter(this, badges,this);
        leaderList.setAdapter(adapter);

        categories = new ArrayList();
        dataAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, categories);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        badgeSpinner.setAdapter(dataAdapter);

        badgeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The chosen category text, compared below with each Badge's type.
                selectedBadge = parent.getItemAtPosition(position).toString();
                selectedBadges.clear();
                // If badges is still empty (for example on the spinner's first callback before
                // FetchLeaders finishes), the list shown is left unchanged. Position 0, the
                // "Select badge" placeholder, keeps every badge.
                if(!badges.isEmpty()){
                    Log.d(utils.LOG_TAG + " spinner", "badges not empty");
                    for(int i=0;i<badges.size();i++){
                        Badge badge = (Badge) badges.get(i);
                        // Example: with spinner entries "Select badge" and "Gold", position 1
                        // keeps only badges whose getType() equals "Gold". Position 0 keeps all of
                        // them.
                        if(position == 0 || badge.getType().equals(selectedBadge)){
                            Log.d(utils.LOG_TAG + " spinner", "badges type equal");
                            selectedBadges.add(badge);
                        }
                    }
                    // The new adapter shows the filtered copy, while badges stays the full set for
                    // later picks.
                    adapter = new MyBadgesAdapter(MyBadgesActivity.this, selectedBadges, MyBadgesActivity.this);
                    leaderList.setAdapter(adapter);

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Starts the load chain; FetchLeaders is only started from FetchCategories.onPostExecute.
        new FetchCategories().execute();
    }

    /**
     * The helper takes the picture before the points, but Badge's constructor takes points before
     * the picture. The arguments are reordered here.
     */
    private void createBadges(ArrayList list, String name, String pic ,int points,String desc,String type ) {
        Badge badge = new Badge(name,points,pic,desc,type);
        list.add(badge);
    }

    private class FetchLeaders extends AsyncTask<String, Void, Void> {
        // Filled in the background; onPostExecute puts these badges in place of the shown ones.
        ArrayList fetched = new ArrayList();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... params) {
            // The token is reset and then read from preferences. Without a stored token the
            // request is sent with an empty token value.
            token = "";
            RequestHandler rh = new RequestHandler();
            if (utils.prefs.getString("token", null) != null)
                token = utils.prefs.getString("token", null);
            if(badgeType!=null){
                try {
                    // URLEncoder writes spaces as "+". The replace turns, for example, "Top
                    // Seller" into "Top%20Seller".
                    badgeType = URLEncoder.encode(params[0], "UTF-8").replace("+", "%20");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            // The response is expected to be a JSON object with a "badges" array.
            String response = rh.performRequest(utils.baseURL +"/api/my-badge-history?token="+ token );
            Log.d(utils.LOG_TAG + " mybadges URL", utils.baseURL + "/api/my-badge-history");
            Log.d(utils.LOG_TAG + " mybadges response", response);

            try {
                // A JSONException, such as a malformed body or no "badges" key, is printed and
                // ends parsing. Badges already added to fetched are kept.
                JSONObject obj = new JSONObject(response);
                JSONArray jarr = obj.getJSONArray("badges");
                for(int i=0;i<jarr.length();i++){
                    JSONObject dJObject = jarr.getJSONObject(i);
                    // The opt getters return "" or 0 for missing keys, so an entry with missing
                    // fields still becomes a Badge.
                    String badgeTitle = dJObject.optString("badge");
                    Log.d(utils.LOG_TAG + " badgeTitle", badgeTitle);
                    String badgeImage = dJObject.optString("badgeImage");
                    Log.d(utils.LOG_TAG + " badgeImage", badgeTitle);
                    int badgePoints = dJObject.optInt("point");
                    Log.d(utils.LOG_TAG + " badgePoints", "" + badgePoints);
                    String desc = dJObject.optString("desc");
                    Log.d(utils.LOG_TAG +" desc",desc);
                    String bType = dJObject.optString("bType");
                    Log.d(utils.LOG_TAG +" type",bType);
                    // An empty image name keeps the picture empty. Otherwise, for example,
                    // "gold.png" becomes baseURL + "/uploads/gold.png".
                    if(badgeImage.equals("")){
                        createBadges(fetched, badgeTitle,"",badgePoints,desc,bType);
                    }
                    else{
                        createBadges(fetched, badgeTitle, utils.baseURL+"/uploads/" + badgeImage, badgePoints,desc,bType);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // This runs on the UI thread. clear plus addAll replaces the contents in place, so the
            // list object shared with the first adapter stays the same.
            badges.clear();
            badges.addAll(fetched);
            adapter.notifyDataSetChanged();
            pDialog.dismiss();
        }
    }

    private class FetchCategories extends AsyncTask {
        // Filled in the background; onPostExecute adds these names after the placeholder.
        ArrayList names = new ArrayList();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The placeholder goes first so that position 0 in the spinner listener means "show
            // all badges".
            categories.clear();
            categories.add("Select badge");
            pDialog = new ProgressDialog(MyBadgesActivity.this);
            pDialog.setMessage("Loading...");
            // The dialog can't be cancelled, so the screen stays blocked until FetchLeaders
            // dismisses it.
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            token = "";
            RequestHandler rh = new RequestHandler();
            if (utils.prefs.getString("token", null) != null)
                token = utils.prefs.getString("token", null);
            // The response is expected to be a top-level JSON array. Each element's toString
            // becomes a name, so ["Gold","Silver"] adds Gold and Silver.
            String response = rh.performRequest(utils.baseURL + "/api/reward-badges?token=" + token);
            Log.d(utils.LOG_TAG + " badges response", response);


            try {
                JSONArray jarr = new JSONArray(response);

                for(int i=0;i<jarr.length();i++){
                    String name = jarr.get(i).toString();
                    Log.d(utils.LOG_TAG + " name", name);
                    names.add(name);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            categories.addAll(names);
            dataAdapter.notifyDataSetChanged();
            // Chained here so the categories arrive before the badges and the shared dialog is
            // already showing.
            new FetchLeaders().execute();

        }

    }
}
