/*
 * Serializable record of a payout account with type code, display name, number, id, amount and two
 * int flags.
 */
package com.syvovia.myweb.model;

import java.io.Serializable;

/**
 * @ClassName: Cashcard
 * @Description: 支付宝或银行卡
 * 
 */
public class Cashcard implements Serializable{
	/**
	 * A string code here, while the two flags below are ints.
	 */
	public String bankid;// [必填]银行卡类型 (类别代号)
    public String cardname;// 银行卡类型名称
    public String cardno;
    public int editflag;// 最近一次申请是否被拒绝[删除?]0:已删除,1:根据状态判断
    public String id;// [必填]
    public String sendmoney;// 到账金额
    public int useflag;// 是否默认[删除设为默认按钮]0:不默认,1:默认
	@Override
	public String toString() {
		return "Cashcard [bankid=" + bankid + ", cardname=" + cardname
				+ ", cardno=" + cardno + ", editflag=" + editflag + ", id="
				+ id + ", sendmoney=" + sendmoney + ", useflag=" + useflag
				+ "]";
	}
	
}
