/*
 * Data holder whose eleven fields are all public Strings, so even numeric-looking values such as
 * zcnums and bzcnums stay as text; toString prints every field.
 */
package com.syvovia.myweb.storm.model;

public class Blpl {
	public String baoliaoid;
	public String bzcnums;
	public String content;
	public String ctime;
	public String id;
	public String ip;
	public String status;
	public String userid;
	//用户名
	public String username;
	public String yyplid;
	public String zcnums;

	@Override
	public String toString() {
		return "Blpl [baoliaoid=" + baoliaoid + ", bzcnums=" + bzcnums
				+ ", content=" + content + ", ctime=" + ctime + ", id=" + id
				+ ", ip=" + ip + ", status=" + status + ", userid=" + userid
				+ ", username=" + username + ", yyplid=" + yyplid + ", zcnums="
				+ zcnums + "]";
	}
}
