/*
 * Serializable data holder in which only cardcate is an int; the other four fields are Strings,
 * and toString prints all five.
 */
package com.syvovia.myweb.storm.model;

import java.io.Serializable;

public class MyAccount implements Serializable{
	private static final long serialVersionUID = 1L;
  public int cardcate;
  public String cardno;
  public String cardtype;
  public String id;
  public String realname;
  
@Override
public String toString() {
	return "MyAccount [cardcate=" + cardcate + ", cardno=" + cardno
			+ ", cardtype=" + cardtype + ", id=" + id + ", realname="
			+ realname + "]";
}
  
}
