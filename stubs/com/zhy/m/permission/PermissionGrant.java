/*
 * Stand-in for the MPermissions library's @PermissionGrant (com.zhy.m.permission): marks the
 * method that runs when the permissions of the request code are granted.
 */
package com.zhy.m.permission;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.METHOD)
public @interface PermissionGrant {
    int value();
}
