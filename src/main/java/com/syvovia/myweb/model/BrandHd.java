/*
 * Serializable brand activity record holding links, times both as SysDate and as preformatted
 * text, rebate, explanation, share text and a list of coupons.
 */
package com.syvovia.myweb.model;

import java.io.Serializable;
import java.util.List;

/**
 * 品牌活动实体类
 */
public class BrandHd implements Serializable{

	private static final long serialVersionUID = 1L;
	
	public String id;// 广告id
	public String avlink;//广告链接地址
	public String cashstr;//刷新的显示
	public String precashstr;
	/**
	 * Text form of the end time, kept beside the SysDate endtime.
	 */
	public String endtimestr;
	public String mtoppic;// 底部图片
	public String title;//活动标题
	public String rebate;
	public String rebateunit;
	public SysDate starttime;//活动开始时间
	/**
	 * Text form of the start time, kept beside the SysDate starttime.
	 */
	public String starttimestr;
	public SysDate endtime;//活动结束时间
	public String explain;//活动说明
	public String sharepic;//活动分享图片
	public String sharetitle;//活动分享标题
	public String sharecontent;//活动分享描述
    /**
     * Elements are BrandCoupon, which is also Serializable, so serializing this object can include
     * them.
     */
    public List<BrandCoupon> listcoupon;
    public String gotourl;
	
    @Override
    public String toString() {
        // Prints title under the label layout_title; every other field is printed under its own
        // name.
        return "BrandHd [id=" + id + ", avlink=" + avlink + ", cashstr="
                + cashstr + ", precashstr=" + precashstr + ", endtimestr="
                + endtimestr + ", mtoppic=" + mtoppic + ", layout_title="
                + title + ", rebate=" + rebate + ", rebateunit=" + rebateunit
                + ", starttime=" + starttime + ", starttimestr=" + starttimestr
                + ", endtime=" + endtime + ", explain=" + explain
                + ", sharepic=" + sharepic + ", sharetitle=" + sharetitle
                + ", sharecontent=" + sharecontent + ", listcoupon="
                + listcoupon + ", gotourl=" + gotourl + "]";
    }
    
    
	
	
}
