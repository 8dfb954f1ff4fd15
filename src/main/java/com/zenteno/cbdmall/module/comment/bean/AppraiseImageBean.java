package com.zenteno.cbdmall.module.comment.bean;

/**
 * A cell of the review's photo grid: a photo (type 0) at its file path, or the add tile (type 1).
 */
public class AppraiseImageBean {
    private final String path;
    private final int type;

    public AppraiseImageBean(String path, int type) {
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
