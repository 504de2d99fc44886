package com.syvovia.myweb.model;

public class PopupAd {
	
	public String id;
	public String identity; //标识（0无跳转1商城B列表页  2商城B商家详情页3MB列表页4MB商家详情页5商店街列表页6商店街详情页7ZKBL列表页8ZKBL详细页9手机球场列表页10手机球场详细页11外部链接12产品页13自运营大转盘）
	public String islogin;//（0不需要1需要）
	public String params;//（附加参数）
	public String pic; //图片路径   仅when    identity=11外部链接
	/**
	 * Integer rather than int, so it is null when not set.
	 */
	public Integer activityid;

}
