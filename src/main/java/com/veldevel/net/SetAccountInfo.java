/*
 * Request body with an account field type and its new string value.
 */
package com.veldevel.net;

public class SetAccountInfo {
    String type;
    String value;

    public void setType(String type) {
        this.type = type;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
