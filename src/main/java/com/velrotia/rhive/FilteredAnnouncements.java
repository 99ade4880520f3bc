/*
 * Shows a list of published announcements fetched from a server, optionally narrowed to one sender
 * whose name comes in as a fragment argument. onCreateView builds the request route, starts an
 * AnnoucementFetcher and sets up swipe-to-refresh, which starts another fetch. Each fetcher parses
 * a JSON array on a worker thread into its own row list. On the UI thread it then replaces the
 * contents of the shared announcements list with those rows and notifies the adapter. A touch
 * handler shows, hides or toggles the action bar depending on whether a gesture was short and
 * small enough to count as a tap.
 */
package com.velrotia.rhive;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.velrotia.rhive.model.Announcement;
import com.velrotia.rhive.model.AnnouncementAdapter;
import com.velrotia.rhive.network.RequestHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FilteredAnnouncements extends Fragment implements AdapterView.OnItemClickListener, View.OnTouchListener {

    /**
     * The adapter holds this same list instance, so it is refilled in place in onPostExecute
     * rather than reassigned.
     */
    List<Announcement> announcements;
    private ListView mListView;
    /**
     * Appended to utils.baseURL with the token as a query parameter; onCreateView replaces it with
     * a sender-specific route when a name argument is present.
     */
    String route = "/api/published-announcements";
    Utils utils;
    SwipeRefreshLayout swipeContainer;
    /**
     * Read from preferences under "token", with an empty string as the default; it is added to
     * every request URL and to the sender-picture URLs.
     */
    String token = "";
    int mLastFirstVisibleItem = 0;
    int state = 0;
    Boolean mIsScrollingUp = false;
    ActionBar actionBar;
    private ListAdapter mAdapter;
    ProgressDialog pDialog;
    long startClickTime;
    long clickDuration;
    AnnouncementAdapter myAdapter;
    /**
     * A pixel limit, compared against distance() between the down and up positions; the comparison
     * is strict, so exactly 15 pixels is not a tap.
     */
    final static int MAX_CLICK_DISTANCE = 15;
    /**
     * Milliseconds, compared against the difference of two System.currentTimeMillis readings in
     * onTouch.
     */
    final static int MAX_CLICK_DURATION = 120;
    float pressedX;
    float pressedY;
    String name,url;
    /**
     * These hold color resource IDs, not resolved colors, which is why they are passed to
     * setColorSchemeResources.
     */
    int primaryDark,primaryRed,gray,green;

    /**
     * The returned fragment has no arguments set, so onCreateView keeps the unfiltered route.
     */
    public static FilteredAnnouncements newInstance(String param1, String param2) {
        FilteredAnnouncements fragment = new FilteredAnnouncements();
        return fragment;
    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public FilteredAnnouncements() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(utils.LOG_TAG + "annFragment:", "onCreate");


    }

    /**
     * Arguments are passed to the Announcement constructor in the order subject, message, sender,
     * date, sender picture, announcement picture. The fetcher calls this on its worker thread with
     * its private rows list, not the displayed one.
     */
    void createAnnouncements(List<Announcement> rows, String ann, String msg, String user, String date, String picUrl, String annPicUrl) {
        Log.d(utils.LOG_TAG + " createAnnouncements", "---------------called");
        Announcement a = new Announcement(ann, msg, user, date, picUrl, annPicUrl);
        rows.add(a);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((MainActivity) getActivity()).underline(0);
        actionBar = ((MainActivity) getActivity()).getSupportActionBar();
        announcements = new ArrayList<>();
        utils = new Utils(getActivity());
        token = utils.prefs.getString("token", "");

        Bundle args = getArguments();
        // Without a "name" argument every published announcement is listed; with one, only that
        // sender's.
        if (args != null && args.getString("name") != null) {
        name = args.getString("name");
        try {
            // URLEncoder produces form encoding, where spaces become '+'. Swapping them for %20
            // makes a valid path segment, for example "Art Club" becomes "Art+Club" and then
            // "Art%20Club". Java always supports UTF-8, so the catch is not expected to run.
            url = java.net.URLEncoder.encode(name, "UTF-8");
            url = url.replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        route = "/api/published-announcements/" + url;
        }
        Log.d(utils.LOG_TAG + " new route", route);

        // onPostExecute is posted to the main thread, so it cannot run before this method returns;
        // mListView and myAdapter are assigned by then even though the fetch starts first.
        if (utils.isNetworkAvailable(getActivity())) {
            new AnnoucementFetcher().execute();
        } else {
            Toast.makeText(getActivity(), "Network unavailable", Toast.LENGTH_LONG).show();
        }

        // The adapter wraps the list that onPostExecute fills with the fetched rows before
        // notifyDataSetChanged.
        myAdapter = new AnnouncementAdapter(getActivity(), announcements, getActivity());

        Log.d(utils.LOG_TAG + "annFragment:", "onCreateView");
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_filtered_announcements, container, false);
        swipeContainer = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainer);
        // The list is looked up by the framework id android.R.id.list, so the layout must use that
        // id.
        mListView = (ListView) view.findViewById(android.R.id.list);

        // Set OnItemClickListener so we can be notified on item clicks
        mListView.setOnItemClickListener(this);

        primaryDark = R.color.colorPrimaryDark;
        primaryRed = R.color.colorPrimary;
        gray = R.color.semiDarkGray;
        green = R.color.robiGreen;

        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeContainer.setRefreshing(true);
                // The fetched rows replace the old ones in onPostExecute, so rows are not
                // duplicated and the old rows stay on screen until then.

                if (utils.isNetworkAvailable(getActivity())) {
                    // Each refresh builds a new fetcher, whose constructor creates a new
                    // ProgressDialog and stores it in the shared pDialog field.
                    new AnnoucementFetcher().execute();
                } else {
                    Toast.makeText(getActivity(), "Network unavailable", Toast.LENGTH_LONG).show();
                }

                // Stop the refresh indicator after a fixed delay
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeContainer.setRefreshing(false);
                    }
                }, 3000);

            }
        });
        swipeContainer.setColorSchemeResources(primaryDark, primaryRed, gray, green);

        return view;
    }

    /**
     * Each badge is touched only when its preference is true, so this method can only make a badge
     * visible. A false or missing preference leaves that badge unchanged.
     */
    private void toggleBadge() {
        if (utils.preferences.getBoolean("robiBadge", false)) {
            Boolean myRobi = utils.preferences.getBoolean("robiBadge", false);
            Log.d(utils.LOG_TAG + "  robiBadge myRobi", myRobi + "");
            // set your badge here
            if (myRobi) MainActivity.robiBadge.setVisibility(View.VISIBLE);
            else MainActivity.robiBadge.setVisibility(View.GONE);
        }
        if (utils.preferences.getBoolean("moreBadge", false)) {

            Boolean more = utils.preferences.getBoolean("moreBadge", false);
            Log.d(utils.LOG_TAG + "  moreBadge myRobi", more + "");
            if (more) MainActivity.moreBadge.setVisibility(View.VISIBLE);
            else MainActivity.moreBadge.setVisibility(View.GONE);
        }


    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }


    /**
     * ACTION_DOWN records the start time and position, and ACTION_UP judges the gesture. For
     * example, down at (100,200) and up at (109,212) after 80 ms gives a distance of
     * sqrt(81+144)=15, which is not under 15, so the bar is hidden. Returning false leaves the
     * event unconsumed for other handlers.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                startClickTime = System.currentTimeMillis();

                pressedX = motionEvent.getX();
                pressedY = motionEvent.getY();

                break;
            }

            case MotionEvent.ACTION_UP: {
                clickDuration = System.currentTimeMillis() - startClickTime;
                System.out.println("FromUp: duration= " + clickDuration);

                if (clickDuration < MAX_CLICK_DURATION) {
                    float x2 = motionEvent.getX();
                    float y2 = motionEvent.getY();

                    //Displacement is within the tolerance, so maybe it's a click:
                    if (distance(pressedX, pressedY, x2, y2) < MAX_CLICK_DISTANCE) {
                        //A click has been registered.
                        Log.e("From Up", "Tapped");
                        // Only a short, small gesture toggles the bar; a long press or a drag
                        // always hides it.
                        if (actionBar.isShowing()) actionBar.hide();
                        else actionBar.show();
                    } else {
                        actionBar.hide();
                    }
                } else {
                    actionBar.hide();
                }
                break;

            }
        }

        return false;
    }

    /**
     * Straight-line distance in the view's pixel coordinates, used only for the tap test.
     */
    private static float distance(float x1, float y1, float x2, float y2) {
        float dx = x1 - x2;
        float dy = y1 - y2;
        float distanceInPx = (float) Math.sqrt(dx * dx + dy * dy);
        return distanceInPx;
    }

    /**
     * Callback interface for communicating interactions from this fragment
     * to its activity.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(String s);
    }


    /**
     * Runs doInBackground on a worker thread and onPreExecute and onPostExecute on the UI thread.
     * The constructor touches the activity and must be called on the UI thread.
     */
    private class AnnoucementFetcher extends AsyncTask<Void, Void, Void> {
        /**
         * Set false by onCancelled and checked only once, before the request is sent.
         */
        private volatile boolean running = true;
        // Filled in the background; the shown list takes these rows in onPostExecute.
        List<Announcement> rows = new ArrayList<>();

        public AnnoucementFetcher() {
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Loading...");
            pDialog.setCanceledOnTouchOutside(true);
            // Back or a touch outside the dialog cancels the task. A cancelled AsyncTask runs
            // onCancelled instead of onPostExecute, so the displayed list keeps its old rows.
            pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    cancel(true);
                    swipeContainer.setRefreshing(false);
                }
            });
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog.show();
        }

        @Override
        protected void onCancelled() {
            running = false;
        }

        @Override
        protected Void doInBackground(Void... voids) {

            RequestHandler rh = new RequestHandler();

            if (running) {
                // Produces baseURL + route + "?token=" + token, for example
                // baseURL/api/published-announcements/Art%20Club?token=abc.
                String s = rh.performRequest(utils.baseURL + route + "?token=" + token);
                Log.d(utils.LOG_TAG + " response", s);
                try {
                    // The response must be a top-level JSON array. If it is not, or an element
                    // lacks description, created, announcementFrom or its title or logo, a
                    // JSONException ends the loop. Rows added before the error are kept and still
                    // shown.
                    JSONArray array = new JSONArray(s);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject annObj = array.getJSONObject(i);
                        Log.d(utils.LOG_TAG + " within loop ", "" + annObj.getString("description"));
                        JSONObject sub = annObj.getJSONObject("announcementFrom");
                        Log.d(utils.LOG_TAG + " sub array: ", "" + sub.getString("title"));
                        String user = sub.getString("title");
                        Log.d(utils.LOG_TAG + " sub array pic: ", "" + sub.getString("logo"));
                        String pPic = sub.getString("logo");
                        String date = annObj.getString("created");
                        Log.d(utils.LOG_TAG + " date: ", date);
                        String msg = annObj.getString("description");
                        Log.d(utils.LOG_TAG + " text: ", msg);
                        String subject = "";
                        // A missing subject leaves it as an empty string, not null.
                        if(annObj.has("subject")) {
                            subject = annObj.getString("subject");
                            Log.d(utils.LOG_TAG + " subject: ", subject);
                        }
                        // Only the first entry of images is used, served from /uploads/. An images
                        // key holding an empty array gives an empty announcement-picture URL.
                        if (annObj.has("images")) {
                            JSONArray images = annObj.getJSONArray("images");
                            if (images.length() != 0) {
                                String img = images.getString(0);
                                String annPicURL = utils.baseURL + "/uploads/" + img;
                                // The logo "logo.png" is served from /uploads/, and any other logo
                                // from /uploads/pp/. The file name is lowercased and the token is
                                // appended, so "Club.PNG" becomes
                                // baseURL/uploads/pp/club.png?token=....
                                if (!pPic.equals("logo.png")) {
                                    String userPic = utils.baseURL + "/uploads/pp/" + pPic.toLowerCase() + "?token=" + token;
                                    createAnnouncements(rows, subject, msg, user, date, userPic, annPicURL);
                                } else {
                                    String userPic = utils.baseURL + "/uploads/" + pPic.toLowerCase() + "?token=" + token;
                                    createAnnouncements(rows, subject, msg, user, date, userPic, annPicURL);
                                }
                            } else {
                                if (!pPic.equals("logo.png")) {
                                    String userPic = utils.baseURL + "/uploads/pp/" + pPic.toLowerCase() + "?token=" + token;
                                    createAnnouncements(rows, subject, msg, user, date, userPic, "");
                                } else {
                                    String userPic = utils.baseURL + "/uploads/" + pPic.toLowerCase() + "?token=" + token;
                                    createAnnouncements(rows, subject, msg, user, date, userPic, "");
                                }
                            }

                        } else {
                            // Without an images key, a "logo.png" sender gets an empty picture
                            // URL, unlike the branches above, which still build /uploads/logo.png.
                            Log.d(utils.LOG_TAG + " image:", "Couldn't find image");
                            if (!pPic.equals("logo.png")) {
                                Log.d(utils.LOG_TAG + " first condition", "entered");
                                createAnnouncements(rows, subject, msg, user, date, utils.baseURL + "/uploads/pp/" + pPic.toLowerCase() + "?token=" + token, "");
                            } else {
                                createAnnouncements(rows, subject, msg, user, date, "", "");
                                Log.d(utils.LOG_TAG + " second condition", "entered");
                            }
                        }
                    }
                } catch (JSONException e) {
                    // The parse error is only printed; onPostExecute still runs and shows whatever
                    // rows were parsed, which may be none.
                    e.printStackTrace();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            pDialog.dismiss();
            // Clearing first means a refresh replaces the rows instead of appending to them, and
            // an empty or failed response empties the list.
            announcements.clear();
            announcements.addAll(rows);
            myAdapter.notifyDataSetChanged();
            // Setting the adapter here attaches it to the ListView after the first fetch. Later
            // fetches set the same adapter again.
            mListView.setAdapter(myAdapter);
        }
    }


}
