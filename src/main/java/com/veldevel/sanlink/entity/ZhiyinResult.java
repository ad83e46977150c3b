/*
 * Gson model for one question-and-answer item. The JSON keys precision, ans, classification and
 * ques fill the fields precision, answer, classification and question.
 */
package com.veldevel.sanlink.entity;

import com.google.gson.annotations.SerializedName;

public class ZhiyinResult {
    @SerializedName("precision")
    private float precision;

    /**
     * The field names answer and question differ from the JSON keys ans and ques, so a key change
     * must be made in the annotation, not by renaming the field.
     */
    @SerializedName("ans")
    private String answer;

    @SerializedName("classification")
    private int classification;

    @SerializedName("ques")
    private String question;


    public float getPrecision() {
        return precision;
    }

    public void setPrecision(float precision) {
        this.precision = precision;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public int getClassification() {
        return classification;
    }

    public void setClassification(int classification) {
        this.classification = classification;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    /**
     * Prints under the label Result, not the class name, and puts the two strings in single
     * quotes. A null string prints inside the quotes as the text null, for example answer='null'.
     */
    @Override
    public String toString() {
        return "Result{" +
                "precision=" + precision +
                ", answer='" + answer + '\'' +
                ", classification=" + classification +
                ", question='" + question + '\'' +
                '}';
    }
}
