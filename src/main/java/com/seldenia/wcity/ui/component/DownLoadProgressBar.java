/*
 * Shows a centred dialog with progress text and one button, and shows itself as soon as it is
 * constructed. Text arrives through setProgress or as a String Message posted to hand. Pressing
 * the button dismisses the dialog, marks the LoadTaskBean with state 5 and sends what 5 to the
 * handler given through setHandle. A non-cancelable dialog then ends the whole process. Cancelling
 * with back clears the bean's alert flag.
 */
package com.seldenia.wcity.ui.component;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.seldenia.worktable.R;
import com.seldenia.worktable.download.LoadTaskBean;

public class DownLoadProgressBar extends Dialog {

	private TextView progress, backup;

	// 下载更新包的参数类
	private LoadTaskBean downParam;
	private Handler handle;
	// 是否可以点击取消
	private boolean cancleAble;

	// 更新进度文字
	Handler hand = new Handler() {
		// Lets other threads update the text by posting a String message; messages before the
		// layout exists, or without text, are ignored.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.obj != null && progress != null) {
				progress.setText((String) msg.obj);
			}
		}
	};

	public DownLoadProgressBar(Context context, boolean cancel) {
		super(context, R.style.AlertDialogTheme);
		// Must precede show(): the first show runs onCreate, which reads cancleAble to label the
		// button.
		this.setCancel(cancel);

		this.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before setContentView, or the window rejects the feature request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.download_progress);
		progress = (TextView) findViewById(R.id.progress);
		backup = (TextView) findViewById(R.id.backup);

		if(!cancleAble){
			backup.setText("退出");
		}
		backup.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dismiss();
				// setDown and setHandle must have been called by now, or this click throws.
				downParam.setLoadState(5);
				Message msgMessage = Message.obtain();
				msgMessage.what = 5;
				handle.sendMessage(msgMessage);
				// 不可取消时强制结束进程
				if(!cancleAble){
					// Kills the current process, so nothing after this runs.
					android.os.Process.killProcess(android.os.Process.myPid());
					System.exit(0);
				}
			}

		});

		Window window = getWindow();
		// 设置对话框背景为透明色
		window.setBackgroundDrawableResource(R.drawable.transparent);
		// 窗口居中显示
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		wl.y = 0;
		wl.gravity = Gravity.CENTER;
		window.setAttributes(wl);

		setOnCancelListener(new OnCancelListener() {

			@Override
			public void onCancel(DialogInterface arg0) {
				// Also needs downParam set.
				downParam.setAlertErrMsg(false);
			}

		});

	}

	public boolean isCancel() {
		return cancleAble;
	}

	public void setCancel(boolean cancle) {
		this.cancleAble = cancle;
		 this.setCancelable(cancle);
	}

	public LoadTaskBean getDown() {
		return downParam;
	}

	public void setDown(LoadTaskBean down) {
		this.downParam = down;
	}

	public void setProgress(String pro) {
		if (progress != null) {
			progress.setText(pro);
		}
	}

	public Handler getHandle() {
		return handle;
	}

	public void setHandle(Handler handle) {
		this.handle = handle;
	}

}
