/*
 * Loads the message sources of the signed-in enterprise and lets the user subscribe to or
 * unsubscribe from them. onCreate starts a QueryMsgSource task. Its result handler parses the
 * reply tree into MsgSource objects, keeps those whose ecid matches the stored user ecid, and
 * binds them to the list through MsgSourceAdapter. In single mode each row tap sends one
 * SYNSubscibeMsgSource request and flips the row at once, and handSynResult flips it back when the
 * request fails. In batch mode rows only collect into the shared checkeds list, and the submit
 * button sends one request per collected source.
 */
package com.seldenia.worktable;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.seldenia.system.common.tree.TreeNode;
import com.seldenia.system.common.tree.TreeNodes;
import com.seldenia.wcity.util.SharedPreUtil;
import com.seldenia.worktable.data.MsgSource;
import com.seldenia.worktable.model.Client;
import com.seldenia.worktable.model.IModelTaskEvent;
import com.seldenia.worktable.model.ModelTask;
import com.seldenia.worktable.service.BaseService;
import com.seldenia.worktable.service.QueryMsgSource;
import com.seldenia.worktable.service.SYNSubscibeMsgSource;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserException;

public class SynSubscibeActivity extends BaseActivity {

	private ListView msgSourceList;
	private MsgSourceAdapter adapter;
	/**
	 * Chooses the batch layout, with its select-all box and submit button, over the per-row toggle
	 * layout. onCreate, the row layout choice in handMsgSourceResult and the rollback in
	 * handSynResult all read it.
	 */
	private boolean BATCH_OPT=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(BATCH_OPT){
			setContentView(R.layout.syn_batch_subscibe_msg);
			((CheckBox)findViewById(R.id.all)).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(adapter!=null){
						adapter.checkedOrClearAll();
						adapter.notifyDataSetChanged();
					}
				}
			});
			
			findViewById(R.id.submit).setOnClickListener(click);
		}else{
			setContentView(R.layout.syn_subscibe_msg);
		}
		findViewById(R.id.logoimageview).setVisibility(View.GONE);
		((TextView)findViewById(R.id.textView1)).setText("消息订阅管理");
		
		findViewById(R.id.btn_back).setOnClickListener(click);
		
		
		// Created before the query task starts, so it is ready when the result handler builds the
		// adapter and row clicks begin adding to it.
		checkeds=new ArrayList<MsgSource>();
		msgSourceList=(ListView) findViewById(R.id.msgsources);
		// The adapter is created only when this query's reply arrives, so adapter stays null until
		// then, and the select-all handler checks for that.
		ModelTask task=new ModelTask();
		QueryMsgSource queryMsgSource=new QueryMsgSource(this);
		task.setModelTaskEvent(handMsgSourceResult);
		showProgress("正在获取消息源...");
		task.execute(new BaseService[] { queryMsgSource });
	}
	
	private View.OnClickListener click=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Submit sends one request per selected source. Each synSubscibe call shows progress,
			// and each reply dismisses it.
			if (v.getId() == R.id.submit) {
				showProgress("正在处理消息源订阅...");
				for (int i = 0; i < checkeds.size(); i++) {
					synSubscibe(checkeds.get(i));
				}
			} else if (v.getId() == R.id.btn_back) {
				finish();
			}
		}
	};
	
	/**
	 * Sources currently selected. Row clicks add or remove the MsgSource at the clicked position,
	 * and checkedOrClearAll replaces the whole content.
	 */
	private ArrayList<MsgSource> checkeds;
	
	/**
	 * Adapter over a list of MsgSource rows. itemLayout decides how rows behave: the batch item
	 * layout only tracks selection, and any other layout toggles the subscription directly.
	 */
	public class MsgSourceAdapter extends BaseAdapter{

		private ArrayList<MsgSource> datas;
		private Context context;
		private int itemLayout;
		
		public MsgSourceAdapter(Context context,int itemLayout,ArrayList<MsgSource> datas){
			this.datas=datas;
			this.context=context;
			this.itemLayout=itemLayout;
		}
		
		private boolean checkedAll;
		
		public boolean isCheckedAll() {
			return checkedAll;
		}

		/**
		 * Returns null instead of throwing for a null list or a position outside 0..size-1; for
		 * example, with 3 rows getData(3) gives null.
		 */
		public MsgSource getData(int pos){
			if(datas==null || pos<0 || pos>= datas.size()){
				return null;
			}
			return datas.get(pos);
		}
		
		/**
		 * Flips one row's subscribed flag and redraws, so the switch image follows the new state.
		 * It serves both for the flip on tap and for rolling that flip back.
		 */
		public void chanageSubscibe(int index){
			datas.get(index).chanageIsUserSubscribe();
			this.notifyDataSetChanged();
		}
		
		/**
		 * Unticks the all box after a single row changes in batch mode but leaves checkeds as it
		 * stands. The all box exists only in the batch layout, hence the layout check.
		 */
		public void setUnCheckedAll(){
			checkedAll=false;
			if(itemLayout==R.layout.msg_source_batch_item){
				((CheckBox)findViewById(R.id.all)).setChecked(false);
			}
		}
		
		/**
		 * Toggles between selecting every row and none. Example: with 3 rows and checkedAll false,
		 * checkeds becomes those 3 rows and checkedAll becomes true; a second call empties
		 * checkeds and sets checkedAll false.
		 */
		public void checkedOrClearAll(){
			if(!checkedAll){
				checkeds.clear();
				checkeds.addAll(datas);
				checkedAll=true;
			}else{
				checkeds.clear();
				checkedAll=false;
			}
			this.notifyDataSetChanged();
		}

		public ArrayList<MsgSource> getDatas() {
			return datas;
		}

		public void setDatas(ArrayList<MsgSource> datas) {
			this.datas = datas;
		}
		
		public int getCount() {
			return datas!=null ? datas.size() : 0;
		}

		public Object getItem(int arg0) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Inflates a fresh row on every call and stores the position as a string tag on the
		 * checkbox. The click listener parses that tag back to find its MsgSource.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater =(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = inflater.inflate(itemLayout, null);
			final CheckBox cb=(CheckBox) v.findViewById(R.id.item);
			cb.setTag(String.valueOf(position));
			cb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View cbx) {
					if(((CheckBox)cbx).isChecked()){
						checkeds.add(datas.get(Integer.parseInt((String)cbx.getTag())));
					}else{
						checkeds.remove(datas.get(Integer.parseInt((String)cbx.getTag())));
					}
					if(itemLayout==R.layout.msg_source_batch_item){
						setUnCheckedAll();
					}else{
						synPos= Integer.parseInt((String)cbx.getTag());
						synSubscibe(datas.get(synPos));
						chanageSubscibe(synPos);
					}
				}
			});
			cb.setText(datas.get(position).getSiappName());
			// In the batch layout a row is drawn checked while checkedAll is set.
			if(itemLayout==R.layout.msg_source_batch_item){
				if(checkedAll){
					cb.setChecked(true);
				}
			}else{
				// The single layout mirrors isUserSubscribe in both the check state and an on/off
				// image on the right.
				if(datas.get(position).isUserSubscribe()){
					cb.setChecked(true);
					cb.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.button_on, 0);
				}else{
					cb.setChecked(false);
					cb.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.button_off, 0);
				}
			}
			
			return v;
		}

	}
	
	
	/**
	 * These two fields hold the values of a synSubscibe call. Each request restores its own values
	 * into them before its result is handled.
	 */
	private int operation;
	private int synPos;
	/**
	 * Builds one subscription request from a source. The optype is the opposite of the current
	 * flag: a subscribed source sends 2 and an unsubscribed one sends 1, and operation records the
	 * same number for the toast.
	 */
	private void synSubscibe(MsgSource msgSource){
		showProgress("正在处理消息源订阅...");
		SYNSubscibeMsgSource synsubscibe=new SYNSubscibeMsgSource(this);
		if(msgSource.isUserSubscribe()){
			operation=2;
			synsubscibe.setImsrcOptype("2");
		}else{
			operation=1;
			synsubscibe.setImsrcOptype("1");
		}
		synsubscibe.setIsECSrc(msgSource.getIsECSrc());
		synsubscibe.setParamGroupID(msgSource.getParamGroupID());
		synsubscibe.setSiappid(msgSource.getSiappId());
		synsubscibe.setEcserpid(msgSource.getEcserPid());
		synsubscibe.setIsParamReq(msgSource.getIsParamReq());
		synsubscibe.setParamDataList(msgSource.getParamDataListStr());
		ModelTask synTask=new ModelTask();
		// Copying pins this request's row and direction now, because a later tap can change synPos
		// and operation before this reply arrives.
		final int reqPos=synPos;
		final int reqOperation=operation;
		synTask.setModelTaskEvent(new IModelTaskEvent() {
			public void OnModelResult(Object aSender, byte[] aData) {
				synPos=reqPos;
				operation=reqOperation;
				handSynResult.OnModelResult(aSender, aData);
			}
			public void OnModelError(Object aSender) {
				synPos=reqPos;
				operation=reqOperation;
				handSynResult.OnModelError(aSender);
			}
		});
		synTask.execute(new BaseService[] {synsubscibe });
	}
	
	
	/**
	 * Handles a subscribe reply. rspcode 0 counts as success; any other code or a parse failure
	 * counts as failure. It dismisses progress, rolls back the row on failure and shows a toast.
	 */
	private IModelTaskEvent handSynResult=new IModelTaskEvent() {
		
		public void OnModelResult(Object aSender, byte[] aData) {
			dismissProgress();
			boolean resultSucc=false;
			String msg=null;
			TreeNodes nodes=new TreeNodes();
			try {
				
				 nodes.Byte2Nodes(aData);
				
				String code= nodes.getTreeNode("ecity.result.rspcode");
				if(code.equals("0")){
					resultSucc=true;
					// The toast text depends on operation, so it reports the direction of this
					// request.
					if(operation==1){
						msg="订阅成功";
					}else if(operation==2){
						msg="取消订阅成功";
					}
				}else{
					msg=nodes.getTreeNode("ecity.result.rspdesc");
					if(operation==1){
						msg="订阅失败";
					}else if(operation==2){
						msg="取消订阅失败";
					}
				}
			} catch (IOException e) {
				msg="连接服务器异常";
			} catch (XmlPullParserException e) {
				msg="服务器响应数据错误";
			}
			// Any failure undoes the local flip at synPos, the row of this request, by flipping it
			// back. Batch mode never flips rows, so there is nothing to undo there.
			if(!resultSucc){
				if(!BATCH_OPT){
					if(adapter!=null){
						adapter.chanageSubscibe(synPos);
					}
				}
			}
			
			Toast.makeText(SynSubscibeActivity.this, msg, Toast.LENGTH_LONG).show();
		}
		
		// A task error also rolls back the single-mode flip at synPos but shows no toast.
		public void OnModelError(Object aSender) {
			dismissProgress();
			if(!BATCH_OPT){
				adapter.chanageSubscibe(synPos);
			}
			
		}
	};
	
	/**
	 * Parses the source-list reply. On rspcode 0 it walks imsrclist, builds a MsgSource from each
	 * child named imsrc and binds a new adapter. Other codes, parse errors and task errors only
	 * show a toast.
	 */
	private IModelTaskEvent handMsgSourceResult=new IModelTaskEvent() {
		
		public void OnModelResult(Object aSender, byte[] aData) {
			dismissProgress();
			try {
				TreeNodes nodes=new TreeNodes();
				nodes.Byte2Nodes(aData);
				String code= nodes.getTreeNode("ecity.result.rspcode");
				if(code.equals("0")){
					TreeNode mRootNode = nodes.returnTreeNode("ecity.svccont.imsrclist");
					// count is the number of children of imsrclist and only sizes the list.
					// Non-imsrc children are skipped, and filtered-out sources are never added.
					final int count=mRootNode.getSubNodes().size();
					ArrayList<MsgSource> datas=new ArrayList<MsgSource>(count);
					for(int i=0;i< count;i++){
						TreeNode node=mRootNode.getSubNodes().getTreeNode(i);
						if(node.getName().equals("imsrc")){
							MsgSource msgSource=new MsgSource();
							int attrNums=node.getSubNodes().size();
							// Each child sets one field by its tag name, and unknown tags are
							// ignored.
							for(int j=0;j< attrNums;j++){
								TreeNode child=node.getSubNodes().getTreeNode(j);
								if("ecid".equals(child.getName())){
									msgSource.setEcserPid(child.getValue());
									/**只获取当前登录企业的消息源数据**/
									if(SharedPreUtil.getUserEcid(SynSubscibeActivity.this).equals(msgSource.getEcserPid())){ 
										// The source is added as soon as its ecid is read. Fields
										// read after that still land on it, because the list holds
										// the same object.
										datas.add(msgSource);
									}
								}else if("ecname".equals(child.getName())){
									msgSource.setEcserName(child.getValue());
								}else if("siappid".equals(child.getName())){
									msgSource.setSiappId(child.getValue());
								}else if("siappname".equals(child.getName())){
									msgSource.setSiappName(child.getValue());
								}else if("isusersubscribe".equals(child.getName())){
									msgSource.setIsUserSubscribe(child.getValue());
								}else if("imsrcmemo".equals(child.getName())){
									msgSource.setImSrcMemo(child.getValue());
								}else if("imsrclogo".equals(child.getName())){
									msgSource.setImSrcLogoUrl(child.getValue());
								}else if("defaultlogo".equals(child.getName())){
									msgSource.setDefaultLogo(child.getValue());
								}else if("imsrcpriority".equals(child.getName())){
									msgSource.setImSrcPriority(child.getValue());
								}else if("filtercode".equals(child.getName())){
									msgSource.setFilterCode(child.getValue());
								}else if("filtername".equals(child.getName())){
									msgSource.setFilterName(child.getValue());
								}else if("isecsrc".equals(child.getName())){
									msgSource.setIsECSrc(child.getValue());
								}else if("isparamreq".equals(child.getName())){
									msgSource.setIsParamReq(child.getValue());
								}else if("recmdstar".equals(child.getName())){
									msgSource.setRecmdStar(child.getValue());
								}else if("paramgroupid".equals(child.getName())){
									msgSource.setParamGroupID(child.getValue());
								}else if("imcatalog".equals(child.getName())){
									msgSource.setiMCatalog(child.getValue());
								}else if("areacode".equals(child.getName())){
									msgSource.setAreaCode(child.getValue());
								}else if("regdate".equals(child.getName())){
									msgSource.setRegDate(child.getValue());
								}else if("status".equals(child.getName())){
									msgSource.setStatus(child.getValue());
								}else if("paramdatalist".equals(child.getName())){
									// paramdatalist holds one param node per entry, and each value
									// is read through Client.getTreeNodeAttrVal with a param.*
									// path.
									int paramcount=child.getSubNodes().size();
									ArrayList<MsgSource.ParamData> params=new ArrayList<MsgSource.ParamData>(paramcount);
									for(int x=0;x< paramcount;x++){
										 TreeNode pnode=child.getSubNodes().getTreeNode(x);
										 MsgSource.ParamData p=new MsgSource.ParamData();
										 p.setParamGroupID(Client.getTreeNodeAttrVal(pnode, "param.paramgroupid"));
										 p.setParamCode(Client.getTreeNodeAttrVal(pnode, "param.paramcode"));
										 p.setParamName(Client.getTreeNodeAttrVal(pnode, "param.paramname"));
										 p.setParamValue(Client.getTreeNodeAttrVal(pnode, "param.paramvalue"));
										 p.setParamSeq(Client.getTreeNodeAttrVal(pnode, "param.paramseq"));
										 params.add(p);
									}
									msgSource.setParamDataList(params);
								}
							}
						}
					}
					
					// The layout passed here decides the adapter's row mode, so it follows
					// BATCH_OPT just as the content view chosen in onCreate does.
					int itemLayout = R.layout.msg_source_item;
					if(BATCH_OPT){
						itemLayout = R.layout.msg_source_batch_item;
					}
					adapter=new MsgSourceAdapter(SynSubscibeActivity.this, itemLayout,datas);
					msgSourceList.setAdapter(adapter);
					
				}else{
					Toast.makeText(SynSubscibeActivity.this, "获取消息源失败", Toast.LENGTH_LONG).show();
				}
			} catch (IOException e) {
				Toast.makeText(SynSubscibeActivity.this, "获取消息源失败", Toast.LENGTH_LONG).show();
			} catch (XmlPullParserException e) {
				Toast.makeText(SynSubscibeActivity.this, "获取消息源失败", Toast.LENGTH_LONG).show();
			}
			
		}
		
		public void OnModelError(Object aSender) {
			dismissProgress();
			Toast.makeText(SynSubscibeActivity.this, "获取消息源失败。", Toast.LENGTH_LONG).show();
		}
	};
	
}
