/*
 * Shows a centered wait dialog that closes itself after about a minute. onCreate records the start
 * time and starts a background thread that polls every five seconds. Once a minute has passed, the
 * thread posts a message to a handler, which dismisses the dialog on the thread that constructed
 * it.
 */
package com.seldenia.wcity.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldenia.worktable.R;

/**
 * 自定义Dialog窗口
 */
public class WaitDialog extends Dialog
{
	private long start;

	/**
	 * Bound to the looper of the thread that constructs the dialog, so dismiss runs there; any
	 * exception from dismiss is ignored.
	 */
	private Handler handler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			try
			{
				dismiss();
			}
			catch (Exception e)
			{
			}
		}

	};

	public WaitDialog(Context context)
	{
		super(context, R.style.AlertDialogTheme);
		show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.dialog_wait);

		Window window = getWindow();
		window.setBackgroundDrawableResource(R.drawable.transparent);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		wl.y = 0;
		wl.gravity = Gravity.CENTER;
		window.setAttributes(wl);

		start = System.currentTimeMillis();

		// Close the dialog automatically after one minute
		new Thread()
		{
			public void run()
			{
				// Checks fall at about 5, 10, ... 60 seconds, so the message goes out between 60
				// and 65 seconds after start; an interrupt only cuts one sleep short.
				while (System.currentTimeMillis() - start < 60 * 1000)
				{
					try
					{
						Thread.sleep(5 * 1000);
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
				}

				handler.sendEmptyMessage(-1);
			}
		}.start();
	}

	public WaitDialog setIcon(int aIconRes)
	{
		ImageView icon = (ImageView) findViewById(R.id.alert_dialog_icon);
		icon.setImageResource(aIconRes);
		return this;
	}

	public WaitDialog setTitle(String aTitle)
	{
		TextView title = (TextView) findViewById(R.id.alert_dialog_title);
		title.setText(aTitle);
		return this;
	}

}
