package com.brilalin.review;

import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.brilalin.review.appframe.permission.PermissionsManager;
import com.brilalin.review.appframe.utils.PreferenceUtil;
import com.brilalin.review.appframe.utils.ToastUtil;
import com.brilalin.review.e.FileUploader;
import com.brilalin.review.location.LocationHelper;
import com.brilalin.review.location.LocationService;
import com.brilalin.review.session.SessionManager;
import com.brilalin.review.session.UserInfo;
import com.brilalin.review.stub.StubServer;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.concurrent.Callable;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared test helpers: the stand-in server, a clean app state per test, waiting for replies.
 */
public final class TestSupport {

    /**
     * Only static helpers; never instantiated.
     */
    private TestSupport() {
    }

    /**
     * Starts (once) and empties the stand-in server, and clears the app's process-wide singletons,
     * which Robolectric keeps from one test to the next.
     */
    public static StubServer freshApp() {
        StubServer server = StubServer.start();
        server.reset();
        // Each field is set to null so the next getInstance builds it against this test's
        // application. The names must match the classes' own static fields, since
        // ReflectionHelpers throws on an unknown field.
        ReflectionHelpers.setStaticField(PreferenceUtil.class, "instance", null);
        ReflectionHelpers.setStaticField(LocationService.class, "instance", null);
        ReflectionHelpers.setStaticField(LocationHelper.class, "instance", null);
        ReflectionHelpers.setStaticField(PermissionsManager.class, "instance", null);
        ReflectionHelpers.setStaticField(FileUploader.class, "instance", null);
        ReflectionHelpers.setStaticField(ToastUtil.class, "toastUtil", null);
        // Subscribers registered on the default bus in an earlier test would otherwise still
        // receive this test's events.
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        ReflectionHelpers.setStaticField(Fresco.class, "imagePipeline", null);
        // FileProvider caches its roots, which point into the previous test's temporary storage
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        return server;
    }

    /**
     * Runs the main looper until the condition holds (replies come from other threads), at most 30 s.
     */
    public static void idleUntil(Callable<Boolean> condition) {
        // Wall-clock deadline of 30000 ms, matching the 30 s in the failure message.
        long end = System.currentTimeMillis() + 30000;
        try {
            while (System.currentTimeMillis() < end) {
                // Callbacks that worker threads post to the main looper run only when it is idled,
                // so the condition is checked right after each idle.
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                // Gives worker threads time to post before the next pass.
                Thread.sleep(10);
            }
        } catch (Exception e) {
            // An exception from the condition, or an interruption of the sleep, becomes a test
            // failure, so callers need not declare Exception.
            throw new AssertionError(e);
        }
        fail("condition not met in 30 s");
    }

    /**
     * Logs in at the stand-in server and keeps the session as LoginPresenter does.
     */
    public static UserInfo loginAs(String user, String password) throws Exception {
        JsonObject body = new JsonObject();
        body.addProperty("login_user", user);
        body.addProperty("password", password);
        Request request = new Request.Builder().url("http://service.example/index/login/login")
                .post(RequestBody.create(MediaType.parse("application/json"), body.toString())).build();
        // try-with-resources closes the response and releases its connection.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            JsonObject envelope = new Gson().fromJson(response.body().string(), JsonObject.class);
            UserInfo userInfo = new Gson().fromJson(envelope.get("data"), UserInfo.class);
            // The token sits at the top level of the envelope, beside "data" rather than inside
            // it, so it is copied in before the session is saved.
            userInfo.token = envelope.get("token").getAsString();
            SessionManager.getInstance().saveUserInfo(userInfo);
            return userInfo;
        }
    }
}
