/*
 * Builds a settings screen that saves notification, lock-screen, exit and working-hours
 * preferences, and lists SMS-related server settings the user can switch on or off. One click
 * listener routes every tappable view by id: to preference writes through SharedPreUtil, to other
 * activities, to a confirm-then-clear-cache worker thread, or to the working-hours time dialog
 * through the handler. On creation a ModelTask runs SmsSettingsService, and its callback parses
 * the TreeNodes reply into datas, which SmsSourceAdapter shows as rows. Toggling a row sends the
 * item through SmsSettingsSaveService and records it in pendingSource, so the save callbacks can
 * flip its value back with revertSubscibe when the save fails.
 */
package com.seldenia.worktable;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.seldenia.system.common.FileManager;
import com.seldenia.system.common.tree.TreeNode;
import com.seldenia.system.common.tree.TreeNodes;
import com.seldenia.wcity.activity.LockScreenService;
import com.seldenia.wcity.ui.adapter.LoadTaskItemAdapter;
import com.seldenia.wcity.ui.component.ListLayout;
import com.seldenia.wcity.ui.dialog.ConfirmDialog;
import com.seldenia.wcity.ui.dialog.DateOrTimeDialog;
import com.seldenia.wcity.ui.dialog.WaitDialog;
import com.seldenia.wcity.util.SharedPreUtil;
import com.seldenia.wcity.util.Util;
import com.seldenia.worktable.data.SmsSource;
import com.seldenia.worktable.db.DBHelper;
import com.seldenia.worktable.download.DownLoadDbHandler;
import com.seldenia.worktable.model.IModelTaskEvent;
import com.seldenia.worktable.model.ModelTask;
import com.seldenia.worktable.service.BaseService;
import com.seldenia.worktable.service.SmsSettingsSaveService;
import com.seldenia.worktable.service.SmsSettingsService;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserException;

/**
 * 系统设置
 */

public class SysSetActivity extends BaseActivity {

	/**
	 * Server configuration items parsed from the last successful settings reply, without ids
	 * 100060 and 100062. The adapter indexes it by position, and it is only assigned in the load
	 * callback before the adapter is set.
	 */
	private ArrayList<SmsSource> datas;

	/**
	 * Row container for the SMS settings; it is only made visible when at least one item survives
	 * the filtering.
	 */
	private ListLayout smsSourceList;

	/**
	 * Wait-dialog title chosen by a row's checkbox click just before synSubscibe shows it with
	 * "..." appended.
	 */
	private String promptTxt;

	/**
	 * Set to "0" by the save callback when the reply code is "0"; reset to "" at the end of every
	 * row click.
	 */
	private String sesultsl;

	/**
	 * Item whose save request is in flight; revertSubscibe flips its value and clears the
	 * reference, so a second revert does nothing.
	 */
	private SmsSource pendingSource;

	/** 点击事件 */
	private OnClickListener click = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Ids are grouped because the row, label and checkbox of a setting share this
			// listener. Request code 0 is not handled in onActivityResult.
			if (v.getId() == R.id.subscibe_set
					|| v.getId() == R.id.subscibe_con
					|| v.getId() == R.id.subscibe_alter) {
				Intent intent = new Intent(SysSetActivity.this,
						SynSubscibeActivity.class);
				startActivityForResult(intent, 0);
			} else if (v.getId() == R.id.notify_statusbar
					|| v.getId() == R.id.statusbar_set) {
				// The checked state is stored first, then used to enable or disable the shake,
				// sound and flash controls that depend on it.
				SharedPreUtil.saveBoolean(SysSetActivity.this, "notify_bar",
						((CheckBox) v).isChecked());
				setNotifyEvanble(((CheckBox) v).isChecked());
			} else if (v.getId() == R.id.shake_set || v.getId() == R.id.shake_con) {
				// Shake, sound and flash only store their state; no other view changes.
				SharedPreUtil.saveBoolean(SysSetActivity.this, "shake",
						((CheckBox) v).isChecked());
			} else if (v.getId() == R.id.sound_set || v.getId() == R.id.sound_con) {
				SharedPreUtil.saveBoolean(SysSetActivity.this, "sound",
						((CheckBox) v).isChecked());
			} else if (v.getId() == R.id.flash_set || v.getId() == R.id.flash_con) {
				SharedPreUtil.saveBoolean(SysSetActivity.this, "flash",
						((CheckBox) v).isChecked());
			} else if (v.getId() == R.id.clear_alter || v.getId() == R.id.clear_cache
					|| v.getId() == R.id.clear_set) {
				// Nothing is deleted here; clearCache runs only from the dialog's confirm button.
				confirmClearCache();
			} else if (v.getId() == R.id.lock_con || v.getId() == R.id.lock_alert
					|| v.getId() == R.id.lock_set) {
				// setLockScreen toggles according to the stored lock flag, not the clicked view's
				// state.
				setLockScreen(v);
			} else if (v.getId() == R.id.default_set) {
				// Defaults are notify bar, shake and sound on, and flash off. These match the
				// fallback values onCreate and setNotifyEvanble pass to getBoolean.
				SharedPreUtil.saveBoolean(SysSetActivity.this, "notify_bar", true);
				SharedPreUtil.saveBoolean(SysSetActivity.this, "shake", true);
				SharedPreUtil.saveBoolean(SysSetActivity.this, "sound", true);
				SharedPreUtil.saveBoolean(SysSetActivity.this, "flash", false);

				((CheckBox) findViewById(R.id.statusbar_set)).setChecked(true);
				((CheckBox) findViewById(R.id.shake_set)).setChecked(true);
				((CheckBox) findViewById(R.id.sound_set)).setChecked(true);
				((CheckBox) findViewById(R.id.flash_set)).setChecked(false);
				// Must follow the saves above, because on enable it reloads the dependent
				// checkboxes from the stored values.
				setNotifyEvanble(true);
				Toast.makeText(SysSetActivity.this, "已恢复为默认设置", Toast.LENGTH_LONG).show();
			} else if (v.getId() == R.id.btn_back) {
				finish();
			} else if (v.getId() == R.id.sms_list) {
				// Opens another instance of this same activity with request code 0.
				Intent intent = new Intent(SysSetActivity.this, SysSetActivity.class);
				startActivityForResult(intent, 0);
			} else if (v.getId() == R.id.exit_con || v.getId() == R.id.exit_curr
					|| v.getId() == R.id.to_set_exit || v.getId() == R.id.exit_set) {
				// Request code 2 gets no handling in onActivityResult; the exit label is refreshed
				// by onStart when this screen returns to the front.
				Intent intent = new Intent(SysSetActivity.this, SetExitActivity.class);
				startActivityForResult(intent, 2);
			} else if (v.getId() == R.id.working_time_setting_text
					|| v.getId() == R.id.working_time_setting
					|| v.getId() == R.id.working_time_setting_iamge
					|| v.getId() == R.id.working_time_setting_content) {
				// The time dialog is opened through handler message 2, which also dismisses any
				// progress dialog first.
				handler.sendEmptyMessage(2);
			}
		}
	};

	/** 处理结果消息 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Runs for every message, so each message type closes a showing progress dialog before
			// acting.
			dismissProgress();
			// Message 0 is sent by the clearCache worker thread once clearing has finished.
			if (msg.what == 0) {
				Toast.makeText(SysSetActivity.this, "清除数据完毕！", Toast.LENGTH_SHORT).show();
			} else if (msg.what == 1) {
				Toast.makeText(SysSetActivity.this, "系统已经恢复到默认状态！", Toast.LENGTH_SHORT).show();
			} else if (msg.what == 2) {
				// The dialog writes the chosen "HH:mm-HH:mm" range back into this same label.
				TextView time = (TextView) findViewById(R.id.working_time_setting_content);
				showTimeDialog(time);
			}
		}
	};

	/**
	 * 消息源 被动处理消息
	 */
	private IModelTaskEvent handMsgSourceResult = new IModelTaskEvent() {
		// A failed load only closes the wait dialog; the list stays hidden and datas keeps its
		// previous contents.
		@Override
		public void OnModelError(Object aSender) {
			if (waitProgress != null) {
				waitProgress.dismiss();
			}
		}

		@Override
		public void OnModelResult(Object aSender, byte[] aData) {
			if (waitProgress != null) {
				waitProgress.dismiss();
			}

			try {
				TreeNodes nodes = new TreeNodes();
				// Parses the raw reply bytes; a parse failure lands in one of the catch blocks
				// below as a toast.
				nodes.Byte2Nodes(aData);
				String errCode = nodes.getTreeNode("ecity.result.rspcode");
				// Code "0" means success; any other code shows the server's rspdesc text instead.
				if (errCode.equals("0")) {
					// Each child named "data" under usrdatalist becomes one SmsSource; children
					// with other names are skipped.
					TreeNode mRootNode = nodes
							.returnTreeNode("ecity.svccont.usrcfginfo.usrdatalist");
					int size = mRootNode.getSubNodes().size();
					// A fresh list replaces any items from an earlier reply.
					datas = new ArrayList<SmsSource>(size);
					datas.clear();
					for (int i = 0; i < size; i++) {
						TreeNode node = mRootNode.getSubNodes().getTreeNode(i);
						if (node.getName().equals("data")) {
							int len = node.getSubNodes().size();
							SmsSource smsSource = new SmsSource();
							// Copies the recognised sub-nodes; an absent sub-node leaves that
							// field unset. The "cfgcnname" value is stored through setCfgenname.
							for (int j = 0; j < len; j++) {
								TreeNode subNode = node.getSubNodes().getTreeNode(j);
								if ("cfgid".equals(subNode.getName())) {
									smsSource.setCfgid(subNode.getValue());
								} else if ("cfgcnname".equals(subNode.getName())) {
									smsSource.setCfgenname(subNode.getValue());
								} else if ("cfgdisc".equals(subNode.getName())) {
									smsSource.setCfgdisc(subNode.getValue());
								} else if ("cfgvalue".equals(subNode.getName())) {
									smsSource.setCfgvalue(subNode.getValue());
								}
							}

							String cfgid = smsSource.getCfgid();

							// Items with cfgid 100060 or 100062 are left out of the list.
							if (cfgid != "100060" && !cfgid.equals("100060")
									&& !cfgid.equals("100062") && cfgid != "100062") {
								datas.add(smsSource);
							}
						}
					}
					// Visibility is only ever switched on here, while the adapter is set even when
					// the list is empty.
					if (datas.size() > 0) {
						smsSourceList.setVisibility(View.VISIBLE);
					}
					smsSourceList.setAdapter(new SmsSourceAdapter());

				} else {
					String errMsg = nodes.getTreeNode("ecity.result.rspdesc");
					Toast.makeText(SysSetActivity.this, errMsg, Toast.LENGTH_LONG)
							.show();
				}
			} catch (IOException e) {
				Toast.makeText(SysSetActivity.this, "连接服务器异常", Toast.LENGTH_LONG).show();
			} catch (XmlPullParserException e) {
				Toast.makeText(SysSetActivity.this, "服务器响应数据错误", Toast.LENGTH_LONG)
						.show();
			}

		}
	};

	/**
	 * Callbacks for the save request. Every failure path, whether transport error, non-zero code
	 * or parse exception, calls revertSubscibe to undo the local toggle of pendingSource.
	 */
	private IModelTaskEvent handMsgSourceResults = new IModelTaskEvent() {
		@Override
		public void OnModelError(Object aSender) {
			if (waitProgress != null) {
				waitProgress.dismiss();
			}
			revertSubscibe();
		}

		@Override
		public void OnModelResult(Object aSender, byte[] aData) {
			if (waitProgress != null) {
				waitProgress.dismiss();
			}
			try {
				TreeNodes nodes = new TreeNodes();
				nodes.Byte2Nodes(aData);
				String errCode = nodes.getTreeNode("ecity.result.rspcode");
				if (errCode.equals("0")) {
					// On success pendingSource is kept and the local value stays as toggled.
					sesultsl = "0";
				} else {
					String errMsg = nodes.getTreeNode("ecity.result.rspdesc");
					Toast.makeText(SysSetActivity.this, errMsg, Toast.LENGTH_LONG)
							.show();
					revertSubscibe();
				}
			} catch (IOException e) {
				Toast.makeText(SysSetActivity.this, "连接服务器异常", Toast.LENGTH_LONG).show();
				revertSubscibe();
			} catch (XmlPullParserException e) {
				Toast.makeText(SysSetActivity.this, "服务器响应数据错误", Toast.LENGTH_LONG)
						.show();
				revertSubscibe();
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sys_set_new);

		((TextView) findViewById(R.id.textView1)).setText("系统设置");

		findViewById(R.id.logoimageview).setVisibility(View.GONE);
		findViewById(R.id.btn_back).setOnClickListener(click);

		findViewById(R.id.subscibe_set).setOnClickListener(click);
		findViewById(R.id.subscibe_con).setOnClickListener(click);
		//工作台对应企业超出工作台时间不推消息设置
		findViewById(R.id.working_time_setting).setOnClickListener(click);
		findViewById(R.id.working_time_setting_text).setOnClickListener(click);
		findViewById(R.id.working_time_setting_iamge).setOnClickListener(click);
		// The label starts with the stored working-hours range joined by "-".
		TextView time = (TextView) findViewById(R.id.working_time_setting_content);
		time.setOnClickListener(click);
		//通过工作台应用页面设置的工作时间更新文字
		String startTime = SharedPreUtil.getWorkStartTime(SysSetActivity.this);
		String entTime = SharedPreUtil.getWorkEntTime(SysSetActivity.this);
		time.setText(startTime + "-" + entTime);

		findViewById(R.id.clear_alter).setOnClickListener(click);
		findViewById(R.id.clear_cache).setOnClickListener(click);
		findViewById(R.id.clear_set).setOnClickListener(click);

		findViewById(R.id.exit_con).setOnClickListener(click);
		findViewById(R.id.exit_set).setOnClickListener(click);
		findViewById(R.id.to_set_exit).setOnClickListener(click);
		findViewById(R.id.exit_curr).setOnClickListener(click);

		findViewById(R.id.lock_con).setOnClickListener(click);
		findViewById(R.id.lock_alert).setOnClickListener(click);
		CheckBox lockSet = ((CheckBox) findViewById(R.id.lock_set));
		// The lock checkbox mirrors the stored lock flag rather than whether the service is
		// running.
		lockSet.setChecked(SharedPreUtil.isLockScreen(SysSetActivity.this));
		lockSet.setOnClickListener(click);

		CheckBox notifyBar = ((CheckBox) findViewById(R.id.statusbar_set));
		notifyBar.setOnClickListener(click);
		notifyBar.setChecked(SharedPreUtil.getBoolean(SysSetActivity.this,
				"notify_bar", true));

		CheckBox shake = ((CheckBox) findViewById(R.id.shake_set));
		shake.setOnClickListener(click);
		shake.setChecked(SharedPreUtil.getBoolean(SysSetActivity.this, "shake", true));

		CheckBox sound = ((CheckBox) findViewById(R.id.sound_set));
		sound.setOnClickListener(click);
		sound.setChecked(SharedPreUtil.getBoolean(SysSetActivity.this, "sound", true));

		CheckBox flash = ((CheckBox) findViewById(R.id.flash_set));
		flash.setOnClickListener(click);
		flash.setChecked(SharedPreUtil.getBoolean(SysSetActivity.this, "flash", false));
		// Called after all four checkboxes are loaded. With the notify bar off, it also unchecks
		// the other three on screen without changing their stored values.
		setNotifyEvanble(notifyBar.isChecked());

		smsSourceList = (ListLayout) findViewById(R.id.smssources);
		// Starts loading the SMS settings; the reply is handled by handMsgSourceResult.
		ModelTask task = new ModelTask();
		BaseService service = new SmsSettingsService(this);
		task.setModelTaskEvent(handMsgSourceResult);
		task.execute(service);
	}

	/**
	 * 界面弹出时
	 */
	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every return to the front, so a choice made in SetExitActivity shows without
		// recreating the screen.
		initEexitModel();
	}

	/** 加载退出方式 */
	private void initEexitModel() {
		TextView currExit = (TextView) findViewById(R.id.exit_curr);
		int model = SharedPreUtil.getExitModel(SysSetActivity.this);

		// Stored models 0 to 3 map to labels; any other value leaves the label text unchanged.
		switch (model) {
		case 0:
			currExit.setText("退出客户端");
			break;
		case 1:
			currExit.setText("每次都询问我");
			break;
		case 2:
			currExit.setText("隐藏到后台");
			break;
		case 3:
			currExit.setText("注销");
			break;
		}
		currExit.postInvalidate();
	}

	/**
	 * 设置是否启用通知相关checkbox
	 * 
	 * @param enable
	 */
	private void setNotifyEvanble(boolean enable) {
		// Each of shake, sound and flash has three views, and all of them are enabled or disabled
		// together.
		findViewById(R.id.shake_set).setEnabled(enable);
		findViewById(R.id.shake_con).setEnabled(enable);
		findViewById(R.id.shake).setEnabled(enable);

		findViewById(R.id.sound_set).setEnabled(enable);
		findViewById(R.id.sound_con).setEnabled(enable);
		findViewById(R.id.sound).setEnabled(enable);

		findViewById(R.id.flash_set).setEnabled(enable);
		findViewById(R.id.flash_con).setEnabled(enable);
		findViewById(R.id.flash).setEnabled(enable);

		// Disabling only unchecks the boxes on screen. Stored values are kept, so enabling again
		// restores them from preferences.
		if (!enable) {
			((CheckBox) findViewById(R.id.shake_set)).setChecked(enable);
			((CheckBox) findViewById(R.id.sound_set)).setChecked(enable);
			((CheckBox) findViewById(R.id.flash_set)).setChecked(enable);
		} else {
			((CheckBox) findViewById(R.id.shake_set)).setChecked(SharedPreUtil
					.getBoolean(SysSetActivity.this, "shake", true));
			((CheckBox) findViewById(R.id.sound_set)).setChecked(SharedPreUtil
					.getBoolean(SysSetActivity.this, "sound", true));
			((CheckBox) findViewById(R.id.flash_set)).setChecked(SharedPreUtil
					.getBoolean(SysSetActivity.this, "flash", false));
		}
	}

	// 设置开屏密码
	public void setScreenPwd(View v) {
		// Opens the password screen with "setpwd" set to true, and expects no result.
		Intent intent = new Intent(SysSetActivity.this, LockScreenPwdActivity.class);
		intent.putExtra("setpwd", true);
		startActivity(intent);
	}

	// 设置锁屏是否显示
	public void setLockScreen(View v) {
		boolean islock = SharedPreUtil.isLockScreen(SysSetActivity.this);
		CheckBox lock = ((CheckBox) findViewById(R.id.lock_set));
		// 未开启时清空密码并进入设置开屏密码界面

		if (!islock) {
			// The password is emptied before the password screen opens. That lets onActivityResult
			// treat a still-empty password as "no password was set" and undo the switch.
			SharedPreUtil.setLockScreenPwd(SysSetActivity.this, "");
			startActivityForResult(new Intent(SysSetActivity.this,
					LockScreenPwdActivity.class), 1);
		} else {// 已开启时关闭锁屏服务
			stopService(new Intent(this, LockScreenService.class));
		}
		// The flag flips right away, before the password screen returns; onActivityResult may flip
		// it back.
		lock.setChecked(!islock);
		SharedPreUtil.saveBoolean(SysSetActivity.this, "lock_screen", !islock);

	}

	/**
	 * 状态栏通知
	 * 
	 * @param v
	 */
	public void setNotifyBar(View v) {
		CheckBox notifyBar = ((CheckBox) findViewById(R.id.statusbar_set));
		// Flips the checkbox in code instead of reading a click on it, then stores the new state
		// and applies it to the dependent controls.
		notifyBar.setChecked(!notifyBar.isChecked());
		SharedPreUtil.saveBoolean(SysSetActivity.this, "notify_bar",
				notifyBar.isChecked());
		setNotifyEvanble(notifyBar.isChecked()); // 是否启用checkbox
	}

	/**
	 * 震动
	 * 
	 * @param v
	 */
	public void setShake(View v) {
		CheckBox shake = ((CheckBox) findViewById(R.id.shake_set));
		// Same flip-then-store pattern as setNotifyBar, without any dependent controls.
		shake.setChecked(!shake.isChecked());
		SharedPreUtil.saveBoolean(SysSetActivity.this, "shake", shake.isChecked());
	}

	/**
	 * 响铃
	 * 
	 * @param v
	 */
	public void setSound(View v) {
		CheckBox sound = ((CheckBox) findViewById(R.id.sound_set));
		// Flips and stores the sound setting.
		sound.setChecked(!sound.isChecked());
		SharedPreUtil.saveBoolean(SysSetActivity.this, "sound", sound.isChecked());
	}

	/**
	 * 闪灯
	 * 
	 * @param v
	 */
	public void setFlash(View v) {
		CheckBox flash = ((CheckBox) findViewById(R.id.flash_set));
		// Flips and stores the flash setting.
		flash.setChecked(!flash.isChecked());
		SharedPreUtil.saveBoolean(SysSetActivity.this, "flash", flash.isChecked());
	}

	/**
	 * 确认是否清楚缓存
	 */
	private void confirmClearCache() {
		final ConfirmDialog confirmClear = new ConfirmDialog(this);
		// Not cancellable, so the user has to pick one of the two buttons.
		confirmClear.setCancelable(false);
		confirmClear
				.setIcon(R.drawable.dialog_icon_warn)
				.setTitle("清除缓存")
				.setMessage(getString(R.string.clear_data))
				.setConfirmButton("确定", new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The dialog closes before clearCache shows its own progress dialog.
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
	 * 清楚缓存数据
	 */
	private void clearCache() {
		// The progress dialog is shown on the UI thread. The worker thread's message 0 makes the
		// handler dismiss it and show the done toast.
		showProgress("正在清理缓存...");
		new Thread() {
			@Override
			public void run() {
				FileManager.log("<<<清除缓存数据>>>");
				// Clears files, notifications, WebView cache, database contents and download tasks
				// in this order, all off the UI thread.
				FileManager.clearCache();
				Util.cancleNotify(SysSetActivity.this);
				Util.clearWebViewCache(SysSetActivity.this);
				DBHelper.getInstance(SysSetActivity.this).clear(false);
				new DownLoadDbHandler(SysSetActivity.this).clearLoadTask();

				Intent intent = new Intent(SysSetActivity.this, WorkTableActivity.class);
				// CLEAR_TOP returns to an existing WorkTableActivity and removes the activities
				// above it, including this one. The extra "back" is 3.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("back", 3);
				// Posts to the handler because a toast and a dialog dismissal must run on the UI
				// thread.
				handler.sendEmptyMessage(0);
				startActivity(intent);
				// Broadcasts the message-count action so receivers can refresh counts after the
				// data is cleared.
				Intent usrIntent = new Intent(
						"com.seldenia.worktable.action.message.count");
				sendBroadcast(usrIntent);
			} // end run
		}.start();
	}

	private void synSubscibe(SmsSource object) {
		// The wait dialog is created once and reused for later saves.
		if (waitProgress == null) {
			waitProgress = new WaitDialog(this);
		}
		waitProgress.setTitle(promptTxt + "...");
		waitProgress.show();

		ModelTask task = new ModelTask();
		BaseService service = new SmsSettingsSaveService(this);
		((SmsSettingsSaveService) service).setCfgid(object.getCfgid());
		((SmsSettingsSaveService) service).setCfgvalue(object.getCfgvalue());
		// Recorded before the task starts, so both save callbacks can find the item to revert.
		pendingSource = object;
		task.setModelTaskEvent(handMsgSourceResults);
		task.execute(service);

	}

	private void revertSubscibe() {
		if (pendingSource != null) {
			// Undoes the local toggle: "Y" becomes "N", and any other value, including null,
			// becomes "Y". A new adapter then redraws the rows.
			pendingSource.setCfgvalue("Y".equals(pendingSource.getCfgvalue()) ? "N" : "Y");
			pendingSource = null;
			smsSourceList.setAdapter(new SmsSourceAdapter());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 1 comes only from setLockScreen. If the password is still empty, the user left
		// without setting one, so the checkbox and the stored flag are flipped back; for example,
		// enabled (true) becomes false.
		if (requestCode == 1) {
			if ("".equals(SharedPreUtil.getLockScreenPwd(SysSetActivity.this))) {
				CheckBox lock = ((CheckBox) findViewById(R.id.lock_set));
				lock.setChecked(lock.isChecked() ? false : true);
				SharedPreUtil.saveBoolean(SysSetActivity.this, "lock_screen",
						lock.isChecked());
			}
		}
	}

	// 工作台对应企业超出工作台时间不推消息设置
	private void showTimeDialog(final TextView textView) {
		// Inflates the layout holding the start and end pickers for the dialog.
		View taskView = LayoutInflater.from(this).inflate(
				R.layout.work_qygzt_time, null);

		final DateOrTimeDialog time = new DateOrTimeDialog(this, taskView);

		// Both pickers open preset to the stored times, or to 08:00 and 22:00 when nothing is
		// stored.
		final TimePicker startTime = getStartTime(taskView); // 开始时间
		final TimePicker endTime = getEntTimes(taskView); // 结束时间

		// 时间控件确认按钮
		time.setConfirmButton("确认", new OnClickListener() {
			public void onClick(View v) {

				// A start hour after the end hour is rejected, and with equal hours a start minute
				// after the end minute is rejected too.
				if (startTime.getCurrentHour() > endTime.getCurrentHour()
						|| (startTime.getCurrentHour().intValue() == endTime.getCurrentHour().intValue()
								&& startTime.getCurrentMinute() > endTime.getCurrentMinute())) {
					// For example, 09:30 to 09:15 is rejected, while equal start and end times are
					// accepted.
					Toast.makeText(SysSetActivity.this, "请设置正确的时间段", Toast.LENGTH_SHORT).show();
				} else {
					Handler hd1 = new Handler();

					// The formatting runs in a posted Runnable, so it executes after this click
					// handler, including dismiss, has returned.
					hd1.post(new Runnable() {
						public void run() {
							startTime.clearFocus();
							endTime.clearFocus();

							// 开始时间
							String startHour;
							// Values of 9 or less get a leading zero, for example hour 8 and
							// minute 5 give "08" and "05", so the stored text is always five
							// characters.
							if (startTime.getCurrentHour() <= 9) {
								startHour = "0" + startTime.getCurrentHour();
							} else {
								startHour = String.valueOf(startTime.getCurrentHour());
							}
							String startMinute;
							if (startTime.getCurrentMinute() <= 9) {
								startMinute = "0" + startTime.getCurrentMinute();
							} else {
								startMinute = String.valueOf(startTime
										.getCurrentMinute());
							}

							// 结束时间
							String endHour;
							if (endTime.getCurrentHour() <= 9) {
								endHour = "0" + endTime.getCurrentHour();
							} else {
								endHour = String.valueOf(endTime.getCurrentHour());
							}
							String endMinute;
							if (endTime.getCurrentMinute() <= 9) {
								endMinute = "0" + endTime.getCurrentMinute();
							} else {
								endMinute = String.valueOf(endTime.getCurrentMinute());
							}

							// Produces "HH:mm" strings such as "08:05", the exact format that
							// getStartTime and getEntTimes cut apart with substring.
							String StaetTimeString = startHour + ":" + startMinute;
							String EntTimeString = endHour + ":" + endMinute;

							textView.setText(StaetTimeString + "-" + EntTimeString);

							SharedPreUtil.setWorkStartTime(SysSetActivity.this,
									StaetTimeString);
							SharedPreUtil.setWorkEntTime(SysSetActivity.this,
									EntTimeString);

						}
					});

					// 关闭键盘
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					// Hides the keyboard that a picker's text field may have opened, for both
					// pickers, before the dialog closes.
					imm.hideSoftInputFromWindow(startTime.getWindowToken(), 0);
					imm.hideSoftInputFromWindow(endTime.getWindowToken(), 0);

					time.dismiss();

				}

			}
		});
		// 时间控件取消按钮
		time.setCancelButton("取消", new OnClickListener() {
			public void onClick(View v) {
				// 关闭键盘
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				// Cancel only hides the keyboard and closes the dialog; stored times stay
				// unchanged.
				imm.hideSoftInputFromWindow(startTime.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(endTime.getWindowToken(), 0);

				time.dismiss();
			}
		});

		time.show();
	}

	/**
	 * 开始时间
	 * 
	 * @return
	 */
	public TimePicker getStartTime(View taskView) {
		TimePicker timePickers = (TimePicker) taskView
				.findViewById(R.id.start_timepicker);
		// 设置为24小时制
		timePickers.setIs24HourView(true);

		// Falls back to "08:00" when no start time is stored.
		String start = SharedPreUtil.getWorkStartTime(SysSetActivity.this);
		if (start == null || "".equals(start)) {
			start = "08:00";
		}
		// 开始时间 注：时间格式 "08:00"
		String startHour = start.substring(0, 2);
		// Hour is taken from characters 0 to 2 and minute from 3 to 5, so the stored text must be
		// exactly "HH:mm". A value like "9:00" makes parseInt throw on "9:".
		String startMinute = start.substring(3, 5);
		timePickers.setCurrentHour(Integer.parseInt(startHour));
		timePickers.setCurrentMinute(Integer.parseInt(startMinute));

		return timePickers;
	}

	/**
	 * 结束时间
	 * 
	 * @return
	 */
	public TimePicker getEntTimes(View taskView) {
		TimePicker timePickers = (TimePicker) taskView
				.findViewById(R.id.end_timepicker);
		// 设置为24小时制
		timePickers.setIs24HourView(true);
		// Falls back to "22:00" when no end time is stored, then parses it the same fixed-position
		// way.
		String end = SharedPreUtil.getWorkEntTime(SysSetActivity.this);
		if (end == null || "".equals(end)) {
			end = "22:00";
		}
		String endHour = end.substring(0, 2);
		String endMinute = end.substring(3, 5);
		timePickers.setCurrentHour(Integer.parseInt(endHour));
		timePickers.setCurrentMinute(Integer.parseInt(endMinute));

		return timePickers;
	}

	/**
	 * Reads the activity's datas directly, so it must only be set after datas is assigned; getItem
	 * returns just the position.
	 */
	public class SmsSourceAdapter extends LoadTaskItemAdapter {

		/**
		 * Label texts reused as scratch values and reassigned on every getView call.
		 */
		private String cfgenName;

		private String description;

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public void chanageSubscibe(int position) {

			datas.get(position);

			// Redraws every row from the current cfgvalue values in datas.
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			// A new row view is inflated on each call; convertView is not used.
			View v = inflater.inflate(R.layout.msg_source_batch_items, null);
			final CheckBox cb = (CheckBox) v.findViewById(R.id.item);

			TextView tv = (TextView) v.findViewById(R.id.subscibe_alter);
			TextView tv1 = (TextView) v.findViewById(R.id.subscibe_alter1);
			// The position is stored as a string tag and parsed back in the click handler to index
			// datas.
			cb.setTag(String.valueOf(position));
			// Id 100063 gets the instant-push labels; every other id gets the SMS-reminder labels.
			if (datas.get(position).getCfgid().equals("100063")) {

				cfgenName = "消息即时推送";
				description = "允许/禁止服务器通过短信激活手机客户端接收最新消息";
			} else {
				cfgenName = "接收新消息提醒短信";
				description = "允许/禁止服务器通过短信提醒用户启动客户端接收最新消息";
			}

			tv.setText((description));
			tv1.setText(cfgenName);
			cb.setOnClickListener((new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The prompt depends on the new checked state and the item's id, giving four
					// possible titles.
					if (cb.isChecked()) {
						if (datas.get(Integer.parseInt(cb.getTag().toString()))
								.getCfgid().equals("100063")) {
							promptTxt = "正在设置消息即时推送";
						} else {
							promptTxt = "正在开通新消息提醒短信";
						}
					} else {
						if (datas.get(Integer.parseInt(cb.getTag().toString()))
								.getCfgid().equals("100063")) {
							promptTxt = "正在关闭消息即时推送";
						} else {
							promptTxt = "正在关闭新消息提醒短信";
						}
					}
					// Sends the clicked item's current cfgvalue to the server and records it as
					// pendingSource.
					synSubscibe(datas.get(Integer.parseInt(cb.getTag().toString())));
					if (sesultsl == "0") {
						if ("Y"
								.equals(datas.get(
										Integer.parseInt(cb.getTag().toString()))
										.getCfgvalue())) {
							datas.get(Integer.parseInt(cb.getTag().toString()))
									.setCfgvalue("N");
						} else {
							datas.get(Integer.parseInt(cb.getTag().toString()))
									.setCfgvalue("Y");
						}
					} else {
						if ("N"
								.equals(datas.get(
										Integer.parseInt(cb.getTag().toString()))
										.getCfgvalue())) {
							datas.get(Integer.parseInt(cb.getTag().toString()))
									.setCfgvalue("Y");
						} else {
							datas.get(Integer.parseInt(cb.getTag().toString()))
									.setCfgvalue("N");
						}
					}

					// Redraws the rows and resets sesultsl, so the next click starts from "".
					chanageSubscibe(Integer.parseInt(cb.getTag().toString()));
					sesultsl = "";

				}
			}));

			// Checked only for "Y"; any other value, including null, shows unchecked.
			if ("Y".equals(datas.get(position).getCfgvalue())) {
				cb.setChecked(true);
			} else {
				cb.setChecked(false);
			}

			// The last row hides its gap_line.
			if (position == datas.size() - 1) {
				View view = v.findViewById(R.id.gap_line);
				view.setVisibility(View.GONE);
			}
			return v;
		}
	}
}
