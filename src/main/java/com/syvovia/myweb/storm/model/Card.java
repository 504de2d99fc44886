/*
 * Serializable data holder in which cardcate and cardtypeid are ints and the rest are Strings;
 * ZhifuBaoFragment reads cardno, cardtypeid and id from it.
 */
package com.syvovia.myweb.storm.model;

import java.io.Serializable;

public class Card implements Serializable{
	public String applyAmount;
	public String banchname;
	//添加银行 用
	public String bankinfo;
	//对公个人
	public int cardcate;
	public String cardno;
	//城市
	public String city;
	/**
	 * An int, so an unset value reads as 0, which fails the cardtypeid == 1 check in
	 * ZhifuBaoFragment.
	 */
	public int cardtypeid;
	public String id;
	public String idcard;
	public String mobile;
//省份
	public String provice;
	//姓名
	public String realname;
	public String sendmoney;
	public String useflag;
	public String userid;

	@Override
	public String toString() {
		return "Card [applyAmount=" + applyAmount + ", banchname=" + banchname
				+ ", bankinfo=" + bankinfo + ", cardcate=" + cardcate
				+ ", cardno=" + cardno + ", city=" + city + ", cardtypeid="
				+ cardtypeid + ", id=" + id + ", idcard=" + idcard + ", mobile="
				+ mobile + ", provice=" + provice + ", realname=" + realname
				+ ", sendmoney=" + sendmoney + ", useflag=" + useflag
				+ ", userid=" + userid + "]";
	}
}
