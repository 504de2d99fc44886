/*
 * Serializable data holder that carries times both as SysDate objects and as separate String
 * fields, plus share texts and a list of BrandCoupon entries.
 */
package com.syvovia.myweb.storm.model;

import java.io.Serializable;
import java.util.List;

public class BrandHd implements Serializable{
	/**
	 * Serializing a BrandHd also serializes listcoupon and the SysDate fields, so each of those
	 * element types must be Serializable when present.
	 */
	private static final long serialVersionUID = 1L;
	public String id;
	public String avlink;
	public String cashstr;
	//预返现
	public String precashstr;
	//距结束
	public String endtimestr;
	public String mtoppic;
	public String title;
	//返利率
	public String rebate;
	public String rebateunit;
	public SysDate starttime;
	public String starttimestr;
	public SysDate endtime;
	public String explain;
	//分享
	public String sharepic;
	public String sharetitle;
	public String sharecontent;
	// 优惠券列表
	public List<BrandCoupon> listcoupon;
//	活动链接
	public String gotourl;
	
	/**
	 * listcoupon is printed through List.toString, which calls BrandCoupon.toString on each entry,
	 * for example [BrandCoupon [fulluse=..., ...]].
	 */
	@Override
	public String toString() {
		return "BrandHd [id=" + id + ", avlink=" + avlink + ", cashstr="
				+ cashstr + ", precashstr=" + precashstr + ", endtimestr="
				+ endtimestr + ", mtoppic=" + mtoppic + ", title=" + title
				+ ", rebate=" + rebate + ", rebateunit=" + rebateunit
				+ ", starttime=" + starttime + ", starttimestr=" + starttimestr
				+ ", endtime=" + endtime + ", explain=" + explain
				+ ", sharepic=" + sharepic + ", sharetitle=" + sharetitle
				+ ", sharecontent=" + sharecontent + ", listcoupon="
				+ listcoupon + ", gotourl=" + gotourl + "]";
	}
}
