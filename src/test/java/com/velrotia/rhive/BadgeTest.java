/*
 * Drives the badge screens through the app's own UI under Robolectric, against the test server the
 * base class holds: tests sign in, reach the badges menu by the My Robi logo swipe and sheet
 * button, open a screen and compare its rows, spinner items, dialogs and toasts with the server's
 * data. Server data is edited before a screen opens to shape its load, and after an award the
 * leaderboard and the receiver's badge list are read to see it. The helpers share one rhythm: act,
 * then run the main looper's clock on and wait for background tasks, twice in loaded because
 * results start further loads.
 */
package com.velrotia.rhive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.velrotia.rhive.model.Badge;
import com.velrotia.rhive.model.BadgeAssignAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The badges menu, opened from the sheet on My Robi, and its three screens. */
public class BadgeTest extends ScreenTest {

    /** Signs in, swipes up on the logo while My Robi shows, and taps the sheet's button. */
    private GamificationActivity badges(String username) {
        MainActivity main = signIn(username);
        click(main, R.id.myRobiTab);
        View logo = main.findViewById(R.id.logoContainer);
        // A down at y 400 and an up at y 250 make a 150-pixel move upward on the logo, the gesture
        // that shows the sheet.
        logo.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 400, 0));
        logo.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 50, 250, 0));
        click(main, R.id.gameButton);
        return next(main, GamificationActivity.class);
    }

    /**
     * Clicks a menu button and returns the activity that the click started, typed as the expected
     * screen.
     */
    private static <T extends Activity> T open(GamificationActivity menu, int button, Class<T> screen) {
        click(menu, button);
        return next(menu, screen);
    }

    /** Lets the looper's clock run on, so layouts, spinner selections and delayed filters happen. */
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Waits for the screen's loads, and for those that their results start in turn. */
    private static void loaded() {
        // Two rounds cover loads started by the screen and those started by their results; a third
        // generation of loads would not be waited for.
        for (int round = 0; round < 2; round++) {
            settle();
            awaitTasks();
        }
    }

    /**
     * Each row is built into a fresh view with nothing to recycle, and texts turns it into one
     * string, so the list compares with literal lines such as "name | #1".
     */
    private static List<String> rows(Adapter adapter, ViewGroup parent) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            rows.add(texts(adapter.getView(i, null, parent)));
        }
        return rows;
    }

    private static void pick(Spinner spinner, String item) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equals(item)) {
                spinner.setSelection(i);
                // The host fires the selection at once and again at the next layout: the first
                // load ends before the second starts, as one selection's would.
                awaitTasks();
                settle();
                return;
            }
        }
        throw new AssertionError(item + " is not offered");
    }

    private static List<String> items(Spinner spinner) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++) {
            items.add(spinner.getItemAtPosition(i).toString());
        }
        return items;
    }

    /** The message of the dialog that the screen shows when it is done, which OK then closes. */
    private static String answer(String what) {
        // The wait ends only when the latest dialog is an AlertDialog that is showing; an earlier
        // dialog of another kind does not count.
        waitFor(what, () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        String message = ((TextView) alert.findViewById(android.R.id.message)).getText().toString();
        // Pressing OK and then settling lets the screen act on the dismissal before the caller
        // checks it, as the assign test does with isFinishing.
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        return message;
    }

    private LeaderboardActivity leaderboard(GamificationActivity menu) {
        LeaderboardActivity board = open(menu, R.id.leaderboardButton, LeaderboardActivity.class);
        loaded();
        return board;
    }

    private MyBadgesActivity myBadges(GamificationActivity menu) {
        MyBadgesActivity mine = open(menu, R.id.myBadgesButton, MyBadgesActivity.class);
        loaded();
        return mine;
    }

    private static boolean dialogShowing() {
        return ShadowDialog.getShownDialogs().stream().anyMatch(Dialog::isShowing);
    }

    /** Binds the second row into the first row's view, as scrolling does, once its picture has loaded. */
    private static void assertRecycledRowDropsPicture(Adapter adapter, ViewGroup parent, int picture) {
        View row = adapter.getView(0, null, parent);
        ImageView image = row.findViewById(picture);
        // The drawable from before loading is kept so the wait can spot the loaded picture by
        // identity.
        Drawable unloaded = image.getDrawable();
        waitFor("the picture", () -> image.getDrawable() != unloaded);
        Drawable first = image.getDrawable();
        // Rebinds the same view to the second row; the check passes only if binding replaces the
        // first row's drawable, whether the second row's picture is empty or still loading.
        adapter.getView(1, row, parent);
        assertNotSame("the first row's picture is gone", first, image.getDrawable());
    }

    /** Types into the search field and waits out the delay and the search. */
    private static void type(BadgeAssignActivity assign, String text) {
        // Focus is taken first, as when a user types; the progress bar must show at once, while
        // the search waits out its delay.
        assign.searchField.requestFocus();
        assign.searchField.setText(text);
        assertEquals(View.VISIBLE, assign.searchProg.getVisibility());
        settle();
        waitFor("suggestions", () -> assign.searchProg.getVisibility() == View.GONE);
        // The host never shows the window, where the field opens its drop-down itself.
        assign.searchField.showDropDown();
        settle();
    }

    @Test
    public void leaderboardRanksByTypeOrAll() throws Exception {
        // Employee 103's picture path is emptied on the server before the board loads, ahead of
        // the recycling check below.
        server.employee("103").put("pic", "");
        LeaderboardActivity board = leaderboard(badges("rahim"));
        assertEquals("COMPANY LEADERBOARD", board.listTitle.getText().toString());
        // The placeholder comes first in the spinner, ahead of the two badge types.
        assertEquals(List.of("Select badge", "Star Performer", "Team Player"), items(board.badgeSpinner));
        // Rows read "name | #rank", numbered from 1.
        assertEquals(List.of("Karim Hasan | #1", "Nadia Islam | #2"), rows(board.leaderList));
        assertRecycledRowDropsPicture(board.leaderList.getAdapter(), board.leaderList, R.id.leaderPic);

        // The rows shown stay as they are while the type's leaders load.
        board.badgeSpinner.setSelection(items(board.badgeSpinner).indexOf("Team Player"));
        // Background work and a fresh layout run before loaded, so the selection's load both
        // starts and finishes within this step.
        awaitBackground();
        relayout(board.leaderList);
        loaded();
        // Filtered to Team Player, the board holds a single employee, ranked 1.
        assertEquals(List.of("Karim Hasan | #1"), rows(board.leaderList));

        pick(board.badgeSpinner, "Select badge");
        loaded();
        assertEquals(List.of("Karim Hasan | #1", "Nadia Islam | #2"), rows(board.leaderList));
    }

    @Test
    public void myBadgesFilterByTypeAndPlaceholderShowsAll() throws Exception {
        // The loader is the process's: MainActivity sets it up afresh, as when the app starts.
        ImageLoader.getInstance().destroy();
        // Star Performer's first badge gets a real icon file and Team Player's an empty one, so
        // the second row has no picture for the recycling check.
        server.find("rewardBadges", "title", "Star Performer").getJSONArray("badges").getJSONObject(0)
                .put("icon", "new-joiner-badge.png");
        server.find("rewardBadges", "title", "Team Player").getJSONArray("badges").getJSONObject(0).put("icon", "");
        MyBadgesActivity mine = myBadges(badges("karim"));
        assertEquals("MY ACHIEVEMENTS", mine.listTitle.getText().toString());
        // Rows here read "badge, category | description".
        List<String> all = List.of("Gold Star, Star Performer | Results well beyond the target",
                "Helping Hand, Team Player | Went out of the way for a colleague");
        assertEquals(all, rows(mine.leaderList));
        assertRecycledRowDropsPicture(mine.leaderList.getAdapter(), mine.leaderList, R.id.badgePic);

        pick(mine.badgeSpinner, "Team Player");
        // Filtering keeps only the Team Player row; the placeholder then restores both rows.
        assertEquals(List.of(all.get(1)), rows(mine.leaderList));
        pick(mine.badgeSpinner, "Select badge");
        assertEquals(all, rows(mine.leaderList));
    }

    @Test
    public void assignedBadgeShowsInColleaguesBadgesAndMovesLeaderboard() {
        GamificationActivity menu = badges("rahim");
        BadgeAssignActivity assign = open(menu, R.id.assignBadgeButton, BadgeAssignActivity.class);
        loaded();
        // The assign screen's category spinner has no placeholder, and the badge spinner lists the
        // first category's badges.
        assertEquals(List.of("Star Performer", "Team Player"), items(assign.rewardSpinner));
        assertEquals(List.of("Gold Star", "Silver Star"), items(assign.badgeSpinner));
        // Another category's badges looked at: Assign sends the category and badge shown again.
        pick(assign.badgeSpinner, "Silver Star");
        pick(assign.rewardSpinner, "Team Player");
        assertEquals(List.of("Helping Hand"), items(assign.badgeSpinner));
        pick(assign.rewardSpinner, "Star Performer");
        // Returning to Star Performer reselects its first badge, Gold Star, not the Silver Star
        // picked before.
        assertEquals("Gold Star", assign.badgeSpinner.getSelectedItem());

        // A partial name with a space; the one suggestion reads "name | designation".
        type(assign, "nadia isl");
        assertEquals(List.of("Nadia Islam | Executive"), rows(assign.searchField.getAdapter(), assign.sugContainer));
        // Picking it fills the employee card with name, designation and department and clears the
        // field.
        ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(0);
        assertEquals("Nadia Islam", assign.empName.getText().toString());
        assertEquals("Executive", assign.empDesignation.getText().toString());
        assertEquals("Marketing", assign.empDept.getText().toString());
        assertEquals("", assign.searchField.getText().toString());

        click(assign, R.id.assignBtn);
        assertEquals("Badge assigned successfully", answer("assignment"));
        assertTrue(assign.isFinishing());

        // The award moves the receiver to rank 1, and her badge list, read after signing in as
        // her, includes the Gold Star just sent.
        assertEquals(List.of("Nadia Islam | #1", "Karim Hasan | #2"), rows(leaderboard(menu).leaderList));
        assertEquals(List.of("Silver Star, Star Performer | Results beyond the target",
                "Gold Star, Star Performer | Results well beyond the target"), rows(myBadges(badges("nadia")).leaderList));
    }

    @Test
    public void aSpacedNameIsSearchedWholeAndFailuresAreReported() throws Exception {
        GamificationActivity menu = badges("rahim");
        BadgeAssignActivity assign = open(menu, R.id.assignBadgeButton, BadgeAssignActivity.class);
        loaded();
        // Assign with no colleague picked gets the same failure message as a failing server.
        click(assign, R.id.assignBtn);
        assertEquals("no colleague picked", "Sending failed. Please try again after a while", answer("refusal"));
        // "m hasan" sits across the space inside the full lower-cased name, so the employee is
        // offered only if the whole text is searched rather than word by word.
        type(assign, "m hasan");
        assertEquals("the whole name is searched", List.of("Karim Hasan | Manager"),
                rows(assign.searchField.getAdapter(), assign.sugContainer));
        ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(0);
        // Without the rewardBadges data the award cannot go through, so the screen reports
        // failure, stays open and stores nothing.
        server.data.remove("rewardBadges");
        click(assign, R.id.assignBtn);
        assertEquals("Sending failed. Please try again after a while", answer("refusal"));
        assertFalse(assign.isFinishing());
        // The three awards the server held before are all still there.
        assertEquals("nothing stored", 3, server.list("badgeAwards").length());

        // With the server stopped the screen loads no badge category and shows a toast, and Assign
        // still answers with the failure dialog.
        server.stop();
        BadgeAssignActivity unloaded = open(menu, R.id.assignBadgeButton, BadgeAssignActivity.class);
        loaded();
        assertEquals("Unable to retrieve badges", ShadowToast.getTextOfLatestToast());
        click(unloaded, R.id.assignBtn);
        assertEquals("no category to pick", "Sending failed. Please try again after a while", answer("refusal"));
    }

    @Test
    public void aBadgeRowShowsItsPicture() {
        // One badge has an icon URL on the test server and the other an empty one, so the second
        // row has nothing to load.
        BadgeAssignAdapter adapter = new BadgeAssignAdapter(context(), new ArrayList<>(List.of(
                new Badge("Star Performer", "Gold Star", server.url() + "/uploads/new-joiner-badge.png", 50),
                new Badge("Star Performer", "Silver Star", "", 30))));
        assertRecycledRowDropsPicture(adapter, new LinearLayout(context()), R.id.providerPic);
    }

    @Test
    public void theSearchFragmentOffersTheEmployeesFound() {
        signIn("rahim");
        // A bare AppCompatActivity hosts the fragment, so only the fragment's own code runs;
        // commitNow attaches it before the field is used.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        BadgeAssignFragment search = new BadgeAssignFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, search).commitNow();
        // Two searches in a row: once the tasks end, no dialog of either is still showing and only
        // the last one's names are listed.
        search.searchField.setText("nadia");
        search.searchField.setText("nadia isl");
        awaitTasks();
        assertFalse("the searches' dialogs are gone", dialogShowing());
        assertEquals(List.of("Nadia Islam"), rows(search.searchField.getAdapter(), (ViewGroup) search.getView()));
    }

    @Test
    public void aBadgeNotificationOrItsFlagOpensTheBadges() {
        signIn("rahim");
        // A badge-assignment notification for the robi page opens the badges menu straight away.
        MainActivity main = open(MainActivity.class, new Intent(context(), MainActivity.class)
                .putExtra("page", "robi").putExtra("type", "badge-assignment"));
        next(main, GamificationActivity.class);

        SharedPreferences defaults = PreferenceManager.getDefaultSharedPreferences(context());
        // Flags set without a notification open the menu once My Robi is tapped, and the badge
        // flag is cleared afterwards.
        defaults.edit().putBoolean("badge", true).putBoolean("robiBadge", true).commit();
        main = open(MainActivity.class, new Intent(context(), MainActivity.class));
        click(main, R.id.myRobiTab);
        next(main, GamificationActivity.class);
        assertFalse("the flag is used once", defaults.getBoolean("badge", true));
    }
}
