/*
 * Shows a centered list of ECInfo entries, each row with a checkbox whose drawable marks the
 * selected entry. The adapter keeps the selected id as checkEcId and, while drawing rows, records
 * the matching row's checkbox in curChecked; setCurChecked swaps the drawables, recomputes
 * checkEcId from the new box's position tag and refreshes, so the list is redrawn from that id.
 * setCheckEcClick should be called before data is set or refreshed, because getView attaches the
 * listener only when it is already present. The constructor calls show(), so the ListView exists
 * before setEcDatas runs.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.seldenia.worktable.R;
import com.seldenia.worktable.data.ECInfo;

import java.util.ArrayList;

public class CheckqyDialog extends Dialog{
	private Context mContext;
	private ListView eclist;
	private View.OnClickListener checkEcClick;

	private Adapter ecAdapter;
	/**
	 * Checkbox of the row drawn as selected, set by getView when a row matches checkEcId and by
	 * setCurChecked.
	 */
	private CheckBox curChecked;
	
	public CheckqyDialog(Context context) {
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
		
		eclist = (ListView) findViewById(R.id.eclist);
	}

	public View getCurChecked() {
		return curChecked;
	}

	public void setCurChecked(CheckBox curChecked) {
		// Resetting the old box first keeps a single selected drawable on screen even before the
		// list redraws.
		if(this.curChecked != null){
			this.curChecked.setButtonDrawable(R.drawable.action_item_btn_bg);
		}
		
		this.curChecked = curChecked;
		
		if(this.curChecked != null){
			this.curChecked.setButtonDrawable(R.drawable.gzt_qy_gxk);
		}
		
		if(ecAdapter != null){
			// A null box clears the selection; an Integer tag is the row position set in getView,
			// e.g. tag 1 over entries with ids "1","2" makes checkEcId "2". Any other tag leaves
			// checkEcId as it was.
			if(curChecked == null){
				ecAdapter.checkEcId = null;
			}else if(curChecked.getTag() instanceof Integer){
				ecAdapter.checkEcId = ecAdapter.ecLists.get((Integer) curChecked.getTag()).getEcId();
			}
		}
		// Redraws the rows so the id just stored decides which checkbox is marked, and getView
		// reassigns curChecked to the newly built row view.
		refresh();
		
	}
	
	public void refresh(){
		if(ecAdapter != null){
			ecAdapter.notifyDataSetChanged();
		}
	}
	

	public View.OnClickListener getCheckEcClick() {
		return checkEcClick;
	}

	public void setCheckEcClick(View.OnClickListener checkEcClick) {
		this.checkEcClick = checkEcClick;
	}

	public CheckqyDialog setEcDatas(ArrayList<ECInfo> ecInfos,String checkEc) {
		ecAdapter = new Adapter(mContext, ecInfos,checkEc);
		eclist.setAdapter(ecAdapter);
	
		return this;
	}

	
	public CheckqyDialog setEcDatasNotifyDataSetChanged(ArrayList<ECInfo> ecInfos,String checkEcId) {
		ecAdapter = new Adapter(mContext, ecInfos,checkEcId);
		eclist.setAdapter(ecAdapter);
		ecAdapter.notifyDataSetChanged();
		return this;
	}
	
	public CheckqyDialog setItemClick(AdapterView.OnItemClickListener listener) {
		eclist.setOnItemClickListener(listener);
		
		return this;
	}
	
	public CheckqyDialog setIcon(int aIconRes) {
		ImageView icon = (ImageView) findViewById(R.id.alert_dialog_icon);
		icon.setImageResource(aIconRes);
		return this;
	}
	
	public CheckqyDialog setTitle(String aTitle) {
		TextView title = (TextView) findViewById(R.id.alert_dialog_title);
		title.setText(aTitle);
		return this;
	}
	
	public CheckqyDialog setConfirmButton(android.view.View.OnClickListener onClickListener) {
		Button confirm = (Button) findViewById(R.id.alert_dialog_btn_cancel);
		confirm.setOnClickListener(onClickListener);
		return this;
	}
	
	public boolean saveChecked() {
		CheckBox checked = (CheckBox) findViewById(R.id.save_checked);
		
		return checked.isChecked();
	}
	
	class Adapter extends BaseAdapter {
		private Context mContext;
		private ArrayList<ECInfo> ecLists;
		private String checkEcId;
		Adapter(Context mContext,ArrayList<ECInfo> ecLists,String checkEcId) {
			this.mContext = mContext;
			this.ecLists = ecLists;
			this.checkEcId = checkEcId;
		}
		
		@Override
		public int getCount() {
			// ecLists must be non-null; a null list passed to setEcDatas fails here when the list
			// first asks for its size.
			return ecLists.size();
		}

		@Override
		public Object getItem(int position) {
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
			name.setText(ecLists.get(position).getEcName());
			
			CheckBox radioButton = (CheckBox) (view.findViewById(R.id.ql_list_button));
			
			if((checkEcId != null) && (checkEcId.equals(ecLists.get(position).getEcId()))){
				// Each row is built with a fresh checkbox, so curChecked follows the latest view
				// drawn for the matching entry.
				curChecked = radioButton;
				radioButton.setButtonDrawable(R.drawable.gzt_qy_gxk);
			}else{
				radioButton.setButtonDrawable(R.drawable.action_item_btn_bg);
			}
			
			// setCurChecked reads this position tag to look up the entry's ecId.
			radioButton.setTag(position);
			
			if(checkEcClick != null){
				radioButton.setOnClickListener(checkEcClick);
			}
			return view;
		}	
	}
	
}
