/*
 * Shows an employee's training history in a list that can be searched and filtered. On view
 * creation a background task downloads the history as a JSON array and parses each entry into a
 * Trainings item. When the task finishes, it copies the items into mAllData and gives the
 * trainingsHistory list to the adapter. mAllData keeps the full download, while trainingsHistory
 * is what the list displays. Every filter clears trainingsHistory, refills it from mAllData and
 * notifies the adapter. The search field filters on each edit, and the filter button opens a
 * dialog whose choice is applied when its close button is tapped.
 */
package com.velrotia.rhive;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.velrotia.rhive.model.TrainingHistoryAdapter;
import com.velrotia.rhive.model.Trainings;
import com.velrotia.rhive.network.RequestHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import me.drakeet.materialdialog.MaterialDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrainingHistoryFragment extends Fragment {

    ListView historyList;
    /**
     * Full, unfiltered result of the last fetch; the filters read from it and never change it.
     */
    ArrayList<Trainings> mAllData = new ArrayList<>();
    /**
     * Null until the first fetch completes, which is why each filter checks it before notifying.
     */
    TrainingHistoryAdapter adapter;
    @Bind(R.id.searchField)
    EditText searchField;
    @Bind(R.id.filterBtn)
    ImageButton filterBtn;
    MaterialDialog mMaterialDialog;
    ProgressDialog pDialog;
    String token;
    Utils utils;
    /**
     * Mirrors the dialog's checkbox and the "filter" preference; the close button reads it to
     * choose between applying the chosen filter and clearing all filtering.
     */
    Boolean filter;
    /**
     * Chosen filter kind: 0 none yet, 1 month and year, 2 category, 3 competence. Only the radio
     * group sets it, so it carries over between dialog openings.
     */
    int type = 0;
    /**
     * The same list object the adapter displays, so it is cleared and refilled in place; assigning
     * a new list would leave the adapter showing the old one.
     */
    List trainingsHistory;
    List months;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_training_history, container, false);

        // English month names fill the spinner and are matched as substrings of each item's date
        // text, or by their number in a numeric date (see filter).
        months = new ArrayList<>();
        months.add("January");
        months.add("February");
        months.add("March");
        months.add("April");
        months.add("May");
        months.add("June");
        months.add("July");
        months.add("August");
        months.add("September");
        months.add("October");
        months.add("November");
        months.add("December");
        ButterKnife.bind(this, v);
        utils = new Utils(getActivity());
        // Each new view starts with the filter checkbox off, whatever was saved before.
        utils.editor.putBoolean("filter", false).commit();
        trainingsHistory = new ArrayList<>();
        historyList = (ListView) v.findViewById(R.id.historyList);

        if (utils.isNetworkAvailable(getActivity())) {
            // Runs once per view creation; without a network the list stays empty and no adapter
            // is ever set.
            new TrainingsHistoryFetcher().execute();
        } else {
            Toast.makeText(getActivity(), "Network unavailable", Toast.LENGTH_SHORT).show();
        }

        /*
        * Search Field
        * */

        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Filters on every edit; clearing the field restores the full list.
                String text = searchField.getText().toString();
                filter(text);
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

    @OnClick(R.id.filterBtn)
    void onClick(View v) {
        if (v == filterBtn) {
            createFilterDialog();
        }
    }

    private void createFilterDialog() {
        mMaterialDialog = new MaterialDialog(getActivity());
        mMaterialDialog.setCanceledOnTouchOutside(true);
        View view = getActivity().getLayoutInflater().inflate(R.layout.filter_layout_2, null);
        mMaterialDialog.setContentView(view);
        RadioGroup filterGroup = (RadioGroup) view.findViewById(R.id.filterGroup);
        RadioButton monthBtn = (RadioButton) view.findViewById(R.id.monthBtn);
        RadioButton categoryBtn = (RadioButton) view.findViewById(R.id.categoryBtn);
        RadioButton competenceBtn = (RadioButton) view.findViewById(R.id.competenceBtn);
        final LinearLayout monthContainer = (LinearLayout) view.findViewById(R.id.monthContainer);
        final EditText yearField = (EditText) view.findViewById(R.id.yearField);
        final Spinner monthSpinner = (Spinner) view.findViewById(R.id.monthSpinner);
        final TextView closeBtn = (TextView) view.findViewById(R.id.closeBtn);
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_spinner_item, months);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        monthSpinner.setAdapter(dataAdapter);
        final EditText keyField = (EditText) view.findViewById(R.id.keyField);
        CheckBox filterBox = (CheckBox) view.findViewById(R.id.filterBox);


        // The saved state is applied before the listener below is attached, so restoring it does
        // not write the preference again.
        if (utils.prefs.getBoolean("filter", false)) {
            filterBox.setChecked(true);
            filter = true;
        } else {
            filterBox.setChecked(false);
            filter = false;
        }

        filterGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // i is the id of the newly checked button; the month inputs and the key field are
                // shown alternately to match it.
                if (i == R.id.monthBtn) {
                    type = 1;
                    Toast.makeText(getActivity(), "Month", Toast.LENGTH_SHORT).show();
                    monthContainer.setVisibility(View.VISIBLE);
                    keyField.setVisibility(View.GONE);
                } else if (i == R.id.categoryBtn) {
                    type = 2;
                    Toast.makeText(getActivity(), "Category", Toast.LENGTH_SHORT).show();
                    monthContainer.setVisibility(View.GONE);
                    keyField.setVisibility(View.VISIBLE);
                } else if (i == R.id.competenceBtn) {
                    type = 3;
                    Toast.makeText(getActivity(), "Competence", Toast.LENGTH_SHORT).show();
                    monthContainer.setVisibility(View.GONE);
                    keyField.setVisibility(View.VISIBLE);
                }
            }
        });

        filterBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                filter = b;
                if (b) {
                    utils.editor.putBoolean("filter", true).commit();
                } else {
                    utils.editor.putBoolean("filter", false).commit();
                }
            }
        });

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // All three inputs are read whatever the type; only those for the chosen type are
                // used.
                String year = yearField.getText().toString();
                String month = monthSpinner.getSelectedItem().toString();
                String key = keyField.getText().toString();
                if (filter) {
                    // With the checkbox on but type still 0, no filter runs and the list stays as
                    // it was, though the dialog still closes.
                    if (type == 1) {
                        filter(year, month, "");
                    } else if (type == 2) {
                        filter(key, "category");
                    } else if (type  == 3) {
                        filter(key, "competence");
                    }
                    mMaterialDialog.dismiss();
                } else {
                    // Checkbox off restores the full list, dropping any search-field filtering as
                    // well.
                    filter("");
                    mMaterialDialog.dismiss();
                }
            }
        });

        mMaterialDialog.show();
    }

    /**
     * Matches the lowercased text against title, date, location and category in that order; the
     * else-if chain adds an item at most once even when several fields match. Because every date
     * reads "from ... to ...", searching "from" keeps every item.
     */
    public void filter(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());
        trainingsHistory.clear();
        if (charText.length() == 0) {
            trainingsHistory.addAll(mAllData);
        } else {
            for (int i = 0; i < mAllData.size(); i++) {
                Trainings item = mAllData.get(i);
                if (item.getTitle().toLowerCase(Locale.getDefault()).contains(charText)) {
                    trainingsHistory.add(item);
                } else if (item.getDate().toLowerCase(Locale.getDefault()).contains(charText)) {
                    trainingsHistory.add(item);
                } else if (item.getLocation().toLowerCase(Locale.getDefault()).contains(charText)) {
                    trainingsHistory.add(item);
                } else if (item.getCategory().toLowerCase(Locale.getDefault()).contains(charText)) {
                    trainingsHistory.add(item);
                }
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * type must be exactly "category" or "competence", and a "competence" search is matched
     * against the item's brief. With a non-empty key, any other type leaves the list empty.
     */
    public void filter(String charText, String type) {
        charText = charText.toLowerCase(Locale.getDefault());
        trainingsHistory.clear();
        if (charText.length() == 0) {
            trainingsHistory.addAll(mAllData);
        } else {
            for (int i = 0; i < mAllData.size(); i++) {
                Trainings item = mAllData.get(i);
                if (type.equals("category") && item.getCategory().toLowerCase(Locale.getDefault()).contains(charText)) {
                    trainingsHistory.add(item);
                } else if (type.equals("competence") && item.getBrief().toLowerCase(Locale.getDefault()).contains(charText)) {
                    trainingsHistory.add(item);
                }
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * With no year, the month is matched ignoring case. With a year, both year and month must
     * appear with exact case somewhere in the date text, so the year may come from either the
     * start or the end date. A month also matches as "-MM-" in a numeric date. The type argument
     * is not read.
     */
    public void filter(String year, String month, String type) {
        // Only year is lowercased here; the month keeps its spinner case.
        year = year.toLowerCase(Locale.getDefault());
        // A month also matches its number in a numeric date, e.g. "March" in "2016-03-01".
        String number = String.format(Locale.ENGLISH, "-%02d-", months.indexOf(month) + 1);
        trainingsHistory.clear();
        if (year.length() == 0 && month.length() == 0) {
            trainingsHistory.addAll(mAllData);
        } else {
            for (int i = 0; i < mAllData.size(); i++) {
                Trainings item = mAllData.get(i);
                Log.d(Utils.LOG_TAG + " filter month", month);
                Log.d(Utils.LOG_TAG + " month length", month.length() + "");
                Log.d(Utils.LOG_TAG + " filter year", year);
                Log.d(Utils.LOG_TAG + " year length", year.length() + "");
                if (year.equals("")) {
                    Log.d(Utils.LOG_TAG + " filter month", "in");
                    if (item.getDate().toLowerCase(Locale.getDefault()).contains(month.toLowerCase(Locale.getDefault())) || item.getDate().contains(number)) {
                        Log.d(Utils.LOG_TAG + " filter month", "contains");
                        trainingsHistory.add(item);
                    }
                } else {
                    Log.d(Utils.LOG_TAG + " filter month", "in else");
                    // For example, year "2016" and month "March" keep "from 2016-03-01 to
                    // 2016-03-05", since it contains "2016" and "-03-".
                    if (item.getDate().contains(year) && (item.getDate().contains(month) || item.getDate().contains(number))) {
                        Log.d(Utils.LOG_TAG + " filter month&y", "contains");
                        trainingsHistory.add(item);
                    }
                }
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Adds only to the displayed list; mAllData is filled from it once the fetch completes. It is
     * called from doInBackground, off the UI thread.
     */
    public void addTrainingsHistory(String title, String date, String location, String brief, String category) {
        Trainings item = new Trainings(title,date,location,brief,"",category);
        trainingsHistory.add(item);
    }


    private class TrainingsHistoryFetcher extends AsyncTask {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Clearing both lists first keeps a repeat fetch from appending to old results.
            trainingsHistory.clear();
            mAllData.clear();
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Loading...");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            token = "";
            RequestHandler handler = new RequestHandler();
            // A missing token is sent as an empty query value.
            if (utils.prefs.getString("token", null) != null) {
                token = utils.prefs.getString("token", null);
            }
            String result = handler.performRequest(utils.baseURL + "/api/employee-training-history?token=" + token);
            Log.d(Utils.LOG_TAG + " history response", result);

            try {
                // A response that is not a JSON array is caught below and leaves the list empty; a
                // failure partway through keeps the entries parsed before it.
                JSONArray requestArray = new JSONArray(result);
                for(int i=0;i < requestArray.length(); i++){
                    JSONObject history = requestArray.getJSONObject(i);
                    String brief = history.optString("brief");
                    String hTitle = history.optString("title");
                    Log.d(Utils.LOG_TAG + " hTitle", hTitle);
                    String hVenue = history.optString("venue");
                    Log.d(Utils.LOG_TAG + " hDuration", hVenue);
                    String hCategory = history.optString("category");
                    Log.d(Utils.LOG_TAG + " hCategory", hCategory);
                    // Gives dates of the form "from 2016-03-01 to 2016-03-05", which both the text
                    // search and the month filter look inside.
                    String date = "from "+ history.optString("fDate") + " to "+ history.optString("tDate");
                    Log.d(Utils.LOG_TAG + " date", date);
                    // The item's category comes from "cat"; the "category" value is only logged.
                    String cat = history.optString("cat");
                    Log.d(Utils.LOG_TAG + " cat", cat);
                    addTrainingsHistory(hTitle, date, hVenue, brief, cat);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // the screen is gone (e.g. rotated): its views and dialog belong to a dead window
            if (!isAdded()) return;
            // Copies on the UI thread after parsing, so mAllData holds the full download before
            // any filter can run.
            mAllData.addAll(trainingsHistory);
            // The adapter keeps trainingsHistory itself, which the filters then change in place.
            adapter = new TrainingHistoryAdapter(getActivity(), trainingsHistory, getActivity());
            historyList.setAdapter(adapter);
            pDialog.dismiss();
        }
    }
}
