/*
 * Holds an operation's outcome: a success flag plus an int reason code.
 */
package com.veldevel.sanlink.entity;

public class OperateResult {
	public boolean isSuccess;
	public int reasonCode;
}
