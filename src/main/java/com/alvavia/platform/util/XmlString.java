package com.alvavia.platform.util;

/**
 * XML 값 문자열을 변환한다. XML 형식은 줄 단위로 읽으므로 값 안의 줄바꿈도 문자 참조로 바꾼다.
 */
public class XmlString {

	private XmlString() {
	}

	/**
	 * &amp; &lt; &gt; &quot; 와 \n(&amp;#10;), \r(&amp;#13;)을 바꾼다.
	 */
	public static String encode(String str) {
		if (str == null)
			return null;
		StringBuffer sb = new StringBuffer(str.length() + 16);
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '\"':
				sb.append("&quot;");
				break;
			case '\n':
				sb.append("&#10;");
				break;
			case '\r':
				sb.append("&#13;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * &amp;amp; &amp;lt; &amp;gt; &amp;quot; &amp;apos; &amp;#NN; &amp;#xHH; 를 되돌린다. 모르는 참조는 그대로 둔다.
	 */
	public static String decode(String str) {
		if (str == null || str.indexOf('&') < 0)
			return str;
		StringBuffer sb = new StringBuffer(str.length());
		int i = 0;
		while (i < str.length()) {
			char c = str.charAt(i);
			int end = (c == '&') ? str.indexOf(';', i) : -1;
			if (end < 0) {
				sb.append(c);
				i++;
				continue;
			}
			String ref = str.substring(i + 1, end);
			int ch = -1;
			if (ref.equals("amp"))
				ch = '&';
			else if (ref.equals("lt"))
				ch = '<';
			else if (ref.equals("gt"))
				ch = '>';
			else if (ref.equals("quot"))
				ch = '\"';
			else if (ref.equals("apos"))
				ch = '\'';
			else if (ref.startsWith("#")) {
				try {
					if (ref.startsWith("#x") || ref.startsWith("#X"))
						ch = Integer.parseInt(ref.substring(2), 16);
					else
						ch = Integer.parseInt(ref.substring(1));
				} catch (NumberFormatException e) {
					ch = -1;
				}
			}
			if (ch < 0 || ch > Character.MAX_CODE_POINT) {
				sb.append(c);
				i++;
			} else {
				sb.appendCodePoint(ch);
				i = end + 1;
			}
		}
		return sb.toString();
	}
}
