/*
 * Shows two lists of training requests: pending requests the user can act on, and requests the
 * user has sent. On creation and on each swipe-to-refresh, two AsyncTasks fetch JSON arrays from
 * the server and parse them into TrainingRequests rows off the UI thread. Back on the UI thread
 * they swap those rows into the shared lists, rebuild the adapters and show a placeholder when a
 * list is empty. The first task shows a progress dialog and the second dismisses it, so they are
 * started in that order. Tapping a pending row opens TrainingApprovalFragment with the row's
 * fields, and tapping a sent row opens a summary dialog.
 */
package com.velrotia.rhive;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velrotia.rhive.model.TrainingRequests;
import com.velrotia.rhive.model.TrainingRequestsAdapter;
import com.velrotia.rhive.network.RequestHandler;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import me.drakeet.materialdialog.MaterialDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link android.app.Fragment} subclass.
 */
public class TrainingRequestsFragment extends Fragment implements AdapterView.OnItemClickListener{

    /**
     * Shows its spinner on a pull and hides it on a fixed 3000 ms timer, not when the fetches end.
     */
    SwipeRefreshLayout swipeContainer;

    /**
     * trainingsRequests backs requestsList and myRequests backs sentRequestsList; both hold
     * TrainingRequests items and are refilled on the UI thread with the rows the fetchers below
     * read.
     */
    List trainingsRequests,myRequests;
    /**
     * requestsList reads trainingsRequests and sentRequestsList reads myRequests, so a click
     * position indexes straight into the matching list.
     */
    ListView requestsList,sentRequestsList;

    /**
     * blankLayout and myBlankLayout stay null until a list first loads empty; the addBlankMessage
     * overloads create them and add or remove them from these containers.
     */
    RelativeLayout myReqListContainer,reqListContainer,
            blankLayout, myBlankLayout;

    Utils utils;

    /**
     * Shown by TrainingRequestsFetcher and dismissed by MyRequestsFetcher (or when the view goes),
     * so the two tasks are always started as a pair.
     */
    ProgressDialog pDialog;
    /**
     * Written by both fetchers' background threads with the same stored value; it stays "" when no
     * token is saved.
     */
    String token;

    /**
     * Replaced by a new instance after each successful load rather than notified of changes.
     */
    TrainingRequestsAdapter requestsAdapter, myRequestsAdapter;

    /**
     * One instance, created in onCreateView, is reused for every pending-row click and gets new
     * arguments each time.
     */
    TrainingApprovalFragment taFrag;
    FragmentManager fragmentManager;

    /**
     * These hold color resource ids, not color values, which is what setColorSchemeResources
     * expects.
     */
    int primaryDark, primaryRed, gray, green;


    /**
     * Builds the views, starts both fetchers and wires the two list click handlers and the refresh
     * listener. When offline, only a toast appears and neither list nor placeholder is filled
     * until a later refresh succeeds.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_training_requests, container, false);

        reqListContainer = (RelativeLayout) v.findViewById(R.id.reqListContainer);
        myReqListContainer = (RelativeLayout) v.findViewById(R.id.myReqListContainer);

        utils = new Utils(getActivity());
        taFrag = new TrainingApprovalFragment();

        trainingsRequests = new ArrayList<>();
        myRequests = new ArrayList<>();

        requestsList = (ListView)v.findViewById(R.id.requestsList);
        sentRequestsList = (ListView)v.findViewById(R.id.sentRequestList);

        requestsList.setOnItemClickListener(this);

        fragmentManager = getFragmentManager();

        if (Utils.isNetworkAvailable(getActivity())) {
            // Its onPreExecute runs synchronously inside execute() and creates pDialog, so pDialog
            // is set before MyRequestsFetcher can reach its dismiss call.
            new TrainingRequestsFetcher().execute();
            new MyRequestsFetcher().execute();
        }
        else {
            Toast.makeText(getActivity(),"Network unavailable",Toast.LENGTH_SHORT).show();
        }

        sentRequestsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // i is the row's position in sentRequestsList, which is backed by myRequests.
                TrainingRequests item = (TrainingRequests) myRequests.get(i);
                String message = "";
                String rejectNote = item.getRejectNote();
                // An empty reject note gives a two-part message (title with request date, then
                // venue); otherwise the note is appended as a third part.
                if(rejectNote.isEmpty()){
                    message = "You made a request for a training titled: '"+ item.getTitle() + "'" + " on " + item.getReqDate();
                    message = message + "\r\n\r\nVenue:\r\n" + item.getVenue();

                }
                else{
                    message = "You made a request for a training titled: '"+ item.getTitle() + "'" + " on " + item.getReqDate();
                    message = message + "\r\n\r\nVenue:\r\n" + item.getVenue();
                    message = message + "\r\n\r\nRejection Note:\r\n"+ rejectNote;
                }

                final MaterialDialog mMaterialDialog = new MaterialDialog(getActivity());

                mMaterialDialog.setCanceledOnTouchOutside(true)
                        .setMessage(message);
                        // Both buttons only dismiss the dialog, as does a touch outside it.
                        mMaterialDialog.setPositiveButton("OK", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mMaterialDialog.dismiss();
                            }
                        })
                        .setNegativeButton("CANCEL", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mMaterialDialog.dismiss();
                            }
                        });
                mMaterialDialog.show();
            }
        });

        swipeContainer = (SwipeRefreshLayout)v.findViewById(R.id.swipeContainer);

        primaryDark = R.color.colorPrimaryDark;
        primaryRed = R.color.colorPrimary;
        gray = R.color.semiDarkGray;
        green = R.color.robiGreen;

        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeContainer.setRefreshing(true);

                // The lists stay as shown until the fetchers' results replace them; offline they
                // keep the earlier rows.
                if (Utils.isNetworkAvailable(getActivity())) {
                    new TrainingRequestsFetcher().execute();
                    new MyRequestsFetcher().execute();
                }
                else {
                    Toast.makeText(getActivity(),"Network unavailable",Toast.LENGTH_LONG).show();
                }

                // Hides the spinner after 3 seconds whether or not the fetches have finished.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeContainer.setRefreshing(false);

                    }
                }, 3000);
            }
        });

        swipeContainer.setColorSchemeResources(primaryDark, primaryRed, gray, green);

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // a fetch still running must not leave its dialog on the window that goes away
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }

    /**
     * Called from doInBackground, so it runs off the UI thread and adds to the fetcher's own list;
     * the two "" constructor arguments are always empty for incoming requests.
     */
    private void addTrainingRequests(List to, String id, String name, String date,
                                            String note, String title, String uid,
                                             String pic, String reqDate, String tBr){

        // The record's own _id is passed for both id and uid by the caller.
        TrainingRequests ta = new TrainingRequests(id, name, date, note, title, uid, "", pic, "", reqDate, tBr);

        to.add(ta);
    }

    /**
     * rStatus may be null when the server sent no rStatus. Adds to the fetcher's own list.
     */
    private void addMyRequests(List to, String id, String name, String date,
                                     String note, String title, String uid,
                                     Boolean rStatus, String spNote, String venue, String reqDate){

        // Uses the constructor variant that takes the status, reject note and venue instead of a
        // picture and tBr.
        TrainingRequests ta = new TrainingRequests(id, name, date, note, title, uid, rStatus, spNote, venue, reqDate);

        to.add(ta);
    }


    /**
     * Handles taps on pending rows by handing the row's fields to TrainingApprovalFragment and
     * replacing the content frame with it. The transaction goes on the back stack, so Back returns
     * to this list.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        TrainingRequests item = (TrainingRequests) trainingsRequests.get(i);

        Bundle data = new Bundle();

        data.putString("name", item.getName());
        data.putString("date",item.getDate());
        data.putString("note",item.getNote());
        data.putString("title",item.getTitle());
        data.putString("uid",item.getUid());
        data.putString("pic",item.getPic());
        data.putString("tBr",item.gettBr());

        // taFrag is the same instance on every click, so each tap overwrites its previous
        // arguments.
        taFrag.setArguments(data);

        // Insert the fragment by replacing any existing fragment
        fragmentManager.beginTransaction()
                .addToBackStack(null)
                .replace(R.id.content_frame, taFrag)
                .commit();
    }

    /**
     * Parses a timestamp shaped like yyyy-MM-dd'T'HH:mm with a numeric zone such as +0600, then
     * reformats it with a space instead of T and no zone, in the device's default time zone. It
     * returns "" when parsing fails.
     */
    private String convertDate(String startDate) {

        String newDate = "";

        DateFormat srcDf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mmZ", Locale.ENGLISH);
        DateFormat destDf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);

        try {
            // parse the date string into Date object
            Date d = srcDf.parse(startDate);
            newDate = destDf.format(d);
            System.out.println("Converted date is : " + newDate);

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return newDate;

    }

    /**
     * Shows the pending list when it has rows; otherwise it hides the list and adds a freshly
     * built "No requests to show" placeholder row to reqListContainer.
     */
    private void addBlankMessage(){
        // size() < 1 means the list is empty.
        if(trainingsRequests.size() < 1) {
            requestsList.setVisibility(View.GONE);

            // drop a placeholder left over from an earlier refresh
            reqListContainer.removeView(blankLayout);
            blankLayout = new RelativeLayout(getActivity());
            TextView tv = new TextView(getActivity());
            tv.setText("No requests to show");
            tv.setTextSize(16f);
            tv.setTypeface(null, Typeface.ITALIC);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // RelativeLayout.TRUE is the same as the one-argument addRule; leftMargin and the
            // 80 height are pixels, not dp.
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            params.leftMargin = 16;
            blankLayout.addView(tv, params);
            RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 80);
            reqListContainer.setBackgroundResource(R.color.white);
            reqListContainer.addView(blankLayout, params2);
        }
        else {
            requestsList.setVisibility(View.VISIBLE);
            reqListContainer.removeView(blankLayout);
        }
    }

    /**
     * Same as the overload above but for myRequests, sentRequestsList and myReqListContainer; the
     * String argument is not used and only selects this overload.
     */
    private void addBlankMessage(String str){
        if(myRequests.size() < 1) {
            sentRequestsList.setVisibility(View.GONE);

            // drop a placeholder left over from an earlier refresh
            myReqListContainer.removeView(myBlankLayout);
            myBlankLayout = new RelativeLayout(getActivity());
            TextView tv = new TextView(getActivity());
            tv.setText("No requests to show");
            tv.setTextSize(16f);
            tv.setTypeface(null, Typeface.ITALIC);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            params.leftMargin = 16;
            myBlankLayout.addView(tv, params);
            RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 80);
            myReqListContainer.setBackgroundResource(R.color.white);
            myReqListContainer.addView(myBlankLayout, params2);
        }
        else {
            sentRequestsList.setVisibility(View.VISIBLE);
            myReqListContainer.removeView(myBlankLayout);
        }
    }

    /**
     * Loads pending requests: it shows the shared progress dialog, reads /api/pending-trainings in
     * the background and publishes the rows on the UI thread.
     */
    private class TrainingRequestsFetcher extends AsyncTask{

        /**
         * Per-task buffer, filled off the UI thread so trainingsRequests, which the adapter reads,
         * is only changed in onPostExecute.
         */
        List fetched = new ArrayList();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread inside execute(); it needs a live activity for getActivity().
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Loading...");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            token = "";
            RequestHandler rh = new RequestHandler();
            if(utils.prefs.getString("token",null)!=null) {
                token = utils.prefs.getString("token", null);
            }
            // The real token goes into the request, while the logged URL below masks it as ***.
            String response = rh.performRequest(utils.baseURL + "/api/pending-trainings?token="+ token + "&timezoneOffset=-360");

            Log.d(utils.LOG_TAG + " trainingRequests", "url "+ utils.baseURL + "/api/pending-trainings?token=***&timezoneOffset=-360");
            Log.d(utils.LOG_TAG + " trainingRequests", "response " + response);

            try{
                // A response that is not a JSON array, or a malformed element, throws
                // JSONException; items parsed before that point are shown and the rest are
                // dropped.
                JSONArray arr = new JSONArray(response);
                for(int i=0; i<arr.length();i++){

                    String id="", name="",title="", pic="", tBr="";

                    JSONObject json = arr.getJSONObject(i);

                    // optString returns "" for a missing key, so absent fields become empty
                    // strings instead of throwing.
                    id = json.optString("_id");
                    Log.d(utils.LOG_TAG + " id","id");

                    // requester may be JSON null; then name and pic stay "".
                    if(json.optJSONObject("requester") != null) {
                        Log.d(utils.LOG_TAG + " requester", "found");
                        JSONObject requesterObject = json.optJSONObject("requester");
                        name = requesterObject.optString("name");
                        Log.d(utils.LOG_TAG + " name", name);
                        requesterObject.optString("_id");
                        pic = requesterObject.optString("empic");
                        Log.d(utils.LOG_TAG + " pic", pic);
                    }

                    // When tr is missing or JSON null, title and tBr stay "".
                    if(json.has("tr") && !json.isNull("tr")) {
                        Log.d(utils.LOG_TAG + " tr", "found");
                        JSONObject trObject = json.optJSONObject("tr");
                        title = trObject.optString("title");
                        tBr = trObject.optString("tBr");
                    }

                    String note = json.optString("rNote");
                    Log.d(utils.LOG_TAG + " note", note);
                    // With fDate "a" and tDate "b" this yields "from a to b"; missing fields give
                    // "from  to ".
                    String date = "from "+json.optString("fDate")+" to " + json.optString("tDate");
                    Log.d(utils.LOG_TAG + " date", date);
                    String reqDate = json.optString("rDate");
                    Log.d(utils.LOG_TAG + " reqDate",reqDate);

                    // fetched, not trainingsRequests, receives the row, keeping the background
                    // thread off the adapter's list.
                    addTrainingRequests(fetched,id,name,date,note,title,id,pic,reqDate,tBr);

                }
            }
            catch (JSONException e){
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // the screen is gone (e.g. rotated): its views and dialog belong to a dead window
            if (!isAdded()) return;

            // A new adapter is built on every load, on the rows doInBackground read.
            trainingsRequests.clear();
            trainingsRequests.addAll(fetched);
            requestsAdapter = new TrainingRequestsAdapter(getActivity(), trainingsRequests);
            requestsList.setAdapter(requestsAdapter);

            // Must follow the refill so the empty check sees the new rows.
            addBlankMessage();

            utils.setListViewHeightBasedOnItems(requestsList);

        }


    }

    /**
     * Loads the user's own requests from /api/employee-training-requests and, on finishing,
     * dismisses the progress dialog the other fetcher showed.
     */
    private class MyRequestsFetcher extends AsyncTask{

        /**
         * Same background-only buffer pattern as in TrainingRequestsFetcher.
         */
        List fetched = new ArrayList();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Object doInBackground(Object[] params) {
            token = "";
            RequestHandler rh = new RequestHandler();
            if(utils.prefs.getString("token",null)!=null) {
                token = utils.prefs.getString("token", null);
            }
            String response = rh.performRequest(utils.baseURL + "/api/employee-training-requests?token="+ token + "&timezoneOffset=-360");

            Log.d(utils.LOG_TAG + " url", utils.baseURL + "/api/employee-training-requests?token=***&timezoneOffset=-360");
            Log.d(utils.LOG_TAG + " myRequests", "response " + response);

            try{
                JSONArray arr = new JSONArray(response);

                for(int i=0; i<arr.length();i++){

                    String id="", title="", venue="";
                    Boolean status;
                    JSONObject json = arr.getJSONObject(i);

                    id = json.optString("_id");
                    Log.d(utils.LOG_TAG + " id","id");

                    if(json.optJSONObject("requester") != null) {
                        Log.d(utils.LOG_TAG + " requester", "found");
                        JSONObject requesterObject = json.optJSONObject("requester");
                        String name = requesterObject.optString("name");
                        Log.d(utils.LOG_TAG + " name", name);
                        requesterObject.optString("_id");
                    }

                    // A present tr object with no title gets "Untitled Training"; a missing or
                    // null tr leaves both title and venue "".
                    if(json.has("tr") && !json.isNull("tr")) {
                        Log.d(utils.LOG_TAG + " tr", "found");
                        JSONObject trObject = json.optJSONObject("tr");
                        if(trObject.has("title")) {
                            title = trObject.optString("title");
                            Log.d(utils.LOG_TAG + " title", title);
                        }
                        else {
                            title = "Untitled Training";
                        }
                        venue = trObject.optString("venue");
                        Log.d(utils.LOG_TAG + " venue", venue);
                    }

                    String note = json.optString("rNote");
                    Log.d(utils.LOG_TAG + " note", note);
                    String date = "from "+json.optString("fDate")+" to " + json.optString("tDate");
                    Log.d(utils.LOG_TAG + " date", date);
                    // The status has three outcomes: true or false when rStatus holds a boolean,
                    // null when the key is absent, and false for a JSON null value, since has() is
                    // true and optBoolean falls back to false.
                    if(json.has("rStatus")){
                        status = json.optBoolean("rStatus");
                    }
                    else{
                        status = null;
                    }
                    Log.d(utils.LOG_TAG + " status", ""+status);
                    String rejectNote = json.optString("spNote");
                    Log.d(utils.LOG_TAG + " rejectNote", rejectNote);
                    String reqDate = json.optString("rDate");
                    Log.d(utils.LOG_TAG + " reqDate", reqDate);

                    // The requester name read above is only logged; "" is passed as the name.
                    addMyRequests(fetched,id,"",date,note,title,id,status,rejectNote,venue,reqDate);

                }

            }
            catch (JSONException e){
                e.printStackTrace();
            }


            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // the screen is gone (e.g. rotated): its views and dialog belong to a dead window
            if (!isAdded()) return;

            myRequests.clear();
            myRequests.addAll(fetched);
            myRequestsAdapter = new TrainingRequestsAdapter(getActivity(),myRequests);
            sentRequestsList.setAdapter(myRequestsAdapter);

            addBlankMessage("");

            // pDialog is non-null here because TrainingRequestsFetcher's onPreExecute ran first;
            // the isAdded guard above skips this once the view is gone.
            pDialog.dismiss();

            utils.setListViewHeightBasedOnItems(sentRequestsList);
        }
    }


}
