/*
 * Shows stored download tasks in two lists, one for tasks still in progress and one for finished
 * tasks. A long press lets the user pause, resume, cancel, open, reload or delete a task. initList
 * queries DownLoadDbHandler by status to fill two LoadTaskItemAdapter instances, and every dialog
 * action ends with refreshLoadTasks, which queries again and updates the count labels. A receiver
 * registered in onCreate and unregistered in onDestroy handles progress and status broadcasts:
 * progress only redraws the in-progress list, while a status change triggers a full refresh.
 */
package com.seldenia.worktable;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.seldenia.wcity.ui.adapter.LoadTaskItemAdapter;
import com.seldenia.wcity.ui.component.ListLayout;
import com.seldenia.wcity.ui.dialog.CheckSimpleActionDialog;
import com.seldenia.worktable.download.DownLoadDbHandler;
import com.seldenia.worktable.download.DownLoadManager;
import com.seldenia.worktable.download.LoadTaskBean;

/**
 * <p>
 * Title:ManageDownLoadActivity
 * </p>
 * <p>
 * Description:下载页面
 * </p>
 */
public class ManageDownLoadActivity extends BaseActivity {
	/**
	 * 下载进度广播
	 */
	public static final String ACITON_LOADT_PROGRESS = "com.seldenia.worktable.load.progress";
	/**
	 * 下载状态变化通知
	 */
	public static final String ACITON_LOADT_STATUS = "com.seldenia.worktable.loadstatus.chanage";

	/**
	 * Holds tasks whose status is 0, 1, 4 or 5; refreshLoadTasks calls bindLinearLayout on it
	 * after replacing its adapter's tasks.
	 */
	private ListLayout loading;
	/**
	 * Holds tasks with status 2.
	 */
	private ListView loaded;

	/**
	 * Adapters for the two lists, built with false for the in-progress list and true for the
	 * finished one; every task action goes through them by position.
	 */
	private LoadTaskItemAdapter loadings;
	private LoadTaskItemAdapter loadeds;

	/**
	 * Registered in onCreate for both broadcast actions, and set to null after unregistering in
	 * onDestroy.
	 */
	private LoadStartReceiver loadState;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.load_task_manage);
		loadState = new LoadStartReceiver();
		IntentFilter filter = new IntentFilter(ACITON_LOADT_STATUS);
		filter.addAction(ACITON_LOADT_PROGRESS);
		registerReceiver(loadState, filter);
		initList();
	}

	private void initList() {
		TextView tx = (TextView) findViewById(R.id.textView1);
		tx.setText("下载管理");
		loading = (ListLayout) findViewById(R.id.loading_list);
		loaded = (ListView) findViewById(R.id.loaded_list);
		findViewById(R.id.logoimageview).setVisibility(View.GONE);
		findViewById(R.id.btn_back).setOnClickListener(onClick);
		loading.setOnItemLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// The row's position comes from its view tag, so each row in the ListLayout must
				// carry an Integer tag; a null tag would throw when unboxed.
				final int index = (Integer) v.getTag();
				final Object oItem = loadings.getItem((Integer) v.getTag());
				if (oItem != null) {
					final LoadTaskBean task = (LoadTaskBean) oItem;
					// State 0 is offered pause or cancel, and any other state is offered resume or
					// cancel; cancel is at position 1 in both dialogs.
					if (task.getLoadState() == 0) {
						final CheckSimpleActionDialog operation = new CheckSimpleActionDialog(
								ManageDownLoadActivity.this);
						operation.setTitle("下载任务");
						operation.setActionDatas(new String[] { "暂停下载",
								"取消下载" }, null);
						operation
								.setItemClick(new AdapterView.OnItemClickListener() {
									@Override
									public void onItemClick(
											AdapterView<?> parent, View view,
											int position, long id) {
										// The dialog closes first, then the chosen adapter action
										// runs, then both lists are re-read from the database so
										// the lists and counts show the new status.
										operation.dismiss();
										if (position == 0) { // 暂停下载
											loadings.stopDownTask(index);
										} else if (position == 1) {
											loadings.cancleDownTask(index);
										}
										refreshLoadTasks();
									}
								});
					} else {
						final CheckSimpleActionDialog operation = new CheckSimpleActionDialog(
								ManageDownLoadActivity.this);
						operation.setTitle("下载任务");
						operation.setActionDatas(new String[] { "继续下载",
								"取消下载" }, null);
						operation
								.setItemClick(new AdapterView.OnItemClickListener() {
									@Override
									public void onItemClick(
											AdapterView<?> parent, View view,
											int position, long id) {
										operation.dismiss();
										if (position == 0) {
											loadings.proceedLoad(index);
										} else if (position == 1) {
											loadings.cancleDownTask(index);
										}
										refreshLoadTasks();
									}
								});
					}
				}
				// Returning true consumes the long press.
				return true;
			}
		});
		// Uses the ListView's own position, unlike the in-progress list, which reads the view tag.
		loaded.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				final int index = position;
				Object oItem = loadeds.getItem(position);
				if (oItem != null) {
					final LoadTaskBean task = (LoadTaskBean) oItem;
					// Only the label of the first action differs by extension, and both cases pass
					// the task to DownLoadManager.openFile; reload and delete keep positions 1 and
					// 2.
					if (task.getFileName().endsWith(".apk")) {
						final CheckSimpleActionDialog operation = new CheckSimpleActionDialog(
								ManageDownLoadActivity.this);
						operation.setTitle("下载任务");
						operation.setActionDatas(new String[] { "安装应用",
								"重新下载", "删除文件" }, null);
						operation
								.setItemClick(new AdapterView.OnItemClickListener() {
									@Override
									public void onItemClick(
											AdapterView<?> parent, View view,
											int position, long id) {
										operation.dismiss();
										if (position == 0) {
											// 安装应用
											DownLoadManager.openFile(
													ManageDownLoadActivity.this,
													task);
										} else if (position == 1) {
											loadeds.reLoadTask(index); // 重新下载App
										} else if (position == 2) {
											loadeds.cancleDownTask(index); // 删除文件
										}
										refreshLoadTasks();
									}
								});
					} else {
						final CheckSimpleActionDialog operation = new CheckSimpleActionDialog(
								ManageDownLoadActivity.this);
						operation.setTitle("下载任务");
						operation.setActionDatas(new String[] { "打开文件",
								"重新下载", "删除文件" }, null);
						operation
								.setItemClick(new AdapterView.OnItemClickListener() {
									@Override
									public void onItemClick(
											AdapterView<?> parent, View view,
											int position, long id) {
										operation.dismiss();
										if (position == 0) {
											DownLoadManager.openFile(
													ManageDownLoadActivity.this,
													task);
										} else if (position == 1) {
											loadeds.reLoadTask(index); // 重新下载
										} else if (position == 2) {
											loadeds.cancleDownTask(index); // 删除文件
										}
										refreshLoadTasks();
									}
								});
					}
				}
				return true;
			}
		});
		DownLoadDbHandler taskDb = new DownLoadDbHandler(ManageDownLoadActivity.this);
		taskDb.getLoadTaskAll();
		StringBuffer where1 = new StringBuffer();
		// Builds "status=0 or status=1 or status=4 or status=5"; refreshLoadTasks builds the same
		// clause, so the two must change together.
		where1.append("status").append("=0 or ")
				.append("status").append("=1 or ")
				.append("status").append("=4 or ")
				.append("status").append("=5");
		loadings = new LoadTaskItemAdapter(ManageDownLoadActivity.this, false, taskDb
				.getLoadTaskForStatus(where1.toString()));
		loading.setAdapter(loadings);

		StringBuffer where2 = new StringBuffer();
		// Finished tasks match "status=2"; a status other than 0, 1, 2, 4 or 5 shows in neither
		// list.
		where2.append("status").append("=2");
		loadeds = new LoadTaskItemAdapter(ManageDownLoadActivity.this, true, taskDb
				.getLoadTaskForStatus(where2.toString()));
		loaded.setAdapter(loadeds);
		((TextView) findViewById(R.id.loading_tag))
				.setText("正在下载（" + loadings.getCount() + "）");
		((TextView) findViewById(R.id.loaded_tag)).setText("已下载（"
				+ loadeds.getCount() + "）");
	}

	/**
	 * Click handler attached to the back button in initList.
	 */
	private View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.btn_back) {
				finish();
			}
		}
	};

	/**
	 * Toggles each list's visibility from its header and swaps the header's right-hand drawable to
	 * match; the cast requires both header views to be Buttons.
	 */
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			finish();
		} else if (v.getId() == R.id.loading_tag) { // 显示正在下载列表
			if (loading.getVisibility() != View.VISIBLE) {
				loading.setVisibility(View.VISIBLE);
				((Button) v)
						.setCompoundDrawablesWithIntrinsicBounds(
								R.drawable.down_loading, 0, R.drawable.list_zk,
								0);
			} else {
				loading.setVisibility(View.GONE);
				((Button) v)
						.setCompoundDrawablesWithIntrinsicBounds(
								R.drawable.down_loading, 0,
								R.drawable.set_next, 0);
			}
		} else if (v.getId() == R.id.loaded_tag) { // 显示已经下载列表
			if (loaded.getVisibility() != View.VISIBLE) {
				loaded.setVisibility(View.VISIBLE);
				((Button) v)
						.setCompoundDrawablesWithIntrinsicBounds(
								R.drawable.down_load_over, 0,
								R.drawable.list_zk, 0);
			} else {
				loaded.setVisibility(View.GONE);
				((Button) v)
						.setCompoundDrawablesWithIntrinsicBounds(
								R.drawable.down_load_over, 0,
								R.drawable.set_next, 0);
			}
		}
	}

	/**
	 * 重新刷新界面显示
	 */
	private void refreshLoadTasks() {
		// A new DownLoadDbHandler is created on every refresh.
		DownLoadDbHandler taskDb = new DownLoadDbHandler(ManageDownLoadActivity.this);
		StringBuffer where1 = new StringBuffer();
		if (loadings != null) {
			where1.append("status").append("=0 or ")
					.append("status").append("=1 or ")
					.append("status").append("=4 or ")
					.append("status").append("=5");
			// After the in-progress tasks are replaced, the ListLayout is rebound, a redraw is
			// posted and the count label is rewritten.
			loadings.setTasks(taskDb.getLoadTaskForStatus(where1.toString()));
			loading.bindLinearLayout();
			loading.postInvalidate();
			((TextView) findViewById(R.id.loading_tag)).setText("正在下载（"
					+ loadings.getCount() + "）");
		}
		if (loadeds != null) {
			StringBuffer where2 = new StringBuffer();
			where2.append("status").append("=2");
			// The finished list only receives its new tasks through setTasks before its count
			// label is updated.
			loadeds.setTasks(taskDb.getLoadTaskForStatus(where2.toString()));
			((TextView) findViewById(R.id.loaded_tag)).setText("已下载（"
					+ loadeds.getCount() + "）");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Nulling the field afterwards means a repeated onDestroy skips unregisterReceiver.
		if (loadState != null) {
			unregisterReceiver(loadState);
		}
		loadState = null;
	}

	/**
	 * 刷新广播监听
	 */
	private class LoadStartReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Progress broadcasts only redraw the in-progress adapter and its count without
			// querying the database; any other action, which the filter limits to the status
			// change, re-reads both lists.
			if (ACITON_LOADT_PROGRESS.equals(intent.getAction())) {
				if (loadings != null) {
					loadings.notifyDataSetChanged();
					((TextView) findViewById(R.id.loading_tag))
							.setText("正在下载（" + loadings.getCount() + "）");
				}
			} else {
				refreshLoadTasks();
			}
		}
	}
}
