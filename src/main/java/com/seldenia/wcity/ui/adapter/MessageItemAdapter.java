/*
 * Backs a message list from an in-memory list of ClientMessage rows, whose read flag and existence
 * mirror rows in the database table named at construction. getView draws each row with read or
 * unread colors and icon. In batch mode it also shows a checkbox tagged with the row position,
 * which the supplied click listener receives. Checked messages live in batchOpearDatas, which is
 * created lazily and set to null when batch mode ends or after a batch delete or read. Single-row
 * read and delete methods change the database first and touch the in-memory list only when at
 * least one row was affected.
 */
package com.seldenia.wcity.ui.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldenia.system.common.FileManager;
import com.seldenia.worktable.R;
import com.seldenia.worktable.data.ClientMessage;
import com.seldenia.worktable.db.DBHelper;

import java.util.ArrayList;

public class MessageItemAdapter extends BaseAdapter
{
	/**
	 * Messages checked in batch mode, matched by ClientMessage equality through contains and
	 * remove.
	 */
	private ArrayList<ClientMessage> batchOpearDatas;// 批量操作数据
	/**
	 * True when every row is checked; addOrMoveSelect keeps it in step, and addDatas clears it in
	 * batch mode.
	 */
	private boolean selectAll;
	private boolean batchOperation;
	private View.OnClickListener onclick;
	private LayoutInflater inflater;
	private String tableName;
	private int unReadIcon;
	private int readIcon;

	private int readTitleColor;
	private int unReadTitleColor;
	private int readTimeColor;
	private int unReadTimeColor;
	private int readMemoColor;
	private int unReadMemoColor;

	/**
	 * Read rows use the grey colors and readIcon; unread rows use darker title and memo colors, a
	 * distinct time color and unReadIcon.
	 */
	public MessageItemAdapter( Context context , ArrayList<ClientMessage> datas , String tableName ,
			View.OnClickListener onclick )
	{
		super( );
		this.datas = datas;
		this.context = context;
		this.tableName = tableName;
		this.onclick = onclick;
		unReadIcon = R.drawable.gzt_icon_bs;
		readIcon = R.drawable.gzt_icon_bs_1;
		readTitleColor = 0xFF999999;
		unReadTitleColor = 0xFF000000;
		readTimeColor = 0xFF999999;
		unReadTimeColor = 0xFF6EA1E7;
		readMemoColor = 0xFF999999;
		unReadMemoColor = 0xFF555555;
	}

	/**
	 * Toggles msg in the selection, adding it if absent and removing it if present. It then sets
	 * selectAll by comparing counts, so 3 checked of 3 rows gives true, and redraws so the
	 * checkboxes follow.
	 */
	public void addOrMoveSelect( ClientMessage msg )
	{
		if( batchOpearDatas == null )
		{
			batchOpearDatas = new ArrayList<ClientMessage>( );
		}

		if( !batchOpearDatas.contains( msg ) )
		{
			batchOpearDatas.add( msg );
		}
		else
		{
			batchOpearDatas.remove( msg );
		}
		selectAll = datas != null && batchOpearDatas.size() == datas.size();
		notifyDataSetChanged();
	}

	public boolean isSelectAll()
	{
		return selectAll;
	}

	/**
	 * Replaces the selection with either nothing or every current row, so any partial selection is
	 * discarded either way.
	 */
	public void setSelectAll( boolean selectAll )
	{
		this.selectAll = selectAll;
		if( batchOpearDatas == null )
		{
			batchOpearDatas = new ArrayList<ClientMessage>( );
		}
		batchOpearDatas.clear();
		if( selectAll )
		{
			batchOpearDatas.addAll( datas );
		}
		notifyDataSetChanged();
	}

	public boolean isBatchOperation()
	{
		return batchOperation;
	}

	/**
	 * Turning batch mode on starts an empty selection and discards any earlier one. Turning it off
	 * clears the selection and selectAll, and the redraw hides the checkboxes.
	 */
	public void setBatchOperation( boolean batchOperation )
	{
		this.batchOperation = batchOperation;
		if( batchOperation )
		{
			batchOpearDatas = new ArrayList<ClientMessage>( );
		}
		else
		{
			if( batchOpearDatas != null )
			{
				selectAll = false;
				batchOpearDatas.clear();
				batchOpearDatas = null;
			}
		}
		notifyDataSetChanged();
	}

	private ArrayList<ClientMessage> datas;

	private Context context;

	// 缺省是没有被选中的
	private int selected = -1;

	public int getReadIcon()
	{
		return readIcon;
	}

	/**
	 * A zero resource id is ignored, so the current icon stays; setUnReadIcon uses the same guard.
	 */
	public void setReadIcon( int readIcon )
	{
		if( readIcon != 0 )
			this.readIcon = readIcon;
	}

	public int getUnReadIcon()
	{
		return unReadIcon;
	}

	public void setUnReadIcon( int unReadIcon )
	{
		if( unReadIcon != 0 )
		{
			this.unReadIcon = unReadIcon;
		}
	}

	/**
	 * Removes every row from the database and the list, then drops the list so getCount reports 0
	 * until new data is set.
	 */
	public void deleteAll()
	{
		if( datas == null || datas.size() <= 0 ) return;
		// Deletes from the last row. Each pass removes the last row from datas, whether or not
		// deleteItem(String) deleted it.
		while( datas.size() > 0 )
		{
			if( deleteItem( datas.get( datas.size() - 1 )._id ) == null )
				datas.remove( datas.size() - 1 );
		}
		datas = null;
	}

	/***
	 * 批量删除
	 * 
	 */
	public void batchDelete()
	{
		// Deletes each checked message by id through deleteItem(String), which also removes it
		// from datas along with its cached body files; the selection is then dropped.
		if( batchOpearDatas == null || batchOpearDatas.size() <= 0 ) return;
		for( int i = 0 ; i < batchOpearDatas.size() ; i++ )
		{
			deleteItem( batchOpearDatas.get( i )._id );
		}
		batchOpearDatas.clear();
		batchOpearDatas = null;
	}

	/***
	 * 批量标为已读
	 */
	public void batchRead()
	{
		// Collects the checked ids as escaped SQL literals joined by commas, so ids a and b give
		// the clause _id in ('a','b'). It then sets bak1 to 1 for all of those rows in one update.
		StringBuffer ids = new StringBuffer( );
		if( batchOpearDatas == null || batchOpearDatas.size() <= 0 ) return;
		for( int i = 0 ; i < batchOpearDatas.size() ; i++ )
		{
			ids.append( DatabaseUtils.sqlEscapeString( batchOpearDatas.get( i )._id ) );
			if( i != batchOpearDatas.size() - 1 )
				ids.append( "," );
		}
		ContentValues values = new ContentValues( );
		// 1为已读
		values.put( "bak1" , "1" );
		DBHelper.getInstance( context ).update( tableName , values , "_id in (" + ids + ")" , null );

		batchOpearDatas.clear();
		batchOpearDatas = null;
		notifyDataSetChanged();
	}

	public ClientMessage getItemData( int pos )
	{
		Log.e( "info" , datas + ">>>>getItemData pos=" + pos );
		// Returns null for any position outside datas, or when there is no list.
		if( datas == null || pos >= datas.size() || pos < 0 ) return null;
		return datas.get( pos );

	}

	/**
	 * Appends to the current list, or adopts the given list object itself when none is held. A
	 * selected position is shifted by the number of added rows, so selected 2 with 3 new rows
	 * becomes 5. selectAll is cleared in batch mode because the new rows start unchecked.
	 */
	public void addDatas( ArrayList<ClientMessage> datas )
	{
		if( this.datas == null )
		{
			this.datas = datas;
		}
		else
		{
			if( datas != null )
				this.datas.addAll( datas );
		}
		if( isBatchOperation() )
		{
			selectAll = false;
		}
		if( selected != -1 && datas != null )
		{
			selected += datas.size();
		}
		notifyDataSetChanged();
	}

	/**
	 * Replaces the list. A null list also resets the selected position and, in batch mode, empties
	 * the checked messages.
	 */
	public void setDatas( ArrayList<ClientMessage> datas )
	{
		this.datas = datas;
		if( datas == null )
		{
			selected = -1;
			if( batchOperation && batchOpearDatas != null )
			{
				batchOpearDatas.clear();
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return datas != null ? datas.size() : 0;
	}

	@Override
	public Object getItem( int pos )
	{
		return ( datas != null && pos >= 0 && pos < datas.size() ) ? datas.get( pos ) : null;
	}

	/**
	 * Row ids are not used; every row reports 0.
	 */
	@Override
	public long getItemId( int position )
	{
		return 0;
	}

	/**
	 * Marks the message at pos as read: it skips rows already in state 1 and writes bak1 = 1 for
	 * its _id. The in-memory state changes, and the list redraws, only when the update touched a
	 * row.
	 */
	public void updateItemToRead( int pos )
	{
		ClientMessage cm = datas.get( pos );
		if( cm.state == 1 ) return;
		int count = DBHelper.getInstance( context ).update( tableName , "_id=" + DatabaseUtils.sqlEscapeString( cm._id ) ,
				null , new String[] { "bak1" } , new String[] { "1" } );
		if( count > 0 )
		{
			cm.state = 1;
			notifyDataSetChanged();
		}
	}

	/**
	 * Same as the positional version, but targets the first row whose _id equals the given one. An
	 * unknown id, a null id or a null list does nothing.
	 */
	public void updateItemToRead( String _id )
	{
		ClientMessage cm = null;
		if( datas == null || _id == null ) return;
		for( int i = 0 ; i < datas.size() ; i++ )
		{
			if( datas.get( i )._id.equals( _id ) )
			{
				cm = datas.get( i );
				break;
			}
		}
		if( cm == null || cm.state == 1 ) return;
		int count = DBHelper.getInstance( context ).update( tableName , "_id=" + DatabaseUtils.sqlEscapeString( _id ) ,
				null , new String[] { "bak1" } , new String[] { "1" } );
		if( count > 0 )
		{
			cm.state = 1;
			notifyDataSetChanged();
		}
	}

	/**
	 * Deletes the row at pos from the database. A thrown exception leaves count at 0, so the list
	 * and cache files stay unchanged and false is returned.
	 */
	public boolean deleteItem( int pos )
	{
		int count = 0;
		try
		{
			count = DBHelper.getInstance( context ).delete( tableName , "_id="
					+ DatabaseUtils.sqlEscapeString( datas.get( pos )._id ) , null );
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
		if( count > 0 )
		{// 删除相应的消息体文件
			FileManager.clearCacheFiles( datas.get( pos ).msgdatadir );
			datas.remove( pos );
			notifyDataSetChanged();
		}
		return count > 0;
	}

	/**
	 * Removes the row only from the list and leaves the database row in place.
	 */
	public void remove( int pos )
	{
		datas.remove( pos );
		notifyDataSetChanged();
	}

	public int getSelected()
	{
		return selected;
	}

	public void setSelected( int selected )
	{
		this.selected = selected;
		notifyDataSetChanged();
	}

	/**
	 * Deletes by id in the database and, if a row went, removes the first matching message from
	 * datas along with its cached body files. Returns that message, or null when nothing was
	 * deleted or no matching row is in datas; it does not redraw.
	 */
	public ClientMessage deleteItem( String _id )
	{
		ClientMessage cm = null;
		int count = DBHelper.getInstance( context ).delete( tableName , "_id=" + DatabaseUtils.sqlEscapeString( _id ) ,
				null );
		if( count > 0 )
		{
			if( datas != null && _id != null )
			{
				for( int i = 0 ; i < datas.size() ; i++ )
				{
					if( datas.get( i )._id.equals( _id ) )
					{
						cm = datas.get( i );
						break;
					}
				}
			}
			if( cm != null )
			{// 删除相应的消息体文件
				FileManager.clearCacheFiles( cm.msgdatadir );
				datas.remove( cm );
			}
		}
		return cm;
	}

	@Override
	public View getView( int position , View convertView , ViewGroup parent )
	{
		// A recycled row view carries its ViewHolder in its tag, so the child views are looked up
		// only once per inflated row.
		ViewHolder holder;
		if( convertView == null )
		{
			holder = new ViewHolder( );
			if( inflater == null )
			{
				inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
			}
			convertView = inflater.inflate( R.layout.qygzt_messageitem , null );
			holder.readIcon = (ImageView) convertView.findViewById( R.id.readIcon );
			holder.title = (TextView) convertView.findViewById( R.id.title );
			holder.memo = (TextView) convertView.findViewById( R.id.memo );
			holder.time = (TextView) convertView.findViewById( R.id.dateTime );
			convertView.setTag( holder );
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		ClientMessage msg = datas.get( position );
		holder.title.setText( msg.msgtitle );
		holder.memo.setText( msg.msgmemo );
		// Formats leading digit groups of the timestamp as 4/2/2 space 2:2 and stops at the first
		// group that is too short, e.g. 123456789012 gives 1234/56/78 90:12 and 123456 gives
		// 1234/56.
		String timeStr = msg.getRcvtimestamp();
		String time = "";
		int len = timeStr.length();
		if( len >= 4 )
		{
			time = timeStr.substring( 0 , 4 );
			if( len >= 6 )
			{
				time += "/" + timeStr.substring( 4 , 6 );
				if( len >= 8 )
				{
					time += "/" + timeStr.substring( 6 , 8 );
					if( len >= 10 )
					{
						time += " " + timeStr.substring( 8 , 10 );
						if( len >= 12 )
						{
							time += ":" + timeStr.substring( 10 , 12 );
						}
					}
				}
			}
		}
		holder.time.setText( time );
		// State 1 means read: the row view is disabled and drawn in the read colors and icon.
		if( msg.state == 1 )
		{
			convertView.setEnabled( false );
			holder.title.setTextColor( readTitleColor );
			holder.time.setTextColor( readTimeColor );
			holder.memo.setTextColor( readMemoColor );
			holder.readIcon.setImageResource( readIcon );

		}
		else
		{
			convertView.setEnabled( true );
			holder.title.setTextColor( unReadTitleColor );
			holder.time.setTextColor( unReadTimeColor );
			holder.memo.setTextColor( unReadMemoColor );
			holder.readIcon.setImageResource( unReadIcon );
		}
		// The checkbox is looked up on every bind and tagged with the current position, so the
		// click listener can tell which row was toggled even after the view is recycled.
		CheckBox select = (CheckBox) convertView.findViewById( R.id.select );
		select.setTag( position );
		if( batchOperation )
		{
			holder.readIcon.setVisibility( View.GONE );
			select.setVisibility( View.VISIBLE );
			select.setOnClickListener( onclick );
			if( batchOpearDatas != null )
			{
				select.setChecked( batchOpearDatas.contains( msg ) );
			}
			else
			{
				select.setChecked( false );
			}
		}
		else
		{
			holder.readIcon.setVisibility( View.VISIBLE );
			select.setVisibility( View.GONE );
		}
		return convertView;
	}

	/**
	 * True when at least one message is checked.
	 */
	public boolean haseChecked()
	{
		return batchOpearDatas != null && batchOpearDatas.size() > 0;
	}

	static class ViewHolder
	{
		private ImageView readIcon;
		private TextView title;
		private TextView memo;
		private TextView time;

	}
}
