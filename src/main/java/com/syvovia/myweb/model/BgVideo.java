/*
 * Guide-video record of three strings with a toString over all of them.
 */
package com.syvovia.myweb.model;

/**
 * 导购视频实体类
 * 
 */
public class BgVideo {
    public String id;
    public String finallyDay;
    public String todayhotpic;
    
    @Override
    public String toString() {
        return "BgVideo [id=" + id + ", finallyDay=" + finallyDay
                + ", todayhotpic=" + todayhotpic + "]";
    }
    
    
}
