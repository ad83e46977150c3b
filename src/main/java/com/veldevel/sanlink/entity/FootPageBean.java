/*
 * Public-field holder for a command's stored position, name int and name text.
 */
package com.veldevel.sanlink.entity;

public class FootPageBean {
	/**
	 * 命令存储位置
	 */
	public int posIndex;
	/**
	 * 命令名称
	 */
	public int cmdName;
	/**
	 * 命令中文名称
	 */
	public String cmdZnName;
}
