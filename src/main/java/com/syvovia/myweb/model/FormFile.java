/*
 * Pairs an upload parameter name with a File; the constructor sets both and the setters can
 * replace either.
 */
package com.syvovia.myweb.model;

import java.io.File;

public class FormFile {
	/**上传参数名称*/
	private String parameterName;
	private File file;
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
