/*
 * Checks, under Robolectric, which package broadcasts reach UninstallApp and what it shows for
 * each. For the added, replaced and removed actions it collects the receivers the package manager
 * resolves, then sends each intent straight to UninstallApp and records the latest toast after the
 * main looper drains.
 */
package com.brilalin.review.broadcast;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import com.brilalin.review.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UninstallAppTest {

    @Test
    public void packageAddedAndReplacedShowTheirToastsOtherActionsNothing() {
        Context app = RuntimeEnvironment.getApplication();
        List<String> receivers = new ArrayList<>();
        List<String> toasts = new ArrayList<>();
        // The order of actions fixes the order of the toasts list, so the expected list below
        // reads added, replaced, removed.
        for (String action : new String[] {Intent.ACTION_PACKAGE_ADDED, Intent.ACTION_PACKAGE_REPLACED, Intent.ACTION_PACKAGE_REMOVED}) {
            Intent intent = new Intent(action, Uri.parse("package:com.example.other"));
            for (ResolveInfo info : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
                receivers.add(info.activityInfo.name);
            }
            // delivered to the receiver as the system does once its manifest filter matched (Robolectric's
            // own registration drops the filter's scheme); the removed package is sent to it all the same
            app.sendBroadcast(intent.setComponent(new ComponentName(app, UninstallApp.class)));
            // Delivery to the receiver is queued on the main looper, so without idling no toast
            // would exist yet.
            shadowOf(Looper.getMainLooper()).idle();
            // getTextOfLatestToast keeps returning the last shown toast, so the removed action
            // repeats the replaced text while shownToastCount stays at 2.
            toasts.add(ShadowToast.getTextOfLatestToast());
        }
        // Three actions resolve to only two receiver entries, so the manifest filter matches
        // UninstallApp for just two of them.
        assertEquals(asList(UninstallApp.class.getName(), UninstallApp.class.getName()), receivers);
        assertEquals(2, ShadowToast.shownToastCount());
        String replaced = app.getString(R.string.app_replaced);
        assertEquals(asList(app.getString(R.string.app_added), replaced, replaced), toasts);
    }
}
