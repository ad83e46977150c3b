/*
 * Holds one question-and-answer entry: its index, company and group ids, a label, an int resource
 * id, and five answer forms (text, action, music, picture and video), each a string. All fields
 * are private, with plain getters and setters that pass every value through unchanged, including
 * null strings and zero ids. Nothing here ties the answers together or requires any of them to be
 * set.
 */
package com.veldevel.sanlink.app.main.life.zhiyin;

/**
 * One question with its answer of the Zhiyin (question and answer) library of a company.
 */
public class ZhiyinItem {
    /**
     * The three ids are independent ints; nothing here checks that they match or are unique.
     */
    private int index;
    private int companyId;
    private int groupId;
    private String label;
    /**
     * An int id that stays 0 until setResId is called.
     */
    private int resId;
    private String question;
    private String answerText;
    /**
     * Each answer form is a separate string and is null until set, so code reading an answer must
     * check the one it uses.
     */
    private String answerAction;
    private String answerMusic;
    private String answerPicture;
    private String answerVideo;


    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getCompanyId() {
        return companyId;
    }

    public void setCompanyId(int companyId) {
        this.companyId = companyId;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getAnswerText() {
        return answerText;
    }

    public void setAnswerText(String answerText) {
        this.answerText = answerText;
    }

    public String getAnswerAction() {
        return answerAction;
    }

    public void setAnswerAction(String answerAction) {
        this.answerAction = answerAction;
    }

    public String getAnswerMusic() {
        return answerMusic;
    }

    public void setAnswerMusic(String answerMusic) {
        this.answerMusic = answerMusic;
    }

    public String getAnswerPicture() {
        return answerPicture;
    }

    public void setAnswerPicture(String answerPicture) {
        this.answerPicture = answerPicture;
    }

    public String getAnswerVideo() {
        return answerVideo;
    }

    public void setAnswerVideo(String answerVideo) {
        this.answerVideo = answerVideo;
    }
}
