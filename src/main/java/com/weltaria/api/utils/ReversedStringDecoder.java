/*
 * Reverses the string, decodes it with ByteDecoder and reads the bytes as UTF-8, returning null on
 * any failure.
 */
package com.weltaria.api.utils;

import com.weltaria.common.utils.ByteDecoder;
import com.weltaria.common.utils.CommonUtil;

public class ReversedStringDecoder {
	public static String decodeString(String src) {
		try {
			String decodeString = new String(ByteDecoder.decode(CommonUtil.getReverseString(src)), "UTF-8");
			return decodeString;
		}catch (Exception e) {
			return null;
		}
	}
}
