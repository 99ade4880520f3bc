/*
 * Shows the employee's ongoing training and offers the step that fits its current state. Each
 * resume starts a background fetch that reads the token from preferences, requests the
 * ongoing-training endpoint and parses the reply into the fragment's string fields. Those fields
 * are shared between the worker thread and onPostExecute, which fills the text views and shows
 * either the attendance button, the survey button or neither. A click on attendance opens the
 * scanner activity with the training id. A click on survey swaps in the survey fragment with the
 * same id.
 */
package com.velrotia.rhive;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.velrotia.rhive.network.RequestHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TrainingOngoing extends Fragment {

    /**
     * Values parsed by the last fetch. They are written on the worker thread and read in
     * onPostExecute and onClick.
     */
    String name, title, uid, venue, date, id, state, response, desc, atfTime;
    @Bind(R.id.trainingTitle) TextView titleText;
    @Bind(R.id.trainingDate) TextView dateText;
    @Bind(R.id.trainingVenue) TextView venueText;
    @Bind(R.id.trainingDetail) TextView detailText;
    @Bind(R.id.attendanceLabel)TextView attendLabel;
    @Bind(R.id.noTrainingLabel)TextView noLabel;
    @Bind(R.id.optionalLabel)TextView optionalLabel;
    @Bind(R.id.attendanceTimeText)TextView attendanceTime;
    @Bind(R.id.attendanceBtn)Button attendanceBtn;
    @Bind(R.id.surveyBtn)ImageButton surveyBtn;
    ProgressDialog pDialog;
    List onTrainings;
    String token;
    Utils utils;
    FragmentManager fragmentManager;
    FragmentTransaction ft;
    TrainingSurveyFragment tsFrag;

    /**
     * Starting with empty strings means fillInfo and the state.equals checks never meet null, even
     * when the first reply lacks a requester or tr object.
     */
    public TrainingOngoing() {
        name = "";
        title = "";
        uid = "";
        venue = "";
        date = "";
        id = "";
        state = "";
        response = "";
        desc = "";
        atfTime = "";
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from the scanner or the survey reloads the state
        // and shows what the server now reports.
        new TrainingOngoingFetcher().execute();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_training_ongoing, container, false);
        ButterKnife.bind(this, v);
        utils = new Utils(getActivity());
        fragmentManager = getFragmentManager();
        ft = fragmentManager.beginTransaction();
        // One survey fragment instance is kept for this view; onClick gives it new arguments
        // before each replace.
        tsFrag = new TrainingSurveyFragment();
        onTrainings = new ArrayList();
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

    @SuppressWarnings("unused")
    @OnClick({R.id.attendanceBtn, R.id.surveyBtn})
    public void onClick (View v){
        // Compares the clicked view against the bound fields by reference; the annotation routes
        // only these two buttons here.
        if (v == attendanceBtn){
            Log.d("attendance", "clicked");
            Intent i = new Intent(getActivity(), SimpleScannerActivity.class);
            // id is the training _id from the last successful parse. It stays empty if no tr
            // object has arrived yet.
            i.putExtra("id", id);
            i.putExtra("type", "training");
            startActivity(i);
        }
        if (v == surveyBtn){
            // The survey screen needs the network, so without it only a toast is shown and no
            // transaction is made.
            if (utils.isNetworkAvailable(getActivity())){
                Bundle data = new Bundle();
                data.putString("id", id);
                tsFrag.setArguments(data);
                // a transaction can only be committed once
                ft = fragmentManager.beginTransaction();
                ft.replace(R.id.content_frame, tsFrag).addToBackStack(null).commit();
            }
            else {
                Toast.makeText(getActivity(), "Network unavailable", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Writes the given strings straight into the views; visibility is left to the caller.
     */
    private void fillInfo(String title, String date, String venue, String description, String atfTime){
        titleText.setText(title);
        dateText.setText(date);
        venueText.setText(venue);
        detailText.setText(description);
        attendanceTime.setText(atfTime);
    }

    /**
     * Raw AsyncTask: takes no parameters and returns null. All of its results travel through the
     * fragment's fields.
     */
    private class TrainingOngoingFetcher extends AsyncTask {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Not cancelable, so the user cannot interact until onPostExecute or onDestroyView
            // dismisses it.
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Loading...");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            token = "";
            RequestHandler handler = new RequestHandler();
            // With no stored token the request goes out with an empty token parameter.
            if (utils.prefs.getString("token", null) != null) {
                token = utils.prefs.getString("token", null);
            }
            response = handler.performRequest(utils.baseURL + "/api/employee-ongoing-trainings?token=" +
                    token + "&timezoneOffset=-360");
            // Logs the URL with the token masked. The response is logged in full on the next line.
            Log.d(utils.LOG_TAG + " trainingRequests", "url " + utils.baseURL +
                    "/api/employee-ongoing-trainings?token=***&timezoneOffset=-360");
            Log.d(utils.LOG_TAG + " trainingRequests", "response " + response);
            try {
                // A reply that is not a JSON object throws here and lands in the catch, before any
                // field is changed.
                JSONObject json = new JSONObject(response);
                { //requester
                    // A missing or null requester or tr object leaves these fields with values
                    // from an earlier fetch, or empty strings on the first one.
                    if(json.optJSONObject("requester") != null){
                        Log.d(utils.LOG_TAG + " requester", "found");
                        JSONObject requester = json.optJSONObject("requester");
                        name = requester.optString("name");
                        Log.d(utils.LOG_TAG + " name", name);
                        uid = requester.optString("_id");
                    }
                }

                { //tr
                    if(json.optJSONObject("tr") != null){
                        Log.d(utils.LOG_TAG + " tr", "found");
                        JSONObject training = json.optJSONObject("tr");
                        title = training.optString("title");
                        venue = training.optString("venue");
                        id = training.optString("_id");
                        Log.d(utils.LOG_TAG + " id", "id");
                        desc= training.optString("desc");
                        Log.d(utils.LOG_TAG + " desc", desc);
                        // With afTime "09:00" and atTime "10:00" this gives "The attendance time
                        // is from 09:00 to 10:00". Missing keys give empty text from optString.
                        atfTime = "The attendance time is from "+ training.optString("afTime")+
                                " to " + training.optString("atTime");
                        Log.d(utils.LOG_TAG + " atfTime", atfTime);
                    }
                }

                { //rNote
                    String note;
                    note = json.optString("rNote");
                    Log.d(utils.LOG_TAG + " note", note);
                }

                {//date
                    // fDate "1" and tDate "3" give "from 1 to 3". Unlike title or venue, this is
                    // rebuilt on every parsed reply, even when both keys are missing.
                    date = "from " +json.optString("fDate")+
                            " to " +json.optString("tDate");
                    Log.d(utils.LOG_TAG + " date", date);
                }

                { //state
                    // The values onPostExecute acts on are "taken", "survey" and "attendance".
                    // Anything else, including a missing key, falls to its last branch.
                    state = json.optString("state");
                    Log.d(utils.LOG_TAG + " state", state);
                }

            } catch (JSONException e) {
                e.printStackTrace();
                // nothing was read, so no state from an earlier fetch shows its actions again
                state = "";
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // the screen is gone (e.g. rotated): its views and dialog belong to a dead window
            if (!isAdded()) return;
            // An unparseable reply hides both buttons and shows the no-training label. The code
            // still continues, so fields from an earlier fetch are shown and the state branch
            // below also runs.
            if (!utils.isJSONValid(response)){
                attendanceBtn.setVisibility(View.GONE);
                attendLabel.setVisibility(View.GONE);
                surveyBtn.setVisibility(View.GONE);
                noLabel.setVisibility(View.VISIBLE);
            }
            fillInfo(title, date, venue, desc, atfTime);
            // Each branch changes only the views it names. Any others keep the visibility set by
            // the layout or by an earlier fetch.
            if (state.equals("taken")){
                attendanceBtn.setVisibility(View.GONE);
                attendLabel.setVisibility(View.GONE);
                optionalLabel.setVisibility(View.VISIBLE);
            }
            else if (state.equals("survey")){
                surveyBtn.setVisibility(View.VISIBLE);
                attendanceBtn.setVisibility(View.GONE);
                attendLabel.setVisibility(View.GONE);
            }
            else if (state.equals("attendance")){
                attendanceBtn.setVisibility(View.VISIBLE);
                attendLabel.setVisibility(View.VISIBLE);
                optionalLabel.setVisibility(View.GONE);
            }
            else {
                attendanceBtn.setVisibility(View.GONE);
                attendLabel.setVisibility(View.GONE);
                surveyBtn.setVisibility(View.GONE);
                attendanceTime.setVisibility(View.VISIBLE);
            }
            // Runs only while the fragment is added; otherwise onDestroyView has already dismissed
            // the dialog.
            pDialog.dismiss();
        }
    }
}
