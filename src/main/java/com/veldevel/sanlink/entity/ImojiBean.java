/*
 * Public-field holder for a data string, a type and three imoji ints.
 */
package com.veldevel.sanlink.entity;

public class ImojiBean {
	public String data;
	public int type;
	public int mImojiName;
	public int mImojiImage;
	public int mImojiIndex;
}
