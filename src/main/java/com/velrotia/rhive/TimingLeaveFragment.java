/*
 * Shows the server's productivity page in a WebView, with the stored token in the query string,
 * plus a loading dialog and pull-to-refresh. The chrome client shows the dialog while page
 * progress is below 100 and dismisses it at 100. Cancelling the dialog stops the load and clears
 * the refresh spinner. The custom client keeps every followed link inside the same WebView. A
 * swipe reloads the page when the network is available and always hides the spinner after three
 * seconds.
 */
package com.velrotia.rhive;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

public class TimingLeaveFragment extends Fragment {

    String token = "";
    WebView web;
    Utils utils;
    ProgressDialog pDialog;
    ProgressDialog progressDialog;
    SwipeRefreshLayout swipeContainer;
    int primaryRed;
    int primaryDark;
    int gray;
    int green;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_timing_leave, container, false);

        utils = new Utils(getActivity());
        web = (WebView) v.findViewById(R.id.timingWebview);

        pDialog = new ProgressDialog(getActivity());
        token = utils.prefs.getString("token", "");
        // Logs only whether a token is present, not the token itself.
        Log.d(utils.LOG_TAG + " webview token set", String.valueOf(!token.isEmpty()));

        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Loading...");
        progressDialog.setCanceledOnTouchOutside(true);
        // swipeContainer is assigned further down in this method. The listener reads it only when
        // the user cancels, which happens after onCreateView has finished.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                web.stopLoading();
                swipeContainer.setRefreshing(false);
            }
        });

        web.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {

                // Any update below 100 keeps the dialog shown and reaching 100 closes it, so each
                // load or reload brings it back.
                if (progress < 100)
                    progressDialog.show();


                if (progress == 100) {
                    progressDialog.dismiss();

                }
            }
        });

        web.setWebViewClient(new CustomClent());
        // Passing false clears only the in-memory resource cache and leaves files on disk.
        web.clearCache(false);
        web.clearHistory();
        web.getSettings().setJavaScriptEnabled(true);
        web.getSettings().setLoadsImagesAutomatically(true);
        web.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        web.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        web.loadUrl(utils.baseURL + "/productivity?token=" + token);
        Log.d(utils.LOG_TAG + " tl URL", utils.baseURL + "/productivity");
        Log.d(utils.LOG_TAG + " isAccelerated", "" + web.isHardwareAccelerated());

        // SWIPE REFRESH
        swipeContainer = (SwipeRefreshLayout) v.findViewById(R.id.swipeContainer);
        // These hold color resource ids, not color values, which is what setColorSchemeResources
        // below expects.
        primaryDark = R.color.colorPrimaryDark;
        primaryRed = R.color.colorPrimary;
        gray = R.color.semiDarkGray;
        green = R.color.robiGreen;
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeContainer.setRefreshing(true);

                if (utils.isNetworkAvailable(getActivity())) {
                    web.reload();
                } else {
                    Toast.makeText(getActivity(), "Network unavailable", Toast.LENGTH_LONG).show();
                }


                // This runs whether or not a reload started. The spinner therefore stops after
                // 3000 ms even when the network was down or the page is still loading.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeContainer.setRefreshing(false);
                    }
                }, 3000);
            }
        });
        swipeContainer.setColorSchemeResources(primaryDark, primaryRed, gray, green);

        return v;
    }

    private class CustomClent extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, String url) {
            // Loading the URL here and returning true keeps navigation in this WebView instead of
            // handing links to another app.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
    }
}
