/*
 * Drives LoginActivity against StubServer. Each test starts from TestSupport.freshApp, opens the
 * screen, types a username and password and clicks login, then checks toasts, the next started
 * activity, session state and stored preferences. The view, text and login helpers all read the
 * activity field that open sets, so open must run first in every test. Replies arrive
 * asynchronously, so the tests poll with TestSupport.idleUntil instead of idling once.
 */
package com.brilalin.review.login;

import android.graphics.Bitmap;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;
import android.widget.TextView;

import com.brilalin.review.HostApplication;
import com.brilalin.review.R;
import com.brilalin.review.TestSupport;
import com.brilalin.review.appframe.httpmiddware.DeviceUtil;
import com.brilalin.review.appframe.utils.PreferenceUtil;
import com.brilalin.review.session.SessionManager;
import com.brilalin.review.store.StoreListActivity;
import com.brilalin.review.stub.StubServer;
import com.facebook.drawee.backends.pipeline.Fresco;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private LoginActivity activity;

    /**
     * Started once for the class; setUp resets app state before each test rather than restarting
     * the server.
     */
    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @Before
    public void setUp() {
        TestSupport.freshApp();
    }

    /**
     * setup runs the lifecycle through resume and makes the activity visible, so views are
     * inflated and their initial text is bound before any read.
     */
    private void open() {
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private TextView view(int id) {
        return activity.findViewById(id);
    }

    private String text(int id) {
        return view(id).getText().toString();
    }

    /**
     * Both fields are filled before the click so the login handler reads the new values.
     */
    private void login(String user, String password) {
        view(R.id.et_username).setText(user);
        view(R.id.et_password).setText(password);
        view(R.id.btn_login).performClick();
    }

    @Test
    public void rightPasswordKeepsSessionAndOpensStoreList() {
        open();
        assertEquals(activity.getString(R.string.device_tips, DeviceUtil.getDeviceId(HostApplication.getInstance())),
                text(R.id.tv_device));
        assertEquals(activity.getString(R.string.version_tips, "1.0.0"), text(R.id.tv_version));

        login("zhangwei", "zw123456");
        // The screen finishes itself after a successful login, so waiting on isFinishing avoids a
        // fixed delay before reading the started activity.
        TestSupport.idleUntil(() -> activity.isFinishing());
        assertEquals(StoreListActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // a restart reads the session and the credentials back from preferences
        ReflectionHelpers.setStaticField(PreferenceUtil.class, "instance", null);
        assertEquals("zhangwei", SessionManager.getInstance().getLoginUser());
        // The user id is whatever StubServer returns for this account; the token's value is not
        // asserted, only that it is non-empty.
        assertEquals("1001", SessionManager.getInstance().getUserId());
        assertFalse(SessionManager.getInstance().getAccessToken().isEmpty());
        assertEquals("zw123456", PreferenceUtil.getInstance().getString("PRE_PWD"));
    }

    @Test
    public void savedCredentialsFillInAndClearIconsEmptyThem() {
        // Written before open because the screen fills its fields from these keys when it starts.
        PreferenceUtil.getInstance().putString("user_nickname", "lina");
        PreferenceUtil.getInstance().putString("PRE_PWD", "ln654321");
        open();
        assertEquals("lina", text(R.id.et_username));
        assertEquals("ln654321", text(R.id.et_password));
        assertEquals(View.VISIBLE, view(R.id.login_delete_icon_1).getVisibility());

        view(R.id.login_delete_icon_1).performClick();
        view(R.id.login_delete_icon_2).performClick();
        // Concatenating both fields checks that both are empty in one assertion.
        assertEquals("", text(R.id.et_username) + text(R.id.et_password));
        assertEquals(View.GONE, view(R.id.login_delete_icon_1).getVisibility());
        assertEquals(View.GONE, view(R.id.login_delete_icon_2).getVisibility());
    }

    @Test
    public void emptyUserNameOrPasswordOnlyToasts() {
        open();
        login("", "zw123456");
        assertEquals(activity.getString(R.string.toast_no_username), ShadowToast.getTextOfLatestToast());
        login("zhangwei", "");
        assertEquals(activity.getString(R.string.toast_no_password), ShadowToast.getTextOfLatestToast());
        // Draining the looper after the validation toasts shows that no login request was queued
        // to set a token.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(SessionManager.getInstance().getAccessToken());
    }

    @Test
    public void wrongPasswordToastsAndEnablesButtonAgain() {
        open();
        login("zhangwei", "wrong");
        // The retry hint is the toast that follows a refused password; after it the button must be
        // usable again and the screen must stay open.
        TestSupport.idleUntil(() -> activity.getString(R.string.network_error_retry_hint)
                .equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(view(R.id.btn_login).isEnabled());
        assertFalse(activity.isFinishing());
        assertNull(SessionManager.getInstance().getAccessToken());
    }

    @Test
    public void doubleBackWithinTwoSecondsExits() throws Exception {
        open();
        // Reads the memoryCache field of the object Fresco.c() returns and seeds one bitmap, so
        // the exit path can be seen emptying it.
        LruCache<String, Bitmap> images = ReflectionHelpers.getField(Fresco.c(), "memoryCache");
        images.put("https://api.example/V1/files/1.png", Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));

        // The first press only shows the hint.
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.double_back_exit_hint), ShadowToast.getTextOfLatestToast());
        Thread.sleep(2100); // the screen reads System.currentTimeMillis, which Robolectric leaves running
        ShadowToast.reset();
        // Over two seconds have passed, so the earlier press no longer counts: this press shows
        // the hint again instead of exiting, and the cached image survives.
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.double_back_exit_hint), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertTrue(images.snapshot().containsKey("https://api.example/V1/files/1.png"));

        // The second press inside the window finishes the activity and empties the image cache.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(0, images.snapshot().size());
    }
}
