/*
 * Shows the server's active surveys in a list and opens a tapped survey in a detail fragment.
 * onCreateView sets up the views and starts a SurveysFetcher when the network is available, and a
 * pull-to-refresh starts another one. SurveysFetcher shows a blocking progress dialog, fetches and
 * parses the survey array off the main thread into arr, then builds a SurveyAdapter over arr.
 * onItemClick uses the tapped position as an index into that same arr to get the survey's id and
 * title.
 */
package com.velrotia.rhive;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.velrotia.rhive.model.SurveyAdapter;
import com.velrotia.rhive.network.RequestHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActiveSurveysFragment extends Fragment implements AdapterView.OnItemClickListener {
    SwipeRefreshLayout swipeContainer;
    Utils utils;
    ListView surveysList;
    List surveys;
    /**
     * Starts as an empty array, so a tap before any fetch finishes throws a JSONException, which
     * is caught. Each successful parse replaces it whole; a failed parse leaves the previous
     * contents.
     */
    JSONArray arr;
    FragmentManager fragmentManager;
    View v;
    RelativeLayout rlayout;
    LinearLayout surveyContainer;
    ProgressDialog pDialog;

    /**
     * Created once per onCreateView and given fresh arguments on every tap, so the same fragment
     * instance is shown each time.
     */
    SurveyViewFragment sFrag;

    /**
     * These four hold color resource ids, not color values, which is what setColorSchemeResources
     * expects.
     */
    int primaryDark;
    int primaryRed;
    int gray;
    int green;

    SurveyAdapter adapter;

    public ActiveSurveysFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        v= inflater.inflate(R.layout.fragment_active_surveys, container, false);

        fragmentManager= getFragmentManager();
        sFrag= new SurveyViewFragment();

        utils= new Utils(getActivity());
        arr= new JSONArray();
        surveysList= (ListView) v.findViewById(R.id.surveysList);
        surveys= new ArrayList();

        // Without a network no fetch runs and no adapter is set, so the list stays blank until a
        // refresh succeeds.
        if(utils.isNetworkAvailable(getActivity()))
            new SurveysFetcher().execute();
        else
            Toast.makeText(getActivity(), "Network unavailable", Toast.LENGTH_LONG).show();

        surveysList.setOnItemClickListener(this);

        swipeContainer= (SwipeRefreshLayout) v.findViewById(R.id.swipeContainer);

        primaryDark= R.color.colorPrimaryDark;
        primaryRed= R.color.colorPrimary;
        gray= R.color.semiDarkGray;
        green= R.color.robiGreen;

        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Turns the indicator on for each refresh; the delayed runnable below turns it off
                // whether or not the fetch has finished.
                swipeContainer.setRefreshing(true);

                if(utils.isNetworkAvailable(getActivity()))
                    new SurveysFetcher().execute();
                else
                    Toast.makeText(getActivity(), "Network unavailable", Toast.LENGTH_LONG).show();

                // Stop the refresh indicator after a fixed delay
                new Handler().postDelayed(new Runnable() {
                    @Override public void run() {
                        swipeContainer.setRefreshing(false);
                    }
                }, 3000);
            }
        });

        swipeContainer.setColorSchemeResources(primaryDark, primaryRed, gray, green);

        return v;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bundle b= new Bundle();
        try {
            // The position is used directly as an index into arr, the array handed to
            // SurveyAdapter.
            JSONObject obj= arr.getJSONObject(position);
            // optString returns an empty string when the key is absent, so a survey without "_id"
            // still opens, with an empty id.
            b.putString("id", obj.optString("_id"));
            b.putString("title", obj.optString("title"));

            sFrag.setArguments(b);

            // The arguments are already set before this check, so with no network they stay on
            // sFrag while no transaction runs.
            if(utils.isNetworkAvailable(getActivity()))
                fragmentManager.beginTransaction().addToBackStack(null).replace(R.id.content_frame, sFrag).commit();
            else
                Toast.makeText(getActivity(), "Network unavailable", Toast.LENGTH_SHORT).show();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private class SurveysFetcher extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Not cancelable, so the dialog blocks the screen until onPostExecute dismisses it.
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Loading...");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            String jsonStr;
            String token= "";

            // With no stored token the request is still sent, with an empty token parameter.
            if (utils.prefs.getString("token", null) != null) {
                token = utils.prefs.getString("token", "");
            }

            RequestHandler req= new RequestHandler();
            jsonStr= req.performRequest(utils.baseURL + "/api/active-surveys?token=" + token + "&timezoneOffset=-360");

            // The logged URL masks the token; the real request above carries it.
            Log.d(utils.LOG_TAG + " surveyList url-->", utils.baseURL+"/api/active-surveys?token=***&timezoneOffset=-360");
            Log.d(utils.LOG_TAG + " surveyList response-->", jsonStr);

            try{
                arr= new JSONArray(jsonStr);

            } catch (JSONException e){
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            surveysList.setEmptyView(v.findViewById(R.id.empty_list_view));
            // A new adapter is built on each fetch, so a refresh shows exactly the latest arr.
            adapter= new SurveyAdapter(arr, getActivity());
            surveysList.setAdapter(adapter);

            pDialog.dismiss();
        }
    }
}
