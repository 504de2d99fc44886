// Stand-in for Alibaba auth's StringUtil.
package com.ali.auth.third.core.util;

public class StringUtil {

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}
}
