/*
 * Lets the user offer a ride: a from and a to place, a start time and a seat count taken from a
 * seek bar. onCreateView binds the views, creates the shared Utils and JSON object, and keeps the
 * capacity label in step with the bar. A tap on the start field opens a time picker that writes a
 * 12-hour time into the field. A tap on create checks the network and the capacity, then runs
 * CreatePool. CreatePool snapshots the form into obj on the UI thread, posts it in the background
 * and reports the server's answer in a dialog.
 */
package com.velrotia.rhive;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.velrotia.rhive.network.RequestHandler;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class PoolCreate extends Fragment implements SeekBar.OnSeekBarChangeListener {

    /**
     * Created in onCreateView and later used by onClick and CreatePool, so neither may run before
     * the view exists.
     */
    Utils util;
    JSONObject obj;
    String token;
    String jsonStr;
    /**
     * Set by the time picker callback, which overwrites them on every pick. They hold the
     * converted 12-hour values, not the picked 24-hour hour.
     */
    int hour, minutes;
    /**
     * Hold the current time only to preset the picker. They have no effect on what is sent.
     */
    private int mHour,mMinute;
    /**
     * Shared between CreatePool, which creates and dismisses it, and onDestroyView, which
     * dismisses it if the view goes away first.
     */
    ProgressDialog pDialog;

    @Bind(R.id.capacityBar) SeekBar bar;
    @Bind(R.id.capacityText) TextView capacityText;
    @Bind(R.id.fromField) AutoCompleteTextView fromField;
    @Bind(R.id.toField) AutoCompleteTextView toField;
    @Bind(R.id.startField) EditText startField;
    @Bind(R.id.createButton) Button createBtn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v  = inflater.inflate(R.layout.fragment_pool_create, container, false);
        ButterKnife.bind(this, v);
        util = new Utils(getActivity());
        obj = new JSONObject();
        bar.setOnSeekBarChangeListener(this);
        // Seeds the label from the bar's starting progress, because the listener only fires on
        // later changes.
        capacityText.setText(bar.getProgress()+"");
        return v;
    }

    @OnClick({R.id.startField, R.id.createButton})
    void onClick(View v) {
        if (v == startField) {
            setTime();
        }
        if (v == createBtn) {
            // With no network, only a toast is shown and no task is started.
            if (util.isNetworkAvailable(getActivity())) {
                // The label mirrors the bar, so this blocks a request for zero seats. Any other
                // value starts a new task on each tap.
                if (capacityText.getText().equals("0")) {
                    Toast.makeText(getActivity(), "Capacity has to be at least 1", Toast.LENGTH_SHORT).show();
                } else {
                    new CreatePool().execute();
                }
            }
            else {
                Toast.makeText(getActivity(), "Network unavailable", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Opens a time picker preset to the current time, in 12-hour mode (the final false). The
     * chosen time is written to startField as text, for example 13:05 becomes "01:05 PM", 0:30
     * becomes "12:30 AM" and 12:00 becomes "12:00 PM".
     */
    private void setTime() {
        final Calendar c = Calendar.getInstance();
        mHour = c.get(Calendar.HOUR_OF_DAY);
        mMinute = c.get(Calendar.MINUTE);
        TimePickerDialog tpd = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                String timeSet = "";
                // hour and minutes are fields, not locals, so the last picked time stays on the
                // fragment after the dialog closes.
                hour = hourOfDay;
                minutes = minute;
                if (hour > 12) {
                    hour -= 12;
                    timeSet = "PM";
                } else if (hour == 0) {
                    hour += 12;
                    timeSet = "AM";
                } else if (hour == 12) {
                    timeSet = "PM";
                } else {
                    timeSet  = "AM";
                }
                String min = "";
                // The hour and the minutes are zero-padded, so 9:07 shows as "09:07 AM", as the
                // ride list's filter writes it.
                if (minutes < 10) {
                    min = "0" + minutes;
                } else {
                    min = String.valueOf(minutes);
                }
                String aTime = (hour < 10 ? "0" : "") + hour + ":" + min + " " + timeSet;
                startField.setText(aTime);
            }
        }, mHour, mMinute, false);
        tpd.show();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        capacityText.setText(progress+"");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismisses a request dialog still showing when the view is destroyed, so it is not left
        // attached to a view being torn down.
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * obj is created once per view and reused on each submit. put overwrites the same four keys,
     * so repeated submissions never add fields. "dt" is the displayed text such as "01:05 PM", or
     * empty if no time was picked.
     */
    private void generateJSON() {
        String from = fromField.getText().toString();
        String to   = toField.getText().toString();
        String start= startField.getText().toString();
        // Capacity is read from the label, so it is sent as text such as "3", not as a number.
        String capacity = capacityText.getText().toString();

        try {
            obj.put("sl", from);
            obj.put("el", to);
            obj.put("seat", capacity);
            obj.put("dt", start);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Logs the exact body that CreatePool will post.
        Log.d(Utils.LOG_TAG+" json", obj.toString());
    }

    private class CreatePool extends AsyncTask {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            generateJSON();
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Sending request");
            // Not cancelable, so the user cannot dismiss it while the request runs. Only
            // onPostExecute or onDestroyView closes it.
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            RequestHandler handler = new RequestHandler();
            // token is replaced only when a token is stored. Otherwise it keeps whatever value the
            // field already holds.
            if (util.prefs.getString("token", null) != null) {
                token = util.prefs.getString("token", "");
            }
            // Runs on a background thread. The token and a fixed timezoneOffset go in the query
            // string, and obj is sent as the POST body.
            jsonStr = handler.performRequest(util.baseURL+"/api/car-poolings"+"?token="+token+"&timezoneOffset=-360", obj, "POST");
            Log.d(Utils.LOG_TAG+" pool response ", jsonStr);
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // The fragment may have been removed while the request ran. Without this check,
            // getActivity and getFragmentManager below would have no activity to work with.
            if (!isAdded()) return;
            pDialog.dismiss();
            // Success is decided by a plain substring test: any response text containing "message"
            // anywhere takes the error branch.
            if (!jsonStr.contains("message")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage("Your service has been created successfully")
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // On success, OK pops this fragment off the back stack and returns
                                // to the previous screen.
                                getFragmentManager().popBackStack();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            } else {
                String message = "";
                try {
                    JSONObject o1 = new JSONObject(jsonStr);
                    // optString gives an empty string if the key is absent. If parsing fails,
                    // message stays empty and the dialog shows no text.
                    message = o1.optString("message");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(message)
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            }
        }
    }
}
