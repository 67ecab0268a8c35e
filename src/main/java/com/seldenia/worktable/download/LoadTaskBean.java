/*
 * Holds one download task's identity, paths, sizes, file name and a numeric state, and links it
 * both ways to the FileDownloader running it. The codes read by the predicates are 1 stopped (the
 * default), 2 finished, 5 cancelled, and -1, 3 or 4 failed; FileDownloader also sets 0 when the
 * server answers. setLoadState stores the code and forwards it to the linked downloader, which
 * records it and may stop its workers. updateProgress renders loaded and total size in megabytes,
 * plus a percentage, into an attached view.
 */
package com.seldenia.worktable.download;

import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.seldenia.worktable.R;

import java.text.DecimalFormat;

/**
 * 稿件下载浏览保存Bean
 */
public class LoadTaskBean
{   
    /**
     * 主键
     */
    private int id;

    /**
     * 记录文件ID
     */
    private String contentId = "";

    /**
     * 记录文件URL
     */
    private String loadUrl;

    /**
     * 下载线程ID
     */
    private int threadId;

    /**
     * 文件名
     */
    private String fileName = "";

    /**
     * 该文件关联的图标
     */
    private String fileIcon = "";

    /**
     * 下载状态 默认是停止
     */
    private int loadState = 1;
    
    /**
     * APP状态
     */
    private int appStatus;

    /**
     * 下载大小
     */
    private int loadSize = 0;

    /**
     * 文件大小
     */
    private int fileSize = -1;

    /**
     * 保存文件夹
     */
    private String savePath;
    
    /**
     * 内容是否报错提示,true表示提示，false不提示
     */
    private boolean alertDialogMsg=true;

    /**
     * 该图片管理页对应的进度条UI
     */
    private View manageProgressCon;

    /**
     * 文件类型
     */
    private String contentType;
    
    private String param;

    /**
     * Set by the FileDownloader constructor; while it is set, every setLoadState call is forwarded
     * to it.
     */
    private FileDownloader downLoader;

    public LoadTaskBean(){  
        
    }
    /**
     * Builds a task with the given error-alert flag; the no-argument form leaves it true.
     */
    public LoadTaskBean(boolean isAlertMsg){  
        this.alertDialogMsg=isAlertMsg;
    }
    
    /**
     * Plain concatenation, so savePath must end with a separator, and a null savePath becomes the
     * text null. Example: dl/ and a.pdf give dl/a.pdf.
     */
    public String getFullName() {
        return new StringBuilder(String.valueOf(savePath)).append(fileName).toString();
    }

    public String getFileName() {
        return fileName;
    }

    /**
     * 根据文件名或者ContentTYPE获取文件类型
     */
    public String getFileType() {
        if (fileName != null) {
            // The extension is taken from the last dot, lowercased and including the dot; a dot at
            // index 0 falls back to the content type. Example: Report.PDF gives .pdf.
            int typeGap = fileName.lastIndexOf(".");
            if (typeGap>0) {
                return fileName.substring(typeGap).toLowerCase();
            }

        }
        return DownLoadManager.getSuffixForContentType(contentType);
    }

    public FileDownloader getDownLoader() {
        return downLoader;
    }

    public void setDownLoader(FileDownloader downLoader) {
        this.downLoader = downLoader;
    }

    public void setFileName(String bookname) {
        this.fileName = bookname;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getLoadUrl() {
        return loadUrl;
    }

    public void setLoadUrl(String loadUrl) {
        this.loadUrl = loadUrl;
    }

    public String getFileIcon() {
        return fileIcon;
    }

    public void setFileIcon(String fileIcon) {
        this.fileIcon = fileIcon;
    }

    /**
     * Same test as isLoadFinish.
     */
    public boolean checkLoadOver() {
        return this.loadState == 2;
    }

    public int getLoadSize() {
        return loadSize;
    }

    public void setLoadSize(int loadsezi) {
        this.loadSize = loadsezi;
    }

    public int getFileSize() {
        return fileSize;
    }

    public void setFileSize(int filesezi) {
        this.fileSize = filesezi;
    }

    public int getLoadState() {
        return loadState;
    }

    /**
     * The field is assigned before forwarding because FileDownloader.setLoadState reads this
     * task's state to decide whether to stop workers.
     */
    public void setLoadState(int loadstate) {
        this.loadState = loadstate;
        Log.e("info","task set status>>>"+loadstate+">>>name="+this.getFileName()+">>>downLoader="+downLoader);
        if (downLoader != null) {
            downLoader.setLoadState(loadstate);
        }
    }

    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public boolean isCancle() {
        return this.loadState == 5;
    }

    public boolean isStop() {
        return this.loadState == 1;
    }

    public boolean isLoadFinish() {
        return this.loadState == 2;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    /**
     * -1, 3 and 4 all count as failure; 4 is what download sets when a RuntimeException escapes.
     */
    public boolean isLoadError(){
        return this.getLoadState() == -1
                || this.getLoadState() == 3
                        || this.getLoadState() == 4;
    }
    
    public String getSavePath() {
        return savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public int getThreadId() {
        return threadId;
    }

    public void setThreadId(int threadId) {
        this.threadId = threadId;
    }

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }

    /**
     * Null until a view is attached with setManageProgress.
     */
    public ProgressBar getManageProgress() {
        return manageProgressCon == null ? null
                : (ProgressBar) manageProgressCon.findViewById(R.id.progress);
    }

    
    public void updateProgress() {
        if (this.manageProgressCon != null) {
            // The pattern prints no leading zero, so values under 1 MB start with a dot and get a
            // 0 added. Example: 512 KB is 0.5 MB, formatted .50 and shown as 0.50M/.
            DecimalFormat df = new DecimalFormat("#######.00");
            String progress = df.format(this.getLoadSize() / 1024F / 1024F)
                            + "M/";
            if(progress.startsWith(".")){
                progress="0"+progress;
            }
            String fileSizes =df.format(this
                            .getFileSize() / 1024F / 1024F)
                            + "M";
            if(fileSizes.startsWith(".")){
                fileSizes="0"+fileSizes;
            }
            
            ((TextView) manageProgressCon.findViewById(R.id.loading))
                    .setText(progress+ fileSizes);
            // Percentage truncated toward zero. Example: 256 KB of 1024 KB gives 25.
            int postent = (int) (this.getLoadSize() * 1.0F / this.getFileSize() * 100F);
            ((ProgressBar) manageProgressCon.findViewById(R.id.progress))
                    .setProgress(postent);
        }
    }

    public void setManageProgress(View manageProgress) {
        this.manageProgressCon = manageProgress;
    }

    public boolean isAlertErrMsg() {
        return alertDialogMsg;
    }

    public void setAlertErrMsg(boolean alertErrMsg) {
        this.alertDialogMsg = alertErrMsg;
    }

    public int getAppStatus() {
        return appStatus;
    }

    public void setAppStatus(int appStatus) {
        this.appStatus = appStatus;
    }
    
}
