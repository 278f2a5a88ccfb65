/*
 * Callbacks reporting whether the permission for a request code was granted.
 */
package com.ixrerio.admin.permission;

public interface PermissionCallback {

    void permissionGranted(int requestCode);

    void permissionRefused(int requestCode);
}
