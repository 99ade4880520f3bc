/*
 * Fetches one source's news items on a background task and lists them through FeedAdapter. The
 * filter argument is percent-encoded into the request path, and each element of the reply's JSON
 * array becomes a Feed. The list is bound only in onPostExecute, after the background parsing has
 * filled feeds. The progress dialog opened before the request is dismissed once the adapter is
 * set.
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
import android.widget.ListView;

import com.velrotia.rhive.model.Feed;
import com.velrotia.rhive.model.FeedAdapter;
import com.velrotia.rhive.network.RequestHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The news items of one source, named by the "filter" argument that NSFragment sets.
 */
public class FeedFragment extends Fragment {

    Utils utils;
    ListView feedList;
    List feeds;
    FeedAdapter adapter;
    ProgressDialog pDialog;
    View v;
    String filter = "", token = "";

    public FeedFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_feed, container, false);
        utils = new Utils(getActivity());
        filter = getArguments().getString("filter");
        token = utils.prefs.getString("token", "");

        feedList = (ListView) v.findViewById(R.id.feedList);
        feeds = new ArrayList();

        new FeedsFetcher().execute();

        return v;
    }

    private class FeedsFetcher extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Loading...");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            String source = filter;
            try {
                // URLEncoder encodes form-style and turns spaces into "+". Replacing "+" with
                // "%20" makes a path segment, so "Tech News" becomes "Tech%20News". If UTF-8
                // encoding fails, the raw filter is used.
                source = URLEncoder.encode(filter, "UTF-8").replace("+", "%20");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            RequestHandler handler = new RequestHandler();
            String jsonStr = handler.performRequest(Utils.baseURL + "/api/news-feeds/" + source + "?token=" + token);
            Log.d(Utils.LOG_TAG + " feeds response-->", jsonStr);

            try {
                // A reply that isn't a JSON array, or an element that isn't an object, ends the
                // parsing; items added before that point are kept and shown.
                JSONArray arr = new JSONArray(jsonStr);
                for (int i = 0; i < arr.length(); ++i) {
                    JSONObject obj = arr.getJSONObject(i);
                    feeds.add(new Feed(obj.optString("title"), obj.optString("description"),
                            obj.optString("created"), obj.optString("source")));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // When no items were parsed, the emptyText view is shown in place of the list.
            feedList.setEmptyView(v.findViewById(R.id.emptyText));
            adapter = new FeedAdapter(getActivity(), feeds);
            feedList.setAdapter(adapter);
            pDialog.dismiss();
        }
    }
}
