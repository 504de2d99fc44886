/*
 * Pairs totalSize with one page of ZkblComment entries. totalSize is set on its own and is not
 * derived from the list's length.
 */
package com.syvovia.myweb.model;

import java.util.List;

/** 85、爆料评论列表 */
public class ZkblCommentResponse {
	public int totalSize;
	public List<ZkblComment> blPlList;
	
	@Override
	public String toString() {
		return "ZkblCommentResponse [totalSize=" + totalSize + ", blPlList="
				+ blPlList + "]";
	}
	
	
	
}
