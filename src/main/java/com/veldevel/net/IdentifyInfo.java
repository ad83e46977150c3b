/*
 * Holds an area code, a tel string and an identify string that can be set but not read back.
 */
package com.veldevel.net;

public class IdentifyInfo {
    int areaCode;
    String identify;
    String tel;

    public void setAreaCode(int areaCode) {
        this.areaCode = areaCode;
    }

    public void setIdentify(String identify) {
        this.identify = identify;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }
}
