/*
 * Performs one HTTP GET or POST over HttpURLConnection, optionally through a proxy host, and keeps
 * the status code and body. Callers set host, port, URL, post data and headers, then call invoke.
 * invoke runs doconnect, send and read on a background thread while a WatchThread polls elapsed
 * time, and the caller waits on s_LOCK until the worker sets m_isInvoked or m_excaption or the
 * watcher sets m_isTimeout. read follows 301 and 302 redirects by reparsing the Location header
 * and repeating the steps, and readdata drops a UTF-8 BOM and reports progress through the
 * overridable doOnProgress.
 */
package com.seldenia.system.net;

import com.seldenia.system.common.FileManager;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * 模拟的HttpURLClient
 */
public class HttpInvoke implements Runnable
{

    /**
     * Target host and port; an empty port means no port is added to the URL or the Host header.
     */
    protected String m_host = "", m_port = "";

    /**
     * When non-null and non-empty, requests go to this host and m_proxyport instead of m_host, and
     * the real target travels in headers.
     */
    private String m_proxyhost = null;

    private String m_proxyport = "4023";

    /**
     * Monitor shared by the caller in invoke, the worker in run and WatchThread; each flag change
     * that ends the wait is made while holding it and followed by notify.
     */
    private Object s_LOCK = new Object();

    /**
     * Time of the last activity in milliseconds. WatchThread compares it with the current time,
     * and resetStartTime refreshes it after connecting, after sending and after each block read,
     * so a slow but steady download does not time out.
     */
    private volatile long m_startTime = 0;

    private long m_endTime = 0;

    /**
     * Milliseconds of inactivity allowed before WatchThread flags a timeout; the default is 30
     * seconds.
     */
    protected int m_timeout = 30 * 1000;

    protected boolean m_enableTimeout = true;

    /**
     * Set by run when the worker finishes, whether it succeeded or failed; it also ends
     * WatchThread's polling loop.
     */
    private volatile boolean m_isInvoked;

    /**
     * Set only by WatchThread, and only while m_isInvoked is still false.
     */
    private volatile boolean m_isTimeout = false;

    /**
     * Set by run together with m_isInvoked when connecting, sending or reading throws; invoke then
     * raises ConnectionException.
     */
    private volatile boolean m_excaption;

    protected byte[] m_postdata;

    protected String m_url;

    protected byte[] m_responsedata;

    protected HttpURLConnection m_client;

    protected int m_httpcode;

    protected java.io.DataInputStream m_is;

    protected java.io.DataOutputStream m_os;

    /**
     * Extra request headers, copied onto the connection at the end of doconnect after Host is set,
     * so an entry with the same key replaces the computed value.
     */
    protected Hashtable<String, String> m_httpheads = new Hashtable<String, String>();

    /**
     * 编码处理程序，将字节转换成URL编码的字符串
     * 
     * @param data 字节流数据
     * @param all 是否全部处理
     * @return 编码后的可以支持URL和HTTP数据包形式的字符串
     */
    public static String urlEncode(byte[] data, boolean all, char[] ExceptChar)
    {
        StringBuffer sb = new StringBuffer();

        // Each byte is made unsigned with & 0xff. Bytes of 128 and above are always
        // percent-encoded, and below 128 the all flag chooses which characters are kept.
        for (int i = 0; i < data.length; i++)
        {
            int gg = data[i] & 0xff;
            if (gg < 128)
            {
                // With all false, letters, digits, & % / = . ? - + _ and any character in
                // ExceptChar are copied unchanged, so an already-encoded query survives; a space
                // becomes %20.
                if (all == false)
                {
                    boolean f = false;
                    if (ExceptChar != null)
                    {
                        for (int j = 0; j < ExceptChar.length; j++)
                        {
                            if (gg == ExceptChar[j])
                            {
                                f = true;
                                break;
                            }
                        }
                    }

                    if ("abcdefghijklmnopqrstuvwxyz".indexOf(gg) != -1
                            || "ABCDEFGHIJKLMNOPQRSTUVWXYZ".indexOf(gg) != -1
                            || "0123456789".indexOf(gg) != -1
                            || '&' == gg || '%' == gg || '/' == gg || '=' == gg
                            || '.' == gg || '?' == gg || '-' == gg || '+' == gg
                            || '_' == gg || f)
                    {
                        sb.append((char) data[i]);
                    }
                    else
                    {
                        // 空格的判断
                        if (gg == 32)
                        {
                            sb.append("%20");
                        }
                        else
                        {
                            sb.append('%');
                            // Integer.toHexString gives lowercase hex with no padding, so
                            // one-digit values get a leading zero: byte 10 becomes %0a.
                            String s = Integer.toHexString(gg);
                            if (1 != s.length())
                            {
                                sb.append(s);
                            }
                            else
                            {
                                sb.append('0');
                                sb.append(s);
                            }
                        }
                    }
                }
                else
                {
                    // With all true, only letters and digits are kept; ExceptChar is ignored, and
                    // a space takes the general path and also becomes %20.
                    if ("abcdefghijklmnopqrstuvwxyz".indexOf(gg) != -1
                            || "ABCDEFGHIJKLMNOPQRSTUVWXYZ".indexOf(gg) != -1
                            || "0123456789".indexOf(gg) != -1)
                    {
                        sb.append((char) data[i]);
                    }
                    else
                    {
                        sb.append('%');
                        String s = Integer.toHexString(gg);
                        if (1 != s.length())
                        {
                            sb.append(s);
                        }
                        else
                        {
                            sb.append('0');
                            sb.append(s);
                        }
                    }
                }
            }
            else
            {
                // Example: byte 0xE4 gives gg 228 and appends %e4.
                sb.append('%');
                String s = Integer.toHexString(gg);
                if (1 != s.length())
                {
                    sb.append(s);
                }
                else
                {
                    sb.append('0');
                    sb.append(s);
                }
            }
        }

        return sb.toString();
    }

    /**
     * 分割一个URL地址,提取出去HTTP://后的域名\端口和地址
     * 
     * @param _url URL地址
     * @return 返回字符串数据
     */
    public static String[] parseUrl(String _url)
    {
        String url = _url.trim();
        String result[] = new String[]
        { "", "", "" };
        int idx = url.indexOf("http://");
        if (idx != -1)
        {
            String hostport;
            int idx1 = url.indexOf("/", idx + 7);
            if (idx1 != -1)
            {
                hostport = url.substring(idx + 7, idx1);
                result[2] = url.substring(idx1);
            }
            else
            {
                hostport = url.substring(idx + 7);
                result[2] = "/";
            }

            if (!hostport.equals(""))
            {
                idx = hostport.indexOf(':');
                if (idx == -1)
                {
                    result[0] = hostport;
                    result[1] = "";
                }
                else
                {
                    result[0] = hostport.substring(0, idx);
                    result[1] = hostport.substring(idx + 1);
                }
            }
        }
        else
        {
            // A relative value without a leading slash gets one; an empty string makes charAt
            // throw here.
            if (url.charAt(0) == '/')
            {
                result[2] = url;
            }
            else
            {
                result[2] = "/" + url;
            }
        }
        return result;
    }

    /**
     * 设置HTTP服务器的名称
     * 
     * @param _host HTTP服务器名
     */
    public void setHost(String _host)
    {
        m_host = _host;
    }

    public String getHost()
    {
        return this.m_host;
    }

    /**
     * 设置端口
     */
    public void setPort(String _port)
    {
        m_port = _port;
    }

    public String getPort()
    {
        return this.m_port;
    }

    /**
     * 设置PROXY地址
     * 
     * @param _proxyhost 地址
     */
    public void setProxyHost(String _proxyhost)
    {
        this.m_proxyhost = _proxyhost;
    }

    public String getProxyHost()
    {
        return this.m_proxyhost;
    }

    /**
     * 设置PROXY端口
     * 
     * @param _proxyport 端口
     */
    public void setProxyPort(String _proxyport)
    {
        this.m_proxyport = _proxyport;
    }

    public String getProxyPort()
    {
        return this.m_proxyport;
    }

    /**
     * 设置请求地址
     * 
     * @param _url 地址
     */
    public void setUrl(String _url)
    {
        // Trimmed because doconnect appends m_url directly after the host and port.
        m_url = _url.trim();
    }

    public String getUrl()
    {
        return this.m_url;
    }

    /**
     * 设置提交的POST数据
     * 
     * @param _postdata
     */
    public void setPostData(byte[] _postdata)
    {
        m_postdata = _postdata;
    }

    public String getPostData()
    {
        // Decoded with the platform default charset.
        return this.m_postdata != null ? new String(this.m_postdata) : null;
    }

    public byte[] getResponseData()
    {
        return m_responsedata;
    }

    public Hashtable<String, String> getHttpHeads()
    {
        return this.m_httpheads;
    }

    public HttpURLConnection getClient()
    {
        return this.m_client;
    }

    public void setEnableTimeout(boolean aValue)
    {
        m_enableTimeout = aValue;
    }

    /**
     * 取得返回码
     * 
     * @return 返回码
     */
    public int getHttpCode()
    {
        return this.m_httpcode;
    }

    /**
     * 增加一个头数据
     * 
     * @param key HEADKEY
     * @param value 数值
     */
    public void addHttpHead(String key, String value)
    {
        m_httpheads.put(key, value);
    }

    public void connect() throws Exception
    {
    }

    /**
     * 连接到远程HTTP服务器
     */
    public void doconnect() throws IOException
    {
        StringBuffer path = new StringBuffer();
        String t_host = m_host;
        String t_port = m_port;

        if (m_proxyhost != null && !m_proxyhost.equals(""))
        {
            t_host = m_proxyhost;
            t_port = m_proxyport;
        }
        path.append("http://");
        path.append(t_host);
        if (t_port != null && !t_port.equals(""))
        {
            path.append(":").append(t_port);
        }
        path.append(m_url);
        URL url = new URL(path.toString());
        m_client = (HttpURLConnection) url.openConnection();
        if (m_enableTimeout)
        {
            // A second past the watcher's limit, so a timeout still raises SocketTimeoutException
            // from the watcher; these only free the worker afterwards.
            m_client.setConnectTimeout(m_timeout + 1000);
            m_client.setReadTimeout(m_timeout + 1000);
        }

        // Output is enabled even for GET; the method chosen below depends only on whether post
        // data is set.
        m_client.setDoOutput(true);
        m_client.setDoInput(true);
        if (m_postdata != null)
        {
            m_client.setRequestMethod("POST");
        }
        else
        {
            m_client.setRequestMethod("GET");
        }

        // A non-empty proxy host adds X-Online-Host carrying the target host and port, because the
        // URL itself may name the proxy.
        if (m_proxyhost != null && !m_proxyhost.equals(""))
        {
            if (!m_port.equals(""))
            {
                m_client.setRequestProperty("X-Online-Host", m_host + ":" + m_port);
            }
            else
            {
                m_client.setRequestProperty("X-Online-Host", m_host);
            }
        }
        // Host always names the real target, never the proxy.
        if (!m_port.equals(""))
        {
            m_client.setRequestProperty("Host", m_host + ":" + m_port);
        }
        else
        {
            m_client.setRequestProperty("Host", m_host);
        }

        // 写入头数据
        Enumeration<String> e_key = m_httpheads.keys();
        while (e_key.hasMoreElements())
        {
            String key = e_key.nextElement();
            String value = m_httpheads.get(key);

            m_client.setRequestProperty(key, value);
        }
    }

    /**
     * 关闭连接
     */
    public void close() throws IOException
    {
        // Streams are closed first, then the connection is disconnected; the fields are not
        // cleared afterwards.
        if (m_is != null)
        {
            m_is.close();
        }

        if (m_os != null)
        {
            m_os.close();
        }

        if (m_client != null)
        {
            m_client.disconnect();
        }
    }

    /**
     * 发送请求数据
     * 
     * @throws IOException
     */
    protected void send() throws IOException
    {
        // With no post data nothing is written, and the request goes out when read asks for the
        // input stream. The output stream stays open until close.
        if (m_postdata != null)
        {
            m_client.setRequestMethod("POST");
            m_os = new DataOutputStream(m_client.getOutputStream());
            m_os.write(m_postdata);
        }
    }

    /**
     * 读取服务器返回的数据
     */
    protected void read() throws IOException
    {
        // getInputStream throws for error statuses, so m_httpcode is set here only for responses
        // the connection accepts.
        m_is = new DataInputStream(m_client.getInputStream());
        m_httpcode = m_client.getResponseCode();

        if (m_httpcode == HttpURLConnection.HTTP_MOVED_TEMP
                || m_httpcode == HttpURLConnection.HTTP_MOVED_PERM)
        {
            String value = m_client.getHeaderField("location");
            close();
            String[] s = parseUrl(value);
            if (!s[0].equals(""))
            {
                this.setHost(s[0]);
                this.setPort(s[1]);
            }
            this.setUrl(s[2]);
            doconnect();
            resetStartTime();
            send();
            read();
        }
        else
        {
            readdata();
        }
    }

    /**
     * 重设计时起始时间，解决当响应时间过长超时的问题
     * 
     */
    protected void resetStartTime()
    {
        m_startTime = System.currentTimeMillis();
    }

    /**
     * 读取服务器数据包
     */
    protected void readdata() throws IOException
    {
        // Content-Length sets the progress maximum. Without it, max stays 10 and progress is
        // reported as a count of reads rather than bytes.
        String sMax = m_client.getHeaderField("content-length");
        int max = 10;
        if (sMax != null && !sMax.equals(""))
        {
            max = Integer.parseInt(sMax);
        }

        int step = 0;

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try
        {
            // 判断是否有UTF8的头文件
            byte t[] = new byte[3];
            // A body shorter than 3 bytes is kept as it is. A UTF-8 BOM (EF BB BF) is
            // dropped; any other leading bytes are kept at the front of the response.
            int n = 0, r;
            // Loops because one read may return fewer than 3 bytes; it stops early at end of
            // stream.
            while (n < 3 && (r = m_is.read(t, n, 3 - n)) >= 0)
            {
                n += r;
            }
            boolean isUtf8Head = false;
            if (n == 3 && (t[0] & 0xff) == 0xEF && (t[1] & 0xff) == 0xBB && (t[2] & 0xff) == 0xBF)
            {
                isUtf8Head = true;
            }
            else
            {
                baos.write(t, 0, n);
            }

            // 读取数据，每次拷贝到缓冲区
            int index = 0, buffer_size = 4096, total = 0, len;
            byte[] buffer = new byte[buffer_size];
            // Each read fills the rest of the 4096-byte buffer from index, and index wraps to 0
            // once the buffer is full, so a read never asks for zero bytes. Example: reads of 3000
            // and then 1096 bytes leave index at 4096, which resets to 0.
            while ((len = m_is.read(buffer, index, buffer_size - index)) >= 0)
            {
                // 重设计时起始时间
                resetStartTime();

                baos.write(buffer, index, len);
                index += len;

                // total counts only bytes from this loop, not the three read before it. With a
                // BOM, max is reduced by 3, so Content-Length 1003 ends at total 1000 against max
                // 1000.
                total += len;
                if (sMax != null && !sMax.equals(""))
                {
                    // 去掉utf8头文件占用的大小
                    doOnProgress(isUtf8Head ? (max - 3) : max, total);
                }
                else
                {
                    step++;
                    doOnProgress(max, step);
                }

                if (index >= buffer_size)
                {
                    index = 0;
                }
            }

            // A final report of max against max marks completion in both modes.
            doOnProgress(max, max);
            m_responsedata = baos.toByteArray();
        }
        finally
        {
            baos.close();
        }
    }

    public String getHeaderFieldKey(int _idx)
    {
        return this.m_client.getHeaderFieldKey(_idx);
    }

    public String getHeaderField(int _idx)
    {
        return this.m_client.getHeaderField(_idx);
    }

    /**
     * 执行请求数据，发送数据并接收服务器返回的数据
     */
    public void invoke1() throws MalformedURLException, IOException
    {
        // Same steps as run, but on the calling thread with no watcher thread; exceptions propagate
        // directly.
        doconnect();
        send();
        read();
    }

    /**
     * 执行请求数据，发送数据并接收服务器返回的数据
     */
    public void invoke()
            throws ConnectionException, SocketTimeoutException
    {
        // The timer and the three flags are reset so the same instance can be invoked again.
        resetStartTime();

        m_excaption = false;
        m_isInvoked = false;
        m_isTimeout = false;

        (new Thread(this)).start();
        // 超时设置
        if (m_enableTimeout)
        {
            (new Thread(new WatchThread())).start();
        }

        // The loop waits again after an interrupt. The flags are tested under the lock, so a
        // notify sent before wait is reached is not lost. If both m_excaption and m_isTimeout are
        // set, the exception is thrown.
        while (true)
        {
            synchronized (s_LOCK)
            {
                try
                {
                    if (!m_isInvoked && !m_isTimeout && !m_excaption)
                    {
                        s_LOCK.wait();
                    }
                    if (m_isInvoked || m_isTimeout || m_excaption)
                    {
                        if (m_excaption)
                        {
                            throw new ConnectionException("网络异常！");
                        }
                        if (m_isTimeout)
                        {
                            throw new SocketTimeoutException("联网超时！");
                        }

                        break;
                    }
                }
                catch (InterruptedException e)
                {
                }
            }
        }
    }

    /**
     * Polls every 40 ms until the worker finishes. Once more than m_timeout ms have passed since
     * the last resetStartTime, it sets m_isTimeout unless the worker has finished meanwhile, and
     * wakes the caller in either case.
     */
    public class WatchThread implements Runnable
    {

        public WatchThread()
        {
        }

        public void run()
        {
            try
            {
                while (!m_isInvoked)
                {
                    m_endTime = System.currentTimeMillis();
                    if ((m_endTime - m_startTime) > m_timeout)
                    {
                        synchronized (s_LOCK)
                        {
                            // Rechecked under the lock so a request that completed between the
                            // unlocked check and here is not reported as timed out.
                            if (!m_isInvoked)
                            {
                                m_isTimeout = true;
                            }
                            s_LOCK.notify();
                        }

                        break;
                    }

                    Thread.sleep(40);
                }
            }
            catch (Exception e)
            {
            }
        }
    }

    /**
     * 同步后台线程
     */
    @Override
    public void run()
    {
        // The timer is reset after connecting and after sending, so each stage gets its own
        // m_timeout window.
        try
        {
            doconnect();
            resetStartTime();
            send();
            resetStartTime();
            read();

            // Setting the flag and notifying under s_LOCK pairs with the wait in invoke.
            synchronized (s_LOCK)
            {
                m_isInvoked = true;
                s_LOCK.notify();
            }
        }
        catch (IOException e)
        {
            // The failure is logged and reported through m_excaption, which invoke turns into
            // ConnectionException; both catch blocks do the same.
            FileManager.log(e);
            synchronized (s_LOCK)
            {
                m_isInvoked = true;
                m_excaption = true;
                s_LOCK.notify();
            }
        }
        catch (Exception e)
        {
            FileManager.log(e);
            synchronized (s_LOCK)
            {
                m_isInvoked = true;
                m_excaption = true;
                s_LOCK.notify();
            }
        }
    }

    /**
     * 输出进度
     */
    protected void doOnProgress(int _max, int _value)
    {

    }

    public int getM_timeout()
    {
        return m_timeout;
    }

    public void setM_timeout(int mTimeout)
    {
        // Read by doconnect when it sets the connection timeouts and by WatchThread on every poll.
        m_timeout = mTimeout;
    }
}
