/*
 * Shows a toast when the system broadcasts that a package was added or replaced, and ignores any
 * other action. The receiver keeps no state, and its service peek only delegates to the base
 * class.
 */
package com.brilalin.review.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.brilalin.review.R;
import com.brilalin.review.appframe.utils.ToastUtil;

public class UninstallApp extends BroadcastReceiver {
    @Override
    public IBinder peekService(Context myContext, Intent service) {
        return super.peekService(myContext, service);
    }

    @Override
    public void onReceive(Context myContext, Intent intent) {
        // Either check can fire independently of the other.
        if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction()))
        {
            // The message comes from a string resource and is shown through the shared toast
            // helper.
            ToastUtil.Companion.getInstance().showToast(R.string.app_added);

        }
        if (Intent.ACTION_PACKAGE_REPLACED.equals(intent.getAction()))
        {
            ToastUtil.Companion.getInstance().showToast(R.string.app_replaced);

        }
    }
}
