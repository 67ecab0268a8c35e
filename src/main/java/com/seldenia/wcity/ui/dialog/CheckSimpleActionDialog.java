/*
 * Shows a centered list of text actions in which one entry may be marked as the current choice,
 * with an optional save checkbox below. The constructor calls show(), so onCreate has already
 * loaded the layout and found the ListView before any setter runs. setActionDatas supplies the
 * labels and the marked label; the showChecked flag it sets is read by the inner adapter whenever
 * rows are built, and a null marked label hides both the per-row buttons and the save checkbox.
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
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.seldenia.worktable.R;

public class CheckSimpleActionDialog extends Dialog{
	private Context mContext;
	
	private ListView actionList;
	/**
	 * Shared with the adapter: false hides the button on every row, true shows it.
	 */
	private boolean showChecked;
	
	public CheckSimpleActionDialog(Context context) {
		super(context, R.style.AlertDialogTheme);
		mContext = context;
		setCancelable(true);
		show();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.check_qydl_login_ec);
		getWindow().setBackgroundDrawableResource(R.drawable.transparent);
		
		Window window = getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		wl.y = 0;
		wl.gravity = Gravity.CENTER;
		window.setAttributes(wl);
		
		actionList = (ListView) findViewById(R.id.eclist);
	}
	
	public CheckSimpleActionDialog setActionDatas(String actions[],String checked) {
		actionList.setAdapter(new Adapter(mContext, actions,checked));
		// A null checked label means no selection mode: the save checkbox is set GONE and rows
		// drop their buttons; nothing in this class sets the checkbox visible again.
		if(checked != null){
			showChecked = true;
		}else{
			(findViewById(R.id.save_checked)).setVisibility(View.GONE);
			showChecked = false;
		}
		
		return this;
	}

	
	public CheckSimpleActionDialog setActionsDatasNotifyDataSetChanged(String actions[],String checked) {
		Adapter ap = new Adapter(mContext, actions,checked);
		if(checked != null){
			showChecked = true;
		}else{
			(findViewById(R.id.save_checked)).setVisibility(View.GONE);
			showChecked = false;
		}
		actionList.setAdapter(ap);
		ap.notifyDataSetChanged();
		return this;
	}
	
	public CheckSimpleActionDialog setItemClick(AdapterView.OnItemClickListener listener) {
		actionList.setOnItemClickListener(listener);
		
		return this;
	}
	
	public CheckSimpleActionDialog setIcon(int aIconRes) {
		ImageView icon = (ImageView) findViewById(R.id.alert_dialog_icon);
		icon.setImageResource(aIconRes);
		return this;
	}
	
	public CheckSimpleActionDialog setTitle(String aTitle) {
		TextView title = (TextView) findViewById(R.id.alert_dialog_title);
		title.setText(aTitle);
		return this;
	}
	
	public CheckSimpleActionDialog setConfirmButton(android.view.View.OnClickListener onClickListener) {
		// Wires the button with id alert_dialog_btn_cancel, the only button this class gives a
		// listener.
		Button confirm = (Button) findViewById(R.id.alert_dialog_btn_cancel);
		confirm.setOnClickListener(onClickListener);
		return this;
	}
	
	public boolean saveChecked() {
		CheckBox checked = (CheckBox) findViewById(R.id.save_checked);
		
		// Reports the checkbox state even when a null checked label has hidden it.
		return checked.isChecked();
	}
	
	class Adapter extends BaseAdapter {
		private Context mContext;
		private String checked;
		private String[] actions;
		Adapter(Context mContext,String[] actions,String checked) {
			this.mContext = mContext;
			this.actions = actions;
			this.checked = checked;
		}
		
		@Override
		public int getCount() {
			// A null actions array yields an empty list rather than an error.
			return (actions != null ? actions.length : 0);
		}

		@Override
		public Object getItem(int position) {
			// Items are identified only by their boxed position; the label itself is read from
			// actions inside getView.
			return (Object) position;
		}

		@Override
		public long getItemId(int position) {
			return (long) position;
		}
		

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater.from(mContext);
			View view = inflater.inflate(R.layout.eclist_itemr, null);
			
			TextView name = (TextView) 	view.findViewById(R.id.action_name);
			name.setText(actions[position]);
			
			if(!showChecked){
				(view.findViewById(R.id.ql_list_button)).setVisibility(View.GONE);
			}else{
				ImageButton radioButton = (ImageButton) (view.findViewById(R.id.ql_list_button));

				radioButton.setVisibility(View.VISIBLE);
				
				// Rows match by string equality, e.g. actions {"A","B"} with checked "B" gives
				// only row B the gzt_qy_gxk background, while row A keeps a visible button with
				// its layout default.
				if((checked != null) && (checked.equals(actions[position]))){
					radioButton.setBackgroundResource(R.drawable.gzt_qy_gxk);
				}
			}
			
			return view;
		}	
	}
}
