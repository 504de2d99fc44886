/*
 * Serializable data holder with forty public fields, mostly Strings, including prices, coupon
 * data, share texts and time strings that stay unparsed.
 */
package com.syvovia.myweb.storm.model;

import java.io.Serializable;

public class BrandProd implements Serializable{
	private static final long serialVersionUID = 1L;
	public String id;
	public String link;
	public String itemid;
	//原价
	public String oprice;
	// 现价
	public String nprice;
	public String picture;
	//手机价格
	public String mprice;
	public String way;
	/**
	 * One of four int fields (limitamount, tmall, issale, isbc); the other flag-like fields such
	 * as limitflag, desflag, pljflag and hascoupon are Strings, so they are compared as text, not
	 * as numbers.
	 */
	public int limitamount;
	public String storename;
	public int tmall;
	public String pid;
	public String limitflag;
	public int issale;
	public int isbc;
	public String saledesc;
	public String prodname;
	public String salenum;
	public String sharepicture;
	public String desflag;
	// 活动说明
	public String desc;
	public String desc1;
	public String desc2;
	public String sharetitle;
	public String sharecontent;
	public String shareurl;
	public String pljflag;
	public String isPermission;
	public String iskpl;
	public String logourl;
	/**
	 * Unlike BrandHd, the times here are plain Strings, not SysDate objects.
	 */
	public String endtime;
	public String starttime;
	public String couponmoney;
	public String couponremain;
	//是否能领
	public String hascoupon;
	//领取链接
	public String couponlink;
	public String custominfo;
//	视频
	public String isvedio;
	public String gotourl;
	public String avlink;
	/**
	 * Prints every field, but puts the last three declared ones, isvedio, gotourl and avlink,
	 * first.
	 */
	@Override
	public String toString() {
		return "BrandProd [isvedio=" + isvedio + ", gotourl=" + gotourl
				+ ", avlink=" + avlink + ", id=" + id + ", link=" + link
				+ ", itemid=" + itemid + ", oprice=" + oprice + ", nprice="
				+ nprice + ", picture=" + picture + ", mprice=" + mprice
				+ ", way=" + way + ", limitamount=" + limitamount
				+ ", storename=" + storename + ", tmall=" + tmall + ", pid="
				+ pid + ", limitflag=" + limitflag + ", issale=" + issale
				+ ", isbc=" + isbc + ", saledesc=" + saledesc + ", prodname="
				+ prodname + ", salenum=" + salenum + ", sharepicture="
				+ sharepicture + ", desflag=" + desflag + ", desc=" + desc
				+ ", desc1=" + desc1 + ", desc2=" + desc2 + ", sharetitle="
				+ sharetitle + ", sharecontent=" + sharecontent + ", shareurl="
				+ shareurl + ", pljflag=" + pljflag + ", isPermission="
				+ isPermission + ", iskpl=" + iskpl + ", logourl=" + logourl
				+ ", endtime=" + endtime + ", starttime=" + starttime
				+ ", couponmoney=" + couponmoney + ", couponremain="
				+ couponremain + ", hascoupon=" + hascoupon + ", couponlink="
				+ couponlink + ", custominfo=" + custominfo + "]";
	}
}
