/*
 * Shows a cancelable dialog with the select_action_dialog layout, offering three actions and a
 * save checkbox. The constructor shows it at once, so onCreate has set the content view before a
 * caller chains setIcon and setTitle. The caller then wires the three buttons with one shared
 * listener.
 */
package com.seldenia.wcity.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldenia.worktable.R;

/**
 * 自定义Dialog窗口
 */
public class SelectActionDialog extends Dialog
{

	public SelectActionDialog(Context context)
	{
		super(context, R.style.AlertDialogTheme);

		setCancelable(true);
		show();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.select_action_dialog);
		getWindow().setBackgroundDrawableResource(R.drawable.transparent);
	}

	public SelectActionDialog setIcon(int aIconRes)
	{
		ImageView icon = (ImageView) findViewById(R.id.alert_dialog_icon);
		icon.setImageResource(aIconRes);
		return this;
	}

	public SelectActionDialog setTitle(String aTitle)
	{
		TextView title = (TextView) findViewById(R.id.alert_dialog_title);
		title.setText(aTitle);
		return this;
	}

	public void setOnCLickListener(View.OnClickListener onclick)
	{
		// One listener serves the exit, hide and logout views, so it has to branch on the clicked
		// view's id.
		findViewById(R.id.exit).setOnClickListener(onclick);
		findViewById(R.id.hide).setOnClickListener(onclick);
		findViewById(R.id.logout).setOnClickListener(onclick);
	}

	public boolean isSave()
	{

		CheckBox box = (CheckBox) findViewById(R.id.save);
		return box.isChecked();
	}
}
