/*
 * Singleton that tracks runtime permission requests and reports per-permission outcomes to
 * PermissionsResultAction listeners. requestPermissionsIfNecessaryForResult registers an action
 * and answers at once for unknown or already granted permissions. It asks the system only for
 * missing ones that are not already pending. notifyPermissionsChange later delivers the system's
 * answers and clears the pending entries. Actions are held through weak references, so an action
 * the caller stops referencing can be dropped and hear nothing.
 */
package com.brilalin.review.appframe.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class PermissionsManager {

    private final static String logTag = "PermissionsManager";
    private static PermissionsManager instance;

    public static PermissionsManager getInstance() {
        if (instance == null) {
            instance = new PermissionsManager();
        }
        return instance;
    }

    /**
     * Permissions sent to the system and not yet answered, kept so a second call does not request
     * them again while the dialog is open.
     */
    private final Set<String> requestedPermissions = new HashSet<String>(1);
    /**
     * Every string constant of the platform's Manifest.permission class, not the app's own
     * manifest; names outside it are reported as NOT_FOUND or counted as granted.
     */
    private final Set<String> manifestPermissions = new HashSet<String>(1);
    /**
     * Weak references, so registering does not keep an action alive; removeAction purges cleared
     * entries.
     */
    private final List<WeakReference<PermissionsResultAction>> resultActions = new ArrayList<WeakReference<PermissionsResultAction>>(1);

    private PermissionsManager() {
        loadManifestPermissions();
    }

    private synchronized void loadManifestPermissions() {
        for (Field field : Manifest.permission.class.getFields()) {
            String permString = null;
            try {
                permString = (String) field.get("");
            } catch (IllegalAccessException | IllegalArgumentException e) {
                Log.e(logTag, "Could not access field", e);
            }
            this.manifestPermissions.add(permString);
        }
    }

    private synchronized void registerAction(@NonNull String[] permissions, @Nullable PermissionsResultAction action) {
        // A null action is not registered, so results from that call reach no listener.
        if (action == null) {
            return;
        }
        action.registerPermissions(permissions);
        this.resultActions.add(new WeakReference<PermissionsResultAction>(action));
    }

    private synchronized void removeAction(@Nullable PermissionsResultAction action) {
        Iterator<WeakReference<PermissionsResultAction>> iter = this.resultActions.iterator();
        while (iter.hasNext()) {
            WeakReference<PermissionsResultAction> weakRef = iter.next();
            // One pass removes entries for the given action and entries whose referent was
            // collected; called with null it removes only collected ones.
            if (weakRef.get() == action || weakRef.get() == null) {
                iter.remove();
            }
        }
    }

    public synchronized boolean hasPermission(@Nullable Context context, @NonNull String permission) {
        if (context == null) {
            return false;
        }

        // Permission names outside the platform list count as granted here.
        return (ActivityCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
                || !this.manifestPermissions.contains(permission));
    }

    public synchronized void requestPermissionsIfNecessaryForResult(@Nullable Activity activity, @NonNull String[] permissions, @Nullable PermissionsResultAction action) {
        if (activity == null) {
            return;
        }
        // Registered first so the later system answer in notifyPermissionsChange can find it;
        // immediate results below go to the action directly.
        this.registerAction(permissions, action);

        //Sdk version less than define not support runtime permission
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Below Android 6.0 every permission is answered at once from checkSelfPermission, and
            // the action stays registered until its reference is cleared and purged.
            this.notifyPermissionResults(activity, permissions, action);
        } else {
            List<String> permList = this.collectPermissionsToRequest(activity, permissions, action);
            // The list is also empty when every missing permission is already pending from an
            // earlier call; the action is then dropped and hears nothing for those.
            if (permList.isEmpty()) {
                //if there is no permission to request, there is no reason to keep the action in the list
                this.removeAction(action);
            } else {
                String[] permsToRequest = permList.toArray(new String[permList.size()]);
                // Marked pending before the request so overlapping calls skip them. The request
                // code is fixed at 1, and the host must pass the answer to
                // notifyPermissionsChange, as PermissionUtil.onRequestPermissionsResult does.
                this.requestedPermissions.addAll(permList);
                ActivityCompat.requestPermissions(activity, permsToRequest, 1);
            }
        }
    }

    /**
     * 系统返回授权结果：权限移出等待列表，以后可以再次请求；结果报告给登记的回调
     */
    public synchronized void notifyPermissionsChange(@NonNull String[] permissions, @NonNull int[] results) {
        // Pairs are read only up to the shorter array. Example: [CAMERA] with [DENIED] removes
        // CAMERA from pending and gives DENIED to each live action whose answered returns true for
        // CAMERA. The list is copied so that onResult can change the registrations without
        // disturbing the loop.
        for (int i = 0; i < permissions.length && i < results.length; i++) {
            this.requestedPermissions.remove(permissions[i]);
            for (WeakReference<PermissionsResultAction> weakRef : new ArrayList<>(this.resultActions)) {
                PermissionsResultAction action = weakRef.get();
                if (action != null && action.answered(permissions[i])) {
                    action.onResult(permissions[i], results[i] == PackageManager.PERMISSION_GRANTED
                            ? PermissionsResultAction.Permissions.GRANTED : PermissionsResultAction.Permissions.DENIED);
                }
            }
        }
        // Purges entries whose actions were collected.
        this.removeAction(null);
    }

    private void notifyPermissionResults(@NonNull Activity activity, @NonNull String[] permissions, @Nullable PermissionsResultAction action) {
        // Nothing is requested here, and a missing permission is reported as DENIED.
        for (String perm : permissions) {
            if (action != null) {
                if (!this.manifestPermissions.contains(perm)) {
                    action.onResult(perm, PermissionsResultAction.Permissions.NOT_FOUND);
                } else if (ActivityCompat.checkSelfPermission(activity, perm) != PackageManager.PERMISSION_GRANTED) {
                    action.onResult(perm, PermissionsResultAction.Permissions.DENIED);
                } else {
                    action.onResult(perm, PermissionsResultAction.Permissions.GRANTED);
                }
            }
        }
    }

    /**
     * 收集尚未取得授权的动态权限
     *
     * @param activity    Activity 对象
     * @param permissions 待检查的权限
     * @param action      对应的授权回调
     */
    @NonNull
    private List<String> collectPermissionsToRequest(@NonNull Activity activity, @NonNull String[] permissions, @Nullable PermissionsResultAction action) {
        List<String> permList = new ArrayList<String>(permissions.length);
        for (String perm : permissions) {
            // Each permission gets NOT_FOUND if unknown or GRANTED if held. A missing one joins
            // the list unless it is already pending, in which case it gets no callback here.
            if (!this.manifestPermissions.contains(perm)) {
                if (action != null) {
                    action.onResult(perm, PermissionsResultAction.Permissions.NOT_FOUND);
                }
            } else if (ActivityCompat.checkSelfPermission(activity, perm) != PackageManager.PERMISSION_GRANTED) {
                if (!this.requestedPermissions.contains(perm)) {
                    permList.add(perm);
                }
            } else if (action != null) {
                action.onResult(perm, PermissionsResultAction.Permissions.GRANTED);
            }
        }
        return permList;
    }
}
