/*
 * Wait indicator that flips between two images every 100 ms. Flipping starts as soon as it is
 * constructed.
 */
package com.seldenia.wcity.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.seldenia.worktable.R;

public class WaitProgressBar extends ViewFlipper{

	public WaitProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public WaitProgressBar(Context context){
		super(context);
		init(context);
	}
	
	private void init(Context aContext){
		ImageView image1 = new ImageView(aContext);
		ImageView image2 = new ImageView(aContext);
		image1.setImageResource(R.drawable.dialog_wait1);
		image2.setImageResource(R.drawable.dialog_wait2);
		addView(image1);
		addView(image2);
		animation();
	}
	
	private void animation()
	{
		// The guard stops a second start from resetting a flip that is already running.
		if (!isFlipping())
		{
			startFlipping();
			setFlipInterval(100);
		}
	}
}
