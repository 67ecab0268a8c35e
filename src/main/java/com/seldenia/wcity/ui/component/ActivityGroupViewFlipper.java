package com.seldenia.wcity.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

/**
 * @ClassName: ActivityGroupViewFlipper
 * @Description: ActivityGroup中切换子Activity视图的容器
 */
public class ActivityGroupViewFlipper extends ViewFlipper {

	public ActivityGroupViewFlipper(Context context) {
		super(context);
	}

	public ActivityGroupViewFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
