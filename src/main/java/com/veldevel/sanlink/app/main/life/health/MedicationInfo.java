/*
 * A plain holder for one medication reminder, with one getter and setter per field and no
 * validation, so callers must keep the values meaningful.
 */
package com.veldevel.sanlink.app.main.life.health;

/**
 * A medication reminder: the medicine, dose, up to three times a day, the cycle, notes and speech, and whether it is on.
 */
public class MedicationInfo {
    private int id;
    /**
     * A list index kept next to the id; this class does not update it when the list changes.
     */
    private int position;
    private String name;
    private String dose;
    /**
     * An int with no range check here, so any value, zero and negatives included, is accepted.
     */
    private int cycle;
    /**
     * The three times are separate strings in no format enforced here; an unused slot may simply
     * stay null.
     */
    private String time1;
    private String time2;
    private String time3;
    private String notes;
    /**
     * Notes and speech are free text, stored as given.
     */
    private String speech;
    /**
     * An int rather than a boolean; this class puts no limit on its values, so the callers decide
     * which numbers mean the reminder is on.
     */
    private int enabled;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDose() {
        return dose;
    }

    public void setDose(String dose) {
        this.dose = dose;
    }

    public int getCycle() {
        return cycle;
    }

    public void setCycle(int cycle) {
        this.cycle = cycle;
    }

    public String getTime1() {
        return time1;
    }

    public void setTime1(String time1) {
        this.time1 = time1;
    }

    public String getTime2() {
        return time2;
    }

    public void setTime2(String time2) {
        this.time2 = time2;
    }

    public String getTime3() {
        return time3;
    }

    public void setTime3(String time3) {
        this.time3 = time3;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getSpeech() {
        return speech;
    }

    public void setSpeech(String speech) {
        this.speech = speech;
    }

    public int getEnabled() {
        return enabled;
    }

    public void setEnabled(int enabled) {
        this.enabled = enabled;
    }
}
