/*
 * Shows two lists of leave requests: the user's own requests, and requests waiting for the user's
 * approval. Each list is loaded from a server endpoint by a background task that sends the stored
 * token. onCreateView reads the token and designation id from preferences, starts both fetchers
 * and wires the click and refresh handlers. Each fetcher parses a JSON array off the main thread
 * into a private row list. Then, on the main thread, it copies those rows into the list behind its
 * adapter, shows a placeholder when the list is empty, and resizes the ListView to fit every row.
 */
package com.velrotia.rhive;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velrotia.rhive.model.LeaveRequest;
import com.velrotia.rhive.model.LeaveRequestAdapter;
import com.velrotia.rhive.network.RequestHandler;

import java.util.ArrayList;
import java.util.List;

import me.drakeet.materialdialog.MaterialDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeaveListFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener{

    /**
     * Scratch fields written by the fetchers' background threads for each parsed entry.
     * RequestFetcher resets days, status, type, start, end and reject per entry, and
     * PendingRequestFetcher resets diff, empName and type. The others (such as note, id, date,
     * pic, myDate) keep the previous entry's value when a key is absent.
     */
    String empName="";
    String note="";
    String id="";
    String date="";
    String myDate="";
    String status="";
    String diff="";
    String pic="";
    String days="";
    String type="";
    String start="";
    String end="";
    String reject="";
    String band="";
    /**
     * Designation id from preferences. It stays empty when none is stored, and then the button
     * opens the request form.
     */
    String dId = "";

    ListView sentRequestList;
    ListView pendingRequestList;

    RelativeLayout myReqListContainer;
    RelativeLayout sentReqListContainer;
    RelativeLayout rlayout,rlayout1;
    LinearLayout myReqHeader;

    FloatingActionButton fab;

    /**
     * Backing lists of adapter1 and adapter2. Only the fetchers' onPostExecute change them, and
     * the item click handlers index into them by row position.
     */
    List leave, leavePending;

    LeaveRequestAdapter adapter1, adapter2;

    /**
     * A single form instance, reused each time the button is pressed.
     */
    leaveRequest lFrag;
    /**
     * A single approval instance, reused for every pending-row tap. Each tap replaces its
     * arguments.
     */
    LeaveApprovalFragment laFrag;
    FragmentManager fragmentManager;

    /**
     * Holds the most recent progress dialog. A refresh creates a new one and overwrites this
     * reference.
     */
    ProgressDialog pDialog;

    SwipeRefreshLayout swipeContainer;
    /**
     * These hold color resource ids, not resolved colors, because setColorSchemeResources takes
     * ids.
     */
    int primaryDark, primaryRed, green, gray;

    Utils utils;
    String token;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.fragment_leave_list, container, false);
        myReqHeader = (LinearLayout) v.findViewById(R.id.myReqHeader);
        myReqListContainer = (RelativeLayout) v.findViewById(R.id.myReqListContainer);
        sentReqListContainer = (RelativeLayout) v.findViewById(R.id.sentReqListContainer);
        laFrag = new LeaveApprovalFragment();

        //Initializing Utils()
        utils = new Utils(getActivity());

        //Getting the band info from SharedPreferences
        band = utils.prefs.getString("band", "");

        //Getting access token
        if(utils.prefs.getString("token", null)!=null){
            token = utils.prefs.getString("token", "");
        }

        if(utils.prefs.getString("designationId", null)!=null){
            // When no designation is stored, dId keeps its empty default.
            dId = utils.prefs.getString("designationId", "");
            Log.d(utils.LOG_TAG + " designation Id", dId);
        }

        leave = new ArrayList();
        leavePending = new ArrayList();
        fragmentManager = getFragmentManager();

        fab = (FloatingActionButton) v.findViewById(R.id.fab);
        lFrag = new leaveRequest();
        sentRequestList = (ListView) v.findViewById(R.id.sentRequestList);
        pendingRequestList = (ListView) v.findViewById(R.id.pendingRequestList);

        // The pending fetch starts first. AsyncTask.execute runs onPreExecute on the calling
        // thread before it returns, so pDialog exists before RequestFetcher can reach
        // onPostExecute and dismiss it. Without network, neither list gets its adapter.
        if(utils.isNetworkAvailable(getActivity())){
            new PendingRequestFetcher().execute();
            new RequestFetcher().execute();
        } else {
            Toast.makeText(getActivity(),"Network unavailable",Toast.LENGTH_SHORT).show();
        }


            // The adapters wrap leave and leavePending. Each fetch fills a list of its own, and its
            // onPostExecute puts those rows into the adapter's list and notifies the adapter.
            // onPostExecute runs only after onCreateView returns, so the adapters exist before
            // they are attached.
            adapter1 = new LeaveRequestAdapter(getActivity(), leave, getActivity());
            adapter2 = new LeaveRequestAdapter(getActivity(), leavePending, getActivity());

        fab.setOnClickListener(this);
        pendingRequestList.setOnItemClickListener(this);

        swipeContainer = (SwipeRefreshLayout) v.findViewById(R.id.swipeContainer);
        // Four ids, used in this order as the colors of the refresh spinner.
        primaryDark = R.color.colorPrimaryDark;
        primaryRed = R.color.colorPrimary;
        gray = R.color.semiDarkGray;
        green = R.color.robiGreen;
        // Pull to refresh fetches both lists again in the same order as on first load; the shown
        // rows stay until the new ones arrive.
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeContainer.setRefreshing(true);
                if(utils.isNetworkAvailable(getActivity())){
                new PendingRequestFetcher().execute();
                new RequestFetcher().execute();
                } else {
                    Toast.makeText(getActivity(),"Network unavailable",Toast.LENGTH_LONG).show();
                }

                // Stop the refresh indicator after a fixed delay
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // This runs 3000 ms after the pull whether or not the fetches have
                        // finished.
                        swipeContainer.setRefreshing(false);
                    }
                }, 3000);
            }

        });
        swipeContainer.setColorSchemeResources(primaryDark,
                primaryRed,
                gray,
                green);

        sentRequestList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The position indexes leave directly, because adapter1 is backed by that same
                // list and the ListView has no header rows.
                LeaveRequest item = (LeaveRequest) leave.get(position);
                String rejectNote = item.getRejectNote();
                String message = "";
                // The reject note is "" when the server sent no rejectNote, because RequestFetcher
                // resets reject for every entry. Example: type Sick, days 2, from 01 to 02 gives
                // "You made a request for Sick of 2 days from 01 to 02".
                if(rejectNote.isEmpty()){
                    message = "You made a request for "+item.getType()+" of "+item.getDays()+" days from "+item.getStartDate()+" to "+item.getEndDate();
                }
                else{
                    message = "You made a request for "+item.getType()+" of "+item.getDays()+" days from "+item.getStartDate()+" to "+item.getEndDate();
                    // A rejected request adds a blank line, a heading and the note under the same
                    // summary.
                    message = message + "\r\n\r\nRejection Note:\r\n"+rejectNote;
                }

                final MaterialDialog mMaterialDialog = new MaterialDialog(getActivity());
                mMaterialDialog
                        .setCanceledOnTouchOutside(true)
                        .setMessage(message)
                        .setPositiveButton("OK", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mMaterialDialog.dismiss();
                            }
                        });

                mMaterialDialog.show();

            }
        });

    return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A load still on its way when the screen goes would leave its dialog showing.
        if (pDialog != null && pDialog.isShowing()) pDialog.dismiss();
    }

    /**
     * Sizes the ListView so it shows every row at once, with no scrolling of its own: the height
     * is the sum of the measured row heights plus the dividers between rows. Example: 3 rows of 60
     * px with 1 px dividers give 180 + 2 = 182 px. It returns false, changing nothing, when no
     * adapter is set. The fetchers call it after they attach their adapter.
     */
    public static boolean setListViewHeightBasedOnItems(ListView listView) {

        boolean state=false;

        ListAdapter listAdapter = listView.getAdapter();
        if( listAdapter != null ) {

            int numberOfItems = listAdapter.getCount();

            int totalItemsHeight = 0;
            for (int itemPos = 0; itemPos < numberOfItems; itemPos++) {
                // Passing null as convertView builds a fresh row view for each position.
                // measure(0, 0) is MeasureSpec.UNSPECIFIED in both directions, so each row reports
                // the height it wants.
                View item = listAdapter.getView(itemPos, null, listView);
                item.measure(0, 0);
                totalItemsHeight += item.getMeasuredHeight();
            }

            // There is one divider between each pair of rows, hence count minus one.
            int totalDividersHeight = listView.getDividerHeight() * (numberOfItems - 1);

            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = totalItemsHeight + totalDividersHeight;
            listView.setLayoutParams(params);
            listView.requestLayout();

            state=true;
        }
        return state;
    }

    /**
     * Lets a ListView nested in a scrolling parent scroll on its own. The parent is barred from
     * taking touch events from finger-down until finger-up.
     */
    private void enableScroll(final ListView lv){
        lv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        // Disallow ScrollView to intercept touch events.
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        break;

                    case MotionEvent.ACTION_UP:
                        // Allow ScrollView to intercept touch events.
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }

                // Handle ListView touch events.
                v.onTouchEvent(event);
                return true;
            }
        });
    }

    /**
     * Builds one of the user's own rows with an empty picture. The note argument comes from the
     * note field, not from a parameter, so it carries whatever the pending fetch last parsed.
     */
    public void createLeaveRequest(List leave, String to, String on,  String status, String id, String days, String type, String start, String end, String reject) {
        LeaveRequest item = new LeaveRequest(to, on, status, id, note, days,"", type, start, end, reject);
        leave.add(item);
    }

    /**
     * Builds a pending row with an empty status. The note comes from the note field, which
     * PendingRequestFetcher sets just before calling this.
     */
    public void createLeavePendingRequest(List leavePending, String from, String on, String id, String days, String pic, String type, String start, String end, String reject) {
        LeaveRequest item = new LeaveRequest(from, on, "", id, note, days,pic, type, start, end, reject);
        leavePending.add(item);
    }

    @Override
    public void onClick(View view) {
        if(view==fab){
            // For this one designation id, the button shows a message instead of opening the form.
            if(dId.equals("40000001")){
                final MaterialDialog mMaterialDialog = new MaterialDialog(getActivity());
                mMaterialDialog
                        .setCanceledOnTouchOutside(true)
                        .setTitle("Message")
                        .setMessage("You are the BIG BOSS. Unfortunately there is no one in our system to approve your leave Sir! Enjoy your time off :)")
                        .setPositiveButton("OK", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mMaterialDialog.dismiss();
                            }
                        });

                mMaterialDialog.show();
            }
            else{
                // The transaction is added to the back stack, so Back returns here. The replace
                // removes this fragment's view, so on return onCreateView runs again, builds new
                // lists and adapters, and fetches both lists again.
                fragmentManager.beginTransaction()
                        .addToBackStack(null)
                        .replace(R.id.content_frame, lFrag)
                        .commit();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
            // Only the fields the approval screen reads are passed. Start, end and reject are
            // always empty for pending rows.
            LeaveRequest item = (LeaveRequest) leavePending.get(position);
            //passing data from current fragment to the approval fragment
            Bundle data = new Bundle();
            data.putString("name", item.getFrom());
            data.putString("note", item.getNote());
            data.putString("id", item.getId());
            data.putString("date", item.getOn());
            data.putString("diff", item.getDays());
            data.putString("pic", item.getPic());
            data.putString("type", item.getType());
            laFrag.setArguments(data);

            fragmentManager.beginTransaction()
                    .addToBackStack(null)
                    .replace(R.id.content_frame, laFrag)
                    .commit();
    }

    //fetching requests with access token
    private class RequestFetcher extends AsyncTask<Void, Void, Void> {
        // The rows fetched, put into leave on the main thread in onPostExecute.
        private List rows = new ArrayList();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            // The token is read again at fetch time, so a token stored after onCreateView is still
            // used.
            if(utils.prefs.getString("token", null)!=null){
                token = utils.prefs.getString("token", "");
            }
            Log.d(utils.LOG_TAG + " token","inside token");
            RequestHandler rh = new RequestHandler();
            // The token goes to the server as a query parameter.
            String jsonStr = rh.performRequest(utils.baseURL+ "/api/leave-requests?token=" + token);
            Log.d(utils.LOG_TAG + " response-->", jsonStr);

            // A JSONException ends the loop. Entries parsed before it stay in rows.
            try {
                // A response that is not a JSON array throws here and leaves rows empty.
                // onPostExecute then clears leave and shows the placeholder.
                JSONArray jsonArr = new JSONArray(jsonStr);

                for(int i=0; i<jsonArr.length(); i++) {

                    days = "";
                    status = "";
                    type = "";
                    start = "";
                    end = "";
                    reject = "";

                    JSONObject jsonObj = jsonArr.getJSONObject(i);

                    if(jsonObj.has("created")) {
                        // myDate is not reset per entry, so an entry without created shows the
                        // previous entry's date.
                        myDate = jsonObj.getString("created");
                        Log.d(utils.LOG_TAG + " date", myDate);
                    }

                    if(jsonObj.has("currentStatus")) {
                        status = jsonObj.getString("currentStatus");
                        Log.d(utils.LOG_TAG + " status", status);
                    }

                    if(jsonObj.has("dayDiff")) {
                        days = jsonObj.getString("dayDiff");
                        Log.d(utils.LOG_TAG + " days", days);
                    }

                    if(jsonObj.has("leaveType")) {
                        type = jsonObj.getString("leaveType");
                        Log.d(utils.LOG_TAG + " type", type);
                    }

                    if(jsonObj.has("startDate")) {
                        start = jsonObj.getString("startDate");
                        Log.d(utils.LOG_TAG + " start", start);
                    }

                    if(jsonObj.has("endDate")) {
                        end = jsonObj.getString("endDate");
                        Log.d(utils.LOG_TAG + " end", end);
                    }

                    if(jsonObj.has("rejectNote")) {
                        reject = jsonObj.getString("rejectNote");
                        Log.d(utils.LOG_TAG + " rejectNote", reject);
                    }

                    // The user's own rows carry no name and no id. The positional arguments map to
                    // to, on, status, id, days, type, start, end and reject.
                    createLeaveRequest(rows, "",myDate, status, "", days, type, start,end,reject);

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Once the fragment is removed its activity and views are gone, and onDestroyView has
            // already closed the dialog, so nothing is left to update.
            if (!isAdded()) return;
            // This runs on the main thread after the rows have been fetched, so the height below
            // is measured with all the rows.
            leave.clear();
            leave.addAll(rows);
            adapter1.notifyDataSetChanged();
            // The adapter is attached only here, so the list stays blank until the first fetch
            // returns.
            sentRequestList.setAdapter(adapter1);
            addBlankMessage();
            setListViewHeightBasedOnItems(sentRequestList);
            // This closes the dialog opened by PendingRequestFetcher. After a refresh it is the
            // newest one, since pDialog was overwritten.
            pDialog.dismiss();

        }

    }

    /**
     * With an empty list, this hides the ListView and puts an 80 px placeholder row into
     * myReqListContainer in place of the one it added before. Otherwise it shows the list and
     * removes the placeholder.
     */
    private void addBlankMessage(){

        // The placeholder is rebuilt on every empty result. The old one is removed first, so at
        // most one sits in the container across refreshes.
        if(leave.size()<1){
            sentRequestList.setVisibility(View.GONE);
            myReqListContainer.removeView(rlayout);
            rlayout = new RelativeLayout(getActivity());
            TextView tv = new TextView(getActivity());
            tv.setText("No requests to show");
            tv.setTextSize(16);
            //make text italic
            tv.setTypeface(null, Typeface.ITALIC);

            RelativeLayout.LayoutParams p1 = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            p1.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            p1.addRule(RelativeLayout.CENTER_VERTICAL);
            p1.leftMargin = 16;
            rlayout.addView(tv, p1);

            RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 80);
            myReqListContainer.setBackgroundResource(R.color.white);
            myReqListContainer.addView(rlayout, p);

        } else {
            sentRequestList.setVisibility(View.VISIBLE);
            myReqListContainer.removeView(rlayout);
        }

    }

    private class PendingRequestFetcher extends AsyncTask<Void, Void, Void> {
        // The rows fetched, put into leavePending on the main thread in onPostExecute.
        private List rows = new ArrayList();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog cannot be cancelled by the user. Only RequestFetcher.onPostExecute closes
            // it, or onDestroyView when the screen goes first.
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Loading...");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            RequestHandler rh = new RequestHandler();
            // This uses the token read in onCreateView. Unlike RequestFetcher, it does not read
            // preferences again.
            String jsonStr = rh.performRequest(utils.baseURL+ "/api/pending-leave-requests?token=" + token);

            try {
                // As in RequestFetcher, a JSONException stops the loop and keeps the rows parsed
                // so far.
                JSONArray jsonArr = new JSONArray(jsonStr);
                for(int i=0; i<jsonArr.length(); i++) {

                    // Only these three are reset per entry. note, id, date and pic keep their last
                    // values when a key is missing.
                    diff = "";
                    empName = "";
                    type= "";

                    JSONObject jsonObj = jsonArr.getJSONObject(i);

                    if(jsonObj.has("employeeName")) {
                        empName = jsonObj.getString("employeeName");
                        Log.d(utils.LOG_TAG + " empName", empName);
                    }

                    if(jsonObj.has("note")) {
                        note = jsonObj.getString("note");
                        Log.d(utils.LOG_TAG + " note", note);

                    }

                    if(jsonObj.has("_id")) {
                        id = jsonObj.getString("_id");
                        Log.d(utils.LOG_TAG + " id", id);
                    }
                    if(jsonObj.has("created")) {
                        date = jsonObj.getString("created");
                        Log.d(utils.LOG_TAG + " date", date);
                    }
                    if(jsonObj.has("dayDiff")) {
                        diff = jsonObj.getString("dayDiff");
                        Log.d(utils.LOG_TAG + " dayDiff", diff);
                    }
                    if(jsonObj.has("empic")) {
                        pic = jsonObj.getString("empic");
                        Log.d(utils.LOG_TAG + " empic", pic);
                    }

                    if(jsonObj.has("leaveType")) {
                        // has() was already checked, so optString returns the stored value as
                        // text, just as getString would.
                        type = jsonObj.optString("leaveType");
                        Log.d(utils.LOG_TAG + " leaveType", type);
                    }

                    // Pending rows get empty start, end and reject, which is why the approval
                    // bundle leaves them out.
                    createLeavePendingRequest(rows, empName, date, id, diff, pic, type,"","","");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The raw response is logged after parsing, whether or not the parse succeeded.
            Log.d(utils.LOG_TAG + " pending response-->", jsonStr);
            return null;

        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The same guard as in RequestFetcher. A fragment that is no longer attached has no
            // views to update.
            if (!isAdded()) return;
            leavePending.clear();
            leavePending.addAll(rows);
            adapter2.notifyDataSetChanged();
            pendingRequestList.setAdapter(adapter2);

            // The same placeholder logic as addBlankMessage, applied to the pending list with its
            // own container and rlayout1.
            if(leavePending.size()<1){
                pendingRequestList.setVisibility(View.GONE);
                sentReqListContainer.removeView(rlayout1);
                rlayout1 = new RelativeLayout(getActivity());
                TextView tv = new TextView(getActivity());
                tv.setText("No requests to show");
                tv.setTextSize(16);
                //make text italic
                tv.setTypeface(null, Typeface.ITALIC);

                RelativeLayout.LayoutParams p1 = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                p1.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                p1.addRule(RelativeLayout.CENTER_VERTICAL);
                p1.leftMargin = 16;
                rlayout1.addView(tv, p1);

                RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, 80);
                sentReqListContainer.setBackgroundResource(R.color.white);
                sentReqListContainer.addView(rlayout1, p);

            } else {
                pendingRequestList.setVisibility(View.VISIBLE);
                sentReqListContainer.removeView(rlayout1);
            }

            // This runs after visibility is set, so a non-empty list is sized to show every
            // pending row.
            setListViewHeightBasedOnItems(pendingRequestList);

        }

    }

}
