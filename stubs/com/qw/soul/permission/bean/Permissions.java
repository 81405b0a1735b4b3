// Stand-in for the SoulPermission library's permission set: the names of the permissions that
// one request asks for.
package com.qw.soul.permission.bean;

public class Permissions {

    private final String[] names;

    private Permissions(String[] names) {
        this.names = names;
    }

    public static Permissions build(String... names) {
        return new Permissions(names.clone());
    }

    public String[] getNames() {
        return names.clone();
    }
}
