/*
 * Lists the requests of a car pooling from the JSON array string passed as "array", shown through
 * a PoolRequestAdapter that is given this fragment. sendRequest starts a SendApproval task. The
 * task PUTs an approval status for one request, shows a blocking progress dialog while it runs,
 * and reports the result in a dialog. onItemClick keeps the poolId and reqId of the tapped row in
 * fields.
 */
package com.velrotia.rhive;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.velrotia.rhive.model.PoolRequestAdapter;
import com.velrotia.rhive.network.RequestHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PoolRequestFragment extends Fragment  implements AdapterView.OnItemClickListener {
    @Bind(R.id.requestsList) ListView requestList;
    ProgressDialog pDialog;
    Utils utils;
    JSONArray arr;
    /**
     * poolingId and requestId start empty and are set by onItemClick; jsonStr is written on the
     * background thread and read after it finishes.
     */
    String jsonStr,token,response,poolingId = "",requestId = "",poolId;
    PoolRequestAdapter adapter;
    public PoolRequestFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_pool_request, container, false);
        ButterKnife.bind(this, v);
        utils = new Utils(getActivity());
        response = getArguments().getString("array");
        Log.d(utils.LOG_TAG+" resArrayString",response);

        // If the string does not parse, no adapter is set and the list stays empty.
        try {
            arr = new JSONArray(response);
            adapter = new PoolRequestAdapter(arr, getActivity(), this);
            requestList.setAdapter(adapter);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        requestList.setOnItemClickListener(this);


        return v;
    }



    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        try {
            // position indexes arr directly, so rows must appear in array order. optString gives
            // "" when a key is missing.
            JSONObject obj = arr.getJSONObject(position);
            poolingId = obj.optString("poolId");
            requestId = obj.optString("reqId");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Arguments are passed in order as pool id, request id and status text. Boolean.valueOf makes
     * only "true", in any case, mean approval; any other text, or null, means false.
     */
    public void sendRequest(String poolingId,String requestId,String bool){
        Log.d(utils.LOG_TAG+" doSth","clicked");
        new SendApproval().execute(poolingId,requestId,bool);

    }

    private class SendApproval extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing progress dialog
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Sending request");
            // Not cancelable, so the user waits until onPostExecute dismisses it.
            pDialog.setCancelable(false);
            pDialog.show();
        }



        @Override
        protected String doInBackground(String... strings) {
            RequestHandler requestHandler = new RequestHandler();
            if(utils.prefs.getString("token",null)!=null){
                token = utils.prefs.getString("token", "");
            }
            JSONObject obj = new JSONObject();
            // The status goes into the JSON body as a real boolean, e.g. {"status":true}, not as
            // the text that was passed.
            Boolean status = Boolean.valueOf(strings[2]);

            try {
                obj.put("status", status);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Pool id and request id fill the path, and the token is a query parameter.
            jsonStr = requestHandler.performRequest(utils.baseURL+"/api/car-poolings/"+strings[0]+"/request/"+strings[1]+"/approval?token="+ token+"&timezoneOffset=-360",obj,"PUT");
            Log.d(utils.LOG_TAG+" approval URL ",jsonStr);
            Log.d(utils.LOG_TAG+" approval response ",utils.baseURL+"/api/car-poolings/"+strings[0]+"/request/"+strings[1]+"/approval?timezoneOffset=-360");


            return null;
        }


        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            pDialog.dismiss();

            // Success depends only on whether the reply is valid JSON; its contents are not
            // inspected. On success, OK pops the back stack.
            if (utils.isJSONValid(jsonStr)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage("Your request has been sent successfully")
                            .setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    getFragmentManager().popBackStack();

                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();

                } else{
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
