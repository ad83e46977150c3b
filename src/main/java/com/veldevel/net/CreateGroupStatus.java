/*
 * Read-only result: a group id plus a failList of integer ids, empty by default.
 */
package com.veldevel.net;

import java.util.ArrayList;
import java.util.List;

public class CreateGroupStatus {
    int groupId;
    List<Integer> failList = new ArrayList<>();

    public int getGroupId() {
        return groupId;
    }

    public List<Integer> getFailList() {
        return failList;
    }
}
