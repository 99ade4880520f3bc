/*
 * Shows one task's name and lets the user start a scan for it. onCreateView binds the views and
 * copies id, name, desc and dept from the fragment arguments, so the fragment must be created with
 * arguments set. The scan button opens SimpleScannerActivity with the task id, the name and the
 * type "task". Each onResume rebuilds Utils. When the "scanned" preference is true it also runs
 * VideoFetcher, which shows a blocking progress dialog and hides it once its background step
 * returns.
 */
package com.velrotia.rhive;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

public class TaskViewFragment extends Fragment {
    @Bind(R.id.taskName)
    TextView taskName;

    @Bind(R.id.scanBtn)
    ImageButton scanBtn;

    String id;
    String name;
    String dept;
    String desc;
    String vlink;

    Utils utils;


    ProgressDialog pDialog;


    @Override
    public void onResume() {
        super.onResume();
        utils = new Utils(getActivity());
        // A missing "scanned" entry reads as false, so the fetcher starts only after true has been
        // stored under that key.
        if (utils.prefs.getBoolean("scanned", false)) {
            new VideoFetcher().execute();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_task_view, container, false);
        ButterKnife.bind(this, v);

        id = getArguments().getString("id");
        Log.d(utils.LOG_TAG + " NJ id", id);
        name = getArguments().getString("name");
        desc = getArguments().getString("desc");
        dept = getArguments().getString("dept");


        // Only the name is displayed; the other argument values stay in fields.
        taskName.setText(name);

        return v;
    }

    @OnClick(R.id.scanBtn)
    void onClick(View v) {
        System.out.println("Scan tapped");
        Intent i = new Intent(getActivity(), SimpleScannerActivity.class);
        i.putExtra("id", id);
        i.putExtra("type", "task");
        i.putExtra("name", name);
        startActivity(i);
    }

    private class VideoFetcher extends AsyncTask {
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

            return null;
        }
        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            pDialog.dismiss();

        }
    }
}
