/*
 * Shows the car poolings offered by others, lets the user search or filter them, and opens pooling
 * details or request dialogs from them. onCreateView binds the views, creates the empty lists and
 * their adapters and, when a network is available, starts three background tasks: one fills the
 * pooling list, one the user's own requests, and one the requests accepted on the user's poolings.
 * mAllData keeps the full fetched pooling list while providers holds what the list view shows, so
 * both filter methods rebuild providers from mAllData and then notify the adapter. reqs and arr
 * must stay in the same order, because a tap in the requests dialog uses one index for both.
 */
package com.velrotia.rhive;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TimePicker;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.velrotia.rhive.model.MyPoolReqAdapter;
import com.velrotia.rhive.model.PoolRequests;
import com.velrotia.rhive.model.Provider;
import com.velrotia.rhive.model.ProvidersAdapter;
import com.velrotia.rhive.network.RequestHandler;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import me.drakeet.materialdialog.MaterialDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the item click listener for providersList, which onCreateView registers.
 */
public class PoolProvidersList extends Fragment implements AdapterView.OnItemClickListener{

    @Bind(R.id.providersList)
    ListView providersList;
    @Bind(R.id.filterBtn)
    ImageButton filterBtn;
    @Bind(R.id.searchField)
    EditText searchField;
    @Bind(R.id.searchProgress)
    ProgressBar searchProgress;
    @Bind(R.id.reqButton)
    Button reqButton;
    @Bind(R.id.appButton)
    Button appButton;


    /**
     * providers is the list the pooling adapter displays. pend holds requests accepted on the
     * user's poolings and backs pAdapter.
     */
    List providers, pend;
    ProvidersAdapter adapter;
    Utils utils;
    ProgressDialog pDialog;
    Provider provider;
    FragmentManager fragmentManager;
    PoolDetailsPublic pdFrag;
    String token;
    /**
     * The unfiltered copy of the fetched poolings. Both filters only read it; ProvidersFetcher
     * clears and refills it.
     */
    ArrayList<Provider> mAllData = new ArrayList<>();
    /**
     * Set to the current time each time the picker opens, and used as the picker's starting hour
     * and minute.
     */
    private int mHour, mMinute;
    EditText startField;
    /**
     * The hour and minute chosen in the picker; hour is converted to 12-hour form before it is
     * shown.
     */
    int hour, minutes;
    List reqs;
    /**
     * mpAdaper lists reqs, the requests the user made, and pAdapter lists pend.
     */
    MyPoolReqAdapter mpAdaper, pAdapter;
    /**
     * The raw array of the user's requests, replaced by RequestsFetcher. The request dialog reads
     * row details from it by position.
     */
    JSONArray arr;

    /**
     * Static, so every instance of this fragment shares one reference, and the dialog's own button
     * dismisses whichever dialog was assigned last.
     */
    static MaterialDialog mMaterialDialog;

    public PoolProvidersList() {

    }

    /**
     * Runs for all three bound buttons. v is compared by reference, so at most one branch matches
     * a given click.
     */
    @OnClick({R.id.filterBtn, R.id.reqButton, R.id.appButton})
    void onClick(View v){

        if(v == filterBtn){

            // A new dialog and a freshly inflated filter layout are built on every tap, so values
            // typed earlier are not kept.
            mMaterialDialog = new MaterialDialog(getActivity());
            mMaterialDialog.setCanceledOnTouchOutside(true);
            View view = getActivity().getLayoutInflater()
                    .inflate(R.layout.filter_layout, null);
            mMaterialDialog.setContentView(view);

            final AutoCompleteTextView fromField = (AutoCompleteTextView) view.findViewById(R.id.fromField);
            final AutoCompleteTextView toField = (AutoCompleteTextView) view.findViewById(R.id.toField);
            startField = (EditText) view.findViewById(R.id.startField);
            // This local TextView comes from the dialog layout and hides the fragment's
            // ImageButton field of the same name inside this branch.
            TextView filterBtn = (TextView) view.findViewById(R.id.filterBtn);

            startField.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    final Calendar c = Calendar.getInstance();
                    mHour = c.get(Calendar.HOUR_OF_DAY);
                    mMinute = c.get(Calendar.MINUTE);

                    // The final false requests a 12-hour picker, which matches the AM/PM text
                    // built in onTimeSet.
                    TimePickerDialog tpd = new TimePickerDialog(getActivity(),
                            new TimePickerDialog.OnTimeSetListener() {

                                @Override
                                public void onTimeSet(TimePicker view, int hourOfDay,
                                                      int minute) {

                                    hour = hourOfDay;
                                    minutes = minute;

                                    String timeSet = "";

                                    // Converts 24-hour input to 12-hour form. For example, 13:30
                                    // becomes hour 1 with PM, 0:05 becomes hour 12 with AM, and
                                    // 12:00 stays hour 12 with PM.
                                    if (hour > 12) {
                                        hour -= 12;
                                        timeSet = "PM";
                                    } else if (hour == 0) {
                                        hour += 12;
                                        timeSet = "AM";
                                    } else if (hour == 12)
                                        timeSet = "PM";
                                    else
                                        timeSet = "AM";

                                    String min = "";
                                    // Pads single-digit minutes, so 5 becomes "05".
                                    if (minutes < 10)
                                        min = "0" + minutes;
                                    else
                                        min = String.valueOf(minutes);

                                    // Append in a StringBuilder
                                    String aTime = "";

                                    String h = String.valueOf(hour);
                                    // Hours 1 to 9 get a leading zero, so 13:30 is shown as "01:30
                                    // PM" and 0:05 as "12:05 AM".
                                    if (h.length() < 2)
                                        aTime = new StringBuilder().append("0").append(hour).append(':')
                                                .append(min).append(" ").append(timeSet).toString();
                                    else
                                        aTime = new StringBuilder().append(hour).append(':')
                                                .append(min).append(" ").append(timeSet).toString();

                                    startField.setText(aTime);

                                }
                            }, mHour, mMinute, false);
                    tpd.show();

                }
            });

            filterBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The start value is the formatted text, such as "01:30 PM", and the
                    // three-field filter matches it as a substring of each pooling's start string.
                    filter(fromField.getText().toString(), toField.getText().toString(),
                            startField.getText().toString());
                    mMaterialDialog.dismiss();
                }
            });
            mMaterialDialog.show();

        }

        // Requests the user made go in one dialog, and requests accepted on the user's poolings in
        // the other. Both share showRequestDialog.
        if(v == reqButton) { showRequestDialog("Taking a ride from", mpAdaper); }

        if(v == appButton) { showRequestDialog("Giving a ride to", pAdapter); }

    }

    /**
     * Shows a list dialog backed by the given adapter. Tapping an accepted ride of mine opens its
     * CarPoolAcknowledge; tapping any other row opens a second dialog with only an Ok button.
     */
    private void showRequestDialog(String title, MyPoolReqAdapter adapter){
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(getActivity());
        builderSingle.setTitle(title);
        builderSingle.setNegativeButton(
                "close",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builderSingle.setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only rows from the user's own requests with status exactly "accepted"
                        // open the acknowledgement screen. The row index is used on reqs here and
                        // on arr below, so the two must hold the same entries in the same order.
                        if (adapter == mpAdaper && ((PoolRequests) reqs.get(which)).getStatus().equals("accepted")) {
                            // arr holds the my-pooling-requests entries, in the order of reqs
                            JSONObject json = arr.optJSONObject(which);
                            Bundle data = new Bundle();
                            data.putString("name", ((PoolRequests) reqs.get(which)).getProvider());
                            data.putString("designation", json.optString("designation"));
                            data.putString("mobile", json.optString("mobile"));
                            data.putString("poolId", json.optString("_id"));
                            data.putString("reqId", json.optString("reqId"));
                            // optBoolean gives false when "ack" is absent, and each optString
                            // gives an empty string for a missing key.
                            data.putBoolean("ack", json.optBoolean("ack"));
                            CarPoolAcknowledge ackFrag = new CarPoolAcknowledge();
                            ackFrag.setArguments(data);
                            // Adding to the back stack lets Back return to this list instead of
                            // leaving it.
                            fragmentManager.beginTransaction().addToBackStack(null).replace(R.id.content_frame, ackFrag).commit();
                            return;
                        }

                        AlertDialog.Builder builderInner = new AlertDialog.Builder(getActivity());
                        builderInner.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builderInner.show();
                    }
                });
        builderSingle.show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_pool_providers_list, container, false);

        // Binding must come first, because providersList and searchField are used just below.
        ButterKnife.bind(this, v);

        utils = new Utils(getActivity());
        fragmentManager = getFragmentManager();
        pdFrag = new PoolDetailsPublic();
        // Starts empty so the request dialog has a valid array to read before RequestsFetcher
        // replaces it.
        arr = new JSONArray();

        providers = new ArrayList();
        reqs = new ArrayList();
        pend = new ArrayList();

        providersList.setOnItemClickListener(this);
        // The adapters wrap the same list objects that the fetchers fill, so a later
        // notifyDataSetChanged is enough to show the new rows.
        mpAdaper = new MyPoolReqAdapter(getActivity(), reqs);
        pAdapter = new MyPoolReqAdapter(getActivity(), pend);

        // With no network none of the tasks start, so the lists stay empty and no progress dialog
        // appears.
        if (utils.isNetworkAvailable(getActivity())){
            // Each execute runs that task's onPreExecute at once on this thread. ProvidersFetcher
            // therefore creates pDialog before the other two tasks begin.
            new ProvidersFetcher().execute();
            new RequestsFetcher().execute();
            new PendingRequestsFetcher().execute();
        }

        // This adapter is shown until ProvidersFetcher finishes, and its onPostExecute then
        // replaces it.
        adapter = new ProvidersAdapter(getActivity(), providers, getActivity());
        providersList.setAdapter(adapter);

        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Every edit filters all of mAllData again; clearing the field restores the full
                // list.
                String query = searchField.getText().toString();
                filter(query);

            }
        });

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the progress dialog if a task is still running when the view is torn down, so the
        // dialog does not remain without its screen.
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }

    /**
     * Matches the query, in lower case, against name, source, destination and start. The else-if
     * chain adds each provider at most once, even when several fields match. For example, "air"
     * keeps a pooling whose destination is "Airport".
     */
    public void filter(String charText){

        String charText2 = charText.toLowerCase(Locale.getDefault());
        providers.clear();

        // An empty query restores the full list in its fetched order.
        if (charText2.length() == 0){
            providers.addAll(mAllData);
        } else {
            Provider fProvider;
            for (int i = 0; i<mAllData.size(); i++){
                fProvider = mAllData.get(i);
                if(fProvider.getName().toLowerCase(Locale.getDefault()).contains(charText2)){
                    providers.add(fProvider);
                } else if (fProvider.getSource().toLowerCase(Locale.getDefault()).contains(charText2)){
                    providers.add(fProvider);
                } else if (fProvider.getDestination().toLowerCase(Locale.getDefault()).contains(charText2)){
                    providers.add(fProvider);
                } else if (fProvider.getstart().toLowerCase(Locale.getDefault()).contains(charText2)){
                    providers.add(fProvider);
                }
            }
            // Hidden only after a non-empty query has been processed.
            searchProgress.setVisibility(View.GONE);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * A pooling is kept only when all three fields match: its source contains from, its
     * destination contains to, and its start contains start, each compared in lower case.
     */
    public void filter(String from, String to, String start){

        Log.d(Utils.LOG_TAG + " multiFilter", "in");
        Log.d(Utils.LOG_TAG + " from", from);
        Log.d(Utils.LOG_TAG + " to", to);
        Log.d(Utils.LOG_TAG + " start", start);

        int count = 0;

        String from2 = from.toLowerCase(Locale.getDefault());
        providers.clear();

        // If any of the three inputs is empty, no filtering happens and every pooling is shown
        // again.
        if (from2.length() == 0 || to.length() == 0 || start.length() == 0){
            Log.d(Utils.LOG_TAG + " filling providers", "yeah");
            providers.addAll(mAllData);
        } else {
            Log.d(Utils.LOG_TAG + " starting query", "yeah");
            Log.d(Utils.LOG_TAG + " size", mAllData.size() + "");
            Provider fProvider;
            for (int i = 0; i < mAllData.size(); i++) {
                fProvider = mAllData.get(i);
                Log.d(Utils.LOG_TAG + " from within loop", fProvider.getSource());
                Log.d(Utils.LOG_TAG + " to within loop", fProvider.getDestination());
                Log.d(Utils.LOG_TAG + " start within loop", fProvider.getstart());

                if (fProvider.getSource().toLowerCase(Locale.getDefault()).contains(from2) &&
                        fProvider.getDestination().toLowerCase(Locale.getDefault()).contains(to.toLowerCase(Locale.getDefault())) &&
                        fProvider.getstart().toLowerCase(Locale.getDefault()).contains(start.toLowerCase(Locale.getDefault()))) {
                    count++;
                    Log.d(Utils.LOG_TAG + " query", "found");
                    providers.add(fProvider);
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Appends to the given list only; providers and mAllData are filled from it in onPostExecute.
     */
    private void createProviders(String name, String pic, String source, String destination,
                                 String start, String designation, String id, String mobile,
                                 Boolean availability, List list){

        Provider provider = new Provider(name, pic, source, destination, start, designation, id,
                mobile, availability);
        // Providers are appended in response order, which is also the order the list shows when no
        // filter applies.
        list.add(provider);

    }

    /**
     * Appends in JSON order. For reqs this keeps index i matching entry i of arr for every entry
     * parsed.
     */
    private void createPoolRequests(String provider, String time, String status, String from, String to, List list){
        PoolRequests req = new PoolRequests(provider, time, status, from, to);
        list.add(req);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

        // i indexes providers, the filtered list the adapter shows, so the tapped pooling is the
        // right one after filtering too.
        Provider sProvider = (Provider) providers.get(i);

        Bundle data = new Bundle();
        data.putString("name", sProvider.getName());
        data.putString("source", sProvider.getSource());
        data.putString("destination", sProvider.getDestination());
        data.putString("start", sProvider.getstart());
        data.putString("designation", sProvider.getDesignation());
        data.putString("id", sProvider.getId());
        data.putString("mobile", sProvider.getMobile());
        data.putString("pic", sProvider.getPic());

        data.putBoolean("availability", sProvider.getAvailability());
        // The one PoolDetailsPublic instance made in onCreateView is reused, and its arguments are
        // replaced on each tap.
        pdFrag.setArguments(data);

        fragmentManager.beginTransaction().addToBackStack(null).replace(R.id.content_frame, pdFrag).commit();

    }

    /**
     * Loads all poolings into fetched, which onPostExecute hands to providers. The non-cancelable
     * progress dialog shown here is dismissed by PendingRequestsFetcher or onDestroyView, not by
     * this task.
     */
    private class ProvidersFetcher extends AsyncTask{
        /**
         * Parsed poolings collect here on the background thread; providers, which the adapter
         * reads, changes only in onPostExecute.
         */
        List fetched = new ArrayList();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Both lists are emptied before loading so a reload cannot repeat entries.
            providers.clear();
            mAllData.clear();
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Loading...");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected Object doInBackground(Object[] objects) {

            // token is a field that all three tasks write, each with the same stored preference
            // value, or an empty string when none is saved.
            token = "";
            RequestHandler handler = new RequestHandler();
            if (utils.prefs.getString("token", null) != null) {
                token = utils.prefs.getString("token", null);
            }

            // The URL carries a fixed timezoneOffset and the token. The response is logged in
            // full.
            String response = handler.performRequest(utils.baseURL +"/api/car-poolings?timezoneOffset=-360&token="+token);
            Log.d(utils.LOG_TAG + " providers response", response);

            try {

                // If the response is not a JSON array, nothing is added. If an entry fails
                // partway, the entries parsed before it are kept.
                JSONArray arr = new JSONArray(response);

                for (int i = 0; i < arr.length(); i++) {
                    JSONObject json = arr.getJSONObject(i);

                    JSONObject creator = json.optJSONObject("creator");
                    String name = creator.optString("name");
                    Log.d(utils.LOG_TAG + " name", name);

                    // The picture URL is built from the creator's empic value, lowercased, with
                    // the token appended.
                    String pic = utils.baseURL +"/uploads/pp/"+creator.optString("empic").toLowerCase()+"?token="+token;
                    Log.d(utils.LOG_TAG + " empic", creator.optString("empic"));

                    String mobile = json.optString("mobile");
                    Log.d(utils.LOG_TAG + " mobile", mobile);

                    String source = json.optString("sl");
                    Log.d(utils.LOG_TAG + " source", source);

                    String destination = json.optString("el");
                    Log.d(utils.LOG_TAG + " destination", destination);

                    String start = json.optString("dt");
                    Log.d(utils.LOG_TAG + " start", start);

                    String designation = json.optString("designation");
                    Log.d(utils.LOG_TAG + " designation", designation);

                    String id = json.optString("_id");
                    Log.d(utils.LOG_TAG + " id", id);

                    // optBoolean gives false when "availability" is missing.
                    Boolean availability = json.optBoolean("availability");
                    Log.d(utils.LOG_TAG + " av", availability+"");
                    createProviders(name, pic, source, destination, start, designation,
                            id, mobile, availability, fetched);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // Skips the update once the fragment is detached, since getActivity would then have no
            // activity to give.
            if (!isAdded()) return;
            providers.clear();
            providers.addAll(fetched);
            // mAllData receives the full fetched list; it was emptied in onPreExecute, so it holds
            // only this load.
            mAllData.addAll(providers);
            // A new adapter replaces the one from onCreateView, and later filter calls notify this
            // one.
            adapter = new ProvidersAdapter(getActivity(), providers, getActivity());
            providersList.setAdapter(adapter);
        }
    }

    /**
     * Loads the user's own pooling requests into reqs, and keeps the entries in arr. Uses the
     * strict get* accessors, so a missing key throws and skips every remaining entry.
     */
    private class RequestsFetcher extends AsyncTask{
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            reqs.clear();
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            token = "";
            RequestHandler handler = new RequestHandler();
            if (utils.prefs.getString("token", null) != null) {
                token = utils.prefs.getString("token", null);
            }

            String url = utils.baseURL +"/api/my-pooling-requests?timezoneOffset=-360&token="+token;
            Log.d(utils.LOG_TAG+" requests URL", utils.baseURL +"/api/my-pooling-requests?timezoneOffset=-360");

            String response = handler.performRequest(url);
            Log.d(utils.LOG_TAG + " requests response", response);

            try {

                // Assigns the field, not a local, so the request dialog can read each entry's
                // designation, mobile, ids and ack flag.
                arr = new JSONArray(response);

                for (int i = 0; i<arr.length(); i++){
                    JSONObject json = arr.getJSONObject(i);

                    JSONObject creator = json.getJSONObject("creator");
                    String name = creator.getString("name");

                    String time = json.getString("dt");
                    String status = json.getString("status");
                    String source = json.getString("sl");
                    String dest = json.getString("el");
                    // One request per entry, with the creator's name and the entry's time, status,
                    // source and destination.
                    createPoolRequests(name, time, status, source, dest, reqs);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // reqs already holds the parsed entries, so notifying mpAdaper is enough to refresh
            // its dialog.
            mpAdaper.notifyDataSetChanged();
        }
    }

    /**
     * Loads requests accepted on the user's poolings into pend, one row per requesting employee.
     * Each row takes its pooling's source, destination and time, and an empty status.
     */
    private class PendingRequestsFetcher extends AsyncTask{
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pend.clear();
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            token = "";
            RequestHandler handler = new RequestHandler();
            if (utils.prefs.getString("token", null) != null) {
                token = utils.prefs.getString("token", null);
            }
            String url = utils.baseURL + "/api/pooler-accepted-requests?timezoneOffset=-360&token="+token;
            Log.d(utils.LOG_TAG + " requests URL", utils.baseURL + "/api/pooler-accepted-requests?timezoneOffset=-360");
            String response = handler.performRequest(url);
            Log.d(utils.LOG_TAG + " pending response", response);

            try {

                // This local arr hides the field, so the field keeps the user's own requests.
                JSONArray arr = new JSONArray(response);

                for (int i =0; i<arr.length(); i++){
                    JSONObject obj = arr.getJSONObject(i);

                    JSONArray array = obj.getJSONArray("requests");
                    String source = obj.getString("sl");
                    String dest = obj.getString("el");
                    String time = obj.getString("dt");

                    // A pooling with two entries in "requests" produces two rows in pend that
                    // share its route and time.
                    for (int j = 0; j<array.length(); j++){
                        JSONObject object = array.getJSONObject(j);
                        JSONObject emp = object.getJSONObject("emp");
                        String name = emp.getString("name");
                        // The status is left empty. The "accepted" check in showRequestDialog
                        // applies only to mpAdaper, so these rows always open the Ok dialog.
                        createPoolRequests(name, time, "", source, dest, pend);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            pAdapter.notifyDataSetChanged();
            // pDialog here is the dialog ProvidersFetcher created in its onPreExecute, which ran
            // when it was started, before this task.
            pDialog.dismiss();
        }
    }

}
