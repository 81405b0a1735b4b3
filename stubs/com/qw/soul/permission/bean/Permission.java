// Stand-in for the SoulPermission library's permission result: a permission name and whether
// it was granted when it was checked.
package com.qw.soul.permission.bean;

public class Permission {

    public final String permissionName;
    private final boolean granted;

    public Permission(String permissionName, boolean granted) {
        this.permissionName = permissionName;
        this.granted = granted;
    }

    public boolean isGranted() {
        return granted;
    }
}
