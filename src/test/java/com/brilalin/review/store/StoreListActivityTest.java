/*
 * Robolectric tests for the store list screen opened after login. Position comes from a last-known
 * GPS fix set on the LocationManager, which the location client reads, while the store list and
 * sign-ins go through the StubServer. setUp logs in as zhangwei before each test, so the sign-in
 * recorded by the server names that user. open builds and sets up the screen, answers its
 * permission prompt, clears the prompt's intent and idles the main looper. setPosition must
 * therefore run before open, or before the relocate tap, for a request to find a fix. rows reads
 * the name and distance text of each attached row, and tests poll it until the list has arrived.
 */
package com.brilalin.review.store;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.util.LruCache;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.brilalin.review.R;
import com.brilalin.review.TestSupport;
import com.brilalin.review.d.InspectionRecord;
import com.brilalin.review.e.PendingRecordCache;
import com.brilalin.review.question.detail.WaitSubmitActivity;
import com.brilalin.review.question.list.QuestionListActivity;
import com.brilalin.review.stub.StubServer;
import com.facebook.drawee.backends.pipeline.Fresco;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static com.brilalin.review.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Locating and listing nearby stores, signing in at a store and double back on StoreListActivity, as after log in.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreListActivityTest {

    /**
     * Rows expected for a fix at 31.2304, 121.4737: the nearest store lies at the fix itself, and
     * distances under one kilometre are shown in metres, longer ones in kilometres, each with
     * three decimals.
     */
    private static final List<String> ROWS_AT_PEOPLES_SQUARE =
            Arrays.asList("人民广场店 0.000m", "南京东路店 824.860m", "静安寺店 2.835km");

    private Application app;
    private StubServer server;

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @Before
    public void setUp() throws Exception {
        server = TestSupport.freshApp();
        app = RuntimeEnvironment.getApplication();
        // Logging in before each test makes zhangwei the user on each sign-in the server records.
        TestSupport.loginAs("zhangwei", "zw123456");
    }

    @Test
    public void fixCentresMapAndListsNearbyStoresNearestFirst() {
        setPosition(31.2304, 121.4737);
        // The fix is set before open, so the first location request already finds it.
        StoreListActivity activity = open(true).get();

        // The list loads asynchronously, so the test idles until three rows are attached before
        // comparing them.
        idleUntil(() -> rows(activity).size() == 3);
        assertEquals(ROWS_AT_PEOPLES_SQUARE, rows(activity));
        // The map's location data and its centre both take the fix, at zoom level 18.
        BaiduMap map = ((MapView) activity.findViewById(R.id.bmapView)).getMap();
        assertEquals(31.2304, map.getLocationData().latitude, 0);
        assertEquals(121.4737, map.getLocationData().longitude, 0);
        assertEquals(31.2304, map.getMapStatus().target.latitude, 0);
        assertEquals(121.4737, map.getMapStatus().target.longitude, 0);
        assertEquals(18f, map.getMapStatus().zoom, 0);
    }

    @Test
    public void tappedRowSignsInOnceAndOpensItsQuestionnaires() {
        setPosition(31.2304, 121.4737);
        StoreListActivity activity = open(true).get();
        idleUntil(() -> rows(activity).size() == 3);

        // The second row is 南京东路店, the store with id 102 in the expected order.
        View row = recycler(activity).getChildAt(1).findViewById(R.id.store_item);
        // Tapped twice, yet the server must record a single sign-in.
        row.performClick();
        row.performClick();
        // The success toast is the store name, a space and the success text.
        String signedIn = "南京东路店 " + activity.getString(R.string.toast_sign_in_store_success);
        idleUntil(() -> signedIn.equals(ShadowToast.getTextOfLatestToast()));

        Intent next = shadowOf(activity).getNextStartedActivity();
        while (next.getComponent() == null) { // a permission prompt's intent, answered already
            next = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(QuestionListActivity.class.getName(), next.getComponent().getClassName());
        // The question list gets the store's id, name and manager as extras.
        assertEquals("102", next.getStringExtra("EXTRA_STORE_ID"));
        assertEquals("南京东路店", next.getStringExtra("EXTRA_STORE_NAME"));
        assertEquals("李强", next.getStringExtra("EXTRA_STORE_MANAGER"));
        assertEquals(1, server.signIns().size());
        assertEquals("102", server.signIns().get(0).store);
        assertEquals("zhangwei", server.signIns().get(0).loginUser);
    }

    @Test
    public void eleventhErrorGivesUpAndRelocateButtonLocatesAgain() {
        // No fix is set here, so every location request comes back without a position.
        StoreListActivity activity = open(true).get();
        View failed = activity.findViewById(R.id.home_location_failed_container);
        // The failure view must stay hidden through nine steps of 1150 ms on the main looper.
        for (int i = 0; i < 9; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1150));
        }
        assertEquals(View.GONE, failed.getVisibility());

        // The tenth step makes the screen give up: the failure view appears and a toast starting
        // with 无法定位: is shown.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1150));
        assertEquals(View.VISIBLE, failed.getVisibility());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("无法定位:"));
        // With permission granted the tips text stays hidden; in the denied case it is shown.
        assertEquals(View.GONE, activity.findViewById(R.id.home_location_failed_tv_tips).getVisibility());
        TextView button = activity.findViewById(R.id.home_location_failed_btn_open);
        assertEquals(activity.getString(R.string.home_location_btn_relocation), button.getText().toString());

        // Sets the fix before the tap, so the new request finds a position.
        setPosition(31.2304, 121.4737);
        button.performClick();
        // The in_location toast and the hidden failure view are both checked before any idling, so
        // the tap applies them at once.
        assertEquals(activity.getString(R.string.in_location), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, failed.getVisibility());
        idleUntil(() -> rows(activity).size() == 3);
        assertEquals(ROWS_AT_PEOPLES_SQUARE, rows(activity));
    }

    @Test
    public void deniedPermissionShowsFailureViewThatOpensLocationSettingsWhenLocationIsOff() {
        // Turns location off, which makes the failure button open the system location settings.
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE,
                Settings.Secure.LOCATION_MODE_OFF);
        StoreListActivity activity = open(false).get();

        // A denied prompt shows the failure container with its tips, and the button reads as the
        // open action.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.home_location_failed_container).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.home_location_failed_tv_tips).getVisibility());
        TextView button = activity.findViewById(R.id.home_location_failed_btn_open);
        assertEquals(activity.getString(R.string.home_location_btn_open), button.getText().toString());
        button.performClick();
        // The settings screen is started for a result, with the location source settings action.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS,
                shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void withoutNetworkErrorViewIsShownAndItsTapRetries() {
        setPosition(31.2304, 121.4737);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be restored; a null active network means offline.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        StoreListActivity activity = open(true).get();

        // Offline, the screen shows the retry hint toast and its error view.
        assertEquals(activity.getString(R.string.network_error_retry_hint), ShadowToast.getTextOfLatestToast());
        View error = activity.findViewById(R.id.base_error_view);
        assertEquals(View.VISIBLE, error.getVisibility());
        // With the network back, tapping the error view hides it at once and the list then loads.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        error.performClick();
        assertEquals(View.GONE, error.getVisibility());
        idleUntil(() -> rows(activity).size() == 3);
    }

    @Test
    public void floatingButtonShowsOnlyWithPendingRecordsAndOpensWaitSubmit() {
        ActivityController<StoreListActivity> controller = open(true);
        StoreListActivity activity = controller.get();
        View floating = activity.findViewById(R.id.float_action);
        // No pending record has been saved yet, so the floating button is hidden.
        assertEquals(View.GONE, floating.getVisibility());

        InspectionRecord record = new InspectionRecord();
        record.questionnaire_id = "201";
        // The record goes into the PendingRecordCache singleton; pause and resume make the screen
        // look at the cache again.
        PendingRecordCache.getInstance().saveRecord(record);
        controller.pause().resume();
        assertEquals(View.VISIBLE, floating.getVisibility());
        floating.performClick();
        assertEquals(WaitSubmitActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void doubleBackExitsAndClearsTheImageCache() {
        StoreListActivity activity = open(true).get();
        // Reads the private memoryCache field of the object that Fresco.c() returns and puts one
        // 1x1 bitmap in it, so its size starts at 1.
        LruCache<String, Bitmap> images = ReflectionHelpers.getField(Fresco.c(), "memoryCache");
        images.put("https://api.example/V1/files/1.png", Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));

        // The first back press only shows the hint and leaves the screen open.
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.double_back_exit_hint), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // A second press finishes the screen and must leave the image cache empty.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(0, images.size());
    }

    /** The device's last known GPS fix, which the location client reads. */
    private void setPosition(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        // An accuracy of 20 m becomes the radius, and the current time makes this the newest fix
        // among the providers.
        location.setAccuracy(20f);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /** Starts the screen as LoginActivity does and answers its permission prompt. */
    private ActivityController<StoreListActivity> open(boolean allow) {
        // A plain intent without extras, then setup, which makes the screen ask for permissions.
        ActivityController<StoreListActivity> controller =
                Robolectric.buildActivity(StoreListActivity.class, new Intent(app, StoreListActivity.class)).setup();
        StoreListActivity activity = controller.get();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // Zero is PERMISSION_GRANTED, so the allowed case needs no filling; granting in the shadow
        // keeps later checks consistent.
        int[] results = new int[asked.requestedPermissions.length];
        if (allow) {
            shadowOf(app).grantPermissions(asked.requestedPermissions);
        } else {
            Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        }
        // Answers the prompt by calling the callback directly with its own request code.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
        // the prompt is answered: drop its intent, so only the screen's own starts are seen
        shadowOf(activity).clearNextStartedActivities();
        // Idling runs the posted work, such as a location result, before the test goes on.
        shadowOf(getMainLooper()).idle();
        return controller;
    }

    private static RecyclerView recycler(StoreListActivity activity) {
        return activity.findViewById(R.id.store_list_recycler);
    }

    /** "name distance" of each row shown. */
    private static List<String> rows(StoreListActivity activity) {
        List<String> rows = new ArrayList<>();
        RecyclerView list = recycler(activity);
        // Counts only child views attached to the RecyclerView, which are the rows laid out so
        // far.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.store_name)).getText() + " "
                    + ((TextView) row.findViewById(R.id.store_distance)).getText());
        }
        return rows;
    }
}
