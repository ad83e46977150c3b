/*
 * Pairs a device uid with long record ids; the list starts empty and setRecords keeps the caller's
 * list.
 */
package com.veldevel.net;

import java.util.ArrayList;
import java.util.List;

public class AlarmFileIdList {
    int devUid;
    List<Long> records = new ArrayList<>();

    public void setDevUid(int devUid) {
        this.devUid = devUid;
    }

    public void setRecords(List<Long> records) {
        this.records = records;
    }
}
