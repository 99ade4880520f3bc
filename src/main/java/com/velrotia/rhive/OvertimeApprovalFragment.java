/*
 * Shows one overtime request passed in as arguments and lets the approver accept or reject it.
 * onCreateView fills the sender, summary, date, note and profile picture from the arguments and
 * keeps the request id. Accept sends a PUT at once. Reject first asks for a note in a dialog and
 * sends only when the note is non-empty. RequestApproval builds the JSON body from the decision
 * code and rejectNote, sends it, and then shows a failure alert for an empty reply or a success
 * alert whose OK pops the back stack.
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

public class OvertimeApprovalFragment extends Fragment implements View.OnClickListener {

    Utils utils;
    TextView senderName, requestSumm, requestDate;
    EditText requestNote;
    EditText note;

    Button rejectBtn, acceptBtn;
    ProgressDialog pDialog;
    /**
     * The request id from the arguments; it forms the path of the PUT.
     */
    String response, id = "";
    /**
     * rejectNote is written by the note dialog's OK button before RequestApproval starts, and is
     * read in doInBackground.
     */
    String rejectNote = "", date = "", total = "", token = "";

    Dialog dialog;
    FragmentManager fragmentManager;

    ImageView profilePic;
    ImageLoader imageLoader;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_overtime_approval, container, false);

        imageLoader = ImageLoader.getInstance();
        fragmentManager = getFragmentManager();
        utils = new Utils(getActivity());

        // Empty when no token is stored, so the picture URL still carries a token parameter.
        token = utils.prefs.getString("token", "");

        profilePic = (ImageView) v.findViewById(R.id.profilePic);

        senderName = (TextView) v.findViewById(R.id.senderName);
        requestSumm = (TextView) v.findViewById(R.id.requestSummary);
        requestDate = (TextView) v.findViewById(R.id.requestDate);
        requestNote = (EditText) v.findViewById(R.id.requestNote);

        senderName.setText(getArguments().getString("name"));
        requestNote.setText(getArguments().getString("note"));
        requestDate.setText(getArguments().getString("date"));
        // For example, total "3" gives "sent you an overtime request of 3 hours".
        requestSumm.setText("sent you an overtime request of " + getArguments().getString("total") + " hours");

        id = getArguments().getString("id");

        rejectBtn = (Button) v.findViewById(R.id.rejectBtn);
        acceptBtn = (Button) v.findViewById(R.id.acceptBtn);

        rejectBtn.setOnClickListener(this);
        acceptBtn.setOnClickListener(this);

        String pic = getArguments().getString("pic");

        // Requires a "pic" argument, because toLowerCase throws on null. For example, pic "Ab.JPG"
        // gives baseURL/uploads/pp/ab.jpg?token=...
        String url = Utils.baseURL + "/uploads/pp/" + pic.toLowerCase() + "?token=" + token;

        imageLoader.displayImage(url, profilePic);


        return v;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onClick(View view) {

        if (view == rejectBtn) {
            AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

            final EditText input = new EditText(getActivity());
            // The themed getDrawable overload exists only from Lollipop on, so older versions use
            // the one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                input.setBackground(getActivity().getResources().getDrawable(R.drawable.dropdownback, getActivity().getTheme()));
            } else {
                input.setBackground(getActivity().getResources().getDrawable(R.drawable.dropdownback));
            }
            input.setMinLines(5);
            input.setGravity(Gravity.TOP | Gravity.LEFT);
            input.setPadding(16, 16, 16, 16);

            TextView title = new TextView(getActivity());

            title.setText("Please leave a note");
            title.setPadding(16, 16, 16, 16);
            title.setGravity(Gravity.LEFT);
            title.setTextSize(20);
            title.setTextColor(Color.BLACK);

            alert.setCustomTitle(title);

            alert.setView(input);

            // Replaced below so an empty note keeps the dialog open
            alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                }
            });
            alert.setNegativeButton("Cancel",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.cancel();
                        }
                    });

            final AlertDialog dialog = alert.create();
            dialog.show();

            // getButton returns the button only once the dialog has been shown, which is why this
            // comes after show. The note is trimmed, so a note of only spaces counts as empty.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            rejectNote = input.getText().toString().trim();
                            if (!rejectNote.isEmpty()) {
                                // "1" marks a rejection; the dialog closes only after the request
                                // has been started.
                                new RequestApproval().execute("1");
                                dialog.cancel();
                            } else {
                                Toast.makeText(getActivity(),"You must add a note",Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

        }

        if (view == acceptBtn) {

            // "2" marks acceptance; no note is asked for and rejectNote is not sent.
            new RequestApproval().execute("2");

        }
    }

    private class RequestApproval extends AsyncTask<String, Void, Void> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Sending...");
            pDialog.setCancelable(false);
            pDialog.show();

        }

        @Override
        protected Void doInBackground(String... decision) {

            JSONObject json = new JSONObject();
            try {

                // "1" sends accept "denied" together with the note, and "2" sends accept
                // "accepted"; any other code would send an empty object.
                if (decision[0] == "1") {
                    Log.d(utils.LOG_TAG + " rejectNote", " before requ" + rejectNote);
                    json.put("accept", "denied");
                    json.put("rejectNote", rejectNote);

                } else if (decision[0] == "2") {
                    json.put("accept", "accepted");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Re-read here instead of using the field, with the same empty-string default.
            String token = utils.prefs.getString("token", "");


            RequestHandler h = new RequestHandler();

            // The PUT goes to /api/ots/ followed by the id. For example, id "x1" gives
            // baseURL/api/ots/x1?token=...
            response = h.performRequest(Utils.baseURL + "/api/ots/" + id + "?token=" + token, json, "PUT");

            Log.d(utils.LOG_TAG + " otResponse", response);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            pDialog.dismiss();
            // An empty reply counts as failure; any non-empty reply, whatever its content, counts
            // as sent.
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
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage("Sent successfully")
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Leaves this screen only after the user acknowledges success. On
                                // failure the screen stays, so the user can try again.
                                fragmentManager.popBackStack();

                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            }

        }
    }
}
