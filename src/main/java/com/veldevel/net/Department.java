/*
 * Holds a department's admin uid, description, id, name and size through getters only; its
 * package-private fields have no setters.
 */
package com.veldevel.net;

public class Department {
    int adminUid;
    String desc;
    int id;
    String name;
    int size;

    public int getAdminUid() {
        return adminUid;
    }

    public String getDesc() {
        return desc;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getSize() {
        return size;
    }
}
