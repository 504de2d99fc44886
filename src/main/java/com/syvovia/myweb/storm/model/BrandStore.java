/*
 * Serializable data holder describing a store and one of its products, where counts, prices and
 * flags are all Strings; toString prints every field.
 */
package com.syvovia.myweb.storm.model;

import java.io.Serializable;
import java.util.List;

public class BrandStore  implements Serializable{
	private static final long serialVersionUID = 1L;
	public String cashback;
	public String cnname;
	/**
	 * Declared as List<Object>, so the element type is not checked at compile time, and
	 * serializing a BrandStore fails unless each element present is Serializable.
	 */
	public List<Object> commentList;
	// 商品评价的总数
	public String commentTotsize;
	public String hotvalue;
	public String intro;
	public String iscreditStore;
	public String ishdfk;
	public String logoname;
	public String note;
	// 商品的价格
	public String price;
	public String prodname;
	public String promise;
	public String sitename;
	// 店铺主页地址
	public String storeindex;
	public String tbcate;
	// 页面URL
	public String url;

	@Override
	public String toString() {
		return "BrandStore [cashback=" + cashback + ", cnname=" + cnname
				+ ", commentList=" + commentList + ", commentTotsize="
				+ commentTotsize + ", hotvalue=" + hotvalue + ", intro="
				+ intro + ", iscreditStore=" + iscreditStore + ", ishdfk="
				+ ishdfk + ", logoname=" + logoname + ", note=" + note
				+ ", price=" + price + ", prodname=" + prodname + ", promise="
				+ promise + ", sitename=" + sitename + ", storeindex="
				+ storeindex + ", tbcate=" + tbcate + ", url=" + url + "]";
	}
	
}
