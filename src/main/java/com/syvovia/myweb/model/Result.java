/*
 * Wraps a list of String arrays; nothing here fixes the array lengths.
 */
package com.syvovia.myweb.model;

import java.util.List;

public class Result {
	
	public List<String[]> result;

}
