/*
 * Shows the reviewees a user can review and opens performance pages for them in MidReview.
 * onCreateView reads the end date and the allowed flag from the arguments, reads the review id and
 * token from preferences, and starts a PendingRequestFetcher; a swipe starts another. The fetcher
 * shows a blocking dialog and downloads the reviewers JSON off the main thread. It turns each item
 * into a row with createReviewers, then on the main thread swaps the rows into arr, builds a fresh
 * MidReviewAdapter from them and resizes the list. onItemClick looks rows up in arr by position,
 * so arr and the adapter are replaced together.
 */
package com.velrotia.rhive;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velrotia.rhive.model.MidReviewAdapter;
import com.velrotia.rhive.network.RequestHandler;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the reviewers returned by the server. Tapping a row opens that reviewee's performance page
 * in MidReview, and the review button opens the user's own page.
 */
public class MidreviewFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Rows on screen. onItemClick indexes this with the clicked position, so it must be the array
     * the current adapter was built from.
     */
    JSONArray arr;
    FragmentManager fragmentManager;
    String token;
    String revId;
    Button reviewBtn;
    String type = "";
    /**
     * id, reId, empId, empName and emPic are working values that the fetcher overwrites for each
     * JSON item on its background thread.
     */
    String id = "";
    String reId;
    String empId;
    /**
     * Set in onPostExecute from the stored "reviweeId" key, which holds the employeeId of the last
     * fetched item that had one.
     */
    String revieweeId;
    String empName = "";
    String emPic;
    String start = "";
    String end = "";
    String note = "";
    String date = "";
    String reject = "";
    String pic = "";
    String band = "";
    String myDate = "";
    String status = "";
    String diff = "";
    String days = "";
    SwipeRefreshLayout swipeContainer;
    RelativeLayout myRevContainer, rlayout, rlayout1, pendingReqListContainer;
    LinearLayout myReqHeader;
    Utils utils;
    TextView reviewEnd;
    ProgressDialog pDialog;
    String tDate;
    Boolean allowed;
    List reviewPending;
    ListView pendingRequestList;
    MidReviewAdapter adapter;
    int primaryDark, primaryRed, gray, green;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_midreview, container, false);
        // arr holds the shown rows. Each load fills an array of its own, because createReviewers
        // only appends, and puts it in arr's place when it returns.
        arr = new JSONArray();

        // getArguments must not be null here. A missing "allowed" key reads as false, which hides
        // the review button and the end date; a missing "tDate" shows as "Ends on null".
        tDate = getArguments().getString("tDate");
        allowed = getArguments().getBoolean("allowed");
        reviewEnd = (TextView) v.findViewById(R.id.reviewEnd);
        reviewBtn = (Button) v.findViewById(R.id.reviewButton);
        reviewEnd.setText("Ends on " + tDate);

        if (!allowed) {
            reviewBtn.setVisibility(View.GONE);
            reviewEnd.setVisibility(View.GONE);
        } else {
            reviewBtn.setVisibility(View.VISIBLE);
            reviewEnd.setVisibility(View.VISIBLE);
        }

        myReqHeader = (LinearLayout) v.findViewById(R.id.myReqHeader);


        myRevContainer = (RelativeLayout) v.findViewById(R.id.myRevContainer);
        pendingReqListContainer = (RelativeLayout) v.findViewById(R.id.pendingReqListContainer);
        utils = new Utils(getActivity());
        // When a key is absent the field stays null, and the URLs built from it later contain the
        // text null in its place.
        if (utils.prefs.getString("reviewId", null) != null) {
            revId = utils.prefs.getString("reviewId", "");
            Log.d(utils.LOG_TAG + " reviewId", revId);
        }
        if (utils.prefs.getString("token", null) != null) {
            token = utils.prefs.getString("token", "");
        }
        fragmentManager = getFragmentManager();

        pendingRequestList = (ListView) v.findViewById(R.id.pendingRequestList);
        // onPreExecute runs here on the main thread, but onPostExecute runs only after this method
        // has returned, so the views assigned below exist when it uses them.
        new PendingRequestFetcher().execute();

        pendingRequestList.setOnItemClickListener(this);
        reviewBtn.setOnClickListener(this);

        swipeContainer = (SwipeRefreshLayout) v.findViewById(R.id.swipeContainer);
        // These are resource ids, not color values, which is what setColorSchemeResources expects.
        primaryDark = R.color.colorPrimaryDark;
        primaryRed = R.color.colorPrimary;
        gray = R.color.semiDarkGray;
        green = R.color.robiGreen;

        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is turned on here and turned off by the delayed post below after a
                // fixed 3000 ms, whether or not the load has finished; the progress dialog covers
                // the load itself.
                swipeContainer.setRefreshing(true);
                // The shown rows stay until the load returns and replaces them.
                if(utils.isNetworkAvailable(getActivity())){
                    new PendingRequestFetcher().execute();
                }else{
                    Toast.makeText(getActivity(),"Network unavailable", Toast.LENGTH_LONG).show();
                }

                (new Handler()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Stop animation (This will be after 3 seconds)
                        swipeContainer.setRefreshing(false);
                    }
                }, 3000); // Delay in millis
            }
        });
        swipeContainer.setColorSchemeResources(primaryDark, primaryRed, gray, green);
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A load still on its way when the screen goes would leave its dialog showing.
        if (pDialog != null && pDialog.isShowing()) pDialog.dismiss();
    }

    /**
     * Sizes a list to show every row at once by measuring each row and adding the dividers. For
     * example, 3 rows of 60 px with a 2 px divider give 3*60 + 2*2 = 184 px. Returns false,
     * leaving the list unchanged, only when no adapter is set.
     */
    public static boolean setListViewHeightBasedOnItems(ListView listView) {


        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter != null) {

            int numberOfItems = listAdapter.getCount();

            // Get total height of all items.
            int totalItemsHeight = 0;
            for (int itemPos = 0; itemPos < numberOfItems; itemPos++) {
                // A null convertView makes the adapter build a new row view for each position,
                // used here only to measure it.
                View item = listAdapter.getView(itemPos, null, listView);
                // A measure spec of 0 is UNSPECIFIED, so each row reports its natural height
                // without being limited by the list's width.
                item.measure(0, 0);
                totalItemsHeight += item.getMeasuredHeight();
            }

            // Get total height of all item dividers.
            int totalDividersHeight = listView.getDividerHeight() *
                    (numberOfItems - 1);

            // Set list height.
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            // n rows have n-1 gaps between them, each one getDividerHeight high.
            params.height = totalItemsHeight + totalDividersHeight;
            listView.setLayoutParams(params);
            listView.requestLayout();

            return true;

        } else {
            return false;
        }

    }

    /**
     * Appends one row to the array given, which becomes arr. onItemClick reads the "revId" and
     * "revieweeId" keys back by the same names.
     */
    private void createReviewers(JSONArray arr, String id, String name, String pic, String reId, String revieweeId) {
        // A JSONException drops only this row: nothing is appended and the caller goes on with the
        // next item.
        JSONObject obj = new JSONObject();
        try {
            obj.put("id", id);
            obj.put("name", name);
            obj.put("pic", pic);
            obj.put("revId", reId);
            obj.put("revieweeId", revieweeId);
            arr.put(obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View view) {

        if (view == reviewBtn) {
            if(utils.isNetworkAvailable(getActivity())) {
                Bundle args = new Bundle();
                // Opens the user's own page. The review id comes from preferences, and the
                // timezoneOffset is fixed at -360.
                args.putString("url", utils.baseURL + "/my-performance?reviewId=" + revId + "&timezoneOffset=-360&token=" + token);

                startActivity(new Intent(getActivity(), MidReview.class).putExtras(args));
            }
            else{
                Toast.makeText(getActivity(),"Network unavailable", Toast.LENGTH_SHORT).show();
            }
        }

    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Empty defaults: if arr has no object at position i, the URL is built with an empty
        // reviewee id and reviewId.
        String rId = "";
        String revweeId = "";
        try {
            JSONObject obj = arr.getJSONObject(i);
            rId = obj.optString("revId");
            revweeId = obj.optString("revieweeId");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Bundle args = new Bundle();
        // Example: revieweeId "e7" and revId "r2" give baseURL +
        // "/individual-performance/e7?reviewId=r2&timezoneOffset=-360&token=" + token.
        args.putString("url", utils.baseURL + "/individual-performance/" + revweeId + "?reviewId=" + rId + "&timezoneOffset=-360&token=" + token);
        if(utils.isNetworkAvailable(getActivity())) {
            startActivity(new Intent(getActivity(), MidReview.class).putExtras(args));
        }else{
            Toast.makeText(getActivity(),"Network unavailable", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Each run loads the reviewers once. The fragment starts one from onCreateView and another on
     * each swipe refresh while the network is available. Its own rows array keeps a run's results
     * apart from arr until onPostExecute.
     */
    private class PendingRequestFetcher extends AsyncTask<Void, Void, Void> {
        // The rows fetched, put in arr's place on the main thread in onPostExecute.
        private JSONArray rows = new JSONArray();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The dialog cannot be cancelled by the user and is dismissed only in onPostExecute,
            // or in onDestroyView when the screen goes first.
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Loading...");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            RequestHandler rh = new RequestHandler();
            // Runs on the background thread, so the network call does not block the UI.
            String fetchedJson = rh.performRequest(utils.baseURL+"/api/pms-and-developments/reviewers?token="+token);
            Log.d(utils.LOG_TAG + " reviewers response", fetchedJson);

            JSONArray json = null;
            try {
                // If the response is not a JSON array, nothing is added. If an item fails partway
                // through, items parsed before it stay in rows.
                json = new JSONArray(fetchedJson);

                for(int i = 0; i < json.length(); i++) {

                    // Reset for each item, so a key missing from one item yields an empty string
                    // instead of the previous item's value.
                    empId = "";
                    empName = "";
                    emPic = "";
                    reId = "";
                    id = "";
                    JSONObject obj = json.getJSONObject(i);

                    if( obj.has("reviewId")){
                        reId = obj.getString("reviewId");
                        Log.d(utils.LOG_TAG + " reviewId", reId);
                    }

                    if( obj.has("name")){
                        empName = obj.getString("name");
                        Log.d(utils.LOG_TAG + " empName", empName);
                    }

                    if( obj.has("_id")){
                        empId = obj.getString("_id");
                        Log.d(utils.LOG_TAG + " id", empId);
                    }
                    if( obj.has("employeeId")){
                        id = obj.getString("employeeId");
                        Log.d(utils.LOG_TAG + " empId", id);
                        // Each item with an employeeId overwrites the stored "reviweeId" and
                        // commits synchronously, so after the loop the key holds the last such id.
                        // For example, items with ids A, B and C leave C.
                        utils.editor.putString("reviweeId",id);
                        utils.editor.commit();
                    }

                    if( obj.has("empic")){
                        emPic = obj.getString("empic");
                        Log.d(utils.LOG_TAG + " emPic", emPic);
                    }


                    // Picture URL with the file name lower-cased. emPic "Ab.JPG" gives baseURL +
                    // "/uploads/pp/ab.jpg?token=" + token, and an item without "empic" gives
                    // "/uploads/pp/?token=" + token.
                    String pic = utils.baseURL+"/uploads/pp/"+emPic.toLowerCase()+ "?token="+token;
                    createReviewers(rows, empId, empName, pic, reId, id);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Log.d(utils.LOG_TAG + " pending response-->",fetchedJson);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // A fragment that is no longer added may have no activity, so nothing is touched; the
            // dialog is then left for onDestroyView to dismiss.
            if (!isAdded()) return;
            pDialog.dismiss();
            // arr is swapped only here on the main thread, just before the adapter is rebuilt from
            // it.
            arr = rows;


            if (utils.prefs.getString("reviweeId", null) != null) {
                revieweeId = utils.prefs.getString("reviweeId", "");
                Log.d(utils.LOG_TAG + " employeeId", revieweeId);
            }
            adapter = new MidReviewAdapter(arr, getActivity());
            pendingRequestList.setAdapter(adapter);
            // Runs for the empty case too; the list is then hidden just below.
            setListViewHeightBasedOnItems(pendingRequestList);
            // With no rows, the list is hidden and an 80 px high placeholder with an italic
            // message is added in place of an earlier one. The 16 left margin is in raw pixels.
            if (arr.length() < 1) {
                pendingRequestList.setVisibility(View.GONE);
                pendingReqListContainer.removeView(rlayout1);

                rlayout1 = new RelativeLayout(getActivity());
                TextView tv = new TextView(getActivity());

                tv.setText("No requests to show");
                tv.setTextSize(16);
                tv.setTypeface(null, Typeface.ITALIC);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                lp.addRule(RelativeLayout.CENTER_VERTICAL);
                lp.leftMargin = 16;
                rlayout1.addView(tv, lp);
                RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 80);
                pendingReqListContainer.setBackgroundResource(R.color.white);
                pendingReqListContainer.addView(rlayout1, lp1);
            } else {
                pendingRequestList.setVisibility(View.VISIBLE);
                // A later load with rows removes the placeholder left by an earlier empty load.
                pendingReqListContainer.removeView(rlayout1);
            }
        }
    }
}
