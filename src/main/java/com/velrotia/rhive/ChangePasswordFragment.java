/*
 * Lets a signed-in user change their password through three fields: current, new and confirmation.
 * Two text watchers keep the isValid and isSame flags and a shared warning line up to date as the
 * user types; Submit only builds the JSON body and starts the background request when both flags
 * are true. The request task writes jsonStr, message and status from the server response on a
 * worker thread, and onPostExecute reads them to pick the dialog. A status of "200" counts as
 * success, clears the form and pops the fragment; any other status shows the server's message and
 * keeps the form.
 */
package com.velrotia.rhive;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.velrotia.rhive.network.RequestHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordFragment extends Fragment implements View.OnClickListener {
    Utils utils;
    Button submit;
    EditText currentField, passwordField, rePassField;
    TextView warningText;
    /**
     * These flags change only in the text watchers: isValid on the new password's edits, isSame on
     * the edits of either password field.
     */
    Boolean isSame=false, isValid=false;
    /**
     * These fields are shared across the click handler, the background task and the dialogs, so
     * values from an earlier attempt stay until overwritten.
     */
    String current="", pass="", confirm="", token="", jsonStr="", message="";
    Boolean status = false;
    ProgressDialog pDialog;
    JSONObject obj;

    public ChangePasswordFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_change_password, container, false);
        utils = new Utils(getActivity());
        // The token is read once when the view is created and stays empty if none was saved.
        if (utils.prefs.getString("token", null) != null){
            token = utils.prefs.getString("token", "");
        }
        currentField = (EditText) v.findViewById(R.id.currentField);
        passwordField = (EditText) v.findViewById(R.id.passwordField);
        rePassField = (EditText) v.findViewById(R.id.rePasswordField);
        warningText = (TextView) v.findViewById(R.id.warningText);
        submit = (Button) v.findViewById(R.id.submitButton);
        submit.setOnClickListener(this);

        passwordField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // This local pass shadows the field of the same name; the field is only set on
                // submit.
                String pass = passwordField.getText().toString();
                // Matching is also rechecked here, so editing the new password after the
                // confirmation keeps isSame current even though the warning below speaks only of
                // length.
                isSame = pass.equals(rePassField.getText().toString());
                // Example: "abcdefg" has 7 characters, so isValid is false; "abcdefgh" has 8 and
                // clears the warning.
                if (pass.length() < 8) {
                    isValid = false;
                    warningText.setText("Password must be at least 8 characters long");
                } else{
                    isValid = true;
                    warningText.setText("");
                }
            }
        });

        rePassField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String pass = passwordField.getText().toString();
                String re = rePassField.getText().toString();
                // Both watchers write the same warning line, so it shows only the message from the
                // field edited last; two empty fields count as matching.
                if (!re.equals(pass)) {
                    isSame = false;
                    warningText.setText("Passwords do not match");
                } else {
                    isSame = true;
                    warningText.setText("");
                }
            }
        });

        return v;
    }

    /**
     * The catch only logs, and obj is assigned before the puts, so it is never left null after
     * this call.
     */
    private void createParams(String current, String pass, String re){
        obj = new JSONObject();
        try {
            obj.put("currentPassword", current);
            obj.put("newPassword",pass);
            obj.put("verifyPassword",re);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        if (v==submit){
            // Both flags start false, so Submit does nothing until each password field has been
            // edited into a valid, matching state.
            if (isSame && isValid){
                current = currentField.getText().toString();
                pass = passwordField.getText().toString();
                confirm = rePassField.getText().toString();
                createParams(current, pass,confirm);
                new ChangePasswordRequest().execute();
            } else if (currentField.getText().toString().isEmpty()
                    || passwordField.getText().toString().isEmpty()||rePassField.getText().toString().isEmpty()){
                warningText.setText("All fields are required");
            }
        }
    }

    /**
     * This is a raw AsyncTask whose return value is ignored; results are passed back through the
     * fragment's fields.
     */
    private class ChangePasswordRequest extends AsyncTask{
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
            RequestHandler handler = new RequestHandler();
            // POST of the JSON built in createParams, with the token in the query string.
            jsonStr = handler.performChangeRequest(Utils.baseURL +"/auth/change-password?token="+token, obj, "POST");
            try {
                // If the response is not JSON, the exception is caught and message and status keep
                // their earlier values.
                JSONObject object = new JSONObject(jsonStr);

                if (object.has("message")){
                    message = object.optString("message");
                }

                // status is only updated when the key is present; optString turns a numeric 200
                // into "200" as well, so both forms count as success.
                if (object.has("status")){
                    if (object.optString("status").equals("200")){
                        status = true;
                    } else {
                        status = false;
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.d(Utils.LOG_TAG+" change response ", jsonStr);
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            pDialog.dismiss();
            // A response that does not parse as JSON gets the generic failure dialog regardless of
            // status.
            if (utils.isJSONValid(jsonStr)){
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                if (status){
                    builder.setMessage("Password changed successfully");
                } else {
                    // If the response had no message key, this shows the message kept from an
                    // earlier attempt, or an empty one.
                    builder.setMessage(message);
                }

                builder.setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                if (status){
                                    // Clearing the fields fires the watchers, which set isValid
                                    // back to false before the fragment is popped.
                                    currentField.setText("");
                                    rePassField.setText("");
                                    passwordField.setText("");
                                    getFragmentManager().popBackStack();
                                } else {
                                    // On failure the form is left filled so the user can correct
                                    // it and submit again.
                                    Log.d(utils+" status", "false");
                                }

                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage("Failed to change password. Please try again later")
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
