/*
 * Signs a user in and opens MainActivity once the server returns a session token. onCreate wires
 * the form and the terms checkbox, and starts RegistrationIntentService so a push token can be
 * saved for later. A click checks the inputs, the terms flag and the network in turn, then runs
 * AsyncLogin. AsyncLogin posts the credentials and device token, saves the session and profile
 * settings through the Utils editors, and then either opens the main screen or shows the server
 * message or "Invalid credentials". The email, password, gcmToken, jsonStr and message fields
 * carry data between the UI thread and the background task.
 */
package com.velrotia.rhive;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.multidex.MultiDex;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.velrotia.rhive.gcm.RegistrationIntentService;
import com.velrotia.rhive.network.RequestHandler;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Default shared preferences, read on each click for the device token stored under GCM_TOKEN.
     */
    SharedPreferences prefs;
    String email = "";
    String password = "";
    String token = "";
    String gcmToken = "";
    /**
     * Terms flag, starting false and flipped by the checkbox listener; onClick only starts a login
     * while it is true.
     */
    Boolean agree = false;
    Button loginBtn;
    EditText emailField;
    EditText passwordField;
    TextView reset;
    CheckBox termsCheck;
    TextView termsText;
    Utils utils;
    /**
     * Kept as a field so the Runnable posted from the background thread can read the server
     * message on the UI thread.
     */
    String message = "";
    JSONObject obj;
    /**
     * Raw response body, written in doInBackground and checked again in onPostExecute.
     */
    String jsonStr = "";
    /**
     * Created in onPreExecute and dismissed in onPostExecute, so each login task owns one dialog.
     */
    ProgressDialog pDialog;

    public static final String GCM_TOKEN = "gcmToken";  // shared preferences key of the device token



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_layout);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        obj=new JSONObject();

        /*********** Set Actionbar background starts ***********/
        Bitmap back = BitmapFactory.decodeResource(getResources(), R.drawable.actionback);
        // This drawable is applied to the action bar further down in onCreate.
        BitmapDrawable background = new BitmapDrawable(getApplicationContext().getResources(), back);


        /*********** Terms & conditions starts ***********/
        termsCheck = (CheckBox) findViewById(R.id.termsCheck);
        termsText = (TextView)findViewById(R.id.termsText);
        termsText.setMovementMethod(LinkMovementMethod.getInstance());

        termsCheck.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The flag is inverted on every change and ignores isChecked, so each tap of the
                // box switches agreement on or off.
                if(agree){
                    agree = false;
                }else {
                    agree = true;
                }
            }
        });
        /*********** Terms & conditions ends ***********/




        getSupportActionBar().setBackgroundDrawable(background);
        /*********** Set Actionbar background ends ***********/




        utils = new Utils(this);
        // getting saved token from shared preferences and assigning to local variable
        if(utils.prefs.getString("token", null) != null){
            token = utils.prefs.getString("token", "");
            Log.d(utils.LOG_TAG + " saved token", "found");
        }

        // the app starts here: ask for the push token, which a later sign-in sends
        startService(new Intent(this, RegistrationIntentService.class));


        loginBtn = (Button) findViewById(R.id.loginButton);
        emailField = (EditText) findViewById(R.id.emailField);
        passwordField = (EditText) findViewById(R.id.passwordField);


        loginBtn.setOnClickListener(this);
    }



    /**
     * Colors the characters from start up to end (end excluded) with colorPrimary. For example,
     * changeColor(0, 5, "Terms apply") colors "Terms". With SPAN_INCLUSIVE_INCLUSIVE, text
     * inserted at either edge of the span later also takes the color.
     */
    SpannableStringBuilder changeColor(int start, int end, String text) {
        SpannableStringBuilder sb = new SpannableStringBuilder(text);
        ForegroundColorSpan fcs = new ForegroundColorSpan(getResources().getColor(R.color.colorPrimary));
        sb.setSpan(fcs, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        return sb;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        // attachBaseContext runs before onCreate, so the secondary dex files are installed before
        // any class in them is loaded.
        MultiDex.install(this);
    }





    // login button clicking event triggering
    @Override
    public void onClick(View v) {
        // Only loginBtn has this listener, but the check keeps other views from starting a login.
        if(v == loginBtn){
            email = emailField.getText().toString();
            password = passwordField.getText().toString();
            // getting gcm token from shared preferences, here, as the service stores it after onCreate
            if(prefs.getString(GCM_TOKEN, null) != null){
                gcmToken = prefs.getString(GCM_TOKEN, "");
                Log.d(utils.LOG_TAG + " device token", gcmToken);
            }

            // isEmpty rejects only zero-length input, so a field holding just a space passes this
            // check.
            if(!email.isEmpty() && !password.isEmpty()) {

                if(agree){
                    if(utils.isNetworkAvailable(this)){
                        new AsyncLogin().execute();
                    }else{
                        Toast.makeText(this, "Network unavailable", Toast.LENGTH_LONG).show();
                    }
                }else{
                    // show alert for the ones who aren't agree with t&c
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage("You must agree to our terms & conditions in order to log in")
                            .setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener(){
                                // The empty handler means OK only closes the dialog, and
                                // setCancelable(false) stops back or an outside tap from closing
                                // it.
                                public void onClick(DialogInterface dialog, int id){}
                            });

                    AlertDialog alert = builder.create();
                    alert.show();
                }

            }else{
                Toast.makeText(this, "All fields are required", Toast.LENGTH_LONG).show();
            }

        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }



    /**
     * AsyncLogin takes no parameters. It reads email, password and gcmToken from the activity
     * fields set in onClick.
     */
    private class AsyncLogin extends AsyncTask {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The dialog cannot be cancelled, so the form cannot be submitted again while a
            // request is running.
            pDialog = new ProgressDialog(LoginActivity.this);
            pDialog.setMessage("Logging in..");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            // The form carries four fields, username, password, deviceType and deviceId. deviceId
            // may be "" if the push token had not been stored by the time of the click.
            RequestHandler h = new RequestHandler();
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("username", email);
            Log.d(utils.LOG_TAG + " username", email);
            map.put("password", password);
            map.put("deviceType", "android");
            Log.d(utils.LOG_TAG + " gcm before", gcmToken);
            map.put("deviceId", gcmToken);
            jsonStr = h.performRequest(utils.baseURL + "/auth/signin-ad", map);
            Log.d(utils.LOG_TAG + " Login response", jsonStr);

            try {
                // This local object hides the activity field obj, so the parsed response lives
                // only in this method.
                JSONObject obj = new JSONObject(jsonStr);
                // A response with "message" counts as a failure even if it also holds a token,
                // because it is tested first.
                if (obj.has("message")) {
                    message = obj.getString("message");
                    Log.d(utils.LOG_TAG + " Login error message", message);
                    // doInBackground runs on a worker thread, so the toast is posted to the main
                    // looper, where Toast must be shown.
                    Handler handler = new Handler(getApplicationContext().getMainLooper());
                    handler.post(new Runnable() {
                        public void run() {
                            Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    });

                }
                else if(obj.has("token")){
                    // This local name hides the activity's token field, so the field keeps the
                    // value loaded in onCreate.
                    String token = obj.optString("token");
                    Log.d(utils.LOG_TAG + " Login success message", "token received");
                    utils.editor.putBoolean("isLoggedIn", true);
                    utils.editor.putString("token",token);
                    // editor2 commits the token at once. The other editor keeps its changes until
                    // the single commit after all user fields are written.
                    utils.editor2.putString("token",token).commit();
                    if(obj.has("user")){
                        Log.d(utils.LOG_TAG + " user", "found");
                        JSONObject user = obj.getJSONObject("user");
                        Log.d(utils.LOG_TAG + " user", user.toString());

                        String id = user.optString("id");
                        utils.editor.putString("employeeId", id);
                        Log.d(utils.LOG_TAG + " id", id);

                        String band = user.optString("carBand");
                        utils.editor.putString("band", band);
                        Log.d(utils.LOG_TAG + " band", band);

                        String designation = user.optString("designation");
                        utils.editor.putString("designation", designation);
                        Log.d(utils.LOG_TAG + " designation", designation);

                        String designationId = user.optString("designationId");
                        utils.editor.putString("designationId", designationId);
                        Log.d(utils.LOG_TAG + " designationId", designationId);

                        // A user without "settings" stores none of them and still signs in, as
                        // a response without "user" does.
                        JSONObject settings = user.optJSONObject("settings");
                        if(settings == null){
                            settings = new JSONObject();
                        }

                        String guide = settings.optString("brandGuideLine");
                        utils.editor.putString("guide", guide);
                        if(settings.has("cutoffTime")){
                            // getJSONArray throws if cutoffTime is not an array. The catch then
                            // skips the commit and the navigation, although editor2 has already
                            // saved the token.
                            JSONArray cutoffDates = settings.getJSONArray("cutoffTime");
                            // Entry 0 is stored as lastMonth and entry 1 as thisMonth, each ""
                            // when it is absent. For example, ["a","b"] gives lastMonth "a" and
                            // thisMonth "b".
                            String beforeCutOff = cutoffDates.optString(0);
                            String beforeCutOff2 = "";
                            // opt returns null for an index past the end, so a one-entry array
                            // leaves thisMonth as "".
                            if(cutoffDates.opt(1) != null){
                                beforeCutOff2 = cutoffDates.opt(1).toString();
                            }
                            utils.editor.putString("lastMonth", beforeCutOff);
                            utils.editor.putString("thisMonth", beforeCutOff2);
                        }

                        if(settings.has("leaveTypes")){
                            JSONArray leaveTypes = settings.getJSONArray("leaveTypes");
                            // The array is stored as JSON text, so readers of leaveTypes must
                            // parse it back. The same applies to divisions and reimbursementItems.
                            String lTypes = leaveTypes.toString();

                            utils.editor.putString("leaveTypes", lTypes);

                        }

                        if(settings.has("divisions")){
                            Log.d(utils.LOG_TAG + " divisions","******exists");
                            JSONArray divisions = settings.getJSONArray("divisions");
                            utils.editor.putString("divisions", divisions.toString());

                        }else{
                            Log.d(utils.LOG_TAG + " divisions","******doesn't exist");
                        }

                        if(settings.has("reimbursementItems")){
                            JSONArray reimburseItems = settings.getJSONArray("reimbursementItems");
                            utils.editor.putString("reimbursementItems", reimburseItems.toString());
                            Log.d(utils.LOG_TAG + " reimburseItems","******exists");
                        }else{
                            Log.d(utils.LOG_TAG + " reimburseItems","******doesn't exist");
                        }
                    }else{
                        Log.d(utils.LOG_TAG + " user", "not found");
                    }

                    // A single commit writes isLoggedIn, token and every profile field before
                    // MainActivity starts and can read them.
                    utils.editor.commit();
                    Intent i = new Intent(LoginActivity.this, MainActivity.class);
                    startActivity(i);
                    // Finishing removes the login screen from the back stack, so pressing back in
                    // MainActivity does not return here.
                    finish();
                }
            } catch (JSONException e) {
                // A body that is not JSON lands here with nothing stored. onPostExecute then shows
                // "Invalid credentials" because jsonStr fails the validity check.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // dismiss the progress dialog
            pDialog.dismiss();

            // checking json validity for auth status
            if(!utils.isJSONValid(jsonStr)) {
                Toast.makeText(getApplication(), "Invalid credentials", Toast.LENGTH_LONG).show();
            }
        }
    }
}
