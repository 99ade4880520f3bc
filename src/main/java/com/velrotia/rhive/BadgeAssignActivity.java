/*
 * Lets the user pick an employee and assign them a reward badge. onCreate binds the views, sets up
 * an autocomplete employee search and two spinners, one for categories backed by cats and one for
 * badge names backed by filteredBadges, then starts FetchBadges. FetchBadges fills badges in the
 * background and cats on the main thread. Choosing a category rebuilds filteredBadges, and
 * choosing a badge loads its image. Picking a search result sets employeeId, and the assign button
 * starts AssignBadge with the chosen category and badge. Both tasks share the pDialog and jsonStr
 * fields.
 */
package com.velrotia.rhive;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.velrotia.rhive.etc.DelayAutoCompleteTextview;
import com.velrotia.rhive.model.Badge;
import com.velrotia.rhive.model.Suggestion;
import com.velrotia.rhive.model.SuggestionsAdapter;
import com.velrotia.rhive.network.RequestHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BadgeAssignActivity extends AppCompatActivity {
    @Bind(R.id.searchField) DelayAutoCompleteTextview searchField;
    @Bind(R.id.searchProgress) ProgressBar searchProg;
    @Bind(R.id.empName) TextView empName;
    @Bind(R.id.empDesignation) TextView empDesignation;
    @Bind(R.id.empDept) TextView empDept;

    @Bind(R.id.badgeSpinner) Spinner badgeSpinner;
    @Bind(R.id.rewardSpinner) Spinner rewardSpinner;
    @Bind(R.id.sugContainer) LinearLayout sugContainer;

    @Bind(R.id.badgeImage) ImageView badgeImage;
    @Bind(R.id.assignBtn) Button assignBtn;

    Utils utils;
    ProgressDialog pDialog;
    ArrayAdapter<String> arrayAdapter;
    SuggestionsAdapter adapter;

    ArrayAdapter<String> categoriesAdapter;
    ArrayAdapter<String> badgesAdapter;

    /**
     * Holds the latest response of whichever task ran last; both tasks write it and read it back
     * in onPostExecute.
     */
    String jsonStr;
    ArrayList suggestions;
    ArrayList hints;
    /**
     * Every Badge across all categories, while filteredBadges holds only the names for the
     * selected category.
     */
    ArrayList badges;
    ArrayList filteredBadges;
    ArrayList cats;

    /**
     * Both selections start empty, so an assign before any spinner selection sends empty strings.
     */
    String selectedBadge= "";
    String selectedCat= "";
    /**
     * Stays null until a search suggestion is picked, and is sent as it is.
     */
    String employeeId;

    ImageLoader imageLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_badge_assign);

        imageLoader= ImageLoader.getInstance();
        // Must follow setContentView, because binding looks up views in the layout just set.
        ButterKnife.bind(this);

        utils= new Utils(BadgeAssignActivity.this);
        suggestions= new ArrayList();
        hints= new ArrayList();
        cats= new ArrayList();
        badges= new ArrayList();
        filteredBadges= new ArrayList();

        arrayAdapter= new ArrayAdapter<String>(this, android.R.layout.simple_expandable_list_item_1, hints);
        // Suggestions are requested only once at least four characters are typed.
        searchField.setThreshold(4);
        searchField.setAdapter(new SuggestionsAdapter(BadgeAssignActivity.this));
        searchField.setLoadingIndicator(searchProg);
        searchField.setDropDownAnchor(R.id.sugContainer);
        searchField.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Suggestion obj= (Suggestion) parent.getItemAtPosition(position);
                // Clears the search box and shows the chosen employee in the three text fields;
                // only the id is kept for sending.
                searchField.setText("");
                empName.setText(obj.getName());
                empDesignation.setText(obj.getDesignation());
                empDept.setText(obj.getDepartment());
                employeeId= obj.getId();
            }
        });

        // FetchBadges adds the categories to cats in onPostExecute, whose notifyDataSetChanged
        // shows them.
        categoriesAdapter= new ArrayAdapter<String>(this, android.R.layout.simple_expandable_list_item_1, cats);
        categoriesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        rewardSpinner.setAdapter(categoriesAdapter);

        badgesAdapter= new ArrayAdapter<String>(this, android.R.layout.simple_expandable_list_item_1, filteredBadges);
        badgesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        badgeSpinner.setAdapter(badgesAdapter);

        rewardSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Matched against each Badge's category, which FetchBadges took from the server's
                // category "title".
                selectedCat= parent.getSelectedItem().toString();

                // The list is rebuilt on every category change, from the badges of that category.
                filteredBadges.clear();
                for(int i= 0;i<badges.size();i++) {
                    Badge b= (Badge) badges.get(i);

                    // Exact, case-sensitive comparison; a badge whose category differs in any
                    // character never appears.
                    if(b.getCategory().equals(selectedCat))
                        filteredBadges.add(b.getName());
                }

                // Setting the adapter again shows the category's names and selects its first badge
                // afresh, so the badge listener below takes it even at the same position.
                badgeSpinner.setAdapter(badgesAdapter);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        badgeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedBadge= parent.getSelectedItem().toString();

                // There is no break, so every badge named as the selection loads its image, and
                // the last match is the one shown.
                for(int i= 0;i<badges.size();i++) {
                    Badge b= (Badge) badges.get(i);

                    // For example, a pic of "star.png" gives baseURL + "/uploads/star.png".
                    if(b.getName().equals(selectedBadge))
                        imageLoader.displayImage(utils.baseURL + "/uploads/" + b.getPic(), badgeImage);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Started last, after the adapters and listeners exist, so the notify in onPostExecute
        // reaches a set-up spinner.
        new FetchBadges().execute();
    }

    @OnClick(R.id.assignBtn) void onClick(View v) {
        if (v == assignBtn) {
            Log.d(utils.LOG_TAG + " assign", "clicked");

            String cat, bage;

            try {
                cat= URLEncoder.encode(selectedCat, "UTF-8").replace("+", "%20");
                bage= URLEncoder.encode(selectedBadge, "UTF-8").replace("+", "%20");

                // Category then badge, read back in doInBackground as params[0] and params[1].
                new AssignBadge().execute(selectedCat, selectedBadge);

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Adds a badge to the list of available badges.
    */
    private void createBadges(String cat, String badge, String pic, int point) {
        // Called from FetchBadges.doInBackground, so badges grows on the worker thread.
        Badge o= new Badge(cat, badge, pic, point);
        badges.add(o);
    }

    private void createSuggestions(String user, String fb, String about) {
        Suggestion o= new Suggestion(user, fb, about);
        suggestions.add(o);
    }

    private class AssignBadge extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog= new ProgressDialog(BadgeAssignActivity.this);
            pDialog.setMessage("Sending...");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // An empty token is sent when none is stored.
            String token= utils.prefs.getString("token", "");
            RequestHandler h= new RequestHandler();
            HashMap<String, String> map= new HashMap<String, String>();
            map.put("employeeId", employeeId);
            map.put("bType", params[0]);
            map.put("badge",params[1]);

            // The map goes with the request as its data; the token travels in the query string.
            jsonStr= h.performRequest(utils.baseURL+"/api/assign-badge?token="+token, map);
            Log.d(utils.LOG_TAG + " badgeAssign URL", utils.baseURL+"/api/assign-badge?token=***");
            Log.d(utils.LOG_TAG + " badgeAssign response", jsonStr);

            return jsonStr;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // Any response containing the text "OK" counts as success, for example
            // {"status":"OK"}.
            if(jsonStr.contains("OK")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(BadgeAssignActivity.this);
                builder.setMessage("Badge assigned successfully")
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                // Closing the activity on confirmation returns the user to the
                                // previous screen.
                                BadgeAssignActivity.this.finish();
                            }
                        });

                final AlertDialog alert = builder.create();
                alert.show();
            }
            else {
                AlertDialog.Builder builder = new AlertDialog.Builder(BadgeAssignActivity.this);
                builder.setMessage("Sending failed. Please try again after a while")
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            // Only closes the dialog, leaving the employee and selections in place
                            // for another try.
                            public void onClick(final DialogInterface dialog, final int id) {
                            }
                        });

                final AlertDialog alert = builder.create();
                alert.show();
            }

            // Dismissed after the result dialog is shown, on both branches.
            pDialog.dismiss();
        }
    }

    private class FetchBadges extends AsyncTask<Void, Void, Void> {
        // The categories read in the background, added to cats by onPostExecute.
        ArrayList names = new ArrayList();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pDialog= new ProgressDialog(BadgeAssignActivity.this);
            pDialog.setMessage("Loading...");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            String token= utils.prefs.getString("token", "");
            RequestHandler h= new RequestHandler();
            jsonStr= h.performRequest(utils.baseURL+"/api/permitted-reward-badges?token="+token);

            Log.d(utils.LOG_TAG + " permitted badges URL", utils.baseURL+"/api/permitted-reward-badges?token=***");
            Log.d(utils.LOG_TAG + " perm badges response", jsonStr);

            try {
                // The response is an array of categories, each with a "title" and a "badges" array
                // of objects with title, point and icon.
                JSONArray json= new JSONArray(jsonStr);

                for(int i= 0;i<json.length();i++) {
                    JSONObject obj= json.getJSONObject(i);

                    String rewardCat= obj.optString("title");
                    Log.d(utils.LOG_TAG + " rewardTitle", rewardCat);
                    // The name is added before its badges are read, so if the third category lacks
                    // "badges", getJSONArray throws. The first two categories stay complete, the
                    // third appears with no badges, and any later categories are skipped.
                    names.add(rewardCat);

                    JSONArray achs= obj.getJSONArray("badges");

                    for(int j= 0;j<achs.length();j++) {
                        JSONObject achsJson= achs.getJSONObject(j);

                        String badgeTitle= achsJson.optString("title");
                        Log.d(utils.LOG_TAG + " badgeTitle", badgeTitle);

                        // optInt gives 0 when "point" is missing or not a number.
                        int badgePoint = achsJson.optInt("point");
                        Log.d(utils.LOG_TAG + " badgePoint", badgePoint + "");

                        String badgeIcon = achsJson.optString("icon");
                        Log.d(utils.LOG_TAG + " badgeIcon", badgeIcon);

                        createBadges(rewardCat, badgeTitle, badgeIcon, badgePoint);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // Added on the main thread, where the spinner's adapter reads cats.
            cats.addAll(names);
            categoriesAdapter.notifyDataSetChanged();

            // An unparsable response leaves the category spinner empty and shows this toast.
            if(!utils.isJSONValid(jsonStr))
                Toast.makeText(BadgeAssignActivity.this, "Unable to retrieve badges", Toast.LENGTH_LONG).show();

            pDialog.dismiss();
        }
    }
}
