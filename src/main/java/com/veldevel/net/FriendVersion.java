/*
 * Holds a uid with its base_version and remarks_version counters through getters only, matching
 * the pair in DevFriendInfo.
 */
package com.veldevel.net;

public class FriendVersion {
    int base_version;
    int remarks_version;
    int uid;

    public int getBase_version() {
        return base_version;
    }

    public int getRemarks_version() {
        return remarks_version;
    }

    public int getUid() {
        return uid;
    }
}
