/*
 * A mutable row model filled through setters. isNew starts false, so a row counts as read unless
 * setNew(true) is called.
 */
package com.velleno.bodhi.community.cn.bean;

/**
 * A row of StationMessageActivity: title, time and whether it is unread.
 */
public class StationMessageInfo {

    private String title;
    private String times;
    private boolean isNew;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTimes(String times) {
        this.times = times;
    }

    public void setNew(boolean isNew) {
        this.isNew = isNew;
    }

    public String getTitle() {
        return title;
    }

    public String getTimes() {
        return times;
    }

    public boolean isNew() {
        return isNew;
    }
}
