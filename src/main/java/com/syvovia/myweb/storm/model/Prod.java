/*
 * Product list item with public fields mixing int flags and string prices. btnflag is the only
 * field given a starting value, so every other reference field, including the Long hdid, starts
 * null and every int starts 0.
 */
package com.syvovia.myweb.storm.model;

/**
 * 商品
 */
public class Prod {

	public String	cashback;
	public String	clink;
	public String	couponlink;
	public String	couponmoney;
	public String	couponremain;
	public int freepost;					//是否免邮
	public int		limitnums;
	public String	newprod;
	public String	oprice;
	public String	percent;
	public String	pic;
	public String	price;
	public int remain;
	public String tbpname;
	public int tlevel;
	public int tmall;					//是否天猫
	public String tbpid;
	public String pid;
	public int isbc;
	public Long hdid;
	public String way;
	public String iskpl;
	public String id;
	public String zflag;
	public String logourl;
	public String isvideo;
	/**
	 * Starts at "2", so an instance whose value is never overwritten reads as the second case; the
	 * value is a string, so compare it with equals, not ==.
	 */
	public String btnflag = "2";		//1:领券   2:立即购买
	public String	custominfo;
	public String fansflag;						//粉丝专享商品
	public String prodgroup;							//返利模板ID
	
	

	public Prod() {
		super();
	}
	

	@Override
	public String toString() {
		// Output stops at custominfo; fansflag and prodgroup are not included.
		return "Prod [cashback=" + cashback + ", clink=" + clink + ", couponlink=" + couponlink + ", couponmoney=" + couponmoney + ", couponremain="
				+ couponremain + ", freepost=" + freepost + ", limitnums=" + limitnums + ", newprod=" + newprod + ", oprice=" + oprice + ", percent="
				+ percent + ", pic=" + pic + ", price=" + price + ", remain=" + remain + ", tbpname=" + tbpname + ", tlevel=" + tlevel + ", tmall="
				+ tmall + ", tbpid=" + tbpid + ", pid=" + pid + ", isbc=" + isbc + ", hdid=" + hdid + ", way=" + way + ", iskpl=" + iskpl + ", id=" + id
				+ ", zflag=" + zflag + ", logourl=" + logourl + ", isvideo=" + isvideo + ", btnflag=" + btnflag + ", custominfo=" + custominfo + "]";
	}



}
