/*
 * Hot-selling item record whose prices and rebate are strings, with a toString that lists every
 * field.
 */
package com.syvovia.myweb.model;

/**
 * 热卖宝贝实体类
 */
public class Baobei{
    public String itemUrl;
    public String numIid;
    public int usertype;// 0淘宝，1天猫
    public String provcity;
    public String picUrl;
    public String price;
    public String oprice;
    public String rebate;
    public String title;
    /**
     * Boxed Long, so it is null until set, unlike the int usertype.
     */
    public Long hdid;
    public String fanliflag;
    public String unoionurl;
    public String custominfo;
    public String authenflag;
    @Override
    public String toString() {
        // Prints title under the label layout_title; every other field appears under its own name.
        return "Baobei [itemUrl=" + itemUrl + ", numIid=" + numIid
                + ", usertype=" + usertype + ", provcity=" + provcity
                + ", picUrl=" + picUrl + ", price=" + price + ", oprice="
                + oprice + ", rebate=" + rebate + ", layout_title=" + title
                + ", hdid=" + hdid + ", fanliflag=" + fanliflag
                + ", unoionurl=" + unoionurl + ", custominfo=" + custominfo
                + ", authenflag=" + authenflag + "]";
    }
    

    
    
}
