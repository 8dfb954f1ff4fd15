package com.zenteno.cbdmall.main.classify;

/**
 * One entry of the classify tab's grid: item type 1 is the category cover, 2 a group title and 3
 * a category cell.
 */
public class ClassifyRecycleData {

    private int itemType;
    private String cover;
    private String name;
    private ClassifySubTypeBean subTypeBean;

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ClassifySubTypeBean getSubTypeBean() {
        return subTypeBean;
    }

    public void setSubTypeBean(ClassifySubTypeBean subTypeBean) {
        this.subTypeBean = subTypeBean;
    }
}
