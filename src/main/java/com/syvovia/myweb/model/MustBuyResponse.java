/*
 * Reply for a paged product list held in clist, with status, message, top picture and counts.
 */
package com.syvovia.myweb.model;

import java.util.List;

/**
 * 爆料天下实体类
 * 
 * 
 */
public class MustBuyResponse{
	
	public String result;
	
	public String message;
	
	/**
	 * totalPage is an int while totalsize is text.
	 */
	public int totalPage;
	
	public String toppicture;
	
	public String totalsize;
	
	public String yesterday;
	
	public List<Prod> clist;
	
}
