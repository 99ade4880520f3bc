/*
 * Shows a list of rated goal items (target, floor, ceiling, supervisor and own ratings and
 * comments) and lets the user open one item or a review screen. On view creation, when the network
 * is up, it starts two background tasks in this order: one downloads the items and builds the
 * list, the other asks the server whether a review is allowed. Both tasks read the login token
 * from shared preferences and write into shared fragment fields. The list task shows the progress
 * dialog and creates the header's review button, while the status task makes that button visible
 * and dismisses the dialog. Tapping a row copies that entry's fields into a bundle for the
 * single-item screen, and the header button passes the review date and permission to the review
 * screen.
 */
package com.velrotia.rhive;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velrotia.rhive.model.PMS;
import com.velrotia.rhive.model.PmsAdapter;
import com.velrotia.rhive.network.RequestHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PmsFragment extends Fragment implements AdapterView.OnItemClickListener {
    ListView pmsList;
    /**
     * Flat list of entries in display order, shared by the parser and the adapter: section
     * headings and their items sit in one sequence, so entry i appears at list position i + 1,
     * after the header.
     */
    List pmsItems;
    PMS item;
    /**
     * Array whose elements are parsed for sections: the first element's reviews array when that
     * has entries, otherwise the whole response array.
     */
    JSONArray arr;
    JSONObject obj;
    //ProgressDialog is responsible for showing loading progress
    ProgressDialog pDialog;
    //the server response
    String response;
    PmsAdapter adapter;
    FragmentManager fragmentManager;
    /**
     * One instance of each screen is made per view creation and reused on every tap, with fresh
     * arguments each time.
     */
    PmsSingleFragment sFrag;
    MidreviewFragment mrFrag;
    Utils utils;
    int sectionCount = 0;
    int titleCount = 0;
    String token;
    Button reviewBtn;
    /**
     * These stay null until the status response parses as a JSON object; after that, optBoolean
     * sets them to false for any absent key.
     */
    Boolean allowed, ovAllowed;
    String id;
    String empId;
    String tDate;
    /**
     * They start empty so that the footer can call isEmpty even when the list response failed to
     * parse.
     */
    String dgp = "";
    String rgp = "";

    ArrayList<String> list = new ArrayList<String>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //creating an inflate for inflating view
        View v = inflater.inflate(R.layout.fragment_pms, container, false);
        utils = new Utils(getActivity());
        //accessing the fragment manager, we need it for loading the PMS single fragment
        fragmentManager = getFragmentManager();
        mrFrag = new MidreviewFragment();
        sFrag = new PmsSingleFragment();
        //updating the view
        pmsList = (ListView) v.findViewById(R.id.pmsList);
        pmsItems = new ArrayList();
        String url = getActivity().getResources().getString(R.string.sample_text);
        // Without network neither task starts, so no dialog appears and the list gets no header,
        // footer or adapter.
        if (Utils.isNetworkAvailable(getActivity())) {
            //calling the backend server
            PmsFetcher fetcher = new PmsFetcher();
            fetcher.execute();
            ReviewStatusFetcher reviewFetcher = new ReviewStatusFetcher();
            reviewFetcher.execute();
        } else {
            Toast.makeText(getActivity(), "Network unavailable", Toast.LENGTH_SHORT).show();
        }
        //resetting the count
        sectionCount = 0;
        titleCount = 0;
        //setting the item selected function
        pmsList.setOnItemClickListener(this);
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A load still on its way when the screen goes would leave its dialog showing.
        if (pDialog != null && pDialog.isShowing()) pDialog.dismiss();
    }

    void createPms(String title) {
        item = new PMS(title);
        pmsItems.add(item);
    }

    void createPms(String title, String target, String floor, String ceiling, String superRating, String userRating, String superText, String userText, String heading) {
        item = new PMS(title, target, floor, ceiling, superRating, userRating, superText, userText, true, heading);
        pmsItems.add(item);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long rowId) {
        TextView text = (TextView) view.findViewById(R.id.serialText);
        String num = text.getText().toString().trim();
        TextView text2 = (TextView) view.findViewById(R.id.titleText);
        String topic = text2.getText().toString().trim();
        // Header and footer are added as non-selectable, so taps on them never reach this method,
        // and position 1 maps to entry 0.
        Bundle data = new Bundle();
        // the list has a header view, so positions are shifted by one
        PMS item = (PMS) pmsItems.get(position - 1);

        // These keys must match the ones PmsSingleFragment reads in onCreateView.
        data.putString("number", num);
        data.putString("topic", topic);
        data.putString("ceiling", item.getCeiling());
        data.putString("target", item.getTarget());
        data.putString("floor", item.getFloor());
        data.putString("eRating", item.getUserRating());
        data.putString("sRating", item.getSuperRating());
        data.putString("sComment", item.getSuperText());
        data.putString("eComment", item.getUserText());
        data.putString("heading", item.getHeading());

        Log.d(utils.LOG_TAG + " heading", "item= " + position + " heading: " + item.getHeading());

        // Replacing content_frame and adding the transaction to the back stack lets Back return to
        // this list.
        sFrag.setArguments(data);
        fragmentManager.beginTransaction()
                .addToBackStack(null)
                .replace(R.id.content_frame, sFrag)
                .commit();
    }

    /**
     * Raw AsyncTask that asks whether a review is open; it writes its results into fragment fields
     * instead of returning them.
     */
    private class ReviewStatusFetcher extends AsyncTask {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            //get the login token
            token = "";
            RequestHandler rh = new RequestHandler();
            if (utils.prefs.getString("token", null) != null)
                token = utils.prefs.getString("token", null);
            // The timezone offset is sent as a fixed value rather than read from the device.
            response = rh.performRequest(utils.baseURL + "/api/pms-and-developments/is-review-allowed?token=" + token + "&timezoneOffset=-360");

            Log.d(utils.LOG_TAG + " reviewStatus", "response " + response);

            JSONObject obj;

            try {
                // A body that is not a JSON object throws here, which leaves allowed and ovAllowed
                // null, so the button is left as inflated.
                obj = new JSONObject(response);
                allowed = obj.optBoolean("allowed");
                ovAllowed = obj.optBoolean("overallAllowed");
                id = obj.optString("_id");
                empId = obj.optString("empId");
                tDate = obj.optString("tdate");
                // The review id is stored in preferences; commit writes it synchronously on this
                // background thread.
                utils.editor.putString("reviewId", id);
                utils.editor.commit();

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // Once the fragment is detached, neither the button nor the dialog is touched.
            if (!isAdded()) return;
            //showing the review button when the review is allowed
            if (ovAllowed != null && ovAllowed) {
                reviewBtn.setVisibility(View.VISIBLE);
            }
            // This task is the one that closes the dialog the list task showed.
            pDialog.dismiss();
        }
    }

    /**
     * Downloads the item tree and flattens it into pmsItems on the background thread, then builds
     * the header, footer and adapter on the UI thread.
     */
    private class PmsFetcher extends AsyncTask<Void, Void, Void> {
        private boolean hasReview;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            //showing a progress dialog
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Loading...");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            //get the login token
            token = utils.prefs.getString("token", "");
            RequestHandler rh = new RequestHandler();
            String response = rh.performRequest(utils.baseURL + "/api/pms-and-developments?token=" + token);

            Log.d(utils.LOG_TAG + " response", response);

            JSONArray parent;
            JSONObject obj, jObj;
            JSONArray tempArr;

            try {
                parent = new JSONArray(response);
                // An empty response array throws here; the exception is caught and the list stays
                // empty, but onPostExecute still adds the header, footer and adapter.
                jObj = parent.getJSONObject(0);
                // Example: [{"reviews":[a,b]}] walks a and b, while [x,y] with no reviews walks x
                // and y themselves.
                tempArr = jObj.optJSONArray("reviews");
                if (tempArr != null && tempArr.length() > 0) {
                    arr = tempArr;
                } else
                    arr = parent;

                for (int i = 0; i < (arr.length()); i++) {
                    obj = arr.optJSONObject(i);

                    // optString gives an empty string for a missing key, so dgp ends up as the
                    // first element's value or empty; it is read from jObj, not from the element
                    // being walked.
                    if (jObj.optString("dgp") != null) {
                        dgp = !jObj.optString("dgp").isEmpty() ? jObj.optString("dgp") : "";
                        Log.d(utils.LOG_TAG + " dgp", dgp);
                    }
                    if (jObj.optString("rgp") != null) {
                        rgp = !jObj.optString("rgp").isEmpty() ? jObj.optString("rgp") : "";
                        Log.d(utils.LOG_TAG + " rgp", rgp);
                    }

                    // Each element contributes its sections in this fixed order, which is the
                    // order they appear in the list.
                    parseSections(obj, "firstItem");
                    parseSections(obj, "secondItem");
                    parseSections(obj, "thirdItem");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The steps below need getActivity, so nothing is built once the fragment is detached.
            if (!isAdded()) return;
            Log.d(utils.LOG_TAG + " list size", "" + pmsItems.size());
            //resetting the count
            sectionCount = 0;
            titleCount = 0;

            //adding the header
            View header = getActivity().getLayoutInflater().inflate(R.layout.header_layout, null);
            reviewBtn = (Button) header.findViewById(R.id.reviewButton);
            reviewBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openReviewPage();
                }
            });

            // Add the header before setting the adapter.
            pmsList.addHeaderView(header, null, false);

            //adding the footer
            View footer = getActivity().getLayoutInflater().inflate(R.layout.footer_layout, null);
            TextView dText = (TextView) footer.findViewById(R.id.dgpText);
            TextView rText = (TextView) footer.findViewById(R.id.rgpText);
            View u1 = footer.findViewById(R.id.underline1);
            View u2 = footer.findViewById(R.id.underline2);
            // An empty value hides both its text and its underline, so no blank line is left in
            // the footer.
            if (dgp.isEmpty()) {
                dText.setVisibility(View.GONE);
                u1.setVisibility(View.GONE);
            } else
                dText.setText(dgp);

            if (rgp.isEmpty()) {
                rText.setVisibility(View.GONE);
                u2.setVisibility(View.GONE);
            } else
                rText.setText(rgp);

            // Add the footer before setting the adapter.
            pmsList.addFooterView(footer, null, false);

            //creating and adding the adapter
            adapter = new PmsAdapter(getActivity(), pmsItems);
            pmsList.setAdapter(adapter);
        }
    }

    /**
     * Opens the review screen with the review date and permission taken from the status task.
     * allowed is unboxed here; the same parse that sets ovAllowed also sets it, and the status
     * task makes the button visible only when ovAllowed is true.
     */
    private void openReviewPage() {
        Bundle data = new Bundle();
        data.putString("tDate", tDate);
        data.putBoolean("allowed", allowed);
        mrFrag.setArguments(data);
        fragmentManager.beginTransaction()
                .addToBackStack(null)
                .replace(R.id.content_frame, mrFrag)
                .commit();
    }

    /**
     * Adds one section's entries: a heading entry when the section has a non-empty heading, then
     * one full entry for each key from item1 to item7, in that order; any other keys are ignored.
     * Example: {heading:"A", item1:{…}, item3:{…}} adds three entries, the heading plus two rows
     * whose heading field is "A". With no heading, only the rows are added, each with an empty
     * heading field.
     */
    private void parseSections(JSONObject obj, String item) throws JSONException {
        JSONObject temp, temp2;

        if (obj != null && obj.has(item)) {
            temp = obj.optJSONObject(item);

            String heading = temp.optString("heading");
            if (!heading.isEmpty())
                createPms(heading);

            if (temp.has("item1")) {
                temp2 = temp.optJSONObject("item1");
                parseItems("", temp2, heading);
            }
            if (temp.has("item2")) {
                temp2 = temp.optJSONObject("item2");
                parseItems("", temp2, heading);
            }
            if (temp.has("item3")) {
                temp2 = temp.optJSONObject("item3");
                parseItems("", temp2, heading);
            }
            if (temp.has("item4")) {
                temp2 = temp.optJSONObject("item4");
                parseItems("", temp2, heading);
            }
            if (temp.has("item5")) {
                temp2 = temp.optJSONObject("item5");
                parseItems("", temp2, heading);
            }
            if (temp.has("item6")) {
                temp2 = temp.optJSONObject("item6");
                parseItems("", temp2, heading);
            }
            if (temp.has("item7")) {
                temp2 = temp.optJSONObject("item7");
                parseItems("", temp2, heading);
            }
        }
    }

    /**
     * Builds one entry from an item object. A non-empty heading gives a heading-only entry;
     * otherwise it makes a full entry whose heading field is the section header. Fields missing
     * from the object stay empty strings.
     */
    public void parseItems(String heading, JSONObject itemObj, String header) {
        String title = "", floor = "", target = "", ceiling = "", eRating = "", eComment = "", sRating = "", sComment = "";

        if (itemObj != null) {
            try {
                if (itemObj.has("title")) {
                    title = (itemObj.getString("title"));
                    Log.d(utils.LOG_TAG + " title", title);
                }
                if (itemObj.has("floor")) {
                    floor = (itemObj.getString("floor"));
                    Log.d(utils.LOG_TAG + " floor", floor);
                }
                // The "celling" key fills the ceiling field.
                if (itemObj.has("celling")) {
                    ceiling = (itemObj.getString("celling"));
                    Log.d(utils.LOG_TAG + " ceiling", ceiling);
                }
                if (itemObj.has("target")) {
                    target = (itemObj.getString("target"));
                    Log.d(utils.LOG_TAG + " target", target);
                }

                // Mid-review ratings and comments are nested one level down; a missing or
                // non-object review leaves its two fields empty.
                if (itemObj.optJSONObject("employeeMidReview") != null) {
                    JSONObject eReview = itemObj.optJSONObject("employeeMidReview");
                    if (eReview.has("rating")) {
                        eRating = (eReview.getString("rating"));
                        Log.d(utils.LOG_TAG + " eRating", eRating);
                    }
                    if (eReview.has("comment")) {
                        eComment = (eReview.getString("comment"));
                        Log.d(utils.LOG_TAG + " eComment", eComment);
                    }
                }

                if (itemObj.optJSONObject("supervisorMidReview") != null) {
                    JSONObject sReview = itemObj.optJSONObject("supervisorMidReview");
                    if (sReview.has("rating")) {
                        sRating = sReview.getString("rating");
                        Log.d(utils.LOG_TAG + " sRating", sRating);
                    }

                    if (sReview.has("comment")) {
                        sComment = (sReview.getString("comment"));
                        Log.d(utils.LOG_TAG + " sComment", sComment);
                    }
                }

                // The entry is added only after every read has succeeded, so a JSONException above
                // skips this item entirely while its siblings still parse.
                if (!heading.isEmpty())
                    createPms(heading);
                else
                    createPms(title, target, floor, ceiling, sRating, eRating, sComment, eComment, header);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    //this code is for setting the listview height according to the items
    public static boolean setListViewHeightBasedOnItems(ListView listView) {
        // Sizes the list to show every adapter row without scrolling; it returns false and changes
        // nothing when no adapter is set.
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter != null) {
            int numberOfItems = listAdapter.getCount();

            // Get total height of all items.
            int totalItemsHeight = 0;
            // measure(0, 0) passes unspecified specs, so each row reports its natural height.
            // Example: three rows of 100 px with a 2 px divider give 300 + 2 × 2 = 304 px.
            for (int itemPos = 0; itemPos < numberOfItems; itemPos++) {
                View item = listAdapter.getView(itemPos, null, listView);
                item.measure(0, 0);
                totalItemsHeight += item.getMeasuredHeight();
            }

            // Get total height of all item dividers.
            int totalDividersHeight = listView.getDividerHeight() *
                    (numberOfItems - 1);

            // Set list height.
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = totalItemsHeight + totalDividersHeight;

            listView.setLayoutParams(params);
            listView.requestLayout();

            return true;

        } else {
            return false;
        }
    }
}
