/*
 * Lists corporate responsibility publications and opens the issues of the one tapped. onCreateView
 * binds views and starts a PublicationsFetcher, which requests the publication array with the
 * stored token, collects titles and ids in the background and, on the UI thread, copies them into
 * the parallel publications and pubIds lists, adds a header row and sets a fresh adapter. A tap
 * looks up the id at the same index and replaces the content frame with the issues fragment,
 * keeping this one on the back stack. Pulling down to refresh clears both lists and the header and
 * fetches again.
 */
package com.velrotia.rhive;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnItemClick;

import com.velrotia.rhive.network.RequestHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CRPublicationsFragment extends Fragment {

    @Bind(R.id.publicationsList) ListView publicationsList;
    @Bind(R.id.listContainer) LinearLayout listContainer;
    @Bind(R.id.swipeContainer) SwipeRefreshLayout swipeContainer;
    Utils utils;
    FragmentManager fragmentManager;
    ProgressDialog pDialog;
    /**
     * publications and pubIds are parallel: index i of each belongs to the same array entry, which
     * is what lets onItemClick find an id from a row position.
     */
    List publications;
    List pubIds;
    JSONArray arr;
    View header;
    /**
     * Message row shown when a load finds no publications; kept so the next load can remove it.
     */
    RelativeLayout rlayout2;
    /**
     * One instance serves every tap; each tap gives it new arguments before the transaction.
     */
    CRIssuesFragment crFrag;
    /**
     * These colour fields hold resource ids, not colour values, as setColorSchemeResources
     * expects.
     */
    int primaryDark;
    int primaryRed;
    int gray;
    int green;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_crpublications,container,false);
        //initializing ButterKnife
        ButterKnife.bind(this,v);
        utils = new Utils(getActivity());

        publications = new ArrayList();

        //create arrayList for the publication ids
        pubIds = new ArrayList();

        crFrag = new CRIssuesFragment();

        fragmentManager = getFragmentManager();

        PublicationsFetcher fetcher = new PublicationsFetcher();
        fetcher.execute();

        //colorResources
        primaryDark = R.color.colorPrimaryDark;
        primaryRed = R.color.colorPrimary;
        gray = R.color.semiDarkGray;
        green = R.color.robiGreen;

        //setting up onRefresh listener to the swipeContainer
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //automatically starts refreshing indicator on swipe
                swipeContainer.setRefreshing(true);

                //updating the content
                publications.clear();
                pubIds.clear();
                // The header is removed here because each completed load adds a new one.
                publicationsList.removeHeaderView(header);
                if (Utils.isNetworkAvailable(getActivity())) {
                    new PublicationsFetcher().execute();
                }
                else {
                    Toast.makeText(getActivity(),"Network unavailable",Toast.LENGTH_LONG).show();
                }

                //stop the refreshing indicator after 3 seconds
                new Handler().postDelayed(
                        new Runnable() {
                            // Clears the indicator 3000 ms after the swipe whatever the state of
                            // the fetch, and also when the network was unavailable and no fetch
                            // started.
                            public void run() {
                                swipeContainer.setRefreshing(false);
                            }
                        }, 3000);
            }
        });
        //setting up colorSchemes of the refreshing indicator
        swipeContainer.setColorSchemeResources(primaryDark,primaryRed,gray,green);

        return v;
    }

    @OnItemClick(R.id.publicationsList)
    public void onItemClick(int pos) {
        Bundle bundle = new Bundle();
        // pos counts the header at position 0, so tapping the first publication gives pos 1 and
        // reads pubIds.get(0).
        bundle.putString("pubId",pubIds.get(pos-1).toString());
        crFrag.setArguments(bundle);
        // addToBackStack lets Back return to this list after the issues fragment replaces it in
        // content_frame.
        fragmentManager.beginTransaction().addToBackStack(null).replace(R.id.content_frame,crFrag).commit();
    }

    private class PublicationsFetcher extends AsyncTask<Void,Void,Void> {
        // Filled in the background; the shown lists take these rows in onPostExecute.
        List titles = new ArrayList(), ids = new ArrayList();
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            //starting progress dialog
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Loading...");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            String token = "";
            // getString with a null default returns null only when no token is stored; the request
            // then goes out with an empty token.
            if (utils.prefs.getString("token",null)!=null) {
                token = utils.prefs.getString("token","");
            }
            RequestHandler rh = new RequestHandler();
            String jsonStr = rh.performRequest(utils.baseURL+"/api/m/cr-publications?token="+token);
            Log.d(Utils.LOG_TAG+" publication response",jsonStr);
            try {
                // Each array entry is read for "title" and "_id"; optString yields "" for a
                // missing key, so titles and ids grow together. A parse error stops the loop and
                // keeps the pairs read so far.
                arr = new JSONArray(jsonStr);
                for (int i=0; i<arr.length(); i++) {
                    JSONObject obj = arr.getJSONObject(i);
                    String pubTitle = obj.optString("title");
                    String id = obj.optString("_id");

                    titles.add(pubTitle);
                    ids.add(id);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The fragment may have been left before the fetch returned.
            if (!isAdded()) return;
            publications.clear();
            publications.addAll(titles);
            pubIds.clear();
            pubIds.addAll(ids);

            // Inflated with no parent and added as a non-selectable header, so it takes list
            // position 0 without responding to taps.
            header = getActivity().getLayoutInflater().inflate(R.layout.header_docs_layout,null);
            TextView headerText = (TextView) header.findViewById(R.id.titleText);
            headerText.setText("Corporate Responsibility Publications");
            publicationsList.addHeaderView(header,null,false);

            // A new adapter over publications is set on every load; each row inflates listview_row
            // and shows the title in its titleText view.
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),R.layout.listview_row,R.id.titleText,publications);
            publicationsList.setAdapter(adapter);

            // Every load removes the message row left by an earlier empty load, so at most one shows.
            listContainer.removeView(rlayout2);
            //show a placeholder row when there are no publications
            if (publications.size() < 1) {
                publicationsList.setVisibility(View.GONE);

                rlayout2 = new RelativeLayout(getActivity());

                TextView tv = new TextView(getActivity());
                tv.setText("No publications to show");
                tv.setTextSize(16);
                tv.setTypeface(null, Typeface.ITALIC);
                tv.setTextColor(Color.BLACK);

                // The text wraps its content, sits at the row's left edge 16 pixels in and is
                // centred vertically; its size 16 is in scaled pixels.
                RelativeLayout.LayoutParams tvParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                tvParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT,RelativeLayout.TRUE);
                tvParam.addRule(RelativeLayout.CENTER_VERTICAL);
                tvParam.leftMargin = 16;

                rlayout2.addView(tv,tvParam);

                // The row spans the container's width and is 80 pixels tall.
                RelativeLayout.LayoutParams rlayoutParam2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,80);

                listContainer.setBackgroundResource(R.color.white);
                listContainer.addView(rlayout2,rlayoutParam2);
            }
            else {
                publicationsList.setVisibility(View.VISIBLE);
            }
            pDialog.dismiss();
        }

    }

}
