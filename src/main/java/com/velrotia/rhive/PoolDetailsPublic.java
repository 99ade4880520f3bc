/*
 * Shows one offered ride and lets the viewer ask to join it or phone the driver. Every value shown
 * comes from the fragment's arguments, read once in onCreateView, and the availability flag
 * decides whether the request button or a sorry note is visible. A request tap runs
 * SendPoolRequest, which posts an empty body to the ride's request endpoint using the argument id.
 * It reports the server's reply in a dialog and returns to the previous screen on success. A call
 * tap opens the dialer with the argument number.
 */
package com.velrotia.rhive;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.velrotia.rhive.network.RequestHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

public class PoolDetailsPublic extends Fragment {

    /**
     * Filled from the arguments in onCreateView. id and mobile are used again later, by the
     * request task and the dialer.
     */
    String pic, name, source, destination, start, mobile, designation, id;
    Boolean availability;
    Utils util;
    ImageLoader imageLoader;
    String token, jsonStr;
    ProgressDialog pDialog;

    @Bind(R.id.profilePic) ImageView profilePic;
    @Bind(R.id.senderName)  TextView senderName;
    @Bind(R.id.requestSummary) TextView requestSummary;
    @Bind(R.id.requestDate) TextView requestDate;
    @Bind(R.id.designationText) TextView designationText;
    @Bind(R.id.requestBtn) ImageButton requestBtn;
    @Bind(R.id.sorryText) TextView sorryText;
    @Bind(R.id.callBtn) ImageButton callBtn;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_pool_details_public, container, false);
        ButterKnife.bind(this, v);
        imageLoader = ImageLoader.getInstance();
        util = new Utils(getActivity());
        // getArguments must be set before this view is created, because each read below goes
        // through it.
        pic = getArguments().getString("pic");
        name = getArguments().getString("name");
        source = getArguments().getString("source");
        destination = getArguments().getString("destination");
        start = getArguments().getString("start");
        designation = getArguments().getString("designation");
        id = getArguments().getString("id");
        mobile = getArguments().getString("mobile");
        // getBoolean yields false when the key is missing, which hides the request button and
        // shows the sorry text.
        availability = getArguments().getBoolean("availability");
        if (!availability) {
            requestBtn.setVisibility(View.GONE);
            sorryText.setVisibility(View.VISIBLE);
        } else {
            requestBtn.setVisibility(View.VISIBLE);
            sorryText.setVisibility(View.GONE);
        }
        senderName.setText(name);
        requestSummary.setText("will drive from "+source+" to "+destination);
        // The time string is shown as given, for example "01:05 PM" becomes "at 01:05 PM today".
        requestDate.setText("at "+start+" today");
        designationText.setText(designation);
        // Loads the picture from the pic argument into the view.
        imageLoader.displayImage(pic, profilePic);
        return v;
    }

    @OnClick({R.id.requestBtn, R.id.callBtn})
    void onClick(View v) {
        if (v == requestBtn) {
            new SendPoolRequest().execute();
        }
        if (v == callBtn) {
            makeCall(mobile);
        }
    }

    public void makeCall(String phone) {
        Intent callIntent = new Intent(Intent.ACTION_DIAL);
        // ACTION_DIAL only opens the dialer with the number filled in and does not place the call.
        // A "+" is always put before the stored digits.
        callIntent.setData(Uri.parse("tel:+"+phone));
        startActivity(callIntent);
    }

    private class SendPoolRequest extends AsyncTask {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is not cancelable, so it blocks further taps until onPostExecute
            // dismisses it.
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Sending request");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            RequestHandler handler = new RequestHandler();
            // token changes only when one is stored. Otherwise it keeps its earlier value.
            if (util.prefs.getString("token", null) != null) {
                token = util.prefs.getString("token", "");
            }
            // The body is an empty JSON object. The ride is identified only by id in the path.
            JSONObject obj = new JSONObject();
            jsonStr = handler.performRequest(util.baseURL+"/api/car-poolings/"+id+"/request"+"?token="+token+"&timezoneOffset=-360", obj, "POST");
            Log.d(Utils.LOG_TAG+" pRequest response ", jsonStr);
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            pDialog.dismiss();
            // A reply that is not valid JSON only closes the progress dialog, with nothing shown
            // to the user.
            if (util.isJSONValid(jsonStr)) {
                try {
                    JSONObject re = new JSONObject(jsonStr);
                    // Unlike the create screen, this checks for a "message" key in the parsed
                    // object, not a substring of the raw text.
                    if (!re.has("message")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage("Your request has been sent successfully")
                                .setCancelable(false)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // On success, OK leaves this screen by popping it from the
                                        // back stack.
                                        getFragmentManager().popBackStack();
                                    }
                                });
                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                    else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        // The server's message is shown as is. The error dialog's OK button only
                        // closes it, so the user stays on the details screen.
                        builder.setMessage(re.optString("message"))
                                .setCancelable(false)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });
                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
