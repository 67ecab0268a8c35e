/*
 * Backs a list or grid of download tasks: each row shows a task's name, icon and progress, plus a
 * status button whose label and click action follow the task's numeric load state. The
 * position-based methods act on the task at that index of the shared loadTasks list and pass the
 * work to DownLoadManager, DownLoadDbHandler and FileManager. getView registers each rendered task
 * with DownLoadManager. The status button's listener calls back into those methods using the
 * position stored as its tag. isListView picks between a compact, non-interactive row and a full
 * row with sizes and external listeners.
 */
package com.seldenia.wcity.ui.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.seldenia.system.common.FileManager;
import com.seldenia.wcity.ui.dialog.ConfirmDialog;
import com.seldenia.worktable.R;
import com.seldenia.worktable.data.ImageCache;
import com.seldenia.worktable.download.DownLoadDbHandler;
import com.seldenia.worktable.download.DownLoadManager;
import com.seldenia.worktable.download.LoadTaskBean;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Hashtable;

public class LoadTaskItemAdapter extends BaseAdapter{

	private LayoutInflater inflater;
	private ArrayList<LoadTaskBean> loadTasks;
	private Context context;
	private DecimalFormat df;
	private boolean isListView;
	/**
	 * Keyed by load URL and filled only by the three-argument constructor; with duplicate URLs the
	 * later task replaces the earlier one, and setTasks does not rebuild it.
	 */
	private Hashtable<String, LoadTaskBean> loadTask;
	
	/**
	 * Leaves every field null, so getCount reports 0 until setTasks supplies a list.
	 */
	public LoadTaskItemAdapter(){
		
	}
	public LoadTaskItemAdapter(Context context,boolean isList,ArrayList<LoadTaskBean> loadTasks){
		this.context = context;
		this.loadTasks = loadTasks;
		this.isListView = isList;
		if(null != loadTasks){
			loadTask = new Hashtable<String, LoadTaskBean>();
			for(int i=0;i<loadTasks.size();i++){
				loadTask.put(loadTasks.get(i).getLoadUrl(), loadTasks.get(i));
			}
		}

	}
	
	/**
	 * Replaces the list by reference and redraws; the URL table built by the constructor stays as
	 * it was.
	 */
	public void setTasks(ArrayList<LoadTaskBean> loadTasks){
		this.loadTasks = loadTasks;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return loadTasks!=null?loadTasks.size():0;
	}

	@Override
	public Object getItem(int pos) {
		return loadTasks!=null&&pos<loadTasks.size()?loadTasks.get(pos):null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	/**
	 * Sets state 1 before starting a new DownLoadManager for the task; a null list or an index at
	 * or past the end does nothing.
	 */
	public void proceedLoad(int pos){
		if(null != loadTasks && loadTasks.size() > pos){
			LoadTaskBean loadTask = loadTasks.get(pos);
			loadTask.setLoadState(1);
			DownLoadManager down = new DownLoadManager(context,loadTask,true);
			DownLoadManager.downLoad(down);
		}
	}
	/**
	 * 下载停止
	 * @param pos
	 */
	public void stopDownTask(int pos){
		// Only asks DownLoadManager to stop; the list entry, database row and partial files are
		// left in place.
		if(null != loadTasks && loadTasks.size() > pos){
			LoadTaskBean loadTask = loadTasks.get(pos);
			DownLoadManager.stopLoadTask(loadTask);
		}
	}
	/**
	 * 下载取消
	 * @param pos
	 */
	public void cancleDownTask(int pos){
		// Removes the database row by load URL, deletes the finished file and its .tmp partial
		// (plain concatenation of save path and file name, so the path must end with a separator),
		// then drops the list entry; later items shift down by one while rows already drawn keep
		// their old position tags until the adapter redraws.
		if(null != loadTasks && loadTasks.size() > pos){
			LoadTaskBean loadTask = loadTasks.get(pos);
			DownLoadDbHandler dldh = new DownLoadDbHandler(context);
			dldh.deleteLoadTask(loadTask.getLoadUrl());
			FileManager.deleteFile(loadTask.getSavePath()+loadTask.getFileName());
			FileManager.deleteFile(loadTask.getSavePath()+loadTask.getFileName()+".tmp");
			loadTasks.remove(pos);
		}
	}
	/**
	 * 重新下载
	 * @param pos
	 */
	public void reLoadTask(int pos){
		// Restarts from scratch: the database row is reset with state 1, both files are deleted so
		// no earlier bytes remain, and the task then starts the same way as proceedLoad.
		if(null != loadTasks && loadTasks.size() > pos){
			LoadTaskBean loadTask = loadTasks.get(pos);
			DownLoadDbHandler dldh = new DownLoadDbHandler(context);
			dldh.reLoadTask(loadTask.getLoadUrl(), 1);
			FileManager.deleteFile(loadTask.getSavePath()+loadTask.getFileName());
			FileManager.deleteFile(loadTask.getSavePath()+loadTask.getFileName()+".tmp");
			loadTask.setLoadState(1);
			DownLoadManager down = new DownLoadManager(context,loadTask,true);
			DownLoadManager.downLoad(down);
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The inflater comes from context, so the row cannot be drawn before the constructor has
		// set context.
		if(inflater == null){
			inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		View view = inflater.inflate(R.layout.loading_task_item, null);
		final LoadTaskBean task = loadTasks.get(position);
		final ProgressBar progress = (ProgressBar)view.findViewById(R.id.progress);
		// Percent done as loaded over total bytes, e.g. 512 of 2048 gives 0.25*100 = 25; a file
		// size of 0 gives Infinity (cast to Integer.MAX_VALUE) or NaN (cast to 0).
		progress.setProgress((int) ((task.getLoadSize()*1.0f/task.getFileSize())*100));
		TextView loadState = (TextView)view.findViewById(R.id.loading);
		if(df==null){
			// Optional integer digits with two fixed decimals: 1.5 MiB formats as 1.50, but 0.5
			// MiB formats as .50, which the size code below prefixes with 0.
			df = new DecimalFormat("#######.00");
		}
		// A fresh row is inflated on every call without reusing convertView, and each new row is
		// handed to the task before it is registered with DownLoadManager.
		task.setManageProgress(view);
		DownLoadManager.setLoadTask(task);
		final TextView status = (TextView)view.findViewById(R.id.status);
		// The click handler reads the position back from this tag and looks the task up in
		// loadTasks at click time instead of using the captured task.
		status.setTag(position);
		// State 0 shows the pause label; 1, 4 and 5 show the continue label; 2 hides the bar and
		// shows install for an .apk with appStatus 0 and open otherwise; any other state leaves
		// the label untouched.
		if(task.getLoadState()==0){
			progress.setVisibility(View.VISIBLE);
			DownLoadManager.setLoadTask(task);
			status.setText("暂停");
		}else if(task.getLoadState()==1||task.getLoadState()==5
				||task.getLoadState()==4){
			progress.setVisibility(View.VISIBLE);
			status.setText("继续");
		}else if(task.getLoadState()==2){
			if(".apk".equals(task.getFileType())){
				if(task.getAppStatus() == 0){
					status.setText("安装");
				}else{
					status.setText("打开");
				}
				
			}else{
				status.setText("打开");
			}
			progress.setVisibility(View.GONE);
		}
		status.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				try{
					TextView act = (TextView)v;
					int pos = (Integer)v.getTag();
					LoadTaskBean loadTask = loadTasks.get(pos);
					int status = loadTask.getLoadState();
					// Each case switches the label to the action now available, then calls the
					// matching adapter method; state 2 opens the file through DownLoadManager
					// unless it is an .apk whose appStatus is not 0, which launches the installed
					// app instead.
					switch(status){
					case 0:
						act.setText("继续");
						stopDownTask(pos);
						break;
					case 1:
					case 4:
					case 5:
						act.setText("暂停");
						proceedLoad(pos);
						break;
					case 2:
						if(".apk".equals(loadTask.getFileType())){
							if(loadTask.getAppStatus() == 0){
								DownLoadManager.openFile(context,loadTask);
							}else{
								openApplications(context,loadTask);
							}
						}else{
							DownLoadManager.openFile(context,loadTask);
						}
						break;
					}
				}catch(Exception e){
					Log.e("LoadTaskItemAdapter", "status click failed", e);
				}
			}
		});
		TextView title = (TextView)view.findViewById(R.id.title);
		title.setText(task.getFileName());
		ImageView icon = (ImageView)view.findViewById(R.id.icons);
		if(task.getFileIcon()!=null&&!"".equals(task.getFileIcon())){
			ImageCache imageCache = new ImageCache();
			imageCache.setView(icon);
			imageCache.setUrl(task.getFileIcon());
			// When setSoftRefImage returns false, isExist decides between loading synchronously
			// and running the cache task asynchronously with the icon URL.
			if(!imageCache.setSoftRefImage()){
				if(imageCache.isExist()){
					imageCache.syncLoadImage();
				}else{
					try{
						imageCache.execute(new String[]{imageCache.getUrl()});
					}catch(Exception e){
						
					}
				}
			}
		}
		// Every part of the row carries its position, so shared external listeners can tell which
		// task was touched.
		view.setTag(position);
		title.setTag(position);
		icon.setTag(position);
		progress.setTag(position);
		View con = view.findViewById(R.id.detail);
		con.setTag(position);
		// Compact mode makes the row and every child except the status button non-clickable and
		// non-focusable, and hides the gap line and the size text.
		if(isListView){
			con.setPadding(10, 20, 10, 20);
			con.setClickable(false);
			con.setFocusable(false);
			con.setLongClickable(false);
			title.setClickable(false);
			title.setFocusable(false);
			title.setLongClickable(false);
			icon.setClickable(false);
			icon.setFocusable(false);
			icon.setLongClickable(false);
			progress.setClickable(false);
			progress.setFocusable(false);
			progress.setLongClickable(false);
			view.setClickable(false);
			view.setFocusable(false);
			view.setLongClickable(false);
			view.findViewById(R.id.gap_line).setVisibility(View.GONE);
			loadState.setClickable(false);
			loadState.setFocusable(false);
			loadState.setLongClickable(false);
			loadState.setVisibility(View.GONE);
		}else{
			// Sizes show as loaded/total MiB, e.g. 524288 of 1572864 bytes: ".50M/" gets the
			// leading-zero fix and becomes 0.50M/1.50M.
			String loadSize = df.format(task.getLoadSize()/1024.0f/1024)+"M/";
			if(loadSize.startsWith(".")){
				loadSize = "0"+loadSize;
			}
			String fileSize = df.format(task.getFileSize()/1024.0f/1024)+"M";
			if(fileSize.startsWith(".")){
				fileSize = "0"+fileSize;
			}
			loadState.setText(loadSize+fileSize);
			// The separator shows on every row except the last.
			if((position!=loadTasks.size()-1)){
				view.findViewById(R.id.gap_line).setVisibility(View.VISIBLE);
			}
			// One listener is shared by all rows; it is attached only in full mode and only if set
			// before the row is drawn.
			if(null != onClickListener){
				title.setOnClickListener(onClickListener);
				progress.setOnClickListener(onClickListener);
				icon.setOnClickListener(onClickListener);
				con.setOnClickListener(onClickListener);
			}
			if(null != onLongClickListener){
				title.setOnLongClickListener(onLongClickListener);
				progress.setOnLongClickListener(onLongClickListener);
				icon.setOnLongClickListener(onLongClickListener);
				con.setOnLongClickListener(onLongClickListener);
			}
		}
		return view;
	}
	
	protected View.OnLongClickListener onLongClickListener;
	
	public void setOnLongClickListener(View.OnLongClickListener onLongClickListener) {
		this.onLongClickListener = onLongClickListener;
	}
	protected View.OnClickListener onClickListener;
	
	public void setOnClickListener(View.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}
	
	/**
	 * param holds package names joined by '_', tried in order until one has a launch intent, e.g.
	 * "a_b" launches b only when a has none; an empty segment such as the middle of "a__b" builds
	 * a dialog about incomplete parameters and stops, while split drops trailing empties, so "a_"
	 * just tries a.
	 */
	public void openApplications(Context context,LoadTaskBean loadTask) {
		String param=loadTask.getParam();
		try {
			String[] pkgNamegroup = param.split("_");
			for(int i=0;i<pkgNamegroup.length;i++){
				String packagename= pkgNamegroup[i];
				if(packagename==null||packagename.equals("")){
					final ConfirmDialog promptDialog = new ConfirmDialog(context);
					promptDialog.setTitle("第三方应用调用");
					promptDialog.setMessage(new CharSequence[]{"第三方应用调用参数不全，无法启动！"}).setConfirmButton("确定",new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							promptDialog.dismiss();
						}}).setCancelButton("取消", new View.OnClickListener(){
							@Override
							public void onClick(View v) {
								promptDialog.dismiss();
							}});
					return;
				}
				final Intent intent = context.getPackageManager().getLaunchIntentForPackage(packagename);
				if (intent != null) {
					if (packagename != null) {
						intent.putExtra("launch_package", packagename);
					}
					// Starting an activity from a context that is not an Activity requires
					// FLAG_ACTIVITY_NEW_TASK.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
					return;
				}
			}
			// If no segment yields a launch intent, the exception lands in the empty catch below
			// and nothing visible happens.
			throw new ActivityNotFoundException();
		} catch (ActivityNotFoundException e) {
		}
	}
}
