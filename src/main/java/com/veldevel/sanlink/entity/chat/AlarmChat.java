/*
 * Chat entry that adds alarm type, channel, opt and alarm time to BaseChat. The constructor only
 * passes the source chat to BaseChat's constructor, so all four fields start at zero until their
 * setters are called.
 */
package com.veldevel.sanlink.entity.chat;

public class AlarmChat extends BaseChat {
    private int alarmType;
    private int channel;
    private int opt;
    private long alarmTime;

    public int getAlarmType() {
        return alarmType;
    }

    public void setAlarmType(int alarmType) {
        this.alarmType = alarmType;
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public int getOpt() {
        return opt;
    }

    public void setOpt(int opt) {
        this.opt = opt;
    }

    public long getAlarmTime() {
        return alarmTime;
    }

    public void setAlarmTime(long alarmTime) {
        this.alarmTime = alarmTime;
    }

    public AlarmChat(BaseChat chat) {
        super(chat);
    }
}
