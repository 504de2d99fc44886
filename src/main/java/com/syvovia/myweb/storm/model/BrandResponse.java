/*
 * Serializable response that bundles one BrandHd, one Brand, product groups and stores. prods is a
 * list of LinkedHashMaps from a String key to a BrandProd list, and each map keeps its keys in
 * insertion order.
 */
package com.syvovia.myweb.storm.model;

import com.syvovia.myweb.activity.brand.BrandMainActivity;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Serializing this also serializes every nested object present, including the
 * BrandMainActivity.SuperBrand entries, so those types must be Serializable too.
 */
public class BrandResponse implements Serializable{
	private static final long serialVersionUID = 1L;
	public String result;
	public SysDate sysDate;
	
	//活动
	public BrandHd brandhd;
	//品牌
	public Brand brand;
	//商品
	public List<LinkedHashMap<String,List<BrandProd>>> prods;
	public List<BrandStore> stores;
	public String sysDateStr;
	
	//其他
	public List<BrandMainActivity.SuperBrand> mSuperBrandList;
	
	@Override
	public String toString() {
		return "BrandResponse [result=" + result + ", sysDate=" + sysDate
				+ ", brandhd=" + brandhd + ", brand=" + brand + ", prods="
				+ prods + ", stores=" + stores + ", sysDateStr=" + sysDateStr
				+ ", mSuperBrandList=" + mSuperBrandList + "]";
	}
}
