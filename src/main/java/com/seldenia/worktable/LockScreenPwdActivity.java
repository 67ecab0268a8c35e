/*
 * Collects a four-digit lock-screen PIN through four one-character fields and stores it with
 * SharedPreUtil. onCreate reads the intent flags and the stored PIN to decide whether the old PIN
 * must be checked first. init then wires the fields so focus moves forward on each entry and back
 * on delete. Filling the last field joins all four and advances a small state machine held in
 * checkOldPwd and newPwd: verify the old PIN if required, take the new PIN, then require it again
 * before saving and finishing.
 */
package com.seldenia.worktable;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.seldenia.wcity.activity.LockScreenService;
import com.seldenia.wcity.util.SharedPreUtil;

/**
 * <p>
 * Title:LockScreenPwdActivity
 * </p>
 * <p>
 * Description: 设置锁屏密码窗口
 * </p>
 */
public class LockScreenPwdActivity extends BaseActivity {
	/**
	 * The four digit fields, joined in order pwd0 to pwd3 to build the PIN; each field's watcher
	 * moves focus on to the next one.
	 */
	private EditText pwd0;
	private EditText pwd1;
	private EditText pwd2;
	private EditText pwd3;
	/**
	 * The title prompt changes with the current step; errAlert shows wrong-PIN and mismatch
	 * messages and is hidden again when a step succeeds.
	 */
	private TextView alert;
	private TextView errAlert;
	
	/**
	 * Read from the intent extras; when neither is true, the last branch of pwd3's watcher also
	 * starts LockScreenService on success.
	 */
	private boolean resetScreenPwd;
	private boolean setPwd;
	
	/**
	 * First entry of the new PIN, null until it has been entered once; a mismatching second entry
	 * resets it to null so the pair must be typed again.
	 */
	private String newPwd;
	/**
	 * True while the old PIN still has to be verified; it starts true only when setPwd is set and
	 * a non-empty PIN is already stored, and becomes false after one correct entry.
	 */
	private boolean checkOldPwd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// These flags let the window show over the keyguard and dismiss it, so this screen can
		// appear while the device is locked.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		setContentView(R.layout.lock_screen_pwd);
		/**
		 * 重新设置锁屏密码
		 */
		resetScreenPwd = getIntent().getBooleanExtra("resetscreenpwd", false);
		/**
		 * 设置锁屏密码
		 */
		setPwd = getIntent().getBooleanExtra("setpwd", false);
		String old = SharedPreUtil.getLockScreenPwd(this);
		// With setPwd true but nothing stored there is nothing to verify, so the flow goes
		// straight to entering a new PIN.
		checkOldPwd = setPwd;
		if(old == null || "".equals(old)) checkOldPwd = false;
		init();
	}
	
	private void init() {
		errAlert = (TextView) findViewById(R.id.error_alert);
		alert = (TextView) findViewById(R.id.title);
		// The first prompt follows the same cases as pwd3's watcher: reset asks for a new PIN, set
		// with a stored PIN asks for the old one, and otherwise a first PIN is requested.
		if(resetScreenPwd) {
			alert.setText("输入新密码");
		}else {
			if(setPwd && checkOldPwd) {
				alert.setText("输入旧密码");
			}else {
				alert.setText("输入锁屏密码");
			}
		}
		pwd0 = (EditText) findViewById(R.id.pwd_0);
		pwd1 = (EditText) findViewById(R.id.pwd_1);
		pwd2 = (EditText) findViewById(R.id.pwd_2);
		pwd3 = (EditText) findViewById(R.id.pwd_3);
		pwd0.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// The empty check matters because each step clears the fields with setText(""),
				// which fires this watcher too; without it, clearing would push focus forward.
				if(s != null && !"".equals(s.toString())) {
					pwd1.requestFocus();
				}
			}
		});
		pwd1.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent ke) {
				// Only the key-down of delete is acted on, so one press moves focus back once;
				// returning false leaves the event unconsumed so the field still handles it.
				if(keyCode == KeyEvent.KEYCODE_DEL && ke.getAction() == KeyEvent.ACTION_DOWN) {
					pwd0.requestFocus();
				}
				return false;
			}
		});
		pwd1.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				if(s != null && !"".equals(s.toString())) {
					pwd2.requestFocus();
				}
			}
		});
		pwd2.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent ke) {
				if(keyCode == KeyEvent.KEYCODE_DEL && ke.getAction() == KeyEvent.ACTION_DOWN) {
					pwd1.requestFocus();
				}
				return false;
			}
		});
		pwd2.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				if(s != null && !"".equals(s.toString())) {
					pwd3.requestFocus();
				}
			}
		});
		pwd3.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent ke) {
				if(keyCode == KeyEvent.KEYCODE_DEL && ke.getAction() == KeyEvent.ACTION_DOWN) {
					pwd2.requestFocus();
				}
				return false;
			}
		});
		pwd3.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// Clearing pwd3 also calls this method with empty text, and this check stops that
				// reset from counting as a completed entry.
				if(s != null && !"".equals(s.toString())) {
					// Example: typing 1, 2, 3 and 4 gives v = "1234".
					final String v = new StringBuilder(pwd0.getText().toString())
					.append(pwd1.getText().toString())
					.append(pwd2.getText().toString())
					.append(pwd3.getText().toString()).toString();
					// Set and reset both use the check-then-confirm path; reset never checks the
					// old PIN because checkOldPwd can only start true through setPwd.
					if(setPwd || resetScreenPwd) {	//设置锁屏密码或者重置锁屏密码
						if(checkOldPwd) {	//检查旧密码的可用性
							if(v.equals(SharedPreUtil.getLockScreenPwd(LockScreenPwdActivity.this))) {
								// Each step clears the fields from last to first and puts focus
								// back on pwd0, so the next four digits start fresh.
								pwd3.setText("");
								pwd2.setText("");
								pwd1.setText("");
								pwd0.setText("");
								pwd0.requestFocus();
								checkOldPwd = false;
								errAlert.setVisibility(View.INVISIBLE);
								alert.setText("输入新密码");
							}else {
								pwd3.setText("");
								pwd2.setText("");
								pwd1.setText("");
								pwd0.setText("");
								pwd0.requestFocus();
								errAlert.setText("密码输入错误");
								errAlert.setVisibility(View.VISIBLE);
							}
						}else {	//检查新密码的可用性
							// The first pass stores the entry and asks for it again; the second
							// pass compares the new entry against it.
							if(newPwd == null) {
								newPwd = v;
								pwd3.setText("");
								pwd2.setText("");
								pwd1.setText("");
								pwd0.setText("");
								pwd0.requestFocus();
								errAlert.setVisibility(View.INVISIBLE);
								alert.setText("再一次输入新密码");
							}else {
								if(v.equals(newPwd)) {
									// The soft keyboard is hidden before the PIN is saved and the
									// activity finishes.
									InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							        imm.hideSoftInputFromWindow(pwd3.getWindowToken(), 0);
							        SharedPreUtil.setLockScreenPwd(LockScreenPwdActivity.this, v);
							        Toast.makeText(LockScreenPwdActivity.this, "锁屏密码设置成功", Toast.LENGTH_SHORT).show();
							        finish();
								}else {
									errAlert.setText("两次密码输入不一致，请重新设置");
									errAlert.setVisibility(View.VISIBLE);
									// Clearing newPwd sends the next complete entry back to the
									// first pass.
									newPwd = null;
									pwd3.setText("");
									pwd2.setText("");
									pwd1.setText("");
									pwd0.setText("");
									pwd0.requestFocus();
									alert.setText("输入新密码");
								}
							}
						}
					}else {
						// Runs when neither flag is set. It uses the same two-entry confirmation,
						// but a match also starts LockScreenService.
						if(newPwd == null) {
							newPwd = v;
							pwd3.setText("");
							pwd2.setText("");
							pwd1.setText("");
							pwd0.setText("");
							pwd0.requestFocus();
							errAlert.setVisibility(View.INVISIBLE);
							alert.setText("再一次输入锁屏密码");
						}else {
							if(v.equals(newPwd)) {
							startService(new Intent(LockScreenPwdActivity.this, LockScreenService.class));
							InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					        imm.hideSoftInputFromWindow(pwd3.getWindowToken(), 0);
					        SharedPreUtil.setLockScreenPwd(LockScreenPwdActivity.this, v);
					        Toast.makeText(LockScreenPwdActivity.this, "锁屏功能已经开启", Toast.LENGTH_SHORT).show();
					        finish();
							}else {
								errAlert.setText("两次密码输入不一致，请重新设置");
								errAlert.setVisibility(View.VISIBLE);
								newPwd = null;
								pwd3.setText("");
								pwd2.setText("");
								pwd1.setText("");
								pwd0.setText("");
								pwd0.requestFocus();
								alert.setText("输入新密码");
							}
						}
					}
				}
			}
		});
	}
}
