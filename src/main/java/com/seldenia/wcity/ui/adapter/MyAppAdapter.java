/*
 * Binds a list of AppBean entries to grid cells that show a shortened name and an icon. Each cell
 * has a remove button tagged with its position and given the listener set through setClickRemove.
 * An entry whose node id is -1 is drawn as the add-application cell. Other icons come from a file
 * cache keyed by the hash of the full image URL; on a miss they come from AsyncImageLoader, whose
 * callback imgLoad sets the icon or falls back to the default.
 */
package com.seldenia.wcity.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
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
import com.seldenia.worktable.model.Client;

import java.lang.ref.SoftReference;
import java.util.List;

public class MyAppAdapter extends BaseAdapter
{
	private Context context;
	private List<AppBean> mApplication;
	private boolean editModel;
	private View.OnClickListener clickRemove;
	/**
	 * Invoked with the loaded image for a view; a null image puts the default icon back.
	 */
	private ImageLoaderListener imgLoad = new ImageLoaderListener()
	{
		@Override
		public void imageLoad( ImageView aView , Drawable aImage , String aImageName , int aPosition )
		{
			aView.setImageDrawable( aImage );
			if( aImage == null )
			{
				aView.setImageResource( R.drawable.default_app_icon );
			}
		}
	};

	public MyAppAdapter( Context context , List<AppBean> aApplication )
	{
		super();
		this.context = context;
		this.mApplication = aApplication;
	}

	@Override
	public int getCount()
	{
		return mApplication.size();
	}

	public void setMyApps( List<AppBean> aApplication )
	{
		this.mApplication = aApplication;
		notifyDataSetChanged();
	}

	@Override
	public AppBean getItem( int position )
	{
		return mApplication.get( position );
	}

	@Override
	public long getItemId( int position )
	{
		return position;
	}

	public boolean isEditModel()
	{
		return editModel;
	}

	/**
	 * Only switching edit mode on forces a redraw.
	 */
	public void setEditModel( boolean editModel )
	{
		this.editModel = editModel;
		if( editModel )
			notifyDataSetChanged();
	}

	public View.OnClickListener getClickRemove()
	{
		return clickRemove;
	}

	public void setClickRemove( View.OnClickListener clickRemove )
	{
		this.clickRemove = clickRemove;
	}

	@Override
	public View getView( int position , View convertView , ViewGroup parent )
	{
		ViewHolder holder;
		if( convertView == null )
		{
			holder = new ViewHolder();
			convertView = View.inflate( context , R.layout.qygzt_grid_cell , null );
			holder.title = (TextView) convertView.findViewById( R.id.ItemText );
			holder.icon = (ImageView) convertView.findViewById( R.id.ItemImage );
			holder.remove = (ImageButton) convertView.findViewById( R.id.delete );
			convertView.setTag( holder );
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		// The position tag lets the shared remove listener tell which entry was tapped.
		holder.remove.setTag( position );
		String appName = getItem( position ).getName();
		// Cuts the name at the first ASCII parenthesis, or failing that a full-width one, then
		// keeps at most five characters, e.g. Mail(Beta) gives Mail and Calculator gives Calcu.
		if( appName.contains( "(" ) )
		{
			appName = appName.substring( 0 , appName.indexOf( "(" ) );
		}
		else if( appName.contains( "（" ) )
		{
			appName = appName.substring( 0 , appName.indexOf( "（" ) );
		}
		if( appName.length() > 5 )
		{
			appName = appName.substring( 0 , 5 );
		}
		holder.title.setText( appName );
		// The default icon is set first, so a recycled cell does not keep the previous entry's
		// icon while a new one loads.
		holder.icon.setImageResource( R.drawable.default_app_icon );

		if( !"-1".equals( getItem( position ).getNodeid() ) )
		{
			String imageUrl = SharedPreUtil.getLoadImageUrl( context ) + getItem( position ).getBiglogoname();
			// The cache file name is the decimal String hashCode of the URL, under
			// IMAGE_CACHE_DIR.
			String path = Integer.toString( imageUrl.toString().hashCode() );
			Bitmap img = null;
			// A failed read is treated like a cache miss.
			try
			{
				img = ImageUtil.getImage( FileManager.IMAGE_CACHE_DIR + path );
			}
			catch( Exception e )
			{
			}
			if( img == null )
			{
				AsyncImageLoader.ImageConfig cfg = new AsyncImageLoader.ImageConfig();
				cfg.savePath = FileManager.IMAGE_CACHE_DIR;
				// A non-null return is shown at once; otherwise imgLoad is left to set the icon.
				Drawable lImg = AsyncImageLoader.instance().imageLoad( cfg , 0 , imageUrl , holder.icon , imgLoad );
				if( lImg != null )
				{
					holder.icon.setImageDrawable( lImg );
				}
			}
			else
			{
				try
				{
					SoftReference<Bitmap> softImg = new SoftReference<Bitmap>( img );
					Drawable lImg = new BitmapDrawable( Client.sAppContext.getResources() , softImg.get() );
					holder.icon.setImageDrawable( lImg );
				}
				catch( Exception ex )
				{
				}
			}
		}
		else
		{// 添加应用业务
			holder.icon.setImageResource( R.drawable.gzt_icon_zj );
			holder.title.setText( "添加应用" );
		}
		// Without a listener, the remove button keeps whatever listener a recycled view already
		// had.
		if( clickRemove != null )
			holder.remove.setOnClickListener( clickRemove );
		return convertView;
	}

	static class ViewHolder
	{
		ImageView icon;
		TextView title;
		ImageButton remove;

	}
}
