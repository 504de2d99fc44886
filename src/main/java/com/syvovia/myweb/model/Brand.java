/*
 * Serializable brand record whose creation time is a SysDate rather than a string.
 */
package com.syvovia.myweb.model;

import java.io.Serializable;

/**
 * 品牌实体类
 */
public class Brand implements Serializable{

	/**
	 * Fixes the serialized form's version at 1; it only changes if edited by hand.
	 */
	private static final long serialVersionUID = 1L;
	public String id;
    public String brandlogo;
    public String brandname;
    public SysDate creattime;
    public String authorname;
    public String explain;
    
    @Override
    public String toString() {
        return "Brand [id=" + id + ", brandlogo=" + brandlogo + ", brandname="
                + brandname + ", creattime=" + creattime + ", authorname="
                + authorname + ", explain=" + explain + "]";
    }
    
    

}
