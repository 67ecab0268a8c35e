/*
 * Prepares and runs a resumable HTTP download for one LoadTaskBean, split into blocks handled by
 * DownloadThread workers. The constructor loads saved offsets from DownLoadDbHandler and opens a
 * probe connection for setLoadParam. setLoadParam reads size, chunked encoding and file name,
 * reuses a finished or partial file from an earlier save path, and sums stored progress. download
 * starts a worker for each unfinished block and polls every 200 ms, restarting workers that report
 * -1, until all finish or the task is stopped, cancelled or failed. Workers call back into update,
 * saveLogFile and append, which share the data map and counters under this object's lock.
 */
package com.seldenia.worktable.download;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.seldenia.system.common.FileManager;
import com.seldenia.system.net.HttpURLParam;
import com.seldenia.worktable.model.Client;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FileDownloader {
    private Context context;

    private DownLoadDbHandler fileService;

    private URL url;

    private HttpURLConnection conn;

    /**
     * Worker slots; every assignment in this class creates a single slot, so there is one worker
     * per download.
     */
    private DownloadThread[] threads;

    /**
     * Bytes per worker, fileSize / threads + 1; it stays 0 for chunked responses, which have no
     * size.
     */
    private int block;

    private File saveFile;

    /**
     * Bytes done so far: summed from stored offsets or set to fileSize when a finished file
     * exists, then grown by append as workers write.
     */
    private int downloadSize = 0;

    private int fileSize = 0;

    /**
     * Maps the 1-based thread id to the absolute file offset that thread has reached; it is
     * replaced by the stored progress in the constructor and written by workers through update.
     */
    private Map<Integer, Integer> data = new ConcurrentHashMap<Integer, Integer>();

    /**
     * True when the response has no length and uses chunked transfer encoding; such downloads
     * write from byte 0 and skip progress persistence.
     */
    private boolean isChunked;

    private LoadTaskBean loadTask;

    private String downloadUrl;

    /**
     * host[:port] of the real URL, passed to workers for their headers when Client.ISCMWAP is set;
     * it stays null otherwise.
     */
    private String paramUrl;

    
    public FileDownloader(Context context, LoadTaskBean loadTask)
            throws RuntimeException, IOException {
        this.context = context;
        try {
            // A task that is already cancelled gets no connection, no file and no worker slots.
            if (!loadTask.isCancle())
            {
                this.loadTask = loadTask;
                this.loadTask.setDownLoader(this);
                downloadUrl = loadTask.getLoadUrl();
                fileService = new DownLoadDbHandler(context);
                // taskHistory goes to getLoadProgress together with the URL; setLoadParam later
                // reads its save path to find files from an earlier run.
                LoadTaskBean taskHistory = new LoadTaskBean();
                data = fileService.getLoadProgress(taskHistory,
                                downloadUrl);

                if (Client.ISCMWAP)
                {

                    // The request URL keeps only the path of the real URL on a fixed host and port
                    // 80, and the real host[:port] travels in the Host and X-Online-Host headers.
                    HttpURLParam param = new HttpURLParam(downloadUrl);
                    String ctwapurl = new StringBuffer("http://10.0.0.172").append(
                                    ":").append("80").append(
                                    param.getPath()).toString();
                    url = new URL(ctwapurl);
                    conn = (java.net.HttpURLConnection) url.openConnection();
                    paramUrl = new StringBuilder(String.valueOf(param.getHost()))
                                    .append(param.getPort() == null ? "" : ":" + param.getPort()).toString();
                    conn.setRequestProperty("Host", paramUrl);
                    conn.setRequestProperty("X-Online-Host", paramUrl);
                }
                else
                {
                    url = new URL(downloadUrl);
                    conn = (java.net.HttpURLConnection) url.openConnection();

                }
                // Cancellation is checked again between steps, so a task cancelled in the meantime
                // stops before the network request.
                if (!loadTask.isCancle())
                {
                    threads = new DownloadThread[1];

                    conn.setRequestMethod("GET");
                    conn.setConnectTimeout(10000);
                    conn.setRequestProperty("Accept", "*/*");
                    conn.setRequestProperty("Charset", "UTF-8");
                    conn.setRequestProperty("User-Agent", "Openwave");
                    conn.setRequestProperty("Accept-Language", "zh-CN");
                    conn.setRequestProperty("Connection", "Keep-Alive");
                    // Reading response headers makes URLConnection send the request, so every
                    // request property and the timeout must be set before this line; the later
                    // connect() then does nothing new.
                    FileDownloader.printResponseHeader(conn);
                    conn.connect();
                    if (!loadTask.isCancle())
                    {
                        File saveFilePath = new File(loadTask.getSavePath());
                       
                        if (!saveFilePath.exists())
                        {
                            saveFilePath.mkdirs();
                        }   
                        // A false result means the server did not answer 200 or reading the
                        // response failed.
                        if (!setLoadParam(taskHistory, conn))
                        {
                            throw new IOException("连接不到下载路径 ");
                        }
                    }
                    else
                    {
                        conn.disconnect();
                    }
                }
            }

        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            // Caught ahead of the IOException branch, which would otherwise take it as a subclass;
            // every branch rethrows with a fixed message and without the original cause.
            throw new SocketTimeoutException("连接失败 ");
        } catch (IOException e) {
            e.printStackTrace();
            throw new IOException("连接不到下载路径 ");
        } catch (RuntimeException e) {
            e.printStackTrace();
            throw new RuntimeException("连接不到下载路径 ");
        }
    }

    public int getThreadSize() {
        return threads.length;
    }

    public int getFileSize() {
        return fileSize;
    }

    /**
     * Called by a worker after each write; it is synchronized on this object together with update
     * and saveLogFile.
     */
    protected synchronized void append(int size) {
        downloadSize += size;
    }

    protected synchronized void update(int threadId, int pos) {
        this.data.put(threadId, pos);
    }

    /**
     * Persists the task's state only for a stopped or cancelled task with a known size.
     */
    protected synchronized void stopTask() {
        if ((isCancle() || isStop()) && !isChunked)
        {
            fileService.updateLoadStatus(loadTask.getLoadUrl(), loadTask
                            .getLoadState());
        }
    }
    
    /**
     * Called after every buffer a worker writes, so the database holds the latest offsets; chunked
     * downloads are not persisted since they restart from byte 0.
     */
    protected synchronized void saveLogFile() {
        if (!isChunked)
        {
            fileService.updateLoadProgress(downloadUrl, loadTask.getSavePath(), data);
        }
    }

    /**
     * Records the given state in the database, creating the handler if the constructor skipped it.
     * Workers are stopped based on the task's own current state rather than the argument;
     * LoadTaskBean.setLoadState assigns its field before calling here, so through that path the
     * two agree.
     */
    public void setLoadState(int state) {
        if (loadTask != null)
        {
            if (fileService == null)
            {
                fileService = new DownLoadDbHandler(context);
            }
            if (loadTask != null)
            {
                fileService.updateLoadStatus(loadTask.getLoadUrl(), state);

                if (loadTask.isCancle() || loadTask.isLoadError()
                                || loadTask.isStop())
                { 
                    if (threads != null)
                    {
                        // An empty slot left by download throws on stopRun and is caught, so the
                        // remaining workers are still stopped.
                        for (int i = 0; i < threads.length; i++)
                        {
                            try
                            {
                                threads[i].stopRun();
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
    }

    private boolean setLoadParam(LoadTaskBean fileHistory,
                    HttpURLConnection conn) {
        boolean flag = false;
        try {
            // Only 200 counts as success; any other code leaves flag false and the constructor
            // throws.
            if (conn.getResponseCode() == 200) {
                flag = true;
                // Setting the task's state also comes back through setLoadState here, since the
                // constructor has already linked the task to this downloader.
                loadTask.setLoadState(0);
                context.sendBroadcast(new Intent("com.seldenia.worktable.loadstatus.chanage"));
                fileSize = conn.getContentLength();
                loadTask.setContentType(conn.getContentType());

                // getContentLength returns -1 when the length is unknown; only together with
                // chunked Transfer-Encoding does that switch to chunked mode.
                if (fileSize == -1
                                && "chunked".equals(conn
                                                .getHeaderField("Transfer-Encoding")))
                {
                    isChunked = true;
                }
                if (isChunked == true)
                {
                    fileSize = -1;
                    threads = new DownloadThread[1];
                }
                loadTask.setFileSize(fileSize);

                String filename = getFileName(conn, loadTask.getContentType());
                if (filename == null)
                {
                    filename = UUID.randomUUID()
                                    + DownLoadManager.getSuffixForContentType(loadTask.getContentType());
                }
                loadTask.setFileName(filename);
                String tmpFileName = filename + ".tmp";

                // Save paths are joined to file names by plain concatenation, so they are expected
                // to end with a separator.
                String newSavePath = loadTask.getSavePath();
                String historySavePath = fileHistory.getSavePath();
                boolean isChanageDir = false;
                // A stored save path means an earlier run. A finished file there completes the
                // task at once and is moved if the folder changed; otherwise a partial .tmp file
                // is moved to the new folder, and without one the stored offsets are discarded.
                if (historySavePath != null)
                {
                    if (newSavePath.equals(historySavePath))
                    {
                        isChanageDir = false;
                    }
                    else
                    {
                        isChanageDir = true;
                    }
                    File historyFile = new File(historySavePath + filename);
              
                    if (historyFile.exists())
                    {
                        // downloadSize equal to fileSize makes download skip the transfer.
                        this.downloadSize = fileSize;
                        loadTask.setLoadState(2);
                        loadTask.setLoadSize(fileSize);
                        this.saveFile = historyFile;
                        if (isChanageDir)
                        {
                            saveFile = new File(newSavePath+filename);
                            historyFile.renameTo(saveFile);
                        }
                        return true;
                    }
                    else
                    {
                        saveFile = new File(newSavePath + tmpFileName);
                        File historyTmpFile = new File(historySavePath
                                        + tmpFileName);
                        if (historyTmpFile.exists())
                        {
                            if (isChanageDir)
                            {
                                historyTmpFile.renameTo(saveFile);                               
                            }
                        }
                        else
                        {
                            data.clear();
                        }
                    }
                }
                else
                {
                    // Without a stored path, an existing final file counts as complete; otherwise
                    // the offsets are cleared and a fresh .tmp file is used.
                    saveFile = new File(newSavePath + filename);
                    if (saveFile.exists())
                    {
                        this.downloadSize = fileSize;
                        loadTask.setLoadState(2);
                        loadTask.setLoadSize(fileSize);
                       
                    }
                    else
                    {
                        data.clear();
                        saveFile = new File(newSavePath + tmpFileName);
                    }

                }

                // If the file cannot be created, a random name with the content-type suffix is
                // tried once; a second failure reaches the IOException handler and the method
                // returns false.
                if (!saveFile.exists())
                {
                    try
                    {
                        saveFile.createNewFile();
                    }
                    catch (Exception e)
                    {
                        loadTask.setFileName(UUID.randomUUID()
                                        + DownLoadManager.getSuffixForContentType(loadTask.getContentType()));
                        saveFile = new File(newSavePath, loadTask
                                        .getFileName()
                                        + ".tmp");
                        saveFile.createNewFile();
                    }

                }

                if (!isChunked)
                {
                    // One worker gives block = fileSize + 1, one byte past the end, which the
                    // end-of-stream check in DownloadThread allows for. Example: fileSize 1000
                    // gives block 1001.
                    block = fileSize / threads.length + 1;
                    
                    // 根据保存的文件记录信息下载
                    if (data.size() == threads.length) {                    
                        for (int i = 0; i < threads.length; i++)
                        {
                            // Each stored offset minus its block start is what that worker already
                            // wrote. Example: block 1001 and a stored offset of 400 for thread 1
                            // add 400.
                            downloadSize += data.get(i+1)-block*i;
                        }                       
                        return true;
                    }

                }
            }
        } catch (IOException e) {
            FileManager.log(e);
            return false;
        } finally {
            // This connection only probes the file; workers open their own.
            conn.disconnect();
        }
        return flag;
    }

    private String getFileName(HttpURLConnection conn, String contenType) {
        String filename = null;
        // filename starts null, so the Content-Disposition scan always runs.
        if (filename == null || "".equals(filename.trim())) {
            for (int i = 0; i < conn.getHeaderFields().size(); i++) {
                String mine = conn.getHeaderField(i);
                String mineKey = conn.getHeaderFieldKey(i);
                if (mine != null && mineKey != null
                                && "content-disposition".equals(mineKey
                                                .toLowerCase())) {
                    // The value is lowercased before matching and everything after filename= is
                    // taken, so the name comes out lowercase and keeps any quotes or trailing
                    // parameters. Example: attachment; filename=Report.PDF gives report.pdf.
                    Matcher m = Pattern.compile(".*filename=(.*)").matcher(
                                    mine.toLowerCase());
                    if (m.find()) {
                        filename = m.group(1);
                        break;
                    }
                }
            }

        }
        // The fallback is the text after the last slash of the request URL, query string included;
        // it is empty when the URL ends with a slash.
        if (filename == null || "".equals(filename)) {
            filename = url.toString().substring(
                            url.toString().lastIndexOf('/') + 1);
        }
        if (filename == null || "".equals(filename)) {
            filename = UUID.randomUUID() + DownLoadManager.getSuffixForContentType(contenType);
        }
        try {
            // Percent escapes are decoded, then slashes and pipes are removed from the decoded
            // name.
            filename = (URLDecoder.decode(filename, "utf-8")).replace("/", "")
                            .replace("|", "");
        } catch (UnsupportedEncodingException e) {
        }
        return filename;
    }

    /**
     * Blocks until the poll loop exits and returns the total bytes downloaded. It relies on
     * threads, block and saveFile, so it needs a constructor that reached setLoadParam.
     */
    public int download(DownloadProgressListener listener)
            throws RuntimeException, InterruptedException, IOException {
        if (fileSize > downloadSize || isChunked) { 
            try {
                boolean isSave = false;
                // No stored offsets means a first run, whose thread rows are saved once the
                // workers have started.
                if (data.size() == 0 && !isChunked)
                {
                    isSave = true;
                }
                // Offsets that do not match the worker count are reset to block starts: thread n
                // gets block*(n-1).
                if(data.size()!=threads.length){
                    data.clear();
                    for (int i = 0; i < threads.length; i++)
                    {
                        this.data.put(i + 1, block * i);
                    }
                }
               
                for (int i = 0; i < threads.length; i++) {
                    if (isChunked)
                    {
                        // Chunked data always goes into the file from byte 0.
                        RandomAccessFile raFile = new RandomAccessFile(
                                        saveFile, "rw");
                        raFile.seek(0);
                        threads[i] = new DownloadThread(this,
                                        this.url, raFile, block, data.get(i + 1),
                                        i + 1, this.paramUrl);
                        threads[i].setPriority(7);
                        threads[i].start();

                    }
                    else
                    {                     
                        // A worker starts only if its block is unfinished and its offset lies
                        // inside the file. Example: fileSize 1000, block 1001 and offset 400 give
                        // 400 < 1001 and 400 < 1000, so it resumes at byte 400; offset 1000 leaves
                        // the slot null.
                        int downLength = data.get(i + 1) - (block * i);
                        if (downLength < block&& data
                                        .get(i + 1) < fileSize) {
                            RandomAccessFile randOut = new RandomAccessFile(
                                            saveFile, "rw");
                            if (fileSize > 0)
                            {
                                // Pre-sizes the file so writes at any offset fit.
                                randOut.setLength(fileSize);
                            }
                            randOut.seek(data.get(i + 1));
                            threads[i] = new DownloadThread(this,
                                            this.url, randOut, block, data
                                                            .get(i + 1), i + 1,
                                            this.paramUrl);
                            threads[i].setPriority(7);
                            threads[i].start();
                        }
                        else {
                            threads[i] = null;
                        }
                    }
                }
                if (isSave) {
                    fileService.resetOrSaveLoadThread(loadTask,
                                    data);

                    context
                                    .sendBroadcast(new Intent(
                                                    "com.seldenia.worktable.loadstatus.chanage"));
                }
                boolean notFinish = true;

                // Each tick sleeps 200 ms. The loop ends once no slot holds an unfinished worker
                // or the task is finished, and at once on cancel, error or stop.
                while (notFinish) {
                    Thread.sleep(200);
                    notFinish = false;
                    if (!loadTask.isLoadFinish())
                    {

                        if (this.isCancle() || isLoadError() || isStop())
                        {                           
                            break;
                        }
                        for (int i = 0; i < threads.length; i++) {
                            if (threads[i] != null && !threads[i].isFinish()) {
                                notFinish = true;
                                // A -1 length with isFinish false marks a worker that quit early;
                                // a new one resumes from the last offset saved in data.
                                if (threads[i].getDownLength() == -1)
                                {
                                    RandomAccessFile randOut = new RandomAccessFile(
                                                    saveFile, "rw");
                                    if (isChunked)
                                    {
                                        randOut.seek(0);
                                    }
                                    else
                                    {
                                        randOut.seek(data.get(i + 1));
                                    }
                                    threads[i] = new DownloadThread(this,
                                                    this.url, randOut, block,
                                                    data.get(i + 1), i + 1, this.paramUrl);
                                    threads[i].setPriority(7);
                                    threads[i].start();
                                }
                            }
                        }
                    }
                    // The listener gets the running total on each tick that does not break out
                    // early.
                    if (listener != null)
                    {
                        listener.onDownloadSize(this.downloadSize);

                    }
                }
                // Relinks the task to this downloader, so the state change below also goes through
                // setLoadState here.
                loadTask.setDownLoader(this);
                // A chunked download has no size to compare, so leaving the loop without a
                // cancel, failure or stop marks it finished.
                if (fileSize <= downloadSize
                                || (isChunked && !isCancle() && !isLoadError() && !isStop())) {
                    loadTask.setLoadState(2);
                }
                
            } catch (RuntimeException e) {
                // Only a RuntimeException marks the task failed (state 4); IOException and
                // InterruptedException pass to the caller unchanged.
                e.printStackTrace();
                loadTask.setLoadState(4);
                throw new RuntimeException("下载失败");
            }
        }
        else {
            // Already complete: the state is set to finished only when a listener is given.
            if (listener != null) {
                loadTask.setLoadState(2);
                listener.onDownloadSize(this.downloadSize);
            }
        }

        return this.downloadSize;
    }

    /**
     * Collects headers by index until a null value, keeping response order; a header name that
     * repeats keeps only its last value.
     */
    public static Map<String, String> getHttpResponseHeader(
                    HttpURLConnection http) {
        Map<String, String> header = new LinkedHashMap<String, String>();
        for (int i = 0;; i++) {
            String mine = http.getHeaderField(i);
            if (mine == null)
                break;
            header.put(http.getHeaderFieldKey(i), mine);
        }
        return header;
    }

    public static void printResponseHeader(HttpURLConnection http) {
        Map<String, String> header = getHttpResponseHeader(http);
        for (Map.Entry<String, String> entry : header.entrySet()) {
            String key = entry.getKey() != null ? entry.getKey() + ":" : "";
            Log.e("info", "ResponseHeader>>>" + key + ":" + entry.getValue());
        }
    }

    public static boolean checkKeepAliveConnection(HttpURLConnection http) {
        Map<String, String> header = getHttpResponseHeader(http);
        // Looks up the header under the exact key Connection and compares its value ignoring case.
        return "keep-alive".equals(header.get("Connection").toLowerCase());
    }

    /**
     * No task counts as stopped, cancelled and failed at once, so the loops that poll these end.
     */
    public boolean isStop() {
        return this.loadTask != null ? loadTask.isStop() : true;
    }

    public boolean isCancle() {
        return this.loadTask != null ? loadTask.isCancle() : true;
    }

    public boolean isLoadError() {
        return this.loadTask != null ? loadTask.isLoadError() : true;
    }

    public boolean isChunked() {
        return isChunked;
    }

    public LoadTaskBean getLoadTask() {
        return loadTask;
    }

    public void setLoadTask(LoadTaskBean loadTask) {
        this.loadTask = loadTask;
    }
}
