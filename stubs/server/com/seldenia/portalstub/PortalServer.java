// Stands in for the servers the app reaches at fixed addresses: the portal agents (:8087/tuip/portalAgent,
// :8081/imw/portalAgent), the phone-number look-up (:8090/register), the icon store (/ecm/ewp_icon/),
// the portal page and the client/app downloads (.apk). It is used as the JVM's HTTP proxy, so requests
// arrive with absolute URIs and are routed by path (and, for the agents, by msgname).
package com.seldenia.portalstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class PortalServer implements HttpHandler {

    private static final String[] DOWNLOADS = { "/mmtest/wx.apk", "/download/MobileEc_for_android_v1.3.02.apk",
        "/download/mobiletool.apk" };

    private static PortalServer sInstance;

    private final HttpServer mServer;
    private final ExecutorService mExecutor;
    private PortalState mState = new PortalState();

    private PortalServer(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mExecutor = Executors.newCachedThreadPool(new ThreadFactory() {
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "portal-stub");
                t.setDaemon(true);
                return t;
            }
        });
        mServer.setExecutor(mExecutor);
        mServer.createContext("/", this);
        mServer.start();
    }

    public static synchronized PortalServer startForTests() {
        if (sInstance == null) {
            try {
                sInstance = new PortalServer(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(sInstance.getPort()));
        System.setProperty("http.nonProxyHosts", "");
        return sInstance;
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    public void stop() {
        synchronized (PortalServer.class) {
            mServer.stop(0);
            mExecutor.shutdownNow();
            if (sInstance == this) {
                sInstance = null;
                System.clearProperty("http.proxyHost");
                System.clearProperty("http.proxyPort");
                System.clearProperty("http.nonProxyHosts");
            }
        }
    }

    public synchronized void reset() {
        mState = new PortalState();
    }

    // The client version login offers (an upgrade when newer than 1.3.02), and the feedback and monitor records kept.
    public synchronized void setClientVersion(String version) {
        mState.clientVersion = version;
    }

    public synchronized java.util.List<String> feedback() {
        return new java.util.ArrayList<String>(mState.feedback);
    }

    public synchronized java.util.List<String> monitors() {
        return new java.util.ArrayList<String>(mState.monitors);
    }

    private synchronized PortalState state() {
        return mState;
    }

    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = readAll(ex.getRequestBody());
            if (path.endsWith("/portalAgent")) {
                if ("POST".equals(ex.getRequestMethod())) {
                    send(ex, 200, "text/xml; charset=utf-8", state().envelope(body));
                } else {
                    send(ex, 200, "text/plain", "portalAgent".getBytes("UTF-8"));
                }
            } else if (path.equals("/register")) {
                send(ex, 200, "text/xml; charset=utf-8", state().lookupNumber(body));
            } else if (path.startsWith("/ecm/ewp_icon/") && state().hasIcon(path.substring(14))) {
                send(ex, 200, "image/png", png(path.substring(14)));
            } else if (path.equals("/ecm/portal.html")) {
                send(ex, 200, "text/html; charset=utf-8",
                        "<html><body><h3>企业门户</h3><p>欢迎使用企业门户</p></body></html>".getBytes("UTF-8"));
            } else if (java.util.Arrays.asList(DOWNLOADS).contains(path)) {
                download(ex, path.substring(path.lastIndexOf('/') + 1));
            } else {
                send(ex, 404, "text/plain", "not found".getBytes("UTF-8"));
            }
        } catch (Exception e) {
            System.out.println("[portal] bad request: " + e);
            send(ex, 400, "text/plain", String.valueOf(e).getBytes("UTF-8"));
        } finally {
            ex.close();
        }
    }

    // Serves the whole file (200) or, for "Range: bytes=start-[end]", the part asked for (206).
    private void download(HttpExchange ex, String name) throws IOException {
        byte[] file = apk(name);
        int start = 0, end = file.length - 1;
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range == null ? "" : range.trim());
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=" + name);
        if (m.matches()) {
            start = Integer.parseInt(m.group(1));
            if (m.group(2).length() > 0) {
                end = Math.min(end, Integer.parseInt(m.group(2)));
            }
            if (start > end) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + file.length);
                send(ex, 416, "text/plain", new byte[0]);
                return;
            }
            ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + file.length);
        }
        byte[] part = new byte[end - start + 1];
        System.arraycopy(file, start, part, 0, part.length);
        send(ex, m.matches() ? 206 : 200, "application/vnd.android.package-archive", part);
    }

    // A small zip archive (as an .apk is) with fixed content derived from the name.
    static byte[] apk(String name) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        ZipEntry readme = new ZipEntry("README.txt"), payloadEntry = new ZipEntry("assets/payload.bin");
        readme.setTime(1704067200000L); // fixed times keep the bytes equal across (resumed) requests
        payloadEntry.setTime(1704067200000L);
        zip.putNextEntry(readme);
        zip.write(("Stand-in package " + name + "\n").getBytes("UTF-8"));
        zip.putNextEntry(payloadEntry);
        byte[] payload = new byte[64 * 1024];
        new Random(name.hashCode()).nextBytes(payload);
        zip.write(payload);
        zip.close();
        return bytes.toByteArray();
    }

    // A 16x16 single-colour PNG whose colour comes from the icon name.
    static byte[] png(String name) throws IOException {
        int rgb = name.hashCode() & 0xffffff;
        byte[] raw = new byte[16 * (1 + 16 * 3)];
        for (int y = 0; y < 16; y++) {
            for (int x = 0; x < 16; x++) {
                int i = y * 49 + 1 + x * 3;
                raw[i] = (byte) (rgb >> 16);
                raw[i + 1] = (byte) (rgb >> 8);
                raw[i + 2] = (byte) rgb;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        byte[] buf = new byte[1024];
        int n = deflater.deflate(buf);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
        chunk(out, "IHDR", new byte[] { 0, 0, 0, 16, 0, 0, 0, 16, 8, 2, 0, 0, 0 }, 13);
        chunk(out, "IDAT", buf, n);
        chunk(out, "IEND", new byte[0], 0);
        return bytes.toByteArray();
    }

    private static void chunk(DataOutputStream out, String type, byte[] data, int len) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes("US-ASCII"));
        crc.update(data, 0, len);
        out.writeInt(len);
        out.writeBytes(type);
        out.write(data, 0, len);
        out.writeInt((int) crc.getValue());
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0;) {
            bytes.write(buf, 0, n);
        }
        return bytes.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        OutputStream out = ex.getResponseBody();
        out.write(data);
        out.close();
    }

    public static void main(String[] args) throws Exception {
        PortalServer server = new PortalServer(args.length > 0 ? Integer.parseInt(args[0]) : 8087);
        System.out.println("[portal] listening on 127.0.0.1:" + server.getPort() + " (use it as the HTTP proxy)");
        Object forever = new Object();
        synchronized (forever) {
            forever.wait();
        }
    }
}
