/*
 * Wraps a list of string arrays under the single field result.
 */
package com.syvovia.myweb.storm.model;

import java.util.List;

/**
 * 结果数据通用对象
 */
public class Result {

	public List<String[]> result;

	public Result() {
		super();
	}
	
}
