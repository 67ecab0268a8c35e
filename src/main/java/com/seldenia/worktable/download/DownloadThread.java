/*
 * Downloads one block of a file over HTTP on its own thread, writing into a RandomAccessFile that
 * FileDownloader has already positioned. The constructor turns the absolute start offset into the
 * bytes already done in the block. run requests the rest with a Range header and writes each
 * buffer. After each write it reports the new absolute position, saves progress and adds to the
 * running total through the downloader. A normal end sets finish; an early end of stream or a
 * failure sets downLength to -1, which FileDownloader's polling loop reads to start a replacement
 * thread, and stopRun lets the downloader tear the thread down from outside.
 */
package com.seldenia.worktable.download;

import android.util.Log;

import com.seldenia.system.common.FileManager;
import com.seldenia.worktable.model.Client;

import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadThread extends Thread
{
    private URL downUrl;

    private RandomAccessFile raFile;

    /**
     * Absolute byte offset in the file where this thread resumes; it is sent as the start of the
     * Range header.
     */
    private int startPos;

    private int threadId = -1;

    /**
     * Bytes of this thread's block already written, or -1 once the thread has given up early and
     * needs replacing.
     */
    private int downLength;

    private FileDownloader downloader;

    /**
     * Size of each thread's block in bytes; FileDownloader sets it to fileSize / threads + 1 and
     * leaves it 0 for chunked responses.
     */
    private int block;

    /**
     * Set only after the read loop ends normally; it stays false on an early end or a failure.
     */
    private boolean finish = false;

    private HttpURLConnection http = null;

    //cmwap 时请求的原主机:端口
    private String param;

    public DownloadThread(FileDownloader downloader, URL downUrl,
            RandomAccessFile saveFile, int block, int startPos, int threadId,
            String param) {
        this.param = param;
        this.block = block;
        this.downUrl = downUrl;          
        this.threadId = threadId;
        this.startPos = startPos;
        this.raFile = saveFile;
        this.downloader = downloader;
        // Block n (1-based) starts at block*(n-1), so the difference is the progress inside it.
        // Example: fileSize 1000, one thread, block 1001 and stored position 400 give downLength
        // 400.
        this.downLength=startPos-block*(threadId-1);
      
    }

    public void run() {
        InputStream inStream = null;
        try {         
            // Chunked responses have no length to compare, so they always run; otherwise nothing
            // is requested once the block is complete.
            if ((downloader != null && downloader.isChunked())|| downLength < block) {
                http = (HttpURLConnection) downUrl.openConnection();
               
                // With Client.ISCMWAP the URL points at a fixed host, so the real host:port in
                // param travels in these headers.
                if (Client.ISCMWAP)
                {
                    http.setRequestProperty("Host", param);
                    http.setRequestProperty("X-Online-Host", param);
                }
                http.setRequestMethod("GET");
                http.setRequestProperty("Accept",
                                "image/gif, image/jpeg, image/pjpeg, image/pjpeg, application/x-shockwave-flash, application/xaml+xml, application/vnd.ms-xpsdocument, application/x-ms-xbap, application/x-ms-application, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, */*");
                http.setRequestProperty("Accept-Language", "zh-CN");
                http.setRequestProperty("Referer", downUrl.toString());
                http.setRequestProperty("Charset", "UTF-8");
                http.setRequestProperty("User-Agent", "Openwave");
                http.setRequestProperty("Connection", "Keep-Alive");

                http.setRequestProperty("Content-Type",
                                "application/octet-stream");
                // Open-ended range from the resume offset; the loop itself stops at the end of the
                // block.
                http.setRequestProperty("Range", "bytes=" + startPos + "-");
                inStream = http.getInputStream();
                // The buffer is block-1 bytes. A chunked download has block 0, which gives -1, so
                // it falls back to 1024 bytes.
                int max = block - 1;
                if (max <= 0)
                {
                    max = 1024;
                }
                byte[] buffer = new byte[max];
                int offset = 0;

                while ((downloader != null && downloader.isChunked())|| downLength < block) {      
                    offset = inStream.read(buffer, 0, max);
                    if (offset == -1){
                        Log.e("info",(downLength+1)+"  < "+block);
                        // The +1 matches block = fileSize + 1 for one thread: with fileSize 1000
                        // the stream ends at downLength 1000, and 1001 >= 1001 counts as complete.
                        if((downloader!=null&&downloader.isChunked())||(downLength+1)>=block){
                            break;
                        }
                        // 未下完时从当前位置另起线程续传
                        // -1 lets FileDownloader's polling loop start a new thread from the stored position.
                        inStream.close();
                        raFile.close();
                        this.downLength = -1;
                        return;
                    }
                    if (offset != -1&& raFile != null && downloader != null) {
                        raFile.write(buffer, 0, offset);
                        downLength += offset;

                        // Reports the absolute position (block start plus progress) to the shared
                        // map and persists it, then adds this buffer's bytes to the total.
                        downloader.update(this.threadId, (int)( block*(threadId-1)+downLength));
                        downloader.saveLogFile();
                        downloader.append(offset);                       

                    }                  
                   
                    // Shrinks the next read so it never runs past the end of the block. Example:
                    // block 1001 and downLength 950 leave spare 51, so max drops to 51.
                    if (downloader != null && !downloader.isChunked())
                    {                                              
                        int spare = block - (int) downLength;
                        if (spare < max)
                            max = spare;                      
                    }

                }

                if (raFile != null)
                {
                    raFile.close();
                }
                inStream.close();
                finish = true;
            }
            
        } catch (Exception e) {
            e.printStackTrace();
            if (inStream != null) {
                try { inStream.close(); } catch (Exception ce) { }
            }
            if (raFile != null) {
                try { raFile.close(); } catch (Exception ce) { }
            }
           
            // Unless the task was cancelled, reports state 4 to the downloader, which records it
            // through its database handler; the -1 length then marks this thread for replacement
            // by the polling loop.
            if (downloader != null && !downloader.isCancle()) {
                if (downloader != null)
                {
                    downloader.setLoadState(4);
                }
                this.downLength = -1;
                this.raFile = null;
                downloader=null;
            
            }
            
            this.interrupt();
            FileManager.log(e);

        }finally{       
            // Runs on every exit, including the early return, so the connection is released in
            // each case.
            if (http!=null){
                http.disconnect();
            }   
            this.interrupt();
        }
    }
    
    /**
     * Called from FileDownloader.setLoadState. Dropping the downloader reference keeps the failure
     * path from reporting an error, and disconnecting closes the connection the read loop is
     * using.
     */
    public void stopRun(){   
        raFile=null;
        downloader=null;
        if (http!=null){
            http.disconnect();
        }   
        http=null;
        this.interrupt();
   }

    public boolean isFinish() {
        return finish;
    }

    /**
     * FileDownloader treats -1 here, together with isFinish false, as the signal to start a new
     * thread.
     */
    public long getDownLength() {
        return downLength;
    }
}
