/*
 * Plays a task's video and reports the task as done. onCreate binds the views, reads the video
 * file name from preferences and the task id and name from the launching intent, then starts
 * playback from the server's uploads path. A tap on the complete button runs PostTask, which posts
 * the id on a background thread. The response then decides whether the activity closes or a toast
 * asks the user to retry.
 */
package com.velrotia.rhive;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.velrotia.rhive.network.RequestHandler;

import java.util.HashMap;

public class TaskVideoActiivty extends AppCompatActivity {

    String id;
    String vlink;
    String name;
    Utils utils;
    @Bind(R.id.taskName)
    TextView taskName;
    @Bind(R.id.completeButton)
    LinearLayout compBtn;
    String jsonStr;
    ProgressDialog pDialog;
    @Bind(R.id.vidView)
    VideoView vidView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_task_video);
        ButterKnife.bind(this);

        utils = new Utils(this);
        // Only a stored value replaces vlink. With none, vlink stays null and the URI built below
        // ends in the text null.
        if (utils.prefs.getString("vlink", null) != null)
            vlink = utils.prefs.getString("vlink", null);
        name = getIntent().getStringExtra("name");
        id = getIntent().getStringExtra("id");
        taskName.setText(name);


        MediaController mediaController = new MediaController(this);
        vidView.setMediaController(mediaController);
        // For a stored name such as clip.mp4 the URI becomes baseURL followed by
        // /uploads/clip.mp4. The media controller attached above gives the user play and seek
        // controls.
        vidView.setVideoURI(Uri.parse(utils.baseURL + "/uploads/" + vlink));
        vidView.requestFocus();
        vidView.start();
    }


    public void finishActivity() {
        Log.d(utils.LOG_TAG + " inFinish", "called");
        this.finish();

    }

    @OnClick(R.id.completeButton)
    void onClick(View v) {
        // The binder attaches this handler only to the complete button, so the check holds for its
        // clicks.
        if (v == compBtn) {
            new PostTask().execute();
        }
    }

    private class PostTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(TaskVideoActiivty.this);
            pDialog.setMessage("Loading...");
            // The dialog cannot be cancelled, so it stays up until onPostExecute dismisses it.
            pDialog.setCancelable(false);
            pDialog.show();

        }

        @Override
        protected String doInBackground(String... params) {
            String token = utils.prefs.getString("token", "");
            RequestHandler rh = new RequestHandler();
            HashMap<String, String> postDataParams = new HashMap<String, String>();
            postDataParams.put("taskId", id);
            Log.d(utils.LOG_TAG + " taskId", id);

            // The response is kept in the jsonStr field, which onPostExecute reads after this
            // background step returns.
            jsonStr = rh.performRequest(utils.baseURL + "/api/new-joiner-task-save?token=" + token + "&timezoneOffset=-360", postDataParams);
            // The logged URL leaves out the token query parameter.
            Log.d(utils.LOG_TAG + " taskComp URL", utils.baseURL + "/api/new-joiner-task-save?timezoneOffset=-360");
            Log.d(utils.LOG_TAG + " taskComp response", jsonStr);
            return jsonStr;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Any text that Utils judges valid JSON counts as success and closes the screen.
            // Anything else keeps the screen open and shows a retry message.
            if (utils.isJSONValid(jsonStr)) {
                finishActivity();
            } else {
                Toast.makeText(TaskVideoActiivty.this, "Failed. Please try again later", Toast.LENGTH_SHORT).show();

            }
            // This runs after both branches, so the dialog is dismissed whether the request
            // succeeded or failed.
            pDialog.dismiss();
        }
    }
}
