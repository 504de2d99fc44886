/*
 * Wraps one shared Gson instance that turns JSON text into model objects and back. Gson is
 * thread-safe, so the single static instance can serve every caller.
 */
package com.syvovia.myweb.util;

import com.google.gson.Gson;

/**
 * Gson 转换
 */
public class GsonTools {

	private static final Gson gson = new Gson();

	private GsonTools() {
		throw new UnsupportedOperationException("cannot be instantiated");
	}

	/**
	 * json 字符串转成对象，字段按名称对应；空串得到 null
	 */
	public static <T> T changeGsonToBean(String gsonString, Class<T> cls) {
		return gson.fromJson(gsonString, cls);
	}

	/**
	 * 对象转成 json 字符串
	 */
	public static String createGsonString(Object object) {
		return gson.toJson(object);
	}
}
