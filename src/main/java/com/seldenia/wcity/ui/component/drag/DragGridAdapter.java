/*
 * Backs a drag-sortable grid of AppBean entries with two lists. data holds the order shown and
 * rearranged during a drag, and sourceData is the caller's list, which holds the last committed
 * order. exchange rebuilds or swaps entries in data, and stopDrag copies data back into sourceData
 * and saves that order on a background thread. getView draws each cell with a trimmed name, a
 * cached or asynchronously loaded icon, a delete button in edit mode, and the dragged cell hidden.
 */
package com.seldenia.wcity.ui.component.drag;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldenia.system.common.FileManager;
import com.seldenia.system.net.AsyncImageLoader;
import com.seldenia.system.net.ImageLoaderListener;
import com.seldenia.wcity.util.ImageUtil;
import com.seldenia.wcity.util.SharedPreUtil;
import com.seldenia.worktable.R;
import com.seldenia.worktable.data.AppBean;
import com.seldenia.worktable.db.DBHelper;
import com.seldenia.worktable.model.Client;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

public class DragGridAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Displayed order: a copy of the constructor list, so rearranging it leaves sourceData
	 * untouched until stopDrag.
	 */
	private ArrayList<AppBean> data;
	/**
	 * The caller's own list, kept by reference, so removals and commits made here change it too.
	 */
	private ArrayList<AppBean> sourceData;
	private LayoutInflater lif;// 动态布局映射
	/*
	 * 编辑模式
	 */
	private boolean editModel;
	/**
	 * One listener is shared by every visible delete button; each button carries its cell position
	 * as its tag.
	 */
	private View.OnClickListener clickRemove;
	/*拖动项 postion*/
	private int dragStart = -1;
	//-------------------setter/getter------------------------
	
	
	public View.OnClickListener getClickRemove() {
		return clickRemove;
	}
	public void setClickRemove(View.OnClickListener clickRemove) {
		this.clickRemove = clickRemove;
	}
	public boolean isEditModel() {
		return editModel;
	}
	public void setEditModel(boolean editModel) {
		this.editModel = editModel;
		// Redraws so delete buttons appear or hide and getCount changes.
		notifyDataSetChanged();
	}
	//--------------------Overide Or Implement
	public DragGridAdapter(Context c,ArrayList<AppBean> mApp) {
		context = c;
		sourceData = mApp;
		this.data = new ArrayList<AppBean>();
		data.addAll(mApp);
		lif = LayoutInflater.from(c);
	}
	@Override
	public int getCount() {
		// In edit mode the last entry of data is left out of the grid, so 6 entries show as 5
		// cells; a null list shows nothing.
		return data != null?(editModel?data.size()-1:data.size()):0;
	}
	
	
	public int removeMyApp(AppBean app) {
		// An app missing from a list is skipped for that list, so a repeat call changes nothing
		// but still refreshes.
		if(data != null && data.contains(app)){
			data.remove(app);
		}
		if(sourceData != null && sourceData.contains(app)){
			sourceData.remove(app);
		}
		notifyDataSetChanged();
		return sourceData.size();
	}
	public void setMyApps(ArrayList<AppBean> mApp){
		// data becomes the passed list itself, while sourceData keeps its own identity and is
		// refilled with the same entries.
		this.data = mApp;
		sourceData.clear();
		sourceData.addAll(mApp);
		notifyDataSetChanged();
	}
	public AppBean getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		return position;
	}
	
	
	public int getDragStart() {
		return dragStart;
	}
	public void setDragStart(int dragStart) {
		this.dragStart = dragStart;
		// Refreshes so getView can hide the cell at this position, or show every cell again when
		// it is -1.
		notifyDataSetChanged();
	}
	public void stopDrag(){
		// Commits the on-screen order as the new baseline for later sort-mode exchanges.
		sourceData.clear();
		sourceData.addAll(data);
		// The background thread gets its own copy, so changes to data during the next drag cannot
		// alter what it writes.
		final ArrayList<AppBean> sortSnapshot = new ArrayList<AppBean>(data);
		new Thread(){
			@Override
			public void run() {
				// Runs off the UI thread, and nothing waits for it to finish.
				DBHelper.getInstance(context).updateAllAppSort(sortSnapshot);
			}
		}.start();
		
		
	}
	/**
	 * 可用于交换的索引，处理了大边移动的情况
	 * @param startPosition
	 * @param endPosition
	 */
	public void exchange(boolean isSortModel,int startPosition,int endPosition){
		// Sort mode always restarts from the committed order, so calls repeated during one drag
		// with the same start and a new end do not pile up.
		if(isSortModel){
			data.clear();
			data.addAll(sourceData);
			// Moves the start item back to endPosition and shifts the ones between one slot later.
			// For example, [A,B,C,D] with 3→1 holds D, then index 3 takes C, 2 takes B and 1 takes
			// D, giving [A,D,B,C]. Equal positions change nothing.
			if(startPosition>endPosition){
				AppBean startItem = data.get(startPosition);
				for(int i=startPosition;i>=endPosition;i--){
					data.set(i, i==endPosition?startItem:data.get(i-1));
				}
			}
			else if(startPosition<endPosition){
				// Moving forward shifts the items between one slot earlier, so [A,B,C,D] with 0→2
				// gives [B,C,A,D].
				AppBean startItem = data.get(startPosition);
				for(int i=startPosition;i<=endPosition;i++){
					data.set(i, i==endPosition?startItem:data.get(i+1));
				}
			}
		}else{
			// Exchange mode swaps the two entries in the current data; ordering the indices first
			// does not change the result of a swap.
			if(startPosition > endPosition) {
				int temp = startPosition;
				startPosition = endPosition;
				endPosition = temp;
			}
			AppBean endObject = getItem(endPosition);
			AppBean startObject = getItem(startPosition);
			data.set(startPosition, endObject);
			data.set(endPosition, startObject);
		}
		
		notifyDataSetChanged();
	}
	private ImageLoaderListener imgLoad = new ImageLoaderListener() {

		// Callback from the async loader; a null image falls back to the default icon.
		public void imageLoad(ImageView aView, Drawable aImage,
				String aImageName, int aPosition) {
			aView.setImageDrawable(aImage);
			if (aImage == null) {
				aView.setImageResource(R.drawable.default_app_icon);
			}
		}
	};
	public View getView(final int position, View convertview, ViewGroup parent) {
		ViewHolder holder;
		// 复用视图内容
		if (convertview == null) {
			// A new cell is inflated and its three child views are cached in a holder stored as
			// the view tag; recycled cells reuse that holder.
			holder = new ViewHolder();
			convertview = lif.inflate(R.layout.qygzt_grid_cell, null);
			holder.title = (TextView) convertview.findViewById(R.id.ItemText);
			holder.icon = (ImageView) convertview.findViewById(R.id.ItemImage);
			holder.remove = (ImageButton)convertview.findViewById(R.id.delete);
			convertview.setTag(holder);
		} else {
			holder = (ViewHolder) convertview.getTag();
		}
		// Set on every bind, because a recycled button would otherwise keep the position of the
		// cell it last showed.
		holder.remove.setTag(position);
		if(editModel){
			holder.remove.setVisibility(View.VISIBLE);
			if(clickRemove != null){
				holder.remove.setOnClickListener(clickRemove);
			}
		}else{
			holder.remove.setVisibility(View.GONE);
		}
		AppBean app = getItem(position);
		// Each bind writes the item's current grid position into its hot field.
		app.setHot(String.valueOf(position));
		String appName = app.getName();
		// The name is cut before the first half-width parenthesis, or else a full-width one, then
		// to at most 5 characters, so "Calendar(new)" becomes "Calen".
		if(appName.contains("(")){
			appName = appName.substring(0,appName.indexOf("("));
		}else if(appName.contains("（")){
			appName = appName.substring(0,appName.indexOf("（"));
		}
		if(appName.length()>5){
			appName = appName.substring(0,5);
		}
		holder.title.setText(appName);
		// The default icon goes on first, so a recycled cell never shows the previous item's icon
		// while this one loads.
		holder.icon.setImageResource(R.drawable.default_app_icon);
		// A node id of "-1" gets the fixed add-cell icon and label instead of a remote logo.
		if(!"-1".equals(app.getNodeid())){
			StringBuffer buf = new StringBuffer(String.valueOf(SharedPreUtil.getLoadImageUrl(context)));
			buf.append(app.getBiglogoname());
			// The cache file name is the decimal hash of the full icon URL, so the same URL always
			// maps to the same file.
			String filename = Integer.toString(buf.toString().hashCode());
			Bitmap bitmap = null;
			try {
			// Any read failure is treated as a cache miss.
			bitmap = ImageUtil.getImage(FileManager.IMAGE_CACHE_DIR + filename);
			} catch (Exception e) {}
			if (bitmap == null) {
				AsyncImageLoader.ImageConfig config = new AsyncImageLoader.ImageConfig();
				config.savePath = FileManager.IMAGE_CACHE_DIR;
				// A non-null return is shown at once; images delivered later are set through the
				// imgLoad callback.
				Drawable d = AsyncImageLoader.instance().imageLoad(config,
						0, buf.toString(), holder.icon, imgLoad);
				if (d != null) {
					holder.icon.setImageDrawable(d);
				}
			} else {
				try {
					SoftReference<Bitmap> srbitmap = new SoftReference<Bitmap>(bitmap);
					Drawable d = new BitmapDrawable(Client.sAppContext.getResources(),srbitmap.get());
					holder.icon.setImageDrawable(d);
				} catch (Exception e) {
				}
			}
		}
		else{
			holder.icon.setImageResource(R.drawable.gzt_icon_zj);
			holder.title.setText("添加应用");
		}
		// The dragged cell keeps its place in the layout but is invisible, leaving a gap under the
		// floating copy.
		if(position == dragStart){
			convertview.setVisibility(View.INVISIBLE);
		}
		else{
			convertview.setVisibility(View.VISIBLE);
		}
		return convertview;
	}
	
	
	static class ViewHolder {
		TextView title;
		ImageView icon;
		ImageButton remove;
	}
}
