package com.zenteno.cbdmall.main.classify;

import org.json.JSONObject;

/**
 * Keeps one segment entry's id, name, parent id, URL, cover and code as read from a JSONObject;
 * the object is read-only once built.
 */
public class SegmentItemData {
    private int id;
    private String name;
    private int parentId;
    private String url;
    private String cover;
    private String code;

    /**
     * Uses optInt and optString, so a missing key gives 0 for numbers and optString's default for
     * text instead of throwing.
     */
    public SegmentItemData(JSONObject jsonObject){
        this.id=jsonObject.optInt("ID");
        this.name=jsonObject.optString("NAME");
        this.parentId=jsonObject.optInt("PARENT_ID");
        this.url=jsonObject.optString("URL");
        this.cover=jsonObject.optString("COVER");
        this.code=jsonObject.optString("CODE");
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getParentId() {
        return parentId;
    }

    public String getUrl() {
        return url;
    }

    public String getCover() {
        return cover;
    }

    public String getCode() {
        return code;
    }
}
