/*
 * List-row model of fourteen string fields, a slimmer set than ZkblDetail without its comment list
 * or the tbpid, pid and custominfo fields; ZkblResponse holds these in mlist.
 */
package com.syvovia.myweb.storm.model;

/**
 * 众卡爆料,产品列表
 */
public class ZkblProd {

	public String	approvetime;
	public String	comments;
	public String	content;
	public String	goods;
	public String	id;
	public String	picture;
	public String	starttime;
	/**
	 * topflag appears only here, not in ZkblDetail, and is kept as a string.
	 */
	public String	topflag;
	public String	uprodlink;
	public String	uprodname;
	public String	uprodprice;
	public String	ustorename;
	public String bads;
	public String good;

	
	public ZkblProd() {
		super();
	}



	@Override
	public String toString() {
		return "ZkblProd [approvetime=" + approvetime + ", comments=" + comments + ", content=" + content + ", goods=" + goods + ", id=" + id + ", picture="
				+ picture + ", starttime=" + starttime + ", topflag=" + topflag + ", uprodlink=" + uprodlink + ", uprodname=" + uprodname + ", uprodprice="
				+ uprodprice + ", ustorename=" + ustorename + ", bads=" + bads + ", good=" + good + "]";
	}


	
}
