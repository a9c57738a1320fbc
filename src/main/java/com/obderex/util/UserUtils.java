/*
 * Checks a phone number: "1", a digit from 3 to 9, then nine more digits.
 */
package com.obderex.util;

import java.util.regex.Pattern;

public class UserUtils {

	/** 是否为11位大陆手机号 */
	public static boolean isMobileNO(String mobiles) {
		return Pattern.matches("^1[3-9]\\d{9}$", mobiles);
	}
}
