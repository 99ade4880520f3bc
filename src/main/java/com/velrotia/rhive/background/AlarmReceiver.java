/*
 * Schedules a repeating, inexact wake-up alarm that broadcasts back to this receiver, and each
 * broadcast starts FitUpdateService while a wake lock is held. setAlarm also enables BootReceiver
 * so that alarms can be set again after a reboot, and cancelAlarm disables it. The alarm manager
 * and pending intent are kept in fields, so cancelAlarm can only cancel an alarm that was set
 * earlier through the same instance.
 */
package com.velrotia.rhive.background;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import java.util.Calendar;

// starts the step upload service when a scheduled alarm fires
public class AlarmReceiver extends WakefulBroadcastReceiver {

    private AlarmManager alarmMgr;
    private PendingIntent alarmIntent;

    @Override
    public void onReceive(Context context, Intent intent) {

        Intent serviceIntent = new Intent(context, FitUpdateService.class);
        // The wake lock taken here stays held until FitUpdateService calls completeWakefulIntent
        // with this intent.
        startWakefulService(context, serviceIntent);
    }

    public void setAlarm(Context context,int hr,int min,int val) {
        Log.d("AlarmReceiver","starting");
        alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlarmReceiver.class);
        // val is the request code, so calls with different val keep separate alarms, while a
        // repeat call with the same val matches the same PendingIntent and replaces that alarm.
        alarmIntent = PendingIntent.getBroadcast(context, val, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Only hour and minute are changed below; date, seconds and milliseconds keep the current
        // values, so hr 10 and min 50 called at 14:00 give a time earlier today.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, hr);
        calendar.set(Calendar.MINUTE, min);

        // The alarm repeats about every fifteen minutes; being inexact, the system may shift it to
        // batch with other alarms.
        alarmMgr.setInexactRepeating(AlarmManager.RTC_WAKEUP,calendar.getTimeInMillis(),AlarmManager.INTERVAL_FIFTEEN_MINUTES, alarmIntent);

        ComponentName receiver = new ComponentName(context, BootReceiver.class);
        PackageManager pm = context.getPackageManager();

        pm.setComponentEnabledSetting(receiver,PackageManager.COMPONENT_ENABLED_STATE_ENABLED,PackageManager.DONT_KILL_APP);
    }

    public void cancelAlarm(Context context) {
        // alarmMgr is still null if setAlarm was never called on this instance.
        if (alarmMgr!= null) {
            alarmMgr.cancel(alarmIntent);
        }

        ComponentName receiver = new ComponentName(context, BootReceiver.class);
        PackageManager pm = context.getPackageManager();

        pm.setComponentEnabledSetting(receiver,PackageManager.COMPONENT_ENABLED_STATE_DISABLED,PackageManager.DONT_KILL_APP);
    }
}
