/*
 * Shows the page named by the launch intent's "url" extra in a WebView with JavaScript enabled,
 * and keeps every followed link inside that view. A ProgressDialog is shown while load progress is
 * below 100 and dismissed at 100. Cancelling the dialog, by Back or by a touch outside it, stops
 * the load. ButterKnife fills the web field, so bind has to come after setContentView and before
 * any use of web.
 */
package com.velrotia.rhive;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.Bind;
import butterknife.ButterKnife;

public class MidReview extends AppCompatActivity{
    @Bind(R.id.reviewWeb)WebView web;
    ProgressDialog progressDialog;
    String url;
    Utils utils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        Bitmap back = BitmapFactory.decodeResource(getResources(), R.drawable.actionback);
        BitmapDrawable background = new BitmapDrawable(getApplicationContext().getResources(), back);
        getSupportActionBar().setBackgroundDrawable(background);
        setContentView(R.layout.activity_mid_review);
        // Must follow setContentView, because the reviewWeb view has to exist before it can be
        // bound.
        ButterKnife.bind(this);
        utils = new Utils(this);

        url = getIntent().getStringExtra("url");
        Log.d(utils.LOG_TAG+" url", url);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        progressDialog.setCanceledOnTouchOutside(true);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                web.stopLoading();
            }
        });

        web.setWebChromeClient(new WebChromeClient() {
            // Called many times during a load. show runs on each value below 100, for example at
            // 10 and again at 70, and dismiss runs only at exactly 100.
            public void onProgressChanged(WebView view, int progress) {
                if (progress < 100)
                    progressDialog.show();
                if (progress == 100)
                    progressDialog.dismiss();

            }

        });
        web.setWebViewClient(new CustomClent());
        // Clears the in-memory cache (false keeps the disk files) and the history before the first
        // load.
        web.clearCache(false);
        web.clearHistory();
        web.getSettings().setJavaScriptEnabled(true);
        web.getSettings().setLoadsImagesAutomatically(true);
        web.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        web.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        web.loadUrl(url);
    }

    @Override
    protected void onDestroy() {
        // A page still loading when the window goes neither leaves the dialog showing nor shows it
        // again.
        web.stopLoading();
        if (progressDialog.isShowing())
            progressDialog.dismiss();
        super.onDestroy();
    }

    /**
     * Loads each requested URL in this same WebView and returns true to say the app has handled
     * it, so no other app is asked to open the link.
     */
    private class CustomClent extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
    }
}
