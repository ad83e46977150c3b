/*
 * Holds defence settings as int flags and values, plus a family member list, and turns an old and
 * new pair of settings into a JSON text holding only the changes. getDiff compares eight of the
 * int settings and emits just those that differ, so a caller can send only the changed values;
 * result and family_member are never compared. The copy constructor and clone each give a second
 * instance that can be edited while the first is kept as the old side of getDiff.
 */
package com.veldevel.sanlink.entity;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.List;

public class DefenceBasicBean implements Cloneable {
	/**
	 * Copied by the copy constructor but never compared or written by getDiff.
	 */
	private int result;
	private int cover_enabled;
	private int broder_enabled;
	private int invasion_enabled;
	private int video_talk_enabled;
	private int picture_storage;
	private int video_storage;
	private int alarm_enabled;
	private int alarm_audio;
	/**
	 * The copy constructor does not copy this list, and clone shares the same list reference
	 * rather than duplicating it.
	 */
	private List<FamilyMemberBean> family_member;

	public DefenceBasicBean() {

	}

	/**
	 * Copies the nine int fields, result included, from basicBean; family_member stays null in the
	 * new bean. basicBean must be non-null.
	 */
	public DefenceBasicBean(DefenceBasicBean basicBean) {
		result = basicBean.getResult();
		cover_enabled = basicBean.getCover_enabled();
		broder_enabled = basicBean.getBroder_enabled();
		invasion_enabled = basicBean.getInvasion_enabled();
		video_talk_enabled = basicBean.getVideo_talk_enabled();
		picture_storage = basicBean.getPicture_storage();
		video_storage = basicBean.getVideo_storage();
		alarm_enabled = basicBean.getAlarm_enabled();
		alarm_audio = basicBean.getAlarm_audio();

	}

	//有变化就设置,没变化不设置
	public static String getDiff(DefenceBasicBean oldBean, DefenceBasicBean newBean) {
		// Output is a JSON object of the changed fields with newBean's values. For example,
		// cover_enabled going from 0 to 1 and alarm_audio from 1 to 0 gives
		// {"cover_enabled":1,"alarm_audio":0}, and no changes gives {}. Both beans must be
		// non-null, or the field reads throw NullPointerException.
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		// cover_enabled is checked first, so when it is written it is always the first pair and
		// never needs a leading comma.
		if (newBean.cover_enabled != oldBean.cover_enabled) {
			sb.append("\"cover_enabled\":").append(newBean.cover_enabled);
		}
		if (newBean.broder_enabled != oldBean.broder_enabled) {
			// A length above 1 means at least one pair already follows the opening brace, so a
			// comma goes first; each later check repeats this test.
			sb.append(sb.length() > 1 ? "," : "").append("\"broder_enabled\":").append(newBean.broder_enabled);
		}
		if (newBean.invasion_enabled != oldBean.invasion_enabled) {
			sb.append(sb.length() > 1 ? "," : "").append("\"invasion_enabled\":").append(newBean.invasion_enabled);
		}
		if (newBean.video_talk_enabled != oldBean.video_talk_enabled) {
			sb.append(sb.length() > 1 ? "," : "").append("\"video_talk_enabled\":").append(newBean.video_talk_enabled);
		}
		if (newBean.picture_storage != oldBean.picture_storage) {
			sb.append(sb.length() > 1 ? "," : "").append("\"picture_storage\":").append(newBean.picture_storage);
		}
		if (newBean.video_storage != oldBean.video_storage) {
			sb.append(sb.length() > 1 ? "," : "").append("\"video_storage\":").append(newBean.video_storage);
		}
		if (newBean.alarm_enabled != oldBean.alarm_enabled) {
			sb.append(sb.length() > 1 ? "," : "").append("\"alarm_enabled\":").append(newBean.alarm_enabled);
		}
		if (newBean.alarm_audio != oldBean.alarm_audio) {
			sb.append(sb.length() > 1 ? "," : "").append("\"alarm_audio\":").append(newBean.alarm_audio);
		}
		// The closing brace is appended in every case, so the result is always a complete JSON
		// object, even when it is empty.
		return sb.append("}").toString();
	}

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public int getCover_enabled() {
		return cover_enabled;
	}

	public void setCover_enabled(int cover_enabled) {
		this.cover_enabled = cover_enabled;
	}

	public int getBroder_enabled() {
		return broder_enabled;
	}

	public void setBroder_enabled(int broder_enabled) {
		this.broder_enabled = broder_enabled;
	}

	public int getInvasion_enabled() {
		return invasion_enabled;
	}

	public void setInvasion_enabled(int invasion_enabled) {
		this.invasion_enabled = invasion_enabled;
	}

	public int getVideo_talk_enabled() {
		return video_talk_enabled;
	}

	public void setVideo_talk_enabled(int video_talk_enabled) {
		this.video_talk_enabled = video_talk_enabled;
	}

	public int getPicture_storage() {
		return picture_storage;
	}

	public void setPicture_storage(int picture_storage) {
		this.picture_storage = picture_storage;
	}

	public int getVideo_storage() {
		return video_storage;
	}

	public void setVideo_storage(int video_storage) {
		this.video_storage = video_storage;
	}

	public int getAlarm_enabled() {
		return alarm_enabled;
	}

	public void setAlarm_enabled(int alarm_enabled) {
		this.alarm_enabled = alarm_enabled;
	}

	public int getAlarm_audio() {
		return alarm_audio;
	}

	public void setAlarm_audio(int alarm_audio) {
		this.alarm_audio = alarm_audio;
	}

	public List<FamilyMemberBean> getFamily_member() {
		return family_member;
	}

	public void setFamily_member(List<FamilyMemberBean> family_member) {
		// Stores the list reference as given; later changes to the caller's list show through this
		// bean.
		this.family_member = family_member;
	}

	@Override
	public String toString() {
		return "DefenceBasicBean{" +
				"result=" + result +
				", cover_enabled=" + cover_enabled +
				", broder_enabled=" + broder_enabled +
				", invasion_enabled=" + invasion_enabled +
				", video_talk_enabled=" + video_talk_enabled +
				", picture_storage=" + picture_storage +
				", video_storage=" + video_storage +
				", alarm_enabled=" + alarm_enabled +
				", alarm_audio=" + alarm_audio +
				", family_member=" + family_member +
				'}';
	}

	@Override
	public Object clone() {
		Object obj = null;
		try {
			// Object.clone makes a shallow copy: every int field is duplicated, but family_member
			// points to the same list in both objects.
			obj = super.clone();
		} catch (CloneNotSupportedException e) {
			// The class implements Cloneable, so this is not expected to run; if it does, null is
			// returned to the caller.
			ThrowableExtension.printStackTrace(e);
		}
		return obj;
	}
}
