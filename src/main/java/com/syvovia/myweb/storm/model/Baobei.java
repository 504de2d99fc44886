/*
 * Plain data holder with public mutable fields and no validation; prices and rebate are Strings,
 * so they stay unparsed text, and toString prints all thirteen fields.
 */
package com.syvovia.myweb.storm.model;

public class Baobei {
	//链接
	public String itemUrl;
	public String numIid;
	public int usertype;
	//归属地
	public String provcity;
	//图片
	public String picUrl;
	// 现价
	public String price;
	//原价
	public String oprice;
	//返利
	public String rebate;
	//标题
	public String title;
	/**
	 * A boxed Long, so it can be null and then prints as null in toString.
	 */
	public Long hdid;
	//是否返利
	public String fanliflag;
	//返利链接
	public String unoionurl;
	//三方返利
	public String custominfo;

	@Override
	public String toString() {
		return "Baobei [itemUrl=" + itemUrl + ", numIid=" + numIid
				+ ", usertype=" + usertype + ", provcity=" + provcity
				+ ", picUrl=" + picUrl + ", price=" + price + ", oprice="
				+ oprice + ", rebate=" + rebate + ", title=" + title + ", hdid="
				+ hdid + ", fanliflag=" + fanliflag + ", unoionurl="
				+ unoionurl + ", custominfo=" + custominfo + "]";
	}
}
