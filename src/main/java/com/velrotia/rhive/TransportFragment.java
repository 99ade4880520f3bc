/*
 * Collects claim rows in memory and posts them as one JSON body. Add appends a ReimbursementItem
 * built from the spinner's choice and the trimmed amount. Send checks the network and whether any
 * rows exist, then builds {"items":[{"item":...,"amount":...}]} into obj and starts
 * SendReimbursement. That task posts obj in the background and keeps the reply in jsonStr for
 * onPostExecute. obj and jsonStr are fields shared by the click handler and the task, so the body
 * must be built before execute.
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.velrotia.rhive.model.ReimbursementAdapter;
import com.velrotia.rhive.model.ReimbursementItem;
import com.velrotia.rhive.network.RequestHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The reimbursement claim: the user adds rows of an item, from the "reimbursementItems" preference
 * written at sign-in, and its amount, then sends them all to the server.
 */
public class TransportFragment extends Fragment implements View.OnClickListener {

    Spinner itemSpinner;
    EditText amountField;
    Button addBtn, sendBtn;
    ListView itemList;
    /**
     * items is the list the adapter renders; after any change, notifyDataSetChanged must be called
     * for the rows on screen to update.
     */
    List items;
    ReimbursementAdapter adapter;
    Utils utils;
    ProgressDialog pDialog;
    JSONObject obj;
    String jsonStr;

    public TransportFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_transport, container, false);
        utils = new Utils(getActivity());

        itemSpinner = (Spinner) v.findViewById(R.id.reimburseItemSpinner);
        amountField = (EditText) v.findViewById(R.id.reimburseAmount);
        addBtn = (Button) v.findViewById(R.id.reimburseAddBtn);
        sendBtn = (Button) v.findViewById(R.id.reimburseSendBtn);
        itemList = (ListView) v.findViewById(R.id.reimburseList);

        // The items are a JSON array of strings; none are offered when it is missing.
        List<String> names = utils.prefsStrings("reimbursementItems");
        ArrayAdapter<String> nameAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, names);
        nameAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        itemSpinner.setAdapter(nameAdapter);

        items = new ArrayList();
        adapter = new ReimbursementAdapter(getActivity(), items, getActivity());
        itemList.setAdapter(adapter);

        addBtn.setOnClickListener(this);
        sendBtn.setOnClickListener(this);
        return v;
    }

    @Override
    public void onClick(View view) {
        if (view == addBtn) {
            String amount = amountField.getText().toString().trim();
            // A blank amount, such as one of only spaces, is rejected. With no spinner item
            // selected, as when the preference list is empty, the click does nothing.
            if (amount.isEmpty()) {
                Toast.makeText(getActivity(), "Amount field empty", Toast.LENGTH_SHORT).show();
            } else if (itemSpinner.getSelectedItem() != null) {
                // The amount is kept as the entered text without numeric parsing, so " 12.50 " is
                // stored as "12.50".
                items.add(new ReimbursementItem(itemSpinner.getSelectedItem().toString(), amount));
                adapter.notifyDataSetChanged();
                // Clearing the field readies it for the next row, and the spinner keeps its
                // selection.
                amountField.setText("");
            }
        }
        if (view == sendBtn) {
            // The network is checked before the row count, so with no connection the user sees the
            // network toast even if no rows were added.
            if (!utils.isNetworkAvailable(getActivity())) {
                Toast.makeText(getActivity(), "Network unavailable", Toast.LENGTH_SHORT).show();
            } else if (items.isEmpty()) {
                Toast.makeText(getActivity(), "No items added", Toast.LENGTH_SHORT).show();
            } else {
                JSONArray rows = new JSONArray();
                obj = new JSONObject();
                try {
                    // Rows are cast back to ReimbursementItem because items is a raw List; each
                    // one becomes an object with "item" and "amount".
                    for (Object o : items) {
                        ReimbursementItem item = (ReimbursementItem) o;
                        rows.put(new JSONObject().put("item", item.getItem()).put("amount", item.getAmount()));
                    }
                    obj.put("items", rows);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The body goes into obj before the task starts because doInBackground reads that
                // field.
                new SendReimbursement().execute();
            }
        }
    }

    private class SendReimbursement extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Sending request");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            String token = utils.prefs.getString("token", "");
            RequestHandler rh = new RequestHandler();
            // baseURL is reached through the instance here, but it is the same static field read
            // as Utils.baseURL elsewhere.
            jsonStr = rh.performRequest(utils.baseURL + "/api/reimbursements?token=" + token, obj, "POST");
            Log.d(Utils.LOG_TAG + " reimbursementresponse ", jsonStr);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            pDialog.dismiss();

            // A "message" in the reply is the server's error; a reply that is no JSON object
            // (none when the server can't be reached) means the claim was not sent.
            String message = "Unable to send request";
            try {
                message = new JSONObject(jsonStr).optString("message");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // An empty message means the reply was a JSON object without "message", which counts
            // as success. For example, {} succeeds, while {"message":"Invalid amount"} shows that
            // text.
            if (message.equals("")) {
                builder.setMessage("Your reimbursement request has been sent successfully")
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // On success, OK clears the rows and pops the back stack,
                                // returning to the previous screen.
                                items.clear();
                                adapter.notifyDataSetChanged();
                                getFragmentManager().popBackStack();
                            }
                        });
            } else {
                builder.setMessage(message)
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            // On failure, OK only closes the dialog and keeps the rows, so the
                            // user can send again.
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
            }
            builder.create().show();
        }
    }
}
