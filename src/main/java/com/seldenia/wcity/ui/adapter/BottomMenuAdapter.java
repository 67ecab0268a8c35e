/*
 * Turns parallel arrays of labels and image resources into cells for a bottom menu, one cell per
 * image.
 */
package com.seldenia.wcity.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldenia.worktable.R;

public class BottomMenuAdapter extends BaseAdapter { 
	
	private String[] name;
	private int[] image;
	private Context mconText;
	
	

	public BottomMenuAdapter(String[] name,int[] image,Context cm) {
		this.name = name;
		this.image=image;
		this.mconText = cm;
	}

	@Override
	public int getCount() {
		// The count follows the image array, so name must hold at least as many entries for
		// getView to find a label for every cell.
		return image.length;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// A fresh cell is inflated on every call, so each cell starts with its right gap visible.
		// Positions 0 to 2 then lose the gap, while position 3 keeps it because (3+1)%4 is 0.
		View la = LayoutInflater.from(mconText).inflate(
				R.layout.gzt_menu_layout, null);
		
		ImageView imageView = (ImageView) la
				.findViewById(R.id.ItemImage);
		imageView.setImageResource(image[position]);
		TextView textName = (TextView) la.findViewById(R.id.ItemText);
		textName.setText(name[position]);
		
		// only the last item of each row of four keeps its right gap
		if((position+1)%4!=0)
			la.findViewById(R.id.right_gap).setVisibility(View.GONE);
		return la;
	}
}
