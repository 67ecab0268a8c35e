/*
 * Lets the user choose which apps are enabled, using one of two screens picked in onCreate. The
 * grouped screen loads app groups from DBHelper and shows each as a tabbed list page. The list
 * screen fetches a column tree through ColumnDataService and ModelTask, copies each app's stored
 * state onto the tree nodes in OnModelResult, and shows them in an expandable list backed by
 * mRootNode. Each toggle is written to the database and kept in chanageStatusApp, which submit
 * returns to the caller. Cancel and back both restore the snapshot in listDefault on a background
 * thread.
 */
package com.seldenia.worktable;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.seldenia.system.common.tree.TreeNode;
import com.seldenia.system.common.tree.TreeNodes;
import com.seldenia.wcity.ui.adapter.ManageAppAdapter;
import com.seldenia.wcity.ui.component.TableHostGroup;
import com.seldenia.wcity.util.SharedPreUtil;
import com.seldenia.worktable.data.AppBean;
import com.seldenia.worktable.data.AppSetSection;
import com.seldenia.worktable.db.DBHelper;
import com.seldenia.worktable.model.Client;
import com.seldenia.worktable.model.IModelTaskEvent;
import com.seldenia.worktable.model.ModelTask;
import com.seldenia.worktable.model.UserInfo;
import com.seldenia.worktable.service.ColumnDataService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 管理我的APP
 */
public class WorkTableAppSetActivity extends BaseActivity implements
		IModelTaskEvent{
	/**
	 * Set only in OnModelResult. The handler redraws it after a cancel.
	 */
	private ExpandableListView listview;
	private ArrayList<AppSetSection> sectionList;
	/**
	 * Apps whose state changed during this visit. Submit returns it under "applist". The click
	 * paths avoid duplicates, using contains() or a siAppID match.
	 */
	public ArrayList<AppBean> chanageStatusApp = new ArrayList<AppBean>();
	/**
	 * Filled in getChildView with each drawn group position, stored as text in both key and value.
	 */
	private Map<String, String> clickOnTheStateNumber = new HashMap<String, String>();
	/**
	 * Private, initialized true and never reassigned in this class, so onCreate takes the
	 * grouped-screen branch.
	 */
	private boolean manageAppGroup = true;
	/**
	 * Snapshot of app states taken in OnModelResult when the database already holds apps. It stays
	 * null otherwise, and then the restore steps skip it.
	 */
	private List<AppBean> listDefault;
	private TextView selectCount;
	
	
	/**
	 * Tab host that owns the ViewFlipper pages. The button click listener asks it for the page
	 * currently shown.
	 */
	private TableHostGroup tableGroup;
	private ArrayList<ViewFlipper> frameContainers;
	/**
	 * Root of the column tree. It is shared by the adapter, OnModelResult and cancelAdd, so the
	 * adapter and cancel work only after a successful fetch.
	 */
	private TreeNode mRootNode;
	/**
	 * False until the error screen's retry button is used. getColumnData() passes it to the
	 * service.
	 */
	private boolean retryColumn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		if(manageAppGroup){
			this.setContentView(R.layout.manage_my_app_new);
			initManageGroup();
		}else{
			this.setContentView(R.layout.manage_my_app);
			initAppList();
		}
		
	}
	
	/**
	 * The back button restores the saved app states before closing. updateDefault runs on its own
	 * thread, so finish() does not wait for the write.
	 */
	private void initTitle() {
		this.findViewById(R.id.logoimageview).setVisibility(View.GONE);
		TextView textTitle = (TextView) findViewById(R.id.textView1);
		textTitle.setText("应用管理");
		Button backBtn = (Button) this.findViewById(R.id.btn_back);
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				updateDefault();
				finish();
			}
		});
	}
	
	/**
	 * Builds one list page per app group and packs the pages into ViewFlippers, then hands group
	 * names and flippers to the tab host. Names and pages come from the same key iteration of the
	 * Hashtable, so tab i matches page i. The first flipper is 300 pixels high and later ones wrap
	 * their content.
	 */
	private void initManageGroup(){
		initTitle();
		frameContainers = new ArrayList<ViewFlipper>();
		
		ViewFlipper frameContainer = new ViewFlipper(this);
		LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, 300);
		frameContainer.setLayoutParams(layoutParam);
		frameContainers.add(frameContainer);
		
		ArrayList<String> groups = new ArrayList<String>();
		Hashtable<String, ArrayList<AppBean>> appGroups = DBHelper.getInstance(this).queryAllAppGroups();
		Iterator<String> appGroupNames = appGroups.keySet().iterator();
		while(appGroupNames.hasNext()){
			String groupName = appGroupNames.next();
			groups.add(groupName);
			View container = getLayoutInflater().inflate(R.layout.app_manage_list, null);
			ListView list = (ListView)container.findViewById(R.id.app_list);
			list.setOnItemClickListener(onItemClickListener);
			ManageAppAdapter adapter = new ManageAppAdapter(this,appGroups.get(groupName));
			adapter.setOnClick(onClick);
			list.setAdapter(adapter);
			
			// 每个ViewFlipper最多放两个分组
			if(frameContainer.getChildCount()==2){
				// With five groups the flippers hold 2, 2 and 1 pages: the check runs before each
				// add, so a new flipper starts on the third and fifth group.
				frameContainer = new ViewFlipper(this);
				LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				frameContainer.setLayoutParams(layout);
				frameContainers.add(frameContainer);
			}
			frameContainer.addView(container);
		}
		
		// addTopTab takes a String array, so the collected names are copied element by element.
		Object[] objs = groups.toArray();
		String[] groupStrs = new String[objs.length];
		for(int i=0;i<objs.length;i++){
			groupStrs[i] = (String)objs[i];
		}
		tableGroup = (TableHostGroup)this.findViewById(R.id.app_center_nav);
		tableGroup.addTopTab(groupStrs,
				R.drawable.app_center_navgroup_tab_bg, frameContainers);
		tableGroup.forceLayout();
	}
	
	/**
	 * The button's tag holds its row position. The adapter is taken from the page currently shown
	 * in the current flipper, so the click must come from the visible page.
	 */
	private View.OnClickListener onClick = new View.OnClickListener(){
		public void onClick(View v) {
			int pos = (Integer)v.getTag();
			ViewFlipper vf = tableGroup.getCurLineShowCons();
			ManageAppAdapter adapter = (ManageAppAdapter) ((ListView)vf.getCurrentView().findViewById(R.id.app_list)).getAdapter();
			adapter.chanageAppStatus(pos);
		    // Each app is recorded once. A second toggle changes the adapter's item but does not
		    // add a second entry.
		    if(!chanageStatusApp.contains(adapter.getItem(pos))){
		    	chanageStatusApp.add(((AppBean)adapter.getItem(pos)));
		    }
		}
	};
	
	/**
	 * A row click does the same as the button click, but reads the adapter straight from the
	 * clicked list.
	 */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			ManageAppAdapter adapter =(ManageAppAdapter) parent.getAdapter();
			adapter.chanageAppStatus(position);
			if(!chanageStatusApp.contains(adapter.getItem(position))){
				chanageStatusApp.add(((AppBean)adapter.getItem(position)));
		    }
		}
		
	};
	
	/**
	 * Created during construction, so it runs on the main thread. cancelAdd posts message 0 here
	 * after its database work.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				dismissProgress();
				if(chanageStatusApp != null && chanageStatusApp.size()>0){
					// The toast is chosen by whether any changes were pending before the cancel.
					Toast.makeText(WorkTableAppSetActivity.this,"恢复成功！", 2000).show();
				}else{
					Toast.makeText(WorkTableAppSetActivity.this,"已恢复默应用！", 2000).show();
				}
				// The pending changes are cleared here, on the main thread, after the toast is chosen.
				chanageStatusApp.clear();
				listview.invalidateViews();
				// Recount enabled apps (status 1) from the database so the label matches the
				// restored states.
				long number = DBHelper.getInstance(WorkTableAppSetActivity.this).getCountByStatus(1);
				selectCount.setText(getResources().getString(R.string.select_appcount, String.valueOf(number)));
			}
		}
	};
	
	/**
	 * Parses the response bytes into a tree and finds the "ecity.svccont.column" node. For every
	 * "column" child, and every "column" child under that, it looks up the stored state by
	 * "node.nodeid" and sets it on the node. Any exception, including a missing node, is handled
	 * as an error.
	 */
	public void OnModelResult(Object aSender, byte[] aData) {
		try {
			this.dismissProgress();
			sectionList = new ArrayList<AppSetSection>();
			sectionList.clear();
			
			List<AppBean> listApp = new ArrayList<AppBean>();
			
			TreeNodes nodes = new TreeNodes();
			nodes.Byte2Nodes(aData);
			mRootNode = nodes.returnTreeNode("ecity.svccont.column");
			int count = mRootNode.getSubNodes().size();
			for (int i = 0; i < count; i++) {
				
				TreeNode pNode = mRootNode.getSubNodes().getTreeNode(i);
				
				if (pNode.getName().equals("column")) {
					int count1 = pNode.getSubNodes().size();
					for (int j = 0; j < count1; j++) {
						
						TreeNode cNode = pNode.getSubNodes().getTreeNode(j);
						
						if (cNode.getName().equals("column")) {
							String id = cNode.getSubNodes().getTreeNode("node.nodeid");
							int state = DBHelper.getInstance(this).queryAppStatusById(id);
							cNode.setState(state);
						}
					}
				}
			}
			
			// An empty table receives listApp, which is still empty at this point. A non-empty one
			// is snapshotted into listDefault for later restore.
			long countss = DBHelper.getInstance(this).getAppsCount();
			if (countss == 0) {
				DBHelper.getInstance(this).saveAllApps(listApp);
			} else if (countss >0) {
				listDefault = DBHelper.getInstance(this).findsSimpleAppData();
			}
			
			// 创建ExpandableListView适配器
			listview = (ExpandableListView) findViewById(R.id.expandableListView1);
			// The adapter reads groups and children from mRootNode. The section list is passed but
			// is empty.
			listview.setAdapter(new MyExpandableListAdapter(sectionList));
			listview.setGroupIndicator(null);
			// Opens the first group on load. This assumes the tree yields at least one group.
			listview.expandGroup(0);
			

		} catch (Exception e) {
			OnModelError(aSender);
		}

	}
	
	/**
	 * 初始化数据
	 */
	private void initAppList() {
		// Pending changes are cleared so a retry after an error starts fresh. The count label is
		// then set before the column fetch begins.
		initTitle();
		chanageStatusApp.clear();
		selectCount = (TextView) findViewById(R.id.select_count);
		Button submit = (Button) findViewById(R.id.submit);
		Button cancle = (Button) findViewById(R.id.cancle);
		long number = DBHelper.getInstance(this).getCountByStatus(1);
		selectCount.setText(getResources().getString(R.string.select_appcount, String.valueOf(number)));
		submit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent it = new Intent();
				it.putExtra("applist", chanageStatusApp);
				// Result code 1 carries the changed apps back to the caller.
				setResult(1, it);
				finish();
			}
		});
		
		cancle.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showProgress("正在撤消，请稍候...");
				cancelAdd();
			}
		});
		
		this.showProgress("正在读取栏目，请稍候...");
		this.getColumnData();

	}
	
	/**
	 * On a worker thread, the database states are reset, then the listDefault snapshot is
	 * reapplied. Each app node's state is then re-read with the same two-level walk as
	 * OnModelResult, so the tree matches the database. mRootNode must already be set. UI work is
	 * left to the handler.
	 */
	private void cancelAdd(){
		new Thread(){
			public void run() {
				DBHelper.getInstance(WorkTableAppSetActivity.this).clearState();
				if(listDefault!=null){
					DBHelper.getInstance(WorkTableAppSetActivity.this).updateMyAppStatus(listDefault);
				}
				
				int count = mRootNode.getSubNodes().size();
				for (int i = 0; i < count; i++) {
					
					TreeNode pNode = mRootNode.getSubNodes().getTreeNode(i);
					
					if (pNode.getName().equals("column")) {
						int count1 = pNode.getSubNodes().size();
						for (int j = 0; j < count1; j++) {
							
							TreeNode cNode = pNode.getSubNodes().getTreeNode(j);
							if (cNode.getName().equals("column")) {
								String id = cNode.getSubNodes().getTreeNode("node.nodeid");
								int state = DBHelper.getInstance(WorkTableAppSetActivity.this).queryAppStatusById(id);
								cNode.setState(state);
							}
						}
					}
				}
				
				
				handler.sendEmptyMessage(0);
			};
			
		}.start();
		
	}

	/**
	 * 获取栏目数据
	 */
	private void getColumnData() {
		// Uses retryColumn, so only a request made after an error is marked as a retry.
		getColumnData(retryColumn);
	}

	private void getColumnData(boolean retry) {
		// The stored column version is kept per user under phone + ECID + "newcolumnversion". It
		// is sent to the service along with a depth of "3".
		String versionprefix = (UserInfo.getInstance().getPhone())
				+ SharedPreUtil.getUserEcid(this);
		String newversion = SharedPreUtil.getString(this, versionprefix
				+ "newcolumnversion");
		ColumnDataService service = new ColumnDataService(this,
				"http://203.0.113.1:8087/tuip/portalAgent");
		service.setColumnDepth("3");
		service.setRetry(retry);
		service.setNodeVersion(newversion);
		// This activity is the task listener, so the reply arrives in OnModelResult or
		// OnModelError.
		ModelTask task = new ModelTask();
		task.setModelTaskEvent(this);
		task.execute(service);
	}

	@Override
	public void OnModelError(Object aSender) {
		this.dismissProgress();
		setContentView(R.layout.qygzt_error);
		Button btn = (Button) findViewById(R.id.button1);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setContentView(R.layout.manage_my_app);
				// retry=true marks this request as a repeat after an error. The app list layout
				// replaces the error screen while it runs.
				retryColumn = true;
				initAppList();

			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	// 设置回退
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 按键操作
			updateDefault();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Writes listDefault back to the database without blocking the UI thread. It does nothing if
	 * no snapshot was taken.
	 */
	public void updateDefault() {
		new Thread() {
			public void run() {
				if(listDefault!=null){
					DBHelper.getInstance(WorkTableAppSetActivity.this).updateMyAppStatus(listDefault);
				}
			}
		}.start();
	}

	/**
	 * Reads the tree with an offset of one: group g is root subnode g+1, and child c is subnode
	 * c+1 of that group. The counts subtract one to match. For example, a root with 4 subnodes
	 * gives 3 groups, at positions 0 to 2, mapped to subnodes 1 to 3. The adapter also handles
	 * clicks on rows and checkboxes.
	 */
	public class MyExpandableListAdapter extends BaseExpandableListAdapter
			implements View.OnClickListener {
		private ArrayList<AppSetSection> mSectionList;

		public MyExpandableListAdapter(ArrayList<AppSetSection> aSectionList) {
			mSectionList = aSectionList;
		}

		// 取得孩子选项
		public TreeNode getChild(int groupPosition, int childPosition) {
			return mRootNode.getSubNodes().getTreeNode(groupPosition+1).getSubNodes().getTreeNode(childPosition+1);
		}

		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		// 取得孩子视图
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			clickOnTheStateNumber.put(groupPosition + "", groupPosition + "");
			ViewGroup contentViews = (ViewGroup) LayoutInflater.from(
					WorkTableAppSetActivity.this).inflate(
					R.layout.qygzt_appsetcti_listitem_zi, null);
			contentViews.setOnClickListener(this);
			TextView textView = (TextView) contentViews
					.findViewById(R.id.qygzt_appsetcti_listitem_zi_txt);
			CheckBox btn = (CheckBox) contentViews
					.findViewById(R.id.qygzt_appsetcti_listitem_zi_cb);

			// The state is compared as text below, so only state 1 shows as checked.
			String status = String.valueOf((getChild(groupPosition,
					childPosition)).getState());
			String appName = getChild(groupPosition, childPosition)
					.getSubNodes().getTreeNode("node.nodename");
			// 去掉名称末尾带括号的
			if(appName.contains("(")){
				appName = appName.substring(0, appName.indexOf("("));
			}else if(appName.contains("（")){
				appName = appName.substring(0, appName.indexOf("（"));
			}
			// 去掉名称大于5位的字符
			if (appName.length() > 5) {
				appName = appName.substring(0, 5);
			}
			textView.setText(appName);
			boolean isSelectStatus = getChild(groupPosition, childPosition)
					.getState() != 0 ? true : false;
			// This is overridden just below. For example, a state of 2 first checks the box, then
			// the status check unchecks it.
			btn.setChecked(isSelectStatus);
			btn.setOnClickListener(this);
			// The tag links the checkbox to its tree node, which the click handler reads.
			btn.setTag(getChild(groupPosition, childPosition));
			if (status.equals("1")) {
				btn.setChecked(true);
				btn.setButtonDrawable(R.drawable.check_box_focus);

			} else {
				btn.setChecked(false);
				btn.setButtonDrawable(R.drawable.check_box_unfocus);
			}

			return contentViews;
		}

		// 取得孩子选项数量
		public int getChildrenCount(int groupPosition) {
			// The first subnode of each group is skipped, matching the +1 in getChild.
			int count = mRootNode.getSubNodes().getTreeNode(groupPosition+1).getSubNodes().size();
			return (count-1);
		}

		// 取得组项
		public TreeNode getGroup(int groupPosition) {
			return mRootNode.getSubNodes().getTreeNode(groupPosition+1);
		}

		// 取得组项数量
		public int getGroupCount() {
			int count = mRootNode.getSubNodes().size();
			return (count-1);
		}

		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		// 取得组视图
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {

			LinearLayout contentView = (LinearLayout) LayoutInflater.from(
					WorkTableAppSetActivity.this).inflate(
					R.layout.qygzt_appsetcti_listitem, null);

			TextView textView = (TextView) contentView
					.findViewById(R.id.linearLayout_listitem_txt);

			String groupName = getGroup(groupPosition).getSubNodes()
					.getTreeNode("node.nodename");
			textView.setText(groupName);

			ImageView image = (ImageView) contentView
					.findViewById(R.id.linearLayout_listitem_image);
			image.setSelected(isExpanded);
			image.setBackgroundResource(R.drawable.qygzt_linearlayout_centerlistitem_image);

			return contentView;
		}

		public boolean hasStableIds() {
			return true;
		}

		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		public TextView getGenericView() {
			// Layout parameters for the ExpandableListView
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, 64);

			TextView textView = new TextView(WorkTableAppSetActivity.this);
			textView.setLayoutParams(lp);
			// Center the text vertically, align it left
			textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			// Set the text starting position
			textView.setPadding(36, 0, 0, 0);
			return textView;
		}

		@Override
		public void onClick(View v) {
			CheckBox btn;
			if (v instanceof CheckBox) {
				btn = (CheckBox) v;
			} else {
				btn = (CheckBox) v
						.findViewById(R.id.qygzt_appsetcti_listitem_zi_cb);
			}
			// If the row has no checkbox, findViewById gives null, the instanceof test fails, and
			// the click is ignored.
			if (!(btn instanceof CheckBox)) {
				return;
			}
			TreeNode node = (TreeNode) btn.getTag();
			if (node != null) {
				if (!(v instanceof CheckBox)) {
					btn.setChecked(!btn.isChecked());
				}
				// The new state, 1 for checked and 0 otherwise, is stored on the node and saved
				// through updateOrSaveApp.
				int status = btn.isChecked() ? 1 : 0;
				if (String.valueOf(status).equals("1")) {
					btn.setChecked(true);
					btn.setButtonDrawable(R.drawable.check_box_focus);
					node.setState(1);
				} else {
					btn.setChecked(false);
					btn.setButtonDrawable(R.drawable.check_box_unfocus);
					node.setState(0);
				}

				String nodeid = node.getSubNodes().getTreeNode("node.nodeid");
				String name = node.getSubNodes().getTreeNode("node.nodename");
				AppBean app = new AppBean(nodeid, status);
				app.setName(name);
				app.setBiglogoname(node.getSubNodes().getTreeNode(
						"node.biglogoname"));
				app.setEcserpID(Client.getTreeNodeAttrVal(node, "ecserpid"));
				app.setSiAppID(Client.getTreeNodeAttrVal(node, "siappid"));
				DBHelper.getInstance(WorkTableAppSetActivity.this).updateOrSaveApp(app);
				
				// Changes are merged by siAppID. Toggling the same app twice updates the status of
				// the existing entry instead of adding a second one.
				boolean isMyApp = false;
				int count = chanageStatusApp.size();
				for(int i=0;i<count;i++){
					AppBean tApp = chanageStatusApp.get(i);
					if(tApp.getSiAppID().equals(app.getSiAppID())){
						tApp.setStatus(app.getStatus());
						isMyApp = true;
						break;
					}
				}
				if(!isMyApp){
					chanageStatusApp.add(app);
				}
				// The label shows the count of enabled apps read back from the database after the
				// save.
				long number = DBHelper.getInstance(WorkTableAppSetActivity.this).getCountByStatus(1);
				selectCount.setText(getResources().getString(R.string.select_appcount, String.valueOf(number)));
			}
		}
	}

}
