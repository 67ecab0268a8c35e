package com.seldenia.system.net;

/**
 * 把URL拆分为主机、端口和路径（含查询串），WAP代理转发时使用
 *
 */
public class HttpURLParam {
	private String host;
	private String port;
	private String path;

	/** 没有端口时getPort()为null，没有路径时getPath()为"" */
	public HttpURLParam(String url) {
		String rest = url;
		int scheme = rest.indexOf("://");
		if (scheme != -1) {
			rest = rest.substring(scheme + 3);
		}
		int end = rest.length();
		for (int i = 0; i < rest.length(); i++) {
			char c = rest.charAt(i);
			if (c == '/' || c == '?' || c == '#') {
				end = i;
				break;
			}
		}
		String authority = rest.substring(0, end);
		path = rest.substring(end);
		int colon = authority.lastIndexOf(':');
		if (colon != -1) {
			host = authority.substring(0, colon);
			port = authority.substring(colon + 1);
		} else {
			host = authority;
		}
	}

	public String getHost() {
		return host;
	}

	public String getPort() {
		return port;
	}

	public String getPath() {
		return path;
	}
}
