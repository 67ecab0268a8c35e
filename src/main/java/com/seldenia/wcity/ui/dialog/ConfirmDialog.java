/*
 * Shows a confirmation dialog with icon, title, message and confirm and cancel buttons from the
 * dialog_confirm layout. The constructor calls show(), which runs onCreate and loads that layout,
 * so the chained setters can find their views immediately after construction.
 */
package com.seldenia.wcity.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldenia.worktable.R;

public class ConfirmDialog extends Dialog{

	private Context mContext;
	
	public ConfirmDialog(Context context) {
		super(context, R.style.AlertDialogTheme);
		this.mContext = context;
		
		show();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requested before setContentView, which the platform requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_confirm);
		getWindow().setBackgroundDrawableResource(R.drawable.transparent);
	}
	
	public ConfirmDialog setIcon(int aIconRes) {
		ImageView icon = (ImageView) findViewById(R.id.alert_dialog_icon);
		icon.setImageResource(aIconRes);
		return this;
	}
	
	public ConfirmDialog setTitle(String aTitle) {
		TextView title = (TextView) findViewById(R.id.alert_dialog_title);
		title.setText(aTitle);
		return this;
	}
	
	public ConfirmDialog setMessage(String aMessage) {
		// Wraps a single string so both overloads share one path.
		return setMessage(new CharSequence[] { aMessage });
	}
	
	public ConfirmDialog setMessage(CharSequence[] aMessages) {
		// A null array leaves the current text; otherwise the text is cleared and each part
		// appended in order, so {"a","b"} shows "ab".
		if (aMessages != null) {
			TextView message = (TextView) findViewById(R.id.alert_dialog_message);
			message.setText("");
			for (CharSequence c : aMessages) {
				message.append(c);
			}
		}
		
		return this;
	}

	public ConfirmDialog setConfirmButton(String aText, View.OnClickListener aOnClicklistener) {
		Button confirm = (Button) findViewById(R.id.alert_dialog_btn_confirm);
		confirm.setText(aText);
		confirm.setOnClickListener(aOnClicklistener);
		
		return this;
	}

	public ConfirmDialog setCancelButton(String aText, View.OnClickListener aOnClicklistener) {
		Button confirm = (Button) findViewById(R.id.alert_dialog_btn_cancel);
		confirm.setText(aText);
		confirm.setOnClickListener(aOnClicklistener);
		
		return this;
	}
}
