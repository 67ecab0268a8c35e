package com.seldenia.system.common;

/**
 * 字符串工具
 */
public class StringUtil {

	private static final char[] HEX = "0123456789abcdef".toCharArray();

	/** 字节转小写十六进制串 */
	public static String bytesToHex(byte[] bytes) {
		StringBuffer sb = new StringBuffer(bytes.length * 2);
		for (int i = 0; i < bytes.length; i++) {
			sb.append(HEX[(bytes[i] >> 4) & 0x0f]).append(HEX[bytes[i] & 0x0f]);
		}
		return sb.toString();
	}

	/** 转义XML特殊字符，报文节点的值不会再被转义 */
	public static String encodeString(String s) {
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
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
			case '"':
				sb.append("&quot;");
				break;
			case '\'':
				sb.append("&apos;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * 版本号在第一个"."处分为主版本号和其后部分，如"1.3.02"为{"1", "3.02"}；没有"."时第二项为null，
	 * version为null时返回null
	 */
	public static String[] updateStringSpit(String version) {
		if (version == null) {
			return null;
		}
		int dot = version.indexOf('.');
		if (dot == -1) {
			return new String[] { version, null };
		}
		return new String[] { version.substring(0, dot), version.substring(dot + 1) };
	}
}
