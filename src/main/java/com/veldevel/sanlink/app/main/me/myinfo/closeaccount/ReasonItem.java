package com.veldevel.sanlink.app.main.me.myinfo.closeaccount;

/**
 * A reason the user may tick when closing the account. Type 64 is the free-text "other" row.
 */
public class ReasonItem {
    private int type;
    private String text;
    private boolean checked;
    private int position;

    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public String getText() { return text; }
    public void setText(String text) { this.text = text; }
    public boolean isChecked() { return checked; }
    public void setChecked(boolean checked) { this.checked = checked; }
    public int getPosition() { return position; }
    public void setPosition(int position) { this.position = position; }
}
