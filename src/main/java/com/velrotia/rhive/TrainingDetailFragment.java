/*
 * Shows one training's details taken from the fragment arguments and lets the user open its
 * profile or module document or send a request to join. onCreateView binds the views, reads eleven
 * string arguments and the saved token, fills the text views, and sends the taps on three views to
 * onClick. The profile and module views open an uploaded file through a browser chooser. The
 * request button saves the note and runs TrainingRequest, which posts it off the main thread and
 * shows the result in an alert. pDialog is shared by that task and onDestroyView, which closes it
 * if the view goes away mid-request.
 */
package com.velrotia.rhive;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.velrotia.rhive.network.RequestHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class TrainingDetailFragment extends Fragment implements View.OnClickListener {

    /**
     * These fields are set from the argument bundle in onCreateView. tpr and tbr hold the uploaded
     * file names for the profile and the module, and tId is the training id placed in the request
     * path.
     */
    String title;
    String fDate;
    String tDate;
    String venue;
    String tbr;
    String tpr;
    String tId;
    String cat;
    String fTime;
    String tTime;
    String desc;
    /**
     * Stays empty unless preferences hold a token. It is added to the request query string either
     * way.
     */
    String token = "";

    /**
     * Created by TrainingRequest.onPreExecute, dismissed by onPostExecute or onDestroyView, and
     * null until the first request.
     */
    ProgressDialog pDialog;
    Utils utils;
    /**
     * response is written by doInBackground on the worker thread and read by onPostExecute. note
     * is read from the EditText on the main thread before the task starts, so the worker never
     * touches the view.
     */
    String response;
    String note;

    @Bind(R.id.trainingTitle)
    TextView trainingTitle;
    @Bind(R.id.trainingCategory)
    TextView trainingCategory;
    @Bind(R.id.trainingDate)
    TextView trainingDate;
    @Bind(R.id.trainingTime)
    TextView trainingTime;
    @Bind(R.id.trainingVenue)
    TextView trainingVenue;
    @Bind(R.id.trainingDesc)
    TextView trainingDesc;
    @Bind(R.id.requestNote)
    EditText requestNote;
    @Bind(R.id.requestBtn)
    Button requestBtn;
    @Bind(R.id.profileBtn)
    LinearLayout profileBtn;
    @Bind(R.id.moduleBtn)
    LinearLayout moduleBtn;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_training_detail, container, false);
        ButterKnife.bind(this, v);

        utils = new Utils(getActivity());

        title = getArguments().getString("title");
        fDate = getArguments().getString("fdate");
        tDate = getArguments().getString("tdate");
        venue = getArguments().getString("venue");
        tbr = getArguments().getString("tbr");
        tpr = getArguments().getString("tpr");
        tId = getArguments().getString("tId");
        cat = getArguments().getString("cat");
        fTime = getArguments().getString("fTime");
        tTime = getArguments().getString("tTime");
        desc = getArguments().getString("desc");

        Log.d(Utils.LOG_TAG + " tbr", tbr);
        Log.d(Utils.LOG_TAG + " tpr", tpr);

        // Only a stored token replaces the empty default. With no key, token stays "".
        if (utils.prefs.getString("token", null) != null) {
            token = utils.prefs.getString("token", "");
        }

        trainingTitle.setText(title);
        // Joins the two values into one line. For example, fDate "A" and tDate "B" display as
        // "from A to B".
        trainingDate.setText("from " + fDate + " to " + tDate);
        trainingTime.setText("from " + fTime + " to " + tTime);
        trainingVenue.setText(venue);
        trainingCategory.setText(cat);
        trainingDesc.setText(desc);

        // One listener serves all three views. onClick tells them apart by comparing the view with
        // each bound field.
        requestBtn.setOnClickListener(this);
        profileBtn.setOnClickListener(this);
        moduleBtn.setOnClickListener(this);

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // a request still running must not leave its dialog on the window that goes away
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {

        // These are separate ifs rather than else-ifs, but a tap comes from one view, so only one
        // branch runs. An empty file name shows a toast instead of opening a link.
        if (v == profileBtn) {
            if (!tpr.isEmpty()) {
                openPdf(tpr);
            } else {
                Toast.makeText(getActivity(), "No profile available", Toast.LENGTH_SHORT).show();
            }
        }

        if (v == moduleBtn) {
            if (!tbr.isEmpty()) {
                openPdf(tbr);
            } else {
                Toast.makeText(getActivity(), "No module available", Toast.LENGTH_SHORT).show();
            }
        }

        if (v == requestBtn) {
            // Each tap starts a new task with whatever note is typed at that moment. The note may
            // be empty.
            note = requestNote.getText().toString();
            new TrainingRequest().execute();
        }

    }

    /**
     * Builds a view intent for a document-viewer address that embeds baseURL + "/uploads/" + file
     * and wraps it in a chooser. The chooser starts only if some activity can handle the plain
     * intent, so on a device with no browser the tap does nothing.
     */
    private void openPdf(String file) {

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("http://docs.google.com/gview?embedded=true&url=" + utils.baseURL + "/uploads/" + file));

        String title = "Select a browser";

        Intent chooser = Intent.createChooser(intent, title);
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivity(chooser);
        }

    }

    private class TrainingRequest extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Sending...");
            // The dialog cannot be cancelled, so the user cannot dismiss it and tap again while
            // the POST is still running.
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            JSONObject obj = new JSONObject();
            RequestHandler requestHandler = new RequestHandler();

            try {
                obj.put("note", note);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Posts the JSON body {"note": note} to baseURL/api/new-trainings/<tId>/request with
            // the token in the query. The reply is stored in the shared response field for
            // onPostExecute.
            response = requestHandler.performRequest(utils.baseURL + "/api/new-trainings/" + tId + "/request?token=" + token+"&timezoneOffset=-360", obj, "POST");

            Log.d(Utils.LOG_TAG + "tainingRequest response", response);
            // Logs the path without its query string.
            Log.d(Utils.LOG_TAG + "tainingRequest URL", utils.baseURL + "/api/new-trainings/" + tId + "/request");

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // the screen is gone (e.g. rotated): its dialogs belong to a dead window
            if (!isAdded()) return;
            pDialog.dismiss();

            // An absent or empty "message" counts as success, since optString returns "" for a
            // missing key. A response that is not valid JSON (no reply, an error page) is a
            // failure.
            String error = "";

            try {
                JSONObject obj = new JSONObject(response);
                error = obj.optString("message");
            } catch (JSONException e) {
                e.printStackTrace();
                error = "Sending failed. Please try again after a while.";
            }

            // For example, {"message":"Already requested"} shows that text in the alert, while {}
            // or {"status":"ok"} counts as success.
            if (error.equals("")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage("Request sent successfully")
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                // On success, OK leaves this screen by popping the fragment back
                                // stack.
                                getFragmentManager().popBackStack();
                            }
                        });

                AlertDialog alert = builder.create();
                alert.show();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(error)
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            // On failure, OK only closes the alert, so the user stays on the
                            // screen and can send again.
                            public void onClick(final DialogInterface dialog, final int id) {

                            }
                        });

                AlertDialog alert = builder.create();
                alert.show();
            }

        }
    }

}
