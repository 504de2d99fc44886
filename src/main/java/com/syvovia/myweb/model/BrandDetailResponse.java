/*
 * Serializable reply for one brand's detail view: status, server time as SysDate and as text, the
 * brand, its activity, a flat product list, stores, product categories and SuperBrand entries
 * typed by BrandSuperDiscountActivity.
 */
package com.syvovia.myweb.model;

import com.syvovia.myweb.activity.brand.BrandSuperDiscountActivity;

import java.io.Serializable;
import java.util.List;

public class BrandDetailResponse implements Serializable{

    private static final long serialVersionUID = 1L;
    
    public String result;
    
    public SysDate sysDate;
    
    public String sysDateStr;
    
    public Brand brand;
    
    public BrandHd brandhd;
    
    /**
     * A flat list here, where BrandResponse groups its products in maps.
     */
    public List<BrandProd> prods;
    
    public List<BrandStore> stores;
    
    public List<Cate> pordcatelist;
    
    public List<BrandSuperDiscountActivity.SuperBrand> mSuperBrandList;
}
