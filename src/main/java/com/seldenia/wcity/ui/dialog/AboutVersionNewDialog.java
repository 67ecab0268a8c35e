/*
 * Offers the upgrade to the version reported in UserInfo and runs the download when the user
 * accepts. The accept button passes the server download URL and a file name built from the new
 * version into upload. upload rejects an empty URL and needs storage available before
 * checkDownLoadDir asks where to save. That prompt can switch the target folder through
 * CheckFolderDialog, which writes the shared static FileManager.DOWN_LOAD_DIR. On confirm it calls
 * downLoadFile, which hands a LoadTaskBean to DownLoadManager, and each step reports problems in
 * its own small dialog rather than by a return value.
 */
package com.seldenia.wcity.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldenia.system.common.FileManager;
import com.seldenia.wcity.ui.component.DownLoadProgressBar;
import com.seldenia.wcity.util.DateUtil;
import com.seldenia.wcity.util.FileUtil;
import com.seldenia.worktable.R;
import com.seldenia.worktable.download.DownLoadDbHandler;
import com.seldenia.worktable.download.DownLoadManager;
import com.seldenia.worktable.download.LoadTaskBean;
import com.seldenia.worktable.model.UserInfo;

public class AboutVersionNewDialog extends Dialog {

	private Context mContext;
	private TextView eclist;
	private TextView feature;
	

	/**
	 * As in the about dialog, show() runs onCreate here, so the text views are filled before the
	 * constructor returns.
	 */
	public AboutVersionNewDialog(Context context) {
		super(context, R.style.AlertDialogTheme);
		mContext = context;
		setCancelable(true);
		show();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.about_version_new_dialog);
		getWindow().setBackgroundDrawableResource(R.drawable.transparent);
		Button exit = (Button) findViewById(R.id.save_checked1);
		exit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Accepting never makes the upgrade mandatory, so the prompts and progress bar it
				// leads to stay cancelable; this dialog closes once the download flow has been
				// started.
				upload(mContext, false,"MobileEc_for_android_oms_v"+UserInfo.getInstance().getClientVersion(),UserInfo.getInstance().getClientDownloadUrl(), "apk");
				AboutVersionNewDialog.this.dismiss();
			}
		});
		Button update = (Button) findViewById(R.id.save_checked2);
		update.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The second button declines and only closes the dialog.
				AboutVersionNewDialog.this.dismiss();
			}
		});
		// 设置显示位置
		Window window = getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		wl.y = 0;
		wl.gravity = Gravity.CENTER;
		window.setAttributes(wl);
		eclist = (TextView) findViewById(R.id.eclist);
		// Title and feature text both come from UserInfo; String.valueOf keeps a null description
		// from throwing and shows it as "null".
		eclist.setText("发现新版本("+UserInfo.getInstance().getClientVersion()+")");
		feature = (TextView) findViewById(R.id.feature);
		feature.setText(new StringBuilder(String.valueOf(UserInfo.getInstance().getSoftDesc())).append("\n\n是否升级最新版？").toString());
	}

	public AboutVersionNewDialog setIcon(int aIconRes) {
		ImageView icon = (ImageView) findViewById(R.id.alert_dialog_icon);
		icon.setImageResource(aIconRes);
		return this;
	}

	public AboutVersionNewDialog setTitle(String aTitle) {
		TextView title = (TextView) findViewById(R.id.alert_dialog_title);
		title.setText(aTitle);
		return this;
	}

	public AboutVersionNewDialog setConfirmButton(
			View.OnClickListener onClickListener) {
		Button confirm = (Button) findViewById(R.id.alert_dialog_btn_cancel);
		confirm.setOnClickListener(onClickListener);
		return this;
	}

	/**
	 * 勾选保存
	 */
	public boolean saveChecked() {
		CheckBox checked = (CheckBox) findViewById(R.id.save_checked);
		return checked.isChecked();
	}
	
	 /**
     * 启动下载新版本操作
     */
    public void upload(final Context context, final boolean isMust, String fileName,
    		String url, String contentType){

        // An empty or null URL stops the flow with an error prompt whose two buttons both just
        // close it; when isMust is true that prompt cannot be cancelled with the back key.
        if(url == null || "".equals(url)){
            final ConfirmDialog promptDialog = new ConfirmDialog(context);
            promptDialog.setCancelable(isMust?false:true);
            promptDialog.setTitle("升级")
                    .setMessage(new CharSequence[]{context.getString(R.string.load_app_url_error)})
                    .setConfirmButton("确定", new View.OnClickListener() {
                        public void onClick(View v) {
                            promptDialog.dismiss();
                        }
                    })
                    .setCancelButton("取消", new View.OnClickListener() {

                        public void onClick(View v) {
                            promptDialog.dismiss();
                        }
                    });
            return;
        }

    	// The flow goes on to choose a folder only when external storage is usable; otherwise a
    	// warning dialog ends it.
    	if (FileUtil.checkSdcard()) {
            checkDownLoadDir(context, isMust, url, fileName, contentType);
        } else {
            final AlertDialog exitDialog = new AlertDialog(context);
            exitDialog.setIcon(R.drawable.dialog_icon_warn).setTitle("提示")
            .setMessage(new CharSequence[]{"您手机的存储卡不可用，无法完成下载。"})
            .setConfirmButton("确定", new View.OnClickListener() {

                public void onClick(View v) {
                    exitDialog.dismiss();
                }
            });
        }
    }

  
    /**
     * Both dialogs here share promptDialog. Choosing a folder hides it, and every way out of the
     * folder picker, by cancel or by either button, shows it again, so the user always returns to
     * the confirm step.
     */
    private void checkDownLoadDir(final Context context, final boolean isMust, final String url, final String fileName, final String contentType) {
        final ConfirmDialog promptDialog = new ConfirmDialog(context);
        promptDialog.setTitle("升级")
                .setMessage(new CharSequence[]{"下载保存路径："+ FileManager.DOWN_LOAD_DIR})
                .setConfirmButton("确定", new View.OnClickListener() {
                    public void onClick(View v) {
                        promptDialog.dismiss();
                        // A null name falls back to a date-based string from DateUtil so the saved
                        // file still gets a name.
                        String name = fileName;
                        if(name ==null){
                            name = DateUtil.getDateByString();
                        }
                        downLoadFile(context, isMust, name, url, contentType);
                    }
                })
                .setCancelButton("选择...", new View.OnClickListener() {

                    public void onClick(View v) {
                        promptDialog.dismiss();
                        final CheckFolderDialog cfd = new CheckFolderDialog(context);
                        cfd.setOnCancelListener(new DialogInterface.OnCancelListener() {

                            @Override
                            public void onCancel(DialogInterface dialog) {
                                promptDialog.show();
                            }
                        });
                        cfd.setClick(new View.OnClickListener() {
                            public void onClick(View v) {
                                // Only the picker's confirm button with a non-empty path changes
                                // the target. The new path goes into the static
                                // FileManager.DOWN_LOAD_DIR, so it also applies to later
                                // downloads, and the prompt text is updated to match.
                                if(v.getId() == R.id.alert_dialog_btn_confirm){
                                    String path = cfd.getPath();
                                    if(path != null && !"".equals(path)){
                                        FileManager.DOWN_LOAD_DIR = path;
                                        promptDialog.setMessage(new CharSequence[]{"保存路径："+ path});
                                    }
                                }
                                promptDialog.show();
                                cfd.dismiss();
                            }
                        });
                    }
                });
    }

    /**
     * 执行下载升级新版本
     * @param context
     * @param isMust 是否强制升级
     * @param name 文件名
     * @param url 下载地址
     * @param contentType 文件类型
     */
    public void downLoadFile(Context context, boolean isMust, String name, String url, String contentType){
        // Checked again because this method is public and can be called without going through
        // upload.
        if(url == null || "".equals(url)){
            final ConfirmDialog promptDialog = new ConfirmDialog(context);
            promptDialog.setTitle("升级")
                    .setMessage(new CharSequence[]{context.getString(R.string.load_app_url_error)})
                    .setConfirmButton("确定", new View.OnClickListener() {
                        public void onClick(View v) {
                            promptDialog.dismiss();
                        }
                    })
                    .setCancelButton("取消", new View.OnClickListener() {

                        public void onClick(View v) {
                           promptDialog.dismiss();
                        }
                    });
            return;
        }
        DownLoadDbHandler dbHandler = new DownLoadDbHandler(context);
        // A task already stored for this URL is reused with its own file name; only a new task
        // takes the name passed in.
        LoadTaskBean loadTask = dbHandler.getLoadTaskForUrl(url, true);
        if (loadTask == null) {
            loadTask = new LoadTaskBean();
            loadTask.setFileIcon(null);
            loadTask.setFileName(name);
        }
        // URL and save path are set on both reused and new tasks, so a folder picked in
        // checkDownLoadDir takes effect.
        loadTask.setLoadUrl(url);
        loadTask.setSavePath(FileManager.DOWN_LOAD_DIR);
        // The progress bar's flag is the inverse of isMust, matching how the URL prompt treats
        // cancelling.
        DownLoadProgressBar progress = new DownLoadProgressBar(context, isMust?false:true);
        DownLoadManager down = new DownLoadManager(context, loadTask);
        down.setProgress(progress);
        DownLoadManager.downLoad(down);
    }
}
