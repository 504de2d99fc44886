/*
 * Bundles ad, Prod and category lists with paging counts and notice text; the lists stay null
 * until assigned.
 */
package com.syvovia.myweb.storm.model;

import java.util.List;

/**
 * 抢号机返回结果数据
 */
public class QhjResponse {
	public List<Ad>	madList;
	public int		stepSize;
	public int		totalpage;
	public String notice;
	public String hasnotice;
	public List<Prod>	prod;
	public List<Cate> cate;
	public String result;

	public QhjResponse() {
		super();
	}
	
}
