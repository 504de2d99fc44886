/*
 * Detail model for one item: string content, counts kept as strings, a list of Blpl entries and
 * product link fields, with tmall as the only int field. toString prints every field.
 */
package com.syvovia.myweb.storm.model;

import java.util.List;

/**
 * 众卡爆料-爆料详情
 */
public class ZkblDetail {

	public String	approvetime;
	/**
	 * Typed as Blpl, not ZkblComment, although ZkblCommentResponse uses the same field name for
	 * its comment list.
	 */
	public List<Blpl>	blPlList;
	public String	comments;
	public String	content;
	public String	favrates;
	/**
	 * goods and good are separate fields with no code linking them; toString prints both.
	 */
	public String	goods;
	public String good;
	public String bads;
	public String	id;
	public String	picture;
	public String	starttime;
	public String	uprodlink;
	public String	uprodname;
	public String	uprodprice;
	public String	username;
	public String	ustorename;
	public String	isbc;
	public String	iskpl;
	public int		tmall;
	public String tbpid;
	public String pid;
	public String	custominfo;
	
	
	public ZkblDetail() {
		super();
	}

	@Override
	public String toString() {
		return "ZkblDetail [approvetime=" + approvetime + ", blPlList=" + blPlList + ", comments=" + comments + ", content=" + content + ", favrates="
				+ favrates + ", goods=" + goods + ", good=" + good + ", bads=" + bads + ", id=" + id + ", picture=" + picture + ", starttime=" + starttime
				+ ", uprodlink=" + uprodlink + ", uprodname=" + uprodname + ", uprodprice=" + uprodprice + ", username=" + username + ", ustorename="
				+ ustorename + ", isbc=" + isbc + ", iskpl=" + iskpl + ", tmall=" + tmall + ", tbpid=" + tbpid + ", pid=" + pid + ", custominfo=" + custominfo + "]";
	}

}
