/*
 * Shows one level of a column tree passed in the "data" extra, as a grid when msgtype is "1" and
 * as a list otherwise, or an empty-state view when there are no entries. The first child of the
 * root's first node is skipped, so adapter position p maps to child p+1. Tapping an entry opens a
 * web view for node type "9" and hands type "11" to openApplications. Any other type fetches the
 * next column level through ColumnDataService, then relaunches this same activity with the
 * returned subtree serialized into "data". The tapped position is kept in clickItem so the reply
 * handler can read that node's name.
 */
package com.seldenia.worktable;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.seldenia.system.common.tree.TreeNode;
import com.seldenia.system.common.tree.TreeNodes;
import com.seldenia.wcity.ui.dialog.WaitDialog;
import com.seldenia.wcity.util.SharedPreUtil;
import com.seldenia.worktable.data.ImageCache;
import com.seldenia.worktable.model.IModelTaskEvent;
import com.seldenia.worktable.model.ModelTask;
import com.seldenia.worktable.service.BaseService;
import com.seldenia.worktable.service.ColumnDataService;

public class WorkTableGridActivity extends BaseActivity {

	/**
	 * Screen title from the "name" extra; also passed on to the web view.
	 */
	public String appName;
	/**
	 * Parsed tree from "data"; all reads go through the subnodes of its node 0.
	 */
	private TreeNodes mRootNodes;
	/**
	 * Created for each fetch and dismissed and nulled on either result or error.
	 */
	private WaitDialog mWaitDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.qygzt_grid);
		appName = this.getIntent().getStringExtra("name");
		if(appName != null){
			TextView textView = (TextView)this.findViewById(R.id.textView1);
			textView.setText(appName);
		}
		String type = this.getIntent().getStringExtra("msgtype");
		
		this.findViewById(R.id.logoimageview).setVisibility(View.GONE);
		Button backBtn = (Button)this.findViewById(R.id.btn_back);
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// mRootNodes is created before parsing, so a failed or missing "data" leaves it empty
		// rather than null; the exception is swallowed.
		try{
			String data = this.getIntent().getStringExtra("data");
			mRootNodes = new TreeNodes();
			mRootNodes.Byte2Nodes(data.getBytes("utf-8"));
		}catch(Exception e){}
		
		GridView gView = (GridView)this.findViewById(R.id.gridView1);
		ListView lView = (ListView)this.findViewById(R.id.MessageList);
		
		// Only "1" selects the grid; null, other values and the "" set by doModelResult all select
		// the list.
		if("1".equals(type)){
			lView.setVisibility(View.GONE);
			GridAdapter adapter = new GridAdapter();
			// A count of zero, where the node holds only its skipped first child, shows the
			// not_have view instead of the grid.
			if(adapter.getCount() == 0){
				gView.setVisibility(View.GONE);
				this.findViewById(R.id.not_have).setVisibility(View.VISIBLE);
			}
			else{
				gView.setVisibility(View.VISIBLE);
				gView.setAdapter(adapter);
				gView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
						doItemClick(position);
					}
				});
			}
		}
		else{
			gView.setVisibility(View.GONE);
			ListAdapter adapter = new ListAdapter();
			if(adapter.getCount() == 0){
				lView.setVisibility(View.GONE);
				this.findViewById(R.id.not_have).setVisibility(View.VISIBLE);
			}
			else{
				lView.setAdapter(adapter);
				lView.setVisibility(View.VISIBLE);
				lView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
						doItemClick(position);
					}
				});
			}
		}
	}
	
	private void doItemClick(int position){
		
		// Stored before branching because doModelResult runs later and needs the tapped node's
		// name.
		clickItem = position;
		
		// position+1 skips the first child, matching the adapters' mapping.
		TreeNode node = mRootNodes.getTreeNode(0).getSubNodes().getTreeNode(position+1);
		// The node type is trimmed before it is compared with "9" and "11".
		String nodeType = node.getSubNodes().getTreeNode("node.nodetype").trim();
		
		if("9".equals(nodeType)){
			try{
			String url = node.getSubNodes().getTreeNode("data.datainfo.url");
			Intent intent = new Intent(WorkTableGridActivity.this, WorkTableWebviewActivity.class);
			intent.putExtra("url", url);
			// Request code 12 is used for this launch and for the next-level launch in
			// doModelResult.
			intent.putExtra("style", "55");
			intent.putExtra("name", appName);
			startActivityForResult(intent, 12);
			
			}
			catch(Exception e){}
		}
		else if("11".equals(nodeType)){
			openApplications(this, node);
		}
		else{
			mWaitDialog = new WaitDialog(this);
			mWaitDialog.setIcon(R.drawable.icon_loading).setTitle("正在传送数据，请稍候...");
			
			String nodeid = node.getSubNodes().getTreeNode("node.nodeid");
			// Asks for the tapped node's column, using its nodeid as the column code and depth
			// "3".
			ColumnDataService service = new ColumnDataService(this, "http://203.0.113.10:8087/tuip/portalAgent");
			service.setColumnDepth("3");
			service.setCoulmnCode(nodeid);
			
			ModelTask task = new ModelTask();
			task.setModelTaskEvent(new IModelTaskEvent() {

				@Override
				public void OnModelResult(Object aSender, byte[] aData) {
					doModelResult(aData);
				}

				@Override
				public void OnModelError(Object aSender) {
					if(mWaitDialog != null){
						mWaitDialog.dismiss();
						mWaitDialog = null;
					}
					// The error text comes from the task's mMsg and falls back to a generic
					// network-error message when it is null or empty.
					ModelTask modelTask = (ModelTask)aSender;
					String errmsg = modelTask.mMsg;
					if(errmsg == null || "".equals(errmsg)){
						errmsg = "网络连接异常，请稍后重试！";
					}
					Toast.makeText(WorkTableGridActivity.this, errmsg, Toast.LENGTH_SHORT).show();
				}
			});
			task.execute(new BaseService[]{service});
		}
	}
	
	/**
	 * Dismisses the dialog first so it closes even if parsing fails. A non-zero rspcode does
	 * nothing further; any exception gives the load-failure toast.
	 */
	private void doModelResult(byte[] aData){
		try{
			if(mWaitDialog != null){
				mWaitDialog.dismiss();
				mWaitDialog = null;					
			}
			TreeNodes nodes = new TreeNodes();
			nodes.Byte2Nodes(aData);

			String code = nodes.getTreeNode("ecity.result.rspcode");
			if("0".equals(code)){
				// The subtree at ecity.svccont.column is wrapped in a new TreeNodes and serialized
				// to a string, so the next instance parses it through the same "data" path in
				// onCreate.
				TreeNode listNode =  nodes.returnTreeNode("ecity.svccont.column");
			
				Intent intent = new Intent(WorkTableGridActivity.this, WorkTableGridActivity.class);
				StringBuffer sb = new StringBuffer();
				TreeNodes appNode = new TreeNodes();
				appNode.add(listNode);
				appNode.Nodes2String(sb);
				intent.putExtra("data", sb.toString());
				// Title for the next level is the name of the node tapped, found again through
				// clickItem+1.
				intent.putExtra("name",mRootNodes.getTreeNode(0).getSubNodes().getTreeNode(clickItem+1).getSubNodes().getTreeNode("node.nodename"));
				intent.putExtra("ecserpid", this.getIntent().getStringExtra("ecserpid"));
				intent.putExtra("ecid", this.getIntent().getStringExtra("ecid"));
				intent.putExtra("siappid", this.getIntent().getStringExtra("siappid"));
				// Empty msgtype makes the next level use the list layout.
				intent.putExtra("msgtype", "");
				
				startActivityForResult(intent, 12);
			}
		}catch(Exception e){
			Toast.makeText(WorkTableGridActivity.this, "数据加载失败，请稍后重试！", Toast.LENGTH_SHORT).show();
		}
	}
	
	private int clickItem;
	
	/**
	 * Count is children minus one, e.g. 5 children give 4 cells; getItem returns the unshifted
	 * child, so getView passes position+1 to it.
	 */
	public class GridAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return mRootNodes.getTreeNode(0).getSubNodes().size()-1;
		}

		@Override
		public TreeNode getItem(int position) {
			return mRootNodes.getTreeNode(0).getSubNodes().getTreeNode(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v;
			// Reuses a recycled cell when one is given, otherwise inflates the grid cell layout.
			if(convertView == null){
				v = View.inflate(WorkTableGridActivity.this, R.layout.qygzt_grid_cell, null);
			}else{
				v = convertView;
			}
			TextView textView=(TextView)v.findViewById(R.id.ItemText);   
			textView.setText(getItem(position+1).getSubNodes().getTreeNode("node.nodename"));
			ImageView icon = (ImageView)v.findViewById(R.id.ItemImage);
			// The default icon is set first so a recycled cell does not keep its previous image
			// while loading.
			icon.setImageResource(R.drawable.default_app_icon);
			// A new ImageCache per bind, with the URL built from the stored image base plus the
			// node's biglogoname. It tries the soft-referenced image, then a local file loaded
			// synchronously, otherwise an asynchronous download.
			ImageCache imageCache = new ImageCache();
			imageCache.setUrl(SharedPreUtil.getLoadImageUrl(WorkTableGridActivity.this)+getItem(position+1).getSubNodes().getTreeNode("node.biglogoname"));
			imageCache.setView(icon);
			if(!imageCache.setSoftRefImage()){
				if(imageCache.isExist()){
					imageCache.syncLoadImage();
				}else{
					imageCache.execute(new String[]{""});
				}
			}
			return v;
		}
		
	}
	
	/**
	 * Same count and position+1 mapping as GridAdapter, using the news item layout with memo and
	 * date hidden and the hint image shown.
	 */
	public class ListAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return mRootNodes.getTreeNode(0).getSubNodes().size()-1;
		}

		@Override
		public TreeNode getItem(int position) {
			return mRootNodes.getTreeNode(0).getSubNodes().getTreeNode(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v;
			if(convertView == null){
				v = View.inflate(WorkTableGridActivity.this, R.layout.gzt_news_item, null);
			}else{
				v = convertView;
			}
			
			((ImageView)v.findViewById(R.id.hintImageView)).setVisibility(View.VISIBLE);
			
			TextView textView=(TextView)v.findViewById(R.id.TitleTxt);   
			textView.setText(getItem(position+1).getSubNodes().getTreeNode("node.nodename"));
			
			v.findViewById(R.id.MemoTxt).setVisibility(View.GONE);
			v.findViewById(R.id.DateTimeTxt).setVisibility(View.GONE);
			return v;
		}
		
	}
}
