/*
 * Holds one menu row: the id returned on click and the label shown.
 */
package com.talmeno.lelewl.widget;

/**
 * HTAlertDialog 的一个菜单项：点击时回调 id。
 */
public class AlertMenuInfo {

    private int id;
    private String name;

    public AlertMenuInfo(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
