// Stand-in for Alibaba auth's Session: the Taobao user signed in through AlibcLogin.
package com.ali.auth.third.core.model;

public class Session {

	public String nick;
	public String openId;
	public String avatarUrl;
}
