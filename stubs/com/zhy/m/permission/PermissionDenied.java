/*
 * Stand-in for the MPermissions library's @PermissionDenied (com.zhy.m.permission): marks the
 * method that runs when a permission of the request code is refused.
 */
package com.zhy.m.permission;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.METHOD)
public @interface PermissionDenied {
    int value();
}
