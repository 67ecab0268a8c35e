/*
 * Shows apps as rows of shortened name, icon and an add/cancel button, with the entry whose node
 * id is "-1" drawn as an add-app tile. chanageAppStatus flips an app's status and persists it
 * through DBHelper, reverting on failure and broadcasting a refresh on success. The button's click
 * handler is supplied from outside through setOnClick and finds its row through the position tag.
 * Icons come from a local cache file named by the URL's hash, otherwise from AsyncImageLoader,
 * whose callback falls back to the default icon.
 */
package com.seldenia.wcity.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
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
import java.util.List;

public class ManageAppAdapter extends BaseAdapter{
	private List<AppBean> mApplication;
	private View.OnClickListener actionListener;// 默认已经添加应用取消管理
	private Context context;
    /**
     * 异步加载图片
     */
    private ImageLoaderListener imgLoad =  new ImageLoaderListener()   
    {   
        @Override
		public void imageLoad(ImageView imageView, Drawable imageDraw,String imageUrl,int loadType)
        {   
            // Callback passed to AsyncImageLoader in getView; a null drawable is replaced by the
            // default icon.
            imageView.setImageDrawable(imageDraw);
            if(imageDraw == null)
            {
                imageView.setImageResource(R.drawable.default_app_icon);
            }
        }
    };  
	   
	public ManageAppAdapter(Context context, List<AppBean> applications) {
		this.context = context;
		this.mApplication = applications;
	}

	@Override
	public int getCount() {
		return mApplication.size();
	}
	
	public void setMyApps(List<AppBean> applications){
		this.mApplication = applications;
		this.notifyDataSetChanged();
	}

	@Override
	public AppBean getItem(int position) {
		return mApplication.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	public View.OnClickListener getOnClick() {
		return actionListener;
	}

	/**
	 * 修改点击事件
	 * 
	 * @param clickRemove
	 */
	public void setOnClick(View.OnClickListener clickRemove) {
		this.actionListener = clickRemove;
	}

	
	public void chanageAppStatus(int pos) {
		AppBean app = getItem(pos);
		// 1已经启用，0 表示已经删除
		if (app.getStatus() == 1){
			app.setStatus(0);
		}else{
			app.setStatus(1);
		}
		// The flip happens in memory first; an update count of 0 or less undoes it so the bean
		// matches the database, and only a successful update broadcasts the refresh action with
		// fromappcenter set to true.
		int num = DBHelper.getInstance(context).updateAppStatus(app);
		if (num <= 0) {// 操作失败
			if (app.getStatus() == 1)
				app.setStatus(0);
			else
				app.setStatus(1);
		}else{			
			Intent intent=new Intent("com.seldenia.worktable.action.refresh.myapp");
			intent.putExtra("fromappcenter",true);
			context.sendBroadcast(intent);
		}
		notifyDataSetChanged();
	}

	
	
	   @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	    	ViewHolder holder=null;
	    	
	    	// Views are looked up once per inflated row and cached in its tag, then reused when
	    	// the row is recycled.
	    	if(convertView == null){
	    		holder=new ViewHolder();
	    		convertView=View.inflate(context, R.layout.app_manage_item, null);
	    		holder.name =(TextView) convertView.findViewById(R.id.name);
	    		holder.icon=(ImageView) convertView.findViewById(R.id.icon);
	    		holder.action=(Button) convertView.findViewById(R.id.action);
	    		convertView.setTag(holder);
	    	}else{
	    		holder = (ViewHolder) convertView.getTag();
	    	}
	    	// The outside action listener reads the position from this tag, since one listener
	    	// serves every row.
	    	holder.action.setTag(position);
	    	
	    	String appName = this.getItem(position).getName();
	    	// The name is cut at the first half-width or full-width opening bracket, then to five
	    	// characters, e.g. "Weather(Beta)" becomes "Weather" and then "Weath".
	    	if(appName.contains("(")){
	    		appName = appName.substring(0, appName.indexOf("("));
	    	}else if(appName.contains("（")){
	    		appName = appName.substring(0, appName.indexOf("（"));
	    	}
	    	if(appName.length() > 5){
	    		appName = appName.substring(0, 5);
	    	}
	    	holder.name.setText(appName);
	    	
	    	// Reset first, because a recycled row may still show another app's icon.
	    	holder.icon.setImageResource(R.drawable.default_app_icon);
	    	
	    	if (!"-1".equals(this.getItem(position).getNodeid())){
				String imageUrl = SharedPreUtil.getLoadImageUrl(context) + this.getItem(position).getBiglogoname();
	    		// The cache file name is the decimal String.hashCode of the full URL, built from
	    		// the SharedPreUtil base URL plus the logo name.
	    		String name= Integer.toString(imageUrl.toString().hashCode());
				Bitmap image = null; 
				try{
					image = ImageUtil.getImage(FileManager.IMAGE_CACHE_DIR + name);
				}catch(Exception e){
					
				}
				if(image == null){
					AsyncImageLoader.ImageConfig config = new AsyncImageLoader.ImageConfig();
					config.savePath = FileManager.IMAGE_CACHE_DIR;
					// A non-null return is shown at once; otherwise the icon is left to the
					// imgLoad callback.
					Drawable imageDrawable = AsyncImageLoader.instance().imageLoad(config, 0, imageUrl, holder.icon, imgLoad);
		            if (imageDrawable != null)
		            { 
		            	holder.icon.setImageDrawable(imageDrawable);
		            }
				}else{
					try{
						SoftReference<Bitmap> imageReference = new SoftReference<Bitmap>(image);
						Drawable drawable = new BitmapDrawable(Client.sAppContext.getResources(), imageReference.get()); 
						holder.icon.setImageDrawable(drawable);
					}catch(Exception e){
						
					}
				}
			} else {
				// Node id "-1" gets a fixed icon and the add-app label in place of the loaded name
				// and logo.
				holder.icon.setImageResource(R.drawable.gzt_icon_zj);
				holder.name.setText("添加应用");
			}
	    	// 状态 1：已添加，0：未添加
			if(this.getItem(position).getStatus() == 1)
				holder.action.setText("取消");
			else{
				holder.action.setText("添加");
			}
			
			// A null listener leaves whatever listener a recycled button already had.
			if(actionListener != null){
	    		holder.action.setOnClickListener(actionListener);
	    	}
	    	return convertView;
	    	
	    }
	   static class ViewHolder{
	    		TextView name;
	    		ImageView icon;
	    		Button   action;
	    }
	    
}
