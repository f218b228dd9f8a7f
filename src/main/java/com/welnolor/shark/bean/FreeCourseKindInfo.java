/*
 * Model of one free course kind holding only a title.
 */
package com.welnolor.shark.bean;

public class FreeCourseKindInfo {

    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
