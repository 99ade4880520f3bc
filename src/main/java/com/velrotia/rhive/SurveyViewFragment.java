/*
 * Loads the survey page for the "id" argument into a WebView with JavaScript on, the session token
 * and timezoneOffset in the query, and shows the "title" argument above it. A progress dialog
 * follows the page's load progress: it is shown below 100 and dismissed at 100. Cancelling the
 * dialog with a touch outside it stops the load.
 */
package com.velrotia.rhive;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

/**
 * One survey, the "id" and "title" arguments that ActiveSurveysFragment sets, answered in the
 * survey's web page.
 */
public class SurveyViewFragment extends Fragment {

    ProgressDialog progressDialog;
    WebView web;
    TextView titleText;

    Utils utils;
    String token = "";
    String id = "";

    public SurveyViewFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_survey_view, container, false);
        web = (WebView) v.findViewById(R.id.surveyWeb);
        titleText = (TextView) v.findViewById(R.id.titleText);

        utils = new Utils(getActivity());

        id = this.getArguments().getString("id");
        titleText.setText(this.getArguments().getString("title"));
        token = utils.prefs.getString("token", "");

        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Loading...");
        progressDialog.setCanceledOnTouchOutside(true);
        // The dialog can be cancelled only by a touch outside it, since setCanceledOnTouchOutside
        // is true; cancelling halts the WebView's current load.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                web.stopLoading();
            }
        });
        web.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // The dialog is shown on any progress report below 100, so it reappears whenever a
                // new page starts loading inside the WebView.
                if (progress < 100) {
                    progressDialog.show();
                }
                if (progress == 100) {
                    progressDialog.dismiss();
                }
            }
        });
        // Links of the survey page (its form) open inside this WebView.
        web.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true tells the WebView that the app has handled the URL itself, after
                // loading it here.
                view.loadUrl(url);
                return true;
            }
        });

        web.getSettings().setJavaScriptEnabled(true);
        web.getSettings().setLoadsImagesAutomatically(true);
        web.loadUrl(Utils.baseURL + "/survey/" + id + "?token=" + token + "&timezoneOffset=-360");

        // The logged URL masks the token as *** so that it is not written to the log.
        Log.d(Utils.LOG_TAG + " survey URL", Utils.baseURL + "/survey/" + id + "?token=***&timezoneOffset=-360");

        return v;
    }
}
