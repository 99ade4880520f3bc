/*
 * Runs an AsyncTask only when the network is available, and otherwise shows a short toast.
 */
package com.velrotia.rhive.etc;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.velrotia.rhive.Utils;

public interface NetworkChecker {

    /**
     * Interface fields are implicitly static and final, so every implementation shares this one
     * Utils instance.
     */
    public Utils utils = new Utils();

    public void checkNetwork(AsyncTask task, Context context);

    class NetworkClass implements NetworkChecker {
        @Override
        public void checkNetwork(AsyncTask task, Context context) {

            boolean check = utils.isNetworkAvailable(context);
            if (check) {
                // An AsyncTask instance can execute only once, so a task passed in twice throws on
                // the second run.
                task.execute();
            } else {
                Toast.makeText(context, "Networok unavailable", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
