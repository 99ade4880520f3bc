package com.velrotia.rhive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velrotia.rhive.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/** Drives the app's screens against a fresh server stand-in, as a user does. */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTest {

    protected StubServer server;

    /** AsyncTasks queued or running: they run one at a time, as AsyncTask.execute runs them. */
    private static final AtomicInteger pendingTasks = new AtomicInteger();
    private static final ExecutorService taskThread = Executors.newSingleThreadExecutor();

    @Before
    public void startServer() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            pendingTasks.incrementAndGet();
            taskThread.execute(() -> {
                try {
                    task.run();
                } finally {
                    pendingTasks.decrementAndGet();
                }
            });
        });
        server = new StubServer(0).start();
        Utils.baseURL = server.url();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Idles the main looper until the condition holds, while the app's background work runs. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Waits until the app's AsyncTasks have all run: their background work first, then the
     * results that it posts, and again for the tasks that those start.
     */
    public static void awaitTasks() {
        do {
            awaitBackground();
            shadowOf(Looper.getMainLooper()).idle();
        } while (pendingTasks.get() > 0);
    }

    /**
     * Waits until the app's AsyncTasks have done their background work, and runs nothing on the
     * main thread: the screen as a user sees it while the results are still on their way.
     */
    public static void awaitBackground() {
        long end = System.currentTimeMillis() + 10000;
        while (pendingTasks.get() > 0) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for the background work");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Lays a view out again, as a frame does when something beside it changes: a ListView then
     * throws if its rows changed without its adapter telling it.
     */
    public static void relayout(View view) {
        view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom() + 1);
    }

    /** Opens LoginActivity, types the fields in, ticks the terms box or not, and taps Login. */
    public static LoginActivity typeIn(String username, String password, boolean agree) {
        return typeIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), username, password, agree);
    }

    public static LoginActivity typeIn(LoginActivity login, String username, String password, boolean agree) {
        ((EditText) login.findViewById(R.id.emailField)).setText(username);
        ((EditText) login.findViewById(R.id.passwordField)).setText(password);
        ((CheckBox) login.findViewById(R.id.termsCheck)).setChecked(agree);
        click(login, R.id.loginButton);
        return login;
    }

    /** Signs in through LoginActivity and starts the MainActivity that it opens. */
    public static ActivityController<MainActivity> signInWindow(String username, String password) {
        LoginActivity login = typeIn(username, password, true);
        waitFor("sign-in", login::isFinishing);
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<MainActivity> window = Robolectric.buildActivity(MainActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return window;
    }

    public MainActivity signIn(String username, String password) {
        return signInWindow(username, password).get();
    }

    public MainActivity signIn(String username) {
        return signIn(username, username + "1234");
    }

    /** The visible texts of a view and of the views in it, joined by " | ". */
    public static String texts(View view) {
        if (view instanceof TextView) {
            return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : "";
        }
        List<String> texts = new ArrayList<>();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String text = texts(((ViewGroup) view).getChildAt(i));
            if (!text.isEmpty()) {
                texts.add(text);
            }
        }
        return String.join(" | ", texts);
    }

    /** The texts of the rows that a shown list holds between its header and footer. */
    public static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        if (list.getVisibility() != View.VISIBLE) {
            return rows;
        }
        for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
            rows.add(texts(list.getAdapter().getView(i, null, list)));
        }
        return rows;
    }

    /** Starts the activity that the app's intent names, as the system would. */
    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** The next activity that this one started, opened. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        return open(type, shadowOf(from).getNextStartedActivity());
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Pulls down the list in the screen's view to refresh it, as a user's swipe does. */
    public static void pull(View screen) {
        SwipeRefreshLayout swipe = screen.findViewById(R.id.swipeContainer);
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
    }

    public static void pull(Fragment screen) {
        pull(screen.getView());
    }

    /** The fragment shown in MainActivity's content frame. */
    public static Fragment shown(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getFragmentManager().findFragmentById(R.id.content_frame);
    }

    protected static android.content.Context context() {
        return RuntimeEnvironment.getApplication();
    }
}
