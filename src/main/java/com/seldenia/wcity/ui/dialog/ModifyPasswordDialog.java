/*
 * Shows a centered password dialog built from one of two layouts, and checks what the user typed
 * before the caller acts on it. With the modify layout, an SMS broadcast receiver is registered at
 * construction. It fills the verification code box from an incoming message and is unregistered
 * once, on dismiss or cancel. With that layout a checkbox also stores a per-phone preference.
 * Callers construct the dialog, which shows itself at once, wire its buttons through the chained
 * setters, and call isInputValid before reading getPasswd and getverficationCode.
 */
package com.seldenia.wcity.ui.dialog;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.seldenia.wcity.util.SharedPreUtil;
import com.seldenia.wcity.util.Util;
import com.seldenia.worktable.R;
import com.seldenia.worktable.model.UserInfo;

/**
 * 修改密码对话框
 */
public class ModifyPasswordDialog extends Dialog
{
	/**
	 * Non-null only while registered; it is set back to null after unregistering, so the dismiss
	 * and cancel listeners never unregister it twice.
	 */
	private SMSReceiver smsReceiver;
	/**
	 * Set in onCreate only for the modify layout; the receiver leaves the box alone while this is
	 * null.
	 */
	private EditText vCodeEdit;
	/**
	 * Layout resource id; it decides whether the SMS receiver, code box and checkbox are wired,
	 * and whether isInputValid demands a code.
	 */
	private int layout;
	private Context mContext;

	public ModifyPasswordDialog(Context context, int layout)
	{
		super(context, R.style.AlertDialogTheme);
		this.layout = layout;
		mContext = context;
		// Only the modify layout has a code box to fill, and only it unregisters on dismiss.
		if (layout == R.layout.modify_pwd)
		{
			IntentFilter filter = new IntentFilter(
					"android.provider.Telephony.SMS_RECEIVED");
			smsReceiver = new SMSReceiver();
			mContext.registerReceiver(smsReceiver, filter);
		}

		// show() runs onCreate right away, so the content view exists and the setters below can
		// find their views as soon as the constructor returns.
		show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(layout);
		getWindow().setBackgroundDrawableResource(R.drawable.transparent);
		Window window = getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		wl.y = 0;
		wl.gravity = Gravity.CENTER;
		window.setAttributes(wl);
		if (layout == R.layout.modify_pwd)
		{
			vCodeEdit = (EditText) findViewById(R.id.verfication_code);

			// A cancel also leads to a dismiss, so both listeners may run; the null check turns
			// the second into a no-op, since unregistering a receiver that is not registered
			// throws.
			setOnDismissListener(new OnDismissListener()
			{

				@Override
				public void onDismiss(DialogInterface arg0)
				{
					if (smsReceiver != null)
					{
						mContext.unregisterReceiver(smsReceiver);
						smsReceiver = null;
					}
				}
			});
			
			this.setOnCancelListener(new Dialog.OnCancelListener()
			{
				@Override
				public void onCancel(DialogInterface dialog)
				{
					if (smsReceiver != null)
					{
						mContext.unregisterReceiver(smsReceiver);
						smsReceiver = null;
					}
				}
			});
			
			CheckBox noAutoPro = (CheckBox) findViewById(R.id.no_automatically_prompts);
			noAutoPro.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
			{

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked)
				{
					// The key includes the current user's phone, so the choice is kept per
					// account; checking the box stores false and unchecking it stores true.
					SharedPreUtil.saveBoolean(mContext, "show_modify_pwd"
							+ UserInfo.getInstance().getPhone(), !isChecked);

				}
			});
		}
		else if (layout == R.layout.activate_modify_pwd)
		{
			Util.filterInputChar((EditText) findViewById(R.id.new_password),
					new char[]
			{});
			Util.filterInputChar(
					(EditText) findViewById(R.id.confirm_new_password),
					new char[]
					{});
		}
	}

	public ModifyPasswordDialog setIcon(int aIconRes)
	{
		ImageView icon = (ImageView) findViewById(R.id.alert_dialog_icon);
		icon.setImageResource(aIconRes);
		return this;
	}

	public ModifyPasswordDialog setTitle(String aTitle)
	{
		TextView title = (TextView) findViewById(R.id.alert_dialog_title);
		title.setText(aTitle);
		return this;
	}

	public ModifyPasswordDialog setConfirmButton(String aText,
			View.OnClickListener aOnClicklistener)
	{
		Button confirm = (Button) findViewById(R.id.alert_dialog_btn_confirm);
		confirm.setText(aText);
		confirm.setOnClickListener(aOnClicklistener);
		return this;
	}

	public ModifyPasswordDialog setCancelButton(String aText,
			View.OnClickListener aOnClicklistener)
	{
		Button confirm = (Button) findViewById(R.id.alert_dialog_btn_cancel);
		confirm.setText(aText);
		confirm.setOnClickListener(aOnClicklistener);
		return this;
	}

	public ModifyPasswordDialog setCodeButton(String aText,
			View.OnClickListener aOnClicklistener)
	{
		Button confirm = (Button) findViewById(R.id.get_verfication_code);
		confirm.setText(aText);
		confirm.setOnClickListener(aOnClicklistener);
		return this;
	}

	public ModifyPasswordDialog setModifyAlert(String aText)
	{
		TextView alert = (TextView) findViewById(R.id.alert_text);
		// aText only decides whether anything is set; the text shown is the fixed
		// alert_modify_pwd_texts string.
		if (alert != null && aText != null)
		{
			alert.setText(R.string.alert_modify_pwd_texts);
		}
		return this;
	}

	/**
	 * 获取对话框中的密码
	 */
	public String getPasswd()
	{
		EditText passwordInput = (EditText) findViewById(R.id.new_password);
		return passwordInput.getText().toString();
	}

	/**
	 * 获取对话框中的验证码
	 */
	public String getverficationCode()
	{
		EditText verficationCodeInput = (EditText) findViewById(R.id.verfication_code);
		return verficationCodeInput.getText().toString();
	}

	/**
	 * 检查输入框的输入是否符合要求,不符合要求单独返回一个toast提示
	 */
	public boolean isInputValid()
	{
		EditText verficationCodeInput = (EditText) findViewById(R.id.verfication_code);
		EditText passwordInput = (EditText) findViewById(R.id.new_password);
		EditText confirmPwdInput = (EditText) findViewById(R.id.confirm_new_password);

		// Stays null when the layout has no code box; "".equals(null) is false, so a missing box
		// passes the code check below.
		String verficationCode = null;
		if (verficationCodeInput != null)
		{
			verficationCode = verficationCodeInput.getText().toString();
		}

		String password = passwordInput.getText().toString();
		String cinfirmPwd = confirmPwdInput.getText().toString();
		if ("".equals(password) || "".equals(cinfirmPwd))// 新密码或者重复密码为空
		{
			Toast.makeText(mContext, R.string.user_info_set_password_faile3, Toast.LENGTH_SHORT)
					.show();
			return false;
		}

		// Checks run in this order and stop at the first failure, each with its own toast; for
		// example "abc12" has five characters and is rejected here even when the code is also
		// empty.
		if (password.length() < 6)// 设置的密码少于6个
		{
			Toast.makeText(mContext, "密码至少为6个或以上字符", Toast.LENGTH_SHORT).show();
			return false;
		}

		// The activate layout needs no code, so only other layouts are held to this check.
		if (layout != R.layout.activate_modify_pwd
				&& "".equals(verficationCode))// 判断验证码是否为空
		{
			Toast.makeText(mContext, R.string.user_info_set_password_faile4, Toast.LENGTH_SHORT)
					.show();
			return false;
		}

		if (!password.equals(cinfirmPwd))// 两次新密码不一致
		{
			// Both boxes are cleared on a mismatch so the user retypes both.
			passwordInput.setText("");
			confirmPwdInput.setText("");// 清空
			Toast.makeText(mContext, R.string.user_info_set_password_faile2, Toast.LENGTH_SHORT)
					.show();
			return false;
		}

		// Reached only when every check passes, so the keyboard stays up while the user corrects
		// input.
		InputMethodManager imm = (InputMethodManager) mContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(passwordInput.getWindowToken(), 0);

		return true;
	}

	/**
	 * Gathers the parts of each SMS broadcast, joins their bodies in order, and copies the text
	 * that follows the code marker into vCodeEdit.
	 */
	public class SMSReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String actionName = intent.getAction();

			if ("android.provider.Telephony.SMS_RECEIVED".equals(actionName))
			{
				SmsMessage[] smg;
				Bundle bundle = intent.getExtras();
				if (bundle != null)
				{
					// Each PDU is one part of a possibly multi-part message; all are decoded
					// before the bodies are joined.
					Object[] pdus = (Object[]) bundle.get("pdus");
					smg = new SmsMessage[pdus.length];
					for (int i = 0; i < pdus.length; i++)
					{
						smg[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
						Log.e("info", "移动工作台修改密码验证码短信<>sms verfication code :"
								+ smg[i].toString());
					}
					StringBuffer messageBuffer = new StringBuffer();
					String address = null;
					// Bodies are appended in PDU order, and address ends up as the sender of the
					// last non-null part.
					for (SmsMessage cursmg : smg)
					{
						if (cursmg != null)
						{
							address = cursmg.getDisplayOriginatingAddress();
							messageBuffer.append(cursmg.getDisplayMessageBody());
						}
					}

					if (address != null && address.startsWith(""))// 获得验证码
					{
						int firstIndex = messageBuffer.indexOf("您的动态密码是");

						int last = messageBuffer.indexOf("", firstIndex);
						Log.e("info", "" + firstIndex + "#" + last);

						// The offset of 7 skips the seven characters of the marker phrase, so the
						// code starts right after it; with no marker, firstIndex is -1 and the box
						// is left as it is.
						if (vCodeEdit != null && firstIndex != -1 && last != -1)
						{

							vCodeEdit.setText(messageBuffer.substring(
									firstIndex + 7, last));
						}

						return;
					}

				}
			}
		}
	}
}
