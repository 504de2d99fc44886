/*
 * Serializable product record for brand and promotion lists, holding prices, coupon data, purchase
 * limits, share text and flags. Most values are strings; remain, limitnums, limitamount and tmall
 * are ints and hdid is a boxed Long.
 */
package com.syvovia.myweb.model;

import java.io.Serializable;

/**
 * 品牌商品实体类
 */
public class BrandProd implements Serializable{

	private static final long serialVersionUID = 1L;
	public String id;// 商品id
	public String pid;
	public String link;//跳转的领券链接
	public String gotourl;//直接跳转到优惠券的地址
	public String logourl;//商品分享logo
	public String picture;
	public String prodname;// 标题
	public String desc;
	public String desc1;
	public String desc2;
	public String desflag;// 优惠描述状态,0描述1,1是描述2
	public String mprice;
	public String nprice;
	public String couponlink;//直接领取优惠券链接
	/**
	 * Defaults to "2" instead of null.
	 */
	public String hascoupon = "2";//该商品是否有优惠券
	public String zflag;//--最佳搭档标签
	public int remain;//最佳搭档剩余
	public String way;//热卖商品优惠券满减领取 判断
	public String oprice;
	public String saledesc;
	public String authenflag;
	public String custominfo;
	public String issale;
	/**
	 * Limit counts are ints, so unset values are 0, while limitflag stays a string.
	 */
	public int limitnums;
	public String limitflag;
	public int limitamount;
	public int tmall;//0：淘宝   1：天猫
	public String avlink;
	public String iskpl;
	public String pljflag;
	public String starttime;
	public String endtime;
	public String couponremain;
	public String couponmoney;
	public String hasfan;
	public String itemid;
	public String wfan;
	public String fansflag;
	public String sharepicture;
	public String sharetitle;
	public String sharecontent;
	public String shareurl;
	public String newhascoupon;
	public String isbc;
	public String salenum;
	public String storename;
	public String isvedio;
	public String isPermission;
	/**
	 * Boxed, so null until set.
	 */
	public Long hdid;
	
}
