package com.zenteno.cbdmall.module.imageTag;

/**
 * A tag drawn over an image: its text, where it sits (x and y as fractions of the image), the
 * picture's size, and what it names (sourceType 2 is a product, notesTagId its id).
 */
public class TagInfoBean {
    private String name;
    private double x;
    private double y;
    private float width;
    private float height;
    private float picWidth;
    private float picHeight;
    private boolean canMove;
    private int sourceType;
    private String notesTagId;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getX() {
        return x;
    }

    public void setX(double x) {
        this.x = x;
    }

    public double getY() {
        return y;
    }

    public void setY(double y) {
        this.y = y;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public void setPicWidth(float picWidth) {
        this.picWidth = picWidth;
    }

    public void setPicHeight(float picHeight) {
        this.picHeight = picHeight;
    }

    public void setCanMove(boolean canMove) {
        this.canMove = canMove;
    }

    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public String getNotesTagId() {
        return notesTagId;
    }

    public void setNotesTagId(String notesTagId) {
        this.notesTagId = notesTagId;
    }
}
