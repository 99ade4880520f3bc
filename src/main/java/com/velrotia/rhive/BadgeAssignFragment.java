/*
 * Looks up employees by name as the user types. Once the search field holds three or more
 * characters, each text change starts a FetchSuggestions task that queries the employee suggestion
 * endpoint with the stored token and the typed text. The task parses employee names in the
 * background and, back on the UI thread, replaces the rows of the shared adapter that feeds the
 * field's drop-down. onCreateView binds the views through ButterKnife and creates utils, which
 * supplies the preferences and base URL the task reads, so it must run before any task starts.
 */
package com.velrotia.rhive;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.velrotia.rhive.network.RequestHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BadgeAssignFragment extends Fragment {

    Utils utils;
    /**
     * Last raw response, written by doInBackground and read by onPostExecute to decide whether to
     * show the failure toast; it is a fragment field, so every task writes the same one.
     */
    String jsonStr;
    ArrayList suggestions;
    ArrayAdapter<String> arrayAdapter;
    @Bind(R.id.searchField) AutoCompleteTextView searchField;
    @Bind(R.id.searchProgress) ProgressBar searchProg;
    @Bind(R.id.empName) TextView empName;
    @Bind(R.id.empDesignation) TextView empDesignation;
    @Bind(R.id.empDept) TextView empDept;
    @Bind(R.id.badgeSpinner) Spinner badgeSpinner;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_badge_assign, container, false);

        //initializing ButterKnife
        ButterKnife.bind(this, v);

        utils = new Utils(getActivity());
        suggestions = new ArrayList();
        // The adapter starts on the suggestions list. FetchSuggestions replaces the rows through
        // the adapter, so that the drop-down's filter sees them too.
        arrayAdapter = new ArrayAdapter<String>(getActivity(),android.R.layout.simple_expandable_list_item_1,suggestions);
        searchField.setAdapter(arrayAdapter);

        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shorter text starts no request: with "ab" nothing happens, while typing "abc"
                // and then "abcd" starts two separate tasks.
                if (s.length() >= 3) {
                    FetchSuggestions fetchSuggestions = new FetchSuggestions();
                    fetchSuggestions.execute(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        return v;
    }

    private class FetchSuggestions extends AsyncTask<String,Void,String> {
        // Each task has its own dialog, so a later task can't leave this one showing.
        ProgressDialog pDialog;
        // The names found, filled in the background and shown by onPostExecute.
        ArrayList<String> names = new ArrayList<String>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            searchProg.setVisibility(View.VISIBLE);
            //starting progress dialog
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Loading...");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // An empty string is used when no token has been stored.
            String token = utils.prefs.getString("token", "");

            RequestHandler rh = new RequestHandler();
            try {
                // URLEncoder turns spaces into "+", so they are rewritten to "%20": "john doe"
                // becomes "john%20doe". If encoding throws, the raw text is sent.
                params[0] = URLEncoder.encode(params[0], "UTF-8").replace("+", "%20");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            jsonStr = rh.performRequest(utils.baseURL+"/api/employees-suggestion?token="+token+"&filterEmployee="+params[0]);
            // The logged URL shows *** in place of the token, so the token itself is not written
            // to the log.
            Log.d(Utils.LOG_TAG + " taskComp URL",utils.baseURL+"/api/employees-suggestion?token=***&filterEmployee="+params[0]);
            Log.d(Utils.LOG_TAG + " empSuggestios response",jsonStr);

            try {
                // Expects an object whose "result" array holds employee objects; optString gives
                // "" for an entry without "employeeName". A parse error keeps any names added
                // before it.
                JSONArray result = new JSONObject(jsonStr).getJSONArray("result");
                for (int i = 0; i < result.length(); i++) {
                    names.add(result.getJSONObject(i).optString("employeeName"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return jsonStr;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            arrayAdapter.clear();
            arrayAdapter.addAll(names);
            arrayAdapter.notifyDataSetChanged();
            searchProg.setVisibility(View.GONE);
            if (!utils.isJSONValid(jsonStr)) {
                Toast.makeText(getActivity(),"Failed to retrieve suggestions. Please try again later",Toast.LENGTH_SHORT).show();
            }
            pDialog.dismiss();
        }
    }

}
