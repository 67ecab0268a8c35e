package com.seldenia.wcity.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldenia.system.common.StringUtil;
import com.seldenia.worktable.R;
import com.seldenia.worktable.model.Client;
import com.seldenia.worktable.model.UserInfo;

public class AboutVersionDialog extends Dialog {

	private Context mContext;
	private TextView aboutVersion;
	private TextView aboutContent;
	private TextView aboutCopyright;

	/**
	 * show() here runs onCreate, so callers get a dialog whose views already exist and can chain
	 * setters straight after construction.
	 */
	public AboutVersionDialog(Context context) {
		super(context, R.style.AlertDialogTheme);
		mContext = context;
		setCancelable(true);
		show();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.about_version_dialog);
		getWindow().setBackgroundDrawableResource(R.drawable.transparent);
		// The first button only closes the dialog; the second starts the update check.
		Button exit = (Button) findViewById(R.id.save_checked1);
		exit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				AboutVersionDialog.this.dismiss();
			}
		});
		Button update = (Button) findViewById(R.id.save_checked2);
		update.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				showUpgradeDialog();
			}
		});
		// 设置显示位置
		Window window = getWindow();
		// Centres the window with no offset from the middle of the screen.
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		wl.y = 0;
		wl.gravity = Gravity.CENTER;
		window.setAttributes(wl);
		aboutVersion = (TextView) findViewById(R.id.about_version);
		aboutContent = (TextView) findViewById(R.id.about_content);
		aboutCopyright = (TextView) findViewById(R.id.about_copyright);
		String os, osversion;
		// Client.ISANDROID picks both the short platform name used in the version line and the
		// longer label used in the description text.
		if (Client.ISANDROID) {
			os = "Android";
			osversion = "Android 1.6";
		} else {
			os = "OMS";
			osversion = "OMS 2.0";
		}
		aboutVersion.setText(mContext.getResources().getString(
				R.string.about_version_1, Client.CLIENT_VERSION, os));
		// Two leading spaces indent the description paragraph.
		aboutContent.setText("  "
				+ mContext.getResources().getString(
						R.string.about_version_2, osversion));
		aboutCopyright.setText(mContext.getResources().getString(
				R.string.copyright));
	}

	public AboutVersionDialog setIcon(int aIconRes) {
		ImageView icon = (ImageView) findViewById(R.id.alert_dialog_icon);
		icon.setImageResource(aIconRes);
		return this;
	}

	public AboutVersionDialog setTitle(String aTitle) {
		TextView title = (TextView) findViewById(R.id.alert_dialog_title);
		title.setText(aTitle);
		return this;
	}

	public AboutVersionDialog setConfirmButton(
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
	 * 根据服务端返回的版本信息来判断升级对话框
	 */
	protected void showUpgradeDialog() {
		// Both version strings are split into parts and compared part by part. ismust is true only
		// when the installed version sorts before the server's, so an equal or newer installed
		// version shows the up-to-date notice.
		String newVersion = UserInfo.getInstance().getClientVersion();
		String[] olds = StringUtil.updateStringSpit(Client.CLIENT_VERSION);
		String[] news = StringUtil.updateStringSpit(newVersion);
		boolean ismust = (compareVersionParts(olds, news)<0)?true:false;
		// Either branch closes this dialog first, so only one dialog stays on screen.
		if(!ismust) {
			//已为最新版本
			this.dismiss();
			final AlertDialog alert = new AlertDialog(mContext);
			alert.setTitle("检查更新")
				 .setMessage(new CharSequence[]{"您已安装最新版本的企业彩云客户端(v1.3.02)"})
				 .setIcon(R.drawable.gzt_qydl_icon_xz)
				 .setConfirmButton("确定", new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						alert.dismiss();
					}
				});
		} else {
			//升级提示框
			this.dismiss();
			AboutVersionNewDialog  newVersionDialog =new AboutVersionNewDialog(mContext);
			newVersionDialog.show();
		}
	}

	/**
	 * Returns the first non-zero part difference, or 0 if all parts match. Missing or null parts
	 * count as "0", so {"1","3"} equals {"1","3","0"}. Numeric parts compare as numbers:
	 * {"1","3","02"} against {"1","3","10"} compares 2 with 10 and is negative. If a part is not a
	 * whole number and either side has a dot, both are split again on dots, so "1" against "1.5"
	 * becomes {"1"} against {"1","5"} and is negative; otherwise the parts compare as plain
	 * strings.
	 */
	public static int compareVersionParts(String[] a, String[] b) {
		int n = Math.max(a.length, b.length);
		for (int i = 0; i < n; i++) {
			String pa = i < a.length && a[i] != null ? a[i].trim() : "0";
			String pb = i < b.length && b[i] != null ? b[i].trim() : "0";
			int c;
			try {
				c = Long.valueOf(pa).compareTo(Long.valueOf(pb));
			} catch (NumberFormatException e) {
				c = (pa.indexOf('.') >= 0 || pb.indexOf('.') >= 0) ? compareVersionParts(pa.split("\\."), pb.split("\\.")) : pa.compareTo(pb);
			}
			if (c != 0) {
				return c;
			}
		}
		return 0;
	}
}
