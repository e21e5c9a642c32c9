package com.alvavia.platform.util;

import java.util.Base64;

/**
 * 바이너리 값을 표준 base64 문자열(줄바꿈 없음)로 바꾸고 되돌린다.
 */
public class Base64Converter {

	private Base64Converter() {
	}

	public static String encode(byte[] data) {
		return (data == null) ? null : Base64.getEncoder().encodeToString(data);
	}

	/**
	 * @throws IllegalArgumentException base64가 아닌 문자열
	 */
	public static byte[] decode(String str) {
		return (str == null) ? null : Base64.getDecoder().decode(str);
	}
}
