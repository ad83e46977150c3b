/*
 * Holds four int fields: a result code and the stranger, alarm and emergency status values. It
 * offers two ways to duplicate an instance, a copy constructor and a clone override. Both produce
 * a field-by-field copy, which is complete because every field is a primitive.
 */
package com.veldevel.sanlink.entity;

public class StrategyStatueBean implements Cloneable {
    private int result;
    private int stranger_status;
    private int alarm_status;
    private int emergency_status;

    /**
     * Copies through the getters; passing null throws NullPointerException on the first getter
     * call.
     */
    public StrategyStatueBean(StrategyStatueBean bean) {
        this.result = bean.getResult();
        this.stranger_status = bean.getStranger_status();
        this.alarm_status = bean.getAlarm_status();
        this.emergency_status = bean.getEmergency_status();
    }

    public StrategyStatueBean() {

    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public int getStranger_status() {
        return stranger_status;
    }

    public void setStranger_status(int stranger_status) {
        this.stranger_status = stranger_status;
    }

    public int getAlarm_status() {
        return alarm_status;
    }

    public void setAlarm_status(int alarm_status) {
        this.alarm_status = alarm_status;
    }

    public int getEmergency_status() {
        return emergency_status;
    }

    public void setEmergency_status(int emergency_status) {
        this.emergency_status = emergency_status;
    }

    /**
     * Stays protected, so only this package and subclasses can call it. Because the class
     * implements Cloneable, Object.clone does not throw CloneNotSupportedException for it.
     */
    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
