/*
 * Callback pair that receives the granted or denied outcome of a permission check.
 */
package com.brilalin.review.appframe.permission;

public interface PermissionCallback {
    void permissionGranted();

    void permissionDenial();
}
