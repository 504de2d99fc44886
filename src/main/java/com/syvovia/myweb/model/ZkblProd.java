/*
 * Holds one post in a list view, with every field a String. Compared with ZkblDetail it has no
 * comment list, username, link flags or share data, but it adds topflag. toString prints all
 * fields in declaration order.
 */
package com.syvovia.myweb.model;

/**
 * <p> 爆料 实体
 */
public class ZkblProd {

    public String approvetime; //    审批通过时间
    public String comments; //    评论数
    public String content; //     爆料内容
    public String goods; //     点赞数
    public String id;//   爆料id
    public String picture; //     爆料图片url
    public String starttime; //     发布时间
    /**
     * Stored as text, so test it against "1" as a string rather than as a number.
     */
    public String topflag;// 	爆料列表，大商品标志（0 不是 ;1 是）
    public String uprodlink; //     产品链接
    public String uprodname; //     产品名称
    public String uprodprice; //     产品售价
    public String ustorename;  //     店铺名
    /**
     * bads and good have no description here; they mirror the fields of the same names in
     * ZkblDetail.
     */
    public String bads;
    public String good;


    @Override
    public String toString() {
        return "ZkblProd [approvetime=" + approvetime + ", comments=" + comments + ", content=" + content + ", goods=" + goods + ", id=" + id + ", picture=" + picture + ", starttime=" + starttime
                + ", topflag=" + topflag + ", uprodlink=" + uprodlink + ", uprodname=" + uprodname + ", uprodprice=" + uprodprice + ", ustorename=" + ustorename + ", bads=" + bads
                + ", good=" + good + "]";
    }

}
