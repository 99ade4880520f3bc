/*
 * Checks the More tab's screens end to end: password change, news feeds and timeline, forums and
 * groups, surveys, links to other apps, and the step counter. Each test signs in, opens More and
 * presses buttons, then reads the shown fragment, the list rows, the dialogs and the toasts. Where
 * the app writes data, the test reads it back from the fake server or the default preferences. The
 * list helpers wait until an adapter holds the expected number of rows before they build a row, so
 * background loads can finish first.
 */
package com.velrotia.rhive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velrotia.rhive.network.RequestHandler;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowToast;

/** The More tab's change password, news, communication, surveys, other apps and fitness. */
public class MoreTest extends ScreenTest {

    /**
     * Signs the user in and switches to the More tab, where every test here starts except the
     * notification one.
     */
    private MainActivity more(String username) {
        MainActivity main = signIn(username);
        click(main, R.id.moreTab);
        return main;
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Reads a TextView's text below the given parent; a wrong id or a non-TextView fails here.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The list's row, as the list's adapter draws it, once the list holds count rows. */
    private static View row(ListView list, int count, int position) {
        waitFor(count + " rows", () -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        // Passing null as the convertView makes the adapter inflate a fresh row, so the row can be
        // read without the list having been laid out.
        return list.getAdapter().getView(position, null, list);
    }

    private static void tap(ListView list, int position) {
        // The row is built anew rather than taken from the list's children, and the position is
        // also passed as the item id; the looper is then drained so the work the click posts has
        // run before the test goes on.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog dialogSaying(String message) {
        // String.valueOf turns a dialog with no message into the text "null" rather than throwing,
        // so the wait just keeps polling until the right dialog shows.
        waitFor("a dialog saying " + message, () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void waitForToast(String text) {
        waitFor("the toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private String signInRefusal(String username, String password) {
        // Clearing the toasts first means a toast left over from an earlier step can't be taken
        // for this refusal.
        ShadowToast.reset();
        typeIn(username, password, true);
        waitFor("a refusal", () -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    private void changePassword(MainActivity main, String current, String next, String again) {
        type(main, R.id.currentField, current);
        type(main, R.id.passwordField, next);
        type(main, R.id.rePasswordField, again);
        // Fills all three fields before submitting, so the screen's own checks pass and the
        // request reaches the server.
        click(main, R.id.submitButton);
    }

    @Test
    public void changePasswordFromMoreChangesTheSignInPassword() {
        MainActivity main = more("rahim");
        click(main, R.id.changePassBtn);
        assertEquals(ChangePasswordFragment.class, shown(main).getClass());
        changePassword(main, "rahim1234", "sunrise2026", "sunrise2026");
        // Confirming the success dialog must leave the password screen and return to More.
        dialogSaying("Password changed successfully").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(MoreFragment.class, shown(main).getClass());

        // The old password is refused and the new one is accepted, so the change reached the
        // server and not just the screen.
        assertEquals("Invalid username or password", signInRefusal("rahim", "rahim1234"));
        signIn("rahim", "sunrise2026");
    }

    @Test
    public void changePasswordWarnsAndShowsTheServersRefusal() {
        MainActivity main = more("rahim");
        click(main, R.id.changePassBtn);
        // Warnings show while the user types: an 8-character minimum first, then a mismatch once
        // the second field differs, then a required-field warning on submit while the current
        // password is still empty.
        type(main, R.id.passwordField, "short");
        assertEquals("Password must be at least 8 characters long", text(main.getWindow().getDecorView(), R.id.warningText));
        type(main, R.id.rePasswordField, "shorter");
        assertEquals("Passwords do not match", text(main.getWindow().getDecorView(), R.id.warningText));
        click(main, R.id.submitButton);
        assertEquals("All fields are required", text(main.getWindow().getDecorView(), R.id.warningText));

        // With a wrong current password the fields pass locally, so the refusal text comes from
        // the server; after it the screen stays open and the old password still signs in.
        changePassword(main, "wrong-password", "sunrise2026", "sunrise2026");
        dialogSaying("Current password is incorrect").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(ChangePasswordFragment.class, shown(main).getClass());
        signIn("rahim", "rahim1234");
    }

    @Test
    public void newsListsASourcesItemsAndTheTwitterTimeline() {
        MainActivity main = more("rahim");
        click(main, R.id.newsBtn);
        click(main, R.id.bbcBtn);
        assertEquals(FeedFragment.class, shown(main).getClass());
        // The feed holds two items; the first row shows its title, its source and a "created on"
        // date line.
        View item = row(main.findViewById(R.id.feedList), 2, 0);
        assertEquals("Markets close higher", text(item, R.id.titleText));
        assertEquals("BBC", text(item, R.id.sourceText));
        assertEquals("created on 2026-03-02", text(item, R.id.dateText));

        // Back leaves the feed for the news screen, whose other button opens the timeline in its
        // own activity.
        main.onBackPressed();
        click(main, R.id.twitterBtn);
        TwitterActivity twitter = next(main, TwitterActivity.class);
        View tweet = row(twitter.findViewById(R.id.tweetsList), 3, 0);
        assertEquals("Thank you for 10 years with us!", text(tweet, R.id.descText));
        assertEquals("rhive @rhive", text(tweet, R.id.sourceText));
    }

    @Test
    public void communicationListsMyForumsAndGroupsAndCreatesAGroup() throws Exception {
        MainActivity main = more("rahim");
        click(main, R.id.commButton);
        CommunicationActivity comm = next(main, CommunicationActivity.class);
        ListView forums = comm.findViewById(R.id.forumsList);
        ListView groups = comm.findViewById(R.id.groupsList);
        assertEquals("Technology", text(row(forums, 2, 0), R.id.titleText));
        assertEquals("created on 2026-02-15", text(row(groups, 1, 0), R.id.dateText));

        // With an empty title the positive button only toasts, and the dialog stays open, so the
        // same dialog can then be filled in and sent again.
        click(comm, R.id.fab);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("You must provide a title for a new group", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.titleInput)).setText("Book club");
        ((EditText) dialog.findViewById(R.id.descInput)).setText("One book a month");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForToast("Group created successfully");
        // The group list grows from one row to two, with the new group last, and the server keeps
        // the description typed in the dialog.
        assertEquals("Book club", text(row(groups, 2, 1), R.id.titleText));
        assertEquals("One book a month", server.find("groups", "title", "Book club").getString("description"));
    }

    @Test
    public void communicationReloadsBothListsOnResumeAndPullToRefresh() throws Exception {
        MainActivity main = more("rahim");
        click(main, R.id.commButton);
        // Builds the activity through a controller rather than next(), so the test can pause and
        // resume it itself.
        ActivityController<CommunicationActivity> comm = Robolectric.buildActivity(CommunicationActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        ListView forums = comm.get().findViewById(R.id.forumsList);
        ListView groups = comm.get().findViewById(R.id.groupsList);
        row(forums, 2, 0);
        row(groups, 1, 0);

        // Adds a forum and a group straight to the fake server's lists; only a reload can bring
        // them onto the screen.
        server.list("forums").put(new JSONObject("{_id: 'f3', title: 'Sports', created: '2026-03-01', members: ['101'], posts: []}"));
        server.list("groups").put(new JSONObject("{_id: 'g3', title: 'Chess', created: '2026-03-01', members: ['101'], posts: []}"));
        // A pause and resume must reload both lists: the new rows show at the end, third in forums
        // and second in groups.
        comm.pause().resume();
        awaitBackground();
        relayout(forums);
        relayout(groups);
        assertEquals("Sports", text(row(forums, 3, 2), R.id.titleText));
        assertEquals("Chess", text(row(groups, 2, 1), R.id.titleText));

        // Pull-to-refresh reloads too; the first forum stays first and the count stays three, so a
        // refresh replaces the rows rather than appending them again.
        pull(comm.get().getWindow().getDecorView());
        relayout(forums);
        relayout(groups);
        assertEquals("Technology", text(row(forums, 3, 0), R.id.titleText));

        // With no active network, a pull only toasts, which shows the refresh checks connectivity
        // before it asks the server.
        shadowOf((ConnectivityManager) comm.get().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        pull(comm.get().getWindow().getDecorView());
        relayout(forums);
        assertEquals("Network unavailable", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aForumOrGroupTapOpensItsPostsAndLyncOpensItsStorePage() {
        MainActivity main = more("rahim");
        click(main, R.id.commButton);
        CommunicationActivity comm = next(main, CommunicationActivity.class);
        ListView forums = comm.findViewById(R.id.forumsList);
        row(forums, 2, 0);
        tap(forums, 0);
        SingleForum forum = next(comm, SingleForum.class);
        // Forums and groups open the same activity; a forum passes its id under the "id" extra,
        // and a group under "gid".
        assertEquals("f1", forum.getIntent().getStringExtra("id"));
        View post = row(forum.findViewById(R.id.postsList), 2, 0);
        assertEquals("The new VPN is live from Monday.", text(post, android.R.id.text1));
        assertEquals("Technology", text(forum.getWindow().getDecorView(), R.id.titleText));

        ListView groups = comm.findViewById(R.id.groupsList);
        row(groups, 1, 0);
        tap(groups, 0);
        SingleForum group = next(comm, SingleForum.class);
        assertEquals("g1", group.getIntent().getStringExtra("gid"));
        // The second text of a group post row joins the author and the date with a comma.
        assertEquals("Karim Hasan, 2026-02-20", text(row(group.findViewById(R.id.postsList), 1, 0), android.R.id.text2));

        click(comm, R.id.imButton);
        // With the messaging app not installed, the button opens the store's search for its
        // package.
        assertEquals("market://search?q=pname:com.microsoft.office.lync", shadowOf(comm).getNextStartedActivity().getDataString());
    }

    @Test
    public void surveysListTheOpenOnesAndShowTheChosenSurveysPage() {
        MainActivity main = more("rahim");
        click(main, R.id.opinionBtn);
        ListView list = main.findViewById(R.id.surveysList);
        View survey = row(list, 1, 0);
        assertEquals("Canteen survey", text(survey, R.id.titleText));
        // The date row shows the survey's start and end joined by " - ".
        assertEquals("2024-01-01 - 2099-12-31", text(survey, R.id.dateText));
        tap(list, 0);
        assertEquals(SurveyViewFragment.class, shown(main).getClass());

        String page = shadowOf((WebView) main.findViewById(R.id.surveyWeb)).getLastLoadedUrl();
        // The page URL carries the survey id and a token query; fetching it directly must return
        // the survey's question.
        assertTrue(page, page.startsWith(Utils.baseURL + "/survey/s1?token="));
        assertTrue(new RequestHandler().performRequest(page).contains("How do you rate the canteen food?"));
    }

    @Test
    public void aSurveyInviteNotificationOpensTheSurveys() {
        signIn("rahim");
        // The extras are the ones a survey-invite notification carries; they send MainActivity
        // straight to the open surveys.
        Intent tap = new Intent(context(), MainActivity.class).putExtra("page", "more").putExtra("type", "survey-invite");
        MainActivity main = open(MainActivity.class, tap);
        assertEquals(ActiveSurveysFragment.class, shown(main).getClass());
        // Pending loads finish before back is pressed, so back acts on a settled surveys screen
        // and returns to More beneath it.
        awaitTasks();
        main.onBackPressed();
        assertEquals("Back returns to More", MoreFragment.class, shown(main).getClass());
    }

    @Test
    public void storeLocatorAndECareOpenTheAppOrItsStorePage() {
        MainActivity main = more("rahim");
        click(main, R.id.storeLocator);
        // With the locator app not installed, the click falls back to a store search for its
        // package.
        assertEquals("market://search?q=pname:com.ice9apps.robistorelocator", shadowOf(main).getNextStartedActivity().getDataString());

        // Installs a package with a launcher activity, so the eCare click finds a launch intent
        // and starts that activity rather than the store page.
        PackageInfo eCare = new PackageInfo();
        eCare.packageName = "net.omobio.robisc";
        shadowOf(main.getPackageManager()).installPackage(eCare);
        ComponentName start = new ComponentName("net.omobio.robisc", "net.omobio.robisc.Start");
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(start);
        android.content.IntentFilter launcher = new android.content.IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(start, launcher);
        click(main, R.id.eCare);
        assertEquals(start, shadowOf(main).getNextStartedActivity().getComponent());
    }

    @Test
    public void fitnessRecordsTheDaysStepsAndDistanceAcrossARestart() {
        SharedPreferences defaults = PreferenceManager.getDefaultSharedPreferences(context());
        // The preferences hold a large count for an old day; the screen shows 0 steps, so a count
        // saved on another day is dropped rather than carried on.
        defaults.edit().putString("stepsDay", "01-01-2000").putLong("steps", 9999).commit();
        SensorManager sensors = (SensorManager) context().getSystemService(Context.SENSOR_SERVICE);
        Sensor counter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        shadowOf(sensors).addSensor(counter);
        MainActivity main = more("rahim");
        click(main, R.id.fitBtn);
        FitnessActivity fitness = next(main, FitnessActivity.class);
        assertEquals("0 steps", text(fitness.getWindow().getDecorView(), R.id.stepsText));

        // two restarts: the counter starts again from 0 after 1000 steps, and after 1500
        for (long total : new long[]{5000, 6000, 200, 500, 100}) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(counter, new float[]{total}).build());
        }
        assertEquals(1600, defaults.getLong("steps", 0));
        // The stored distance and the on-screen distance must agree, and counting must raise no
        // toast.
        assertEquals(1219, defaults.getLong("distance", 0));
        assertEquals("1219 m", text(fitness.getWindow().getDecorView(), R.id.distanceText));
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
