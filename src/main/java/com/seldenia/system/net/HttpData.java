package com.seldenia.system.net;

/**
 * 服务器返回的HTTP服务包
 *
 */
public class HttpData {

	/**
	 * Stays null until a body is read, so callers must check for null.
	 */
	private byte[] bytearray = null;

	/**
	 * Holds "-1" until a status is set.
	 */
	private String statusCode = "-1";

	// 图片 or 文件
	private String httptype=null;

	// 图片 or 文件的大小
	private String httplength="";

	/**
	 * @return the httptype
	 */
	public String getHttptype() {
		return httptype;
	}

	/**
	 * @param httptype the httptype to set
	 */
	public void setHttptype(String httptype) {
		this.httptype = httptype;
	}

	/**
	 * @return the httplength
	 */
	public String getHttplength() {
		return httplength;
	}

	/**
	 * @param httplength the httplength to set
	 */
	public void setHttplength(String httplength) {
		this.httplength = httplength;
	}

	/**
	 * 设置文件二进制数据
	 * 
	 * @param in
	 * 
	 */
	public void setByteArray(byte[] in) {
		bytearray = in;
	}

	/**
	 * 解码后的HTTP请求的头文件的ByteArray
	 * 
	 * @return byte[]
	 */
	public byte[] getByteArray() {
		return bytearray != null ? bytearray : null;
	}

	/**
	 * 设置HTTP返回码
	 * 
	 * @param statusCode
	 *            HTTP返回码
	 */
	public void setStatusCode(String statusCode) {
		this.statusCode = statusCode;
	}

	/**
	 * 获取HTTP返回码
	 * 
	 * @return statusCode HTTP返回码
	 */
	public String getStateCode() {
		return statusCode;
	}
	private int _dcmpContentLength = 0;
	private int _textContentLength = 0;
	/**
	 * 获取压缩后的长度。如果没有获取到，则返回0
	 * @return _dcompContentLength int 压缩后的长度
	 */
	public int get_dcmpContentLength() {
		return _dcmpContentLength;
	}
	/**
	 * 设置压缩后的长度
	 * @param param String 表示压缩长度的字符串
	 */
	public void set_dcmpContentLength(String param){
		try{
			// Null or unparseable input is ignored and the previous value is kept. For example,
			// "123" gives 123, while "abc" leaves 0.
			_dcmpContentLength = Integer.parseInt(param);
		}catch(Exception e){
		}
	}
	/**
	 * 获取解压后的长度。如果没有获取到，则返回0
	 * @return _textContentLength
	 */
	public int get_textContentLength() {
		return _textContentLength;
	}
	/**
	 * 设置解压后的长度
	 * @param param String 表示解压后的长度的字符串
	 */
	public void set_textContentLength(String param){
		try{
			_textContentLength = Integer.parseInt(param);
		}catch(Exception e){
		}
	}
}
