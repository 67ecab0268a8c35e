/*
 * Lets the user change a password after proving control of the phone number with a one-time code.
 * Tapping the code button asks the server for an SMS code. When the reply code is zero, a
 * countdown starts: a Timer thread posts counts to timingHandler every second, the number shows on
 * the button, and at zero resetTiming re-enables the button. An SMS receiver, registered in
 * onCreate and unregistered in onDestroy, copies the code from an incoming message into the code
 * field. Committing checks the fields, shows the wait dialog and sends the code with the encoded
 * new password, and a zero reply code closes the activity.
 */
package com.seldenia.worktable;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsMessage;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.seldenia.system.common.StringUtil;
import com.seldenia.system.common.tree.TreeNodes;
import com.seldenia.wcity.ui.dialog.WaitDialog;
import com.seldenia.wcity.util.SharedPreUtil;
import com.seldenia.wcity.util.Util;
import com.seldenia.worktable.model.IModelTaskEvent;
import com.seldenia.worktable.model.ModelTask;
import com.seldenia.worktable.model.UserInfo;
import com.seldenia.worktable.service.BaseService;
import com.seldenia.worktable.service.ModifyPwdService;
import com.seldenia.worktable.service.VerifyCodeService;

import java.util.Timer;
import java.util.TimerTask;

public class ModifyPwdActivity extends BaseActivity {

	private TextView phone;

	private EditText newPwd;


	private EditText confirmPwd;

	private Button getVcode;

	private EditText vcode;

	private Button reset;

	private Button commit;


	/**
	 * Created on first use and shared by the commit and code requests; each of their result and
	 * error callbacks dismisses it.
	 */
	private WaitDialog mWaitDialog;

	/**
	 * A single listener serves the commit, reset, code and back buttons and picks the action by
	 * view id.
	 */
	private View.OnClickListener click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Checks run in order and stop at the first failure, so a 5-character password that
			// also differs from the confirmation reports only the length rule.
			if (v.getId() == R.id.commit) {
				if ("".equals(newPwd.getText().toString())) {
					Toast.makeText(ModifyPwdActivity.this, "", 1).show();
				} else if ("".equals(confirmPwd.getText().toString())) {
					Toast.makeText(ModifyPwdActivity.this, "", 1).show();
				} else if (newPwd.getText().toString().length() < 6) {
					Toast.makeText(ModifyPwdActivity.this, "密码至少为6个或以上字符", Toast.LENGTH_SHORT)
							.show();
				} else if (!newPwd.getText().toString()
						.equals(confirmPwd.getText().toString())) {
					Toast.makeText(ModifyPwdActivity.this, "两次输入密码不一致。", Toast.LENGTH_LONG)
							.show();
				} else if ("".equals(vcode.getText().toString())) {
					Toast.makeText(ModifyPwdActivity.this, "", 1).show();
				} else {
					// The first use builds the dialog with its icon; later uses only reset the
					// title on the existing dialog.
					if (mWaitDialog == null) {
						mWaitDialog = new WaitDialog(ModifyPwdActivity.this);
						mWaitDialog.setIcon(R.drawable.icon_loading).setTitle("");
					} else {
						mWaitDialog.setTitle("");
					}
					mWaitDialog.show();

					ModifyPwdService modifyPwd = new ModifyPwdService(ModifyPwdActivity.this,
							"http://203.0.113.1:8087/tuip/portalAgent");
					modifyPwd.setvCode(vcode.getText().toString().trim());
					// Only the encoded form of the trimmed password goes to the service, while the
					// code is sent trimmed but otherwise unchanged.
					String newPass = StringUtil.encodeString(newPwd.getText()
							.toString().trim());
					modifyPwd.setNewPwd(newPass);
					ModelTask modifyPwdTask = new ModelTask();
					modifyPwdTask.setModelTaskEvent(new IModelTaskEvent() {

						@Override
						public void OnModelResult(Object aSender, byte[] aData) {
							mWaitDialog.dismiss();
							try {
								TreeNodes tree = new TreeNodes();

								// The raw reply bytes are parsed into a node tree so fields can be
								// read by dotted path.
								tree.Byte2Nodes(aData);

								String code = tree
										.getTreeNode("ecity.result.rspcode");

								// A response code of "0" means success; any other value, including
								// a missing one (null), shows the server's description instead.
								if ("0".equals(code)) {
									Toast.makeText(ModifyPwdActivity.this, "密码设置成功！", Toast.LENGTH_LONG).show();
									ModifyPwdActivity.this.finish();
								} else {
									String errMsg = tree
											.getTreeNode("ecity.result.rspdesc");
									Toast.makeText(
											ModifyPwdActivity.this,
											errMsg == null || "".equals(errMsg) ? ""
													: errMsg, Toast.LENGTH_LONG).show();
								}
							} catch (Exception e) {
								// A reply that cannot be parsed ends up here, and its exception
								// message is shown the same way as a server error.
								String errMsg = e.getMessage();
								Toast.makeText(ModifyPwdActivity.this,
										errMsg == null || "".equals(errMsg) ? ""
												: errMsg, Toast.LENGTH_LONG).show();
							}
						}

						@Override
						public void OnModelError(Object aSender) {
							mWaitDialog.dismiss();
							// This callback receives no reply bytes, so the error text is read
							// from the task's own message field.
							String errMsg = ((ModelTask) aSender).mMsg;
							Toast.makeText(ModifyPwdActivity.this,
									errMsg == null || "".equals(errMsg) ? ""
											: errMsg, Toast.LENGTH_LONG).show();
						}

					});
					modifyPwdTask.execute(new BaseService[] { modifyPwd });
				}
			} else if (v.getId() == R.id.reset) {
				// Clears the three inputs only; a running countdown and the last request time are
				// left as they are.
				vcode.setText("");
				newPwd.setText("");
				confirmPwd.setText("");
			} else if (v.getId() == R.id.get_vcode) {
				getVerifyCode();
			} else if (v.getId() == R.id.btn_back) {
				finish();
			}
		}
	};

	/**
	 * 上一次的获取验证码时间
	 */
	private long getVerifyCodeTime;

	/**
	 * 倒数计时的Handler
	 */
	private Handler timingHandler = new Handler() {
		// The Handler is created with the activity on the main thread, so counts sent from the
		// Timer thread are applied to the button on that thread.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// The button is looked up again on every tick; if it is not found, the countdown is
			// stopped rather than left running.
			Button getVCode = (Button) findViewById(R.id.get_vcode);
			if (getVCode != null) {
				// Counts arrive as 20, 19, ... 1, 0 because the timer sends timingCount before
				// decrementing it, and 0 ends the countdown.
				if (msg.what > 0) {
					// 当计时大于0，渲染数字
					getVCode.setText(msg.what + ")");
				} else {
					// 结束计时
					resetTiming();
				}
			} else {
				// 结束计时
				resetTiming();
			}
		}
	};
	/**
	 * 计时次数
	 */
	private int timingCount = 20;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_pwd_page);

		phone = (TextView) findViewById(R.id.phone);
		phone.setText(SharedPreUtil.getUserNumber(this));

		newPwd = (EditText) findViewById(R.id.new_pwd);
		confirmPwd = (EditText) findViewById(R.id.confirm_new_pwd);
		
		TextView tv = (TextView) findViewById(R.id.textView1);
		tv.setText("");
		vcode = (EditText) findViewById(R.id.vcode_edit);
		getVcode = (Button) findViewById(R.id.get_vcode);
		commit = (Button) findViewById(R.id.commit);
		reset = (Button) findViewById(R.id.reset);
		getVcode.setOnClickListener(click);
		reset.setOnClickListener(click);
		commit.setOnClickListener(click);

		findViewById(R.id.logoimageview).setVisibility(View.GONE);
		findViewById(R.id.btn_back).setOnClickListener(click);
		smsReceiver = new SMSReceiver();
		IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
		this.registerReceiver(smsReceiver, filter);
		
		Util.filterInputChar(newPwd, new char[]{});
		Util.filterInputChar(confirmPwd, new char[]{});

	}
	
	
	/**
	 * Disables the code button and starts a Timer whose first tick comes after 10 ms and then once
	 * a second, so the 21 counts from 20 down to 0 take about 20 seconds, matching the request
	 * interval in getVerifyCode.
	 */
	private  void timing() {
		((Button) findViewById(R.id.get_vcode)).setEnabled(false);
		
		timingTimer = new Timer();
		timingTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// timingCount is decremented on the Timer thread but reset on the main thread in
				// resetTiming.
				timingHandler.sendEmptyMessage(timingCount--);
			}
		}, 10, 1000);
	}
	
	/**
	 * 重置倒数计时
	 */
	private void resetTiming() {
		// Restoring 20 and dropping the timer lets a later successful request start a fresh
		// countdown from the top.
		timingCount = 20;
		if (timingTimer != null) {
			timingTimer.cancel();
		}
		timingTimer = null;
		Button getVCode = (Button) findViewById(R.id.get_vcode);
		if (getVCode != null) {
			getVCode.setEnabled(true);
			getVCode.setText("");
		}
	}

	/**
	 * 获取验证码计时器
	 */
	private Timer timingTimer;




	/**
	 * 获取验证码
	 */
	private void getVerifyCode() {
		// Blocks a new request within 20000 ms of the last successful one; getVerifyCodeTime
		// starts at 0, so the first request always passes.
		if (System.currentTimeMillis() - getVerifyCodeTime < 20000) {
			// 发送验证码间隔小于20S
			Toast.makeText(this, getString(R.string.get_vcode_too_often), Toast.LENGTH_LONG).show();
			return;
		}
		
		if (mWaitDialog == null) {
			mWaitDialog = new WaitDialog(this);
		}
		
		// Unlike the commit path, the icon and title are set again on every call.
		mWaitDialog.setIcon(R.drawable.icon_loading).setTitle("").show();
		
		VerifyCodeService vcs = new VerifyCodeService(this, "http://203.0.113.1:8087/tuip/portalAgent");
		vcs.setPhoneNumber(UserInfo.getInstance().getPhone());
		ModelTask vCodeTask = new ModelTask();
		vCodeTask.setModelTaskEvent(new IModelTaskEvent() {

			@Override
			public void OnModelResult(Object aSender, byte[] aData) {
				try {
					mWaitDialog.dismiss();
					
					TreeNodes tree = new TreeNodes();
					tree.Byte2Nodes(aData);

					String code = tree.getTreeNode("ecity.result.rspcode");

					// Only a successful reply starts the countdown and records the request time,
					// so a failed request can be retried at once.
					if ("0".equals(code)) {
						timing();
						getVerifyCodeTime = System.currentTimeMillis();
						Toast.makeText(ModifyPwdActivity.this, getResources().getString(R.string.sms_verificationcode), Toast.LENGTH_LONG).show();
					} else {
						String errMsg = tree.getTreeNode("ecity.result.rspdesc");
						Toast.makeText(
								ModifyPwdActivity.this,
								errMsg == null || "".equals(errMsg) ? ""
										: errMsg, Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					String errMsg = e.getMessage();
					Toast.makeText(ModifyPwdActivity.this,
							errMsg == null || "".equals(errMsg) ? ""
									: errMsg, Toast.LENGTH_LONG).show();
				}
				
			}

			@Override
			public void OnModelError(Object aSender) {
				mWaitDialog.dismiss();
				String errMsg = ((ModelTask) aSender).mMsg;
				Toast.makeText(ModifyPwdActivity.this,
						errMsg == null || "".equals(errMsg) ? ""
								: errMsg, Toast.LENGTH_LONG).show();
			}

		});
		vCodeTask.execute(new BaseService[] { vcs });
	}

	private SMSReceiver smsReceiver;
	@Override
	protected void onDestroy() {
		// The receiver registered in onCreate is removed here so it does not outlive the activity.
		if (smsReceiver != null) {
			this.unregisterReceiver(smsReceiver);
		}
		super.onDestroy();
	}

	/**
	 * 从收到的短信中提取验证码并填入输入框
	 */
	public class SMSReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String actionName = intent.getAction();
			if ("android.provider.Telephony.SMS_RECEIVED"
					.equals(actionName)) {
				Bundle bundle = intent.getExtras();

				if (bundle != null) {
					// Each entry in the pdus extra is one raw PDU; a long message is split over
					// several of them, so their bodies are joined in order.
					Object[] pdus = (Object[]) bundle.get("pdus");
					SmsMessage[] smg = new SmsMessage[pdus.length];
					for (int i = 0; i < pdus.length; i++) {
						smg[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
					}
					StringBuffer messageBuffer = new StringBuffer();
					String address = null;
					for (SmsMessage cursmg : smg) {
						if (cursmg != null) {
							// The sender address ends up as that of the last non-null part.
							address = cursmg.getDisplayOriginatingAddress();
							messageBuffer.append(cursmg.getDisplayMessageBody());
						}
					}
					if(address != null && ("".equals(address) || address.startsWith(""))){
						// The code is taken as the text after the 7-character phrase, hence the +7
						// offset; nothing is filled in when either index is -1 or the code field
						// is null.
						int index = messageBuffer.indexOf("您的动态密码是");
						int index1 = messageBuffer.indexOf("", index);
						Log.e("info", "移动办公短信<>验证码短信:" + index + "#" + index1);
						if(vcode != null && index != -1 && index1 != -1 )
						vcode.setText(messageBuffer.substring(index + 7, index1));
					}
				}
			}
		}

	}
}
