/*
 * Lists a set of actions with icons in a centred dialog and reports clicks through a listener the
 * caller sets. setActionDatas must be called after the constructor, because the list is only
 * looked up in onCreate, which show() runs there. CheckItemAdapter maps each action type to an
 * icon. It also stores in each row's tag either the type as text or a javascript: call, for the
 * click listener to read.
 */
package com.seldenia.wcity.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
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

import java.util.HashMap;

/**
 * 提供操作集对话框
 */
public class CheckActionDialog extends Dialog {

	private Context mContext;
	private ListView eclist;
	
	public CheckActionDialog(Context context) {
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
		// 设置显示位置
		Window window = getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		wl.y = 0;
		wl.gravity = Gravity.CENTER;
		window.setAttributes(wl);
		eclist = (ListView) findViewById(R.id.eclist);
	}
	/**
	 * The three arrays are parallel by index, and actions sets the row count.
	 */
	public CheckActionDialog setActionDatas(String[] actions,int[] actionType,String[] callJs) {
		CheckItemAdapter adapter = new CheckItemAdapter(actions,actionType,callJs);
		eclist.setAdapter(adapter);
		return this;
	}
	
	public CheckActionDialog setItemClick(AdapterView.OnItemClickListener listener) {
		eclist.setOnItemClickListener(listener);
		return this;
	}
	
	public CheckActionDialog setIcon(int aIconRes) {
		ImageView icon = (ImageView) findViewById(R.id.alert_dialog_icon);
		icon.setImageResource(aIconRes);
		return this;
	}
	
	public CheckActionDialog setTitle(String aTitle) {
		TextView title = (TextView) findViewById(R.id.alert_dialog_title);
		title.setText(aTitle);
		return this;
	}
	
	
	public CheckActionDialog setConfirmButton(
			View.OnClickListener onClickListener) {
		Button confirm = (Button) findViewById(R.id.alert_dialog_btn_cancel);
		confirm.setOnClickListener(onClickListener);
		return this;
	}
	
	/**
	 * 操作集item对应的适配器
	 *
	 */
	class CheckItemAdapter extends BaseAdapter {

		private String [] actions;
		private int [] actionType;//实例点击用的类型
		private HashMap<Integer,Integer> actionIcons;
		private int [] icons;
		private String[] callJss;
		
		public CheckItemAdapter(String [] actions,int [] types,String[] js) {
			callJss = js;
			this.actions = actions;
			this.actionType = types;
			// 操作类型 -> 图标
			actionIcons = new HashMap<Integer,Integer>();
			// Types without an entry here, and every row when actionType is null, get the default
			// action_icon_xq icon.
			actionIcons.put(101, R.drawable.action_icon_tel);
			actionIcons.put(102, R.drawable.action_icon_sms);
			actionIcons.put(2, R.drawable.action_recently_contact);
			actionIcons.put(3, R.drawable.action_local_contact);
			actionIcons.put(4, R.drawable.action_enterprise_contact);
			actionIcons.put(103, R.drawable.action_icon_addcontact);
			actionIcons.put(104, R.drawable.action_icon_senddetail);
			// icons stays unset when actions is null; getCount then returns 0, so getView never
			// reads it.
			if (actions != null ) {
				icons = new int [actions.length];
				for (int i = 0; i < icons.length; i++) {
					if (actionType != null && actionIcons.get(actionType[i]) != null ) {
						icons[i] = actionIcons.get(actionType[i]);
					}else {
						icons[i] = R.drawable.action_icon_xq;
					}
				}
			}
		}
		@Override
		public int getCount() {
			return actions != null ? actions.length: 0 ;
		}

		/**
		 * No item or id is provided, so click handlers rely on the position or on the row view's
		 * tag.
		 */
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is not reused. Rows read
			// actionType and callJss at the same position, so both arrays must be at least as long
			// as actions.
			LayoutInflater layoutInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = layoutInflater.inflate(R.layout.action_item, null);
			TextView action = (TextView) view.findViewById(R.id.action_name);
			ImageView icon = (ImageView) view.findViewById(R.id.icon);
			icon.setImageResource(icons[position]);
			action.setText(actions[position]);
			// With no script (null, empty, or "null" in any letter case) the tag is the type as
			// text, e.g. "101"; otherwise it is a javascript: URL.
			if (callJss[position] == null || "".equals(callJss[position]) || "null".equals(callJss[position].toLowerCase())) {
				view.setTag(String.valueOf(actionType[position]));
			}else {
				StringBuffer js = new StringBuffer("javascript:");
				js.append(callJss[position]);
				// 只有函数名时补上调用参数
				if(!callJss[position].contains(")")) {
					js.append("(").append(actionType[position]).append(")");
				}
				view.setTag(js.toString());
			}
			
			return view;
		}
	 
	}
	
}
