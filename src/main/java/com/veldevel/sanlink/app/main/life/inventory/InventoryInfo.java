/*
 * A plain holder for one inventory question, with one getter and setter per field and no checks.
 */
package com.veldevel.sanlink.app.main.life.inventory;

/**
 * An inventory question shown in the lists: its id, time, question, answer, question type and unit type.
 */
public class InventoryInfo {
    private int id;
    /**
     * A raw long with no unit fixed by this class.
     */
    private long time;
    private String question;
    private String answer;
    /**
     * Both type codes are bare ints with no range check here; what each number means is up to the
     * code that reads them.
     */
    private int questionType;
    private int unitType;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public int getQuestionType() {
        return questionType;
    }

    public void setQuestionType(int questionType) {
        this.questionType = questionType;
    }

    public int getUnitType() {
        return unitType;
    }

    public void setUnitType(int unitType) {
        this.unitType = unitType;
    }
}
