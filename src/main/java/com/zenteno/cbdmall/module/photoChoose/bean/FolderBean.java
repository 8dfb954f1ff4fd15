package com.zenteno.cbdmall.module.photoChoose.bean;

import java.util.ArrayList;

/**
 * A folder of the device's images (or all of them): its name and its images, newest first.
 */
public class FolderBean {
    private final String name;
    private final ArrayList<ImageBean> images = new ArrayList<>();

    public FolderBean(String name) {
        this.name = name;
    }

    public ArrayList<ImageBean> getImages() {
        return images;
    }

    @Override
    public String toString() {
        return "FolderBean{name='" + name + "', images=" + images.size() + '}';
    }
}
