/*
 * Plain data holder with no logic for one push record. dids keeps the target robots as a single
 * string rather than a list. pushTime is a long, while Business keeps its time as a string. status
 * and source are bare integers whose codes this class does not define, and taskId is a string.
 */
package com.veldevel.sanlink.app.main.me.mps.entity;

/**
 * One push of a business to robots, as the push record list shows it.
 */
public class BusinessPushRecord {
    private int id;
    private String name;
    private int type;
    private String dids;
    private long pushTime;
    private int status;
    private String taskId;
    private int source;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public String getDids() { return dids; }
    public void setDids(String dids) { this.dids = dids; }
    public long getPushTime() { return pushTime; }
    public void setPushTime(long pushTime) { this.pushTime = pushTime; }
    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
    public String getTaskId() { return taskId; }
    public void setTaskId(String taskId) { this.taskId = taskId; }
    public int getSource() { return source; }
    public void setSource(int source) { this.source = source; }
}
