/*
 * Pairs a province name with a list of city names; toString prints cities before province,
 * opposite to field order.
 */
package com.syvovia.myweb.storm.model;

import java.io.Serializable;
import java.util.List;

/**
 * 地域对象
 */
public class Regional implements Serializable {

	public String province;
	public List<String> cities;

	@Override
	public String toString() {
		return "Regional [cities=" + cities + ", province=" + province + "]";
	}
	
}
