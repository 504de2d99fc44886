/*
 * Serializable user profile with twenty-four public fields, mostly strings with a few int
 * counters; toString prints all of them.
 */
package com.syvovia.myweb.storm.model;

import java.io.Serializable;

/**
 * 用户信息对象
 */
public class UserInfo implements Serializable {

	private static final long	serialVersionUID	= 1L;
	public String bind;
	public String cashback;
	public String city;
	public String credits;
	public String email;
	public String headimage;
	public String id;
	public String jfb;
	public String levelname;
	/**
	 * mobile and realname start as empty strings rather than null, so a fresh instance yields ""
	 * for them, while the other string fields are null.
	 */
	public String mobile = "";
	public String money2;
	public int noreadmsg;					//未读消息数
	public int ccount;
	public String realname = "";
	public String registertime;
	public String safe;
	public String username;
	public String levelpic;
	public int kkkk;
	public String sex;
	public String birthday;
	/**
	 * cash, hasbank and hbcount are ints and default to 0, while money-like fields such as
	 * cashback and credits are strings.
	 */
	public int	cash;
	public int hasbank;
	public int hbcount;

	
	public UserInfo() {
		super();
	}


	@Override
	public String toString() {
		return "UserInfo [bind=" + bind + ", cashback=" + cashback + ", city=" + city + ", credits=" + credits + ", email=" + email + ", headimage="
				+ headimage + ", id=" + id + ", jfb=" + jfb + ", levelname=" + levelname + ", mobile=" + mobile + ", money2=" + money2 + ", noreadmsg="
				+ noreadmsg + ", ccount=" + ccount + ", realname=" + realname + ", registertime=" + registertime + ", safe=" + safe + ", username=" + username
				+ ", levelpic=" + levelpic + ", kkkk=" + kkkk + ", sex=" + sex + ", birthday=" + birthday + ", cash=" + cash + ", hasbank=" + hasbank + ", hbcount="
				+ hbcount + "]";
	}
	
	
	
	
}
