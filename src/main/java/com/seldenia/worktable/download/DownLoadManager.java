/*
 * Runs file downloads and reports their progress to the user. Each instance wraps one
 * LoadTaskBean, saves it through DownLoadDbHandler and registers itself in a static table keyed by
 * the task's URL. A background thread runs FileDownloader and posts coded messages (0 start, 1
 * progress, 3 failure) to a Handler, which drives a DownLoadProgressBar, status bar notifications
 * and dialogs. On completion the handler renames the temporary file, unregisters the manager and
 * offers to open the file. Static helpers stop tasks by URL, map suffixes to and from MIME types,
 * open finished files and queue downloads on a small bounded pool.
 */
package com.seldenia.worktable.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.seldenia.wcity.ui.component.DownLoadProgressBar;
import com.seldenia.wcity.ui.dialog.ConfirmDialog;
import com.seldenia.wcity.util.FileUtil;
import com.seldenia.worktable.ManageDownLoadActivity;
import com.seldenia.worktable.R;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 文件下载管理类，控制多个下载线程及进度的反馈
 */
public class DownLoadManager {
    public static final int THREAD_NUM = 1;

    public static final String CANCEL_TASK_NOTIFY = "action.cancel.download.task.notify";

    /**
     * 下载任务线程池
     */
    public static ThreadPoolExecutor downLoadTpe;

    /**
     * 用于通过文件类型后缀获取文件MIME类型的hash表.
     */
    public static final Hashtable<String, String> contentTypes = new Hashtable<String, String>();

    /**
     * 用于通过MIME类型获取文件类型后缀的hash表
     */
    public static final Hashtable<String, String> fileSuffixs = new Hashtable<String, String>();

    static {
        /**
         * 标准TYPE的初始化
         */
        contentTypes.put(".*", "application/octet-stream");
        // Only the types given an explicit entry here have a suffix, so the two tables are not
        // inverses: ".jpg" maps to image/jpeg but image/jpeg maps back to ".jpeg", and
        // audio/x-aiff has no suffix at all, so getSuffixForContentType returns null for it.
        fileSuffixs.put("application/octet-stream", ".*");
        contentTypes.put(".ai", "application/postscript");
        contentTypes.put(".aif", "audio/x-aiff");
        contentTypes.put(".aifc", "audio/x-aiff");
        contentTypes.put(".aiff", "audio/x-aiff");
        contentTypes.put(".asc", "text/plain");
        contentTypes.put(".au", "audio/basic");
        contentTypes.put(".avi", "video/x-msvideo");
        fileSuffixs.put("video/x-msvideo", ".avi");
        contentTypes.put(".bcpio", "application/x-bcpio");
        contentTypes.put(".bin", "application/octet-stream");
        contentTypes.put(".c", "text/plain");
        contentTypes.put(".cc", "text/plain");
        contentTypes.put(".ccad", "application/clariscad");
        contentTypes.put(".cdf", "application/x-netcdf");
        contentTypes.put(".class", "application/octet-stream");
        contentTypes.put(".css", "text/css");
        contentTypes.put(".csh", "application/x-csh");
        fileSuffixs.put("application/x-csh", ".csh");
        contentTypes.put(".doc", "application/msword");
        fileSuffixs.put("application/msword", ".doc");
        contentTypes.put(".exe", "application/octet-stream");
        contentTypes.put(".gif", "image/gif");
        fileSuffixs.put("image/gif", ".gif");
        contentTypes.put(".htm", "text/html");
        fileSuffixs.put("text/html", ".htm");
        contentTypes.put(".html", "text/html");
        contentTypes.put(".jpe", "image/jpeg");
        fileSuffixs.put("image/jpeg", ".jpeg");
        contentTypes.put(".jpg", "image/jpeg");
        contentTypes.put(".jpeg", "image/jpeg");
        contentTypes.put(".pdf", "application/pdf");
        fileSuffixs.put("application/pdf", ".pdf");
        contentTypes.put(".swf", "application/x-shockwave-flash");
        fileSuffixs.put("application/x-shockwave-flash", ".swf");
        contentTypes.put(".txt", "text/plain");
        fileSuffixs.put("text/plain", ".txt");
        contentTypes.put(".xlc", "application/vnd.ms-excel");
        contentTypes.put(".xll", "application/vnd.ms-excel");
        contentTypes.put(".xlm", "application/vnd.ms-excel");
        contentTypes.put(".xlw", "application/vnd.ms-excel");
        contentTypes.put(".xls", "application/vnd.ms-excel");
        fileSuffixs.put("application/vnd.ms-excel", ".xls");
        contentTypes.put(".xml", "text/xml");
        contentTypes.put(".zip", "application/zip");
        fileSuffixs.put("application/zip", ".zip");

        fileSuffixs.put("application/vnd.android.package-archive", ".apk");
    }

    /**
     * 下载任务列表
     */
    private static final Hashtable<String, DownLoadManager> downLoadTasks = new Hashtable<String, DownLoadManager>();

    /**
     * When true, both the constructor's "preparing" Toast and the start-of-download Toast are
     * suppressed.
     */
    private boolean isManageStart;  //是否是通过管理起动的下载

    // 通讯handler
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // If the handling thread is interrupted, no UI is touched; the temporary file savePath
            // + fileName + ".tmp" is deleted instead.
            if (!Thread.currentThread().isInterrupted()) {
                // Checked before the switch, so after cancellation every message, including a
                // progress update or a completion, only dismisses the bar and no notification or
                // dialog appears.
                if (loadTask.isCancle()) {// 任务已取消,直接关闭进度
                    closeProgress();
                    return;
                }
                switch (msg.what) {
                    // 开始下载
                    case 0:
                        // 下载通知
                        if(!isManageStart){
                            Toast.makeText(context, "正在下载，通过“菜单>下载管理”，查看下载状态", Toast.LENGTH_LONG).show();
                        }

                        // The pattern gives two decimals with no forced leading zero: 5242880
                        // bytes is 5242880 / 1024 / 1024 = 5.0, shown as "5.00 M", while 524288
                        // bytes is 0.5, shown as ".50 M".
                        DecimalFormat df = new DecimalFormat("#######.00");
                        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.notify_load_task);
                        remoteViews.setTextViewText(R.id.task_size, df.format(((loadTask.getFileSize() / 1024f) / 1024f)) + " M   下载中");
                        remoteViews.setTextViewText(R.id.task_name, loadTask.getFileName());
                        Notification notification = new Notification();
                        notification.contentView = remoteViews;
                        notification.icon = R.drawable.down_load_notify;
                        notification.when = System.currentTimeMillis();
                        notification.flags = Notification.FLAG_INSISTENT;
                        notification.tickerText = "正在下载：" + loadTask.getFileName();
                        // 设置通知的pending intent，当系统中用户点击设置了该通知的状态栏时会触发
                        Intent intent =new Intent(context, ManageDownLoadActivity.class);
                        // Tapping the in-progress notification opens the download management
                        // screen.
                        notification.contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                        NotificationManager notifyManager = (NotificationManager) context.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
                        // The id is the URL's hash code, so the completion notification posted in
                        // updateLoadProgress for the same URL replaces this one.
                        notifyManager.notify(loadTask.getLoadUrl().hashCode(), notification);
                        break;
                    // 进度更新
                    case 1:
                        updateLoadProgress(msg);
                        break;
                    // 文件地址错误
                    case 2:
                        closeProgress();
                        // Dismisses the bar and shows the wrong-address text from resources.
                        showDialog(context.getString(R.string.load_app_url_error));
                        break;
                    // 因网络原因下载失败
                    case 3:
                        closeProgress();
                        // Both download methods send code 3 with the exception's message;
                        // exceptions without a message fall back to the timeout text.
                        showDialog(null == msg.obj ? "网络连接超时！" : (String) msg.obj);
                        break;
                    // Code 5 closes the bar without any dialog.
                    case 5:
                        closeProgress();
                        break;
                }
            } else {
                // 直接删除临时文件
                try {
                    // The path here must match the temporary name that updateLoadProgress renames
                    // on completion.
                    FileUtil.getInstance().deleteFile(savePath + loadTask.getFileName() + TMP_FILE_SUFFIX);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    };
    /**
     * 下载文件后缀
     */
    public static final String TMP_FILE_SUFFIX = ".tmp";

    //文件下载线程
    private FileDownloader fileDownloader;

    /**
     * The file name is appended to this path with no separator, so it must end with one or the
     * names run together.
     */
    private String savePath; // 文件保存路径
    private Context context;
    private DownLoadProgressBar progress;
    /**
     * Set while the open dialog is up, so repeated completion messages cannot stack several
     * dialogs; cleared by the dialog's cancel and dismiss listeners.
     */
    private boolean showOpen;
    private LoadTaskBean loadTask;

    /**
     * Marks each registered task, and its downloader if one exists, with state 1; entries stay in
     * the table and no thread is interrupted. A manager whose task is null has its downloader left
     * alone.
     */
    public static void stopAllTask() {
        if (downLoadTasks != null) {
            Iterator<Map.Entry<String, DownLoadManager>> i = downLoadTasks.entrySet().iterator();
            while (i.hasNext()) {
                DownLoadManager manage = i.next().getValue();
                if (manage != null) {
                    if (manage.loadTask != null) {
                        manage.loadTask.setLoadState(1);
                        if (manage.fileDownloader != null) {
                            manage.fileDownloader.setLoadState(1);
                        }
                    }
                }
            }
        }
    }

    /**
     * Looks the manager up by URL; the passed bean is also set to state 1 even when no manager is
     * registered or the registered one holds a different bean.
     */
    public static void stopLoadTask(LoadTaskBean task) {
        DownLoadManager manage = downLoadTasks.get(task.getLoadUrl());
        if (manage != null) {
            if (manage.loadTask != null) {
                manage.loadTask.setLoadState(1);
                if (manage.fileDownloader != null) {
                    manage.fileDownloader.setLoadState(1);
                }
            }
        }
        task.setLoadState(1);
    }

    /**
     * 构造函数
     *
     * @param context  应用上下文
     * @param loadTask 需要下载的资源信息
     * @param path     文件保存路径
     */
    public DownLoadManager(Context context, LoadTaskBean loadTask, String path) {
        // This form saves the task before registering it, leaves isManageStart false and shows no
        // "preparing" Toast.
        this.savePath = path;
        this.context = context;
        this.loadTask = loadTask;
        DownLoadDbHandler dldh = new DownLoadDbHandler(context);
        dldh.saveLoadThread(loadTask);
        downLoadTasks.put(loadTask.getLoadUrl(), this);
    }

    /**
     * 构造函数
     *
     * @param context  应用上下文
     * @param loadTask 需要下载的资源信息
     */
    public DownLoadManager(Context context, LoadTaskBean loadTask) {
        // Delegates with isManageStart false, so both Toasts appear and the save path comes from
        // the task bean.
        this(context, loadTask, false);
    }

    /**
     * 构造函数
     *
     * @param context        应用上下文
     * @param loadTask       需要下载的资源信息
     * @param isManageStart  是否为下载管理中起动的下载应用
     */
    public DownLoadManager(Context context, LoadTaskBean loadTask,boolean isManageStart) {
        this.context = context;
        this.loadTask = loadTask;
        this.isManageStart = isManageStart;
        this.savePath = loadTask.getSavePath();
        // Registering under the URL replaces any manager already stored for the same address.
        downLoadTasks.put(loadTask.getLoadUrl(), this);
        DownLoadDbHandler dldh = new DownLoadDbHandler(context);
        dldh.saveLoadThread(loadTask);
        if(!isManageStart){
            Toast.makeText(context, "正在准备下载", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 启动下载任务（参数url未使用，下载地址取自下载任务）
     */
    public void download(final String url) {
        // Runs on a new thread of its own rather than the pool used by downLoad(DownLoadManager).
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    fileDownloader = new FileDownloader(context, loadTask);
                    int fileSize = fileDownloader.getFileSize();
                    // A size of 0 or less leaves the bean's earlier size untouched; when the
                    // bean's size is also 0 or less, progress text shows the total as "未知".
                    if (fileSize > 0) {
                        loadTask.setFileSize(fileDownloader.getFileSize());
                    }
                    // 判断是否点击了取消按钮
                    if (loadTask.isCancle()) {
                        return;
                    }

                    // Sent only after the size query, so the start notification can show the size
                    // in megabytes.
                    handler.sendEmptyMessage(0);

                    // The listener runs on the downloader's thread; each reported size is carried
                    // under the Bundle key "size", which updateLoadProgress reads back.
                    fileDownloader.download(new DownloadProgressListener() {
                        @Override
                        public void onDownloadSize(int size) {
                            Message msg = Message.obtain();
                            msg.what = 1;
                            Bundle data = new Bundle();
                            data.putInt("size", size);
                            msg.setData(data);
                            handler.sendMessage(msg);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    Message msgMessage = Message.obtain();
                    msgMessage.what = 3;
                    msgMessage.obj = e.getMessage();
                    handler.sendMessage(msgMessage);
                }
            }
        }).start();
    }

    /**
     * 启动应用下载
     */
    public void download() {
        // A null URL returns at once: no thread starts and no message is sent. This variant skips
        // the size query, so the total comes only from the bean.
        String loadUrl = loadTask.getLoadUrl();
        if (loadUrl != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        fileDownloader = new FileDownloader(context, loadTask);
                        // 判断是否点击了取消按钮
                        if (loadTask.isCancle()) {
                            return;
                        }

                        handler.sendEmptyMessage(0);

                        fileDownloader.download(new DownloadProgressListener() {
                            @Override
                            public void onDownloadSize(int size) {
                                Message msg = Message.obtain();
                                msg.what = 1;
                                Bundle data = new Bundle();
                                data.putInt("size", size);
                                msg.setData(data);
                                // Each update is delivered about 500 ms after it was reported;
                                // updates are delayed, not merged, so the completion check in
                                // updateLoadProgress also runs that much later.
                                handler.sendMessageDelayed(msg, 500);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        Message msgMessage = Message.obtain();
                        msgMessage.what = 3;
                        msgMessage.obj = e.getMessage();
                        handler.sendMessage(msgMessage);
                    }
                }
            }).start();
        }
    }

    /**
     * 获取下载进度条.
     */
    public DownLoadProgressBar getProgress() {
        return progress;
    }

    /**
     * 设置下载进度条.
     */
    public void setProgress(DownLoadProgressBar progress) {
        // Must not be called with null, since the bar is used right away; it receives the task
        // bean and this manager's handler.
        this.progress = progress;
        progress.setDown(loadTask);
        progress.setHandle(handler);
    }

    /**
     * 询问是否打开已下载内容.
     *
     * @param filePath 文件目录
     */
    private void showOpenDialog(final String filePath) {
        if (!showOpen) {
            showOpen = true;
            final ConfirmDialog dialog = new ConfirmDialog(context);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    showOpen = false;
                }
            });
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    showOpen = false;
                }
            });
            dialog.setTitle("下载");
            dialog.setMessage(new CharSequence[]{"下载完成是否现在打开？"});
            dialog.setConfirmButton("确 定", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (dialog != null && dialog.isShowing()) {
                        Uri uri = Uri.parse("file://" + filePath);
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        String contentType = loadTask.getContentType();
                        try {
                            if (null == contentType || "".equals(contentType)) {
                                if (null != loadTask.getFileType()) {
                                    contentType = contentTypes.get(loadTask.getFileType());
                                }
                            }
                            if (null == contentType || "".equals(contentType)) {
                                contentType = "application/*";
                            }
                            intent.setDataAndType(uri, contentType);
                            context.startActivity(intent);
                        } catch (Exception e) {
                            // If the first start fails, for example when no activity handles the
                            // type, the task's own content type is ignored and the file-type
                            // lookup is retried; a second failure is only logged.
                            if (null != loadTask.getFileType()) {
                                contentType = contentTypes.get(loadTask.getFileType());
                            } else {
                                contentType = "application/*";
                            }
                            if (null == contentType || "".equals(contentType)) {
                                contentType = "application/*";
                            }
                            intent.setDataAndType(uri, contentType);
                            try {
                                context.startActivity(intent);
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                        // Dismissed whether or not an activity was started.
                        dialog.dismiss();
                    }
                }
            });
            dialog.setCancelButton("取 消", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });
            dialog.show();
        }
    }

    /**
     * 获取指定后缀名的ContentType类型.
     */
    public static String getContentTypeForSuffix(String fileFix) {
        // Keys include the leading dot and are case-sensitive: ".pdf" gives application/pdf, while
        // ".PDF" or "pdf" give null.
        return contentTypes.get(fileFix);
    }

    /**
     * 获取指定类型的后缀名.
     */
    public static String getSuffixForContentType(String contentType) {
        // Returns null for any type without an explicit reverse entry.
        return fileSuffixs.get(contentType);
    }

    /**
     * 打开文件.
     */
    public static void openFile(Context context, LoadTaskBean taskBean) {
        String contentType = taskBean.getContentType();
        // Same concatenation rule as savePath: the stored path must end with a separator.
        String fullPath = taskBean.getSavePath() + taskBean.getFileName();
        File file = new File(fullPath);
        if (file.exists()) {
            Uri uri = Uri.parse("file://" + fullPath);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            try {
                if (null == contentType || "".equals(contentType)) {
                    int typeGap = fullPath.lastIndexOf(".");
                    if (typeGap != -1) {
                        String suffix = fullPath.substring(typeGap);
                        contentType = getContentTypeForSuffix(suffix);
                    }
                }
                if (null == contentType || "".equals(contentType)) {
                    contentType = "application/*";
                }
                intent.setDataAndType(uri, contentType);
                context.startActivity(intent);
            } catch (Exception e) {
                // The retry ignores the task's content type and uses only the suffix table.
                try {
                    int typeGap = fullPath.lastIndexOf(".");
                    if (typeGap != -1) {
                        String suffix = fullPath.substring(typeGap);
                        contentType = getContentTypeForSuffix(suffix);
                    }
                    if (null == contentType || "".equals(contentType)) {
                        contentType = "application/*";
                    }
                    intent.setDataAndType(uri, contentType);
                    context.startActivity(intent);
                } catch (Exception e1) {
                    // The third attempt is not wrapped, so an exception from it reaches the caller
                    // of openFile.
                    contentType = "application/*";
                    intent.setDataAndType(uri, contentType);
                    context.startActivity(intent);
                }
            }
        } else {
            Toast.makeText(context, "文件已经被删除", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 显示下载结束的提示窗口.
     */
    private void showDialog(final String str) {
        // Any failure while building or showing the dialog falls back to a short Toast with the
        // same text.
        try {
            final ConfirmDialog dialog = new ConfirmDialog(context);
            dialog.setTitle("下载");
            dialog.setMessage(new CharSequence[]{str});
            dialog.setConfirmButton("确 定", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (dialog != null && dialog.isShowing()) {
                        // Both cancel and dismiss are called; dismiss follows cancel in the same
                        // click.
                        dialog.cancel();
                        dialog.dismiss();
                    }
                }
            });
            dialog.setCancelButton("取 消", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.cancel();
                        dialog.dismiss();
                    }
                }
            });
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 更新下载进度.
     */
    private void updateLoadProgress(Message msg) {
        // 得到已经下载的文件大小
        loadTask.setLoadSize(msg.getData().getInt("size"));
        // Sizes are shown in KB with two decimals: a loadSize of 1536 is 1536 / 1024 = 1.5, shown
        // as "1.50KB".
        if (progress != null) {
            DecimalFormat df = new DecimalFormat("#######.00");
            progress.setProgress("下载:" + df.format(loadTask.getLoadSize() / 1024d) + "KB\n总共:"
                    + (loadTask.getFileSize() <= 0 ? "未知" : df.format(loadTask.getFileSize() / 1024d) + "KB"));
        }
        // Also refreshes a progress view attached to the task by the management screen, when one
        // is set.
        if (loadTask.getManageProgress() != null) {
            loadTask.updateProgress();
        }
        // 判断是否下载完成
        if (loadTask.checkLoadOver()) {
            if (progress != null) {
                progress.dismiss();
            }
            // Nulled so later messages for this task skip the dismissed bar.
            progress = null;
            String fullFileName = savePath + loadTask.getFileName();
            // 下载完成通知
            DecimalFormat df = new DecimalFormat("#######.00");
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.notify_load_task);
            remoteViews.setTextViewText(R.id.task_size, df.format(((loadTask.getFileSize() / 1024f) / 1024f)) + " M   下载完成，点击打开");
            remoteViews.setTextViewText(R.id.task_name, loadTask.getFileName());
            Notification notification = new Notification();
            notification.contentView = remoteViews;
            notification.icon = R.drawable.down_load_notify;
            notification.when = System.currentTimeMillis();
            // Unlike the start notification, this one is removed from the bar once tapped.
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            notification.tickerText = "下载完成：" + loadTask.getFileName();
            // 点击通知时打开已下载的文件
            Uri uri = Uri.parse("file://" + fullFileName);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, loadTask.getContentType());
            notification.contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationManager notifyManager = (NotificationManager) context.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
            // Same id as the start notification, so it replaces it rather than adding a second
            // entry.
            notifyManager.notify(loadTask.getLoadUrl().hashCode(), notification);


            // Removed before the file check, so stopLoadTask and setLoadTask no longer reach this
            // manager even if the file turns out to be missing.
            downLoadTasks.remove(loadTask.getLoadUrl());
            // 更新管理列表
            context.sendBroadcast(new Intent("com.seldenia.worktable.loadstatus.chanage"));
            // 打开文件
            try {
                String tempFullFileName = fullFileName + TMP_FILE_SUFFIX;
                File newFile = new File(fullFileName);
                File tempFile = new File(tempFullFileName);
                // The downloader writes to "<name>.tmp"; it is renamed to the final name here. If
                // only the final file exists, the open dialog is still offered; if neither exists,
                // the task gets state 4 and the list is told to refresh.
                if (tempFile.exists()) {
                    tempFile.renameTo(newFile);
                    if (loadTask.isAlertErrMsg()) {
                        showOpenDialog(fullFileName);
                    }
                } else if (newFile.exists()) {
                    if (loadTask.isAlertErrMsg()) {
                        showOpenDialog(fullFileName);
                    }
                } else {
                    if (loadTask.isAlertErrMsg()) {
                        showDialog("下载失败,未找到下载文件！");
                    }
                    // State 4 is the one the error branch below maps to the network text.
                    loadTask.setLoadState(4);
                    context.sendBroadcast(new Intent("com.seldenia.worktable.loadstatus.chanage"));
                }
            } catch (Exception e) {
                loadTask.setLoadState(4);
                context.sendBroadcast(new Intent("com.seldenia.worktable.loadstatus.chanage"));
                if (loadTask.isAlertErrMsg()) {
                    showDialog("读取文件异常！");
                }
            }
        } else if (loadTask.isLoadError()) {
            if (progress != null) {
                progress.dismiss();
            }
            progress = null;
            if (loadTask.isAlertErrMsg()) {
                String errMsg = null;
                switch (loadTask.getLoadState()) {
                    case -1:
                        errMsg = "文件不存在";
                        break;
                    case 3:
                        errMsg = "下载地址错误";
                        break;
                    case 4:
                        errMsg = "网络连接异常";
                        break;
                }
                if (errMsg != null) {
                    showDialog(errMsg);
                }
            }
            // 更新管理列表
            context.sendBroadcast(new Intent("com.seldenia.worktable.loadstatus.chanage"));
        }
    }

    /**
     * 关闭下载进度.
     */
    private void closeProgress() {
        // Safe to call repeatedly: a null bar is skipped and the field ends null either way.
        if (progress != null) {
            progress.dismiss();
        }
        progress = null;
    }

    /**
     * 得到文件的下载路径
     *
     * @return 下载路径
     */
    public String getPath() {
        return savePath;
    }

    /**
     * 设置文件的下载路径
     *
     * @param path 下载路径
     */
    public void setPath(String path) {
        this.savePath = path;
    }

    /**
     * 方法功能说明：下载文件
     */
    public static void downLoad(DownLoadManager downLoad) {
        // Two core threads, three at most and a queue of two: with three busy threads and two
        // queued tasks, a further submission is dropped without notice by DiscardPolicy.
        if (downLoadTpe == null) {
            // 使用有界队列，队列已满且线程数达到上限时丢弃新任务
            // 需要注意，核心线程数，最大线程数及队列容量间的帮定关系
            downLoadTpe = new ThreadPoolExecutor(2, 3, 30, TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(2), new ThreadPoolExecutor.DiscardPolicy());
        }
        // Each pooled task only calls download(), which starts its own thread and returns, so pool
        // threads are held only briefly.
        downLoadTpe.execute(new Runnable() {
            @Override
            public void run() {
                downLoad.download();
            }
        });
    }

    /**
     * 方法功能说明：设置下载任务
     */
    public static void setLoadTask(LoadTaskBean task) {
        // Swaps the bean in both the manager and its downloader so later handler messages read the
        // new bean.
        if (downLoadTasks.get(task.getLoadUrl()) != null) {
            downLoadTasks.get(task.getLoadUrl()).loadTask = task;
            if (downLoadTasks.get(task.getLoadUrl()).fileDownloader != null) {
                downLoadTasks.get(task.getLoadUrl()).fileDownloader.setLoadTask(task);
            }
        }
    }

    /**
     * 方法功能说明：设置管理类到下载管理列表中去
     */
    public static void setLoadTaskManage(String url, DownLoadManager manage) {
        // Overwrites any manager already stored for this URL.
        downLoadTasks.put(url, manage);
    }
}
