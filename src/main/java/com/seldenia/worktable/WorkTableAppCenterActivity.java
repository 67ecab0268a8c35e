/*
 * Shows an app center: the app groups of a column tree become tabbed grid pages, and any app can
 * be opened or added to the user's own apps. onCreate builds the title bar, registers a receiver
 * for the app-update action and queues a GetColumnTask. Its answer comes back in onTaskResult,
 * which either builds the pages or shows an error layout whose button asks again. Each group
 * becomes a GridView page; pages are packed two per ViewFlipper and handed with the group labels
 * to TableHostGroup. A second path parses a byte-array tree in OnModelResult and builds the same
 * pages from it.
 */
package com.seldenia.worktable;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.seldenia.system.common.tree.TreeNode;
import com.seldenia.system.common.tree.TreeNodes;
import com.seldenia.system.task.GetColumnTask;
import com.seldenia.system.task.Task;
import com.seldenia.system.task.TaskListener;
import com.seldenia.system.task.TaskManager;
import com.seldenia.wcity.activity.LoginActivity;
import com.seldenia.wcity.ui.adapter.MyAppAdapter;
import com.seldenia.wcity.ui.component.TableHostGroup;
import com.seldenia.wcity.ui.dialog.ConfirmDialog;
import com.seldenia.wcity.ui.listener.TabBarFocusScrollListener;
import com.seldenia.wcity.util.SharedPreUtil;
import com.seldenia.worktable.data.AppBean;
import com.seldenia.worktable.db.DBHelper;
import com.seldenia.worktable.model.Client;
import com.seldenia.worktable.model.IModelTaskEvent;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

public class WorkTableAppCenterActivity extends BaseActivity implements
		IModelTaskEvent ,TaskListener{
	/**
	 * Set only in OnModelResult; the no-argument initNavigationModel reads it and needs it
	 * non-null.
	 */
	private TreeNode mRootNode;
	/**
	 * Registered in onCreate and unregistered in onDestroy, then set to null so it is unregistered
	 * at most once.
	 */
	private ChanageEcReceiver mReceiver;
	/**
	 * Looked up again after every layout rebuild, because setContentView replaces the whole view
	 * tree.
	 */
	private TableHostGroup tableGroup;
	/**
	 * Shared by every grid; the cast means each grid must use a MyAppAdapter, whose item carries
	 * the tree node that is opened.
	 */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			Adapter adapter = parent.getAdapter();
			TreeNode appNode = ((MyAppAdapter) adapter).getItem(position)
					.getNode();
			openSiApp(appNode);
		}
	};
	/**
	 * Returning true consumes the long press, so the click listener does not also open the app.
	 */
	private AdapterView.OnItemLongClickListener longClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
				long id) {
			Adapter adapter = parent.getAdapter();
			final AppBean app = ((MyAppAdapter) adapter).getItem(position);
			confirmAddAppDialog(app);
			return true;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout is set before the request so the title bar is in place while the progress
		// dialog shows.
		initLayout();
		mReceiver = new ChanageEcReceiver();
		IntentFilter upIntentFilter = new IntentFilter(
				"com.seldenia.worktable.action.update.app");
		// The filter's action is the same string ChanageEcReceiver checks before reloading.
		registerReceiver(mReceiver, upIntentFilter);
		// 加载客户端数据模型

		getColumnData();
	}
	/**
	 * First load: not a retry, with a progress dialog.
	 */
	private void getColumnData() {
		getColumnData(false, true);
	}
	/**
	 * Queues a column request on TaskManager with this activity as listener, so the answer arrives
	 * in onTaskResult. The node id and version saved in SharedPreUtil go with it; retry is true
	 * only from the error page button, and showProgress is false for the silent reload from the
	 * receiver.
	 */
	private void getColumnData(boolean retry, boolean showProgress){
		Log.i("inf", "WorkTableAppCenterActivity getColumnData showProgress:"+showProgress);
		if(showProgress){
			showProgress("正在读取栏目，请稍候...");
		}
			
		String nodeid = SharedPreUtil.getColumnNodeId(this);
		String columnversion = SharedPreUtil.getColumnVersion(this);
		GetColumnTask columntask = new GetColumnTask(this, this);
		columntask.setColumnDepth("3");
		columntask.setRetry(retry);
		columntask.setAppCenter(true);// 是否打开应用中心
		columntask.setNodeId(nodeid);
		columntask.setNodeVersion(columnversion);
		TaskManager.getInstance().addCommand(columntask);
	}
	
	/**
	 * The cast assumes only GetColumnTask results reach this listener. dismissProgress runs on
	 * both branches, even when the reload showed no progress.
	 */
	public void onTaskResult(Task task) {
		GetColumnTask columntask = (GetColumnTask)task;
		
		if(columntask.isSuccess){// 加载完成后回调的内容
			initNavigationModel(columntask.getGroupNames(), columntask.getGroupAppps());
		}else{
			// The error layout replaces the whole screen; a later success calls setContentView
			// again and restores the app center layout.
			setContentView(R.layout.qygzt_error);
			Button btn = (Button)findViewById(R.id.button1);
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getColumnData(true, true);
				}
			});
		}
		dismissProgress();
	}

	/**
	 * Shows the same error page and retry button as a failed column task.
	 */
	@Override
	public void OnModelError(Object aSender) {// 模型加载出错
		dismissProgress();
		setContentView(R.layout.qygzt_error);
		Button btn = (Button)findViewById(R.id.button1);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getColumnData(true, true);
			}
		});
	}

	@Override
	public void OnModelResult(Object aSender, byte[] aData) {// 加载完成后回调的内容
		// Any failure here, including a missing "ecity.svccont.column" node, is printed and the
		// error page with its retry button is shown.
		try {
			TreeNodes nodes = new TreeNodes();
			nodes.Byte2Nodes(aData);
			// mRootNode is replaced before initNavigationModel reads its children.
			mRootNode = nodes.returnTreeNode("ecity.svccont.column");
			initNavigationModel();
		} catch (Exception e) {
			e.printStackTrace();
			OnModelError(aSender);
		}
		dismissProgress();
	}

	/**
	 * Sets the main layout, the title text, hides the back button and wires the title button, then
	 * initSearch. Every initNavigationModel calls it, so each rebuild starts from a fresh view
	 * tree.
	 */
	private void initLayout() {
		setContentView(R.layout.app_center_table_group);
		((TextView) findViewById(R.id.textView1)).setText("应用中心");
		((Button) findViewById(R.id.btn_back)).setVisibility(View.GONE);
		View titleBtn = findViewById(R.id.btn_city);
		titleBtn
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Client.downloadWXCS(WorkTableAppCenterActivity.this);
					}
				});
		initSearch();
	}

	/**
	 * Only "column" children of the root are used. A grid page and a tab label are added only for
	 * a node with a non-empty group name, so labels and pages stay in step.
	 */
	private void initNavigationModel() {

		// Resetting the layout first drops grids from any earlier build before new ones are added.
		initLayout();
		// 获取根节点的子节点数量
		int count = mRootNode.getSubNodes().size();
		// Only the first flipper has fill width and a fixed height of 300; later flippers wrap
		// their content.
		ViewFlipper frameContainer = new ViewFlipper(this);
		ArrayList<ViewFlipper> containerList = new ArrayList<ViewFlipper>();
		LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, 300);
		frameContainer.setLayoutParams(layoutParam);
		containerList.add(frameContainer);
		int groupCount = 0;
		// 按照分组名生成个摸快。。。
		String defaultGoupeName = null;
		ArrayList<String> groups = new ArrayList<String>(count);
		// Apps already in the user's list, keyed by node id; each AppBean below gets status 1 when
		// its id is found here, else 0.
		HashMap<String, AppBean> myAppMaps = DBHelper.getInstance(this).queryAppsForStatus(
				1);
		HashMap<String, List<AppBean>> appGroups = new HashMap<String, List<AppBean>>();
		for (int i = 0; i < count; i++) {
			TreeNode node = mRootNode.getSubNodes().getTreeNode(i);
			if (node.getName().equals("column")) {// 应用默认分组节点
				List<AppBean> apps = new ArrayList<AppBean>();
				// The group label is the child's value under "node.nodename"; an empty or missing
				// label skips the whole group.
				String groupName = node.getSubNodes().getTreeNode(
						"node.nodename");
				if (groupName != null && !"".equals(groupName)) {
					groupCount++;
					groups.add(groupName);
					if (defaultGoupeName == null) {
						defaultGoupeName = groupName;
					}
				} else {
					continue;
				}
				// 再查找子元素中的所有叶子节点，构造Adapter的列表数据对象
				int chileCount = node.getSubNodes().size();
				for (int j = 0; j < chileCount; j++) {
					TreeNode appNode = node.getSubNodes().getTreeNode(j);
					if (appNode.getName().equals("column")) {
						String nodeid = appNode.getSubNodes().getTreeNode(
								"node.nodeid");
						// 不存在节点id,则应用节点不可用
						if (nodeid == null) {
							continue;
						}
						// Example: with id "42" in myAppMaps the bean starts with status 1, so a
						// long press only shows the already-added toast.
						AppBean app = new AppBean(nodeid, myAppMaps
								.containsKey(nodeid) ? 1
								: 0);
						app.setHot(appNode.getSubNodes().getTreeNode("node.hot"));
						String appid = Client.getTreeNodeAttrVal(appNode,
								"siappid");
						app.setEcserpID(Client.getTreeNodeAttrVal(appNode,
								"ecserpid"));
						app.setName(appNode.getSubNodes().getTreeNode(
								"node.nodename"));
						app.setBiglogoname(appNode.getSubNodes().getTreeNode(
								"node.biglogoname"));
						// 节点是否有子节点
						boolean hasChild = appNode.getSubNodes()
								.returnTreeNode("data") == null;
						app.setGroupName(groupName);
						app.setHasChild(hasChild);
						// 保存原始节点数据对象到APPbean
						app.setNode(appNode);
						app.setSiAppID(appid);
						apps.add(app);
					}
				}
				appGroups.put(groupName, apps);
				View container = getLayoutInflater().inflate(
						R.layout.app_center_gride, null);
				GridView gride = (GridView) container
						.findViewById(R.id.gridView);
				gride.setOnItemLongClickListener(longClickListener);
				gride.setOnItemClickListener(onItemClickListener);
				MyAppAdapter adapter = new MyAppAdapter(this, apps);
				gride.setAdapter(adapter);
				// 每个ViewFlipper最多放两个分组页
				if (frameContainer.getChildCount() == 2) {
					frameContainer = new ViewFlipper(this);
					LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					frameContainer.setLayoutParams(param);
					containerList.add(frameContainer);
				}
				frameContainer.addView(container);
			}
		}
		// addTopTab takes a String[], so the collected labels are copied over in order, matching
		// the page order.
		Object[] objs = groups.toArray();
		String[] groupStrs = new String[objs.length];
		for (int i = 0; i < objs.length; i++) {
			groupStrs[i] = (String) objs[i];
		}

		// The navigation view is found in the layout set by initLayout above.
		tableGroup = (TableHostGroup) findViewById(R.id.app_center_nav);
		tableGroup.addTopTab(groupStrs,
				R.drawable.app_center_navgroup_tab_bg, containerList);
		tableGroup.forceLayout();

	}
	/**
	 * Builds the same pages from a group-to-apps table; tab order follows the Hashtable's key
	 * enumeration, not insertion order, and groupStrs is filled by groupCount so labels match
	 * pages.
	 */
	private void initNavigationModel(
			Hashtable<String, ArrayList<AppBean>> appGroups){
		setContentView(R.layout.app_center_table_group);
		initLayout();
		ArrayList<String> groups = new ArrayList<String>();
		ViewFlipper frameContainer = new ViewFlipper(this);
		ArrayList<ViewFlipper> containerList = new ArrayList<ViewFlipper>();
		LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, 300);
		frameContainer.setLayoutParams(layoutParam);
		containerList.add(frameContainer);
		int groupCount = 0;
		Enumeration<String> groupNames = appGroups.keys();
		String[] groupStrs = new String[appGroups.size()];
		while (groupNames.hasMoreElements()) {
			String groupName = groupNames.nextElement();
			groupStrs[groupCount] = groupName;
			View container = getLayoutInflater().inflate(
					R.layout.app_center_gride, null);
			GridView gride = (GridView) container
					.findViewById(R.id.gridView);
			gride.setOnItemLongClickListener(longClickListener);
			gride.setOnItemClickListener(onItemClickListener);
			MyAppAdapter adapter = new MyAppAdapter(this,
					appGroups.get(groupName));
			gride.setAdapter(adapter);
			// 每个ViewFlipper最多放两个分组页
			if (frameContainer.getChildCount() == 2) {
				frameContainer = new ViewFlipper(this);
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				frameContainer.setLayoutParams(param);
				containerList.add(frameContainer);
			}
			frameContainer.addView(container);
			groupCount++;
		}
		tableGroup = (TableHostGroup) findViewById(R.id.app_center_nav);
		tableGroup.addTopTab(groupStrs,
				R.drawable.app_center_navgroup_tab_bg, containerList);
		tableGroup.forceLayout();
	}
	/**
	 * Used by onTaskResult. groupNames[i] labels groupAppps.get(i), so both must have the same
	 * order, and the list must have at least as many entries as the array or get(i) throws.
	 */
	private void initNavigationModel(String[] groupNames, ArrayList<ArrayList<AppBean>> groupAppps){
		setContentView(R.layout.app_center_table_group);
		initLayout();
		ArrayList<ViewFlipper> containerList = new ArrayList<ViewFlipper>();
		ViewFlipper frameContainer = new ViewFlipper(this);
		LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, 300);
		frameContainer.setLayoutParams(layoutParam);
		containerList.add(frameContainer);
		int groupCount = 0;
		for(int i = 0; i < groupNames.length; i++){
			View container = getLayoutInflater().inflate(
					R.layout.app_center_gride, null);
			GridView gride = (GridView) container
					.findViewById(R.id.gridView);
			gride.setOnItemLongClickListener(longClickListener);
			gride.setOnItemClickListener(onItemClickListener);
			MyAppAdapter adapter = new MyAppAdapter(this,
					groupAppps.get(i));
			gride.setAdapter(adapter);
			// 每个ViewFlipper最多放两个分组页
			if (frameContainer.getChildCount() == 2) {
				frameContainer = new ViewFlipper(this);
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				frameContainer.setLayoutParams(param);
				containerList.add(frameContainer);
			}
			frameContainer.addView(container);
			groupCount++;
		}
		tableGroup = (TableHostGroup) findViewById(R.id.app_center_nav);
		tableGroup.addTopTab(groupNames,
				R.drawable.app_center_navgroup_tab_bg, containerList);
		tableGroup.forceLayout();
	}
	public void onScroll(RadioButton aFocusView, int aWidth, int aHeight,
			int aXfrom, int aXto, TabBarFocusScrollListener aTabBarFocusScrollListener) {

	}
	/**
	 * Confirm checks the bean's status: 1 shows a toast only; otherwise it sets status 1 on the
	 * same bean the grid holds, saves it through DBHelper, broadcasts a my-apps refresh and shows
	 * a success toast. Because the bean is changed in place, a second long press on that item
	 * reports it as already added.
	 */
	private void confirmAddAppDialog(final AppBean app){
		final ConfirmDialog exitDialog = new ConfirmDialog(this);
		exitDialog.setIcon(R.drawable.dialog_icon_warn)
				.setTitle("提示")
				.setMessage("是否添加到我的应用？")
				.setConfirmButton("确定",
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								exitDialog.dismiss();
								if (app
										.getStatus() == 1) {
									Toast.makeText(
											WorkTableAppCenterActivity.this,
											app.getName()
													+ "已经是我的应用",
											Toast.LENGTH_LONG)
											.show();
								} else {
									app.setStatus(1);
									DBHelper.getInstance(
											WorkTableAppCenterActivity.this)
											.updateOrSaveApp(app);
									Intent intent = new Intent(
											"com.seldenia.worktable.action.refresh.myapp");
									// "fromappcenter" is the same extra ChanageEcReceiver checks
									// to skip reloading on the update action.
									intent.putExtra("fromappcenter", true);
									sendBroadcast(intent);
									Toast.makeText(
											WorkTableAppCenterActivity.this,
											"应用添加成功",
											Toast.LENGTH_LONG).show();
								}
							}
						}).setCancelButton("取消",
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								exitDialog.dismiss();
							}
						});
	}
	/**
	 * The back key is consumed and handed to doExit(false), so the default back handling does not
	 * run here.
	 */
	public boolean onKeyDown(int aKeyCode, KeyEvent aEvent) {
		if (aKeyCode == KeyEvent.KEYCODE_BACK) {
			doExit(false);
			return true;
		}
		return super.onKeyDown(aKeyCode, aEvent);
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void finish() {
		// The static login activity is finished with this one and its reference cleared, so it is
		// not finished twice.
		if (LoginActivity.login != null) {
			LoginActivity.login.finish();
			LoginActivity.login = null;
		}
		super.finish();
	}

	/**
	 * A missing "fromappcenter" extra counts as false, so an update broadcast without it reloads
	 * the columns with no progress dialog.
	 */
	public class ChanageEcReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.seldenia.worktable.action.update.app".equals(action)) {
				if(!intent.getBooleanExtra("fromappcenter", false)){
					getColumnData(false, false);
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Guards against unregistering a receiver that was already removed.
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
			mReceiver = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

}
