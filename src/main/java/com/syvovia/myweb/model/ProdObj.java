/*
 * Describes one product for a detail or sharing view: prices, rebate, coupon, stock, timing, share
 * text and video fields, all public and assigned directly. Flags such as freepost, hascoupon,
 * hasprod and tmall are ints, while prices, stock and times are strings. toString prints every
 * field, including the ones declared after it.
 */
package com.syvovia.myweb.model;

public class ProdObj {
    public static final long serialVersionUID = 1L;
    /**
     * Kept as a String because the value may be a range of amounts rather than one number.
     */
    public String cashback;//返利金额（商品有多个规格/价格实际返利是区间数）
    public String clink;// 	确认收货的链接
    public String comment;// 	描述文字
    public String couponlink;//领取优惠券的链接（cid=0兑换返利币时没有这个值）
    public String couponmoney;//优惠券金额
    public String couponremain;//剩余领取数量
    public String endtime;//结束时间
    /**
     * An unassigned value is 0, which reads as no free shipping.
     */
    public int freepost;//	是否是包邮 1表示包邮 0表示不包邮
    /**
     * Compared as an int with 1 or 2 here. Prod keeps the same flag as a String that defaults to
     * "2", so copying between the two needs a conversion.
     */
    public int hascoupon;//	无优惠券标志 1=无 2=有
    public int hasprod;//是否有该商品的返利标志
    public int isbc;//	(华丽分割线)
    /**
     * Zero means no limit, and 0 is also the int default, so an unassigned value reads as
     * unlimited.
     */
    public int limitnums;	//该产品每人限购数量 若为0则无限制(活动显示该标识)
    public String pic;//	商品图片链接
    public String pid;	//商品id
    public String price;//	商品原价
    /**
     * Total stock is a String here but an int in Prod.remain, so moving it from one to the other
     * needs parsing.
     */
    public String remain;	//商品总库存
    public String starttime;	//开始时间
    public String tbpname;	//商品名称
    public int tmall;	//(华丽分割线)
    public String tbpid;	//淘宝产品的id
    public String sharetitle;//分享标题
    public String sharecontent;//分享内容
    public String shareurl;//分享连接

    @Override
    public String toString() {
        return "ProdObj [cashback=" + cashback + ", clink=" + clink + ", comment=" + comment + ", couponlink=" + couponlink + ", couponmoney=" + couponmoney
                + ", couponremain=" + couponremain + ", endtime=" + endtime + ", freepost=" + freepost + ", hascoupon=" + hascoupon + ", hasprod="
                + hasprod + ", isbc=" + isbc + ", limitnums=" + limitnums + ", pic=" + pic + ", pid=" + pid + ", price=" + price + ", remain="
                + remain + ", starttime=" + starttime + ", tbpname=" + tbpname + ", tmall=" + tmall + ", tbpid=" + tbpid + ", sharetitle=" + sharetitle
                + ", sharecontent=" + sharecontent + ", shareurl=" + shareurl + ", sharepic=" + sharepic + ", iskpl=" + iskpl + ", zflag=" + zflag + ", id=" + id + ", way=" + way + ", gotourl=" + gotourl + ", videopic=" + videopic + ", videourl=" + videourl + ", hasfan=" + hasfan + ", wfan=" + wfan+", authenflag="+authenflag+", sprice="+sprice+"]";
    }

    /**
     * Declared after toString but still included in its output.
     */
    public String sharepic;//封面图

    //视频字段
    public String iskpl;
    public String zflag;
    public String id;
    public String way;
    public String gotourl;
    public String videopic;
    public String videourl;
    public String hasfan;
    public String wfan;
    public String sprice;// 商品现价
    public  String authenflag;//	标志用户是否认证标志 0没有认证 1已认证

}
