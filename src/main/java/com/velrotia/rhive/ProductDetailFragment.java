/*
 * Shows a product's title, image, HTML description and an optional embedded video, with a contact
 * card offering email and call buttons, all filled from fragment arguments. onCreateView fills the
 * views and sets up two WebViews, one for the description and one for the video. onClick sends
 * taps on the email, call and video-link views to sendEmail, makeCall or a chooser for the link
 * text. The description WebView uses CustomClent, which reloads the description instead of
 * following links.
 */
package com.velrotia.rhive;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

public class ProductDetailFragment extends Fragment implements View.OnClickListener {
    TextView productTitle,pmName,pmEmail,pmMobile,videoLink;
    String title = "",desc = "",image = "",video = "";
    WebView web,pdWeb;
    ImageView productImage,pmPic;
    ImageButton pmEmailBtn,pmCallBtn;
    ImageLoader imageLoader;
    Utils utils;
    String mName = "", mEmail = "", mPic = "", mMobile = "";
    LinearLayout pmContainer;
    RelativeLayout videoContainer;
    final String mimeType="text/html";
    final String encoding="UTF-8";
    /**
     * The pieces of the video embed code that follow "src=", split at spaces and '>'; only the
     * first piece is used.
     */
    String[] chars;
    public ProductDetailFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_product_detail, container, false);
        pmContainer = (LinearLayout) v.findViewById(R.id.pmContainer);
        pmPic = (ImageView) v.findViewById(R.id.pmPic);
        pmName = (TextView) v.findViewById(R.id.pmName);
        pmEmail = (TextView) v.findViewById(R.id.pmEmail);
        pmMobile = (TextView) v.findViewById(R.id.pmMobile);
        pmEmailBtn = (ImageButton) v.findViewById(R.id.pmEmailBtn);
        pmCallBtn = (ImageButton) v.findViewById(R.id.pmMobileBtn);
        videoContainer = (RelativeLayout) v.findViewById(R.id.videoContainer);
        videoLink = (TextView) v.findViewById(R.id.videoLink);
        videoLink.setTextColor(Color.BLUE);
        videoLink.setOnClickListener(this);
        imageLoader =ImageLoader.getInstance();
        utils=new Utils(getActivity());
        productImage = (ImageView) v.findViewById(R.id.productImage);
        productTitle = (TextView)v.findViewById(R.id.productTitle);
        web = (WebView)v.findViewById(R.id.productDetail);
        pdWeb = (WebView) v.findViewById(R.id.pdWeb);

        // image, video, mName, mPic and mEmail must be non-null, since isEmpty or equals is called
        // on them below.
        title = getArguments().getString("title");
        desc = getArguments().getString("desc");
        image = getArguments().getString("image");
        video = getArguments().getString("video");
        Log.d(utils.LOG_TAG+" video",video);
        mName = getArguments().getString("mName");
        mPic = getArguments().getString("mPic");
        mEmail = getArguments().getString("mEmail");
        mMobile = getArguments().getString("mMobile");
        // The contact card is hidden when the name, picture or email is empty; an empty mobile
        // number alone does not hide it.
        if(mName.isEmpty() || mPic.isEmpty() || mEmail.isEmpty()){
            pmContainer.setVisibility(View.GONE);
        }
        pmName.setText(mName);
        pmEmail.setText(mEmail);
        pmMobile.setText(mMobile);
        if(!image.isEmpty()){
            // image is a file name relative to baseURL plus "/uploads/".
            imageLoader.displayImage(utils.baseURL+"/uploads/"+image, productImage);

        } else {
            productImage.setVisibility(View.GONE);
        }

        productTitle.setText(title);
        // Handling WebViews
        web.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int progress) {
            }

        });
        web.setWebViewClient(new CustomClent());

        web.clearCache(true);
        web.clearHistory();
        web.getSettings().setJavaScriptEnabled(true);
        web.getSettings().setLoadsImagesAutomatically(true);
        web.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        web.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // The description HTML is loaded as data with an empty base URL, so nothing is fetched to
        // build the page itself.
        web.loadDataWithBaseURL("",desc,"text/html","UTF-8","");
       if(!mPic.isEmpty()){
            // The picture name is lowercased, so "Pic.JPG" is requested as
            // ".../uploads/pp/pic.jpg".
            imageLoader.displayImage(utils.baseURL+"/uploads/pp/"+ mPic.toLowerCase(), pmPic);

        }
        pmEmailBtn.setOnClickListener(this);
        pmCallBtn.setOnClickListener(this);

        // Handling video web view
        if(!video.equals("") && video.contains("iframe")){

            pdWeb.setWebChromeClient(new WebChromeClient() {

                @Override
                public void onProgressChanged(WebView view, int progress) {
                }

            });
            // This client replaces the one set just above, so the plain WebChromeClient is the one
            // in use.
            pdWeb.setWebChromeClient(new WebChromeClient());

            pdWeb.getSettings().setPluginState(WebSettings.PluginState.ON);

            // The later ON_DEMAND value replaces ON and is the plugin state in effect.
            pdWeb.getSettings().setPluginState(WebSettings.PluginState.ON_DEMAND);

            pdWeb.setWebViewClient(new WebViewClient());
            pdWeb.getSettings().setJavaScriptEnabled(true);
            // The embed code's src attribute holds the quoted URL, up to the next space or '>'
            chars = video.split("src=")[1].split("[ >]");
            // The iframe is rebuilt around the extracted source at full width and 220 pixels high,
            // dropping the other attributes of the original.
            String vidSource = "<iframe width=\"100%\" height=\"220\" src=" +chars[0] +" allowfullscreen></iframe>";
            Log.d("new video source ", vidSource);

            pdWeb.loadDataWithBaseURL("", vidSource, "text/html", "UTF-8", null);
        }
        else {
            pdWeb.setVisibility(View.GONE);
        }
        return v;
    }



    @Override
    public void onClick(View view) {
        if(view==pmEmailBtn){
            sendEmail(mEmail);
        }
        if(view==pmCallBtn){
            makeCall(mMobile);
        }
        // The link's displayed text is used as the URI. The chooser starts only when some activity
        // can handle it, which avoids an exception when nothing matches.
        if(view==videoLink){

            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(videoLink.getText().toString()));
            String title = "Open with:";
            Intent chooser = Intent.createChooser(i, title);
            if (i.resolveActivity(getActivity().getPackageManager()) != null) {
                startActivity(chooser);
            }

        }

    }

    public void sendEmail(String email){
        // ACTION_SENDTO with a mailto URI matches only apps that handle email addresses.
        startActivity(Intent.createChooser(new Intent(Intent.ACTION_SENDTO,
                Uri.fromParts("mailto", email, null)), "Choose an Email client :"));
    }

    public void makeCall(String pmMobile){
        // ACTION_DIAL opens the dialer with the number filled in without placing the call. The "+"
        // is added here, so "4412345" becomes "tel:+4412345" and numbers are expected without a
        // leading plus.
        Intent callIntent = new Intent(Intent.ACTION_DIAL);
        callIntent.setData(Uri.parse("tel:+" + pmMobile));
        getActivity().startActivity(callIntent);
    }


    /**
     * Returning true after reloading desc keeps every link tap inside the description view on the
     * description itself.
     */
    private class CustomClent extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            view.loadDataWithBaseURL("",desc,"text/html","UTF-8","");
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
    }
}
