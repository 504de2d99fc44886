/*
 * Groups a Prod list with madList and cate entries, notice text and paging counts for one
 * response.
 */
package com.syvovia.myweb.model;

import java.util.List;

public class QhjResponse {
    public List<Prod> prod;
    public int totalpage;
    public List<Ad> madList;
    public List<Cate> cate;
    public String notice;
    public String hasnotice;
    public int stepSize;
    public String result;
}
