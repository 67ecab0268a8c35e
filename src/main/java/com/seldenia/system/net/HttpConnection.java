/*
 * Runs blocking HTTP requests with Apache HttpClient and packs the results into HttpData or raw
 * bytes. Each public request method builds a fresh DefaultHttpClient, routes it through the JVM
 * proxy properties via proxied, sets connect and socket timeouts, executes, and then aborts the
 * request in a finally block so the connection is released whatever happens. Response bodies are
 * read by one of three readers: retrieveInputStream copies bytes for getRequest, gzipInputStream
 * decodes gzip or plain text for postRequest, and ImageInputStream copies raw bytes for
 * getImageResource and postRequestCommon. Status codes are kept as strings on HttpData, while
 * omsNetPing returns the bare code or -1.
 */
package com.seldenia.system.net;

import android.util.Log;

import com.seldenia.worktable.model.Client;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpConnection {
	/**
	 * Milliseconds, set as the connection timeout on the BasicHttpParams in the POST methods; the
	 * later setIntParameter calls on the client's params write the same "http.connection.timeout"
	 * key again.
	 */
	public static final int HTTP_TIMEOUT = 20000;
	private static final String TAG="HttpConnection";
	/**
	 * Milliseconds used for both the connect and socket timeouts of getRequest.
	 */
	public static final Integer DEFAULT_GET_REQUEST_TIMEOUT = 20000;
	/**
	 * Milliseconds used for both timeouts of the POST methods and also of getImageResource, even
	 * though that sends a GET.
	 */
	public static final Integer DEFAULT_POST_REQUEST_TIMEOUT = 30000;

	/** DefaultHttpClient ignores the JVM's http.proxyHost/http.proxyPort; this applies them when set. */
	private static HttpClient proxied(HttpClient httpClient) {
		// An empty or missing host leaves the client unproxied; a missing port falls back to "80",
		// and a non-numeric port makes parseInt throw NumberFormatException.
		String host = System.getProperty("http.proxyHost");
		if (host != null && host.length() > 0) {
			httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY,
					new HttpHost(host, Integer.parseInt(System.getProperty("http.proxyPort", "80"))));
		}
		return httpClient;
	}
	/**
	 * Do HTTP Get request and parser result into array
	 *
	 * @param httpGet
	 *            Http Get Request
	 * @return The http package
	 * @throws IOException
	 * @throws ClientProtocolException
	 * @throws NetWorkException
	 *             Http异常需要捕获并处理
	 *
	 */
	public static HttpData getRequest(HttpGet httpGet)
					throws ClientProtocolException, IOException, NetWorkException {
			HttpData httpdata = new HttpData();
			try {
					// addHeader appends, so passing the same HttpGet twice sends the Content-Type
					// header twice.
					httpGet.addHeader("Content-Type", "text/xml; charset=utf-8");
					printGetRequestHeader(httpGet);
					HttpClient httpClient = null;
					HttpParams httpParams = new BasicHttpParams();
					httpClient = proxied(new DefaultHttpClient(httpParams));
					httpClient.getParams().setIntParameter("http.connection.timeout", DEFAULT_GET_REQUEST_TIMEOUT);
					httpClient.getParams().setIntParameter("http.socket.timeout", DEFAULT_GET_REQUEST_TIMEOUT);
					HttpResponse mHttpResponse = httpClient.execute(httpGet);
					printResponseHeader(mHttpResponse, httpdata);
					// Stored for every status, e.g. a 404 becomes "404", and the body is still
					// read below.
					String index = "" + mHttpResponse.getStatusLine().getStatusCode();
					httpdata.setStatusCode(index);
					// Null when Content-Length is exactly 0 or reading fails; httplength then
					// keeps its default empty string.
					byte[] ret = retrieveInputStream(mHttpResponse.getEntity());
					if (ret != null) {
							httpdata.setHttplength("" + ret.length);
					}
					httpdata.setByteArray(ret);
					if(ret!=null){
							// The UTF-8 decode is only for the log line; the stored bytes are
							// untouched.
							Log.v(TAG, "--------Response Data "+new String(ret,"utf-8"));
					}else {
							Log.v(TAG, "--------Response Data");
					}
			} catch (SocketTimeoutException stexception) {
					stexception.printStackTrace();
					// A socket timeout or socket error returns whatever httpdata holds so far, so
					// statusCode may still be its default "-1"; other IOExceptions, including
					// ClientProtocolException, propagate to the caller.
					return httpdata;
			} catch (SocketException localSocketException) {
					localSocketException.printStackTrace();
					return httpdata;
			} finally {
					// Runs on every exit path, including the early returns, so the connection is
					// released even when the body was not read.
					httpGet.abort();
					/* 不进行RECONNECT */
			}
			return httpdata;
	}

	public static void printGetRequestHeader(final HttpGet httpget) {
			URI uri = httpget.getURI();
			Log.v("HttpConnetion", "URL=" + uri);
			Header[] headers = httpget.getAllHeaders();
			int len = headers.length;
			for (int iter = 0; iter < len; iter++) {
					Log.v("HttpConnection Get Request", headers[iter].getName()+" :  "+headers[iter].getValue());
			}
	}

	public static void printPostRequestHeader(final HttpPost httppost) {
			URI uri = httppost.getURI();
			Log.v("HttpConnetion", "URL=" + uri);
			Header[] headers = httppost.getAllHeaders();
			int len = headers.length;
			for (int iter = 0; iter < len; iter++) {
					Log.v("HttpConnection Post Request", headers[iter].getName()+" :  "+headers[iter].getValue());
			}
	}

	/**
	 * Logs every header twice and copies the two custom length headers into httpdata; names are
	 * matched case-sensitively, and a non-numeric value leaves the field at 0 because the HttpData
	 * setters swallow the parse error.
	 */
	public static void printResponseHeader(final HttpResponse httpResponse, HttpData httpdata) {
			Header[] headers = httpResponse.getAllHeaders();
			int len = headers.length;
			for (int iter = 0; iter < len; iter++) {
					String name = headers[iter].getName();
					String value = headers[iter].getValue();
					Log.d("HttpConnection Response", name+" :  "+value);
					Log.d("aa", name+" :  "+value);

					if ("DCMP-content-length".equals(name)) {
							httpdata.set_dcmpContentLength(value);
					} else if ("Text-content-length".equals(name)) {
							httpdata.set_textContentLength(value);
					}

			}
	}

	/**
	 * The status code is not examined, so the body of any response is returned; a socket timeout
	 * is rethrown here, unlike in getRequest, and a read failure in ImageInputStream yields null.
	 */
	public static byte[] getImageResource(HttpGet httpget) throws IllegalStateException, IOException, NetWorkException {
			byte[] ret = null;
			try {
					httpget.addHeader("UA", Client.UA);
					HttpParams httpParams = new BasicHttpParams();
					HttpConnectionParams.setConnectionTimeout(httpParams, HTTP_TIMEOUT);
					HttpClient httpClient = proxied(new DefaultHttpClient(new BasicHttpParams()));
					httpClient.getParams().setIntParameter("http.connection.timeout", DEFAULT_POST_REQUEST_TIMEOUT);
					httpClient.getParams().setIntParameter("http.socket.timeout",DEFAULT_POST_REQUEST_TIMEOUT);
					HttpResponse mHttpResponse = httpClient.execute(httpget);
					ret = ImageInputStream(mHttpResponse.getEntity());
			} catch (SocketTimeoutException stexception) {
					stexception.printStackTrace();
					throw stexception;
			} finally {
					httpget.abort();
			}
			return ret;
	}

	/**
	 * Buffer size in bytes for ImageInputStream reads.
	 */
	private static final int MAX_BYTE = 10240;

	public static byte[] retrieveInputStream(HttpEntity httpEntity) {
			byte[] byteArray = null;
			try {
					InputStream input = httpEntity.getContent();
					// getContentLength returns -1 when the length is unknown, for example with
					// chunked encoding; only an exact 0 short-circuits, so -1 still reads the
					// stream to its end.
					int data = (int) httpEntity.getContentLength();
					if(data==0){
							return byteArray;
					}
					ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
					byte[] buffer = new byte[1024];
					int count = -1;
					// Copies 1024-byte chunks until read returns -1 at end of stream.
					while ((count = input.read(buffer)) != -1)
							bytestream.write(buffer, 0, count);
					byte[] imgbyte = bytestream.toByteArray();
					byteArray = imgbyte;
					input.close();
					bytestream.close();
			} catch (UnsupportedEncodingException e) {
					Log.e(TAG, e.getMessage());
			} catch (IllegalStateException e) {
					Log.e(TAG, e.getMessage());
			} catch (IOException e) {
					Log.e(TAG, e.getMessage());
			}
			// Null if the length was 0 or an exception hit before toByteArray; an exception raised
			// while closing afterwards still returns the copied bytes.
			return byteArray;
	}

	protected static byte[] gzipInputStream(HttpEntity ent) {
			byte[] imgbyte = null;
			try {
					InputStream in = ent.getContent();
					GZIPInputStream gin = null;
					Header ceheader = ent.getContentEncoding();
					if (ceheader != null) {
							HeaderElement[] codecs = ceheader.getElements();
							for (int i = 0; i < codecs.length; i++) {
									// A header such as "Content-Encoding: GZIP" yields one element
									// whose name matches case-insensitively; without a gzip
									// element the raw stream is read as text.
									if (codecs[i].getName().equalsIgnoreCase("gzip")) {
											gin = new GZIPInputStream(in);
											break;
									}
							}
					}

					InputStreamReader isr = null;
					if (gin != null) {
							isr = new InputStreamReader(gin);
					} else {
							isr = new InputStreamReader(in);
					}
					BufferedReader br = new BufferedReader(isr);
					char[] tempbf = new char[1024];
					int count;
					StringBuffer sb = new StringBuffer();
					// Read in blocks, so line terminators stay as sent. The text is decoded and then
					// re-encoded with the platform default charset.
					while ((count = br.read(tempbf)) != -1)
							sb.append(tempbf, 0, count);
					// Closes the reader first and then the underlying streams, so gin and in are
					// closed even though the reader already closed them.
					br.close();
					isr.close();
					if (gin != null) {
							gin.close();
					}
					in.close();
					imgbyte = sb.toString().getBytes();
			} catch (IOException e) {
					e.printStackTrace();
			} catch (Exception e) {
					e.printStackTrace();
			}
			// Null on any exception, including a corrupt gzip stream.
			return imgbyte;
	}

	/**
	 * Copies the body unchanged with no decompression or charset conversion, so binary content
	 * such as images survives byte for byte.
	 */
	protected static byte[] ImageInputStream(HttpEntity ent) {
			byte[] imgbyte = null;
			try {
					InputStream input = ent.getContent();
					ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
					byte[] buffer = new byte[MAX_BYTE * 1];

					int count = -1;
					while ((count = input.read(buffer)) != -1) {
							bytestream.write(buffer, 0, count);
					}
					imgbyte = bytestream.toByteArray();
					bytestream.close();
					input.close();
			} catch (IOException e) {
					e.printStackTrace();
			} catch (Exception e) {
					e.printStackTrace();
			}
			return imgbyte;
	}

	/**
	 * Only the exact string "0000" sets the status and returns true; any other value, null
	 * included, leaves httpdata untouched and returns false.
	 */
	public static boolean parseStatusCode(HttpData httpdata, String statusCode) {
			boolean result = false;
			if ("0000".equals(statusCode)) {
					httpdata.setStatusCode(statusCode);
					result = true;
			}
			return result;
	}

	/*
	 * 压缩的POST发送
	 */
	public static HttpData postRequest(HttpPost httppost, String respon) throws ClientProtocolException, IOException, NetWorkException {
			HttpData httpdata = new HttpData();
			byte[] ret = null;
			try {
					httppost.addHeader("Content-Type", "text/xml; charset=utf-8");
					httppost.addHeader("Connection", "Keep-Alive");
					httppost.addHeader("User-Agent", "Openwave");
					// Asks the server to compress the reply, which gzipInputStream undoes when the
					// Content-Encoding says gzip.
					httppost.addHeader("Accept-Encoding", "gzip");

					// Encodes the body as UTF-8 to match the charset declared in Content-Type.
					StringEntity mStringEntity = new StringEntity(respon, "UTF-8");
					httppost.setEntity(mStringEntity);
					printPostRequestHeader(httppost);
					HttpClient httpClient = null;
					HttpParams httpParams = new BasicHttpParams();
					HttpConnectionParams.setConnectionTimeout(httpParams, HTTP_TIMEOUT);
					httpClient = proxied(new DefaultHttpClient(httpParams));
					httpClient.getParams().setIntParameter("http.connection.timeout", DEFAULT_POST_REQUEST_TIMEOUT);
					httpClient.getParams().setIntParameter("http.socket.timeout", DEFAULT_POST_REQUEST_TIMEOUT);
					HttpResponse mHttpResponse = httpClient.execute(httppost);
					// Raised inside the try, so the SocketTimeoutException handler below catches
					// it and rethrows a fresh one.
					if (mHttpResponse == null) {
							throw new SocketTimeoutException();
					}
					int statusCode = mHttpResponse.getStatusLine().getStatusCode();
					// Only a 200 yields a body, and it leaves statusCode at its default "-1"; any
					// other code, e.g. 500, is stored as "500" with a null byte array.
					if (statusCode == 200) {
							ret = gzipInputStream(mHttpResponse.getEntity());
							httpdata.setByteArray(ret);
					} else {
							httpdata.setStatusCode(statusCode + "");
					}
			}
			catch (SocketException localSocketException) {
					localSocketException.printStackTrace();
					// Rethrows a new exception without the original message or cause, so callers
					// see only the type.
					throw new SocketException();
			} catch (SocketTimeoutException ste) {
					ste.printStackTrace();
					throw new SocketTimeoutException();
			} finally {
					httppost.abort();
			}
			return httpdata;

	}

	/**
	 * 该POST方法不对返回结果进行解码
	 *
	 * @param httppost
	 * @param respon
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 * @throws NetWorkException
	 */
	public static HttpData postRequestCommon(HttpPost httppost, String respon) throws ClientProtocolException, IOException, NetWorkException {
			// Same flow as postRequest but without Accept-Encoding, returning the 200 body as raw
			// bytes via ImageInputStream.
			HttpData httpdata = new HttpData();
			byte[] ret = null;
			try {
					httppost.addHeader("Content-Type", "text/xml; charset=utf-8");
					httppost.addHeader("Connection", "Keep-Alive");
					httppost.addHeader("User-Agent", "Openwave");

					StringEntity mStringEntity = new StringEntity(respon, "UTF-8");
					httppost.setEntity(mStringEntity);
					printPostRequestHeader(httppost);
					HttpClient httpClient = null;
					HttpParams httpParams = new BasicHttpParams();
					HttpConnectionParams.setConnectionTimeout(httpParams, HTTP_TIMEOUT);
					httpClient = proxied(new DefaultHttpClient(httpParams));
					httpClient.getParams().setIntParameter("http.connection.timeout", DEFAULT_POST_REQUEST_TIMEOUT);
					httpClient.getParams().setIntParameter("http.socket.timeout", DEFAULT_POST_REQUEST_TIMEOUT);
					HttpResponse mHttpResponse = httpClient.execute(httppost);
					if (mHttpResponse == null) {
							throw new SocketTimeoutException();
					}
					int statusCode = mHttpResponse.getStatusLine().getStatusCode();
					if (statusCode == 200) {
							ret = ImageInputStream(mHttpResponse.getEntity());
							httpdata.setByteArray(ret);
					} else {
							httpdata.setStatusCode(statusCode + "");
					}
			}

			catch (SocketException localSocketException) {
					// Rethrows without logging, unlike postRequest.
					throw new SocketException();
			} catch (SocketTimeoutException ste) {
					throw new SocketTimeoutException();
			} finally {
					httppost.abort();
			}
			return httpdata;

	}
	/**
	 * OMS环境
	 * @return  HTTP状态码，网络异常时返回-1
	 * @throws ClientProtocolException
	 * @throws IOException
	 * @throws NetWorkException
	 */
	public static int omsNetPing() throws ClientProtocolException,
					IOException, NetWorkException {
			HttpGet getMethod=new HttpGet("http://203.0.113.78:8087/tuip/portalAgent");
			int  reponseCode=-1;
			try {
					getMethod.addHeader("Content-Type", "text/xml; charset=utf-8");
					printGetRequestHeader(getMethod);
					HttpClient httpClient = null;
					HttpParams httpParams = new BasicHttpParams();
					httpClient = proxied(new DefaultHttpClient(httpParams));
					// Short connect and socket timeouts, 3000 and 2000 milliseconds, so the probe
					// fails fast instead of waiting the 20000 used by getRequest.
					httpClient.getParams().setIntParameter("http.connection.timeout", 3000);
					httpClient.getParams().setIntParameter("http.socket.timeout", 2000);
					HttpResponse httpResponse = httpClient.execute(getMethod);
				    // Any status the server returns counts as a result; the body is never read.
				    reponseCode=httpResponse.getStatusLine().getStatusCode();
			} catch (SocketTimeoutException stexception) {
					stexception.printStackTrace();
					// Socket errors and timeouts give -1, while other IOExceptions, such as
					// UnknownHostException, propagate to the caller.
					return reponseCode;
			} catch (SocketException localSocketException) {
					localSocketException.printStackTrace();
					return reponseCode;
			} finally {
					// Aborting releases the connection since the unread body would otherwise keep
					// it open.
					getMethod.abort();
			}
			return reponseCode;
	}

}
