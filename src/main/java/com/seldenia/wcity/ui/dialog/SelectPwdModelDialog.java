/*
 * Shows a two-row list for choosing between two login models and marks the row that matches the
 * current model. The constructor shows the dialog, so onCreate builds the list and its adapter
 * before setItemClick can attach a listener. setPwdModel sets which row gets the mark. Each row
 * carries its model value in its tag, so a click listener reads the choice from the clicked view.
 */
package com.seldenia.wcity.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.seldenia.worktable.R;

public class SelectPwdModelDialog extends Dialog
{

	private Context mContext;
	private ListView list;
	/**
	 * Compared against 0 and 5 when rows are built; any other value leaves both rows unmarked.
	 */
	private int defaultModel;

	public SelectPwdModelDialog(Context context)
	{
		super(context, R.style.AlertDialogTheme);
		mContext = context;
		show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.select_pwd_model);
		getWindow().setBackgroundDrawableResource(R.drawable.transparent);

		list = (ListView) findViewById(R.id.eclist);
		list.setAdapter(new SelectItemAdapter());
	}

	public SelectPwdModelDialog setItemClick(AdapterView.OnItemClickListener listener)
	{
		list.setOnItemClickListener(listener);
		return this;
	}

	public void setPwdModel(int model)
	{
		defaultModel = model;
	}

	class SelectItemAdapter extends BaseAdapter
	{

		@Override
		public int getCount()
		{
			// Fixed at two rows; getItem and getItemId carry no data, so clicks are told apart by
			// the row's tag.
			return 2;
		}

		@Override
		public Object getItem(int arg0)
		{
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// A fresh row is inflated on each call, so its mark reflects defaultModel at the
			// moment the row is built.
			convertView = ((LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.select_item, null);
			TextView item = (TextView) convertView.findViewById(R.id.item);
			if (position == 0)// 快速登录
			{
				if (defaultModel == 0)
				{
					convertView.findViewById(R.id.item_tag).setVisibility(
							View.VISIBLE);
				}
				else
				{
					convertView.findViewById(R.id.item_tag).setVisibility(
							View.GONE);
				}
				convertView.setTag(0);
				item.setText("");
			}
			else
			// 普通登陆
			{
				if (defaultModel == 5)
				{
					convertView.findViewById(R.id.item_tag).setVisibility(
							View.VISIBLE);
				}
				else
				{
					convertView.findViewById(R.id.item_tag).setVisibility(
							View.GONE);
				}
				convertView.setTag(5);
				item.setText("");
			}

			return convertView;
		}

	}
}
