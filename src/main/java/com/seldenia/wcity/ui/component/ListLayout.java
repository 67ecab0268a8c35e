/*
 * Vertical LinearLayout that adds one child per LoadTaskItemAdapter item, with no view recycling.
 * bindLinearLayout applies the click and long-click listeners to each child as it is added.
 * setAdapter and setOnClickListener also hand the listeners to the adapter.
 */
package com.seldenia.wcity.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.seldenia.wcity.ui.adapter.LoadTaskItemAdapter;

/**
 * 自定义列表布局器，对ListView功能的补充
 * @ClassName: ListLayout
 */
public class ListLayout extends LinearLayout
{
	private LoadTaskItemAdapter adapter;
	private View.OnClickListener onClickListener;
	private View.OnLongClickListener onItemLongClickListener;

	public ListLayout(Context context)
	{
		super(context);
		this.setOrientation(LinearLayout.VERTICAL);
	}

	public ListLayout(Context context, AttributeSet attr)
	{
		super(context, attr);
		this.setOrientation(LinearLayout.VERTICAL);
	}

	/**
	 * Drops all children and asks the adapter for each view with a null convertView and parent, so
	 * every bind creates fresh views; the adapter must be non-null.
	 */
	public void bindLinearLayout()
	{
		this.removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++)
		{
			View v = adapter.getView(i, null, null);
			if (onClickListener != null)
			{
				v.setOnClickListener(onClickListener);
			}
			if(onItemLongClickListener!=null)
			    v.setOnLongClickListener(onItemLongClickListener);
			addView(v, i);
		}

	}

	/**
	 * Listeners set before this call reach the adapter here, and binding then happens immediately.
	 */
	public void setAdapter(LoadTaskItemAdapter adapter)
	{
		this.adapter = adapter;
		if (onClickListener != null)
		{
			adapter.setOnClickListener(onClickListener);
		}
		if(onItemLongClickListener!=null)
		{
		    adapter.setOnLongClickListener(onItemLongClickListener);
		}
		bindLinearLayout();
	}

	public LoadTaskItemAdapter getAdapter()
	{
		return adapter;
	}

	public View.OnClickListener getOnClickListener()
	{
		return onClickListener;
	}

	/**
	 * 点击事件交给各列表项处理，同时传给适配器
	 */
	@Override
	public void setOnClickListener(View.OnClickListener onClickListener)
	{
		// super is not called, so the layout itself gets no click listener; existing children keep
		// their old listener until the next bind.
		this.onClickListener = onClickListener;
		if (adapter != null)
			adapter.setOnClickListener(onClickListener);
	}

    public View.OnLongClickListener getOnItemLongClickListener() {
        return onItemLongClickListener;
    }

    public void setOnItemLongClickListener(View.OnLongClickListener onItemLongClickListener) {
        // Only stored; it takes effect on the next setAdapter or bindLinearLayout call.
        this.onItemLongClickListener = onItemLongClickListener;
    }

}
