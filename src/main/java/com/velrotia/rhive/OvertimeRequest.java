/*
 * Collects an overtime request on one screen: the user picks a date, a start time and an end time
 * through picker dialogs, and the span between the two times sets the overtime shown. A note is
 * required before anything is sent. onClick routes each tap, the time listeners fill the shared
 * fields d1, d2 and finalHours, and generateJSON builds the body from the current field text and
 * starts SendOtRequest. That task posts obj with the stored token. It then shows either a success
 * dialog that clears the form and leaves the screen, or the server's message. Until both a start
 * and an end time are picked, finalHours stays 0.
 */
package com.velrotia.rhive;

import android.app.DatePickerDialog;
import android.app.Dialog;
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
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.velrotia.rhive.network.RequestHandler;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 */
public class OvertimeRequest extends Fragment implements View.OnClickListener{

    Button otSendbtn;
    RelativeLayout otDate,otStartTime,otEndTime;
    EditText otTotalHours,otApproverName,otLeaveNote;
    TextView otDateText, startText, endText;
    Dialog dialog;
    Utils util;
    String jsonString;
    String note,date,start,end,total,approver,token;
    double hour=0,h1=0,m1=0,h2=0,m2=0,absentHour=0;

    String jsonStr;
    private int mHour, mMinute,mYear,mMonth,mDay;
    ProgressDialog pDialog;
    /**
     * Body built by generateJSON and read by SendOtRequest on its background thread, so it has to
     * be set before execute is called.
     */
    JSONObject obj;
    String formattedTime;
    /**
     * Parsed start and end clock times; each stays null until its picker is first set, and
     * getHours runs only once both are non-null.
     */
    Date d1,d2;
    /**
     * This is the overtime beyond 8.5 hours, in hours, and 0 when the span does not exceed that
     * limit.
     */
    double finalHours = 0;

    public OvertimeRequest() {
        // Required empty public constructor
    }

    /**
     * Binds the views and makes this fragment the click listener for the three picker rows and the
     * send button, so every tap goes through onClick.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_overtime_request, container, false);
        util = new Utils(getActivity());
        otDate = (RelativeLayout)v.findViewById(R.id.otDate);
        otStartTime = (RelativeLayout) v.findViewById(R.id.otStartTime);
        otEndTime = (RelativeLayout) v.findViewById(R.id.otEndTime);
        otDate.setOnClickListener(this);
        otStartTime.setOnClickListener(this);
        otEndTime.setOnClickListener(this);

        otTotalHours = (EditText) v.findViewById(R.id.otTotalHours);
        otApproverName = (EditText) v.findViewById(R.id.otApproverName);
        otLeaveNote = (EditText) v.findViewById(R.id.otLeaveNote);
        otDateText = (TextView) v.findViewById(R.id.otDateText);
        startText = (TextView) v.findViewById(R.id.startText);
        endText = (TextView) v.findViewById(R.id.endText);

        // These reads happen before the user can type anything; generateJSON reads the fields
        // again at send time.
        note = otLeaveNote.getText().toString();
        date = otDateText.getText().toString();
        start = startText.getText().toString();
        end = endText.getText().toString();
        total = otTotalHours.getText().toString();
        approver = otApproverName.getText().toString();

        otSendbtn = (Button) v.findViewById(R.id.otSendBtn);
        otSendbtn.setOnClickListener(this);
        return v;

    }

    /**
     * Reads the form, converts the shown day-month-year date to year-month-day, fills obj and
     * starts SendOtRequest. An empty or unparsable date throws ParseException before obj is built,
     * so no request is sent in that case.
     */
    private void generateJSON() throws ParseException {


        Log.d(Utils.LOG_TAG + " hour",""+hour/3600);

        start = startText.getText().toString();
        end = endText.getText().toString();
        total = otTotalHours.getText().toString();
        approver = otApproverName.getText().toString();
        note = otLeaveNote.getText().toString();


        String requestedDate = otDateText.getText().toString();

        DateFormat originalFormat = new SimpleDateFormat("dd-MM-yyyy");
        DateFormat targetFormat = new SimpleDateFormat("yyyy-MM-dd");
        // The date picker writes day and month without padding; parsing accepts one-digit fields,
        // and formatting pads them, so day 5 and month 3 come out as 05 and 03.
        Date date = originalFormat.parse(requestedDate);
        String formattedDate = targetFormat.format(date);

        obj = new JSONObject();
        try {
            // Times are sent as the pickers wrote them plus seconds, so 9 h 5 min goes out as
            // 9:5:00.
            obj.put("startTime", start + ":00");
            obj.put("endTime", end + ":00");
            obj.put("requestedDate", formattedDate);
            // Sent as seconds in text form, so 2.25 h becomes "8100.0".
            obj.put("totalOtTime", "" + finalHours * 3600);
            obj.put("note", note);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        jsonString = obj.toString();
        Log.d(Utils.LOG_TAG + " JSON generated", obj.toString());

        new SendOtRequest().execute();
    }


    @Override
    public void onClick(View view) {
        // Each branch compares the tapped view by reference, so one tap runs at most one branch.
        if (view == otSendbtn) {
            if (util.isNetworkAvailable(getActivity())) {
                // The note is the only field checked here; a missing date fails later, inside
                // generateJSON.
                if (otLeaveNote.getText().toString().isEmpty()) {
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


        if(view==otDate){
            // The dialog opens on today's date; Calendar months are zero-based, which is why the
            // chosen month is written out with +1.
            final Calendar c = Calendar.getInstance();
            mYear = c.get(Calendar.YEAR);
            mMonth = c.get(Calendar.MONTH);
            mDay = c.get(Calendar.DAY_OF_MONTH);

            DatePickerDialog dpd = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker view, int year,
                                      int monthOfYear, int dayOfMonth) {
                    otDateText.setText(dayOfMonth + "-" + (monthOfYear + 1) + "-" + year);

                }
            }, mYear, mMonth, mDay);
            dpd.show();
        }

        if(view == otStartTime){
            final Calendar c = Calendar.getInstance();
            mHour = c.get(Calendar.HOUR_OF_DAY);
            mMinute = c.get(Calendar.MINUTE);

            // The picker opens at the current time with a 12-hour display, but onTimeSet still
            // delivers an hour from 0 to 23.
            TimePickerDialog tpd = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener(){

                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    startText.setText(hourOfDay + ":" + minute);

                    h1 = hourOfDay;
                    m1 = minute;

                    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                    try {
                        // Parsing with "HH:mm" gives a Date on the epoch day, so only the clock
                        // time matters; a failed parse leaves the earlier d1 in place.
                        d1 = sdf.parse(hourOfDay + ":" + minute);
                        Log.d(Utils.LOG_TAG + " real date1:-------",""+d1);
                    } catch (ParseException e) {
                    }
                    // Recomputes the overtime whenever either time changes, as long as both times
                    // exist.
                    if(d1!=null && d2!=null){
                        getHours(d1, d2);
                    }
                }
            },mHour, mMinute, false);
            tpd.show();
        }

        if(view == otEndTime){
            final Calendar c = Calendar.getInstance();
            mHour = c.get(Calendar.HOUR_OF_DAY);
            mMinute = c.get(Calendar.MINUTE);

            TimePickerDialog tpd = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener(){

                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    endText.setText(hourOfDay + ":" + minute);

                    h2 = hourOfDay;
                    m2 = minute;

                    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                    try {
                        // Mirrors the start listener: it fills d2, then recomputes if d1 is
                        // already set.
                        d2 = sdf.parse(hourOfDay + ":" + minute);
                        Log.d(Utils.LOG_TAG + " real date1:-------",""+d2);
                    } catch (ParseException e) {

                    }
                    if(d1!=null && d2!=null){
                        getHours(d1,d2);
                    }
                }
            },mHour, mMinute, false);
            tpd.show();
        }
    }

    /**
     * Does the same conversion as generateJSON, but returns null instead of throwing when the text
     * does not parse.
     */
    public String parseDateToyyyyMMdd(String time) {
        String inputPattern = "dd-MM-yyyy";
        String outputPattern = "yyyy-MM-dd";
        SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
        SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern);

        Date date = null;
        String str = null;

        try {
            date = inputFormat.parse(time);
            str = outputFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * Formats a millisecond value as HH:mm:ss in the default time zone and shows it in the given
     * view. It also copies the text into start or end when that view is one of the two time
     * labels.
     */
    private void getTime(long mills,TextView view){
        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
        formattedTime= format.format(mills);
        view.setText(formattedTime);

        if(view==startText){
            start = formattedTime;
        }else if(view==endText){
            end = formattedTime;
        }
    }

    /**
     * Both dates come from "HH:mm", so they fall on the same day and only the clock times differ.
     * The span is counted in minutes. For example, 09:00 to 19:45 gives 645 min, 10.75 h, so
     * finalHours is 2.25.
     */
    private void getHours(Date d1, Date d2){
        // Both Dates are whole minutes apart, so the integer divisions below lose nothing down to
        // minutes. An end earlier than the start gives a negative span, which falls to the N/A
        // branch.
        long diff = d2.getTime() - d1.getTime();
        long seconds = diff/1000;
        long minutes = seconds/60;
        long hours = minutes/60;
        long days = hours/24;

        //Calculating total OT hours, subtracting 8.5 hours.
        if(minutes/60.0>8.5){
            finalHours = minutes/60.0 - 8.5;
            otTotalHours.setText(finalHours+" hour(s)");
        }else{
            finalHours = 0;
            otTotalHours.setText("N/A");
        }


        // Receives the span in seconds, for example 38700 for 09:00 to 19:45.
        absentHour = seconds;
    }



    /**
     * Runs the POST off the main thread, while onPreExecute and onPostExecute run on the main
     * thread, which is where the progress dialog and alerts are handled. The reply passes through
     * the shared field jsonStr rather than the return value.
     */
    private class SendOtRequest extends AsyncTask {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Sending request");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            RequestHandler reqHnadler = new RequestHandler();

            // If no token is stored, token keeps whatever value it held before.
            if (util.prefs.getString("token", null) != null) {
                token = util.prefs.getString("token", "");
            }


            // Sends obj rather than jsonString; the time zone offset is fixed in the URL.
            jsonStr = reqHnadler.performRequest(util.baseURL +"/api/ot-requests?token="+token+"&&timezoneOffset=-360", obj, "POST");
            Log.d(Utils.LOG_TAG+" otrquestresponse ",jsonStr);
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // The progress dialog is dismissed before the reply is examined, for both outcomes.
            pDialog.dismiss();

            String message = "";
            try {
                JSONObject data = new JSONObject(jsonStr);
                message = data.optString("message");


            } catch (JSONException e) {
                e.printStackTrace();
                message = "Sending failed. Please try again after a while";
            }

            // A reply without a "message" counts as success; a reply that is not JSON, such as an
            // error page or no reply, is a failure. Any message text is shown as the error.
            if(message.equals("")){
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage("Your overtime request has been sent successfully")
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {


                                // The form is cleared and the back stack popped only after the
                                // user presses OK, which returns to the previous screen.
                                startText.setText("");
                                endText.setText("");
                                otTotalHours.setText("");
                                otLeaveNote.setText("");
                                otDateText.setText("");

                                getFragmentManager().popBackStack();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            }else{
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(message)
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            // The failure dialog only closes; the form keeps its values so the
                            // user can send again.
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();

            }



        }
    }
}
