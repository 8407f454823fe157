/*
 * Launches the app from the manifest's launcher intent and follows up to five screens that the app
 * opens by itself, using AppTestCase's start, pass and next. After each screen has had time to
 * settle, show prints its visible texts and writes a PNG of its window. The run ends early on the
 * screen named by run.stop or when the current screen has started nothing.
 */
package com.misafen.hitbeans;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as Android does: the manifest's launcher intent, then each screen that the app
 * itself opens. Prints what each screen shows and saves a picture of it under target/screens.
 * Options: -Drun.login=phone:password logs in first; -Drun.stop=ScreenName stops on that screen.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRun extends AppTestCase {

    @Test
    public void startsAtTheCoverAndFollowsTheAppsJumps() throws Exception {
        String login = System.getProperty("run.login");
        if (login != null) {
            // The limit of 2 keeps any further colons in the password, and the value must contain
            // at least one colon or account[1] does not exist.
            String[] account = login.split(":", 2);
            login(account[0], account[1]);
        }
        // With no run.stop given, the name check never matches a screen, so only the five-screen
        // cap or a screen that opens nothing ends the loop.
        String stop = System.getProperty("run.stop", "");
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The launcher's class is found by name, and asSubclass throws a ClassCastException if it
        // is not an Activity.
        Activity screen = start(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch);
        assertEquals(CoverActivity.class, screen.getClass());
        // The cap of five bounds the run even when screens keep opening each other.
        for (int i = 0; i < 5; i++) {
            // 50 rounds of 50 ms give the looper 2500 ms of clock time and about one second of
            // real time per screen, so Volley replies and delayed jumps can land.
            for (int t = 0; t < 50; t++) { // the replies come in while the screen's clock runs on
                pass(50);
                Thread.sleep(20);
            }
            show(screen);
            // peekNextStartedActivity leaves the intent queued, so next() can still take it.
            if (screen.getClass().getSimpleName().equals(stop) || org.robolectric.Shadows.shadowOf(screen).peekNextStartedActivity() == null) {
                break;
            }
            screen = next(screen);
        }
    }

    static void show(Activity screen) throws Exception {
        View root = screen.getWindow().getDecorView();
        System.out.println("== " + screen.getClass().getSimpleName() + " ==");
        System.out.print(texts(root));
        // Both sides are at least 1 because createBitmap rejects a zero width or height, as for a
        // window that was never laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        // The file is named after the screen's class, so a screen shown twice overwrites its
        // earlier picture.
        try (FileOutputStream out = new FileOutputStream(new File(dir, screen.getClass().getSimpleName() + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
