/*
 * Shows a car-pool provider's name and designation taken from the fragment arguments, lets the
 * user dial the provider's mobile number, and sends an acknowledgement for a pool request to the
 * server. onCreateView must run first: it binds the views and reads the arguments that onClick,
 * makeCall and the background task use. The Acknowledge task passes its response through the
 * shared jsonStr field instead of its return value, and onPostExecute shows a result dialog based
 * on it.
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
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.velrotia.rhive.network.RequestHandler;

import org.json.JSONObject;

public class CarPoolAcknowledge extends Fragment {
    Utils utils;
    /**
     * All but jsonStr and token are filled from the arguments in onCreateView; jsonStr holds the
     * raw acknowledge response and token the saved auth token.
     */
    String jsonStr, name, designation, mobile, poolId, reqId,token;
    Boolean ack;
    ProgressDialog pDialog;

    @Bind(R.id.messageText) TextView msgText;
    @Bind(R.id.callButton)
    ImageButton callBtn;
    @Bind(R.id.ackButton)
    ImageButton ackBtn;
    @Bind(R.id.providerName)
    TextView providerName;
    @Bind(R.id.providerDesignation)
    TextView providerDes;


    public CarPoolAcknowledge() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_car_pool_acknowledge, container, false);
        ButterKnife.bind(this, v);
        utils = new Utils(getActivity());
        // getArguments() must be non-null here; a missing string key leaves that field null.
        name = getArguments().getString("name");
        designation = getArguments().getString("designation");
        mobile = getArguments().getString("mobile");
        poolId = getArguments().getString("poolId");
        reqId = getArguments().getString("reqId");
        // getBoolean gives false for an absent key, so a missing flag leaves the acknowledge
        // button visible.
        ack = getArguments().getBoolean("ack");
        providerName.setText(name);
        providerDes.setText(designation);

        // A true ack hides the acknowledge button so only the call action is offered; false shows
        // it.
        if (ack){
            ackBtn.setVisibility(View.GONE);
        } else {
            ackBtn.setVisibility(View.VISIBLE);
        }

        System.out.println("poolId: "+poolId+" reqId: "+reqId);
        return v;
    }


    /**
     * Both buttons share this handler, and identity comparison with the bound fields picks the
     * action.
     */
    @OnClick({R.id.callButton, R.id.ackButton}) void onClick(View v){
        if (v==callBtn){
            Log.d(Utils.LOG_TAG, "call tapped");
            makeCall(mobile);
        }

        if (v==ackBtn){
            Log.d(Utils.LOG_TAG, "ack tapped");
            new Acknowledge().execute();
        }
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in but does not place the call.
     */
    public void makeCall(String number){
        Intent callIntent = new Intent(Intent.ACTION_DIAL);
        callIntent.setData(Uri.parse("tel:"+number));
        getActivity().startActivity(callIntent);
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread and doInBackground on a worker thread;
     * the result is always null and the response travels through jsonStr.
     */
    private class Acknowledge extends AsyncTask<String, Void, String>{
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Sending request");
            // A non-cancelable dialog keeps the user from acting again until onPostExecute
            // dismisses it.
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            RequestHandler handler = new RequestHandler();
            // The token is only overwritten when a saved value exists; otherwise it keeps whatever
            // it held before.
            if (utils.prefs.getString("token", null) != null){
                token = utils.prefs.getString("token", "");
            }

            JSONObject obj = new JSONObject();
            // PUT with an empty JSON body; poolId and reqId are path segments, and the token and a
            // fixed timezoneOffset go in the query string.
            jsonStr = handler.performRequest(Utils.baseURL +"/api/car-poolings/"+poolId+"/request/"+reqId+"/acknowledge?token="+token+ "&timezoneOffset=-360", obj, "PUT");
            Log.d(Utils.LOG_TAG + " acknowledge url ", "/api/car-poolings/"+poolId+"/request/"+reqId+"/acknowledge");
            Log.d(Utils.LOG_TAG+" acknowledge response ", jsonStr);
            return null;
        }

        @Override
        protected void onPostExecute(String o) {
            super.onPostExecute(o);
            pDialog.dismiss();
            // Success is decided only by whether the response parses as JSON, not by any status
            // field inside it.
            if (utils.isJSONValid(jsonStr)){
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage("Your acknowledgement has been sent successfully")
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // Confirming success pops this fragment off the back stack,
                                // returning to the previous screen.
                                getFragmentManager().popBackStack();

                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage("Sending failed. Please try again after a while")
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {

                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            }
        }
    }

}
