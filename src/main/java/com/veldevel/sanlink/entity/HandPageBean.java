/*
 * Plain holder pairing a command name int with a command code int.
 */
package com.veldevel.sanlink.entity;

public class HandPageBean {
    public int cmdName;
    public int cmdCode;
}
