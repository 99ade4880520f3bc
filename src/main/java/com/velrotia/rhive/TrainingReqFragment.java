/*
 * Shows one training's title and competence and lets the user request it. The title, brief and id
 * come from the fragment arguments. A click on the request button starts a background POST that
 * sends the id with the stored token. The reply then decides which of two alert messages appears.
 */
package com.velrotia.rhive;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.velrotia.rhive.network.RequestHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class TrainingReqFragment extends Fragment implements View.OnClickListener{

    String eId, name, response, note;
    JSONObject obj;
    Button requestBtn;
    TextView title, comp;
    ProgressDialog pDialog;
    String tId = "";
    Utils utils;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.training_detail, container, false);
        utils = new Utils(getActivity());
        title = (TextView) v.findViewById(R.id.trainingTitle);
        comp = (TextView) v.findViewById(R.id.competenceText);
        requestBtn = (Button) v.findViewById(R.id.requestBtn);
        requestBtn.setOnClickListener(this);
        // The arguments bundle must be set with "title", "brief" and "id"; without it
        // getArguments() returns null and this line throws.
        title.setText(getArguments().getString("title"));
        comp.setText("competence: "+getArguments().getString("brief"));
        tId = getArguments().getString("id");
        Log.d(utils.LOG_TAG + " trainingId", tId);
        return v;
    }

    /**
     * Replaces the obj field with a new object holding trainingId under the key "tId". A failed
     * put is only printed, which leaves obj empty.
     */
    void generateJSON(String trainingId){
        obj = new JSONObject();
        try {
            obj.put("tId", trainingId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        // Each click starts a separate request. The non-cancelable dialog shown in onPreExecute
        // keeps the user from clicking again until the reply arrives.
        new TrainingRequest().execute();
    }

    private class TrainingRequest extends AsyncTask<Void, Void, Void>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Sending...");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // This local object, not the obj field, is the request body, and it carries the id
            // under the key "tid".
            JSONObject obj = new JSONObject();
            // With no stored token the URL carries an empty token value.
            String token = utils.prefs.getString("token", "");
            RequestHandler h = new RequestHandler();
            try {
                obj.put("tid", tId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The raw reply is kept in the response field for onPostExecute on the main thread.
            response = h.performRequest(utils.baseURL + "/api/training-requests?token=" +token, obj, "POST");
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            pDialog.dismiss();
            // Success is judged only by whether the reply parses as JSON, so any well-formed
            // reply, even one that reports an error, shows the success message.
            if (!utils.isJSONValid(response)){
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage("Sending failed. Please try again after a while.")
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            // The OK button needs no action here, because pressing an AlertDialog
                            // button closes the dialog.
                            public void onClick(DialogInterface dialog, int id) {

                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            }
            else
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage("Request sent successfully")
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            }
        }
    }
}
