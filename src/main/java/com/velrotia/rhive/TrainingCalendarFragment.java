/*
 * Loads the trainings assigned to the employee in the background, lists them, filters them as the
 * search text changes, and opens a detail screen for the tapped item. Two lists work together
 * here. trainingsAssigned is the list the adapter shows, and mAllData is the full copy kept after
 * each fetch. The fetcher fills trainingsAssigned and then copies it into mAllData. filter
 * rebuilds trainingsAssigned from mAllData in place. Start and end times arrive as seconds, become
 * "H:mm:ss" text, and are then shown in 12-hour form.
 */
package com.velrotia.rhive;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.velrotia.rhive.model.TrainingsAssigned;
import com.velrotia.rhive.model.TrainingsAssignedAdapter;
import com.velrotia.rhive.network.RequestHandler;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


public class TrainingCalendarFragment extends Fragment implements AdapterView.OnItemClickListener{

    /**
     * This is the master copy, filled only in onPostExecute, and it is the source for every filter
     * pass.
     */
    ArrayList<TrainingsAssigned> mAllData = new ArrayList();
    /**
     * This is the list object the adapter is given. filter and the fetcher change it in place, so
     * the adapter only needs notifyDataSetChanged, not a new list.
     */
    List trainingsAssigned;
    @Bind(R.id.searchField) EditText searchField;
    @Bind(R.id.searchProgress) ProgressBar searchProgress;
    ProgressDialog pDialog;
    RelativeLayout rlayout;
    ListView upcomingList;
    TrainingsAssignedAdapter adapter;
    RelativeLayout upcomingConainer;
    Utils utils;
    FragmentManager fragmentManager;
    /**
     * A single detail fragment is reused for every tap; onItemClick gives it new arguments each
     * time.
     */
    TrainingDetailFragment tdFrag;
    String token;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_training_calendar, container, false);
        upcomingConainer = (RelativeLayout) v.findViewById(R.id.upcomingContainer);
        ButterKnife.bind(this, v);

        utils = new Utils(getActivity());
        tdFrag = new TrainingDetailFragment();
        // The list is created before the fetch starts, because onPreExecute clears it.
        trainingsAssigned = new ArrayList();

        upcomingList = (ListView) v.findViewById(R.id.upcomingList);
        upcomingList.setOnItemClickListener(this);

        fragmentManager= getFragmentManager();

        // Without a network, no fetch runs, the list stays empty and the "No trainings" row is not
        // added.
        if (utils.isNetworkAvailable(getActivity())) {
            new TrainingsFetcher().execute();
        } else Toast.makeText(getActivity(), "Network unavailable", Toast.LENGTH_SHORT).show();


        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Every edit, including deleting all the text, runs a full filter pass.
                String query = searchField.getText().toString();
                filter(query);
            }
        });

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
     * Rebuilds the shown list from mAllData. An empty query restores every item. Otherwise an item
     * is kept if its title, from date, to date, venue or category contains the query, ignoring
     * case. The else-if chain adds an item only once, even when several fields match. For example,
     * "room" keeps an item whose venue is "Room 4".
     */
    public void filter(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());

        trainingsAssigned.clear();
        if (charText.length() == 0) {
            trainingsAssigned.addAll(mAllData);
        } else {
            for (int i = 0; i < mAllData.size(); i++) {
                TrainingsAssigned item = mAllData.get(i);
                if (item.getTitle().toLowerCase(Locale.getDefault()).contains(charText)) {
                    trainingsAssigned.add(item);
                } else if (item.getFrom().toLowerCase(Locale.getDefault()).contains(charText)) {
                    trainingsAssigned.add(item);
                } else if (item.getTo().toLowerCase(Locale.getDefault()).contains(charText)) {
                    trainingsAssigned.add(item);
                } else if (item.getVenue().toLowerCase(Locale.getDefault()).contains(charText)) {
                    trainingsAssigned.add(item);
                } else if (item.getCategory().toLowerCase(Locale.getDefault()).contains(charText)) {
                    trainingsAssigned.add(item);
                }
            }
            // The progress bar is hidden only after a non-empty query.
            searchProgress.setVisibility(View.GONE);
        }
        // Before the first fetch finishes there is no adapter yet, so the list changes without any
        // redraw.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * This runs on the background thread and appends to the shown list, which onPostExecute then
     * copies and hands to the adapter.
     */
    private void addUpcomingTrainings(String id, String from, String to, String title, String venue, String tbr, String tpr, String cat, String fTime, String tTime, String desc) {
        TrainingsAssigned ta = new TrainingsAssigned(id, from, to, title, venue, tbr, tpr, cat, fTime, tTime, desc);
        trainingsAssigned.add(ta);
    }

    private class TrainingsFetcher extends AsyncTask {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Both lists are cleared before each fetch, so fetching again does not duplicate
            // items.
            trainingsAssigned.clear();
            mAllData.clear();
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Loading...");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            token = "";
            RequestHandler h = new RequestHandler();
            String response, url;


            if (utils.prefs.getString("token", null) != null) {
                token = utils.prefs.getString("token", null);
            }

            // The timezone offset is fixed at -360 in the query, not taken from the device.
            url = utils.baseURL + "/api/trainings-for-employee?timezoneOffset=-360&token="+token;

            response = h.performRequest(url);
            Log.d(utils.LOG_TAG + " trainings", "response "+response);
            // This second log line prints the URL without the token.
            Log.d(utils.LOG_TAG + " trainings URL", utils.baseURL + "/api/trainings-for-employee?timezoneOffset=-360");

            try {
                // If the response is not a JSON array, or an element cannot be read, the exception
                // is caught here. Items added before the failure are kept. optString gives "" for
                // any missing key.
                JSONArray arr = new JSONArray(response);
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject json = arr.getJSONObject(i);
                    String id = json.optString("_id");
                    String from = json.optString(("fDate"));
                    String to = json.optString(("tDate"));
                    String title = json.optString(("title"));
                    String venue = json.optString(("venue"));
                    String tbr = json.optString(("tBr"));
                    String tpr = json.optString(("tPr"));
                    String cat = json.optString(("cat"));
                    String fTime = json.optString("fTime");
                    String tTime = json.optString("tTime");
                    String desc = json.optString("desc");

                    // Times arrive as seconds since midnight. One that is missing or not a number
                    // gives "", as convertTo12 does for text it cannot read.
                    long ft = fTime.matches("\\d+") ? Long.parseLong(fTime) : -1;
                    Long tt = tTime.matches("\\d+") ? Long.parseLong(tTime) : -1;


                    // For example, fTime "34200" becomes "9:30:00", and convertTo12 turns that
                    // into "09:30 AM".
                    String start = ft < 0 ? "" : convertSecondsToHMmSs(ft);
                    String end = tt < 0 ? "" : convertSecondsToHMmSs(tt);
                    Log.d(utils.LOG_TAG + " start", start);
                    Log.d(utils.LOG_TAG + " end", end);
                    Log.d(utils.LOG_TAG + " fTime", fTime);
                    Log.d(utils.LOG_TAG + " tTime", tTime);

                    addUpcomingTrainings(id, from, to, title, venue, tbr, tpr, cat, convertTo12(start), convertTo12(end), desc);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        /**
         * Parses the leading "H:mm" of the text, so trailing seconds are ignored, and formats the
         * result as "hh:mm" with an AM/PM marker in the default locale. Text that cannot be
         * parsed, such as "", returns "".
         */
        private String convertTo12(String time) {
            String newDate = "";

            try {
                // Make a mock dummy date since we are only concerned about time.
                SimpleDateFormat sdf = new SimpleDateFormat("H:mm");
                Date dateObj = sdf.parse(time);
                System.out.println(dateObj);
                newDate = new SimpleDateFormat("hh:mm aa").format(dateObj);
                System.out.println(newDate);
            } catch (final ParseException e) {
                e.printStackTrace();
            }

            return newDate;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // the screen is gone (e.g. rotated): its views and dialog belong to a dead window
            if (!isAdded()) return;

            // The fetched items are copied into the master list here, on the UI thread, before any
            // filtering can read it.
            mAllData.addAll(trainingsAssigned);

            // The adapter receives the same list object that filter changes in place, so search
            // results show up in this adapter.
            adapter = new TrainingsAssignedAdapter(getActivity(), trainingsAssigned, getActivity());
            upcomingList.setAdapter(adapter);

            // An empty result hides the list and adds an 80-pixel row with an italic message to
            // the container.
            if (trainingsAssigned.size() < 1) {
                upcomingList.setVisibility(View.GONE);
                rlayout = new RelativeLayout(getActivity());
                TextView tv = new TextView(getActivity());
                tv.setText("No trainings to show");
                tv.setTextSize(16);
                tv.setTypeface(null, Typeface.ITALIC);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                params.addRule(RelativeLayout.CENTER_VERTICAL);
                params.leftMargin = 16;
                rlayout.addView(tv, params);

                RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 80);
                upcomingConainer.setBackgroundResource(R.color.white);
                upcomingConainer.addView(rlayout, params2);
            } else {
                upcomingList.setVisibility(View.VISIBLE);
                upcomingConainer.removeView(rlayout);
            }
            // The progress dialog is dismissed last, after the list or the empty message is in
            // place.
            pDialog.dismiss();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
       // position indexes the filtered list, so the item opened is the one on screen, not the one
       // at the same index in mAllData.
       TrainingsAssigned item =(TrainingsAssigned) trainingsAssigned.get(position);

        Bundle data = new Bundle();
        data.putString("title", item.getTitle());
        data.putString("fdate", item.getFrom());
        data.putString("tdate", item.getTo());
        data.putString("venue", item.getVenue());
        data.putString("tbr", item.gettBr());
        data.putString("tpr", item.gettPr());
        data.putString("tId", item.getId());
        data.putString("cat", item.getCategory());
        data.putString("fTime", item.getfTime());
        data.putString("tTime", item.gettTime());
        data.putString("desc", item.getDesc());
        tdFrag.setArguments(data);

        // The detail screen replaces this one on the back stack, so Back returns to the calendar
        // list.
        fragmentManager.beginTransaction().addToBackStack(null).replace(R.id.content_frame, tdFrag).commit();
    }
    /**
     * Splits seconds into hours, minutes and seconds. Hours wrap at 24 and are not zero-padded.
     * For example, 90061 gives h = 25 % 24 = 1, m = 1 and s = 1, which is "1:01:01".
     */
    public static String convertSecondsToHMmSs(long seconds) {
        long s = seconds % 60;
        long m = (seconds / 60) % 60;
        long h = (seconds / (60 * 60)) % 24;
        return String.format("%d:%02d:%02d", h,m,s);
    }
}
