/*
 * Pairs an identify code with a typed value, all set only; nothing here reads them back.
 */
package com.veldevel.net;

public class BindData {
    String identifyCode;
    int type;
    String value;

    public void setIdentifyCode(String identifyCode) {
        this.identifyCode = identifyCode;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
