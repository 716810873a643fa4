/*
 * Holds one menu entry as three plain ints (a name value, a drawable value and a type flag), set
 * together by the constructor and changeable later through setters.
 */
package com.talmeno.lelewl.activity.chat.weight;

public class ExtendInfo {
    private int nameRes;
    private int drawableRes;
    /**
     * 类型标识(1=拍摄   2=图片   3=位置   4=视频通话  5=红包  6=收藏 7 = 文件  8=转账  9=小视频 )
     */
    private int flagId;

    /**
     * These run 1 to 9 in the order the flagId comment lists, but nothing here checks that flagId
     * matches one of them.
     */
    public static final int MENU_TAKEPIC = 1;
    public static final int MENU_IMAGE = 2;
    public static final int MENU_LOCATION = 3;
    public static final int MENU_VIDEO_CALL = 4;
    public static final int MENU_REDPACKET = 5;
    public static final int MENU_COLLECTION = 6;
    public static final int MENU_FILE = 7;
    public static final int MENU_TRANSFER = 8;
    public static final int MENU_VIDEO = 9;

    /**
     * All three arguments are int, so passing them out of order still compiles.
     */
    public ExtendInfo(int nameRes, int drawableRes, int flagId) {
        this.nameRes = nameRes;
        this.drawableRes = drawableRes;
        this.flagId = flagId;
    }

    public int getNameRes() {
        return nameRes;
    }

    public void setNameRes(int nameRes) {
        this.nameRes = nameRes;
    }

    public int getDrawableRes() {
        return drawableRes;
    }

    public void setDrawableRes(int drawableRes) {
        this.drawableRes = drawableRes;
    }

    public int getFlagId() {
        return flagId;
    }

    public void setFlagId(int flagId) {
        this.flagId = flagId;
    }
}
