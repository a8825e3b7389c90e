/*
 * Tracks which permissions a request is still waiting on. registerPermissions adds them to a set,
 * and answered removes one, returning true only the first time for a registered permission.
 */
package com.brilalin.review.appframe.permission;

import android.support.annotation.NonNull;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * PermissionsManager 的结果回调：每个权限的结果通过 onResult 报告一次
 */
public abstract class PermissionsResultAction {

    public enum Permissions {
        GRANTED, DENIED, NOT_FOUND
    }

    /**
     * 本次登记、等待结果的权限
     */
    private final Set<String> mPermissions = new HashSet<>(1);

    synchronized void registerPermissions(@NonNull String[] perms) {
        // The set merges duplicates: registering [A, A, B] stores {A, B}, so answered(A) is true
        // once and false after.
        Collections.addAll(mPermissions, perms);
    }

    /**
     * 登记过的权限有了结果时移出，返回是否登记过
     */
    synchronized boolean answered(@NonNull String permission) {
        return mPermissions.remove(permission);
    }

    public abstract void onResult(String permission, Permissions result);
}
