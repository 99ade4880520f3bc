/*
 * Requests the task list for the stored employee id as soon as the view is created. A
 * non-cancelable progress dialog shows until the reply arrives. TaskListFetcher stores the raw
 * reply in the response field and parses it into a JSON object that is not kept. onPostExecute
 * only dismisses the dialog.
 */
package com.velrotia.rhive;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.velrotia.rhive.network.RequestHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class NewJoinersFragment extends Fragment {

    Utils utils;
    String token;
    String response;
    String empId;
    ProgressDialog pDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_new_joiners, container, false);

        ButterKnife.bind(this,v);
        utils = new Utils(getActivity());

        empId = utils.prefs.getString("employeeId","");

        // No network check is made here; the dialog shows and the request is attempted regardless.
        new TaskListFetcher().execute();

        return v;
    }



    private class TaskListFetcher extends AsyncTask{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Loading...");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected Object doInBackground(Object[] params) {

            token="";

            RequestHandler h = new RequestHandler();

            if(utils.prefs.getString("token",null)!= null){
                token = utils.prefs.getString("token", null);
            }

            // The employee id goes in the path. If none was stored, empId is empty, giving
            // /api/new-joiner-task-list/?token=...
            response = h.performRequest(Utils.baseURL + "/api/new-joiner-task-list/"+empId+"?token="+token+"&timezoneOffset=-360");

            Log.d(utils.LOG_TAG+" taskList","response "+response);

            try {

                // A reply that isn't a JSON object only prints a stack trace; the task still
                // finishes and dismisses the dialog.
                JSONObject jObj = new JSONObject(response);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            pDialog.dismiss();

        }

    }
}
