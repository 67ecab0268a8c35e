/*
 * Shows a centered list of account-management action labels and forwards row clicks to a
 * caller-supplied listener. The constructor calls show(), so onCreate has loaded the
 * check_login_ec layout and found the ListView before setActionDatas installs the inner adapter.
 * The adapter inflates one manage_account_item row per label and exposes no item data or ids, so
 * click handlers have to work from the row position.
 */
package com.seldenia.wcity.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.seldenia.worktable.R;

public class ManagerAccountDialog extends Dialog {
	private Context mContext;
	
	private ListView manageList;
	
	public ManagerAccountDialog(Context context) {
		super(context, R.style.AlertDialogTheme);
		mContext = context;
		show();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.check_login_ec);
		getWindow().setBackgroundDrawableResource(R.drawable.transparent);
		
		Window window = getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		wl.y = 0;
		wl.gravity = Gravity.CENTER;
		window.setAttributes(wl);
		
		manageList = (ListView) findViewById(R.id.eclist);
	}
	
	public ManagerAccountDialog setActionDatas(String actions[]) {
		// Each call replaces the adapter; a null array gives an empty list.
		CheckItemAdapter adapter = new CheckItemAdapter(actions);
		manageList.setAdapter(adapter);
		return this;
	}
	
	public ManagerAccountDialog setItemClick(AdapterView.OnItemClickListener listener) {
		manageList.setOnItemClickListener(listener);
		
		return this;
	}
	
	public ManagerAccountDialog setIcon(int aIconRes) {
		ImageView icon = (ImageView) findViewById(R.id.alert_dialog_icon);
		icon.setImageResource(aIconRes);
		return this;
	}
	
	public ManagerAccountDialog setTitle(String aTitle) {
		TextView title = (TextView) findViewById(R.id.alert_dialog_title);
		title.setText(aTitle);
		return this;
	}
	
	public ManagerAccountDialog setConfirmButton(android.view.View.OnClickListener onClickListener) {
		// Only the button with the cancel id receives this listener.
		Button confirm = (Button) findViewById(R.id.alert_dialog_btn_cancel);
		confirm.setOnClickListener(onClickListener);
		return this;
	}
	
	class CheckItemAdapter extends BaseAdapter{
		private String actions[];
		public CheckItemAdapter(String actions[]){
			this.actions = actions;
		}
		
		@Override
		public int getCount() {
			return (actions != null ? actions.length : 0);
		}

		@Override
		public Object getItem(int position) {
			// No item object is exposed; callers map the position to their own copy of the labels.
			return null;
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so the id argument of an item click is always 0 and only the
			// position tells rows apart.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = (View) inflater.inflate(R.layout.manage_account_item, null);
			
			TextView action = (TextView) view.findViewById(R.id.action_name);
			// Html.fromHtml turns the five &nbsp; entities into non-breaking spaces, so a label
			// "Delete" shows indented by five spaces; the label text is parsed as HTML as well.
			action.setText(Html.fromHtml("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" + actions[position] + "</font>"));
			
			return view;
		}
		
	}
}
