/*
 * Shows a four-digit password screen over the system keyguard and unlocks once the digits match
 * the stored lock-screen password, then resumes whatever notification launched it. Each digit box
 * moves focus forward when filled and back on delete, and the last box's watcher joins all four
 * and compares them. When the launching intent carries notify, the message named by _id is looked
 * up and opened; otherwise the work table is opened. onNewIntent merges fresh notification extras
 * into the current intent so that this check sees them. LOCK_SCREEN is set in onStart and cleared
 * in finish and onDestroy.
 */
package com.seldenia.worktable;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.seldenia.wcity.activity.LockScreenService;
import com.seldenia.wcity.activity.LoginActivity;
import com.seldenia.wcity.util.SharedPreUtil;
import com.seldenia.worktable.data.ClientMessage;
import com.seldenia.worktable.db.DBHelper;
import com.seldenia.worktable.model.Client;

public class LockScreenActivity extends BaseActivity {
	/** LOCK_SCREEN 记录手机是否处于锁屏状态 */
	public static boolean LOCK_SCREEN = false;
	private EditText pwd0;
	private EditText pwd1;
	private EditText pwd2;
	private EditText pwd3;

	private TextView errAlert;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// These two flags let the window show above the keyguard and dismiss it.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		setContentView(R.layout.lock_screen);
		init();
	}

	private void init() {
		errAlert = (TextView) findViewById(R.id.error_alert);
		findViewById(R.id.btn_back).setVisibility(View.GONE);
		((TextView) findViewById(R.id.textView1)).setText("输入密码");
		// The title bar's city button is reused as the exit button, with its own background.
		Button exit = (Button) findViewById(R.id.btn_city);
		exit.setBackgroundResource(R.drawable.gzt_icon_tcs);
		exit.setVisibility(View.VISIBLE);
		exit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				confirmExitDialog();
			}
		});
		findViewById(R.id.relogin).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Opens login with resetscreenpwd set, letting the user log in again
						// instead of entering the digits.
						Intent intent = new Intent(LockScreenActivity.this,
								LoginActivity.class);
						intent.putExtra("resetscreenpwd", true);
						startActivity(intent);
					}
				});
		pwd0 = (EditText) findViewById(R.id.pwd_0);
		pwd1 = (EditText) findViewById(R.id.pwd_1);
		pwd2 = (EditText) findViewById(R.id.pwd_2);
		pwd3 = (EditText) findViewById(R.id.pwd_3);
		pwd0.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2,
					int arg3) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int arg1, int arg2,
					int arg3) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The non-empty guard keeps the setText("") calls of a failed attempt from moving
				// focus forward.
				if (s != null && !"".equals(s.toString())) {
					pwd1.requestFocus();
				}
			}
		});
		pwd1.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View arg0, int keyCode, KeyEvent event) {
				// Delete moves focus back one box; returning false lets the key event continue to
				// normal handling.
				if (keyCode == KeyEvent.KEYCODE_DEL
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					pwd0.requestFocus();
				}
				return false;
			}
		});
		pwd1.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2,
					int arg3) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int arg1, int arg2,
					int arg3) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s != null && !"".equals(s.toString())) {
					pwd2.requestFocus();
				}
			}
		});
		pwd2.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View arg0, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_DEL
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					pwd1.requestFocus();
				}
				return false;
			}
		});
		pwd2.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2,
					int arg3) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int arg1, int arg2,
					int arg3) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s != null && !"".equals(s.toString())) {
					pwd3.requestFocus();
				}
			}
		});
		pwd3.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View arg0, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_DEL
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					pwd2.requestFocus();
				}
				return false;
			}
		});
		pwd3.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2,
					int arg3) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int arg1, int arg2,
					int arg3) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Empty text, as set after a wrong password, is ignored, so clearing the boxes
				// does not trigger a check.
				if (s != null && !"".equals(s.toString())) {
					// Concatenates the four boxes, e.g. 1, 2, 3 and 4 become "1234", and compares
					// the result with the stored lock-screen password.
					String pwd = pwd0.getText() + pwd1.getText().toString()
							+ pwd2.getText().toString()
							+ pwd3.getText().toString();
					if (pwd.equals(SharedPreUtil
							.getLockScreenPwd(LockScreenActivity.this))) {
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(pwd3.getWindowToken(), 0);

						Intent intent = getIntent();
						// Only a launch from a notification opens anything further: with _id, the
						// stored message; otherwise, the work table with notify and the siappid
						// extra.
						if (intent.getBooleanExtra("notify", false)) {
							if (intent.getStringExtra("_id") != null)
								openMsgDetail(intent);
							else {
								Intent msgCenter = new Intent(
										LockScreenActivity.this,
										WorkTableActivity.class);
								msgCenter.putExtra("notify", true);
								msgCenter.putExtra("siappid",
										intent.getStringExtra("siappid"));
								startActivityForResult(msgCenter, 0);
								Client.ISSTART=true;
							}

							NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
							// Cancels the notification posted under the app_name id.
							manager.cancel(R.string.app_name);
						}
						// LockScreenService is started on every successful unlock, whether or not
						// a notification was pending.
						startService(new Intent(LockScreenActivity.this,
								LockScreenService.class));
						LockScreenActivity.this.finish();
					} else {
						// A wrong password shows the error, clears all four boxes and returns
						// focus to the first.
						errAlert.setText("密码错误，请重新输入");
						errAlert.setVisibility(View.VISIBLE);
						pwd0.setText("");
						pwd1.setText("");
						pwd2.setText("");
						pwd3.setText("");
						pwd0.requestFocus();
					}
				}
			}
		});
	}

	// 转义双引号，避免拼接进查询条件的值破坏语句
	private static String escape(String value) {
		return value == null ? null : value.replace("\"", "\"\"");
	}

	/**
	 * Matches a stored message by _id alone, or else by number, ecid, ecserpid, fuctionid, msgid,
	 * msgtype and siappid together. Each value is quoted and its double quotes doubled, e.g. ab"c
	 * becomes _id="ab""c".
	 */
	private void openMsgDetail(Intent intent) {
		StringBuffer where = new StringBuffer();
		// 设置查找条件
		if (intent.getStringExtra("_id") != null)
			where.append("_id" + "=\""
					+ escape(intent.getStringExtra("_id"))).append("\"");
		else {
			where.append("number" + "=\""
					+ escape(intent.getStringExtra("number"))).append(
					"\" and ");
			where.append("ecid" + "=\""
					+ escape(intent.getStringExtra("ecid"))).append(
					"\" and ");
			where.append("ecserpid" + "=\""
					+ escape(intent.getStringExtra("ecserpid"))).append(
					"\" and ");
			where.append("fuctionid" + "=\""
					+ escape(intent.getStringExtra("fuctionid"))).append(
					"\" and ");
			where.append("msgid" + "=\""
					+ escape(intent.getStringExtra("msgid"))).append("\" and ");
			where.append("msgtype" + "=\""
					+ escape(intent.getStringExtra("msgtype"))).append(
					"\" and ");
			where.append("siappid" + "=\""
					+ escape(intent.getStringExtra("siappid"))).append("\"");
		}
		ClientMessage msg = DBHelper.getInstance(this).getMsgByWhere(
				where.toString());
		// A found message opens in WorkTableWebviewActivity with its fields as extras, is marked
		// read by setting bak1 to 1, and triggers an unread-count broadcast.
		if (msg != null) {
			// 已经存在于数据库
			Intent intent1 = new Intent(this, WorkTableWebviewActivity.class);
			intent1.putExtra("_id", msg._id);
			intent1.putExtra("notify", getIntent()
					.getBooleanExtra("notify", false));
			intent1.putExtra("ecid", msg.ecid);
			intent1.putExtra("name", msg.siappname);
			intent1.putExtra("bak2", msg.comment);
			intent1.putExtra("siappid", msg.siappid);
			intent1.putExtra("msgtype", msg.msgtype);
			intent1.putExtra("ecserpid", msg.ecserpid);
			intent1.putExtra("fuctionid", msg.fuctionid);
			intent1.putExtra("bak4",
					msg.msgdatadir);
			intent1.putExtra("msgproctype", msg.msgproctype);
			// pagedata is added only when the message has data.
			if (msg.msgdata != null)
				intent1.putExtra("pagedata",
						msg.msgdata);
			intent1.putExtra("userMsgTable", "userMsgTable");
			startActivity(intent1);
			Client.ISSTART=true;
			// _id is appended to the update without quotes.
			StringBuffer sql = new StringBuffer();
			sql.append("update ").append("userMsgTable").append(" set ")
					.append("bak1").append("=\"1")
					.append("\" where _id=").append(msg._id);
			DBHelper.getInstance(this).execSQL(sql.toString());

			// 发送未读消息数量的广播
			Intent unReadCount = new Intent(
					"com.seldenia.worktable.action.message.count");
			sendBroadcast(unReadCount);
		} else {
			// 数据库中没有查找到此消息，现在没有该消息，提示并打开消息中心
			Toast.makeText(this, "无法打开新消息，未找到新消息", Toast.LENGTH_LONG).show();
			// With no matching message, the work table opens instead, carrying siappid when the
			// current intent has one.
			Intent intent1 = new Intent(this, WorkTableActivity.class);
			if (getIntent().getStringExtra("siappid") != null)
				intent1.putExtra("siappid", getIntent().getStringExtra(
						"siappid"));
			startActivityForResult(intent1, 0);
			Client.ISSTART=true;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent.getBooleanExtra("notify", false)) {
			getIntent().putExtra("notify", true);
			if (intent.getStringExtra("_id") != null)
				getIntent().putExtra("_id",
						intent.getStringExtra("_id"));
			else
				getIntent().removeExtra("_id");
			if (intent.getStringExtra("siappid") != null)
				LockScreenActivity.this.getIntent().putExtra(
						"siappid",
						intent.getStringExtra("siappid"));
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and routed to exit(), so it does not just close this screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	};

	@Override
	protected void onStart() {
		super.onStart();
		LOCK_SCREEN = true;
		// Starting the lock screen also drops the stored lock-screen time.
		SharedPreUtil.removeLockScreenTime(this);
	}

	@Override
	public void finish() {
		// The flag is cleared in both finish and onDestroy, so it drops as soon as finishing
		// starts and also when the activity is destroyed without finish.
		super.finish();
		LOCK_SCREEN = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LOCK_SCREEN = false;
	}
}
