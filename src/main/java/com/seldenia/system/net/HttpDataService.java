package com.seldenia.system.net;

import com.seldenia.worktable.model.Client;

import java.io.IOException;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;

/**
 * 网络请求数据处理类
 *
 */
public class HttpDataService {
	/**
	 * In WAP mode the target URL's path is appended to this base. The real host and port travel in
	 * the Host and X-Online-Host headers.
	 */
	public static final String cmwapip="http://10.0.0.172:80";
	public static final String cmwapip2="https://10.0.0.172:80";
	/**
	 * 处理电信网络WAP模式 单独为get请求处理
	 *
	 * @param url
	 */
	public static HttpGet getGETCTWap(String url) {
		// When Client.ISCMWAP is true, the request goes to cmwapip plus the URL path. Otherwise
		// the URL is used unchanged. Without a port the headers name the host alone.
		HttpGet getMethod=null ;
		if (Client.ISCMWAP) {
			HttpURLParam param=new HttpURLParam(url);
			String CMWAPurl=cmwapip+param.getPath();
			getMethod=new HttpGet(CMWAPurl);
			if (param.getPort()==null||param.getPort().equals("")) {
				getMethod.addHeader("Host", param.getHost());
				getMethod.addHeader("X-Online-Host", param.getHost());
			}else {
				getMethod.addHeader("Host", param.getHost()+":"+param.getPort());
				getMethod.addHeader("X-Online-Host", param.getHost()+":"+param.getPort());
			}
		} else {
			getMethod=new HttpGet(url);
		}
		return getMethod;
	}
	
	/**
	 * 处理电信网络WAP模式 单独为post请求处理
	 *
	 * @param url
	 */
	public static HttpPost getPOSTCTWap(String url) {
		// This is the POST counterpart of getGETCTWap, with the same rewrite and headers, and it
		// also uses cmwapip.
		HttpPost getMethod=null ;
		if (Client.ISCMWAP) {
			HttpURLParam param=new HttpURLParam(url);
			String CMWAPurl=cmwapip+param.getPath();
			getMethod=new HttpPost(CMWAPurl);
			if (param.getPort()==null||param.getPort().equals("")) {
				getMethod.addHeader("Host", param.getHost());
				getMethod.addHeader("X-Online-Host", param.getHost());
			}else {
				getMethod.addHeader("Host", param.getHost()+":"+param.getPort());
				getMethod.addHeader("X-Online-Host", param.getHost()+":"+param.getPort());
			}
		} else {
			getMethod=new HttpPost(url);
		}
		return getMethod;
	}
	/**
	 * 获取字节流
	 * @param url 图片路径 or 文件路径
	 * @return byte[]
	 * @throws ConnectionException
	 * @throws IllegalStateException
	 * @throws IOException
	 * @throws NetWorkException
	 */
	public static byte[] getResource(String url) throws ConnectionException,
					IllegalStateException, IOException, NetWorkException {
		// The URL passes through the WAP rewrite first. The raw body is then read with the 30000
		// ms timeouts.
		HttpGet getMethod = getGETCTWap(url);
		return HttpConnection.getImageResource(getMethod);
	}
}
