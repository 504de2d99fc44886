/*
 * Serializable banner ad record with public fields; times, sizes and most flags are kept as
 * strings, while isbc and ismylink are ints.
 */
package com.syvovia.myweb.model;

import java.io.Serializable;

/**
 * APP banner广告实体类
 */
public class Ad implements Serializable{
	public String id;
	public String picture;
	public Long hdid;
	public int isbc;
	public int ismylink;
	public String source;//广告来源
	public String islogin; //0：免登陆 ，1：需要登陆
	public String iszero;
	public String posheight;
	public String posWidth;
	public Integer activityid;
	public String textDesc;
	public String iskpl;
	public String textTitle;
	public String zeroflag;
	public String brandflag;
	public String stime;
	public String etime;
	public String storename;
	/**
	 * Initialised to an empty string, unlike the other fields, which start null or 0.
	 */
	public String supercateid="";
}
