/*
 * Holds one selectable item's text and a selected flag, set and read through accessors; a new item
 * starts unselected with null text.
 */
package com.priralio.ltealive.ui;

public class SelectItem{
    private boolean selected;
    private String text;

    public SelectItem(){

    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean isSelect() {
        return selected;
    }

    public void setSelect(boolean selected) {
        this.selected = selected;
    }
}
