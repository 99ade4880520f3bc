/*
 * Robolectric tests for the HR screens behind R.id.myRobiTab: leave and overtime requests with
 * their approvals, the timing page, PMS with its mid-term review, and reimbursement. Many tests
 * switch roles: an employee sends a request, "karim" accepts or rejects it, and the employee signs
 * in again to see the new status, all against the same server data. Loads run in the background,
 * so helpers wait until each progress dialog has closed, or until the next dialog that is not a
 * ProgressDialog appears, before reading any text. Other tests destroy a window or a MidReview
 * activity mid-load and check that its progress dialogs are no longer showing.
 */
package com.velrotia.rhive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velrotia.rhive.network.RequestHandler;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Supplier;

/** Leave, overtime, timing, PMS with its mid-term review, and reimbursement, from My Robi. */
public class HrTest extends ScreenTest {

    /**
     * Formatted like the list rows, with no leading zero on the day, the full English month name
     * and a four-digit year; requests made in a test show this as their date.
     */
    private static final String TODAY = LocalDate.now().format(DateTimeFormatter.ofPattern("d MMMM yyyy", Locale.ENGLISH));

    /** Signs in, opens My Robi and taps one of its buttons; returns the screen it shows. */
    @SuppressWarnings("unchecked")
    private <T extends Fragment> T robi(String username, int button) {
        MainActivity main = signIn(username);
        click(main, R.id.myRobiTab);
        click(main, button);
        // The cast is unchecked, so a wrong T fails with a ClassCastException where the caller
        // assigns the result.
        return (T) shown(main);
    }

    /** Waits until each progress dialog that the screen opened has closed. */
    @SafeVarargs
    private static void loaded(String what, Supplier<Dialog>... dialogs) {
        waitFor(what, () -> {
            for (Supplier<Dialog> d : dialogs) {
                // Each supplier is read again on every poll, so a dialog the screen has not
                // created yet (null) or creates later is still waited for.
                if (d.get() == null || d.get().isShowing()) {
                    return false;
                }
            }
            return true;
        });
        // One more second of main looper time lets work posted after the dialogs closed, such as
        // filling the lists, run before the asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The message of the dialog that shows once the work's progress dialog has gone, or all its texts. */
    private static String shownDialog(String what) {
        // The progress dialog is skipped so the text comes from the result dialog that replaces
        // it.
        waitFor(what, () -> dialog() != null && dialog().isShowing() && !(dialog() instanceof ProgressDialog));
        View message = dialog().findViewById(android.R.id.message);
        // Without a message view, every text of the window is returned, which is why the detail
        // checks end with the button label " | OK".
        return texts(message != null ? message : dialog().getWindow().getDecorView());
    }

    private static void ok() {
        ((android.support.v7.app.AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void pickDate(Activity a, int field, int year, int month, int day) {
        click(a, field);
        DatePickerDialog picker = (DatePickerDialog) dialog();
        // Months are passed from 1 and DatePicker counts from 0, so 4 selects index 3, which is
        // April.
        picker.updateDate(year, month - 1, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void pickTime(Activity a, int field, int hour, int minute) {
        click(a, field);
        TimePickerDialog picker = (TimePickerDialog) dialog();
        picker.updateTime(hour, minute);
        // Unlike pickDate, this does not idle the looper; the hour totals are read straight after.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static void type(Activity a, int field, String text) {
        ((EditText) a.findViewById(field)).setText(text);
    }

    /**
     * Depth-first search that returns the first view of the type in child order, or null.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The page the stand-in serves for a url that a WebView of the app loads. */
    private static String page(String url) {
        return new RequestHandler().performRequest(url);
    }

    /** Copies the first request of a list in the stand-in's data as one more. */
    private void oneMore(String requests) throws Exception {
        // Round-tripping through JSON text gives an independent copy; the new _id "399" makes it a
        // separate request.
        server.list(requests).put(new JSONObject(server.list(requests).getJSONObject(0).toString()).put("_id", "399"));
    }

    /** Opens a My Robi screen as karim and closes its window while its loads are on their way, as turning the device does. */
    private Fragment leftWhileLoading(int button) {
        ActivityController<MainActivity> window = signInWindow("karim", "karim1234");
        click(window.get(), R.id.myRobiTab);
        window.get().findViewById(button).performClick();
        // Pending transactions are run at once so the fragment is in content_frame before it is
        // read.
        window.get().getFragmentManager().executePendingTransactions();
        Fragment screen = window.get().getFragmentManager().findFragmentById(R.id.content_frame);
        // The window goes through pause, stop and destroy while its loads are still on their way,
        // and awaitTasks then lets them finish on a destroyed window.
        window.pause().stop().destroy();
        awaitTasks();
        return screen;
    }

    @Test
    public void myRobiScreensClosedWhileLoadingCloseTheirDialogs() {
        assertFalse(((LeaveListFragment) leftWhileLoading(R.id.leaveBtn)).pDialog.isShowing());
        OvertimeListFragment overtime = (OvertimeListFragment) leftWhileLoading(R.id.overtimeBtn);
        assertFalse(overtime.pDialog.isShowing() || overtime.pDialog2.isShowing());
        assertFalse(((PmsFragment) leftWhileLoading(R.id.pmsdevBtn)).pDialog.isShowing());
    }

    private LeaveListFragment leaves(String username) {
        LeaveListFragment list = robi(username, R.id.leaveBtn);
        loaded("leave lists", () -> list.pDialog);
        return list;
    }

    private OvertimeListFragment overtime(String username) {
        OvertimeListFragment list = robi(username, R.id.overtimeBtn);
        loaded("overtime lists", () -> list.pDialog, () -> list.pDialog2);
        return list;
    }

    @Test
    public void leaveRequestShowsPendingForBothAndARejectionWithItsNote() {
        LeaveListFragment list = leaves("rahim");
        // rahim starts with no sent leave requests.
        assertEquals(List.of(), rows(list.sentRequestList));
        Activity main = list.getActivity();

        click(main, R.id.fab);
        assertTrue(shown(main) instanceof leaveRequest);
        leaveRequest form = (leaveRequest) shown(main);
        assertEquals(List.of("Casual", "Sick", "Annual"), List.of(form.leaveTypeSpinner.getItemAtPosition(0),
                form.leaveTypeSpinner.getItemAtPosition(1), form.leaveTypeSpinner.getItemAtPosition(2)));
        // Index 2 is "Annual", the type the approval summary later names.
        form.leaveTypeSpinner.setSelection(2);
        pickDate(main, R.id.leaveStartDate, 2026, 4, 6);
        pickDate(main, R.id.leaveEndDate, 2026, 4, 8);
        type(main, R.id.leaveNote, "Family visit");
        click(main, R.id.leaveSendBtn);
        assertEquals("Your leave request has been sent successfully", shownDialog("sent"));
        ok();
        // After OK the form closes and the same list instance shows again and reloads.
        assertTrue(shown(main) == list);
        loaded("reloaded list", () -> list.pDialog);
        assertEquals(List.of(TODAY + " | pending"), rows(list.sentRequestList));

        LeaveListFragment boss = leaves("karim");
        assertEquals(List.of("Rahim Uddin | " + TODAY), rows(boss.pendingRequestList));
        boss.pendingRequestList.performItemClick(null, 0, 0);
        LeaveApprovalFragment approval = (LeaveApprovalFragment) shown(boss.getActivity());
        // A start on the 6th and an end on the 8th count as 3 days, both ends included.
        assertEquals("sent a leave request of type 'Annual' for 3 days", approval.requestSumm.getText().toString());
        assertEquals("Family visit", approval.requestNote.getText().toString());

        click(boss.getActivity(), R.id.rejectBtn);
        android.support.v7.app.AlertDialog noteDialog = (android.support.v7.app.AlertDialog) dialog();
        noteDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // OK with an empty note shows a toast and leaves the note dialog open.
        assertEquals("You must add a note", ShadowToast.getTextOfLatestToast());
        assertTrue(noteDialog.isShowing());
        // The note field is found by type because the dialog's layout is searched from its decor
        // view.
        find(noteDialog.getWindow().getDecorView(), EditText.class).setText("Month-end closing");
        noteDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("Sent successfully", shownDialog("decision"));
        ok();
        loaded("approver's list", () -> boss.pDialog);
        // A decided request no longer appears among the approver's pending requests.
        assertEquals(List.of(), rows(boss.pendingRequestList));

        LeaveListFragment mine = leaves("rahim");
        assertEquals(List.of(TODAY + " | denied"), rows(mine.sentRequestList));
        // Denied status text uses the primary color.
        assertEquals(main.getResources().getColor(R.color.colorPrimary), ((TextView) mine.sentRequestList.getAdapter()
                .getView(0, null, mine.sentRequestList).findViewById(R.id.statusText)).getCurrentTextColor());
        mine.sentRequestList.performItemClick(null, 0, 0);
        assertEquals("You made a request for Annual of 3 days from 2026-04-06 to 2026-04-08\r\n\r\nRejection Note:\r\nMonth-end closing | OK",
                shownDialog("detail"));
    }

    @Test
    public void leaveListsRefreshInPlaceWithOneEmptyMessage() throws Exception {
        LeaveListFragment list = leaves("nadia");
        // nadia's single sent request gets a copy, so the pull must show two rows.
        oneMore("leaveRequests");
        pull(list);
        awaitBackground();
        relayout(list.sentRequestList);
        awaitTasks();
        assertEquals(List.of("3 March 2026 | denied", "3 March 2026 | denied"), rows(list.sentRequestList));
        pull(list);
        awaitTasks();
        // The second pull must leave exactly one "No requests to show" text in the container, not
        // one per load.
        assertEquals("No requests to show", texts(list.sentReqListContainer));
    }

    @Test
    public void leaveFormShowsTheServersRefusalAndStays() throws Exception {
        LeaveListFragment list = leaves("rahim");
        Activity main = list.getActivity();
        click(main, R.id.fab);
        pickDate(main, R.id.leaveStartDate, 2026, 4, 8);
        // The end date is earlier than the start date; the refusal comes back from the server as a
        // dialog.
        pickDate(main, R.id.leaveEndDate, 2026, 4, 6);
        type(main, R.id.leaveNote, "Trip");
        click(main, R.id.leaveSendBtn);
        assertEquals("The end date is before the start date", shownDialog("refusal"));
        ok();
        assertTrue(shown(main) instanceof leaveRequest);
        // The refused request is not stored, so only the one seeded request remains.
        assertEquals(1, server.list("leaveRequests").length());
    }

    @Test
    public void overtimeRequestIsApprovedAndItsStatusChangesForBoth() throws Exception {
        OvertimeListFragment list = overtime("nadia");
        assertEquals(List.of("10 March 2026 | accepted"), rows(list.sentOtList));
        Activity main = list.getActivity();

        click(main, R.id.otFab);
        OvertimeRequest form = (OvertimeRequest) shown(main);
        pickDate(main, R.id.otDate, 2026, 4, 2);
        pickTime(main, R.id.otStartTime, 9, 0);
        pickTime(main, R.id.otEndTime, 19, 45);
        // 9:00 to 19:45 is 10.75 hours, and 10.75 - 8.5 gives 2.25 hours of overtime.
        assertEquals("2.25 hour(s)", form.otTotalHours.getText().toString());
        type(main, R.id.otLeaveNote, "Release night");
        click(main, R.id.otSendBtn);
        assertEquals("Your overtime request has been sent successfully", shownDialog("sent"));
        ok();
        loaded("reloaded list", () -> list.pDialog, () -> list.pDialog2);
        // The new request follows the existing accepted one and carries today's date.
        assertEquals(List.of("10 March 2026 | accepted", TODAY + " | pending"), rows(list.sentOtList));
        list.sentOtList.performItemClick(null, 1, 1);
        assertEquals("You made an overtime request of 2.25 hours for 2026-04-02 | OK", shownDialog("detail"));

        OvertimeListFragment boss = overtime("karim");
        assertEquals(List.of("Nadia Islam | " + TODAY), rows(boss.pendingOtList));
        boss.pendingOtList.performItemClick(null, 0, 0);
        OvertimeApprovalFragment approval = (OvertimeApprovalFragment) shown(boss.getActivity());
        assertEquals("sent you an overtime request of 2.25 hours", approval.requestSumm.getText().toString());
        click(boss.getActivity(), R.id.acceptBtn);
        assertEquals("Sent successfully", shownDialog("decision"));
        ok();
        loaded("approver's list", () -> boss.pDialog, () -> boss.pDialog2);
        assertEquals(List.of(), rows(boss.pendingOtList));

        // After karim accepts it, nadia's second request shows as accepted.
        assertEquals(List.of("10 March 2026 | accepted", TODAY + " | accepted"), rows(overtime("nadia").sentOtList));
    }

    @Test
    public void overtimeWithoutOvertimeSendsNoOldFigureAndBandsAToDAreRefused() throws Exception {
        OvertimeListFragment list = overtime("nadia");
        Activity main = list.getActivity();
        click(main, R.id.otFab);
        OvertimeRequest form = (OvertimeRequest) shown(main);
        pickDate(main, R.id.otDate, 2026, 4, 2);
        pickTime(main, R.id.otStartTime, 9, 0);
        pickTime(main, R.id.otEndTime, 19, 0);
        // 9:00 to 19:00 is 10 hours, which is 1.5 over 8.5.
        assertEquals("1.5 hour(s)", form.otTotalHours.getText().toString());
        pickTime(main, R.id.otEndTime, 17, 29);
        // 9:00 to 17:29 is under 8.5 hours, so there is no overtime to show.
        assertEquals("N/A", form.otTotalHours.getText().toString());
        pickTime(main, R.id.otEndTime, 17, 45);
        // 9:00 to 17:45 is 8.75 hours, which gives 0.25.
        assertEquals("0.25 hour(s)", form.otTotalHours.getText().toString());
        pickTime(main, R.id.otEndTime, 17, 0);
        type(main, R.id.otLeaveNote, "Short day");
        click(main, R.id.otSendBtn);
        // 9:00 to 17:00 is only 8 hours; the form still sends it and the server refuses it, so the
        // earlier 0.25 figure must not be sent.
        assertEquals("There is no overtime beyond 8.5 hours in this request", shownDialog("refusal"));
        ok();
        assertEquals(1, server.list("otRequests").length());

        type(main, R.id.otLeaveNote, "");
        click(main, R.id.otSendBtn);
        // An empty note is caught before sending, with a toast.
        assertEquals("Note field empty", ShadowToast.getTextOfLatestToast());

        // A reply that is not JSON, such as an error page, is a failure.
        Object sent = server.data.get("otRequests");
        server.data.put("otRequests", "down");
        type(main, R.id.otLeaveNote, "Short day");
        // A valid 1.5-hour request, so the failure dialog comes from the reply and not from the
        // hours.
        pickTime(main, R.id.otEndTime, 19, 0);
        click(main, R.id.otSendBtn);
        assertEquals("Sending failed. Please try again after a while", shownDialog("failure"));
        ok();
        assertTrue(shown(main) instanceof OvertimeRequest);
        // The saved requests are put back before the next sign-in reads them.
        server.data.put("otRequests", sent);

        OvertimeListFragment banded = overtime("rahim");
        click(banded.getActivity(), R.id.otFab);
        // rahim is refused before the form opens, and the list stays shown.
        assertEquals("Sorry, you are not eligible for an overtime request",
                ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        assertTrue(shown(banded.getActivity()) == banded);
    }

    @Test
    public void overtimeListsRefreshInPlaceWithOneEmptyMessage() throws Exception {
        OvertimeListFragment list = overtime("nadia");
        oneMore("otRequests");
        pull(list);
        awaitBackground();
        relayout(list.sentOtList);
        awaitTasks();
        assertEquals(List.of("10 March 2026 | accepted", "10 March 2026 | accepted"), rows(list.sentOtList));
        pull(list);
        awaitTasks();
        assertEquals("No requests to show", texts(list.appListContainer));
    }

    @Test
    public void approvalThatCannotReachTheServerStaysOpen() throws Exception {
        // Making the first request pending again gives karim one to approve.
        server.list("otRequests").getJSONObject(0).put("currentStatus", "pending");
        OvertimeListFragment again = overtime("karim");
        again.pendingOtList.performItemClick(null, 0, 0);
        Fragment approval = shown(again.getActivity());
        // With the server stopped, accepting cannot reach it, and the approval screen must stay
        // open behind the failure dialog.
        server.stop();
        click(again.getActivity(), R.id.acceptBtn);
        assertEquals("Unable to send approval", shownDialog("failure"));
        ok();
        assertTrue(shown(again.getActivity()) == approval);
    }

    @Test
    public void timingShowsTheProductivityPage() {
        TimingLeaveFragment timing = robi("rahim", R.id.timingBtn);
        String url = shadowOf(timing.web).getLastLoadedUrl();
        // The timing WebView loads the productivity path with the fragment's token.
        assertEquals(Utils.baseURL + "/productivity?token=" + timing.token, url);
        String page = page(url);
        // The page is requested again to check it holds rahim's timing table row.
        assertTrue(page, page.contains("Timing of Rahim Uddin") && page.contains("<td>2026-03-10</td><td>08:55</td><td>17:48</td><td>8h 53m</td>"));
    }

    private PmsFragment pms(String username) {
        PmsFragment pms = robi(username, R.id.pmsdevBtn);
        loaded("PMS", () -> pms.pDialog);
        return pms;
    }

    @Test
    public void pmsShowsTheReviewedSheetAndOneItemAndOpensMyReviewPage() throws Exception {
        // Clearing one item's supervisor mid-review must not stop the sheet from showing.
        server.list("midReviews").getJSONObject(0).getJSONObject("firstItem").getJSONObject("item2")
                .put("supervisorMidReview", JSONObject.NULL);
        PmsFragment pms = pms("rahim");
        assertEquals(List.of("Business goals", "Billing migration", "Uptime"), rows(pms.pmsList));
        View footer = pms.pmsList.getAdapter().getView(pms.pmsList.getCount() - 1, null, pms.pmsList);
        // The footer joins the DGP and RGP texts.
        assertEquals("DGP: Deliver the billing migration | RGP: Keep uptime above 99.9%", texts(footer));

        View item = pms.pmsList.getAdapter().getView(2, null, pms.pmsList);
        // Position 2 opens the single view of the "Billing migration" item with its targets,
        // ratings and comments.
        pms.pmsList.performItemClick(item, 2, 2);
        PmsSingleFragment single = (PmsSingleFragment) shown(pms.getActivity());
        assertEquals("Business goals | Billing migration | Target | 100% | Floor | 80% | Ceiling | 110% | Supervisor rating"
                        + " | 3 - VERY GOOD | Supervisor comment | On track, watch the last system | My comment | Two of three systems moved",
                texts(single.getView()));
        pms.getActivity().onBackPressed();
        // Coming back reloads the PMS screen, so its progress dialog is waited for again.
        loaded("PMS again", () -> pms.pDialog);

        assertEquals(View.VISIBLE, pms.reviewBtn.getVisibility());
        pms.reviewBtn.performClick();
        MidreviewFragment review = (MidreviewFragment) shown(pms.getActivity());
        loaded("reviewees", () -> review.pDialog);
        assertEquals("Ends on 2026-06-30", review.reviewEnd.getText().toString());
        assertEquals(List.of(), rows(review.pendingRequestList));
        pull(review);
        awaitTasks();
        // An empty pull must show a single "No requests to show" text.
        assertEquals("No requests to show", texts(review.pendingReqListContainer));
        review.reviewBtn.performClick();
        MidReview web = next(review.getActivity(), MidReview.class);
        String url = shadowOf(web.web).getLastLoadedUrl();
        // The own-review URL carries the review id, the timezone offset and the review screen's
        // token.
        assertEquals(Utils.baseURL + "/my-performance?reviewId=501&timezoneOffset=-360&token=" + review.token, url);
        assertTrue(page(url).contains("My mid-term review"));
    }

    @Test
    public void supervisorReviewsFromTheListAndASheetWithoutReviewsShows() {
        PmsFragment boss = pms("karim");
        // karim has no sheet rows of his own but still gets the review button.
        assertEquals(List.of(), rows(boss.pmsList));
        assertEquals(View.VISIBLE, boss.reviewBtn.getVisibility());
        boss.reviewBtn.performClick();
        MidreviewFragment review = (MidreviewFragment) shown(boss.getActivity());
        loaded("reviewees", () -> review.pDialog);
        // On the mid-review screen karim reviews from the reviewee list, so his own review button
        // is hidden.
        assertEquals(View.GONE, review.reviewBtn.getVisibility());
        assertEquals(List.of("Rahim Uddin"), rows(review.pendingRequestList));
        review.pendingRequestList.performItemClick(null, 0, 0);
        MidReview web = next(review.getActivity(), MidReview.class);
        String url = shadowOf(web.web).getLastLoadedUrl();
        // The reviewee's id, the same "101" that the reimbursement test expects for rahim, is part
        // of the path.
        assertEquals(Utils.baseURL + "/individual-performance/101?reviewId=501&timezoneOffset=-360&token=" + review.token, url);
        assertTrue(page(url).contains("Mid-term review of Rahim Uddin"));

        PmsFragment pms = pms("nadia");
        assertEquals(List.of("Business goals", "Campaign reach"), rows(pms.pmsList));
        View footer = pms.pmsList.getAdapter().getView(pms.pmsList.getCount() - 1, null, pms.pmsList);
        assertEquals("DGP: Launch the spring campaign", texts(footer));
        // nadia has a sheet but no review button.
        assertEquals(View.GONE, pms.reviewBtn.getVisibility());
    }

    @Test
    public void reviewRowsOutliveARefreshOfflineAndScreensClosedWhileLoadingCloseTheirDialogs() {
        ActivityController<MainActivity> window = signInWindow("karim", "karim1234");
        click(window.get(), R.id.myRobiTab);
        click(window.get(), R.id.pmsdevBtn);
        PmsFragment pms = (PmsFragment) shown(window.get());
        loaded("PMS", () -> pms.pDialog);
        pms.reviewBtn.performClick();
        MidreviewFragment review = (MidreviewFragment) shown(window.get());
        loaded("reviewees", () -> review.pDialog);
        ConnectivityManager network = context().getSystemService(ConnectivityManager.class);
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        pull(review);
        // A pull while offline must leave the reviewee rows in place, since tapping row 0 still
        // starts the review page.
        shadowOf(network).setActiveNetworkInfo(online);
        review.pendingRequestList.performItemClick(null, 0, 0);
        android.content.Intent tapped = shadowOf(window.get()).getNextStartedActivity();
        assertEquals(Utils.baseURL + "/individual-performance/101?reviewId=501&timezoneOffset=-360&token=" + review.token,
                tapped.getStringExtra("url"));

        ActivityController<MidReview> page = Robolectric.buildActivity(MidReview.class, tapped).setup();
        // Progress at 30 shows MidReview's progress dialog, and destroying the activity must
        // dismiss it.
        shadowOf(page.get().web).getWebChromeClient().onProgressChanged(page.get().web, 30);
        assertTrue(page.get().progressDialog.isShowing());
        page.pause().stop().destroy();
        assertFalse(page.get().progressDialog.isShowing());

        pull(review);
        // The window is destroyed while the second pull is on its way, and the review screen's
        // dialog must not be left showing.
        window.pause().stop().destroy();
        awaitTasks();
        assertFalse(review.pDialog.isShowing());
    }

    @Test
    public void reimbursementIsSentForBandsAToDOnly() throws Exception {
        TransportFragment claim = robi("rahim", R.id.reimburseBtn);
        Activity main = claim.getActivity();
        assertEquals("Fuel", claim.itemSpinner.getItemAtPosition(0));
        click(main, R.id.reimburseAddBtn);
        // Adding an item without an amount is refused with a toast.
        assertEquals("Amount field empty", ShadowToast.getTextOfLatestToast());
        type(main, R.id.reimburseAmount, "500");
        click(main, R.id.reimburseAddBtn);
        claim.itemSpinner.setSelection(1);
        type(main, R.id.reimburseAmount, "120.50");
        click(main, R.id.reimburseAddBtn);
        // The amount keeps its typed form, "120.50" rather than a parsed number.
        assertEquals(List.of("Fuel | 500", "Parking | 120.50"), rows(claim.itemList));
        click(main, R.id.reimburseSendBtn);
        assertEquals("Your reimbursement request has been sent successfully", shownDialog("sent"));
        ok();
        JSONObject sent = server.list("reimbursements").getJSONObject(0);
        assertEquals("101", sent.getString("employeeId"));
        // 500 + 120.50 gives 620.50, sent as text with two decimals.
        assertEquals("620.50", sent.getString("total"));
        // After the success OK, the My Robi screen shows again.
        assertTrue(shown(main) instanceof MyRobiFragment);

        MainActivity other = signIn("nadia");
        click(other, R.id.myRobiTab);
        click(other, R.id.reimburseBtn);
        // nadia is refused before the reimbursement form opens.
        assertEquals("Sorry, you are not eligible for this option",
                ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        assertTrue(shown(other) instanceof MyRobiFragment);
    }
}
