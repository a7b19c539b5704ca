package com.pritatra.qtaiwan;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The app's start here, with Robolectric as its host: it creates the application from the
 * manifest, starts the launcher activity, runs the main looper, prints the texts on the screen and
 * saves a PNG of it as target/screen.png. Run it with `mvn -q test -Dtest=Launcher`; add
 * `-Dlauncher.tap=0` to tap the view tagged "0" (on the language menu, English) as a user would.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void run() throws Exception {
        System.out.println("API server stand-in at " + Host.begin().baseUrl());
        Host.launch();
        settle(3000);
        String tap = System.getProperty("launcher.tap");
        if (tap != null) {
            View view = Host.top().getWindow().getDecorView().findViewWithTag(tap);
            System.out.println("tap on the view tagged " + tap + ": " + (view != null && view.performClick()));
            settle(8000);
        }
        Activity top = Host.top();
        System.out.println("screen: " + top.getClass().getSimpleName());
        for (String text : Host.texts(top.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
        Dialog dialog = Host.dialog();
        if (dialog != null) {
            System.out.println("dialog: " + Host.texts(dialog.getWindow().getDecorView()));
        }
        System.out.println("saved " + Host.screenshot(top, new File("target/screen.png")).getAbsolutePath());
    }

    /** Runs the host for about the given time, with the app's requests served meanwhile. */
    private static void settle(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 100) {
            Host.step(100);
            Thread.sleep(20);
        }
    }
}
