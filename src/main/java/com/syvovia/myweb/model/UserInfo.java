/*
 * Carries one user's profile and account totals as public fields, and is serializable with a fixed
 * version id. mobile and realname start as empty strings, so unless they are assigned they print
 * and concatenate as empty rather than null. Every other String field starts as null, and the int
 * counters start at 0. toString prints every field.
 */
package com.syvovia.myweb.model;

import java.io.Serializable;

public class UserInfo implements Serializable{
	private static final long serialVersionUID = 1L;
	public String bind;//（0未绑定1绑定）
	public String cashback;//返利总额（2940.9）
	public String city;//（城市名称）
	public String credits;//（积分）
	public String email;//（邮箱）
	public String headimage;//（头像URL地址）
	public String id;//（用户id）
	public String jfb;//积分币
	public String levelname;//（等级）
	/**
	 * Starts as "" rather than null, so callers can test its length without a null check unless
	 * something later assigns null.
	 */
	public String mobile ="";//（手机号)
	public String money2;//（现金）
	public int noreadmsg; //未读消息条数
	public int ccount; //反现中订单数
	public String realname = "";//real name
	public String registertime;//（注册时间）
	public String safe;//（真实姓名），
	public String username;//登录帐号名称
	public String levelpic; //等级图标
	/**
	 * Only 0, 1 and 2 are described; an unassigned value reads as 0, an ordinary user.
	 */
	public int kkkk;//若为0则为普通用户，1为实名验证通过，2为VIP
	public String sex;
	public String birthday;
	public int cash;//现金
	public int hasbank;
	public int hbcount;

	@Override
	public String toString() {
		return "UserInfo [bind=" + bind + ", cashback=" + cashback + ", city="
				+ city + ", credits=" + credits + ", email=" + email
				+ ", headimage=" + headimage + ", id=" + id + ", jfb=" + jfb
				+ ", levelname=" + levelname + ", mobile=" + mobile
				+ ", money2=" + money2 + ", noreadmsg=" + noreadmsg
				+ ", ccount=" + ccount + ", realname=" + realname
				+ ", registertime=" + registertime + ", safe=" + safe
				+ ", username=" + username + ", levelpic=" + levelpic
				+ ", kkkk=" + kkkk + ", sex=" + sex + ", birthday=" + birthday
				+ ", cash=" + cash + ", hasbank=" + hasbank + ", hbcount=" + hbcount + "]";
	}

}
