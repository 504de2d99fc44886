/*
 * Serializable reply for the account list: the accounts, points, balance, default name and phone,
 * remaining payout count and a validity switch with its message.
 */
package com.syvovia.myweb.model;

import java.io.Serializable;
import java.util.List;

public class MyAccountListResponse implements Serializable{
	private static final long serialVersionUID = 1L;
	/**
	 * Unlike most replies here, result holds the account list rather than a status string.
	 */
	public List<MyAccount> result;
	public int jfb;// 我的积分宝
	public String realname;// 默认真实姓名
	public String mobile;// 默认手机号
	public String cashback;// 我的余额
	public int applytimes;// 剩余可提现次数
	public int bankflag;// 合法性总开关(1:合法,0:非法)
	public String msg;// 合法性提示
	public Integer btnflag;// 已废弃(无需处理)
	public String btntxt;// 已废弃(无需处理)
    public String data;// 已废弃(无需处理)
	/**
	 * Boxed Double, so null until set.
	 */
	public Double limitmoney;// 不显示
	
	@Override
	public String toString() {
		return "MyAccountListResponse [result=" + result + ", jfb=" + jfb
				+ ", realname=" + realname + ", mobile=" + mobile
				+ ", cashback=" + cashback + ", applytimes=" + applytimes
				+ ", bankflag=" + bankflag + ", msg=" + msg + ", btnflag="
				+ btnflag + ", btntxt=" + btntxt + ", data=" + data
				+ ", limitmoney=" + limitmoney + "]";
	}

	
	
}
