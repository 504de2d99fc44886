/*
 * Serializable data holder of five Strings and one SysDate, with every field printed by toString.
 */
package com.syvovia.myweb.storm.model;

import java.io.Serializable;

public class Brand implements Serializable{
	/**
	 * A fixed id keeps serialized Brand objects readable while the fields stay compatible; a
	 * non-null creattime also needs SysDate to be Serializable.
	 */
	private static final long serialVersionUID = 1L;
	public String id;
	public String brandlogo;
	public String brandname;
	public SysDate creattime;
	public String authorname;
	public String explain;

	@Override
	public String toString() {
		return "Brand [id=" + id + ", brandlogo=" + brandlogo + ", brandname="
				+ brandname + ", creattime=" + creattime + ", authorname="
				+ authorname + ", explain=" + explain + "]";
	}
}
