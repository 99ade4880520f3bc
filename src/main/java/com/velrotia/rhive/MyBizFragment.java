/*
 * Shows a server page in a WebView. The "url" argument is appended to the base URL with the stored
 * token as a query parameter. A progress dialog follows the load progress, and cancelling the
 * dialog stops loading. Pull-to-refresh reloads the page when the network is up and clears its
 * indicator after three seconds. It also shows two badge views held statically by MainActivity
 * when their preference flags are set.
 */
package com.velrotia.rhive;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

public class MyBizFragment extends Fragment {
    String url;
    WebView bizWeb;
    Utils utils;
    ProgressDialog progressDialog;
    SwipeRefreshLayout swipeContainer;
    int primaryDark,primaryRed,gray, green;


    public MyBizFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_my_biz, container, false);
        // Given arguments without a "url" key, the path is empty and the base URL itself is
        // loaded.
        if(getArguments()!=null)
            url = getArguments().getString("url", "");

        bizWeb = (WebView) v.findViewById(R.id.bizWebView);
        // Without network the WebView is hidden and a toast is shown, but the setup and loadUrl
        // below still run.
        if (utils.isNetworkAvailable(getActivity())) {
            bizWeb.setVisibility(View.VISIBLE);
        } else {
            bizWeb.setVisibility(View.GONE);
            Toast.makeText(getActivity(), "Network unavailable", Toast.LENGTH_SHORT).show();
        }
        utils = new Utils(getActivity());
        toggleBadge();
        // The token defaults to "", giving a query that ends in "?token=". The log records only
        // whether a token is set, not its value.
        String token = utils.prefs.getString("token", "");
        Log.d(utils.LOG_TAG + " bizWebview token=", token.isEmpty() ? "empty" : "set");
        progressDialog=new ProgressDialog(getActivity());
        progressDialog.setMessage("Loading...");
        // Touching outside the dialog cancels it, which runs the listener below.
        progressDialog.setCanceledOnTouchOutside(true);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            public void onCancel(DialogInterface arg0)
            {
                // Stopping the load and clearing the swipe indicator together ends both progress
                // displays at once.
                bizWeb.stopLoading();
                swipeContainer.setRefreshing(false);
            }
        });

        bizWeb.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // Every update below 100 keeps the dialog shown, and 100 dismisses it. For
                // example, 10 and 60 show it and 100 hides it.
                if (progress < 100)
                    progressDialog.show();

                if (progress == 100)
                    progressDialog.dismiss();
            }
        });

        bizWeb.setWebViewClient(new CustomClent());
        // The cache and history are cleared before the first load, so the page is fetched fresh
        // and back navigation in the WebView starts empty.
        bizWeb.clearCache(true);
        bizWeb.clearHistory();
        bizWeb.getSettings().setJavaScriptEnabled(true);
        bizWeb.getSettings().setLoadsImagesAutomatically(true);
        bizWeb.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        bizWeb.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setMixedContentMode exists only from Lollipop on. Compatibility mode lets an https
            // page load some http content.
            bizWeb.getSettings().setMixedContentMode( WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // Example: url "/biz" loads baseURL + "/biz?token=<token>".
        bizWeb.loadUrl( utils.baseURL + url + "?token=" + token);

        //////////////////////////////swipe container refresh code start///////////////////////////////////////////////
        swipeContainer = (SwipeRefreshLayout) v.findViewById(R.id.swipeContainer);
        // These hold color resource ids, not color values; setColorSchemeResources resolves them.
        primaryDark = R.color.colorPrimaryDark;
        primaryRed = R.color.colorPrimary;
        gray = R.color.semiDarkGray;
        green = R.color.robiGreen;
        // Setup refresh listener which reloads the page
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeContainer.setRefreshing(true);

                if (utils.isNetworkAvailable(getActivity())) {
                    bizWeb.reload();
                } else {
                    Toast.makeText(getActivity(), "Network unavailable", Toast.LENGTH_LONG).show();
                }
                // Stop the refresh indicator after a fixed delay
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeContainer.setRefreshing(false);
                    }
                }, 3000);
            }
        });
// Configure the refreshing colors
        swipeContainer.setColorSchemeResources(primaryDark, primaryRed, gray, green);
        //////////////////////////////swipe container refresh code end///////////////////////////////////////////////
        return v;
    }

    /**
     * Each block runs only when its flag is true, so the views are only ever set visible here. A
     * false or missing flag leaves their visibility as it was.
     */
    private void toggleBadge() {
        if(utils.preferences.getBoolean("robiBadge", false)){
            Boolean myRobi = utils.preferences.getBoolean("robiBadge", false);
            Log.d(utils.LOG_TAG + "  robiBadge myRobi", myRobi + "");
            if(myRobi)
                MainActivity.robiBadge.setVisibility(View.VISIBLE);
            else
                MainActivity.robiBadge.setVisibility(View.GONE);
        }
        if(utils.preferences.getBoolean("moreBadge", false)){
            Boolean more = utils.preferences.getBoolean("moreBadge", false);
            Log.d(utils.LOG_TAG + "  moreBadge myRobi", more + "");
            if(more)
                MainActivity.moreBadge.setVisibility(View.VISIBLE);
            else
                MainActivity.moreBadge.setVisibility(View.GONE);
        }
    }

    public void onButtonPressed(Uri uri) {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    private class CustomClent extends WebViewClient {

        /**
         * Every link opens in this same WebView. Returning true keeps the system from handing the
         * URL to another app.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

    }
}
