/*
 * A label paired with an image resource id, both fixed at construction.
 */
package com.apps.just4laughs.models;

public class DrawerItem {
    private String itemName;
    private int imgResID;

    public DrawerItem(String itemName, int imgResID) {
        this.itemName = itemName;
        this.imgResID = imgResID;
    }

    public String getItemName() {
        return itemName;
    }

    public int getImgResID() {
        return imgResID;
    }
}
