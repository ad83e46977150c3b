/*
 * Holds one menu name string in a public field that starts as null.
 */
package com.veldevel.sanlink.entity;

public class MySupportMenuItem {
	public String menuName;
}
