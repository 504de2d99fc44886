/*
 * One comment with four string fields, ctime, content, username and headimg, stored as given;
 * ZkblCommentResponse lists these.
 */
package com.syvovia.myweb.storm.model;

/**
 * 众卡爆料-评论
 */
public class ZkblComment {

	public String	ctime;
	public String	content;
	public String	username;
	public String	headimg;

	public ZkblComment() {
		super();
	}


	@Override
	public String toString() {
		return "ZkblComment [ctime=" + ctime + ", content=" + content + ", username=" + username + ", headimg=" + headimg + "]";
	}

	
	
}
