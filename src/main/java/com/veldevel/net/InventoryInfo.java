/*
 * Pairs an int type with a list of InventoryItem entries through plain accessors.
 */
package com.veldevel.net;

import java.util.ArrayList;

/**
 * Reply holding a robot's inventory entries of one type.
 */
public class InventoryInfo {
    private int type;
    /**
     * Has no initializer, so getInventoryItems returns null until setInventoryItems is called.
     */
    private ArrayList<InventoryItem> inventoryItems;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public ArrayList<InventoryItem> getInventoryItems() {
        return inventoryItems;
    }

    public void setInventoryItems(ArrayList<InventoryItem> inventoryItems) {
        this.inventoryItems = inventoryItems;
    }
}
