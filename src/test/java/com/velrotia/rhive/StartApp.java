/*
 * Starts a StubServer, points Utils.baseURL at it, builds LoginActivity under Robolectric's native
 * graphics mode, then writes the login window to target/start.png as a PNG and prints each visible
 * text view in it. The server is started and its url assigned before the activity is built, so
 * requests made while the screen starts go to it. printTexts walks the decor view depth first.
 */
package com.velrotia.rhive;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velrotia.rhive.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start (README): runs the app in its host, Robolectric, against the server stand-in; opens
 * LoginActivity, saves a screenshot of its window to target/start.png and prints its texts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServer server = new StubServer(0).start();
        Utils.baseURL = server.url();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View window = login.getWindow().getDecorView();
        // The bitmap takes the decor view's current width and height; createBitmap throws if
        // either is zero.
        Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(shot));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            // PNG is lossless, so the quality argument of 100 has no effect. The path is relative
            // to the working directory, so the target directory must exist.
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("server stand-in at " + server.url() + "; screenshot in target/start.png");
        printTexts(window);
        server.stop();
    }

    private static void printTexts(View view) {
        // Visibility is checked only on text views, so a hidden layout's children are still
        // visited and printed.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            TextView text = (TextView) view;
            // Prints the view's simple class name, its text, and its hint in brackets when one is
            // set, so an empty field shows only the bracketed hint.
            System.out.println(view.getClass().getSimpleName() + ": " + text.getText() + (text.getHint() != null ? " [" + text.getHint() + "]" : ""));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
