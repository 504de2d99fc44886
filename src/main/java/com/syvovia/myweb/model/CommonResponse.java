/*
 * Reply with many optional sections: ads, a popup ad, categories, products, stores, videos,
 * version code and notice. Unset fields hold null for objects and 0 for primitives, except s8flag,
 * which starts as "0".
 */
package com.syvovia.myweb.model;

import java.util.List;

/**
 * 网络请求后封装的实体类
 */
public class CommonResponse{
	public String result;
	public String description;
	public PopupAd mPopupAd;
	public int totalSize;
	public Ad newpeopleAd;
	public List<Ad> ad;
	public List<Fp> fplist;
	/**
	 * Boxed, so null can be told apart from 0, as with versioncode.
	 */
	public Integer apptbauthen;
	public List<Cate> cate;
	public int totalpage;
	public List<BgVideo> bgvedio;
	public List<Prod> prod;
	public Integer versioncode;
	public List<Store> storeList;
	
	public List<Ad> adsubjects;
	public String showicon;
	public String iconlink;
	
	public List<Ad> middlead;
	public List<Ad> newmidad;
	public String  todaynewnum;
	public String s8flag ="0";
	public String filename;
	public long adstarttime;
	public long adendtime;
	public int haswindow;
	public String tao1111pic;
	public String tao1111url;
	public String tao1111;
	public String notice;
	/**
	 * A string here, while the brand replies carry SysDate objects.
	 */
	public String sysDate;
	
}
