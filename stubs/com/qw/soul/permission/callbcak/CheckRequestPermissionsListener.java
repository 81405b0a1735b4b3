// Stand-in for the SoulPermission library's request callback (the package name keeps the
// library's spelling): told either that every permission is granted, or which ones were refused.
package com.qw.soul.permission.callbcak;

import com.qw.soul.permission.bean.Permission;

public interface CheckRequestPermissionsListener {

    void onAllPermissionOk(Permission[] allPermissions);

    void onPermissionDenied(Permission[] refusedPermissions);
}
