/*
 * Popup ad data held in six public fields; activityid is boxed so it can be null, and no toString
 * is defined.
 */
package com.syvovia.myweb.storm.model;

/**
 * 弹窗广告
 */
public class PopupAd {

	public String		id;
	public String		pic;
	public String		params;
	public Integer	activityid;
	public String		identity;
	public String		islogin;

	
	public PopupAd() {
		super();
	}
	

}
