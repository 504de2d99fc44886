/*
 * Reply with message, status, top picture and three product lists.
 */
package com.syvovia.myweb.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GoodProdsResponse {
	public String message;
	public String result;
	public String toppicture;

	/**
	 * Gson's SerializedName maps the JSON key "9clist" to this field, since a Java name cannot
	 * start with a digit; the next two fields work the same way.
	 */
	@SerializedName("9clist")
	public List<Prod> _9clist;
	@SerializedName("19clist")
	public List<Prod> _19clist;
	@SerializedName("29clist")
	public List<Prod> _29clist;

}
