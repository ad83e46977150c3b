/*
 * Holds one class action as ClassActionPresenter builds it: the id sent with the request, the grid
 * title, the dialog title with its color, the tip line, the dialog message and the text that is
 * sent.
 */
package com.veldevel.sanlink.app.main.life.kindergarten;

public class ActionItem {
    private int actionId;
    private String actionTitle;
    private String actionTitleText;
    private String tipTitle;
    private String actionText;
    /**
     * The message text followed by the bracketed tag string from the presenter's data array;
     * sendAction puts this under action_text.
     */
    private String sendText;


    public String getSendText() {
        return sendText;
    }

    public void setSendText(String sendText) {
        this.sendText = sendText;
    }

    public String getTipTitle() {
        return tipTitle;
    }

    public void setTipTitle(String tipTitle) {
        this.tipTitle = tipTitle;
    }

    public String getActionText() {
        return actionText;
    }

    public void setActionText(String actionText) {
        this.actionText = actionText;
    }

    public int getActionId() {
        return actionId;
    }

    public void setActionId(int actionId) {
        this.actionId = actionId;
    }

    public String getActionTitle() {
        return actionTitle;
    }

    public void setActionTitle(String actionTitle) {
        this.actionTitle = actionTitle;
    }

    public String getActionTitleText() {
        return actionTitleText;
    }

    public void setActionTitleText(String actionTitleText) {
        this.actionTitleText = actionTitleText;
    }
}
