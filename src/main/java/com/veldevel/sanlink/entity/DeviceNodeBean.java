/*
 * Holds one endpoint node's long id, endpoint number and on/off value, and makes it Parcelable so
 * DeviceBean can carry a typed list of these nodes. The Parcel constructor reads a long and then
 * two ints, in the same order that writeToParcel writes them.
 */
package com.veldevel.sanlink.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class DeviceNodeBean implements Parcelable {
	long _id;
	int end_point;
	int onoff;

	/**
	 * This is the only public constructor; there is no no-argument form.
	 */
	public DeviceNodeBean(long _id, int end_point, int onoff) {
		this._id = _id;
		this.end_point = end_point;
		this.onoff = onoff;
	}

	protected DeviceNodeBean(Parcel in) {
		_id = in.readLong();
		end_point = in.readInt();
		onoff = in.readInt();
	}

	@Override
	public String toString() {
		return "DeviceDetialBean{" +
				"_id=" + _id +
				", end_point=" + end_point +
				", onoff=" + onoff +
				'}';
	}

	public long get_id() {
		return _id;
	}

	public void set_id(long _id) {
		this._id = _id;
	}

	public int getEnd_point() {
		return end_point;
	}

	public void setEnd_point(int end_point) {
		this.end_point = end_point;
	}

	public int getOnoff() {
		return onoff;
	}

	public void setOnoff(int onoff) {
		this.onoff = onoff;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Changing the order or types here also requires changing DeviceNodeBean(Parcel), or the
		// values read back will be shifted.
		dest.writeLong(_id);
		dest.writeInt(end_point);
		dest.writeInt(onoff);
	}

	/**
	 * DeviceBean uses this creator to rebuild its node list from a Parcel.
	 */
	public static final Creator<DeviceNodeBean> CREATOR = new Creator<DeviceNodeBean>() {
		@Override
		public DeviceNodeBean createFromParcel(Parcel in) {
			return new DeviceNodeBean(in);
		}

		@Override
		public DeviceNodeBean[] newArray(int size) {
			return new DeviceNodeBean[size];
		}
	};

}
