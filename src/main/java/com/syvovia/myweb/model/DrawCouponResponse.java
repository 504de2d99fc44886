/*
 * Serializable reply after claiming a coupon, with message text, money values, store, link,
 * identifiers and flags; all fields but tmall and isbc are strings.
 */
package com.syvovia.myweb.model;

import java.io.Serializable;

/**
 * 领取优惠券请求后的实体类
 */
public class DrawCouponResponse implements Serializable{

	private static final long serialVersionUID = 1L;
    
    public String msg;
    
    public String sms;
    
    public String ccode;
    
    public String cmoney;
    
    public String lmoney;
    
    public String etime;
    
    public String storename;
    
    /**
     * Boxed Integer, so null until set, while isbc is a plain int.
     */
    public Integer tmall;
    
    public String link;
    
    public String usedes;
    
    public int isbc;
    
    public String pid;
    
    public String tbpid;
    
    public String cpwd;
    
    public String iskpl;

	@Override
	public String toString() {
		// Lists all fifteen fields in declaration order.
		return "DrawCouponResponse [msg=" + msg + ", sms=" + sms + ", ccode=" + ccode + ", cmoney=" + cmoney + ", lmoney=" + lmoney + ", etime=" + etime + ", storename=" + storename + ", tmall=" + tmall + ", link=" + link + ", usedes=" + usedes + ", isbc=" + isbc + ", pid=" + pid + ", tbpid=" + tbpid + ", cpwd=" + cpwd + ", iskpl=" + iskpl + "]";
	}
    
    
}
