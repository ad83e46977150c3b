package com.veldevel.sanlink.app.main.me.wxpay;

/**
 * A rent package offered by the pay server: its id, name and price in cents.
 */
public class PackageItem {
    private int id;
    private String name;
    private int payment;
    private boolean selected;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public int getPayment() { return payment; }
    public void setPayment(int payment) { this.payment = payment; }
    public boolean isSelected() { return selected; }
    public void setSelected(boolean selected) { this.selected = selected; }
}
