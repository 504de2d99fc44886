/*
 * Holds one comment's time, text, author name and avatar URL as strings; ZkblCommentResponse
 * carries a list of these.
 */
package com.syvovia.myweb.model;

/**
 * 爆料评论 详情 对象
 *
 * */
public class ZkblComment {
    public String ctime; //评论时间
    public String content;  //评论内容
    public String username; //评论人
    public String headimg;  //评论人的头像

    @Override
    public String toString() {
        return "ZkblComment [ctime=" + ctime + ", content=" + content + ", username=" + username + ", headimg=" + headimg + "]";
    }

}
