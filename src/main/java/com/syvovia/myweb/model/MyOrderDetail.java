/*
 * Adds detail fields to MyOrder, so it inherits MyOrder's order fields and its Serializable type.
 * Its own toString prints only the six fields declared here and none of the inherited ones.
 */
package com.syvovia.myweb.model;

public class MyOrderDetail extends MyOrder{
	private static final long serialVersionUID = 1L;
	public String costs;
	public String fromsite;
	public String orderfrom;//订单号所处的位置：0线上，1线下
	public int showshop;//（升级接单栏1显示0不显示）
	public String tgtype;//订单类型：1推广    2会员
	public String willapprovedtime;//预计下次用户下次审核的时间
	@Override
	public String toString() {
		return "MyOrderDetail [costs=" + costs + ", fromsite=" + fromsite
				+ ", orderfrom=" + orderfrom + ", showshop=" + showshop
				+ ", tgtype=" + tgtype + ", willapprovedtime="
				+ willapprovedtime + "]";
	}
	
}
