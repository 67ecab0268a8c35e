package com.seldenia.wcity.ui.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.seldenia.worktable.R;
import com.seldenia.worktable.data.AppBean;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Lists message categories, one per app. Each shows the unread count taken from result, keyed by
 * the app's SiAppID.
 */
public class MsgClassfyAdapter extends BaseAdapter {
	/**
	 * 工作台—>消息分类查询结果集
	 */
	private Hashtable<String, Integer> result;
	/**
	 * 消息分类：向上取接口应用列表
	 */
	private ArrayList<AppBean> apps;
	private Context context;

	public MsgClassfyAdapter(Context context, ArrayList<AppBean> apps,
			Hashtable<String, Integer> result) {
		this.apps = apps;
		this.result = result;
		this.context = context;
	}

	@Override
	public int getCount() {
		return apps != null ? apps.size() : 0;
	}

	/**
	 * Does not refresh the list. The new apps appear after setResultCount or another
	 * notifyDataSetChanged.
	 */
	public void setApps(ArrayList<AppBean> apps) {
		this.apps = apps;
	}

	public void setResultCount(Hashtable<String, Integer> result) {
		this.result = result;
		notifyDataSetChanged();
	}

	public AppBean getItemData(int pos) {
		return apps.get(pos);
	}

	@Override
	public Object getItem(int arg0) {

		return null;
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Log.e("info", " app is:" + apps.get(position).getName());
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.msg_classfy_item, null);
			holder.itemName = (TextView) convertView
					.findViewById(R.id.item_name);
			holder.itemCount = (TextView) convertView
					.findViewById(R.id.item_count);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The count is looked up by SiAppID and unboxed to int.
		int unReadCount = result.get(apps.get(position).getSiAppID());
		String appName = apps.get(position).getName();
		holder.itemName.setText(appName);
		holder.itemCount.setText(unReadCount + "");
		return convertView;
	}

	static class ViewHolder {
		TextView itemName;
		TextView itemCount;
	}

}
