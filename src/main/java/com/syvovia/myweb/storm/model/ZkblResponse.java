/*
 * Aggregates one response: ads, a ZkblProd list with its totalSize, categories and a ZkblDetail
 * list, plus the two string fields notbcopen and notkplopen.
 */
package com.syvovia.myweb.storm.model;

import java.util.List;

/**
 * 众卡爆料--返回对象
 */
public class ZkblResponse {

	public List<Ad> ad;
	public List<ZkblProd>	mlist;
	public int		totalSize;
	public List<Cate>	cateList;
	public List<ZkblDetail>	BaoLiaoDetail;
	public String notbcopen;
	public String notkplopen;
	
	public ZkblResponse() {
		super();
	}




	@Override
	public String toString() {
		return "ZkblResponse [ad=" + ad + ", mlist=" + mlist + ", totalSize=" + totalSize + ", cateList=" + cateList + ", BaoLiaoDetail=" + BaoLiaoDetail
				+ ", notbcopen=" + notbcopen + ", notkplopen=" + notkplopen + "]";
	}




}
