/*
 * Mutable pair of a File and the form parameter name it is sent under, with no null checks.
 */
package com.syvovia.myweb.storm.model;

import java.io.File;

/**
 * 文件上传Model
 *
 */
public class FormFile {
	// 上传文件的数据
	private File file;
	// 文件域的名字
	private String parameterName;
	public String getParameterName() {
		return parameterName;
	}
	public void setParameterName(String parameterName) {
		this.parameterName = parameterName;
	}
	public File getFile() {
		return file;
	}
	public void setFile(File file) {
		this.file = file;
	}
	/**
	 * Takes the parameter name first and the file second, the reverse of the field order.
	 */
	public FormFile(String parameterName, File file) {
		super();
		this.parameterName = parameterName;
		this.file = file;
	}
	@Override
	public String toString() {
		return "FormFile [parameterName=" + parameterName + ", file=" + file
				+ "]";
	}
	
}
