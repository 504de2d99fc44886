/*
 * Serializable reply for a brand's main view; it carries the same brand, activity and store parts
 * as BrandDetailResponse but groups products and has no category list.
 */
package com.syvovia.myweb.model;

import com.syvovia.myweb.activity.brand.BrandMainActivity;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.List;

public class BrandResponse implements Serializable{

	private static final long serialVersionUID = 1L;

	public String result;
    
    public SysDate sysDate;
    
    public String sysDateStr;
    
    public Brand brand;
    
    public BrandHd brandhd;
    
    /**
     * Each list entry maps keys to product lists; LinkedHashMap keeps the keys in insertion order.
     */
    public List<LinkedHashMap<String,List<BrandProd>>> prods;
    
    public List<BrandStore> stores;
    
    public List<BrandMainActivity.SuperBrand> mSuperBrandList;
}
