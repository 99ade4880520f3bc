/*
 * Walks My Robi's training and new-joiner screens as several signed-in accounts against
 * StubServer. It covers requesting a training from the calendar, a supervisor accepting or
 * rejecting the request, history search and filters, attendance scanning and the survey, offline
 * and failed-server cases, and screens rebuilt while they load. Each test taps tabs and buttons on
 * MainActivity and waits for the lists, toasts and dialogs that the app's background tasks bring.
 * The helpers read a list row as its joined texts and find rows by content. Server records are
 * edited in place through server.find and server.list to set up a case.
 */
package com.velrotia.rhive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.velrotia.rhive.network.RequestHandler;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

/** Trainings and new-joiner tasks, from the My Robi tab against the server stand-in. */
public class TrainingTest extends ScreenTest {

    /** Signs in and opens one of My Robi's screens: the trainings' home or the new joiner's tasks. */
    private MainActivity myRobi(String username, int button) {
        // The tab goes first, because the button belongs to the screen that My Robi shows.
        MainActivity main = signIn(username);
        click(main, R.id.myRobiTab);
        click(main, button);
        return main;
    }

    /** Opens a section of the trainings' home and waits for its list. */
    private static ListView section(MainActivity main, int button, int list) {
        click(main, button);
        ListView view = main.findViewById(list);
        // The test treats a set adapter as the sign that the list has loaded.
        waitFor("the list", () -> view.getAdapter() != null);
        return view;
    }

    private static String row(ListView list, int position) {
        // A null convertView makes the adapter inflate a fresh row, so the texts come from the
        // adapter's data and not from a row on screen.
        return texts(list.getAdapter().getView(position, null, list));
    }

    /** The position of the first row whose texts hold the given text. */
    private static int find(ListView list, String text) {
        // getCount reflects any search text in effect, so only matching rows are searched.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (row(list, i).contains(text)) {
                return i;
            }
        }
        // The failure message names the missing text and the row count.
        throw new AssertionError(text + " not in " + list.getAdapter().getCount() + " rows");
    }

    private static void tapRow(ListView list, int position) {
        // Calls the list's item-click listener for that position; idling then runs what the tap
        // posts, such as a fragment change.
        shadowOf(list).performItemClick(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private static void back(MainActivity main) {
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitForToast(String text) {
        // Polls because the toast appears only after background work ends. Only the latest toast
        // is compared, so an earlier toast with the same text still passes at once.
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static Result code(String text) {
        // A QR result with the given text and no raw bytes or points, passed to handleResult the
        // way a camera scan would be.
        return new Result(text, null, null, BarcodeFormat.QR_CODE);
    }

    /** Waits for the framework alert that the screen shows, checks its message and taps OK. */
    private static void confirm(String message) {
        // The dialog must exist and show exactly this message; String.valueOf turns its
        // CharSequence, or null, into comparable text.
        waitFor("the dialog " + message, () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        // Taps OK, then idles so that the button's handler and whatever it posts run.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The same for the support library's alert (the approval screen). */
    private static void confirmSupport(String message) {
        // The support alert is not an android.app.AlertDialog, so ShadowAlertDialog cannot read
        // it. Instead it is matched by type, by being shown, and by the message appearing anywhere
        // in its window's texts.
        waitFor("the dialog " + message, () -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog
                && ShadowDialog.getLatestDialog().isShowing() && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(message));
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aRequestFromTheCalendarReachesMySupervisorWhoseApprovalBothSee() {
        MainActivity main = myRobi("rahim", R.id.trainingBtn);
        ListView calendar = section(main, R.id.calendarBtn, R.id.upcomingList);
        // Two upcoming trainings before the search. Typing SAFETY leaves one, so the search
        // ignores case.
        assertEquals(2, calendar.getAdapter().getCount());
        ((EditText) main.findViewById(R.id.searchField)).setText("SAFETY");
        assertEquals(1, calendar.getAdapter().getCount());
        // The row's texts joined with " | ": title, dates, place and category.
        assertEquals("Fire Safety | from 12 June 2026 to 13 June 2026 | Head Office, Level 3 | Safety", row(calendar, 0));

        tapRow(calendar, 0);
        assertEquals(TrainingDetailFragment.class, shown(main).getClass());
        assertEquals("from 09:30 AM to 05:00 PM", text(main, R.id.trainingTime));
        ((EditText) main.findViewById(R.id.requestNote)).setText("I run our floor's fire drills");
        // On the detail screen, requestBtn sends the request. On the trainings' home the same id
        // opens the request lists.
        click(main, R.id.requestBtn);
        // After OK, the screen goes back to the calendar.
        confirm("Request sent successfully");
        assertEquals(TrainingCalendarFragment.class, shown(main).getClass());

        // Back leaves the calendar for the trainings' home, where requestBtn opens the requester's
        // sent requests.
        back(main);
        ListView mine = section(main, R.id.requestBtn, R.id.sentRequestList);
        // Waits until the sent list holds five rows, the new request among them, still pending.
        waitFor("my requests", () -> mine.getAdapter().getCount() == 5);
        assertTrue(row(mine, find(mine, "Fire Safety")).endsWith("pending"));

        // A second window signs in as the supervisor. The same button there fills requestsList
        // with the requests awaiting that account's decision.
        MainActivity supervisor = myRobi("karim", R.id.trainingBtn);
        ListView waiting = section(supervisor, R.id.requestBtn, R.id.requestsList);
        assertEquals(2, waiting.getAdapter().getCount());
        tapRow(waiting, find(waiting, "Rahim Uddin"));
        assertEquals("Rahim Uddin sent a request for Fire Safety training.", text(supervisor, R.id.requestSummary));
        assertEquals("I run our floor's fire drills", text(supervisor, R.id.requestNote));
        click(supervisor, R.id.acceptBtn);
        confirmSupport("Sent successfully");
        ListView left = supervisor.findViewById(R.id.requestsList);
        // After accepting, the list reloads with the accepted request gone and one left.
        waitFor("the list again", () -> left.getAdapter() != null && left.getAdapter().getCount() == 1);
        assertTrue(row(left, 0).startsWith("Nadia Islam"));

        // Signing the requester in again rebuilds the sent list from the server, where that
        // request now reads accepted.
        main = myRobi("rahim", R.id.trainingBtn);
        ListView decided = section(main, R.id.requestBtn, R.id.sentRequestList);
        waitFor("my requests", () -> decided.getAdapter().getCount() == 5);
        assertTrue(row(decided, find(decided, "Fire Safety")).endsWith("accepted"));
    }

    @Test
    public void aRejectionNeedsANoteWhichTheRequesterReadsAndARepeatedRequestGetsTheServersMessage() {
        MainActivity nadia = myRobi("nadia", R.id.trainingBtn);
        ListView calendar = section(nadia, R.id.calendarBtn, R.id.upcomingList);
        tapRow(calendar, find(calendar, "Negotiation Skills"));
        click(nadia, R.id.requestBtn);
        // The server refuses a repeated request, and its message is shown as the alert text while
        // the detail screen stays.
        confirm("You have already requested this training");
        assertEquals(TrainingDetailFragment.class, shown(nadia).getClass());

        MainActivity karim = myRobi("karim", R.id.trainingBtn);
        ListView waiting = section(karim, R.id.requestBtn, R.id.requestsList);
        tapRow(waiting, find(waiting, "Nadia Islam"));
        click(karim, R.id.rejectBtn);
        // Reject opens a support alert with a note field. OK is wrapped in a runnable so it can be
        // pressed twice.
        Dialog ask = ShadowDialog.getLatestDialog();
        Runnable ok = () -> ((android.support.v7.app.AlertDialog) ask).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ok.run();
        // OK with an empty note shows a toast and leaves the dialog open.
        assertEquals("You must add a note", ShadowToast.getTextOfLatestToast());
        assertTrue(ask.isShowing());
        // The note field is the first child of the alert's custom-view frame.
        EditText note = (EditText) ((ViewGroup) ask.findViewById(android.support.v7.appcompat.R.id.custom)).getChildAt(0);
        // The note has spaces at both ends, and the requester later reads it without them.
        note.setText("  Not this quarter  ");
        ok.run();
        confirmSupport("Sent successfully");

        nadia = myRobi("nadia", R.id.trainingBtn);
        ListView mine = section(nadia, R.id.requestBtn, R.id.sentRequestList);
        int denied = find(mine, "Negotiation Skills");
        assertTrue(row(mine, denied).endsWith("denied"));
        tapRow(mine, denied);
        // Tapping a denied row opens a dialog with the note after a CRLF line break.
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Rejection Note:\r\nNot this quarter"));
    }

    @Test
    public void historySearchesAndFiltersByMonthAndYearCategoryAndCompetence() throws Exception {
        // A numeric date, as well as a spelled-out one, is found by its month.
        server.find("trainings", "_id", "t5").put("fDate", "2026-03-14").put("tDate", "2026-03-15");
        MainActivity main = myRobi("rahim", R.id.trainingBtn);
        ListView history = section(main, R.id.historyBtn, R.id.historyList);
        // Three past trainings; the text search narrows them to one.
        assertEquals(3, history.getAdapter().getCount());
        EditText search = main.findViewById(R.id.searchField);
        search.setText("room 2");
        assertEquals(1, history.getAdapter().getCount());
        search.setText("");

        // The competence filter with key "people" keeps one row.
        filter(main, R.id.competenceBtn, "people", null);
        assertEquals(1, history.getAdapter().getCount());
        assertTrue(row(history, 0).startsWith("Leading Teams |"));
        // Switching to the category filter with key SOFT replaces the competence filter and puts a
        // different training first.
        filter(main, R.id.categoryBtn, "SOFT", null);
        assertTrue(row(history, 0).startsWith("Presentation Skills |"));
        // Month filter: position 2 of the month spinner with an empty year keeps two rows, and
        // giving the year as well narrows them to one.
        filter(main, R.id.monthBtn, "", "");
        assertEquals(2, history.getAdapter().getCount());
        filter(main, R.id.monthBtn, "", "2026");
        assertTrue(row(history, 0).startsWith("Presentation Skills |"));
        assertEquals(1, history.getAdapter().getCount());
    }

    /** Opens the filter dialog, picks a filter (the radio alone leaves the list as it was), sets it and closes. */
    private static void filter(MainActivity main, int radio, String key, String year) {
        ListView history = main.findViewById(R.id.historyList);
        // The count before the radio is picked. The check after the click shows that choosing a
        // filter type alone does not refilter.
        int before = history.getAdapter().getCount();
        click(main, R.id.filterBtn);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        dialog.findViewById(radio).performClick();
        assertEquals(before, history.getAdapter().getCount());
        ((CheckBox) dialog.findViewById(R.id.filterBox)).setChecked(true);
        ((EditText) dialog.findViewById(R.id.keyField)).setText(key);
        // A null year leaves the month spinner and the year field alone. Any other year, even an
        // empty one, selects spinner position 2.
        if (year != null) {
            ((Spinner) dialog.findViewById(R.id.monthSpinner)).setSelection(2);
            ((EditText) dialog.findViewById(R.id.yearField)).setText(year);
        }
        // Closing the dialog applies the filter, as the counts after each call show.
        dialog.findViewById(R.id.closeBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void historySearchAndFilterOfflineLeaveTheEmptyList() {
        MainActivity main = myRobi("rahim", R.id.trainingBtn);
        ConnectivityManager network = context().getSystemService(ConnectivityManager.class);
        // With no active network the history button shows a toast and loads nothing. The search
        // text and the filter dialog then also leave the list without an adapter.
        shadowOf(network).setActiveNetworkInfo(null);
        click(main, R.id.historyBtn);
        assertEquals("Network unavailable", ShadowToast.getTextOfLatestToast());
        ((EditText) main.findViewById(R.id.searchField)).setText("safety");
        click(main, R.id.filterBtn);
        ShadowDialog.getLatestDialog().findViewById(R.id.closeBtn).performClick();
        assertEquals(null, ((ListView) main.findViewById(R.id.historyList)).getAdapter());
    }

    @Test
    public void theOngoingTrainingsAttendanceIsScannedThenItsSurveyTaken() {
        // signInWindow keeps the controller, so the window can be paused, stopped and restarted
        // around the scanner.
        ActivityController<MainActivity> window = signInWindow("rahim", "rahim1234");
        MainActivity main = window.get();
        click(main, R.id.myRobiTab);
        click(main, R.id.trainingBtn);
        click(main, R.id.ongoingBtn);
        waitFor("the ongoing training", () -> text(main, R.id.trainingTitle).equals("Customer Service Excellence"));
        assertEquals("The attendance time is from 09:00 AM to 10:00 AM", text(main, R.id.attendanceTimeText));
        // The survey button stays hidden until attendance is recorded.
        assertEquals(View.GONE, main.findViewById(R.id.surveyBtn).getVisibility());

        click(main, R.id.attendanceBtn);
        // The attendance button starts the scanner with the training's id in "id"; the window is
        // then paused and stopped, as leaving it for the scanner would.
        Intent scan = shadowOf(main).getNextStartedActivity();
        assertEquals("t6", scan.getStringExtra("id"));
        window.pause().stop();
        SimpleScannerActivity scanner = open(SimpleScannerActivity.class, scan);
        // A code for a different training shows a toast and keeps the scanner open. The matching
        // code records attendance and finishes the scanner.
        scanner.handleResult(code("CSE-2025-ATTEND"));
        waitForToast("This code is not for this training");
        assertFalse(scanner.isFinishing());
        scanner.handleResult(code("CSE-2026-ATTEND"));
        waitFor("attendance", scanner::isFinishing);
        assertEquals("Attendance recorded", ShadowToast.getTextOfLatestToast());

        // Restarting and resuming reloads the screen, which now shows the survey button instead of
        // the attendance button.
        window.restart().start().resume();
        waitFor("the survey", () -> main.findViewById(R.id.surveyBtn).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, main.findViewById(R.id.attendanceBtn).getVisibility());
        click(main, R.id.surveyBtn);
        WebView web = main.findViewById(R.id.surveyWeb);
        // Reporting progress 40 through the chrome client acts like a half-loaded page, and the
        // screen shows a loading dialog at that point.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 40);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        String page = shadowOf(web).getLastLoadedUrl();
        assertTrue(page.startsWith(Utils.baseURL + "/training-survey/t6?token="));
        // Robolectric's WebView only records the URL, so the survey page is fetched and answered
        // directly over HTTP from the server.
        assertTrue(new RequestHandler().performRequest(page).contains("How useful was this training?"));
        HashMap<String, String> answers = new HashMap<>();
        answers.put("rating", "5");
        // Posting a rating marks the survey as taken; one query parameter is removed from the URL
        // first.
        new RequestHandler().performRequest(page.replace("&timezoneOffset=-360", ""), answers);

        back(main);
        // Back removes the survey page, and the dialog shown for it must close with it.
        assertFalse("the page's dialog goes with the page", loading.isShowing());
        // optionalLabel appearing shows that the screen reloaded and found the survey taken.
        waitFor("taken", () -> main.findViewById(R.id.optionalLabel).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, main.findViewById(R.id.attendanceBtn).getVisibility());
    }

    @Test
    public void withoutAnOngoingTrainingOrTheServerTheScreensSaySo() {
        MainActivity main = myRobi("nadia", R.id.trainingBtn);
        click(main, R.id.ongoingBtn);
        // For an account with no ongoing training, the label shows and the attendance button stays
        // hidden.
        waitFor("no training", () -> main.findViewById(R.id.noTrainingLabel).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, main.findViewById(R.id.attendanceBtn).getVisibility());

        // With the server stopped, the scanner's request fails: it toasts and stays open, and so
        // does a task video's completion.
        server.stop();
        SimpleScannerActivity scanner = open(SimpleScannerActivity.class,
                new Intent(context(), SimpleScannerActivity.class).putExtra("id", "t6").putExtra("type", "training"));
        scanner.handleResult(code("CSE-2026-ATTEND"));
        waitForToast("Failed. Please try again later");
        assertFalse(scanner.isFinishing());
        TaskVideoActiivty video = open(TaskVideoActiivty.class,
                new Intent(context(), TaskVideoActiivty.class).putExtra("id", "nj2").putExtra("name", "Visit the IT desk"));
        // The earlier toast had the same text, so without the reset waitForToast would pass before
        // the video's own request failed.
        ShadowToast.reset();
        video.findViewById(R.id.completeButton).performClick();
        waitForToast("Failed. Please try again later");
        assertFalse(video.isFinishing());
    }

    @Test
    public void anOngoingTrainingThatEndsHidesItsAttendance() throws Exception {
        ActivityController<MainActivity> window = signInWindow("rahim", "rahim1234");
        MainActivity main = window.get();
        click(main, R.id.myRobiTab);
        click(main, R.id.trainingBtn);
        click(main, R.id.ongoingBtn);
        // awaitTasks lets the screen's load and the results it posts finish before the attendance
        // button is checked.
        awaitTasks();
        assertEquals(View.VISIBLE, main.findViewById(R.id.attendanceBtn).getVisibility());

        server.find("trainings", "_id", "t6").put("status", "completed");
        // Pausing and resuming makes the screen load the training again, and the server now
        // reports it as completed.
        window.pause().resume();
        awaitTasks();
        assertEquals(View.VISIBLE, main.findViewById(R.id.noTrainingLabel).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.attendanceBtn).getVisibility());
    }

    @Test
    public void aTrainingWithoutATimeShowsAndARequestWithoutAReplyFails() throws Exception {
        // Removing fTime leaves the start time blank, hence the two spaces in "from  to 05:00 PM".
        server.find("trainings", "_id", "t1").remove("fTime");
        MainActivity main = myRobi("rahim", R.id.trainingBtn);
        // The calendar button is tapped once without idling and then again inside section, and a
        // single calendar screen still shows its two rows.
        main.findViewById(R.id.calendarBtn).performClick();
        ListView calendar = section(main, R.id.calendarBtn, R.id.upcomingList);
        assertEquals(TrainingCalendarFragment.class, shown(main).getClass());
        assertEquals(2, calendar.getAdapter().getCount());

        tapRow(calendar, find(calendar, "Fire Safety"));
        assertEquals("from  to 05:00 PM", text(main, R.id.trainingTime));
        // Stopping the server makes the request fail, and the failure alert leaves the detail
        // screen shown.
        server.stop();
        click(main, R.id.requestBtn);
        confirm("Sending failed. Please try again after a while.");
        assertEquals(TrainingDetailFragment.class, shown(main).getClass());
    }

    @Test
    public void pullingTheRequestsAgainShowsTheNewOnesAndOfflineKeepsThem() throws Exception {
        MainActivity karim = myRobi("karim", R.id.trainingBtn);
        ListView waiting = section(karim, R.id.requestBtn, R.id.requestsList);
        awaitTasks();
        // Before the new request is added, the supervisor sees one request awaiting a decision.
        assertEquals(1, waiting.getAdapter().getCount());
        // A new request record is added on the server, so the next pull should show two.
        server.list("trainingAttendees").put(new JSONObject().put("_id", "a6").put("training", "t1")
                .put("requester", "103").put("rNote", "").put("rDate", "4 May 2026"));
        // pull calls the refresh listener directly. awaitBackground lets the load finish without
        // posting its result, relayout then makes the ListView check its rows while the adapter
        // still holds the old data, and awaitTasks delivers the result.
        pull(karim.getWindow().getDecorView());
        awaitBackground();
        relayout(waiting);
        awaitTasks();
        // The list is found again by id, so the check holds for whichever ListView the screen
        // shows now.
        ListView again = karim.findViewById(R.id.requestsList);
        assertEquals(2, again.getAdapter().getCount());

        // Offline, the pull must keep the two rows; relayout would throw if they had changed
        // without the adapter saying so.
        shadowOf(context().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        pull(karim.getWindow().getDecorView());
        relayout(again);
        assertEquals(2, again.getAdapter().getCount());
    }

    /** Opens a screen and turns the window, as a rotation does, while the server holds its load. */
    private void turnWhileLoading(String username, int... buttons) {
        ActivityController<MainActivity> window = signInWindow(username, username + "1234");
        click(window.get(), R.id.myRobiTab);
        Dialog loading;
        // The server holds back its answers while this lock is held, so each loading dialog is
        // still showing when the window is recreated.
        synchronized (server) {
            for (int button : buttons) {
                click(window.get(), button);
            }
            loading = ShadowDialog.getLatestDialog();
            assertTrue(loading.isShowing());
            window.recreate();
        }
        // The old window's dialog must be dismissed. awaitTasks then lets the held-back results
        // arrive after the rebuild, where they must not crash.
        assertFalse("the dialog goes with the old window", loading.isShowing());
        awaitTasks();
    }

    @Test
    public void screensTurnedWhileTheyLoadLeaveNoDialogAndDoNotCrash() {
        // Each call signs in again and rebuilds one screen that loads: the new joiner's tasks,
        // then history, calendar, requests and the ongoing training.
        turnWhileLoading("rahim", R.id.newJoinerBtn);
        turnWhileLoading("rahim", R.id.trainingBtn, R.id.historyBtn);
        turnWhileLoading("rahim", R.id.trainingBtn, R.id.calendarBtn);
        turnWhileLoading("karim", R.id.trainingBtn, R.id.requestBtn);
        turnWhileLoading("rahim", R.id.trainingBtn, R.id.ongoingBtn);
    }

    @Test
    public void aNewJoinersScannedTaskIsCompletedFromItsVideoAndTheBadgeShows() {
        MainActivity main = myRobi("rahim", R.id.newJoinerBtn);
        ListView tasks = main.findViewById(R.id.taskList);
        // Two tasks: the second shows the undone tick, and no badge shows yet.
        waitFor("the tasks", () -> tasks.getAdapter().getCount() == 2);
        assertEquals(R.drawable.right_undone, tick(tasks, 1));
        assertEquals(View.GONE, main.findViewById(R.id.badgeContainer).getVisibility());

        tapRow(tasks, 1);
        assertEquals("Visit the IT desk", text(main, R.id.taskName));
        click(main, R.id.scanBtn);
        SimpleScannerActivity scanner = next(main, SimpleScannerActivity.class);
        // Scanning the task's own id finishes the scanner at once, sets "scanned" in MyPref, and
        // starts the task's video screen.
        scanner.handleResult(code("nj2"));
        assertTrue(scanner.isFinishing());
        assertTrue(context().getSharedPreferences("MyPref", Context.MODE_PRIVATE).getBoolean("scanned", false));
        TaskVideoActiivty video = next(scanner, TaskVideoActiivty.class);
        assertEquals("Visit the IT desk", ((TextView) video.findViewById(R.id.taskName)).getText().toString());
        video.findViewById(R.id.completeButton).performClick();
        // Completion is posted to the server, so the test waits for the video screen to finish.
        waitFor("completion", video::isFinishing);

        back(main);
        ListView again = main.findViewById(R.id.taskList);
        // Back to the task list, which reloads; the badge then shows and the second task's tick
        // changes to done.
        waitFor("the badge", () -> main.findViewById(R.id.badgeContainer).getVisibility() == View.VISIBLE);
        assertEquals(R.drawable.right, tick(again, 1));
    }

    private static int tick(ListView tasks, int position) {
        ImageView tick = tasks.getAdapter().getView(position, null, tasks).findViewById(R.id.taskTick);
        // getCreatedFromResId gives the drawable resource the tick image was made from, for
        // comparison with the R.drawable ids.
        return shadowOf(tick.getDrawable()).getCreatedFromResId();
    }
}
