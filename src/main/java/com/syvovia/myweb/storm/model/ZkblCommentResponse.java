/*
 * Holds a ZkblComment list with a totalSize that is set separately and is not derived from the
 * list length.
 */
package com.syvovia.myweb.storm.model;

import java.util.List;

/**
 * 众卡爆料-》评论
 */
public class ZkblCommentResponse {


	public int totalSize;
	public List<ZkblComment> blPlList;
	
	public ZkblCommentResponse() {
		super();
	}

	@Override
	public String toString() {
		return "ZkblCommentResponse [totalSize=" + totalSize + ", blPlList=" + blPlList + "]";
	}
	
	
	
	
}
