/*
 * Shows a non-cancelable, centred list of EC names for the user to pick from, optionally with a
 * checkbox whose state saveChecked reads. As with the other dialogs, show() in the constructor
 * runs onCreate, so setEcDatas and the other setters only work after construction.
 */
package com.seldenia.wcity.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.seldenia.worktable.R;
import com.seldenia.worktable.data.ECInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 勾选提示对话框
 */
public class CheckDialog extends Dialog {

	private Context mContext;
	private ListView eclist;
	private boolean checkec;
	
	/**
	 * checkEC decides whether onCreate makes the save_checked checkbox visible; the shorter
	 * constructor leaves it false.
	 */
	public CheckDialog(Context context,boolean checkEC) {
		super(context, R.style.AlertDialogTheme);
		mContext = context;
		checkec = checkEC;
		// Not cancelable, so the back key does not close it; a button or item click handler has
		// to.
		setCancelable(false);
		show();
	}
	
	public CheckDialog(Context context) {
		super(context, R.style.AlertDialogTheme);
		mContext = context;
		setCancelable(false);
		show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.check_login_ec);
		getWindow().setBackgroundDrawableResource(R.drawable.transparent);
		// 设置显示位置
		Window window = getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		wl.y = 0;
		wl.gravity = Gravity.CENTER;
		window.setAttributes(wl);
		eclist = (ListView) findViewById(R.id.eclist);
		if(checkec) {
			findViewById(R.id.save_checked).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Each ECInfo becomes one row whose name is bound under the key "ecname" to action_name in
	 * eclist_item. Row order follows the list, an empty list gives an empty list view, and a null
	 * list throws.
	 */
	public CheckDialog setEcDatas(ArrayList<ECInfo> ecInfos) {
		List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < ecInfos.size(); i++) {
			HashMap<String, Object> item = new HashMap<String, Object>();
			item.put("ecname", ecInfos.get(i).getEcName());
			data.add(item);
		}
		SimpleAdapter adapter = new SimpleAdapter(
				mContext,
				data,
				R.layout.eclist_item,
				new String[] { "ecname" },
				new int[] { R.id.action_name });
		eclist.setAdapter(adapter);
		return this;
	}
	
	public CheckDialog setItemClick(AdapterView.OnItemClickListener listener) {
		eclist.setOnItemClickListener(listener);
		return this;
	}
	
	public CheckDialog setIcon(int aIconRes) {
		ImageView icon = (ImageView) findViewById(R.id.alert_dialog_icon);
		icon.setImageResource(aIconRes);
		return this;
	}
	
	public CheckDialog setTitle(String aTitle) {
		TextView title = (TextView) findViewById(R.id.alert_dialog_title);
		title.setText(aTitle);
		return this;
	}
	

	public CheckDialog setConfirmButton(
			View.OnClickListener onClickListener) {
		Button confirm = (Button) findViewById(R.id.alert_dialog_btn_cancel);
		confirm.setOnClickListener(onClickListener);
		return this;
	}

	/**
	 * 勾选保存
	 */
	public boolean saveChecked() {
		// Reads the checkbox whether or not onCreate made it visible.
		CheckBox checked = (CheckBox) findViewById(R.id.save_checked);
		return checked.isChecked();
	}
	
}
