/*
 * Holds an Integer list with no getter; setGroups stores the caller's list by reference.
 */
package com.veldevel.net;

import java.util.ArrayList;
import java.util.List;

public class GroupsList {
    List<Integer> groups = new ArrayList<>();

    public void setGroups(List<Integer> groups) {
        this.groups = groups;
    }
}
