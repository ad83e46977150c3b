/*
 * Extends the NearByList data with a list position, an added flag, a UserInfo, and chat-session
 * fields for unread count, chat state, last content, its time and a service state. The class only
 * stores and returns values; nothing here computes or checks them.
 */
package com.veldevel.sanlink.entity;

import com.veldevel.net.NearByList;

/**
 * 附近
 */
public class Near extends NearByList {
	private int      position;
	private boolean  isApply; //是否已添加
	/**
	 * Holds a reference; setUserInfo stores the object as given, without copying it.
	 */
	private UserInfo userInfo;
	//会话
	private int  unReadCount; //未读消息数
	private int  chatState; //聊天状态
	private String content; //聊天内容
	/**
	 * Stored as a plain long; this class applies no unit or format to it.
	 */
	private long   contentDate;
	/**
	 * A plain int with no range enforced here.
	 */
	private int    serviceState;

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public boolean isApply() {
		return isApply;
	}

	public void setApply(boolean isApply) {
		this.isApply = isApply;
	}

	public int getUnReadCount() {
		return unReadCount;
	}

	public void setUnReadCount(int unReadCount) {
		this.unReadCount = unReadCount;
	}

	public int getChatState() {
		return chatState;
	}

	public void setChatState(int chatState) {
		this.chatState = chatState;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getContentDate() {
		return contentDate;
	}

	public void setContentDate(long date){this.contentDate = date;}

	public int getServiceState(){return serviceState;}
	public void setServiceState(int serviceState){this.serviceState = serviceState;}
}
