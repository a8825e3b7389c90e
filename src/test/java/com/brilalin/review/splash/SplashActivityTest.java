/*
 * Robolectric tests that drive the splash screen from the launcher intent to the login screen:
 * they answer its permission prompt, let it check for an update against the StubServer, and walk
 * the optional update dialog and APK download. The StubServer is started once per class, and each
 * test then changes its latestVersion entry before starting the screen. start must run before
 * click, text or assertWentToLogin, because it fills the screen and activity fields they read.
 * deviceHas fixes the signatures of the installed app and of the archive at apk, which decides
 * whether a download ends in an install intent or in deletion.
 */
package com.brilalin.review.splash;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brilalin.review.R;
import com.brilalin.review.TestSupport;
import com.brilalin.review.appframe.widget.WholeLoadingDialog;
import com.brilalin.review.login.LoginActivity;
import com.brilalin.review.stub.StubServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The path where the downloaded archive is expected; deviceHas registers archive info under
     * its absolute path, and the tests compare its bytes or check that it was removed.
     */
    private final File apk = new File(Environment.getExternalStorageDirectory(), "auditapp/New_Version_Application.apk");
    /**
     * Signature given to the installed app; an archive signed the same way leads to the install
     * intent, another one to the download error.
     */
    private final Signature ours = new Signature("3082010a0282010100c0ffee");
    private StubServer server;
    /**
     * Set by start and read by the screen-closing test, which drives the lifecycle to destroy.
     */
    private ActivityController<SplashActivity> screen;
    private SplashActivity activity;

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @Before
    public void setUp() {
        // Each test takes its StubServer from TestSupport.freshApp and edits the served version
        // through latestVersion.
        server = TestSupport.freshApp();
    }

    /** Launcher intent, splash shown, permissions granted, version not newer -> login. */
    @Test
    public void startChecksForUpdateThenGoesToLogin() {
        // Versioncode 1 takes the no-update path; the update tests keep the server's value, which
        // brings up the update dialog.
        server.latestVersion().versioncode = 1;
        start(true);
        assertTrue(activity.findViewById(R.id.splash_img).isShown());
        assertNotNull(activity.findViewById(R.id.tv_countdown));
        assertEquals(app.getString(R.string.check_update), ShadowToast.getTextOfLatestToast());
        // The latest dialog here is the loading dialog shown while the check runs; it must be gone
        // once login has started.
        WholeLoadingDialog loading = (WholeLoadingDialog) ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        assertWentToLogin();
        assertFalse(loading.isShowing());
        // The check_update toast is still the latest one after login, so a successful check adds
        // no error toast.
        assertEquals(app.getString(R.string.check_update), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deniedPermissionsShowErrorThenGoToLogin() {
        // Every permission result is denied, yet the flow still ends at login.
        start(false);
        assertWentToLogin();
        assertEquals(app.getString(R.string.permission_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unreachableServerShowsErrorThenGoesToLogin() throws Exception {
        // Binding port 0 takes a free port, and closing the socket leaves nothing listening on it,
        // so a proxy pointed there cannot be reached.
        int closed;
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        System.setProperty("http.proxyPort", String.valueOf(closed));
        try {
            start(true);
            assertWentToLogin();
        } finally {
            // Runs even when an assertion fails, so StubServer.start is called again after
            // http.proxyPort was changed.
            StubServer.start();
        }
        assertEquals(app.getString(R.string.check_update_error), ShadowToast.getTextOfLatestToast());
    }

    /** Newer version -> update dialog -> "update now" -> APK downloaded, signed alike -> install intent. */
    @Test
    public void updateNowDownloadsTheApkAndAsksToInstallIt() throws Exception {
        // Same package and the same signature as the installed app, so the archive counts as
        // signed alike.
        deviceHas(app.getPackageName(), ours);
        AlertDialog update = startUntilUpdateDialog();
        // The title is the app name, a space and the found_update text, read from appcompat's
        // alertTitle view.
        assertEquals(app.getString(R.string.app_name) + ' ' + app.getString(R.string.found_update),
                text(update, android.support.v7.appcompat.R.id.alertTitle));
        // The dialog message is the server's mark field.
        assertEquals(server.latestVersion().mark, text(update, android.R.id.message));
        click(update, DialogInterface.BUTTON_POSITIVE);
        // After "update now" the latest dialog is the progress dialog holding the update_progress
        // bar.
        AlertDialog progress = (AlertDialog) ShadowDialog.getLatestDialog();
        // shown with its bar (a fast local download may already have closed it)
        assertNotNull(progress.findViewById(R.id.update_progress));
        // The download has finished once the progress dialog closes; only then are the intent and
        // the file checked.
        TestSupport.idleUntil(() -> !progress.isShowing());
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The install intent's data uses the app's file provider authority rather than a plain
        // file path.
        assertEquals("com.brilalin.review.fileProvider", install.getData().getAuthority());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The file at apk must match the server's apk byte for byte.
        assertArrayEquals(Files.readAllBytes(server.apkFile().toPath()), Files.readAllBytes(apk.toPath()));
        assertEquals(100, ((ProgressBar) progress.findViewById(R.id.update_progress)).getProgress());
        assertFalse(progress.isShowing());
    }

    @Test
    public void screenClosedDuringTheDownloadIsNotCalledBack() throws Exception {
        byte[] served = Files.readAllBytes(server.apkFile().toPath());
        MockWebServer web = new MockWebServer();
        // The 300 ms body delay keeps the download running while the screen is destroyed.
        web.enqueue(new MockResponse().setBody(new Buffer().write(served)).setBodyDelay(300, TimeUnit.MILLISECONDS));
        server.latestVersion().url = web.url("/latest.apk").toString();
        deviceHas(app.getPackageName(), ours);
        try {
            AlertDialog update = startUntilUpdateDialog();
            // Drops earlier starts, so only a start after the click could be seen below.
            shadowOf(activity).clearNextStartedActivities();
            click(update, DialogInterface.BUTTON_POSITIVE);
            // Destroyed right after the click, while the delayed body is still in flight.
            screen.pause().stop().destroy();
            // Waits until the whole served file has been written to apk.
            TestSupport.idleUntil(() -> Arrays.equals(served, Files.readAllBytes(apk.toPath())));
            // Keeps idling for 500 ms more, so a late callback would get its chance to start an
            // activity before the check.
            long end = System.currentTimeMillis() + 500;
            TestSupport.idleUntil(() -> System.currentTimeMillis() > end);
        } finally {
            web.shutdown();
        }
        // Null means neither an install intent nor the login screen was started after destroy.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void apkOfAnotherSignerIsDeleted() {
        // Both the package and the signature differ from the installed app's.
        deviceHas("com.other.app", new Signature("3082010a0282010100badbad"));
        click(startUntilUpdateDialog(), DialogInterface.BUTTON_POSITIVE);
        assertWentToLogin();
        assertEquals(app.getString(R.string.apk_down_error), ShadowToast.getTextOfLatestToast());
        // The rejected archive must be removed from apk.
        assertFalse(apk.exists());
    }

    @Test
    public void nextUpdateGoesToLogin() {
        // The negative button skips the update and goes on to login.
        click(startUntilUpdateDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertWentToLogin();
    }

    @Test
    public void emptyDownloadUrlShowsErrorThenGoesToLogin() {
        // An empty download url gives the not_found_down_link toast instead of a download.
        server.latestVersion().url = "";
        click(startUntilUpdateDialog(), DialogInterface.BUTTON_POSITIVE);
        assertWentToLogin();
        assertEquals(app.getString(R.string.not_found_down_link), ShadowToast.getTextOfLatestToast());
    }

    /** Starts the app from its launcher intent and answers its permission prompt. */
    private void start(boolean grant) {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Requires the manifest's launcher entry to be SplashActivity, so the tests start the
        // screen as the launcher would.
        assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());
        screen = Robolectric.buildActivity(SplashActivity.class, launcher).setup();
        activity = screen.get();
        PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // The prompt asked during setup must include fine location.
        assertTrue(Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.ACCESS_FINE_LOCATION));
        // An int array starts at 0, which is PERMISSION_GRANTED, so only the denied case needs
        // filling.
        int[] results = new int[asked.requestedPermissions.length];
        if (grant) {
            // Also grants in the shadow, so later permission checks in the app agree with the
            // results passed in.
            shadowOf(app).grantPermissions(asked.requestedPermissions);
        } else {
            Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        }
        // Delivers the answer by calling the callback directly with the prompt's own request code.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
    }

    private AlertDialog startUntilUpdateDialog() {
        start(true);
        // Polls until the latest dialog is an AlertDialog and then requires it to be showing.
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /** The installed app signed with {@code ours}; the downloaded archive as given. */
    private void deviceHas(String archivePackage, Signature archiveSignature) {
        // The installed package info gets ours as its only signature.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{ours};
        PackageInfo archive = new PackageInfo();
        archive.packageName = archivePackage;
        archive.signatures = new Signature[]{archiveSignature};
        // Reading archive info for the apk path then returns this package and signature.
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getAbsolutePath(), archive);
    }

    private static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Idles the main looper so work posted by the click handler runs before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(AlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private void assertWentToLogin() {
        // Waits until the splash finishes, then requires the next started activity to be
        // LoginActivity.
        TestSupport.idleUntil(activity::isFinishing);
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
