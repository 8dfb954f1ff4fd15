package com.zenteno.cbdmall.module.imageTag;

/**
 * A tag drawn over an image: its text, where it sits (x and y as fractions of the image), which
 * way it points (left: the label runs right from the point), whether it can be dragged, the
 * picture's and the view's size, and what it names (sourceType 2 is a product, notesTagId its
 * id).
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
    private boolean left = true;
    private int sourceType;
    private int notesTagType;
    private String notesTagId;
    private String url;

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

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public float getPicWidth() {
        return picWidth;
    }

    public void setPicWidth(float picWidth) {
        this.picWidth = picWidth;
    }

    public float getPicHeight() {
        return picHeight;
    }

    public void setPicHeight(float picHeight) {
        this.picHeight = picHeight;
    }

    public boolean isCanMove() {
        return canMove;
    }

    public void setCanMove(boolean canMove) {
        this.canMove = canMove;
    }

    public boolean isLeft() {
        return left;
    }

    public void setLeft(boolean left) {
        this.left = left;
    }

    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public void setNotesTagType(int notesTagType) {
        this.notesTagType = notesTagType;
    }

    public String getNotesTagId() {
        return notesTagId;
    }

    public void setNotesTagId(String notesTagId) {
        this.notesTagId = notesTagId;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
