package com.syvovia.myweb.model;

import java.io.Serializable;

/**
 * Red packet record. giftstatus, status, newperson and gifttype hold coded values as strings, so
 * compare them as text, e.g. "1", not 1.
 */
public class MyHb implements Serializable{
	
	public static final long serialVersionUID = 1L;
	
	public String money;
	public String endtime;
	public String unit;
	public String giftstatus;//状态 1未使用 2已使用 3已过期
	public String status;//红包是否是限制性 0限制1非限制
	public String orderno;//订单编号
	public String rulename;//红包产生规则
	public String name;
	public String newperson;//该返利红包是否是新用户专享 0新用户1所有用户
	public String gifttype;//红包类型1返利红包2提现成功返回的红包3活动得到的红包
	public String usetime;//红包使用时间
	

	
	
}
