/*
 * Shows the account management menu for the current user and carries out the chosen action:
 * resetting the service password, switching enterprise, logging out, toggling auto login or
 * restoring default settings. onCreate picks one of two parallel sets of labels, icons and
 * descriptions, depending on how many enterprise records the phone number has. SetItemAdapter
 * renders these as rows tagged with their icon resource, and the click listener dispatches on that
 * tag, so actions don't depend on row position. The auto-login description lives in itemDes at
 * autoLoginIndex and is rewritten whenever the stored flag changes.
 */
package com.seldenia.worktable;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.seldenia.system.common.FileManager;
import com.seldenia.wcity.ui.dialog.AlertDialog;
import com.seldenia.wcity.ui.dialog.ConfirmDialog;
import com.seldenia.wcity.util.SharedPreUtil;
import com.seldenia.wcity.util.Util;
import com.seldenia.worktable.data.ECInfo;
import com.seldenia.worktable.db.DBHelper;
import com.seldenia.worktable.download.DownLoadDbHandler;
import com.seldenia.worktable.model.UserInfo;

import java.util.ArrayList;

public class AccountManagementActivity extends BaseActivity {

	/**
	 * itemTxts, itemIcons and itemDes are parallel arrays indexed by row position. itemIcons and
	 * itemDes must hold at least as many entries as itemTxts, because getCount uses its length.
	 */
	private String[] itemTxts;
	private int[] itemIcons;
	private String[] itemDes;
	private SetItemAdapter adapter;
	private ArrayList<ECInfo> ecinfos;
	/**
	 * Row position of the auto-login entry, used to rewrite its description; it matches where
	 * set_auto_login sits in itemIcons.
	 */
	private int autoLoginIndex;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qygzt_account_management);
		ecinfos = DBHelper.getInstance(this).getUserECByPhone(
				UserInfo.getInstance().getPhone());
		// More than one enterprise record adds the switch-enterprise row, giving five icons with
		// auto login at index 3. Otherwise there are four icons with auto login at index 2, and a
		// null list also takes this shorter layout.
		if (ecinfos != null && ecinfos.size() > 1) {
			itemTxts = getResources()
					.getStringArray(R.array.manager_account_items_1);
			itemIcons = new int[] { R.drawable.reset_pwd,
					R.drawable.chanage_ec, R.drawable.logout,
					R.drawable.set_auto_login, R.drawable.recover_default };
		
			itemDes = getResources().getStringArray(R.array.manager_account_desc_1);
			autoLoginIndex=3;
			} else {
			itemTxts = getResources()
					.getStringArray(R.array.manager_account_items_2);
			itemIcons = new int[] { R.drawable.reset_pwd,
					R.drawable.logout, R.drawable.set_auto_login,R.drawable.recover_default };
			itemDes = getResources().getStringArray(R.array.manager_account_desc_2);
			autoLoginIndex=2;
		}
		// The auto-login row's description reflects the stored flag: the cancel text when auto
		// login is on, the set text when it is off.
		if(SharedPreUtil.checkAutoLogin(this))
			itemDes[autoLoginIndex]="取消自动登录";
		else
			itemDes[autoLoginIndex]="设置自动登录";
		findViewById(R.id.logoimageview).setVisibility(View.GONE);
		((TextView) findViewById(R.id.textView1)).setText("账户管理");
		((TextView) findViewById(R.id.account)).setText(getString(
				R.string.current_account,
				SharedPreUtil.getUserNumber(this)));
		findViewById(R.id.btn_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						AccountManagementActivity.this.finish();
					}
				});

		adapter = new SetItemAdapter();
		ListView view = (ListView) findViewById(R.id.manage_list);
		view.setAdapter(adapter);
		view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tag is the row's icon resource id set in getView, so dispatch follows the
				// action, not the position; the change-enterprise row only exists in the five-row
				// layout.
				int action = (Integer) view.getTag();
				if (action == R.drawable.logout) {// 注销
					confirmLogout();
				} else if (action == R.drawable.reset_pwd) {// 重置密码
					setPassword();
				} else if (action == R.drawable.chanage_ec) {// 切换企业
					showCheckECDialog(ecinfos);
				} else if (action == R.drawable.recover_default) {// 恢复默认
					confirmReset();
				}else if(action==R.drawable.set_auto_login){
					setAutoLogin();
				}
			}

		});
	}
	/**
	 * Shows the current auto-login description as the confirmation message, and on confirm inverts
	 * the stored flag.
	 */
	private void setAutoLogin() {
		final ConfirmDialog confirmAutoLogin = new ConfirmDialog(this);
		confirmAutoLogin.setIcon(R.drawable.dialog_icon_warn).setTitle("自动登录")
		.setMessage(itemDes[autoLoginIndex]).setConfirmButton("确定", 
		new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				confirmAutoLogin.dismiss();
				SharedPreUtil.saveAutoLogin(AccountManagementActivity.this, !SharedPreUtil.checkAutoLogin(AccountManagementActivity.this));
				// The toast reads itemDes before initItemDes0 rewrites it, so it names the action
				// just performed, e.g. the set text followed by success when turning auto login
				// on.
				Toast.makeText(AccountManagementActivity.this, itemDes[autoLoginIndex]+"成功", Toast.LENGTH_SHORT).show();
				initItemDes0();
			}
		}).setCancelButton("取消", new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				confirmAutoLogin.dismiss();
			}
		});
	}

	/**
	 * Recomputes the auto-login description from the stored flag and refreshes the list; the null
	 * check covers a call made before the adapter exists.
	 */
	private void initItemDes0() {
		if(SharedPreUtil.checkAutoLogin(this))
			itemDes[autoLoginIndex]="取消自动登录";
		else
			itemDes[autoLoginIndex]="设置自动登录";
		if(null != adapter) adapter.notifyDataSetChanged();
	}

	private void setPassword() {
		// 上次登录方式为 5 时不能在此重置服务密码，只给出提示
		if (SharedPreUtil.getUserPreviouesLoginModel(this) == 5) {
			new AlertDialog(this).setIcon(R.drawable.dialog_icon_warn)
					.setTitle("重置服务密码")
					.setMessage(getString(R.string.retrieve_service_pwd))
					.setConfirmButton(null, null);
		} else {
			startActivityForResult(new Intent(this, ModifyPwdActivity.class), 0);
		}
	}

	// 恢复默认设置
	private void confirmReset() {
		final ConfirmDialog confirmReset = new ConfirmDialog(this);
		confirmReset.setCancelable(true);
		confirmReset.setIcon(R.drawable.dialog_icon_warn).setTitle("恢复默认设置")
				.setMessage(getString(R.string.reset_sys))
				.setConfirmButton("确定",
						new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								confirmReset.dismiss();
								reset();
							}
						}).setCancelButton("取消",
						new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								confirmReset.dismiss();
							}
						});
	}

	/**
	 * Created while the activity is constructed, so messages posted from the reset worker run
	 * dismissProgress and the toasts on that thread; what 1 signals that the reset is finished.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			dismissProgress();
			if (msg.what == 0) {
				Toast.makeText(AccountManagementActivity.this, "清除数据完毕！",
						Toast.LENGTH_SHORT).show();
			} else if (msg.what == 1) {
				Toast.makeText(AccountManagementActivity.this, "系统已经恢复到默认状态！",
						Toast.LENGTH_SHORT).show();
			}
		}

	};

	// 重置系统到默认状态
	private void reset() {
		// Any exception from showing the progress dialog is swallowed, so the reset still runs.
		try {
			showProgress("正在恢复系统默认设置...");
		} catch (Exception e) {
		}
		// On a worker thread, clears notifications, the WebView cache, stored credentials and
		// auto-login state, the database, pending downloads and the lock and work-time keys. It
		// then sets the notify bar, shake, sound and flash preferences back to true.
		new Thread() {
			@Override
			public void run() {
				FileManager.log("<<<系统恢复到默认状态>>>");
				Util.cancleNotify(AccountManagementActivity.this);
				Util.clearWebViewCache(AccountManagementActivity.this);
				SharedPreUtil.savePwd(AccountManagementActivity.this, true);
				SharedPreUtil
						.removeAutoLogin(AccountManagementActivity.this);
				DBHelper.getInstance(AccountManagementActivity.this).clear(true);
				// Auto login is first removed and then saved as false after the database clear, so
				// the flag ends explicitly off.
				SharedPreUtil.saveAutoLogin(AccountManagementActivity.this,
						false);
				new DownLoadDbHandler(AccountManagementActivity.this).clearLoadTask();
				SharedPreUtil.remove(AccountManagementActivity.this,
						"lock_screen");
				SharedPreUtil.remove(AccountManagementActivity.this,
						"work_ent_time");
				SharedPreUtil.remove(AccountManagementActivity.this,
						"exit_model");
				SharedPreUtil.remove(AccountManagementActivity.this,
						"work_start_time");
				SharedPreUtil.saveBoolean(AccountManagementActivity.this,
						"notify_bar", true);
				SharedPreUtil.saveBoolean(AccountManagementActivity.this,
						"shake", true);
				SharedPreUtil.saveBoolean(AccountManagementActivity.this,
						"sound", true);
				SharedPreUtil.saveBoolean(AccountManagementActivity.this,
						"flash", true);

				// Returns to the work table with CLEAR_TOP, which drops the activities above it,
				// and with back set to 100. The handler message is posted just before, so the
				// progress dialog closes and the toast shows.
				Intent intent = new Intent(AccountManagementActivity.this,
						WorkTableActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("back", 100);
				handler.sendEmptyMessage(1);
				startActivity(intent);
			}
		}.start();
		// Runs on the calling thread right after the worker starts, without waiting for it.
		FileManager.clearCache();

	}

	/**
	 * Builds each row from the parallel arrays; a new view is inflated on every call instead of
	 * reusing the convert view.
	 */
	class SetItemAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return itemTxts.length;
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int pos, View arg1, ViewGroup arg2) {
			View view = ((LayoutInflater) AccountManagementActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.sys_set_item, null);
			TextView item = (TextView) view.findViewById(R.id.item_txt);
			TextView desc = (TextView) view.findViewById(R.id.item_desc);
			ImageView icon = (ImageView) view.findViewById(R.id.icon);
			item.setText(itemTxts[pos]);
			desc.setText(itemDes[pos]);
			icon.setImageResource(itemIcons[pos]);
			// Only the first row, the reset-password entry in both layouts, keeps its has_child
			// indicator.
			if (pos != 0)
				view.findViewById(R.id.has_child).setVisibility(View.GONE);
			view.setTag(itemIcons[pos]);
			return view;
		}
	}

}
