/*
 * Groups one response's ad lists, cateList, mlist posts, BaoLiaoDetail entries, totalSize and the
 * notbcopen and notkplopen strings.
 */
package com.syvovia.myweb.model;

import java.util.List;

public class ZkblResponse {
	public List<Ad> ad;
	public List<Ad> hotad; //热词
	public List<Cate> cateList;
	public int totalSize;
	public List<ZkblProd> mlist;
    public List<ZkblDetail> BaoLiaoDetail;
    public String notbcopen;
    public String notkplopen;


}
