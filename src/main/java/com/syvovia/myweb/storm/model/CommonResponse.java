/*
 * Non-serializable response holding ad, category, product and store lists together with paging
 * counts, update info and promotion fields; toString prints every field.
 */
package com.syvovia.myweb.storm.model;

import java.util.List;

/**
 * 首页图片推荐实体
 *
 */

public class CommonResponse {
	public List<Ad> ad;
	public List<Ad> adsubjects;
	public List<Cate> cate;
	public List<Prod> prod;
	public String result;
	public String sysDate;
	/**
	 * The paging counts are ints, so an unset value reads as 0.
	 */
	public int totalpage;
	public int totalSize;
	
	public List<Store> storeList;
	/**
	 * A boxed Integer, unlike the int counts, so it can be null when no version is given.
	 */
	public Integer versioncode;
	public String filename;
	public String description;
	public int haswindow;
	public List<Ad> middlead;
	public PopupAd mPopupAd;
	
	/**
	 * Starts as "0", so it holds that value unless it is overwritten.
	 */
	public String s8flag="0";
	public String todaynewnum;
	
	public String notice;
	
	//小视频
	public List<BgVideo> bgvedio;
	
	
	public String showicon;
	public String iconlink;
	public String tao1111;
	public String tao1111pic;
	public String tao1111url;
	
	
	
	@Override
	public String toString() {
		return "CommonResponse [ad=" + ad + ", adsubjects=" + adsubjects
				+ ", cate=" + cate + ", prod=" + prod + ", result=" + result
				+ ", sysDate=" + sysDate + ", totalpage=" + totalpage
				+ ", totalSize=" + totalSize + ", storeList=" + storeList
				+ ", versioncode=" + versioncode + ", filename=" + filename
				+ ", description=" + description + ", haswindow=" + haswindow
				+ ", middlead=" + middlead + ", mPopupAd=" + mPopupAd
				+ ", s8flag=" + s8flag + ", todaynewnum=" + todaynewnum
				+ ", notice=" + notice + ", bgvedio=" + bgvedio
				+ ", showicon=" + showicon + ", iconlink=" + iconlink
				+ ", tao1111=" + tao1111 + ", tao1111pic=" + tao1111pic
				+ ", tao1111url=" + tao1111url + "]";
	}
	
}
