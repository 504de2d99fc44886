/*
 * Carries the data for one post's detail page: its text and product fields, vote counts, a list of
 * Blpl comments, link flags, share text and linktitle, all as public fields assigned directly.
 * Counts such as comments, goods and bads are Strings, so they must be parsed before they are
 * compared or added. tmall is the only int. toString prints every field, wrapping string values in
 * single quotes and printing blPlList through its elements' own toString.
 */
package com.syvovia.myweb.model;

import java.util.List;

/**
 * 爆料详情
 */
public class ZkblDetail {

    public String approvetime; //审批通过时间

    /**
     * Its element type is Blpl, not the ZkblComment that ZkblCommentResponse uses, so comment
     * lists from the two responses are not interchangeable.
     */
    public List<Blpl> blPlList; //评论

    public String comments; //评论数目
    public String content; //爆料内容
    public String favrates;  //点赞数比率
    /**
     * goods and good are both described as like counts and are stored separately. Nothing here
     * keeps them in step, and ZkblProd carries the same pair.
     */
    public String goods; //点赞数
    public String good;  //点赞数
    public String bads; //踩数
    public String id;  //爆料id
    public String picture; //爆料图片url
    public String starttime; //发布时间
    public String uprodlink; //产品链接
    public String uprodname; //产品名称
    public String uprodprice;  //产品售价
    public String username;  //用户名
    public String ustorename; //店铺
    public String isbc; //（华丽分割线标志0不显示 1显示）

    public String iskpl;  //kpl标志(0关闭,1打开)
    /**
     * An unassigned value is 0, which the existing comment maps to Taobao rather than Tmall.
     */
    public int tmall;  //(1 属于天猫,0属于淘宝,占用antglag)
    public String tbpid;  //淘宝产品的id   商品详细
    public String pid;
    public String custominfo;//转链专用字段
    public String authenflag;

    //分享
    public String sharetitle;//分享内容标题
    public String shareimg;//分享内容封面
    public String sharecontent;//分享详细内容
    public String shareurl;//分享链接

    public String linktitle;//    对应zkbl列表linktitle字段

    @Override
    public String toString() {
        return "ZkblDetail{" +
                "approvetime='" + approvetime + '\'' +
                ", blPlList=" + blPlList +
                ", comments='" + comments + '\'' +
                ", content='" + content + '\'' +
                ", favrates='" + favrates + '\'' +
                ", goods='" + goods + '\'' +
                ", good='" + good + '\'' +
                ", bads='" + bads + '\'' +
                ", id='" + id + '\'' +
                ", picture='" + picture + '\'' +
                ", starttime='" + starttime + '\'' +
                ", uprodlink='" + uprodlink + '\'' +
                ", uprodname='" + uprodname + '\'' +
                ", uprodprice='" + uprodprice + '\'' +
                ", username='" + username + '\'' +
                ", ustorename='" + ustorename + '\'' +
                ", isbc='" + isbc + '\'' +
                ", iskpl='" + iskpl + '\'' +
                ", tmall=" + tmall +
                ", tbpid='" + tbpid + '\'' +
                ", pid='" + pid + '\'' +
                ", custominfo='" + custominfo + '\'' +
                ", authenflag='" + authenflag + '\'' +
                ", sharetitle='" + sharetitle + '\'' +
                ", shareimg='" + shareimg + '\'' +
                ", sharecontent='" + sharecontent + '\'' +
                ", shareurl='" + shareurl + '\'' +
                ", linktitle='" + linktitle + '\'' +
                '}';
    }
}
