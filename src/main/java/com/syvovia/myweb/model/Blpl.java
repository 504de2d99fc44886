/*
 * Comment record in which every field is a string, including both count fields; toString prints
 * the fields in alphabetical order rather than declaration order.
 */
package com.syvovia.myweb.model;

/**
 * 爆料评论实体
 *
 */
public class Blpl {
    public String id;
    public String status;
    /**
     * Counts are strings, so comparing or adding them requires parsing first.
     */
    public String bzcnums;
    public String zcnums;
    public String username;
    public String ctime;
    public String ip;
    public String yyplid;
    public String content;
    public String baoliaoid;
    public String userid;
    
    @Override
    public String toString() {
        return "Blpl [baoliaoid=" + baoliaoid + ", bzcnums=" + bzcnums
                + ", content=" + content + ", ctime=" + ctime + ", id=" + id
                + ", ip=" + ip + ", status=" + status + ", userid=" + userid
                + ", username=" + username + ", yyplid=" + yyplid + ", zcnums="
                + zcnums + "]";
    }

    
}
