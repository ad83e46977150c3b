/*
 * A question and its answers for a company: the question, answers as text, action, music, picture
 * and video strings, an index, a group id and a label.
 */
package com.veldevel.net;

public class CompanySemanticInfo {
    /**
     * label and groupId can be set but not read here, while the action, music, picture and video
     * answers can be read but not set; only the question, answerText, companyId and index have
     * both.
     */
    String label;
    int groupId;
    String answerAction;
    String answerMusic;
    String answerPicture;
    String answerText;
    String answerVideo;
    int companyId;
    int index;
    String question;

    public String getAnswerAction() {
        return answerAction;
    }

    public String getAnswerMusic() {
        return answerMusic;
    }

    public String getAnswerPicture() {
        return answerPicture;
    }

    public String getAnswerText() {
        return answerText;
    }

    public void setAnswerText(String answerText) {
        this.answerText = answerText;
    }

    public String getAnswerVideo() {
        return answerVideo;
    }

    public int getCompanyId() {
        return companyId;
    }

    public void setCompanyId(int companyId) {
        this.companyId = companyId;
    }

    public int getIndex() {
        return index;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
