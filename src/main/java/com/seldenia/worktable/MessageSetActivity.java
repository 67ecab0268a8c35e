/*
 * Settings screen for notification options stored through SharedPreUtil under "notify_bar",
 * "shake", "sound" and "flash", whose defaults are true, true, true and false both when read and
 * when restored. One click listener dispatches on the view id. Turning off the status bar option
 * disables the other three controls and shows them unchecked without changing their stored values.
 * Clearing the cache asks for confirmation; a worker thread then wipes files, notifications, the
 * WebView cache and the database, reports through handler, brings up WorkTableActivity and sends a
 * broadcast.
 */
package com.seldenia.worktable;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.seldenia.system.common.FileManager;
import com.seldenia.wcity.ui.dialog.ConfirmDialog;
import com.seldenia.wcity.util.SharedPreUtil;
import com.seldenia.wcity.util.Util;
import com.seldenia.worktable.db.DBHelper;

public class MessageSetActivity extends BaseActivity {

	/**
	 * Shared by all clickable rows. The CheckBox branches read the state the box has already
	 * flipped on click, then store it.
	 */
	private View.OnClickListener click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.subscibe_set
					|| v.getId() == R.id.subscibe_con
					|| v.getId() == R.id.subscibe_alter) {
				// 订阅设置
				startActivityForResult(new Intent(MessageSetActivity.this, SynSubscibeActivity.class), 0);
			} else if (v.getId() == R.id.notify_statusbar
					|| v.getId() == R.id.statusbar_set) {
				// 状态栏提醒
				SharedPreUtil.saveBoolean(MessageSetActivity.this,
						"notify_bar", ((CheckBox) v).isChecked());
				// The dependent options are enabled or disabled at once to follow the new status
				// bar value.
				setNotifyEvanble(((CheckBox) v).isChecked());
			} else if (v.getId() == R.id.shake_set
					|| v.getId() == R.id.shake_con) {
				// 振动提醒
				SharedPreUtil.saveBoolean(MessageSetActivity.this, "shake",
						((CheckBox) v).isChecked());
			} else if (v.getId() == R.id.sound_set
					|| v.getId() == R.id.sound_con) {
				// 声音提醒
				SharedPreUtil.saveBoolean(MessageSetActivity.this, "sound",
						((CheckBox) v).isChecked());
			} else if (v.getId() == R.id.flash_set
					|| v.getId() == R.id.flash_con) {
				// 指示灯
				SharedPreUtil.saveBoolean(MessageSetActivity.this, "flash",
						((CheckBox) v).isChecked());
			} else if (v.getId() == R.id.clear_alter
					|| v.getId() == R.id.clear_cache
					|| v.getId() == R.id.clear_set) {
				// 清除缓存
				confirmClearCache();
			} else if (v.getId() == R.id.default_set) {
				// 恢复默认
				SharedPreUtil.saveBoolean(MessageSetActivity.this,
						"notify_bar", true);
				SharedPreUtil.saveBoolean(MessageSetActivity.this, "shake",
						true);
				SharedPreUtil.saveBoolean(MessageSetActivity.this, "sound",
						true);
				SharedPreUtil.saveBoolean(MessageSetActivity.this, "flash",
						false);
				((CheckBox) findViewById(R.id.statusbar_set)).setChecked(true);
				((CheckBox) findViewById(R.id.shake_set)).setChecked(true);
				((CheckBox) findViewById(R.id.sound_set)).setChecked(true);
				((CheckBox) findViewById(R.id.flash_set)).setChecked(false);
				// The stored values are written before this call, so setNotifyEvanble(true)
				// re-reads the restored defaults.
				setNotifyEvanble(true);
				Toast.makeText(MessageSetActivity.this, "已恢复为默认设置", Toast.LENGTH_LONG).show();
			} else if (v.getId() == R.id.btn_back) {
				// 返回
				finish();
			} else if (v.getId() == R.id.sms_list) {
				startActivityForResult(
						new Intent(MessageSetActivity.this,
								SmsSettingsActivity.class), 0);
			}
		}
	};
	
	/**
	 * Created on the main thread, so message 0 from clearCache's worker thread dismisses the
	 * progress dialog and shows the toast there. Message 1 shows the restored notice, and any
	 * other value only dismisses the progress.
	 */
	private Handler handler = new Handler() {
		
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			dismissProgress();
			if (msg.what == 0) {
				Toast.makeText(MessageSetActivity.this, "清除数据完毕！", Toast.LENGTH_SHORT).show();
			} else if (msg.what == 1) {
				Toast.makeText(MessageSetActivity.this, "系统已经恢复到默认状态！", Toast.LENGTH_SHORT).show();
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sys_set_new);

		((TextView) findViewById(R.id.textView1)).setText("系统设置");
		findViewById(R.id.logoimageview).setVisibility(View.GONE);
		findViewById(R.id.btn_back).setOnClickListener(click);
		// 订阅设置
		findViewById(R.id.subscibe_set).setOnClickListener(click);
		findViewById(R.id.subscibe_con).setOnClickListener(click);
		// 清除缓存
		findViewById(R.id.clear_alter).setOnClickListener(click);
		findViewById(R.id.clear_cache).setOnClickListener(click);
		findViewById(R.id.clear_set).setOnClickListener(click);
		// 状态栏提醒
		CheckBox check = (CheckBox) findViewById(R.id.statusbar_set);
		check.setOnClickListener(click);
		check.setChecked(SharedPreUtil.getBoolean(this, "notify_bar", true));
		// 振动提醒
		check = (CheckBox) findViewById(R.id.shake_set);
		check.setOnClickListener(click);
		check.setChecked(SharedPreUtil.getBoolean(this, "shake", true));
		// 声音提醒
		check = (CheckBox) findViewById(R.id.sound_set);
		check.setOnClickListener(click);
		check.setChecked(SharedPreUtil.getBoolean(this, "sound", true));
		// 指示灯
		check = (CheckBox) findViewById(R.id.flash_set);
		check.setOnClickListener(click);
		check.setChecked(SharedPreUtil.getBoolean(this, "flash", false));

		// Applies the stored status bar choice to the three dependent options once all the boxes
		// are loaded.
		setNotifyEvanble(((CheckBox) findViewById(R.id.statusbar_set)).isChecked());
	}

	/**
	 * When disabled, the three boxes are unchecked on screen only. When enabled, each is checked
	 * from its stored value with the same defaults as onCreate, so switching the status bar option
	 * off and on again brings back the earlier choices.
	 */
	private void setNotifyEvanble(boolean evanble) {
		findViewById(R.id.shake_set).setEnabled(evanble);
		findViewById(R.id.shake_con).setEnabled(evanble);
		findViewById(R.id.shake).setEnabled(evanble);
		findViewById(R.id.sound_set).setEnabled(evanble);
		findViewById(R.id.sound_con).setEnabled(evanble);
		findViewById(R.id.sound).setEnabled(evanble);
		findViewById(R.id.flash_set).setEnabled(evanble);
		findViewById(R.id.flash_con).setEnabled(evanble);
		findViewById(R.id.flash).setEnabled(evanble);
		if (!evanble) {
			((CheckBox) findViewById(R.id.shake_set)).setChecked(evanble);
			((CheckBox) findViewById(R.id.sound_set)).setChecked(evanble);
			((CheckBox) findViewById(R.id.flash_set)).setChecked(evanble);
		} else {
			((CheckBox) findViewById(R.id.shake_set)).setChecked(SharedPreUtil
					.getBoolean(this, "shake", true));
			((CheckBox) findViewById(R.id.sound_set)).setChecked(SharedPreUtil
					.getBoolean(this, "sound", true));
			((CheckBox) findViewById(R.id.flash_set)).setChecked(SharedPreUtil
					.getBoolean(this, "flash", false));
		}
	}

	/**
	 * Unlike the click listener, these four methods flip the box themselves before saving its new
	 * state.
	 */
	public void setNotifyBar(View view) {
		CheckBox check = (CheckBox) findViewById(R.id.statusbar_set);
		check.setChecked(!check.isChecked());
		SharedPreUtil.saveBoolean(this, "notify_bar", check.isChecked());
		setNotifyEvanble(check.isChecked());
	}

	public void setShake(View view) {
		CheckBox check = (CheckBox) findViewById(R.id.shake_set);
		check.setChecked(!check.isChecked());
		SharedPreUtil.saveBoolean(this, "shake", check.isChecked());
	}

	public void setSound(View view) {
		CheckBox check = (CheckBox) findViewById(R.id.sound_set);
		check.setChecked(!check.isChecked());
		SharedPreUtil.saveBoolean(this, "sound", check.isChecked());
	}

	public void setFlash(View view) {
		CheckBox check = (CheckBox) findViewById(R.id.flash_set);
		check.setChecked(!check.isChecked());
		SharedPreUtil.saveBoolean(this, "flash", check.isChecked());
	}

	/**
	 * The dialog cannot be cancelled by back; only the confirm button goes on to clearCache, and
	 * cancel just closes it.
	 */
	private void confirmClearCache() {
		final ConfirmDialog confirmClear = new ConfirmDialog(this);
		confirmClear.setCancelable(false);
		confirmClear.setIcon(R.drawable.dialog_icon_warn).setTitle("清除缓存")
				.setMessage(new CharSequence[] {getString(R.string.clear_data) })
				.setConfirmButton("确定", new OnClickListener() {
					@Override
					public void onClick(View v) {
						confirmClear.dismiss();
						clearCache();
					}
				}).setCancelButton("取消", new OnClickListener() {
					@Override
					public void onClick(View v) {
						confirmClear.dismiss();
					}
				});
	}

	/**
	 * Shows a progress dialog, then does the clearing on a worker thread; handler message 0
	 * dismisses the dialog afterwards.
	 */
	private void clearCache() {
		showProgress("正在清理缓存...");
		new Thread() {
			public void run() {
				FileManager.log("<<<清除缓存数据>>>");
				FileManager.clearCache();// 清除缓存
				Util.cancleNotify(MessageSetActivity.this); // 清除通知栏消息
				Util.clearWebViewCache(MessageSetActivity.this); // 清除WebView缓存
				DBHelper.getInstance(MessageSetActivity.this).clear(false); // 清除数据库

				Intent intent = new Intent(MessageSetActivity.this,
						WorkTableActivity.class);
				// CLEAR_TOP brings an existing WorkTableActivity forward and closes any activities
				// above it; the "back" extra carries 3.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("back", 3);
				// The completion message is sent before the new activity starts, so the dismissal
				// and toast are queued first.
				handler.sendEmptyMessage(0);
				startActivity(intent);

				/* 发送更新消息广播 */
				Intent broadcast = new Intent(
						"com.seldenia.worktable.action.message.count");
				// Announced on the message-count action only after the database has been cleared.
				sendBroadcast(broadcast);
			};
		}.start();
	}

}
