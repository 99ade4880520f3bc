/*
 * Shows one employee's training request from the fragment arguments and loads the sender's photo.
 * The reviewer can accept it, reject it with a note that cannot be empty, or open the training
 * brochure. Accept and reject start RequestApproval with "2" or "1". That task builds a JSON body,
 * sends it with PUT to the attendee's approval endpoint and shows the result. A successful result
 * returns to the previous screen. The rejectNote and response fields are shared with the task:
 * rejectNote must be set before a rejection starts, and response is written in the background and
 * read after it finishes.
 */
package com.velrotia.rhive;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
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

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.velrotia.rhive.network.RequestHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

public class TrainingApprovalFragment extends Fragment {
    @Bind(R.id.senderName) TextView nameText;
    @Bind(R.id.requestSummary) TextView summaryText;
    @Bind(R.id.requestDate) TextView dateText;
    @Bind(R.id.brochureBtn) TextView brochureBtn;
    @Bind(R.id.requestNote) EditText noteText;
    @Bind(R.id.senderPic) ImageView pic;
    @Bind(R.id.acceptBtn) Button acceptBtn;
    @Bind(R.id.rejectBtn) Button rejectBtn;
    Utils utils;
    ProgressDialog pDialog;
    /**
     * response is assigned in RequestApproval.doInBackground and read in onPostExecute; id comes
     * from the "uid" argument and selects the attendee record that the approval targets.
     */
    String name, date, note, summary, img, title, rejectNote, tBr,id, token, response;
    ImageLoader imageLoader;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_training_approval, container, false);
        ButterKnife.bind(this, v);
        utils = new Utils(getActivity());
        // The token is read only when one is stored, so without one this field stays null.
        if (utils.prefs.getString("token", null)!=null){
            token = utils.prefs.getString("token", "");
        }
        imageLoader = ImageLoader.getInstance();

        // The caller must supply arguments with these keys, and "pic" must be present, because
        // img.toLowerCase() below needs a non-null value.
        name =  getArguments().getString("name");
        date =  getArguments().getString("date");
        note =  getArguments().getString("note");
        title = getArguments().getString("title");
        id = getArguments().getString("uid");
        img = getArguments().getString("pic");
        // For example, name "Sam" and title "Safety" give "Sam sent a request for Safety
        // training."
        summary = name+" sent a request for "+
                title+" training.";
        tBr = getArguments().getString("tBr");
        nameText.setText(name);
        dateText.setText(date);
        summaryText.setText(summary);
        noteText.setText(note); // reason of request

        // The image file name is lowercased before building the URL, so "Avatar.JPG" is requested
        // as baseURL + "/uploads/pp/avatar.jpg?token=...".
        String url = utils.baseURL+"/uploads/pp/"+img.toLowerCase()+"?token="+token;
        imageLoader.displayImage(url,pic);

        return v;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @OnClick({R.id.acceptBtn, R.id.rejectBtn, R.id.brochureBtn})
    public void onClick(View button) {
        // These are three independent checks on the same view, and each button matches only one of
        // them. Accept sends the approval at once, with no confirmation.
        if (button==acceptBtn) {
            new RequestApproval().execute("2");
        }
        final AlertDialog dialog;
        if (button==rejectBtn) {

            AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
            final EditText input = new EditText(getActivity());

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

            // The handler is left empty on purpose, because it is replaced after show(). Without
            // the replacement, the dialog would close on Ok even with no note.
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

            dialog = alert.create();

            // getButton only returns the positive button once the dialog has been shown, so show()
            // has to come before the listener is replaced.
            dialog.show();
            // Replace the default positive handler so the dialog stays open when the note is empty
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The note is trimmed, so a note made only of spaces counts as empty and keeps
                    // the dialog open.
                    rejectNote = input.getText().toString().trim();
                    if(!rejectNote.isEmpty()) {
                        // rejectNote is assigned before the task starts, because doInBackground
                        // reads it from the shared field.
                        new RequestApproval().execute("1");
                        dialog.cancel();
                    }else{
                        Toast.makeText(getActivity(),"You must add a note",Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
        if (button==brochureBtn)
            openPdf(tBr);

    }

    /**
     * Opens the brochure file through the Google Docs viewer. A chooser lets the user pick a
     * browser.
     */
    private void openPdf(String file) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse("http://docs.google.com/gview?embedded=true&url="+utils.baseURL + "/uploads/" + file));
        String title = "Select a browser";
        Intent chooser = Intent.createChooser(i, title);
        // If no installed app can handle the view intent, nothing is started and the tap is
        // ignored without notice.
        if (i.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivity(chooser);
        }

    }

    /**
     * Sends the approval decision named by the first parameter, with a blocking progress dialog
     * shown while the request runs.
     */
    private class RequestApproval extends AsyncTask<String, Void, Void>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog cannot be cancelled, so the screen stays locked until onPostExecute
            // dismisses it.
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Sending...");
            pDialog.setCancelable(false);
            pDialog.show();

        }

        @Override
        protected Void doInBackground(String... params) {
            // For a code other than "1" or "2", the body stays an empty JSON object.
            JSONObject obj = new JSONObject();
            try {
                // "1" rejects with a note, "2" approves
                if (params[0]=="1"){
                    Log.d(utils.LOG_TAG+ " rejectNote", " before requ"+rejectNote);
                    obj.put("approve", false);
                    obj.put("note", rejectNote);

                }
                else if (params[0]=="2"){
                    obj.put("approve", true);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The token is read again from preferences, and a missing one becomes "" here.
            String token = utils.prefs.getString("token", "");
            RequestHandler h =  new RequestHandler();
            // For example, id "abc" gives baseURL +
            // "/api/training-attendees/abc/approval?token=...", with the body {"approve":true} for
            // an approval.
            response = h.performRequest(utils.baseURL + "/api/training-attendees/" + id + "/approval?token=" + token, obj, "PUT");
            Log.d(utils.LOG_TAG + " response", response);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            pDialog.dismiss();
            // Only an empty response counts as failure. Any non-empty body is reported as success,
            // whatever it contains.
            if (response.isEmpty()){
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage("Unable to send approval")
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, int id) {
                            }
                        });
                final AlertDialog alert = builder.create();
                alert.show();

            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage("Sent successfully")
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, int id) {
                                // Closing the success dialog pops this fragment off the back stack
                                // and returns to the list it came from.
                                getFragmentManager().popBackStack();
                            }
                        });
                final AlertDialog alert = builder.create();
                alert.show();
            }
        }
    }
}
