/*
 * Shows two lists of overtime requests from the server: the user's own sent requests and the
 * pending requests waiting for them to approve. Each list is loaded by its own AsyncTask, which
 * parses a JSON array off the main thread into a private list and swaps it into the list its
 * adapter was built on in onPostExecute. Each swap also either shows the list or replaces it with
 * a "No requests to show" row, then sizes the ListView to fit all its rows. Swipe-to-refresh
 * reruns both loads. Taps open a detail dialog, an approval screen or a request form.
 */
package com.velrotia.rhive;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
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
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velrotia.rhive.model.OvertimeRequestAdapter;
import com.velrotia.rhive.model.OvertimeRequestModel;
import com.velrotia.rhive.network.RequestHandler;

import java.util.ArrayList;
import java.util.List;

import me.drakeet.materialdialog.MaterialDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the floating button and the pending list; the sent list gets
 * its own anonymous listener in onCreateView.
 */
public class OvertimeListFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener{

    /**
     * Built on overtime, the sent-request list.
     */
    OvertimeRequestAdapter adapter1;
    /**
     * Built on overtimePending, the pending-approval list.
     */
    OvertimeRequestAdapter adapter2;
    /**
     * Raw lists of OvertimeRequestModel. They are cleared and refilled only in the fetchers'
     * onPostExecute, and click handlers index them by row position, so they must stay in the same
     * order as their adapters.
     */
    List overtime, overtimePending;
    FloatingActionButton fab;
    /**
     * One instance of each target fragment is created per view and reused for every navigation
     * from this screen.
     */
    OvertimeRequest lFrag;
    OvertimeApprovalFragment oaFrag;
    /**
     * rlayout and rlayout1 hold the placeholder rows currently added to myListContainer and
     * appListContainer, so the next load can remove them before adding or hiding anything.
     */
    RelativeLayout rlayout, myListContainer, rlayout1, appListContainer;
    FragmentManager fragmentManager;
    ListView sentOtList, pendingOtList;
    Utils utils;

    /**
     * Scratch fields that the fetchers write from their background threads while parsing each
     * entry; token is loaded there from preferences before each request.
     */
    String recDate = "", empName = "", otNote = "", totalOt = "", empId = "", otId = "", sentDate = "", token;
    String status = "", pic = "", reject = "", band = "";
    ProgressDialog pDialog, pDialog2;
    AlertDialog alertDialog;

    SwipeRefreshLayout swipeContainer;
    /**
     * These hold color resource ids, not color values, as setColorSchemeResources expects.
     */
    int primaryDark, primaryRed, green, gray;

    RelativeLayout myReqHeader;

    public OvertimeListFragment() {
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_overtime_list, container, false);

        myListContainer = (RelativeLayout) v.findViewById(R.id.myReqListContainer);
        appListContainer = (RelativeLayout) v.findViewById(R.id.appListContainer);

        oaFrag = new OvertimeApprovalFragment();

        utils = new Utils(getActivity());
        // An empty string is used when no band is stored; onClick reads band to decide what the
        // floating button does.
        band = utils.prefs.getString("band", "");

        overtime = new ArrayList();
        overtimePending = new ArrayList();

        fragmentManager = this.getFragmentManager();
        fab = (FloatingActionButton) v.findViewById(R.id.otFab);

        lFrag = new OvertimeRequest();
        sentOtList = (ListView) v.findViewById(R.id.sentOtList);
        pendingOtList = (ListView) v.findViewById(R.id.pendingOtList);

        if (band.equals("A") || band.equals("B") || band.equals("C")) {
            checkAndRequest();
        } else {
            checkAndRequest();
        }

        // The loads have already been started, but their onPostExecute runs on the main thread
        // only after this method returns, so both adapters exist by the time they are used.
        adapter1 = new OvertimeRequestAdapter(getActivity(), overtime, getActivity());
        adapter2 = new OvertimeRequestAdapter(getActivity(), overtimePending, getActivity());

        fab.setOnClickListener(this);
        pendingOtList.setOnItemClickListener(this);

        swipeContainer = (SwipeRefreshLayout) v.findViewById(R.id.swipeContainer);
        primaryDark = R.color.colorPrimaryDark;
        primaryRed = R.color.colorPrimary;
        gray = R.color.semiDarkGray;
        green = R.color.robiGreen;

        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                                                @Override
                                                public void onRefresh() {
                                                    // Only the spinner is turned on here; the loads
                                                    // themselves are started just below when a network
                                                    // is available.
                                                    swipeContainer.setRefreshing(true);
                                                    // Each fetcher fills a list of its own and replaces
                                                    // the shown rows with it in onPostExecute, so the
                                                    // rows stay as they are until then.
                                                    if (utils.isNetworkAvailable(getActivity())) {
                                                        new OvertimeListFragment.PendingRequestFetcher().execute();
                                                        new OvertimeListFragment.RequestFetcher().execute();
                                                    } else
                                                        Toast.makeText(getActivity(), "Network unavailable", Toast.LENGTH_LONG).show();
                                                    // The spinner is switched off after a fixed 3000 ms,
                                                    // whether or not the loads have finished by then.
                                                    new Handler().postDelayed(new Runnable() {
                                                        @Override public void run() {
                                                            swipeContainer.setRefreshing(false);
                                                        }
                                                    }, 3000);
                                                }
                                            }
        );
        swipeContainer.setColorSchemeResources(primaryDark, primaryRed, gray, green);

        sentOtList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                              @Override
                                              public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                                                  // The position indexes overtime directly, which
                                                  // matches adapter1's rows because onPostExecute
                                                  // fills overtime before notifying that adapter.
                                                  OvertimeRequestModel item = (OvertimeRequestModel) overtime.get(position);
                                                  String mess, rejectNote;
                                                  rejectNote = item.getRejectNote();
                                                  // Sent rows are built with reject reset to "" before
                                                  // each entry, so a request without a rejectNote key
                                                  // takes the short message. For example, 2 hours
                                                  // gives "You made an overtime request of 2 hours for
                                                  // " followed by the date.
                                                  if(rejectNote.isEmpty()) {
                                                      mess = "You made an overtime request of " + item.getHours() + " hours for " + item.getReqDate();
                                                  }
                                                  else
                                                      mess = "You made an overtime request of " + item.getHours() + " hours for " + item.getReqDate() +
                                                          "\r\n\r\nRejection Note:\r\n" + rejectNote;
                                                  final MaterialDialog mMaterialDialog = new MaterialDialog(getActivity());
                                                  // Tapping outside the dialog closes it, as well as
                                                  // the OK button.
                                                  mMaterialDialog.setCanceledOnTouchOutside(true);
                                                  mMaterialDialog.setMessage(mess)
                                                          .setPositiveButton("OK", new View.OnClickListener() {
                                                              @Override
                                                              public void onClick(View v) {
                                                                  mMaterialDialog.dismiss();
                                                              }
                                                          });
                                                  mMaterialDialog.show();
                                              }
                                          }
        );

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A load still on its way when the screen goes would leave its dialog showing.
        if (pDialog != null && pDialog.isShowing()) pDialog.dismiss();
        if (pDialog2 != null && pDialog2.isShowing()) pDialog2.dismiss();
    }

    /**
     * On the platform's AsyncTask, execute() queues both tasks on one shared serial executor, so
     * the pending fetch runs before the sent fetch. Each shows its own progress dialog.
     */
    private void checkAndRequest() {
        if (utils.isNetworkAvailable(getActivity())) {
            new OvertimeListFragment.PendingRequestFetcher().execute();
            new OvertimeListFragment.RequestFetcher().execute();
        } else
            Toast.makeText(getActivity(), "Network unavailable", Toast.LENGTH_SHORT).show();
    }

    /**
     * Gives the ListView a fixed height equal to all its rows plus dividers, so every row is laid
     * out at once instead of scrolling inside the list. It returns false and changes nothing when
     * no adapter is set.
     */
    public static boolean setListViewHeightBasedOnItems(ListView listView) {

        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter != null) {

            int numberOfItems = listAdapter.getCount();

            // Get total height of all items.
            int totalItemsHeight = 0;
            for (int itemPos = 0; itemPos < numberOfItems; itemPos++) {
                // A fresh row view is built for every position, because null is passed instead of
                // a recycled view. measure(0, 0) passes an unspecified spec for both width and
                // height, so each row reports its natural height.
                View item = listAdapter.getView(itemPos, null, listView);
                item.measure(0, 0);
                totalItemsHeight += item.getMeasuredHeight();
            }

            // Get total height of all item dividers.
            int totalDividersHeight = listView.getDividerHeight() * (numberOfItems - 1);

            // Set list height.
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            // For example, three rows of 48 px with a 2 px divider give 3*48 + 2*2 = 148 px.
            params.height = totalItemsHeight + totalDividersHeight;
            listView.setLayoutParams(params);
            listView.requestLayout();

            return true;

        } else {
            return false;
        }

    }

    private void enableScroll(final ListView lv) {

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
     * The model constructor is positional. A sent request fills the second, third, seventh, ninth
     * and tenth arguments and leaves the others empty.
     */
    public void createOvertimeRequest(List overtime, String on, String status, String hours, String reject, String created) {
        OvertimeRequestModel item = new OvertimeRequestModel("", on, status, "", "", "", hours, "",reject, created);
        overtime.add(item);
    }

    /**
     * A pending request fills every field except status and the reject note.
     */
    public void createOvertimePendingRequest(List overtimePending, String from, String on, String note, String id, String empId, String hours, String pic, String created) {
        OvertimeRequestModel item = new OvertimeRequestModel(from, on, "", note, id, empId, hours, pic,"",created);
        overtimePending.add(item);
    }

    @Override
    public void onClick(View view) {
        // Only the floating button is registered with this listener, so other views fall through
        // with no action.
        if(view == fab) {
            // Bands A through D get the "not eligible" dialog. Any other value, including the
            // empty default, opens the request form.
            if (!band.equals("A") && !band.equals("B") && !band.equals("C") && !band.equals("D")) {
                fragmentManager
                        .beginTransaction()
                        .addToBackStack(null)
                        .replace(R.id.content_frame, lFrag)
                        .commit();
            } else {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                // Setting Message
                alertDialogBuilder.setMessage("Sorry, you are not eligible for an overtime request");
                alertDialogBuilder.setPositiveButton("ok",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // alertDialog is assigned at create() before the dialog is shown,
                                // so it is set by the time the button can be pressed.
                                alertDialog.dismiss();
                            }
                        });
                alertDialog = alertDialogBuilder.create();
                alertDialog.show();

            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Indexes overtimePending, the list adapter2 shows, by the tapped row position.
        OvertimeRequestModel item = (OvertimeRequestModel) overtimePending.get(position);
        Bundle data = new Bundle();
        data.putString("name", item.getFrom());
        data.putString("note", item.getNote());
        data.putString("id", item.getId());
        data.putString("date", item.getOn());
        data.putString("total", item.getHours());
        data.putString("pic", item.getPic());

        // The approval fragment reads these keys. The same oaFrag instance gets new arguments on
        // each tap before it replaces the content frame.
        oaFrag.setArguments(data);
        fragmentManager
                .beginTransaction()
                .addToBackStack(null)
                .replace(R.id.content_frame, oaFrag)
                .commit();
    }

    /**
     * Loads the user's own sent requests from /api/ot-requests and shows them in sentOtList.
     */
    private class RequestFetcher extends AsyncTask<Void,Void,Void> {
        // The rows fetched, put into overtime on the main thread in onPostExecute.
        private List rows = new ArrayList();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog cannot be cancelled, so it stays until onPostExecute dismisses it or
            // onDestroyView closes it.
            pDialog2 = new ProgressDialog(getActivity());
            pDialog2.setMessage("Loading...");
            pDialog2.setCancelable(false);
            pDialog2.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // When no token is stored, the token field keeps whatever it already held.
            if (utils.prefs.getString("token", null) != null) {
                token = utils.prefs.getString("token", "");
                Log.d(utils.LOG_TAG+" token", "token loaded");
            }

            Log.d(utils.LOG_TAG+" token", "inside token");

            RequestHandler rh = new RequestHandler();
            // The token is passed as a query parameter on a GET-style URL built by string
            // concatenation.
            String responseReq = rh.performRequest(utils.baseURL+ "/api/ot-requests?token=" + token);

            Log.d(utils.LOG_TAG+" responseReq", responseReq);

            try {
                // Any JSONException, whether from a response that is not an array or from a
                // missing required key, ends the loop. The rows parsed before it are kept, and the
                // result may be an empty list.
                JSONArray jsonArray = new JSONArray(responseReq);

                for (int i = 0; i < jsonArray.length(); i++) {
                    // Both are reset for each entry, so a key missing on one entry gives "" rather
                    // than the previous entry's value.
                    reject = "";
                    status = "";
                    JSONObject obj = jsonArray.getJSONObject(i);

                    // getString throws when "created" or "requestedDate" is missing, which stops
                    // parsing at that entry.
                    sentDate = obj.getString("created");
                    String requesstedDate = obj.getString("requestedDate");

                    if (obj.has("currentStatus")) {
                        status = obj.getString("currentStatus");
                        Log.d(utils.LOG_TAG+" status", status);
                    }
                    String totatlOTReq = "";
                    if(obj.has("totalOtTime")) {
                        totatlOTReq = obj.getString("totalOtTime");
                    }
                    Log.d(utils.LOG_TAG+" totatlOTReq", totalOt);

                    if(obj.has("rejectNote")) {
                        reject = obj.getString("rejectNote");
                        Log.d(utils.LOG_TAG+" rejectNote", reject);
                    }

                    // Rows go into this task's own list, not into overtime, so the shown rows are
                    // untouched until onPostExecute.
                    createOvertimeRequest(rows, sentDate, status, totatlOTReq, reject, requesstedDate);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // When the fragment is no longer attached, the result is dropped and the progress
            // dialog is left to onDestroyView.
            if (!isAdded()) return;
            // The adapter was built around overtime in onCreateView, so it shows the rows put
            // there.
            overtime.clear();
            overtime.addAll(rows);
            adapter1.notifyDataSetChanged();
            // Setting the adapter again after notifying makes the list rebind from scratch with
            // the new rows.
            sentOtList.setAdapter(adapter1);
            // An empty result hides the list and shows a placeholder row in its container, in
            // place of one an earlier empty load made; a non-empty result removes the placeholder.
            if(overtime.size() < 1) {
                Log.d(utils.LOG_TAG+" overtime size", "less than 1");
                sentOtList.setVisibility(View.GONE);
                // Removing the previous placeholder first keeps repeated empty loads from stacking
                // rows in the container.
                myListContainer.removeView(rlayout);

                rlayout = new RelativeLayout(getActivity());

                TextView tv = new TextView(getActivity());
                tv.setText("No requests to show");
                tv.setTextSize(16);
                tv.setTypeface(null, Typeface.ITALIC);

                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                // LayoutParams margins are in pixels, so this is 16 px, while setTextSize(16)
                // above is in scaled pixels.
                layoutParams.leftMargin = 16;

                rlayout.addView(tv, layoutParams);

                // The placeholder row is the full width of the container and 80 px tall.
                RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 80);

                myListContainer.setBackgroundResource(R.color.white);
                myListContainer.addView(rlayout, layoutParams1);

            }
            else {
                myListContainer.removeView(rlayout);
                sentOtList.setVisibility(View.VISIBLE);
            }
            // Runs in both branches. When the list is hidden, its height no longer affects the
            // layout.
            setListViewHeightBasedOnItems(sentOtList);
            // Closes the dialog this task opened in onPreExecute.
            pDialog2.dismiss();
        }
    }

    /**
     * Loads the requests waiting for the user's approval from /api/pending-ot-requests and shows
     * them in pendingOtList.
     */
    private class PendingRequestFetcher extends AsyncTask<Void,Void,Void> {
        // The rows fetched, put into overtimePending on the main thread in onPostExecute.
        private List rows = new ArrayList();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Loading...");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            if (utils.prefs.getString("token", null) != null) {
                token = utils.prefs.getString("token", "");
                Log.d(utils.LOG_TAG+" token", "token loaded");
            }

            Log.d(utils.LOG_TAG+" token", "inside token");

            RequestHandler rh = new RequestHandler();
            String responsePend = rh.performRequest(utils.baseURL + "/api/pending-ot-requests?token=" + token);

            Log.d(utils.LOG_TAG+" responsePend", responsePend);

            try {
                JSONArray jsonArray = new JSONArray(responsePend);

                for (int i = 0; i < jsonArray.length(); i++) {
                    // These are reset for each entry, so a missing key gives "" rather than the
                    // previous entry's value.
                    totalOt = "";
                    empId = "";
                    pic = "";
                    JSONObject obj = jsonArray.getJSONObject(i);

                    // employeeName is optional and falls back to "" in the else branch. "created",
                    // "requestedDate" and "_id" are required and throw when missing.
                    if (obj.has("employeeName")) {
                        empName = obj.getString("employeeName");
                    }
                    else
                        empName = "";

                    String created = obj.getString("created");

                    recDate = obj.getString("requestedDate");
                    // optString returns "" for a missing key instead of throwing, so note and
                    // totalOtTime never stop parsing.
                    otNote = obj.optString("note");
                    otId = obj.getString("_id");

                    totalOt = obj.optString("totalOtTime");
                    Log.d(utils.LOG_TAG+" totatlOTPend", totalOt);

                    if (obj.has("employeeId"))
                        empId = obj.getString("employeeId");

                    if (obj.has("empic"))
                        pic = obj.getString("empic");

                    // Rows go into this task's own list; overtimePending changes only on the main
                    // thread in onPostExecute.
                    createOvertimePendingRequest(rows, empName, recDate, otNote, otId, empId, totalOt, pic, created);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // As in RequestFetcher, a detached fragment drops the result.
            if (!isAdded()) return;
            overtimePending.clear();
            overtimePending.addAll(rows);
            adapter2.notifyDataSetChanged();
            pendingOtList.setAdapter(adapter2);
            if(overtimePending.size() < 1) {
                pendingOtList.setVisibility(View.GONE);
                // Removes any placeholder left by an earlier empty load before a new one is added.
                appListContainer.removeView(rlayout1);

                rlayout1 = new RelativeLayout(getActivity());

                TextView tv = new TextView(getActivity());
                tv.setText("No requests to show");
                tv.setTextSize(16);
                tv.setTypeface(null, Typeface.ITALIC);

                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                layoutParams.leftMargin = 16;

                rlayout1.addView(tv, layoutParams);

                RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 80);

                appListContainer.setBackgroundResource(R.color.white);
                appListContainer.addView(rlayout1, layoutParams1);
            }
            else {
                pendingOtList.setVisibility(View.VISIBLE);
                appListContainer.removeView(rlayout1);
            }

            // Sizes the pending list to show all its rows, then closes this task's own dialog.
            setListViewHeightBasedOnItems(pendingOtList);
            pDialog.dismiss();
        }
    }

}
