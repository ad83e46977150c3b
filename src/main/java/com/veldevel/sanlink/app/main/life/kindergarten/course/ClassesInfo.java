/*
 * A plain holder for a course id and title, with no checks on either.
 */
package com.veldevel.sanlink.app.main.life.kindergarten.course;

/**
 * A course: its id and title.
 */
public class ClassesInfo {
    private int classId;
    private String classTitle;

    public int getClassId() {
        return classId;
    }

    public void setClassId(int classId) {
        this.classId = classId;
    }

    public String getClassTitle() {
        return classTitle;
    }

    public void setClassTitle(String classTitle) {
        this.classTitle = classTitle;
    }
}
