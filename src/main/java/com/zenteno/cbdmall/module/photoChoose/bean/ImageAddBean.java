package com.zenteno.cbdmall.module.photoChoose.bean;

/**
 * A cell of the release screen's image grid: an image (type 0) at its path, or the add tile
 * (type 1).
 */
public class ImageAddBean {
    private final String path;
    private final int type;

    public ImageAddBean(String path, int type) {
        this.path = path;
        this.type = type;
    }

    public String getPath() {
        return path;
    }

    public int getType() {
        return type;
    }
}
