package com.velrotia.rhive;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.google.zxing.Result;
import com.velrotia.rhive.network.RequestHandler;

import org.json.JSONException;
import org.json.JSONObject;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

/**
 * Scans a QR code with the camera. Extras: "id", "type" and, for a task, "name".
 * type "task": the code of a new-joiner task; sets "scanned" and opens the task's video
 * (TaskVideoActiivty) with the task's id and name.
 * type "training": the attendance code shown at the training; sends it to the server, which
 * records the attendance for the training "id".
 */
public class SimpleScannerActivity extends AppCompatActivity implements ZXingScannerView.ResultHandler {

    ZXingScannerView mScannerView;
    Utils utils;
    ProgressDialog pDialog;
    String id, type, name, code, response;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mScannerView = new ZXingScannerView(this);
        setContentView(mScannerView);

        utils = new Utils(this);
        id = getIntent().getStringExtra("id");
        type = getIntent().getStringExtra("type");
        name = getIntent().getStringExtra("name");
    }

    @Override
    protected void onResume() {
        super.onResume();
        mScannerView.setResultHandler(this);
        mScannerView.startCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mScannerView.stopCamera();
    }

    @Override
    public void handleResult(Result rawResult) {
        code = rawResult.getText();
        Log.d(Utils.LOG_TAG + " scan", type + " " + code);

        if ("task".equals(type)) {
            utils.editor.putBoolean("scanned", true).commit();
            Intent i = new Intent(this, TaskVideoActiivty.class);
            i.putExtra("id", id);
            i.putExtra("name", name);
            startActivity(i);
            finish();
        } else if ("training".equals(type)) {
            new AttendanceRequest().execute();
        }
    }

    /**
     * POSTs the scanned code to the training's attendance. The screen closes once it is recorded;
     * otherwise the reason is shown and scanning goes on.
     */
    private class AttendanceRequest extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(SimpleScannerActivity.this);
            pDialog.setMessage("Loading...");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("code", code);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String token = utils.prefs.getString("token", "");
            RequestHandler h = new RequestHandler();
            response = h.performRequest(Utils.baseURL + "/api/trainings/" + id + "/attendance?token=" + token + "&timezoneOffset=-360", obj, "POST");
            Log.d(Utils.LOG_TAG + " attendance response", response);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            pDialog.dismiss();

            String error = "";
            try {
                error = new JSONObject(response).optString("message");
            } catch (JSONException e) {
                error = "Failed. Please try again later";
            }

            if (error.isEmpty()) {
                Toast.makeText(SimpleScannerActivity.this, "Attendance recorded", Toast.LENGTH_SHORT).show();
                finish();
            } else {
                Toast.makeText(SimpleScannerActivity.this, error, Toast.LENGTH_SHORT).show();
                mScannerView.resumeCameraPreview(SimpleScannerActivity.this);
            }
        }
    }
}
