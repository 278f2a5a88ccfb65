package com.ixrerio.admin.permission;

/**
 * Callbacks keyed by a permission type string, not a request code.
 */
public interface  PermissionListener {

     void permissionsGranted(String permissionType);  //will be called when permission granted
     void permissionsRemoved(String permissionType);  //will be called when permission denied
     void permissionsChanged(String permissionType);
}
