/*
 * When the device finishes booting, sets up two alarms through AlarmReceiver at 10:50 and 10:51,
 * with request codes 0 and 1 so that both exist side by side. Every broadcast also loads the
 * "start" value from the "MyPref" preferences into a field.
 */
package com.velrotia.rhive.background;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.velrotia.rhive.Utils;

public class BootReceiver extends BroadcastReceiver{

    SharedPreferences prefs;
    SharedPreferences.Editor editor;

    Utils utils;
    int start;

    AlarmReceiver alarm = new AlarmReceiver();

    @Override
    public void onReceive(Context context, Intent intent) {

        utils = new Utils();
        prefs = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        editor = prefs.edit();

        // start keeps its old value, 0 on a new receiver, when the preference is missing or zero.
        if (prefs.getInt("start",0)!=0) {
            start = prefs.getInt("start",0);
        }

        if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {
            alarm.setAlarm(context,10,50,0);
            alarm.setAlarm(context,10,51,1);
        }
    }
}
