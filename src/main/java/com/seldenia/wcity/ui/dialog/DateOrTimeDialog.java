/*
 * Wraps a caller-built view, such as one holding a date or time picker, in a dialog with a
 * transparent background. The view must contain the confirm and cancel button ids the setters look
 * up, and it becomes the content in onCreate, which show() in the constructor runs at once.
 */
package com.seldenia.wcity.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import com.seldenia.worktable.R;

public class DateOrTimeDialog extends Dialog{

	private Context mContext;
	private View mView;
	

	public DateOrTimeDialog(Context context,View pv) {
		super(context, R.style.AlertDialogTheme);
		this.mContext = context;
		// Stored before show() because onCreate reads it as the content view.
		this.mView = pv;
		show();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(mView);
		getWindow().setBackgroundDrawableResource(R.drawable.transparent);
	}
	
	public void hidenInput() {
		View picker = mView.findViewById(R.id.datepicker);

		// fall back through the known picker ids until one is found
		if(picker == null){
			picker = mView.findViewById(R.id.timepicker);
		}
		if(picker == null){
			picker = mView.findViewById(R.id.start_timepicker);
		}
		if(picker == null){
			picker = mView.findViewById(R.id.end_timepicker);
		}
		
		// When none of the four ids is present nothing is hidden; otherwise the found picker's
		// window token is used to close the soft keyboard.
		if(picker != null){
			InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(picker.getWindowToken(), 0);
		}
	}
	
	public DateOrTimeDialog setConfirmButton(String aText, View.OnClickListener aOnClicklistener) {
		Button confirm = (Button) findViewById(R.id.alert_dialog_btn_confirm);
		confirm.setText(aText);
		confirm.setOnClickListener(aOnClicklistener);
		
		return this;
	}

	public DateOrTimeDialog setCancelButton(String aText, View.OnClickListener aOnClicklistener) {
		Button confirm = (Button) findViewById(R.id.alert_dialog_btn_cancel);
		confirm.setText(aText);
		confirm.setOnClickListener(aOnClicklistener);
		
		return this;
	}
}
