package com.velrotia.rhive;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velrotia.rhive.model.Issue;
import com.velrotia.rhive.model.IssuesAdapter;
import com.velrotia.rhive.network.RequestHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the issues of one CR publication, grouped under year header rows. Tapping an issue opens
 * its PDF through a browser-based viewer.
 */
public class CRIssuesFragment extends Fragment implements AdapterView.OnItemClickListener {

    Utils utils;
    String token;
    String pubId;
    FragmentManager fragmentManager;
    ProductDetailFragment pFrag;
    List issues;
    ListView issuesList;
    IssuesAdapter adapter;
    ProgressDialog pDialog;
    JSONArray array;
    View header;
    SwipeRefreshLayout swipeContainer;
    int primaryDark;
    int primaryRed;
    int gray;
    int green;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_crissues, container, false);

        //get pubId from arguments
        pubId = this.getArguments().getString("pubId");

        fragmentManager = getFragmentManager();
        pFrag = new ProductDetailFragment();
        issuesList = (ListView)v.findViewById(R.id.issuesList);

        //creating an arrayList of issues objects
        issues = new ArrayList();

        //instantiating Utils class
        utils = new Utils(getActivity());

        token = utils.prefs.getString("token","");

        //set item click listener on the listview
        issuesList.setOnItemClickListener(this);

        //fetch all the issues
        new IssuesFetcher().execute();

        //initializing swipeContainer
        swipeContainer = (SwipeRefreshLayout) v.findViewById(R.id.swipeContainer);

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
                issues.clear();
                // onPostExecute adds the header again, so it is removed here to keep one header
                // per refresh.
                issuesList.removeHeaderView(header);
                if (Utils.isNetworkAvailable(getActivity())) {
                    new IssuesFetcher().execute();
                }
                else {
                    Toast.makeText(getActivity(),"Network unavailable",Toast.LENGTH_LONG).show();
                }

                //stop the refreshing indicator after 3 seconds
                new Handler().postDelayed(
                        new Runnable() {
                            public void run() {
                                // This runs 3000 ms after the swipe, whether or not the fetch has
                                // finished.
                                swipeContainer.setRefreshing(false);
                            }
                        }, 3000);
            }
        });
        //setting up colorSchemes of the refreshing indicator
        swipeContainer.setColorSchemeResources(primaryDark,primaryRed,gray,green);

        return v;
    }

    /**
     * Appends one row to rows. Year headers carry only the year; issue rows carry title and pdf
     * with an empty year.
     */
    public void createIssues(List rows, String title, String pdf, String year, Boolean isHeader) {
        Issue i = new Issue(title, pdf, year, isHeader); //year rows are shown as headers
        rows.add(i);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The non-selectable header view takes position 0, so position-1 indexes issues. For
        // example, the first row under the header is position 1, which is issues index 0.
        Issue item = (Issue)issues.get(position-1);
        String pdf = item.getPdf();
        // Only a non-empty pdf file name opens a viewer. Rows without one show the toast instead.
        if (!pdf.equals("") && !pdf.isEmpty()) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The uploaded file's URL is handed to the Google Docs viewer with embedded=true, so
            // the PDF renders in the browser.
            intent.setData(Uri.parse("http://docs.google.com/gview?embedded=true&url="+utils.baseURL+"/uploads/"+pdf));
            String title = "Select a browser";
            Intent chooser = Intent.createChooser(intent, title);
            // The chooser starts only when some app handles ACTION_VIEW for this URI. Otherwise
            // the tap does nothing.
            if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                startActivity(chooser);
            }
        } else {
            Toast.makeText(getActivity(),"No document to show",Toast.LENGTH_SHORT).show();
        }
    }

    private class IssuesFetcher extends AsyncTask<Void,Void,Void> {
        // Filled in the background; the shown list takes these rows in onPostExecute.
        List rows = new ArrayList();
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
            RequestHandler rh = new RequestHandler();
            // The expected response is a JSON array of objects, each holding "year" and an
            // "issues" array of {title, pdf, _id}.
            String jsonStr = rh.performRequest(utils.baseURL + "/api/m/cr-publications/" + pubId + "?token=" + token);
            Log.d(Utils.LOG_TAG + " issues response", jsonStr);
            try {
                JSONArray arr = new JSONArray(jsonStr);
                for (int i=0; i<arr.length(); i++) {
                    Log.d(Utils.LOG_TAG + " array length", arr.length() + "<-----");
                    Log.d(Utils.LOG_TAG + " loop", i+1 + " iteration");
                    JSONObject outer = arr.getJSONObject(i);

                    //storing the year value
                    String yearVal="";
                    if (outer.has("year")) {
                        yearVal = outer.optString("year");
                        Log.d(Utils.LOG_TAG + " year", yearVal);

                        //storing the year as a header item
                        createIssues(rows,"","",yearVal,true);
                    }

                    //storing the title and pdf values
                    String titleVal="";
                    // titleVal and pdfVal are reset for each issue, so an issue lacking "title" or
                    // "pdf" gets "".
                    String pdfVal="";
                    JSONArray inner = outer.optJSONArray("issues");
                    if (inner != null && inner.length() != 0) {
                        Log.d(Utils.LOG_TAG + " subLength", inner.length()+"");
                        for (int j=0; j<inner.length(); j++) {
                            JSONObject innerObj = inner.getJSONObject(j);
                            titleVal = ""; pdfVal = "";
                            if (innerObj.has("title")) {
                                titleVal = innerObj.optString("title");
                                Log.d(Utils.LOG_TAG + " title", titleVal);
                            }
                            if (innerObj.has("pdf")) {
                                pdfVal = innerObj.optString("pdf");
                                Log.d(Utils.LOG_TAG + " pdf", pdfVal);
                            }
                            if (innerObj.has("_id")) {
                                String id = innerObj.optString("_id");
                                Log.d(Utils.LOG_TAG + " id", id);
                            }

                            //storing the issue as a list item
                            createIssues(rows,titleVal,pdfVal,"",false);
                        }
                    }

                }
            } catch (JSONException e) {
                // A parse error stops the loop. Rows added before the error stay in rows and are
                // still shown.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The fragment may have been left before the fetch returned.
            if (!isAdded()) return;
            issues.clear();
            issues.addAll(rows);

            header = getActivity().getLayoutInflater().inflate(R.layout.header_docs_layout,null);
            TextView headerText = (TextView) header.findViewById(R.id.titleText);
            headerText.setText("Issues");
            // The header is added before setAdapter, which older ListView versions require.
            // Passing isSelectable false keeps taps on it from reaching onItemClick.
            issuesList.addHeaderView(header,null,false);

            adapter = new IssuesAdapter(getActivity(), issues);
            issuesList.setAdapter(adapter);
            pDialog.hide();
        }
    }
}
