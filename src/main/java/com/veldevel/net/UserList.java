/*
 * Wraps a list of Integer values that the constructor creates empty.
 */
package com.veldevel.net;

import java.util.ArrayList;
import java.util.List;

public class UserList {
    private List<Integer> userList;

    public UserList() {
        userList = new ArrayList<>();
    }
}
