/*
 * Shows one leave request passed in through the fragment arguments (sender name, note, date,
 * optional type, day count, id and picture name) and lets the user accept or reject it. Accept
 * starts RequestApproval with code "2". Reject first asks for a non-empty note in a dialog, stores
 * it in rejectNote, then starts the task with code "1". The task sends a PUT with the decision to
 * the leaves endpoint for the stored id, keeps the reply in response, and shows an outcome dialog.
 * Only the success dialog pops the back stack.
 */
package com.velrotia.rhive;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velrotia.rhive.network.RequestHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

public class LeaveApprovalFragment extends Fragment implements View.OnClickListener {

    Utils utils;
    Dialog dialog;

    ImageLoader imageLoader;
    TextView senderName, requestSumm, requestDate;
    EditText requestNote, note;
    ImageView profilePic;
    Button acceptBtn, rejectBtn;

    ProgressDialog pDialog;
    FragmentManager fragmentManager;
    /**
     * Written by doInBackground on the worker thread and read by onPostExecute; an empty string is
     * treated as a failed send.
     */
    String response;

AlertDialog alert;
   /**
    * Set from the note dialog just before the reject task starts; the task reads this field rather
    * than receiving the note as a parameter.
    */
   String rejectNote="";
    /**
     * id comes from the arguments in onCreateView and becomes part of the request path.
     */
    String id="", date="", token="";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_leave_approval, container, false);
        fragmentManager= getFragmentManager();
        imageLoader = ImageLoader.getInstance();
        utils=new Utils(getActivity());
        // Empty if no token is stored; appended as a query parameter to both the picture URL and
        // the API URL.
        token=utils.prefs.getString("token","");
        profilePic=(ImageView)v.findViewById(R.id.profilePic);
        senderName=(TextView)v.findViewById(R.id.senderName);
        requestSumm=(TextView)v.findViewById(R.id.requestSummary);
        requestDate=(TextView)v.findViewById(R.id.requestDate);
        requestNote=(EditText) v.findViewById(R.id.requestNote);

        senderName.setText(this.getArguments().getString("name"));
        requestNote.setText(this.getArguments().getString("note"));
        requestDate.setText(this.getArguments().getString("date"));
        String type=this.getArguments().getString("type");
        // An empty type picks the shorter summary; type "Sick" with diff "3" gives "sent a leave
        // request of type 'Sick' for 3 days".
        if(type.isEmpty())
            requestSumm.setText("sent a leave request for "+this.getArguments().getString("diff") +" days");
        else
            requestSumm.setText("sent a leave request of type '"+type+"' for "+this.getArguments().getString("diff") +" days");
        id=this.getArguments().getString("id");

        rejectBtn=(Button)v.findViewById(R.id.rejectBtn);
        acceptBtn=(Button)v.findViewById(R.id.acceptBtn);

        rejectBtn.setOnClickListener(this);
        acceptBtn.setOnClickListener(this);

        String pic=this.getArguments().getString("pic");
        // The picture name is lowercased, so pic "A.JPG" yields baseURL +
        // "/uploads/pp/a.jpg?token=" followed by the token.
        String url=utils.baseURL+"/uploads/pp/"+pic.toLowerCase()+"?token="+token;

        imageLoader.displayImage(url, profilePic);
        return v;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)

    @Override
    public void onClick(View v) {
        if(v==rejectBtn){

            AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

            final EditText input = new EditText(getActivity());
            // On API 21 and above the drawable is loaded with the activity theme; older versions
            // use the theme-less getDrawable overload.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                input.setBackground(getActivity().getResources().getDrawable(R.drawable.dropdownback, getActivity().getTheme()));
            }
            else{
                input.setBackground(getActivity().getResources().getDrawable(R.drawable.dropdownback));
            }
            input.setMinLines(5);
            input.setGravity(Gravity.TOP | Gravity.LEFT);
            input.setPadding(16,16,16,16);

            TextView title=new TextView(getActivity());
            title.setText("Please leave a note");
            title.setPadding(16,16,16,16);
            title.setGravity( Gravity.LEFT );
            title.setTextSize(20);
            title.setTextColor(Color.BLACK);
            alert.setCustomTitle(title);
            alert.setView(input);

            alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // replaced by the button listener set after show()
                }
            });
            alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.cancel();
                }
            });

            // getButton only returns the positive button once the dialog is created and shown, so
            // its listener can be swapped only after show().
            final AlertDialog dialog = alert.create();
            dialog.show();
            Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            // The builder's listener would dismiss the dialog on any click; replacing it here
            // keeps the dialog open when the note is empty, and the code cancels it itself once
            // the task has started.
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Trimmed, so a note made only of spaces counts as empty and triggers the
                    // toast.
                    rejectNote=input.getText().toString().trim();

                if (!rejectNote.isEmpty()) {

                    new RequestApproval().execute("1");
                    dialog.cancel();
                }
                else {
                    Toast.makeText(getActivity(), "You must add a note", Toast.LENGTH_SHORT).show();
                }
                }
            });

            }
        // Accepting sends no note and asks for no confirmation.
        if(v==acceptBtn)
        {
            new RequestApproval().execute("2");
        }
    }



    /** RequestApproval AsyncTask */
    private class RequestApproval extends AsyncTask<String, Void, Void> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Not cancelable, so back or an outside touch cannot close it; it stays until
            // onPostExecute dismisses it.
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Sending...");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(String... arg0) {

            JSONObject jsonObject = new JSONObject();
            try {

                // Code "1" puts "denied" plus the note, and "2" puts only "accepted"; any other
                // code sends an empty JSON body.
                if (arg0[0]=="1") {
                    Log.d(utils.LOG_TAG + " rejectNote", " before requ" + rejectNote);
                    jsonObject.put("accept","denied");
                    jsonObject.put("rejectNote", rejectNote);
                } else if (arg0[0]=="2") {
                    jsonObject.put("accept","accepted");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The token is read again from preferences here instead of using the field set in
            // onCreateView.
            String token=utils.prefs.getString("token","");
            RequestHandler rh = new RequestHandler();
            // The reply goes into the shared field so onPostExecute, running on the UI thread, can
            // check it after this method returns.
            response = rh.performRequest(utils.baseURL+"/api/leaves/"+id+"?token="+token, jsonObject, "PUT");
            Log.d(utils.LOG_TAG + " response", response);
            return null;
        }

        @Override
        protected void onPostExecute(Void args) {
            super.onPostExecute(args);

            pDialog.dismiss();

            // An empty reply shows a failure message and leaves the fragment in place, so the user
            // can press a button again.
            if (response.isEmpty()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage("Unable to send approval")
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            }
            else{

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage("Sent successfully")
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // The fragment is removed from the back stack only after the user
                                // acknowledges the success message.
                                fragmentManager.popBackStack();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            }
        }
    }
}
