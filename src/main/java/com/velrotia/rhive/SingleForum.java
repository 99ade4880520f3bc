/*
 * Loads either a group or a forum, whichever the intent names, then shows its title, description
 * and posts. onCreate chooses the API path. A background task fetches it and parses the reply into
 * fields and a list of row maps. onPostExecute then binds them on the UI thread through a two-line
 * SimpleAdapter.
 */
package com.velrotia.rhive;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.velrotia.rhive.network.RequestHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The posts of one forum (extra "id") or one group (extra "gid"), as CommunicationActivity opens
 * them.
 */
public class SingleForum extends AppCompatActivity {

    TextView titleText, descText;
    ListView postsList;
    ProgressDialog pDialog;
    Utils utils;
    String token = "", path = "", title = "", desc = "", message = "";
    List<Map<String, String>> posts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_forum);

        titleText = (TextView) findViewById(R.id.titleText);
        descText = (TextView) findViewById(R.id.descText);
        postsList = (ListView) findViewById(R.id.postsList);
        posts = new ArrayList<>();

        utils = new Utils(this);
        token = utils.prefs.getString("token", "");

        // A "gid" extra wins when both extras are present; otherwise "id" names a forum.
        if (getIntent().hasExtra("gid")) {
            path = "/api/groups/" + getIntent().getStringExtra("gid");
        } else {
            path = "/api/forums/" + getIntent().getStringExtra("id");
        }

        new PostsFetcher().execute();
    }

    private class PostsFetcher extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(SingleForum.this);
            pDialog.setMessage("Loading...");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            RequestHandler handler = new RequestHandler();
            String jsonStr = handler.performRequest(Utils.baseURL + path + "?token=" + token);
            Log.d(Utils.LOG_TAG + " posts response-->", jsonStr);

            try {
                JSONObject obj = new JSONObject(jsonStr);
                // A "message" field is taken as a notice to display. Title, description and posts
                // are still read from the same object, and any missing field becomes an empty
                // string.
                message = obj.optString("message");
                title = obj.optString("title");
                desc = obj.optString("description");
                JSONArray arr = obj.optJSONArray("posts");
                // A missing or non-array "posts" gives null, and the arr != null test ends the
                // loop at once, leaving the list empty.
                for (int i = 0; arr != null && i < arr.length(); ++i) {
                    JSONObject post = arr.getJSONObject(i);
                    Map<String, String> row = new HashMap<>();
                    row.put("text", post.optString("text"));
                    // The second line joins author and creation time, so an author "A" with
                    // created "B" gives "A, B".
                    row.put("by", post.optString("author") + ", " + post.optString("created"));
                    posts.add(row);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            pDialog.dismiss();
            // The toast appears only for a non-empty message; the views are still filled, and
            // emptyText shows when there are no posts.
            if (!message.isEmpty()) {
                Toast.makeText(SingleForum.this, message, Toast.LENGTH_LONG).show();
            }
            titleText.setText(title);
            descText.setText(desc);
            postsList.setEmptyView(findViewById(R.id.emptyText));
            // Each map's "text" and "by" keys fill text1 and text2 of the stock two-line row.
            postsList.setAdapter(new SimpleAdapter(SingleForum.this, posts, android.R.layout.simple_list_item_2,
                    new String[]{"text", "by"}, new int[]{android.R.id.text1, android.R.id.text2}));
        }
    }
}
