/*
 * A form fragment for a new leave request. onCreateView fills the type spinner from the stored
 * leave types and wires the two date rows and the send button to onClick. The date rows open
 * pickers that write into the date TextViews. Send checks the network and the note, then
 * generateJSON reads those TextViews back, builds the request body into obj and starts
 * SendLeaveRequest. That task posts obj with the stored session token and keeps the reply in
 * jsonStr. On the main thread it then shows either a success dialog that clears the form and pops
 * the back stack, or the server's message.
 */
package com.velrotia.rhive;

import android.app.DatePickerDialog;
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
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.velrotia.rhive.network.RequestHandler;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The new leave request form: a leave type from the "leaveTypes" preference written at sign-in,
 * the start and end dates, and a note. It posts the request and goes back to the leave list.
 */
public class leaveRequest extends Fragment implements View.OnClickListener {

    Button leaveSendBtn;
    RelativeLayout leaveStartDate, leaveEndDate;
    TextView startDateText, endDateText;
    Spinner leaveTypeSpinner;
    EditText leaveNote;
    Utils util;
    String token;
    /**
     * generateJSON writes obj before the task starts and doInBackground reads it. doInBackground
     * writes jsonStr and onPostExecute reads it, so the task must only start after obj is set.
     */
    String jsonStr;
    JSONObject obj;
    ProgressDialog pDialog;

    public leaveRequest() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_leave_request, container, false);
        // Opens the session file and the default preferences; the stored leave types and the token
        // both come from prefs.
        util = new Utils(getActivity());

        leaveTypeSpinner = (Spinner) v.findViewById(R.id.leaveTypeSpinner);
        leaveStartDate = (RelativeLayout) v.findViewById(R.id.leaveStartDate);
        leaveEndDate = (RelativeLayout) v.findViewById(R.id.leaveEndDate);
        startDateText = (TextView) v.findViewById(R.id.startDateText);
        endDateText = (TextView) v.findViewById(R.id.endDateText);
        leaveNote = (EditText) v.findViewById(R.id.leaveNote);
        leaveSendBtn = (Button) v.findViewById(R.id.leaveSendBtn);

        // The leave types are a JSON array of strings; none are offered when it is missing.
        List<String> types = util.prefsStrings("leaveTypes");
        ArrayAdapter<String> typeAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, types);
        typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        leaveTypeSpinner.setAdapter(typeAdapter);

        leaveStartDate.setOnClickListener(this);
        leaveEndDate.setOnClickListener(this);
        leaveSendBtn.setOnClickListener(this);
        return v;
    }

    @Override
    public void onClick(View view) {
        // These are three separate ifs, but a view matches at most one of them.
        if (view == leaveSendBtn) {
            // Nothing is checked or sent without an active connection, and a blank note is refused
            // before the dates are read.
            if (util.isNetworkAvailable(getActivity())) {
                if (leaveNote.getText().toString().isEmpty()) {
                    Toast.makeText(getActivity(), "Note field empty", Toast.LENGTH_LONG).show();
                } else {
                    try {
                        generateJSON();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                Toast.makeText(getActivity(), "Network unavailable", Toast.LENGTH_SHORT).show();
            }
        }
        if (view == leaveStartDate) {
            pickDate(startDateText);
        }
        if (view == leaveEndDate) {
            pickDate(endDateText);
        }
    }

    /** The picked date is shown as "d-M-yyyy", as the overtime form does. */
    private void pickDate(final TextView target) {
        final Calendar c = Calendar.getInstance();
        DatePickerDialog dpd = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // monthOfYear is zero-based, hence the +1. Day 5 of month index 2 shows as "5-3-"
                // followed by the year, with no zero padding.
                target.setText(dayOfMonth + "-" + (monthOfYear + 1) + "-" + year);
            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        dpd.show();
    }

    /** A date not yet picked throws ParseException, and nothing is sent. */
    private void generateJSON() throws ParseException {
        // The pattern "dd-MM-yyyy" still parses the unpadded text that pickDate writes, because
        // numeric fields are read by value. So "5-3-" plus a year becomes that year followed by
        // "-03-05" in the server format.
        DateFormat originalFormat = new SimpleDateFormat("dd-MM-yyyy");
        DateFormat targetFormat = new SimpleDateFormat("yyyy-MM-dd");
        String startDate = targetFormat.format(originalFormat.parse(startDateText.getText().toString()));
        String endDate = targetFormat.format(originalFormat.parse(endDateText.getText().toString()));

        obj = new JSONObject();
        try {
            Object type = leaveTypeSpinner.getSelectedItem();
            // With no leave types stored, the spinner has no selection and an empty leaveType is
            // sent rather than failing.
            obj.put("leaveType", type == null ? "" : type.toString());
            obj.put("startDate", startDate);
            obj.put("endDate", endDate);
            obj.put("note", leaveNote.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(Utils.LOG_TAG + " JSON generated", obj.toString());

        // The request runs off the main thread, so generateJSON returns at once.
        new SendLeaveRequest().execute();
    }

    private class SendLeaveRequest extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is created here on the main thread and dismissed in onPostExecute, so it
            // blocks input for the whole request.
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Sending request");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // A missing token is sent as an empty token parameter.
            token = util.prefs.getString("token", "");
            RequestHandler rh = new RequestHandler();
            jsonStr = rh.performRequest(util.baseURL + "/api/leave-requests?token=" + token, obj, "POST");
            Log.d(Utils.LOG_TAG + " leaverequestresponse ", jsonStr);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            pDialog.dismiss();

            // A "message" in the reply is the server's error; a reply that is no JSON object
            // (none when the server can't be reached) means the request was not sent.
            String message = "Unable to send request";
            try {
                // optString gives "" when the reply has no "message" key, and that empty value
                // counts as success below.
                message = new JSONObject(jsonStr).optString("message");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (message.equals("")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage("Your leave request has been sent successfully")
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                startDateText.setText("");
                                endDateText.setText("");
                                leaveNote.setText("");
                                // Returns to the previous fragment after the fields are cleared.
                                getFragmentManager().popBackStack();
                            }
                        });
                builder.create().show();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(message)
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            // Closing the error dialog keeps the form as entered, so the user can
                            // change it and send again.
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
                builder.create().show();
            }
        }
    }
}
