/*
 * Shows one car pooling's route, capacity and start, all taken from the fragment arguments, and
 * lets the user open its requests or delete it with a note. onCreateView reads the arguments and
 * parses the "array" string into arr. onClick then either opens PoolRequestFragment with that
 * string or calls showDeleteNote. The note dialog starts a DeletePool task, which sends a DELETE
 * request off the main thread and reports the outcome in a dialog. The fragment also installs
 * itself as the default uncaught exception handler and hands each crash to the handler it
 * replaced.
 */
package com.velrotia.rhive;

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
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.velrotia.rhive.network.RequestHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class PoolRequestDetails extends Fragment implements Thread.UncaughtExceptionHandler{
    @Bind(R.id.fromText) TextView fromText;
    @Bind(R.id.toText) TextView toText;
    @Bind(R.id.capacityText) TextView capacityText;
    @Bind(R.id.startText) TextView startText;
    @Bind(R.id.viewButton) ImageButton viewBtn;
    @Bind(R.id.deleteButton) ImageButton deleteBtn;
    FragmentManager fragmentManager;
    PoolRequestFragment prFrag;
    Utils utils;
    /**
     * Copied from the arguments in onCreateView; token is filled from preferences by DeletePool.
     */
    String poolId,source,destination,capacity,start,array,token;
    ProgressDialog pDialog;
    /**
     * Parsed from array in onCreateView and left null if that string is not a valid JSON array.
     */
    JSONArray arr;
    /**
     * jsonStr is written by DeletePool.doInBackground and read by its onPostExecute; rejectNote
     * holds the trimmed note.
     */
    String jsonStr,rejectNote;
    // The handler in place before any PoolRequestDetails, which each crash is handed on to.
    static Thread.UncaughtExceptionHandler crashHandler;
    public PoolRequestDetails() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_pool_request_details, container, false);
        ButterKnife.bind(this, v);
        // Saving the current handler only when it is not a PoolRequestDetails keeps crashHandler
        // from pointing at another instance of this class. Otherwise uncaughtException would call
        // an instance that reads the same static field and calls itself again without end.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof PoolRequestDetails)) {
            crashHandler = Thread.getDefaultUncaughtExceptionHandler();
        }
        Thread.setDefaultUncaughtExceptionHandler(this);
        fragmentManager=getFragmentManager();
        prFrag = new PoolRequestFragment();
        // getArguments must be set before the fragment is shown, or these calls fail on null.
        poolId = getArguments().getString("poolId");
        source = getArguments().getString("source");
        destination = getArguments().getString("destination");
        capacity = getArguments().getString("capacity");
        start = getArguments().getString("start");
        array = getArguments().getString("array");
        utils = new Utils(getActivity());
        Log.d(utils.LOG_TAG+" array rec",array);

        try {
            arr = new JSONArray(array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        fromText.setText(source);
        toText.setText(destination);
        capacityText.setText(capacity);
        startText.setText(start);

        return v;
    }


    @OnClick({R.id.viewButton,R.id.deleteButton})
    void onClick(View v){
        if(v==viewBtn){
            // The request list opens only when the array has at least one element. It receives the
            // original string rather than arr and parses it itself.
            if(arr.length()>0){
                Bundle data = new Bundle();
                data.putString("array", array);
                prFrag.setArguments(data);
                // addToBackStack lets the back key return to these details after the list replaces
                // them.
                fragmentManager.beginTransaction()
                        .addToBackStack(null)
                        .replace(R.id.content_frame,prFrag)
                        .commit();
            }
            else {
                Toast.makeText(getActivity(),"No requests to show",Toast.LENGTH_SHORT).show();
            }
        }
        if(v==deleteBtn){
            showDeleteNote();
        }
    }




    /**
     * Builds a dialog with a titled five-line note field, then replaces the positive button's
     * listener after show so the dialog only closes once a non-empty note has been sent.
     */
    private void showDeleteNote() {
        AlertDialog.Builder alert = new AlertDialog.Builder(
                getActivity());

        final EditText input = new EditText(getActivity());

        // The drawable lookup that takes a theme exists from API 21 and setBackground from API 16;
        // below 16 the field keeps its default background.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            input.setBackground(getActivity().getResources().getDrawable(R.drawable.dropdownback,getActivity().getTheme()));
        } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            input.setBackground(getActivity().getResources().getDrawable(R.drawable.dropdownback));
        }

        input.setMinLines(5);
        input.setGravity(Gravity.TOP | Gravity.LEFT);
        input.setPadding(16,16,16,16);
        TextView title = new TextView(getActivity());
        title.setText("Please leave a note");
        title.setPadding(16,16,16,16);
        title.setGravity(Gravity.LEFT);
        title.setTextSize(20);
        title.setTextColor(Color.BLACK);
        alert.setCustomTitle(title);

        alert.setView(input);
        // The empty listener makes the dialog create a positive button, which is looked up and
        // given its real listener after show.
        alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });

        alert.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                        // Canceled.
                        dialog.cancel();
                    }
                });

        final AlertDialog dialog = alert.create();
        // getButton returns the button only once the dialog is shown, so show must run before the
        // lookup below.
        dialog.show();
        // Replaces the default listener so the dialog stays open while the note is empty
        Button theButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        theButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)

            {
                // Trimming makes a note of only spaces count as empty: "   " becomes "" and the
                // toast appears instead of a request.
                rejectNote=input.getText().toString().trim();
                if (!rejectNote.isEmpty()) {
                    new DeletePool().execute(rejectNote);
                    dialog.cancel();
                }
                else {
                    Toast.makeText(getActivity(),"You must add a note",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Sends the delete request for poolId with the note and token as query parameters, then shows
     * a success or failure dialog.
     */
    private class DeletePool extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }



        @Override
        protected String doInBackground(String... strings) {
            RequestHandler requestHandler = new RequestHandler();
            // The token is read only when the preference exists; otherwise the field keeps
            // whatever value it had before.
            if(utils.prefs.getString("token",null)!=null){
                token = utils.prefs.getString("token", "");
            }
            // If encoding fails, the raw note is sent. Otherwise spaces and reserved characters
            // are escaped, so "not needed" becomes "not+needed".
            String message = strings[0];
            try {
                message = URLEncoder.encode(strings[0], "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // The response is kept in the shared jsonStr field rather than returned, so
            // onPostExecute reads the field and ignores its null argument.
            jsonStr = requestHandler.performDeleteRequest(utils.baseURL+"/api/car-poolings/"+poolId+"/?message="+message+"&token="+ token+"&timezoneOffset=-360");
            Log.d(utils.LOG_TAG+" delete URL ",utils.baseURL+"/api/car-poolings/"+poolId+"?timezoneOffset=-360");


            Log.d(utils.LOG_TAG+" delete response ",jsonStr);
            return null;
        }


        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The task can finish after the fragment has been detached, when getActivity would
            // give no activity to build dialogs on.
            if (!isAdded()) return;


            // A valid JSON reply without a "message" key counts as success. A reply with that key,
            // or one that is not valid JSON, shows the failure dialog. A parse error shows
            // nothing.
            if (utils.isJSONValid(jsonStr)) {
                try {
                    JSONObject resObject = new JSONObject(jsonStr);
                    if (!resObject.has("message")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage("Deleted successfully")
                                .setCancelable(false)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Popping the back stack closes these details and returns
                                        // to the previous screen.
                                        getFragmentManager().popBackStack();

                                    }
                                });
                        AlertDialog alert = builder.create();
                        alert.show();

                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage("Unable to delete. Please try again after a while")
                                .setCancelable(false)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                    }
                                });
                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            else {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage("Unable to delete. Please try again after a while")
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

    /**
     * Forwards every crash to the handler saved in onCreateView; when none was saved, nothing
     * further happens.
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        if (crashHandler != null) {
            crashHandler.uncaughtException(thread, ex);
        }
    }
}
