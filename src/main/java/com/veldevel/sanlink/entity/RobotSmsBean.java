/*
 * Holds one robot reply message (its id, the dataId of the message it answers, a type, the text,
 * and text and value pairs for colour, action and motion) and moves it across Parcel boundaries.
 * writeToParcel writes a long, two ints and seven strings, and CREATOR reads them back in that
 * exact order through the no-argument constructor and the setters. The three value getters never
 * return null, because they replace null or empty with an empty string.
 */
package com.veldevel.sanlink.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * 机器人答复后的消息bean
 */
public class RobotSmsBean implements Parcelable {


    /**
     * Builds the bean with setters rather than a Parcel constructor, so each read call here pairs
     * with the write at the same position in writeToParcel.
     */
    public static final Creator<RobotSmsBean> CREATOR = new Creator<RobotSmsBean>() {
        @Override
        public RobotSmsBean createFromParcel(Parcel source) {
			RobotSmsBean robotSmsBean = new RobotSmsBean();
			robotSmsBean.setId(source.readLong());
			robotSmsBean.setDataId(source.readInt());
			robotSmsBean.setType(source.readInt());
			robotSmsBean.setContent(source.readString());
			robotSmsBean.setColorText(source.readString());
			// A null written by writeToParcel reads back as null here; getColorValue then turns it
			// into an empty string.
			robotSmsBean.setColorValue(source.readString());
			robotSmsBean.setActionText(source.readString());
			robotSmsBean.setActionValue(source.readString());
			robotSmsBean.setMotionText(source.readString());
			robotSmsBean.setMotionValue(source.readString());
			return robotSmsBean;
        }

        @Override
        public RobotSmsBean[] newArray(int size) {
            return new RobotSmsBean[size];
        }
    };
    private long id;
    private int dataId;//跟发给机器人的消息Id对应
    private int type;
    private String content;
	private String colorText;
	/**
	 * The value fields start as empty strings, while the matching text fields start as null.
	 */
	private String colorValue = "";
	private String actionText;
	private String actionValue = "";
	private String motionText;
	private String motionValue = "";

	public RobotSmsBean() {

    }

	/**
	 * Leaves id at 0, the three text fields null and the three value fields empty.
	 */
	public RobotSmsBean(int dataId, int type, String content) {
		this.dataId = dataId;
		this.type = type;
		this.content = content;
	}

	public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getDataId() {
        return dataId;
    }

    public void setDataId(int dataId) {
        this.dataId = dataId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

	public String getColorText() {
		return colorText;
	}

	public void setColorText(String colorText) {
		this.colorText = colorText;
	}

	public String getColorValue() {
		// TextUtils.isEmpty is true for both null and zero length, so a null stored through the
		// setter or read from a parcel is replaced by "" and that replacement stays in the field.
		if (TextUtils.isEmpty(colorValue))
			colorValue = "";
		return colorValue;
	}

	public void setColorValue(String colorValue) {
		this.colorValue = colorValue;
	}

	public String getActionText() {
		return actionText;
	}

	public void setActionText(String actionText) {
		this.actionText = actionText;
	}

	public String getActionValue() {
		if (TextUtils.isEmpty(actionValue))
			actionValue = "";
		return actionValue;
	}

	public void setActionValue(String actionValue) {
		this.actionValue = actionValue;
	}

	public String getMotionText() {
		return motionText;
	}

	public void setMotionText(String motionText) {
		this.motionText = motionText;
	}

	public String getMotionValue() {
		if (TextUtils.isEmpty(motionValue))
			motionValue = "";
		return motionValue;
	}

	public void setMotionValue(String motionValue) {
		this.motionValue = motionValue;
	}

	@Override
    public String toString() {
        // Prints only id, dataId, type and content; the colour, action and motion fields are left
        // out.
        return "RobotSmsBean{" +
                "id=" + id +
                ", dataId=" + dataId +
                ", type='" + type + '\'' +
                ", content='" + content + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must mirror CREATOR.createFromParcel; a new field has to be added at the
        // same position in both places.
        dest.writeLong(id);
		dest.writeInt(dataId);
		dest.writeInt(type);
        dest.writeString(content);
		dest.writeString(colorText);
		dest.writeString(colorValue);
		dest.writeString(actionText);
		dest.writeString(actionValue);
		dest.writeString(motionText);
		dest.writeString(motionValue);

    }
}
