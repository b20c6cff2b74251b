/*
 * Drives the app's launch under Robolectric as a launcher and calling app would. The splash screen
 * is built with the caller's extras and its permission callback is answered with four grants. The
 * main looper then runs until the splash finishes. The intent the splash started builds the main
 * activity, which is idled until its programs grid has children. The visible text of the decor
 * view is printed depth-first, and the whole view is drawn into a PNG. Each step depends on the
 * one before, since the main activity only receives the splash's outgoing intent.
 */
package com.quarolor.cedavoca;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): plays the launcher and the calling app. It opens Ceda_SplashScreen with the
 * calling app's extras, grants the permissions, runs the main looper until Ceda_MainActivity
 * shows, then prints the screen's text and saves it as target/start.png. Not part of the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends Host {

    @Test
    public void start() throws Exception {
        Intent extras = launchIntent(Ceda_SplashScreen.class, 7, 1);
        Ceda_SplashScreen splash = Robolectric.buildActivity(Ceda_SplashScreen.class, extras).setup().get();
        // Answers the permission request directly with request code 1 and a grant for each of four
        // entries, so the splash moves on without any user input.
        splash.onRequestPermissionsResult(1, splash.permissions, new int[] {PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        idleUntil(splash::isFinishing);
        Intent next = shadowOf(splash).getNextStartedActivity();
        Activity main = Robolectric.buildActivity(Ceda_MainActivity.class, next).setup().get();
        // Setup alone is not enough; the programs are filled in later, so the looper runs until
        // the grid holds at least one child.
        idleUntil(() -> ((ViewGroup) main.findViewById(R.id.gvPrograms)).getChildCount() > 0);

        View screen = main.getWindow().getDecorView();
        print(screen);
        // The bitmap takes the decor view's laid-out size; the NATIVE graphics mode set on the
        // class lets draw render real pixels into it.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/start.png");
    }

    /**
     * Skips views that are not VISIBLE together with all their children, and prints only non-empty
     * TextView text.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
