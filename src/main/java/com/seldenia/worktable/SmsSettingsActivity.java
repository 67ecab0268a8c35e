/*
 * Loads the user's notification configuration items from a server service, lists them with a
 * checkbox each, and saves a single item whenever its checkbox is clicked. Both requests run
 * through ModelTask with a wait dialog shown meanwhile. The replies are byte arrays parsed into
 * TreeNodes and judged by the rspcode node, where "0" means success. The datas list is shared by
 * the load handler, the adapter and the save flow: a click flips the item's cfgvalue between "Y"
 * and "N" locally, and a failed save flips it back through pendingSource and redraws the list.
 */
package com.seldenia.worktable;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.seldenia.system.common.tree.TreeNode;
import com.seldenia.system.common.tree.TreeNodes;
import com.seldenia.wcity.ui.dialog.WaitDialog;
import com.seldenia.worktable.data.SmsSource;
import com.seldenia.worktable.model.IModelTaskEvent;
import com.seldenia.worktable.model.ModelTask;
import com.seldenia.worktable.service.BaseService;
import com.seldenia.worktable.service.SmsSettingsSaveService;
import com.seldenia.worktable.service.SmsSettingsService;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserException;

public class SmsSettingsActivity extends BaseActivity {

	private ListView smsSourceList;
	private ArrayList<SmsSource> datas;
	private WaitDialog mWaitDialog;
	private String promptTxt;
	/**
	 * Set to "0" by a successful save reply and reset to empty at the end of every checkbox click.
	 */
	private String sesultsl;

	/**
	 * The item whose save was last started. revertSubscibe uses it to undo the local flip on
	 * failure, then clears it.
	 */
	private SmsSource pendingSource;
	
	private OnClickListener click = new OnClickListener() {
		public void onClick(View v) {
			if(v.getId()==R.id.btn_back){
				finish();
			}
		}
	};
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sms_settings);
		((TextView)findViewById(R.id.textView1)).setText("即时通知设置");
		((ImageView)findViewById(R.id.logoimageview)).setVisibility(View.GONE);
		findViewById(R.id.btn_back).setOnClickListener(click);
		smsSourceList = (ListView) findViewById(R.id.smssources);
		// The service's reply reaches handMsgSourceResult, and the dialog stays up until one of
		// its callbacks dismisses it.
		ModelTask task = new ModelTask();
		SmsSettingsService service = new SmsSettingsService(this);
		task.setModelTaskEvent(handMsgSourceResult);
		mWaitDialog = new WaitDialog(this);
		mWaitDialog.setIcon(R.drawable.icon_loading);
		mWaitDialog.setTitle("正在获取短信设置数据...");
		mWaitDialog.show();
		task.execute(new BaseService[]{service});
	}
	
	/**
	 * promptTxt must be set before this call, which the adapter's click handler does. The cfgvalue
	 * handed to the save service is the one held when this runs, before the click handler flips
	 * it.
	 */
	private void synSubscibe(SmsSource smsSource) {
		if (mWaitDialog != null && !mWaitDialog.isShowing()) {
			mWaitDialog.setTitle(promptTxt + "...");
		}
		mWaitDialog.show();
		ModelTask task = new ModelTask();
		SmsSettingsSaveService synSubscibeService = new SmsSettingsSaveService(this);
		synSubscibeService.setCfgid(smsSource.getCfgid());
		synSubscibeService.setCfgvalue(smsSource.getCfgvalue());
		pendingSource = smsSource;
		task.setModelTaskEvent(handMsgSourceResults);
		task.execute(new BaseService[]{synSubscibeService});
	}
	
	private IModelTaskEvent handMsgSourceResult = new IModelTaskEvent() {
		public void OnModelError(Object aSender) {
			if (mWaitDialog != null) {
				mWaitDialog.dismiss();
			}
		}

		public void OnModelResult(Object aSender, byte[] aData) {
			mWaitDialog.dismiss();
			try {
				TreeNodes ns = new TreeNodes();
				ns.Byte2Nodes(aData);
				String code = ns.getTreeNode("ecity.result.rspcode");
				// Only a success code builds the list. Otherwise the server's rspdesc text is
				// shown and no adapter is set, so the list stays empty.
				if (code.equals("0")) {
					TreeNode mRootNode = ns.returnTreeNode("ecity.svccont.usrcfginfo.usrdatalist");
					int nodeCount = mRootNode.getSubNodes().size();
					datas = new ArrayList<SmsSource>(nodeCount);
					datas.clear();
					for (int i = 0; i < nodeCount; i++) {
						TreeNode node = ((TreeNode) mRootNode.getSubNodes().getTreeNode(i));
						// Only children named data become items. Within one, unknown child names
						// are ignored, and a missing child leaves that SmsSource field unset.
						if (node.getName().equals("data")) {
							int node2Count = node.getSubNodes().size();
							SmsSource smsSource = new SmsSource();
							for (int j = 0; j < node2Count; j++) {
								TreeNode node2 = ((TreeNode) node.getSubNodes().getTreeNode(j));
								if ("cfgid".equals(node2.getName())) {
									smsSource.setCfgid(node2.getValue());
								} else if ("cfgcnname".equals(node2.getName())) {
									smsSource.setCfgenname(node2.getValue());
								} else if ("cfgdisc".equals(node2.getName())) {
									smsSource.setCfgdisc(node2.getValue());
								} else if ("cfgvalue".equals(node2.getName())) {
									smsSource.setCfgvalue(node2.getValue());
								}
							}
							 // config items 100060 and 100062 are not listed
							 String id = smsSource.getCfgid();
							 if(id != "100060" && !id.equals("100060") && !id.equals("100062") && id != "100062" )
								 datas.add(smsSource);
						}
					}
					// A new adapter is built over the fresh datas rather than notifying an
					// existing one.
					smsSourceList.setAdapter(new smsSourceAdapter(SmsSettingsActivity.this));
					Log.i("===", "===");
				} else {
					String des = ns.getTreeNode("ecity.result.rspdesc");
					Toast.makeText(SmsSettingsActivity.this, des, Toast.LENGTH_LONG).show();
				}
			} catch (IOException e) {
				Toast.makeText(SmsSettingsActivity.this, "连接服务器异常", Toast.LENGTH_LONG).show();
			} catch (XmlPullParserException e) {
				Toast.makeText(SmsSettingsActivity.this, "服务器响应数据错误", Toast.LENGTH_LONG).show();
			}
		}
	};
	
	/**
	 * Handles the single-item save. Every failure path, whether error callback, non-zero code or
	 * parse exception, calls revertSubscibe so the checkbox returns to its previous state.
	 */
	private IModelTaskEvent handMsgSourceResults = new IModelTaskEvent() {
		public void OnModelError(Object aSender) {
			if (mWaitDialog != null) {
				mWaitDialog.dismiss();
			}
			revertSubscibe();
		}

		public void OnModelResult(Object aSender, byte[] aData) {
			mWaitDialog.dismiss();
			try {
				TreeNodes ns = new TreeNodes();
				ns.Byte2Nodes(aData);
				String code = ns.getTreeNode("ecity.result.rspcode");
				if (code.equals("0")) {
					// Success leaves the locally flipped value in place.
					sesultsl = "0";
				} else {
					String des = ns.getTreeNode("ecity.result.rspdesc");
					Toast.makeText(SmsSettingsActivity.this, des, Toast.LENGTH_LONG).show();
					revertSubscibe();
				}
			} catch (IOException e) {
				Toast.makeText(SmsSettingsActivity.this, "连接服务器异常", Toast.LENGTH_LONG).show();
				revertSubscibe();
			} catch (XmlPullParserException e) {
				Toast.makeText(SmsSettingsActivity.this, "服务器响应数据错误", Toast.LENGTH_LONG).show();
				revertSubscibe();
			}
		}
	};

	/**
	 * Flips the pending item's cfgvalue back: "Y" becomes "N" and anything else becomes "Y".
	 * Because pendingSource is cleared afterwards, a second failure report cannot flip the same
	 * item twice.
	 */
	private void revertSubscibe() {
		if (pendingSource != null) {
			pendingSource.setCfgvalue("Y".equals(pendingSource.getCfgvalue()) ? "N" : "Y");
			pendingSource = null;
			smsSourceList.setAdapter(new smsSourceAdapter(SmsSettingsActivity.this));
		}
	}
	
	/**
	 * Reads the activity's datas directly, so it must only be attached once datas has been built.
	 */
	public class smsSourceAdapter extends BaseAdapter {
		private Context context;
		private String description;
		private String cfgenName;

		public smsSourceAdapter(Context context) {
			this.context = context;
		}

		public int getCount() {
			return datas.size();
		}

		/**
		 * Returns the position itself, not the SmsSource.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}
		
		/**
		 * Redraws the list. datas.get throws IndexOutOfBoundsException for an index outside the
		 * list.
		 */
		public void chanageSubscibe(int index){
			datas.get(index);
			notifyDataSetChanged();
		}

		/**
		 * Inflates a fresh row on every call without reusing convertView. The position is stored
		 * as a String tag on the checkbox and parsed back in the click handler to find the item in
		 * datas.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = inflater.inflate(R.layout.msg_source_batch_items, null);
			final CheckBox cb = (CheckBox) v.findViewById(R.id.item);
			final TextView subscibe = (TextView) v.findViewById(R.id.subscibe_alter);
			final TextView subscibe1 = (TextView) v.findViewById(R.id.subscibe_alter1);
			cb.setTag(String.valueOf(position));
			
			// Item 100063 gets the instant-push title and description, and every other id gets the
			// SMS-reminder pair.
			if(datas.get(position).getCfgid().equals("100063")){
				cfgenName = "即时推送";
				description ="服务器通过短信激活手机客户端接收最新消息";
			}else{
				cfgenName = "短信提醒";
				description = "有新消息时，通过短信提醒您启动客户端及时接收";
			}
			subscibe.setText(description + "");
			subscibe1.setText(cfgenName);
			cb.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The checkbox has already toggled, so checked means the user is turning the
					// item on. promptTxt picks the matching wait-dialog title.
					if(cb.isChecked()){
						if(datas.get(Integer.parseInt((String) cb.getTag())).getCfgid().equals("100063"))
							promptTxt = "正在设置即时推送";
						else promptTxt = "正在设置短信提醒";
					}else{
						if(datas.get(Integer.parseInt((String) cb.getTag())).getCfgid().equals("100063"))
							promptTxt = "正在取消即时推送";
						else promptTxt = "正在取消短信提醒";
					}
					
					// The cfgvalue is flipped below, after synSubscibe has been called. For "Y" or
					// "N" both branches give the same result, e.g. "Y" becomes "N". Any other
					// value becomes "Y" in the first branch and "N" in the second.
					synSubscibe(datas.get(Integer.parseInt((String) cb.getTag())));
					 if(sesultsl=="0"){
						 Log.i("", "pp="+ datas.get(Integer.parseInt((String) cb.getTag())).getCfgvalue());
						 if("Y".equals(datas.get(Integer.parseInt((String) cb.getTag())).getCfgvalue())){
							 datas.get(Integer.parseInt((String) cb.getTag())).setCfgvalue("N");
							 Log.i("", "N");
						 }else{
							 datas.get(Integer.parseInt((String) cb.getTag())).setCfgvalue("Y");
							 Log.i("", "Y");
						 }
					 }else{
						 if("N".equals(datas.get(Integer.parseInt((String) cb.getTag())).getCfgvalue())){
							datas.get(Integer.parseInt((String) cb.getTag())).setCfgvalue("Y");
						 }else{
							datas.get(Integer.parseInt((String) cb.getTag())).setCfgvalue("N");
						 }
					 }
					 // Redraws the list so the row shows the flipped value, then clears the
					 // success flag for the next click.
					 chanageSubscibe(Integer.parseInt((String) cb.getTag()));
					 sesultsl= "";
				}
			});
			// The checkbox state comes only from cfgvalue, so it stays in step with datas after
			// each redraw.
			if ("Y".equals(datas.get(position).getCfgvalue())) {
				cb.setChecked(true);
			} else
				cb.setChecked(false);
			
			return v;
		}
	}
}
