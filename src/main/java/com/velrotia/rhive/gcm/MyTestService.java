package com.velrotia.rhive.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.velrotia.rhive.Utils;

// the test service that MainActivity.onStartService starts; it logs the "foo" extra it is given
public class MyTestService extends IntentService {

    public MyTestService() {
        super("MyTestService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(Utils.LOG_TAG + " MyTestService", "foo=" + intent.getStringExtra("foo"));
    }
}
