/*
 * Walks the launch flow under Robolectric, with StubServer started once for the class. It builds
 * the launcher activity, grants the permissions it asked for, declines an update dialog if one
 * shows, checks that LoginActivity is started next and builds it. At each screen, show() prints
 * the visible texts and saves a PNG drawn from the decor view.
 */
package com.brilalin.review;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.brilalin.review.login.LoginActivity;
import com.brilalin.review.splash.SplashActivity;
import com.brilalin.review.stub.StubServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start, as a user starts it (README): the launcher intent with the stand-in server running,
 * the permission prompt answered "allow", on until the login screen shows. Prints each screen and its
 * texts and writes a screenshot of each to target/start/. Not part of the test run:
 * mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    @Test
    public void start() throws Exception {
        TestSupport.freshApp();
        Application app = RuntimeEnvironment.getApplication();
        // The launcher intent is resolved from the package manifest and passed to SplashActivity;
        // setup() drives it through create, start and resume.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        show("SplashActivity", splash.getWindow().getDecorView());

        String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        System.out.println("permission prompt: " + String.join(", ", asked) + " -> allow");
        shadowOf(app).grantPermissions(asked);
        // A new int array is all zeros, and 0 is PackageManager.PERMISSION_GRANTED, so every
        // requested permission is reported as granted.
        int[] granted = new int[asked.length];
        splash.onRequestPermissionsResult(shadowOf(splash).getLastRequestedPermission().requestCode, asked, granted);

        // Waits until the splash either finishes on its own or shows an AlertDialog; the branch
        // below handles the dialog by pressing its negative button.
        TestSupport.idleUntil(() -> splash.isFinishing() || ShadowDialog.getLatestDialog() instanceof AlertDialog);
        if (!splash.isFinishing()) {
            AlertDialog update = (AlertDialog) ShadowDialog.getLatestDialog();
            show("update dialog", update.getWindow().getDecorView());
            System.out.println("answer: " + update.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
            update.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            TestSupport.idleUntil(splash::isFinishing);
        }
        // getNextStartedActivity returns the intent the splash started, so the assertion fails if
        // anything other than LoginActivity was launched.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        show("LoginActivity", login.getWindow().getDecorView());
    }

    private static void show(String screen, View root) throws Exception {
        System.out.println("== " + screen);
        printTexts(root);
        // The bitmap takes the laid-out size of the root; native graphics mode lets draw() produce
        // real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Spaces become underscores, so "update dialog" is saved as update_dialog.png.
        File file = new File("target/start/" + screen.replace(' ', '_') + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // A view that is not VISIBLE is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An EditText with no text prints its hint; other TextViews, buttons included, print
            // their text.
            CharSequence shown = text.getText().length() > 0 || !(view instanceof EditText) ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                System.out.println("  " + shown);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
