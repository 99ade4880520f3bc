/*
 * Shows a server-hosted training survey in a WebView, with JavaScript on, for the id passed in the
 * fragment arguments and the stored token. A progress dialog follows page load progress, and
 * cancelling it stops loading. Every link is loaded inside the same WebView.
 */
package com.velrotia.rhive;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.Bind;
import butterknife.ButterKnife;

/**
 * A simple {@link android.app.Fragment} subclass.
 */
public class TrainingSurveyFragment extends Fragment {

    ProgressDialog progressDialog;
    @Bind(R.id.surveyWeb)
    WebView web;

    Utils utils;
    String token = "";
    String id = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_training_survey, container, false);

        // Must run before any use of web, which stays null until the binder fills it.
        ButterKnife.bind(this,v);

        utils = new Utils(getActivity());

        // The caller must set arguments containing an "id" string; without arguments
        // getArguments() returns null and this line throws.
        id = this.getArguments().getString("id");
        token = utils.prefs.getString("token","");
        Log.d(utils.LOG_TAG + " trainingsurvey token=", token.isEmpty() ? "" : "***");

        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Loading...");
        progressDialog.setCanceledOnTouchOutside(true);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                web.stopLoading();
            }
        });
        web.setWebChromeClient(new WebChromeClient()
        {
            @Override
            public void onProgressChanged(WebView view, int progress)
            {
                // show() is called on every progress step below 100, which also brings back a
                // dialog the user cancelled while the page keeps loading.
                if (progress < 100)
                {
                    progressDialog.show();
                }
                if (progress == 100)
                {
                    progressDialog.dismiss();
                }
            }
        });
        web.setWebViewClient(new CustomClent());

        // false clears only the in-memory cache and keeps cached files on disk.
        web.clearCache(false);
        web.clearHistory();

        web.getSettings().setJavaScriptEnabled(true);
        web.getSettings().setLoadsImagesAutomatically(true);
        web.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        web.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        web.loadUrl(utils.baseURL + "/training-survey/" + id + "?token="+token+"&timezoneOffset=-360");

        Log.d(utils.LOG_TAG + " ts URL", utils.baseURL + "/training-survey/" + id + "?token=***&timezoneOffset=-360");


        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // a page still loading must not show the dialog again on the window that goes away
        web.stopLoading();
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private class CustomClent extends WebViewClient {
        /**
         * Loading the URL here and returning true keeps every navigation, including redirects,
         * inside this WebView.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);

            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url){
            super.onPageFinished(view,url);
        }
    }

}
