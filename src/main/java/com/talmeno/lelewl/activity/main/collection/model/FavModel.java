/*
 * Read-only data holder with no setters; toString returns the link, so an ArrayAdapter shows the
 * link as the row text.
 */
package com.talmeno.lelewl.activity.main.collection.model;

/**
 * 可选的一条收藏：类型（"2"、"5" 为要下载的文件）和文件地址
 */
public class FavModel {

    private String type;
    private String link;

    public String getType() {
        return type;
    }

    public String getLink() {
        return link;
    }

    @Override
    public String toString() {
        return link;
    }
}
