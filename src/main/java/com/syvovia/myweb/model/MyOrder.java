package com.syvovia.myweb.model;

import java.io.Serializable;

/**
 * Order list entry. status is a string here, so the codes in the table below compare as text;
 * statusflag and butflag are ints and read 0 when not set.
 */
public class MyOrder implements Serializable{
	private static final long serialVersionUID = 1L;
	
	//status:1	已确认   显示 预估反现
//	2	已接单    显示 预估反现
//	3	反现中    显示 实际反现
//	4	已取消
//	5	反现失败  显示 预估反现
//	6	反现成功  显示 反现成功（不显示金额）
//	7	投诉中
//	8	投诉失败
	
	public String orderid;     //订单号
	public String ordertime;//下单时间
	public String status;  //cashstr  状态
	public String storeid;//（string, optional）: 商家ID
	public int butflag;//升级接单按钮（1没有，2有）
	
	public int statusflag;//订单状态（1待付款,2待配送,3待评价,4已完成,5已取消）
	public String couponflag;//优惠券状态（0未使用,1已使用,2已过期）
	public String id;//消费码
	public String storename;//商家名称
	public String cashback;//预估返现
	
	@Override
	public String toString() {
		return "MyOrder [cashback=" + cashback + ", couponflag=" + couponflag
				+ ", id=" + id + ", orderid=" + orderid + ", ordertime="
				+ ordertime + ", status=" + status + ", statusflag="
				+ statusflag + ", storeid=" + storeid + ", storename="
				+ storename + ", butflag=" + butflag + "]";
	}
	
	
}
