/*
 * Serializable entry of a balance or points history, all strings; toString prints the fields in
 * alphabetical order.
 */
package com.syvovia.myweb.model;

import java.io.Serializable;

/**
 * 余额记录和积分宝记录实体类
 * 
 * 
 */
public class CashAndJfbHistory implements Serializable{

	/**
	 * Version of the serialized form, fixed at 1.
	 */
	private static final long serialVersionUID = 1L;
	public String id;
    public String cashback;
    public String actionid;
    public String actionidtype;
    public String optime;
    public String exp;
    public String note;
    @Override
    public String toString() {
        return "CashAndJfbHistory [actionid=" + actionid + ", actionidtype="
                + actionidtype + ", cashback=" + cashback + ", exp=" + exp
                + ", id=" + id + ", note=" + note + ", optime=" + optime + "]";
    }
    
    
}
