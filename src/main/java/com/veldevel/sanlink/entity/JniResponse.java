package com.veldevel.sanlink.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One event of the server SDK as the screens get it in a local broadcast: the command id, the
 * result (0 = success, else an error code that ErrorMsgManager knows), the object that came with
 * it and the request's seq. Local broadcasts pass it by reference; a parcel carries the numbers,
 * and the object only when the parcel can hold it.
 */
public class JniResponse implements Parcelable {
    private int cmd;
    private int result;
    private Object obj;
    private long seq;

    public JniResponse(int cmd, int result, Object obj, long seq) {
        this.cmd = cmd;
        this.result = result;
        this.obj = obj;
        this.seq = seq;
    }

    protected JniResponse(Parcel in) {
        cmd = in.readInt();
        result = in.readInt();
        seq = in.readLong();
        obj = in.readValue(JniResponse.class.getClassLoader());
    }

    public int getCmd() {
        return cmd;
    }

    public int getResult() {
        return result;
    }

    public Object getObj() {
        return obj;
    }

    public long getSeq() {
        return seq;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(cmd);
        dest.writeInt(result);
        dest.writeLong(seq);
        boolean parcelable = obj == null || obj instanceof Parcelable || obj instanceof String
                || obj instanceof Number || obj instanceof java.io.Serializable;
        dest.writeValue(parcelable ? obj : null);
    }

    public static final Creator<JniResponse> CREATOR = new Creator<JniResponse>() {
        @Override
        public JniResponse createFromParcel(Parcel in) {
            return new JniResponse(in);
        }

        @Override
        public JniResponse[] newArray(int size) {
            return new JniResponse[size];
        }
    };

    @Override
    public String toString() {
        return "JniResponse{cmd=" + cmd + ", result=" + result + ", obj=" + obj + ", seq=" + seq + "}";
    }
}
