package com.seldenia.wcity.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import com.seldenia.wcity.ui.adapter.ExpandTreeListAdapter;

/**
 * @ClassName: ExpandTreeListView
 * @Description: 树形列表，点击节点时展开或收起（适配器为ExpandTreeListAdapter）
 */
public class ExpandTreeListView extends ListView {

	public ExpandTreeListView(Context context) {
		super(context);
	}

	public ExpandTreeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean performItemClick(View view, int position, long id) {
		((ExpandTreeListAdapter) getAdapter()).chanageItemState(position);
		return super.performItemClick(view, position, id);
	}
}
