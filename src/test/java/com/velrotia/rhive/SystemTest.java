/*
 * Drives the app's system-side paths under Robolectric: fetching the push token and sending it at
 * sign-in, push broadcasts that become notifications and badge flags, the step upload fired by
 * alarms, and setting the alarms again after a boot. Robolectric records started services without
 * running them, so runStartedService takes the wanted one off the application's queue and runs it;
 * push and fireAlarm are built on it. Results are read back from the app's default
 * SharedPreferences and from the server's stored records.
 */
package com.velrotia.rhive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import com.velrotia.rhive.background.FitUpdateService;
import com.velrotia.rhive.gcm.GcmMessageHandler;
import com.velrotia.rhive.gcm.RegistrationIntentService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPowerManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.function.BooleanSupplier;

/** The push token, push messages and the step upload, as the system runs them. */
public class SystemTest extends ScreenTest {

    /**
     * The app's default preferences, where the token, the badge flags, the step counts and the
     * date of the last upload are read back.
     */
    private final SharedPreferences defaults = PreferenceManager.getDefaultSharedPreferences(context());

    /** Runs the service that the app last started, as the system would, until its work is done. */
    private <T extends IntentService> void runStartedService(Class<T> type, String what, BooleanSupplier done) {
        // Other services started along the way are skipped. If the queue runs out first,
        // getNextStartedService returns null and the loop ends in a NullPointerException, so the
        // wanted service must already have been started.
        Intent intent;
        do {
            intent = shadowOf((Application) context()).getNextStartedService();
        } while (!type.getName().equals(intent.getComponent().getClassName()));
        // Flags 0 and start id 1. An IntentService passes the intent on to its worker thread, so
        // the work is not finished when this returns; waitFor polls for its effect instead.
        Robolectric.buildService(type, intent).create().startCommand(0, 1);
        waitFor(what, done);
    }

    @Test
    public void thePushTokenIsFetchedAtStartAndSentAtSignIn() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The token counts as fetched once a non-empty gcmToken is stored; sentTokenToServer then
        // shows that the service also marked it as sent.
        runStartedService(RegistrationIntentService.class, "the token", () -> !defaults.getString("gcmToken", "").isEmpty());
        assertTrue(defaults.getBoolean("sentTokenToServer", false));
        typeIn(login, "karim", "karim1234", true);
        waitFor("sign-in", login::isFinishing);
        // Sign-in uploads the stored token, and the server keeps it as the employee's deviceId.
        assertEquals(defaults.getString("gcmToken", ""), server.employee("102").getString("deviceId"));
    }

    private Notification push(String type) {
        // The broadcast a push delivery carries: title and body in the gcm.notification extras,
        // and the message type, which picks the page and the flag. setPackage limits delivery to
        // this app.
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(context().getPackageName())
                .putExtra("gcm.notification.title", "rhive").putExtra("gcm.notification.body", "A " + type + " for you")
                .putExtra("type", type);
        context().sendBroadcast(message);
        // Idling the main looper delivers the broadcast, and the receiver then starts
        // GcmMessageHandler.
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager manager = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        int id = GcmMessageHandler.NOTIFICATION_ID;
        // The notification is looked up under GcmMessageHandler.NOTIFICATION_ID and counts as
        // posted once that id holds one.
        runStartedService(GcmMessageHandler.class, "the notification", () -> shadowOf(manager).getNotification(id) != null);
        return shadowOf(manager).getNotification(id);
    }

    @Test
    public void aPushMessageNotifiesAndItsTapOpensThePage() {
        signIn("rahim");
        Notification notification = push("leave");
        // getSavedIntent returns the intent that the notification's PendingIntent wraps, with the
        // page to open in its extras.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("robi", tap.getStringExtra("page"));
        // A leave message sets two flags: the My Robi dot and leaveBadge.
        assertTrue(defaults.getBoolean("robiBadge", false));
        assertTrue(defaults.getBoolean("leaveBadge", false));
        MainActivity main = open(MainActivity.class, tap);
        assertEquals(LeaveListFragment.class, shown(main).getClass());
        // The default true means a removed key would return true and fail the check, so opening
        // the page must store false.
        assertFalse("the page flag is used once", defaults.getBoolean("leaveBadge", true));
        awaitTasks();
        // Back from the leave list lands on My Robi and does not reopen the leave page.
        main.onBackPressed();
        assertEquals("the page opens once", MyRobiFragment.class, shown(main).getClass());
        // The My Robi dot stays up until the My Robi tab itself is tapped.
        assertEquals(View.VISIBLE, MainActivity.robiBadge.getVisibility());
        click(main, R.id.myRobiTab);
        assertEquals("tapping My Robi hides its dot", View.GONE, MainActivity.robiBadge.getVisibility());
    }

    @Test
    public void aTappedPageIsNotOpenedAgainWhenItsWindowIsRebuilt() {
        signIn("rahim");
        // The window is built from the tapped intent, so it opens the leave page. recreate below
        // restores that same intent, and it must not push the page again.
        ActivityController<MainActivity> window = Robolectric.buildActivity(MainActivity.class,
                shadowOf(push("leave").contentIntent).getSavedIntent()).setup();
        awaitTasks();
        window.get().onBackPressed();
        assertEquals(MyRobiFragment.class, shown(window.get()).getClass());
        // The back-stack depth before recreate. An equal count afterwards shows that nothing was
        // pushed.
        int restored = window.get().getFragmentManager().getBackStackEntryCount();
        window.recreate();
        awaitTasks();
        assertEquals("the rebuilt window opens nothing over My Robi", MyRobiFragment.class, shown(window.get()).getClass());
        assertEquals(restored, window.get().getFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void eachMessageTypeGoesToItsPageAndFlag() {
        // Each row gives the message type, the page expected on the tap, and the preference flag
        // expected to be set.
        String[][] cases = {{"survey-invite", "more", "moreBadge"}, {"group", "more", "moreBadge"},
                {"ot", "robi", "otBadge"}, {"car-pool", "robi", "poolBadge"}, {"training", "robi", "trainingBadge"},
                {"MTR Announcement", "robi", "mtr"}, {"badge-assignment", "robi", "badge"}};
        for (String[] c : cases) {
            // Clearing before each push keeps a flag left by the previous case from passing this
            // one. commit writes synchronously.
            defaults.edit().clear().commit();
            Intent tap = shadowOf(push(c[0]).contentIntent).getSavedIntent();
            assertEquals(c[0], c[1], tap.getStringExtra("page"));
            assertTrue(c[0], defaults.getBoolean(c[2], false));
        }
        defaults.edit().clear().commit();
        // An idea goes to the biz page. getAll().isEmpty() shows that no key at all was written,
        // not even a flag set to false.
        assertEquals("biz", shadowOf(push("idea").contentIntent).getSavedIntent().getStringExtra("page"));
        assertTrue("an idea sets no flag", defaults.getAll().isEmpty());
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) context().getSystemService(Context.ALARM_SERVICE));
    }

    /** Fires the app's first alarm, as AlarmManager would, and runs the service it starts to its end. */
    private void fireAlarm() throws Exception {
        // operation is the PendingIntent the app scheduled, taken from the first alarm (the
        // 15-minute one). send() delivers it as the system would, and idling lets what it triggers
        // start FitUpdateService.
        alarms().getScheduledAlarms().get(0).operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        // The service's end is detected once the latest wake lock is no longer held.
        runStartedService(FitUpdateService.class, "the step upload", () -> !ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void theAlarmsSendTheDaysStepsOnceAndRetryAfterAFailure() throws Exception {
        signIn("rahim");
        // Sign-in schedules two alarms, and the first repeats every fifteen minutes.
        assertEquals(2, alarms().getScheduledAlarms().size());
        assertEquals(AlarmManager.INTERVAL_FIFTEEN_MINUTES, alarms().getScheduledAlarms().get(0).getIntervalMs());
        // The step and distance values that the upload reads; the 4321 steps are checked on the
        // server afterwards.
        defaults.edit().putLong("steps", 4321).putLong("distance", 3000).commit();

        String address = Utils.baseURL;
        // An extra path segment on the base URL makes the upload fail. fit then stays empty, so a
        // failed day is not marked as sent and the next alarm retries.
        Utils.baseURL = address + "/unreachable";
        fireAlarm();
        assertEquals("", defaults.getString("fit", ""));

        Utils.baseURL = address;
        fireAlarm();
        // After a successful upload, fit holds today's date formatted as dd-MM-yyyy.
        assertEquals(new SimpleDateFormat("dd-MM-yyyy").format(new Date()), defaults.getString("fit", ""));
        // A further alarm on the same day finds today's date in fit, so the server still holds a
        // single footCounts record.
        fireAlarm();
        assertEquals("sent once a day", 1, server.list("footCounts").length());
        assertEquals(4321, server.list("footCounts").getJSONObject(0).getLong("footCounts"));
    }

    @Test
    public void aRebootSetsTheAlarmsAgain() {
        signIn("rahim");
        AlarmManager manager = (AlarmManager) context().getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            // Cancelling each scheduled operation empties Robolectric's list, so the alarms
            // counted after the boot come from the boot broadcast alone.
            manager.cancel(alarm.operation);
        }
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        // The boot broadcast is limited to this app, and idling the looper delivers it.
        context().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(context().getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, alarms().getScheduledAlarms().size());
        assertNotNull(alarms().getNextScheduledAlarm());
    }
}
