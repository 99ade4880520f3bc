/*
 * Drives the car pool reached from My Robi: finding and filtering rides, asking for a seat,
 * offering a ride, accepting or denying requests, acknowledging a ride, and deleting a pool. Each
 * test signs in as a rider or a driver, moves between fragments with go(), back() and touch taps,
 * and checks dialog messages, row texts and the records on the fake server. settle() lets the main
 * looper run two seconds of delayed work after each step, so posted loads and dialogs have
 * appeared. The last tests hold the server's monitor while they press buttons or turn the screen,
 * and they swap the process-wide crash handler, which the before/after pair puts back.
 */
package com.velrotia.rhive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Fragment;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The car pool, from the car-pool button of the My Robi tab. */
public class PoolTest extends ScreenTest {

    /**
     * The texts of a ride row as the rows helper joins them: name, from, to and start time,
     * separated by " | ".
     */
    private static final String NADIA_RIDE = "Nadia Islam | from: Uttara | to: Banani | 06:30 PM";
    private static final String RAHIM_RIDE = "Rahim Uddin | from: Mirpur | to: Gulshan | 09:15 AM";

    /**
     * Set by carpool() and re-read after a recreation; go(), back() and dialed() all act on it.
     */
    private MainActivity main;
    private Thread.UncaughtExceptionHandler handler;

    // PoolRequestDetails sets itself as the handler for the whole process; the next tests get theirs back.
    @Before
    public void keepHandler() {
        // Saved before each test so restoreHandler can put it back whatever the test or the app
        // installed.
        handler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @After
    public void restoreHandler() {
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }

    /** Signs in, opens My Robi and taps its car-pool button. */
    private void carpool(String username) {
        main = signIn(username);
        click(main, R.id.myRobiTab);
        click(main, R.id.carpoolBtn);
        assertTrue(shown(main) instanceof CarpoolFragment);
    }

    /** Taps a button of the screen shown and returns the screen shown then. */
    @SuppressWarnings("unchecked")
    private <T extends Fragment> T go(int button) {
        // Clicks through the shown fragment's own view, so the button must belong to the screen
        // currently shown.
        shown(main).getView().findViewById(button).performClick();
        // The cast is unchecked; if another screen shows, the failure comes as a
        // ClassCastException where the caller assigns the result.
        return (T) shown(main);
    }

    private PoolProvidersList rides() {
        PoolProvidersList list = go(R.id.findBtn);
        // The rides are on screen only once the progress dialog has closed; settle then lets the
        // list lay out its rows.
        waitFor("rides", () -> !list.pDialog.isShowing());
        settle();
        return list;
    }

    private PoolRequestDetails myPool() {
        go(R.id.myPoolBtn);
        // My pool shows only after its load, so the test waits for the fragment rather than
        // reading it straight after the click.
        waitFor("my pool", () -> shown(main) instanceof PoolRequestDetails);
        return (PoolRequestDetails) shown(main);
    }

    /** Back, as a user presses it, once the screen shown and then the one it shows again have loaded. */
    private void back() {
        // Waits before and after: the current screen must finish loading before back, and the
        // screen shown again reloads and must finish too.
        awaitTasks();
        main.onBackPressed();
        settle();
        awaitTasks();
    }

    private static void settle() {
        // Runs the main looper's tasks that are due within the next two seconds, including delayed
        // posts, not only the ones already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Touches the middle of the view, as a finger does. */
    private static void tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Example: a 200×40 view at (10, 100) in the window is touched at (110, 120).
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The down and up go through the root view, 50 ms apart, so the real touch path decides
        // the click, as it does for list rows.
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    /** The row at the position, scrolled into sight. */
    private static View row(ListView list, int position) {
        // A ListView keeps children only for its visible rows, so the row is scrolled into view
        // and its index is taken relative to the first visible position.
        list.setSelection(position);
        settle();
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** The texts of the list's rows, once its loads have settled. */
    private static List<String> settledRows(ListView list) {
        settle();
        return rows(list);
    }

    /** Waits for the dialog that answers the user, and returns it. */
    private static AlertDialog alert(String what) {
        // Waits for the latest dialog to be a showing support AlertDialog; a time picker or a
        // progress dialog doesn't count.
        waitFor(what, () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static void ok(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
    }

    private static void pickTime(View field, int hour, int minute) {
        field.performClick();
        settle();
        // The picker is assumed to be the latest dialog once the field's click has settled.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
        settle();
    }

    private String dialed() {
        settle();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The number is only offered to the dialer, never called directly; the tel: URI is
        // returned for checking.
        assertEquals(Intent.ACTION_DIAL, intent.getAction());
        return intent.getDataString();
    }

    private JSONObject request(String poolId, int index) throws Exception {
        // Reads the request at the given index from the named pool's request array, as the fake
        // server holds it now.
        return server.find("pools", "_id", poolId).getJSONArray("requests").getJSONObject(index);
    }

    @Test
    public void findRideThenAskForSeatOrCall() throws Exception {
        carpool("karim");
        PoolProvidersList list = rides();
        assertEquals(List.of(NADIA_RIDE, RAHIM_RIDE), settledRows(list.providersList));
        // The search matches without regard to case and on part of a field, so "MIR" leaves only
        // the ride from Mirpur.
        list.searchField.setText("MIR");
        assertEquals(List.of(RAHIM_RIDE), settledRows(list.providersList));
        list.searchField.setText("");
        assertEquals(List.of(NADIA_RIDE, RAHIM_RIDE), settledRows(list.providersList));

        tap(row(list.providersList, 1));
        PoolDetailsPublic details = (PoolDetailsPublic) shown(main);
        assertEquals("Rahim Uddin | Senior Executive | will drive from Mirpur to Gulshan | at 09:15 AM today",
                texts(details.getView()));
        details.requestBtn.performClick();
        AlertDialog sent = alert("request");
        assertEquals("Your request has been sent successfully", message(sent));
        ok(sent);
        assertTrue(shown(main) instanceof PoolProvidersList);
        // The new request is appended after the pool's existing one, so it sits at index 1,
        // pending and holding the asker's employee id.
        assertEquals("102", request("502", 1).getString("empId"));
        assertEquals("pending", request("502", 1).getString("status"));

        // A second ask gets the server's reason.
        back();
        tap(row(rides().providersList, 1));
        ((PoolDetailsPublic) shown(main)).requestBtn.performClick();
        assertEquals("You have already asked for a seat in this ride", message(alert("second request")));

        // Nadia's only seat is taken.
        back();
        back();
        tap(row(rides().providersList, 0));
        PoolDetailsPublic full = (PoolDetailsPublic) shown(main);
        // A ride with no seat left hides the request button and shows the sorry text; calling
        // stays possible.
        assertEquals(View.VISIBLE, full.sorryText.getVisibility());
        assertEquals(View.GONE, full.requestBtn.getVisibility());
        full.callBtn.performClick();
        assertEquals("tel:+8801711000103", dialed());
    }

    @Test
    public void offeredRideIsFoundByTheFilter() throws Exception {
        carpool("karim");
        PoolCreate form = go(R.id.offerBtn);
        form.createBtn.performClick();
        settle();
        // A capacity of 0 is refused on the screen with a toast, and no pool reaches the server.
        assertEquals("Capacity has to be at least 1", ShadowToast.getTextOfLatestToast());
        assertEquals(2, server.list("pools").length());

        form.fromField.setText("Banani");
        form.toField.setText("Motijheel");
        form.bar.setProgress(2);
        // The seek bar's progress is shown as the capacity, so progress 2 means two seats.
        assertEquals("2", form.capacityText.getText().toString());
        pickTime(form.startField, 9, 5);
        // The picked 9:05 is shown in 12-hour form with a leading zero.
        assertEquals("09:05 AM", form.startField.getText().toString());
        form.createBtn.performClick();
        AlertDialog created = alert("create");
        assertEquals("Your service has been created successfully", message(created));
        ok(created);
        assertTrue(shown(main) instanceof CarpoolFragment);

        PoolProvidersList list = rides();
        assertEquals(3, settledRows(list.providersList).size());
        list.filterBtn.performClick();
        settle();
        Dialog filter = ShadowDialog.getLatestDialog();
        ((EditText) filter.findViewById(R.id.fromField)).setText("banani");
        ((EditText) filter.findViewById(R.id.toField)).setText("MOTI");
        pickTime(filter.findViewById(R.id.startField), 9, 5);
        filter.findViewById(R.id.filterBtn).performClick();
        assertEquals(List.of("Karim Hasan | from: Banani | to: Motijheel | 09:05 AM"), settledRows(list.providersList));

        // One ride at a time: the server's reason shows.
        back();
        PoolCreate second = go(R.id.offerBtn);
        second.fromField.setText("Banani");
        second.toField.setText("Motijheel");
        second.bar.setProgress(1);
        pickTime(second.startField, 17, 30);
        second.createBtn.performClick();
        assertEquals("You already offer a ride. Delete it to offer another", message(alert("second ride")));
    }

    @Test
    public void acceptedRequestShowsToRiderAndInRidersTaken() throws Exception {
        carpool("rahim");
        PoolRequestDetails pool = myPool();
        // The pool details join their labels and values in screen order.
        assertEquals("My pool | From | Mirpur | To | Gulshan | Seats | 3 | Start | 09:15 AM", texts(pool.getView()));
        PoolRequestFragment requests = go(R.id.viewButton);
        assertEquals(List.of("Nadia Islam | Executive | 08:10 AM | Mirpur | Gulshan"), settledRows(requests.requestList));
        // Accepting from the row asks the server to change the request, and confirming the success
        // dialog returns to the pool details.
        row(requests.requestList, 0).findViewById(R.id.acceptBtn).performClick();
        AlertDialog sent = alert("approval");
        assertEquals("Your request has been sent successfully", message(sent));
        ok(sent);
        assertTrue(shown(main) instanceof PoolRequestDetails);
        assertEquals("accepted", request("502", 0).getString("status"));

        back();
        rides().appButton.performClick();
        // The driver's list of accepted riders names the rider and the pool's start time.
        assertEquals(List.of("You have approved a request from Nadia Islam for a lift at 09:15 AM"),
                settledRows(alert("riders taken").getListView()));

        carpool("nadia");
        rides().reqButton.performClick();
        ListView mine = alert("my requests").getListView();
        // The rider's own request row carries the route on CRLF-separated lines and then the
        // status; an accepted status is drawn in the app's green.
        assertEquals(List.of("You requested Rahim Uddin for a lift at 09:15 AM\r\n\r\nfrom Mirpur\r\nto Gulshan\r\n | Status: | accepted"),
                settledRows(mine));
        assertEquals(context().getColor(R.color.robiGreen),
                ((TextView) row(mine, 0).findViewById(R.id.reqStatus)).getCurrentTextColor());
    }

    @Test
    public void deniedRequestLeavesMyPoolAndShowsDenied() throws Exception {
        carpool("rahim");
        myPool();
        PoolRequestFragment requests = go(R.id.viewButton);
        // Denying asks no question; the single confirmation dialog only reports the result.
        row(requests.requestList, 0).findViewById(R.id.cancelBtn).performClick();
        ok(alert("denial"));
        assertEquals("denied", request("502", 0).getString("status"));

        back();
        // With its one request denied, the pool has nothing left to view, so the button only
        // toasts.
        myPool().viewBtn.performClick();
        assertEquals("No requests to show", ShadowToast.getTextOfLatestToast());

        carpool("nadia");
        rides().reqButton.performClick();
        TextView status = row(alert("my requests").getListView(), 0).findViewById(R.id.reqStatus);
        assertEquals("denied", status.getText().toString());
        // A denied status uses the primary color, unlike the green used for accepted.
        assertEquals(context().getColor(R.color.colorPrimary), status.getCurrentTextColor());
    }

    @Test
    public void acceptedRideIsAcknowledgedOrCalled() throws Exception {
        carpool("rahim");
        rides().reqButton.performClick();
        AlertDialog mine = alert("my requests");
        // The request dialog names its own title view, which is read here by id.
        assertEquals("Taking a ride from", ((TextView) mine.findViewById(R.id.alertTitle)).getText().toString());
        tap(row(mine.getListView(), 0));
        CarPoolAcknowledge ack = (CarPoolAcknowledge) shown(main);
        assertEquals("Nadia Islam", ack.providerName.getText().toString());
        assertEquals("Executive", ack.providerDes.getText().toString());
        ack.callBtn.performClick();
        assertEquals("tel:8801711000103", dialed());

        // After the acknowledgement is confirmed, the rides list shows; reopening the same request
        // then hides the button, so a ride is acknowledged only once.
        ack.ackBtn.performClick();
        AlertDialog sent = alert("acknowledgement");
        assertEquals("Your acknowledgement has been sent successfully", message(sent));
        ok(sent);
        assertTrue(request("501", 0).getBoolean("ack"));

        PoolProvidersList list = (PoolProvidersList) shown(main);
        waitFor("rides", () -> !list.pDialog.isShowing());
        list.reqButton.performClick();
        tap(row(alert("my requests").getListView(), 0));
        assertEquals(View.GONE, ((CarPoolAcknowledge) shown(main)).ackBtn.getVisibility());
    }

    @Test
    public void deletedPoolNeedsNoteAndLeavesTheList() throws Exception {
        carpool("rahim");
        myPool().deleteBtn.performClick();
        AlertDialog note = alert("note");
        // Confirming with an empty note toasts and keeps the dialog open.
        ok(note);
        assertEquals("You must add a note", ShadowToast.getTextOfLatestToast());
        assertTrue(note.isShowing());

        // The note field is the first child of the dialog's custom view container.
        EditText input = (EditText) ((ViewGroup) note.findViewById(R.id.custom)).getChildAt(0);
        input.setText("The car is in the workshop");
        ok(note);
        AlertDialog deleted = alert("delete");
        assertEquals("Deleted successfully", message(deleted));
        ok(deleted);
        assertTrue(shown(main) instanceof CarpoolFragment);
        assertEquals("The car is in the workshop", server.find("pools", "_id", "502").getString("note"));

        // The deleted pool drops out of the rides list, and my pool then reports that no ride is
        // offered.
        assertEquals(List.of(NADIA_RIDE), settledRows(rides().providersList));
        back();
        go(R.id.myPoolBtn);
        waitFor("my pool", () -> "You have not offered a ride yet".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void leavingMyPoolWhileItIsDeletedCrashesNothing() throws Exception {
        List<Throwable> crashes = new ArrayList<>();
        // Collects uncaught exceptions from any thread, so a crash from a task that ends after the
        // screen is left shows up in the list.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        carpool("rahim");
        myPool().deleteBtn.performClick();
        AlertDialog note = alert("note");
        ((EditText) ((ViewGroup) note.findViewById(R.id.custom)).getChildAt(0)).setText("Going abroad");
        note.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Back is pressed right after confirming, before the delete's answer comes; the delete
        // must still reach the server and the screen must stay on the car pool.
        main.onBackPressed();
        awaitTasks();
        assertTrue(shown(main) instanceof CarpoolFragment);
        assertEquals("Going abroad", server.find("pools", "_id", "502").getString("note"));

        // A crash after my pool was shown still reaches the handler that was there before.
        Thread crash = new Thread(() -> { throw new IllegalStateException("crash"); });
        crash.start();
        crash.join();
        // Only the thread's own exception is listed, so nothing else crashed during the deletion.
        assertEquals("[java.lang.IllegalStateException: crash]", crashes.toString());
    }

    @Test
    public void searchTypedWhileRidesLoadLosesNone() {
        carpool("karim");
        PoolProvidersList list;
        // The rides are requested while the test holds the server object's monitor; the server's
        // side can then only go on once the block ends.
        synchronized (server) {
            list = go(R.id.findBtn);
        }
        // Typed once the rides are fetched, before they show.
        awaitBackground();
        list.searchField.setText("MIR");
        awaitTasks();
        list.searchField.setText("");
        assertEquals(List.of(NADIA_RIDE, RAHIM_RIDE), settledRows(list.providersList));
    }

    /** The screen turns while the server still holds its answer. */
    @Test
    public void turningTheScreenWhileRidesLoadOrAnOfferIsSentCrashesNothing() throws Exception {
        // Signs in through a controller so the test can recreate the activity itself.
        ActivityController<MainActivity> window = signInWindow("karim", "karim1234");
        main = window.get();
        click(main, R.id.myRobiTab);
        click(main, R.id.carpoolBtn);
        // The screen turns while the rides request is held back under the server's monitor; its
        // late answer must not crash the new activity.
        synchronized (server) {
            go(R.id.findBtn);
            window.recreate();
        }
        awaitTasks();

        // Recreation makes a new activity, so the field is read again before the tabs are pressed
        // once more.
        main = window.get();
        click(main, R.id.myRobiTab);
        click(main, R.id.carpoolBtn);
        PoolCreate form = go(R.id.offerBtn);
        form.fromField.setText("Banani");
        form.toField.setText("Motijheel");
        form.bar.setProgress(2);
        pickTime(form.startField, 9, 5);
        synchronized (server) {
            form.createBtn.performClick();
            window.recreate();
        }
        awaitTasks();
        // Two pools were there before, so three means the offer sent while the screen turned was
        // stored once.
        assertEquals(3, server.list("pools").length());
    }
}
