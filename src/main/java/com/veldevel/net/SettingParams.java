/*
 * Read-only settings payload holding a params string plus toId, type and version numbers; it has
 * no setters, so its fields are filled by code in this package or by reflection.
 */
package com.veldevel.net;

public class SettingParams {
    String params;
    int toId;
    int type;
    int version;

    public String getParams() {
        return params;
    }

    public int getToId() {
        return toId;
    }

    public int getType() {
        return type;
    }

    public int getVersion() {
        return version;
    }
}
