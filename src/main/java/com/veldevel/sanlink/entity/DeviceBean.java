/*
 * Holds one device's cached data (id, mac address, online state, a type and sub-type, name,
 * endpoint count and a list of per-endpoint nodes) and lets it cross Parcel boundaries.
 * writeToParcel and the Parcel constructor must handle the same fields in the same order, and
 * CREATOR turns a Parcel back into a bean through that constructor. The node list is written with
 * writeTypedList and rebuilt with DeviceNodeBean.CREATOR, so each element must be a
 * DeviceNodeBean.
 */
package com.veldevel.sanlink.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 通用设备缓存实体类
 */
public class DeviceBean implements Parcelable {
	/**
	 * These fields have package access, so classes in this package can read and write them without
	 * going through the accessors.
	 */
	int item_id; //设备id
	String macaddr; //设备mac
	int online; //是否在线
	int device_type; //设备大类型
	int device_sub_type; //设备小类型
	String device_name; //设备名称
	int end_point_count; //端点数
	List<DeviceNodeBean> mDeviceDetialBeen; // 设备的每一个节点及状态

	/**
	 * Leaves all fields at their defaults: the ints are 0, and the strings and the node list are
	 * null.
	 */
	public DeviceBean() {
	}

	public DeviceBean(int item_id, String macaddr, int online, int device_type, int device_sub_type, String device_name, int end_point_count, List<DeviceNodeBean> mDeviceDetialBeen) {
		this.item_id = item_id;
		this.macaddr = macaddr;
		this.online = online;
		this.device_type = device_type;
		this.device_sub_type = device_sub_type;
		this.device_name = device_name;
		this.end_point_count = end_point_count;
		// Stores the list reference as given, so the caller and this bean share one list.
		this.mDeviceDetialBeen = mDeviceDetialBeen;
	}

	public int getItem_id() {
		return item_id;
	}

	public void setItem_id(int item_id) {
		this.item_id = item_id;
	}

	public String getMacaddr() {
		return macaddr;
	}

	public void setMacaddr(String macaddr) {
		this.macaddr = macaddr;
	}

	public int getOnline() {
		return online;
	}

	public void setOnline(int online) {
		this.online = online;
	}

	public int getDevice_type() {
		return device_type;
	}

	public void setDevice_type(int device_type) {
		this.device_type = device_type;
	}

	public int getDevice_sub_type() {
		return device_sub_type;
	}

	public void setDevice_sub_type(int device_sub_type) {
		this.device_sub_type = device_sub_type;
	}

	public String getDevice_name() {
		return device_name;
	}

	public void setDevice_name(String device_name) {
		this.device_name = device_name;
	}

	public int getEnd_point_count() {
		return end_point_count;
	}

	public void setEnd_point_count(int end_point_count) {
		this.end_point_count = end_point_count;
	}

	public List<DeviceNodeBean> getDeviceDetialBeen() {
		return mDeviceDetialBeen;
	}

	public void setDeviceDetialBeen(List<DeviceNodeBean> mDeviceDetialBeen) {
		this.mDeviceDetialBeen = mDeviceDetialBeen;
	}

	/**
	 * Returns the same instance held in the static CREATOR field.
	 */
	public static Creator<DeviceBean> getCREATOR() {
		return CREATOR;
	}

	@Override
	public int describeContents() {
		// Zero means the parcelled data holds no file descriptors.
		return 0;
	}

	protected DeviceBean(Parcel in) {
		item_id = in.readInt();
		macaddr = in.readString();
		online = in.readInt();
		device_type = in.readInt();
		device_sub_type = in.readInt();
		device_name = in.readString();
		end_point_count = in.readInt();
		// Must stay the last read, matching writeTypedList as the last write; a null list written
		// there reads back as null.
		mDeviceDetialBeen = in.createTypedArrayList(DeviceNodeBean.CREATOR);
	}

	/**
	 * Android looks up this public static field named CREATOR to rebuild DeviceBean objects from a
	 * Parcel.
	 */
	public static final Creator<DeviceBean> CREATOR = new Creator<DeviceBean>() {
		@Override
		public DeviceBean createFromParcel(Parcel in) {
			return new DeviceBean(in);
		}

		@Override
		public DeviceBean[] newArray(int size) {
			return new DeviceBean[size];
		}
	};

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order here must match the read order in DeviceBean(Parcel); swapping two ints
		// would silently mix up their values.
		dest.writeInt(item_id);
		dest.writeString(macaddr);
		dest.writeInt(online);
		dest.writeInt(device_type);
		dest.writeInt(device_sub_type);
		dest.writeString(device_name);
		dest.writeInt(end_point_count);
		dest.writeTypedList(mDeviceDetialBeen);
	}


	@Override
	public String toString() {
		return "DeviceBean{" +
				"item_id=" + item_id +
				", macaddr='" + macaddr + '\'' +
				", online=" + online +
				", device_type=" + device_type +
				", device_sub_type=" + device_sub_type +
				", device_name='" + device_name + '\'' +
				", end_point_count=" + end_point_count +
				", mDeviceDetialBeen=" + mDeviceDetialBeen +
				'}';
	}
}
