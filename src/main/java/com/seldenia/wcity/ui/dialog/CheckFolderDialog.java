/*
 * Shows a centered folder picker dialog whose tree list starts from one root node for /sdcard/ and
 * reads the chosen path back from the tree adapter. The constructor calls show(), which runs
 * onCreate at once, so the layout, list and adapter exist as soon as the object is built and the
 * setters can look up their views right away. Most setters return the dialog so calls can be
 * chained; setClick instead wires one listener to both buttons.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.seldenia.wcity.ui.adapter.ExpandTreeListAdapter;
import com.seldenia.wcity.ui.component.ExpandTreeListView;
import com.seldenia.worktable.R;

import java.io.File;
import java.util.ArrayList;

public class CheckFolderDialog extends Dialog{
	private Context mContext;
	
	private ExpandTreeListView folders;
	private ExpandTreeListAdapter adapter;
	
	public CheckFolderDialog(Context context) {
		super(context, R.style.AlertDialogTheme);
		// mContext is assigned before show() because show() triggers onCreate, which passes
		// mContext to the adapter.
		this.mContext = context;
		
		show();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, since the platform rejects window feature requests once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_expandlist);
		
		folders = (ExpandTreeListView) findViewById(R.id.myList);
		// The list is seeded with this single root node; the adapter receives no other top-level
		// entries here.
		ExpandTreeListAdapter.ExpandTreeListNode node = new ExpandTreeListAdapter.ExpandTreeListNode(new File("/sdcard/"),null,null,0);
		 
		ArrayList<ExpandTreeListAdapter.ExpandTreeListNode> nodes = new ArrayList<ExpandTreeListAdapter.ExpandTreeListNode>();
		nodes.add(node);
		
		adapter = new ExpandTreeListAdapter(mContext, nodes);
		
		folders.setAdapter(adapter);
		
		folders.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});
		
		getWindow().setBackgroundDrawableResource(R.drawable.transparent);
		Window window = getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		// Zero offsets with centre gravity place the window in the middle of the screen.
		wl.x = 0;
		wl.y = 0;
		wl.gravity = Gravity.CENTER;
		window.setAttributes(wl);
	}
	
	public String getPath(){
		// Returns whatever the adapter reports as the checked path; the adapter was created in
		// onCreate, which has run by the time the constructor returns.
		return adapter.getCheckPath();
	}
	
	public void setClick(View.OnClickListener click) {
		// The same listener serves both buttons, so it has to tell them apart by the clicked
		// view's id.
		Button confirm = (Button) findViewById(R.id.alert_dialog_btn_confirm);
		confirm.setOnClickListener(click);
		
		Button confirm1 = (Button) findViewById(R.id.alert_dialog_btn_cancel);
		confirm1.setOnClickListener(click);
	}
	
	public CheckFolderDialog setIcon(int aIconRes) {
		ImageView icon = (ImageView) findViewById(R.id.alert_dialog_icon);
		icon.setImageResource(aIconRes);
		return this;
	}
	
	public CheckFolderDialog setTitle(String aTitle) {
		TextView title = (TextView) findViewById(R.id.alert_dialog_title);
		title.setText(aTitle);
		return this;
	}
	
	public CheckFolderDialog setMessage(CharSequence[] aMessages) {
		if (aMessages != null) {
			TextView message = (TextView) findViewById(R.id.alert_dialog_message);
			message.setText("");
			for (CharSequence c : aMessages) {
				message.append(c);
			}
		}
		
		return this;
	}

	public CheckFolderDialog setConfirmButton(String aText, View.OnClickListener aOnClicklistener) {
		Button confirm = (Button) findViewById(R.id.alert_dialog_btn_confirm);
		confirm.setText(aText);
		confirm.setOnClickListener(aOnClicklistener);
		
		return this;
	}

	public CheckFolderDialog setCancelButton(String aText, View.OnClickListener aOnClicklistener) {
		Button confirm = (Button) findViewById(R.id.alert_dialog_btn_cancel);
		confirm.setText(aText);
		confirm.setOnClickListener(aOnClicklistener);
		
		return this;
	}
}
