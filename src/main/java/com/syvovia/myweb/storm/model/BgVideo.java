/*
 * Data holder of three String fields, all printed by toString; it is not Serializable.
 */
package com.syvovia.myweb.storm.model;

public class BgVideo {
	
	public String id;
	public String finallyDay;
	public String todayhotpic;
	
	@Override
	public String toString() {
		return "BgVideo [id=" + id + ", finallyDay=" + finallyDay
				+ ", todayhotpic=" + todayhotpic + "]";
	}
	

}
