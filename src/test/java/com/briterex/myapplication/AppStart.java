/*
 * Launches the app through its launcher intent against the test API server, lets the splash
 * screen's delayed work run, then follows the splash screen to the activity it starts. It prints
 * that screen's visible text views with their ids, text and hints, and saves a PNG of the drawn
 * view tree under target.
 */
package com.briterex.myapplication;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The app's start (README): launches the manifest's launcher activity against the API stand-in,
 * lets the splash screen run and prints the screen it reaches. Not part of the test command.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart extends AppTestBase {

    @Test
    public void start() throws Exception {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The launcher class is looked up by name from the intent, so this follows whichever
        // activity the manifest marks as the launcher.
        Activity splash = start(launch, Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class));
        // Advances the main looper's clock by 4.4 seconds so the splash screen's delayed work
        // becomes due; waitUntil then polls until the splash screen finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4400));
        waitUntil(splash::isFinishing);
        Activity screen = next(splash);
        View root = screen.getWindow().getDecorView();
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        print(root);
        // The bitmap takes the decor view's laid-out size under the class's screen qualifiers.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: target/start-screen.png");
    }

    private static void print(View view) {
        // A hidden or gone view is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // A view without a positive id prints "-" because getResourceEntryName needs a real
            // resource id.
            String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "-";
            System.out.println("  " + view.getClass().getSimpleName() + " " + id + ": \"" + text.getText()
                    + "\"" + (text.getHint() == null ? "" : " (hint: " + text.getHint() + ")"));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
