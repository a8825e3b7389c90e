/*
 * Tests the permission helpers in PermissionUtil and PermissionsManager under Robolectric, with
 * CAMERA granted in setUp and the other permissions not granted. permissionHandler answers at once
 * when everything is held, denies when a rationale is due, and otherwise asks only for what is
 * missing. The answer is then delivered through PermissionUtil.onRequestPermissionsResult.
 * PermissionsManager gives each permission its own result through a PermissionsResultAction, and
 * the same result path, with request code 1, reaches that action. Both tests read the activity
 * shadow's last permission request to see what was asked.
 */
package com.brilalin.review.appframe.permission;

import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.brilalin.review.TestSupport;
import com.brilalin.review.appframe.permission.PermissionsResultAction.Permissions;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.util.ReflectionHelpers;

import java.util.*;

import static android.Manifest.permission.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static com.brilalin.review.appframe.permission.PermissionUtil.permissionHandler;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PermissionsTest {

    /**
     * Holds callback outcomes in order, so each test can compare the full sequence at the end.
     */
    private final List<String> calls = new ArrayList<>();
    private final PermissionCallback callback = new PermissionCallback() {
        public void permissionGranted() { calls.add("granted"); }
        public void permissionDenial() { calls.add("denied"); }
    };
    private FragmentActivity activity;

    @Before
    public void setUp() {
        TestSupport.freshApp();
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Only CAMERA is granted, so every other permission in these tests counts as missing.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA);
    }

    private String[] lastAsked() {
        return shadowOf(activity).getLastRequestedPermission().requestedPermissions;
    }

    private static String[] of(String... permissions) {
        return permissions;
    }

    @Test
    public void permissionHandlerGrantsHeldAsksMissingAndDeniesOnRationale() {
        Fragment fragment = new Fragment();
        // commitNow attaches the fragment at once, so it can ask for permissions in this test
        // without running the looper.
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "f").commitNow();
        permissionHandler(activity, CAMERA, 66, callback);
        permissionHandler(activity, of(CAMERA), 66, callback);
        permissionHandler(fragment, of(CAMERA), 66, callback);
        // ACCESS_FINE_LOCATION is missing, so it is requested and no callback runs until an answer
        // comes back.
        permissionHandler(activity, ACCESS_FINE_LOCATION, 68, callback);
        assertArrayEquals(of(ACCESS_FINE_LOCATION), lastAsked());
        // The held CAMERA is left out of the request, and only the two missing permissions are
        // asked for, in their given order.
        permissionHandler(activity, of(CAMERA, READ_PHONE_STATE, ACCESS_FINE_LOCATION), 68, callback);
        assertArrayEquals(of(READ_PHONE_STATE, ACCESS_FINE_LOCATION), lastAsked());
        permissionHandler(fragment, of(CAMERA, READ_PHONE_STATE), 69, callback);
        assertArrayEquals(of(READ_PHONE_STATE), lastAsked());
        // Only the three calls that asked for CAMERA alone were answered so far; the requesting
        // calls added nothing.
        assertEquals(asList("granted", "granted", "granted"), calls);

        Object asked = shadowOf(activity).getLastRequestedPermission();
        // With a rationale due for READ_PHONE_STATE, the three calls below each report a denial
        // without asking, which the unchanged last request proves.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(READ_PHONE_STATE, true);
        permissionHandler(activity, READ_PHONE_STATE, 69, callback);
        permissionHandler(activity, of(ACCESS_FINE_LOCATION, READ_PHONE_STATE), 69, callback);
        permissionHandler(fragment, of(READ_PHONE_STATE), 69, callback);
        assertSame(asked, shadowOf(activity).getLastRequestedPermission());

        int granted = PackageManager.PERMISSION_GRANTED;
        // Results are reported through the callback passed here: all granted gives "granted", and
        // any denial gives "denied".
        PermissionUtil.onRequestPermissionsResult(68, of(CAMERA, READ_PHONE_STATE), new int[] {granted, granted}, callback);
        PermissionUtil.onRequestPermissionsResult(68, of(CAMERA, READ_PHONE_STATE), new int[] {granted, PackageManager.PERMISSION_DENIED}, callback);
        // a dismissed dialog answers with no results
        PermissionUtil.onRequestPermissionsResult(68, of(), new int[0], callback);
        // Three grants, three rationale denials, then the grant, the denial, and the denial for
        // the empty answer.
        assertEquals(asList("granted", "granted", "granted", "denied", "denied", "denied", "granted", "denied", "denied"), calls);
    }

    @Test
    public void permissionsManagerReportsGrantedDeniedAndNotFound() {
        Map<String, Permissions> results = new HashMap<>();
        PermissionsResultAction action = new PermissionsResultAction() {
            public void onResult(String permission, Permissions result) { results.put(permission, result); }
        };
        // Results for held and unknown permissions come at once; only ACCESS_FINE_LOCATION is
        // asked for and gets no result yet.
        PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(activity,
                of(CAMERA, ACCESS_FINE_LOCATION, "com.example.permission.NONE"), action);
        assertEquals(Permissions.GRANTED, results.remove(CAMERA));
        assertEquals(Permissions.NOT_FOUND, results.remove("com.example.permission.NONE"));
        assertEquals(0, results.size());
        assertArrayEquals(of(ACCESS_FINE_LOCATION), lastAsked());

        // the answer reaches the action; a permission denied then can be asked for again
        PermissionUtil.onRequestPermissionsResult(1, of(ACCESS_FINE_LOCATION), new int[] {PackageManager.PERMISSION_DENIED}, null);
        assertEquals(Permissions.DENIED, results.remove(ACCESS_FINE_LOCATION));
        Object asked = shadowOf(activity).getLastRequestedPermission();
        PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(activity, of(ACCESS_FINE_LOCATION), action);
        // A new request object proves a denied permission is asked for again, not answered from a
        // cache.
        assertNotSame(asked, shadowOf(activity).getLastRequestedPermission());
        assertArrayEquals(of(ACCESS_FINE_LOCATION), lastAsked());

        // below Android 6 (the app's minSdkVersion is 19) nothing is asked: results come at once
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is changed through reflection and restored in finally, so later tests see the
        // real level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22);
        try {
            PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(activity, of(READ_PHONE_STATE), action);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // With no dialog shown, the result matches the current grant state, and READ_PHONE_STATE
        // is not granted.
        assertEquals(Permissions.DENIED, results.get(READ_PHONE_STATE));
    }
}
