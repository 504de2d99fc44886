/*
 * Serializable store record, almost all strings, with a comment count kept as text and an untyped
 * comment list; toString prints every field in alphabetical order.
 */
package com.syvovia.myweb.model;

import java.io.Serializable;
import java.util.List;

/**
 * 品牌店实体类
 */
public class BrandStore implements Serializable{

	private static final long serialVersionUID = 1L;
	public String hotvalue;
    public String url;
    public String cnname;
    public String cashback;
    public String logoname;
    public String iscreditStore;
    public String tbcate;
    public String storeindex;
    public String intro;
    public String ishdfk;//0是返现，1是免单
    public String promise;
    public String price;
    public String prodname;
    public String sitename;
    public String note;
    /**
     * The count is text held apart from commentList, so nothing here ties it to the list's size.
     */
    public String commentTotsize;
    /**
     * Elements are plain Objects, so readers must cast them.
     */
    public List<Object> commentList;
	@Override
	public String toString() {
		return "BrandStore [cashback=" + cashback + ", cnname=" + cnname + ", commentList=" + commentList + ", commentTotsize=" + commentTotsize + ", hotvalue=" + hotvalue + ", intro=" + intro + ", iscreditStore=" + iscreditStore + ", ishdfk=" + ishdfk + ", logoname=" + logoname + ", note=" + note + ", price=" + price + ", prodname=" + prodname + ", promise=" + promise + ", sitename=" + sitename + ", storeindex=" + storeindex + ", tbcate=" + tbcate + ", url=" + url + "]";
	}
	
    
}
