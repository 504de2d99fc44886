/*
 * Reads and writes single typed values in one private SharedPreferences file, and keeps a search
 * history as one comma-joined string. Every write calls commit, so it is written synchronously
 * before the method returns.
 */
package com.syvovia.myweb.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 存取。get/put/remove 都用应用的偏好文件 network_url（搜索历史也存在这个文件里）。
 */
public class SPUtils {

	public static final String FILE_NAME = "network_url";

	private SPUtils() {
		throw new UnsupportedOperationException("cannot be instantiated");
	}

	private static SharedPreferences sp(Context context) {
		return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * 按值的类型保存：String、Integer、Boolean、Float、Long，其它类型存其toString()
	 */
	public static void put(Context context, String key, Object object) {
		SharedPreferences.Editor editor = sp(context).edit();
		if (object instanceof String) {
			editor.putString(key, (String) object);
		} else if (object instanceof Integer) {
			editor.putInt(key, (Integer) object);
		} else if (object instanceof Boolean) {
			editor.putBoolean(key, (Boolean) object);
		} else if (object instanceof Float) {
			editor.putFloat(key, (Float) object);
		} else if (object instanceof Long) {
			editor.putLong(key, (Long) object);
		} else {
			// A null object lands here and is stored as the string "null", because String.valueOf
			// prints null that way.
			editor.putString(key, String.valueOf(object));
		}
		editor.commit();
	}

	/**
	 * 按默认值的类型读取，没有保存过时返回默认值
	 */
	public static Object get(Context context, String key, Object defaultObject) {
		SharedPreferences sp = sp(context);
		if (defaultObject instanceof String) {
			// The default's type picks the getter, so it must match the type the key was saved
			// with. SharedPreferences throws ClassCastException when they differ, for example when
			// an int key is read with a String default.
			return sp.getString(key, (String) defaultObject);
		} else if (defaultObject instanceof Integer) {
			return sp.getInt(key, (Integer) defaultObject);
		} else if (defaultObject instanceof Boolean) {
			return sp.getBoolean(key, (Boolean) defaultObject);
		} else if (defaultObject instanceof Float) {
			return sp.getFloat(key, (Float) defaultObject);
		} else if (defaultObject instanceof Long) {
			return sp.getLong(key, (Long) defaultObject);
		}
		// With a null default, or a default of any other type, the stored value is read as a
		// String.
		return sp.getString(key, defaultObject == null ? null : String.valueOf(defaultObject));
	}

	public static void remove(Context context, String key) {
		sp(context).edit().remove(key).commit();
	}

	/**
	 * 搜索历史：逗号分隔的一个字符串，最近的在最前，不重复。
	 * 例如 "鞋,包" 再搜 "包" 得到 "包,鞋"。
	 */
	public static void saveHistory(SharedPreferences sp, String key, String text) {
		if (text == null) {
			return;
		}
		// 逗号是分隔符，词里的逗号换成空格
		text = text.replace(",", " ").trim();
		if (text.length() == 0) {
			return;
		}
		// The new text goes first, followed by each old entry that is not empty and differs from
		// it, in the old order. For example, old "a,,b,x y" and text "x,y" become "x y,a,b".
		StringBuilder sb = new StringBuilder(text);
		String old = sp.getString(key, "");
		if (old.length() > 0) {
			for (String s : old.split(",")) {
				if (s.length() > 0 && !s.equals(text)) {
					sb.append(",").append(s);
				}
			}
		}
		sp.edit().putString(key, sb.toString()).commit();
	}
}
