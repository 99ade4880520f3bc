/*
 * Runs the app's entry paths under Robolectric against the base class's test server: signing in
 * through LoginActivity, the main window's tabs, the pages that notification extras select, the
 * logo swipe that opens the badge sheet, Back handling and logging out. Assertions read the MyPref
 * preferences, the server's token map, the shown fragment's class and the next started activity.
 */
package com.velrotia.rhive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Sign-in, the main window's tabs and notification pages, the badge sheet, log-out. */
public class CoreTest extends ScreenTest {

    @Test
    public void signInOpensTheMainWindowAndStoresTheSessionAndSettings() throws Exception {
        MainActivity main = signIn("rahim");
        assertNotNull(main);
        SharedPreferences session = context().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        // The stored token is one the server issued, and it maps back to employee id 101.
        assertEquals("101", server.tokens.get(session.getString("token", "")));
        assertEquals("C", session.getString("band", ""));
        assertEquals("Senior Executive", session.getString("designation", ""));
        // lastMonth comes from the server's cutoffTime setting; an empty cutoffTime array makes
        // the next sign-in store "" there, and the null default shows the key was written, not
        // missing.
        assertEquals("2026-11-25", session.getString("lastMonth", ""));
        assertEquals("Sick", new JSONArray(session.getString("leaveTypes", "[]")).getString(1));
        assertEquals(4, new JSONArray(session.getString("reimbursementItems", "[]")).length());

        server.data.getJSONObject("settings").put("cutoffTime", new JSONArray());
        signIn("rahim");
        assertEquals("no cut-off date", "", session.getString("lastMonth", null));
    }

    @Test
    public void signInRefusalsShowTheirMessages() {
        // With the last argument true, a wrong password brings the server's message and the window
        // stays open; with false, the terms dialog appears instead.
        LoginActivity login = typeIn("rahim", "wrong", true);
        waitFor("the server's message", () -> "Invalid username or password".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());

        typeIn("rahim", "", true);
        // An empty password is refused with the required-fields toast.
        assertEquals("All fields are required", ShadowToast.getTextOfLatestToast());

        typeIn("rahim", "rahim1234", false);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("You must agree to our terms & conditions in order to log in", message.getText().toString());
        // None of the three attempts left a session token on the server.
        assertTrue(server.tokens.isEmpty());
    }

    @Test
    public void eachTabShowsItsScreenAndUnderline() {
        MainActivity main = signIn("rahim");
        int[] tabs = {R.id.homeTab, R.id.myRobiTab, R.id.myDocsTab, R.id.myBizTab, R.id.moreTab};
        int[] underlines = {R.id.underline2, R.id.underline3, R.id.underline4, R.id.underline5, R.id.underline6};
        Class<?>[] screens = {FilteredAnnouncements.class, MyRobiFragment.class, MyDocsFragment.class,
                BizHomeFragment.class, MoreFragment.class};
        // Tabs are visited from last to first, so each click leaves another tab and the last one
        // returns to Home.
        for (int tab = 4; tab >= 0; tab--) {
            click(main, tabs[tab]);
            assertEquals(screens[tab], shown(main).getClass());
            for (int i = 0; i < 5; i++) {
                // Only the chosen tab's underline is white; the other four are tabGray.
                int color = ((ColorDrawable) main.findViewById(underlines[i]).getBackground()).getColor();
                assertEquals(context().getResources().getColor(i == tab ? R.color.white : R.color.tabGray), color);
            }
        }
    }

    @Test
    public void aNotificationsPageOpensItsTabAndBackReturnsToAnnouncements() {
        signIn("rahim");
        // The extras page robi and type ot open the overtime list straight away.
        Intent tap = new Intent(context(), MainActivity.class).putExtra("page", "robi").putExtra("type", "ot");
        MainActivity main = open(MainActivity.class, tap);
        assertEquals(OvertimeListFragment.class, shown(main).getClass());
        awaitTasks();
        // Back steps out in order: from the overtime list to My Robi, then to the announcements,
        // and a third Back finishes the window.
        main.onBackPressed();
        assertEquals(MyRobiFragment.class, shown(main).getClass());
        // The looper runs 1.1 s before the next Back, so the presses are not back to back in the
        // looper's time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        main.onBackPressed();
        assertEquals(FilteredAnnouncements.class, shown(main).getClass());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        main.onBackPressed();
        assertTrue(main.isFinishing());

        // The extra page more on its own opens the More tab.
        main = open(MainActivity.class, new Intent(context(), MainActivity.class).putExtra("page", "more"));
        assertEquals(MoreFragment.class, shown(main).getClass());
    }

    /**
     * DOWN at fromY, then UP at toY 50 ms later; a fromY greater than toY is a swipe up.
     */
    private static void swipe(View view, float fromY, float toY) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, toY, 0));
    }

    @Test
    public void swipingUpOnTheLogoOnMyRobiOpensTheSheetAndItsButtonTheBadges() {
        MainActivity main = signIn("rahim");
        View logo = main.findViewById(R.id.logoContainer);
        // An upward swipe on Home opens nothing, and on My Robi only an upward swipe shows the
        // sheet's button.
        swipe(logo, 40, 5);
        assertNull("the sheet opens on My Robi only", main.findViewById(R.id.gameButton));
        click(main, R.id.myRobiTab);
        swipe(logo, 5, 40);
        assertNull("a swipe down opens nothing", main.findViewById(R.id.gameButton));
        swipe(logo, 40, 5);
        click(main, R.id.gameButton);
        // The button closes the sheet and starts the badges menu.
        assertNull(main.findViewById(R.id.gameButton));
        assertEquals(GamificationActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.onBackPressed();
        assertEquals(FilteredAnnouncements.class, shown(main).getClass());
        swipe(logo, 40, 5);
        // After Back to the announcements, the same swipe opens no sheet.
        assertNull("Back to announcements leaves My Robi", main.findViewById(R.id.gameButton));
    }

    @Test
    public void logOutReturnsToSignIn() {
        MainActivity main = signIn("rahim");
        click(main, R.id.moreTab);
        click(main, R.id.logoutBtn);
        assertTrue(main.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The default true makes the check fail if isLoggedIn were missing, so the key must be
        // stored as false.
        assertFalse(context().getSharedPreferences("MyPref", Context.MODE_PRIVATE).getBoolean("isLoggedIn", true));
    }
}
