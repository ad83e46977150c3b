/*
 * Stand-in for the MPermissions library's PermissionProxy (com.zhy.m.permission), which no
 * registry serves. The tree holds a generated Foo$$PermissionProxy for each activity that
 * requests permissions; it routes a request code to the activity's granted or denied method.
 */
package com.zhy.m.permission;

public interface PermissionProxy<T> {
    void grant(T source, int requestCode);

    void denied(T source, int requestCode);
}
