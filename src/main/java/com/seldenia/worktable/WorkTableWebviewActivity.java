/*
 * Shows a message or service page inside a WebViewAgent, choosing the layout from the style extra:
 * "50" builds a top tab bar from tree-encoded tab data, "54" opens one network page, "55" loads a
 * URL, and any other value renders stored message data. Network pages go through openNetWorkPage,
 * which either replays a local history file or runs a ModelTask carrying its own RevertService.
 * The task's callbacks go to doOnModelResult or doOnModelError, which put a new agent into the
 * main view and load the reply, an error page or an empty page. mCurrAgent, mTopIndex and the
 * per-tab arrays are shared by the back button, the back key, refresh and tab switching. A
 * broadcast receiver registered in initRefresh calls stopRefresh and is unregistered in onDestroy.
 */
package com.seldenia.worktable;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.seldenia.system.common.FileManager;
import com.seldenia.system.common.tree.TreeNode;
import com.seldenia.system.common.tree.TreeNodes;
import com.seldenia.wcity.ui.component.TopTabBar;
import com.seldenia.wcity.ui.dialog.AlertDialog;
import com.seldenia.wcity.ui.dialog.ConfirmDialog;
import com.seldenia.wcity.ui.listener.TabBarFocusScrollListener;
import com.seldenia.wcity.util.Util;
import com.seldenia.worktable.db.DBHelper;
import com.seldenia.worktable.form.WorkOrderForm;
import com.seldenia.worktable.model.IModelTaskEvent;
import com.seldenia.worktable.model.ModelTask;
import com.seldenia.worktable.service.BaseService;
import com.seldenia.worktable.service.MonitorService;
import com.seldenia.worktable.service.RevertService;
import com.seldenia.worktable.webview.WebViewAgent;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

public class WorkTableWebviewActivity extends BaseActivity implements TabBarFocusScrollListener {

	public static final String PAGEDATA = "pagedata";
	public static final String STYLE = "style";
	public static final String TOPDATA = "topdata";
	/**
	 * Tab id whose tab shows the custom SMS view instead of a network page; the back button closes
	 * the activity on this tab.
	 */
	public static final String MODE_SEND_SMS_RECORD = "recentrecordofsms";
	/**
	 * Tab id whose tab opens the work order view.
	 */
	public static final String DOC_MSG_RECORD = "wordercreatenoti";
	/**
	 * Parsed tab tree; the sub nodes of node 0 are the tabs, each holding name, id, msgtype and
	 * iscachepage.
	 */
	private TreeNodes mTopNodes;
	/**
	 * Function id per tab, indexed by tab position like mTopNavSources and useCachePage; null when
	 * the style has no tabs.
	 */
	private String[] mTopNavFunIds;
	/**
	 * Numeric msgtype per tab, left at 0 when missing or empty; a value of 100 or more marks a tab
	 * that is not loaded from the network.
	 */
	private int[] mTopNavSources;
	/**
	 * Set by the right-hand button so that onStop finishes this activity once WorkTableActivity
	 * covers it.
	 */
	private boolean finish;
	/**
	 * Agent of the page now shown; replaced each time a page is opened or a reply arrives, and
	 * read by back, refresh and onActivityResult.
	 */
	private WebViewAgent mCurrAgent;
	private BroadcastReceiver refreshReceiver;
	private RelativeLayout mProgress;
	private TextView titleView;
	private String style;
	/**
	 * Agents keyed by task tag (the function id), or by "" for stored message data; recreated on
	 * every openMsg call.
	 */
	private HashMap<String, WebViewAgent> mAgentList;
	private com.seldenia.wcity.ui.component.TopTabBar mTopTabBar;
	private View mTabScrollView;
	/**
	 * Index of the selected tab, set to -1 before the first selection so that
	 * doCheckedChanged(null, 0) is not skipped as unchanged.
	 */
	private int mTopIndex;
	/**
	 * Per tab, true only when its iscachepage value is "1".
	 */
	private boolean[] useCachePage;
	/**
	 * Running tasks keyed by function id; a new request for the same id replaces the entry, and
	 * failures remove it.
	 */
	private HashMap<String, ModelTask> mServiceMap;
	public String sytle;

	

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qygzt_webview);
		initView();
	}

	private void initView() {

		mProgress = (RelativeLayout) findViewById(R.id.progress);

		titleView = (TextView) findViewById(R.id.textView1);
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		p.addRule(RelativeLayout.CENTER_IN_PARENT);
		titleView.setLayoutParams(p);

		// The title comes from the name extra, but a userMsgTable of "sendSms" overrides it with a
		// fixed title.
		String name = getIntent().getStringExtra("name");
		String sms = getIntent().getStringExtra("userMsgTable");
		if (sms != null && sms.equals("sendSms")) {
			name = "短信群发";
		}
		if (name != null) {
			titleView.setText(name);
		}
		findViewById(R.id.logoimageview).setVisibility(View.GONE);

		Button backBtn = (Button) findViewById(R.id.btn_back);
		backBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// With an agent, tabs that are not network pages close the activity and the rest
				// step back in the agent's history. Example: a tab whose msgtype is 120 finishes.
				// Without tabs, fid stays null and curNavSource stays 0, so back() is called.
				if (mCurrAgent != null) {
					String fid = null;
					int curNavSource = 0;
					if (mTopNavFunIds != null)
						fid = mTopNavFunIds[mTopIndex];

					if (mTopNavSources != null)
						curNavSource = mTopNavSources[mTopIndex];

					if (MODE_SEND_SMS_RECORD.equals(fid) || curNavSource >= 100) {
						finish();
					} else {
						mCurrAgent.back();
					}
				} else {

					finish();
				}
			}
		});

		Intent intent = getIntent();
		Button rightBtn = (Button) findViewById(R.id.btn_city);
		// Only launches with fromwcity set show the right-hand button; it starts WorkTableActivity
		// with back=2 and lets onStop close this one.
		if (intent.getBooleanExtra("fromwcity", false)) {
			rightBtn.setText("更多");
			rightBtn.setVisibility(View.VISIBLE);
			rightBtn.setBackgroundResource(R.drawable.btn_title_bg_normal);
			rightBtn.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					finish = true;
					Intent intent = new Intent(WorkTableWebviewActivity.this,
							WorkTableActivity.class);
					intent.putExtra("back", 2);
					startActivity(intent);
				}
			});
		} else {
			rightBtn.setVisibility(View.GONE);
		}
		// Must exist before openMsg, because execute stores every task in it.
		mServiceMap = new HashMap<String, ModelTask>();
		openMsg(intent);

	}

	/**
	 * Runs only for styles "50" and "54": pins the refresh button and the title spinner to the
	 * right and registers the receiver that ends a refresh.
	 */
	private void initRefresh() {
		Button refresh = (Button) findViewById(R.id.refresh);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) refresh
				.getLayoutParams();
		// -1 is RelativeLayout.TRUE, the value addRule expects for a verb with no anchor.
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
		layoutParams.rightMargin = 10;

		refresh.setVisibility(View.VISIBLE);
		refresh.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				refresh();

			}
		});

		// Each refresh-finished broadcast calls stopRefresh, whatever the current tab.
		refreshReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				stopRefresh();

			}
		};
		View v = findViewById(R.id.title_progress);
		RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) v
				.getLayoutParams();
		layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
		layoutParams1.rightMargin = 10;

		IntentFilter filter = new IntentFilter(
				"com.seldenia.message.refresh.after");
		registerReceiver(refreshReceiver, filter);
	}

	private void refresh() {

		// Network tabs retry the agent first and reopen without cache when there is no agent yet or
		// retry fails. Other tabs ask the message service for new messages instead.
		if ("50".equals(style)) {
			if (mTopNavSources[mTopIndex] < 100
					&& mTopNavFunIds[mTopIndex] != null
					&& !mTopNavFunIds[mTopIndex].equals("")
					&& !MODE_SEND_SMS_RECORD.equals(mTopNavFunIds[mTopIndex])) {

				if (mCurrAgent == null || !mCurrAgent.retry()) {
					openNetWorkPage(null, mTopNavFunIds[mTopIndex], false);
				}

			} else {
				Intent getNewMsg = new Intent(
						"com.seldenia.worktable.action.service.newmessage");
				getNewMsg.putExtra("isrefresh", true);
				sendBroadcast(getNewMsg);
			}
		} else if ("54".equals(style)) {
			// Style "54" has no tabs when mTopNavFunIds is null, so the function id comes from the
			// fuctionid extra.
			if (mCurrAgent == null || !mCurrAgent.retry())
				if (mTopNavFunIds != null) {
					openNetWorkPage(null, mTopNavFunIds[mTopIndex], false);
				} else {
					openNetWorkPage(null, getIntent()
							.getStringExtra("fuctionid"), false);
				}
		}
		// After dispatching, the refresh button is swapped for the title spinner.
		findViewById(R.id.refresh).setVisibility(View.GONE);

		findViewById(R.id.title_progress).setVisibility(View.VISIBLE);
	}

	private void openMsg(Intent intent) {
		try {
			// A fresh map on every call, including calls from onNewIntent, so agents of earlier
			// content are no longer reachable by tag.
			mAgentList = new HashMap<String, WebViewAgent>();
			ViewGroup topNav = (ViewGroup) findViewById(R.id.top_container);
			style = intent.getStringExtra(STYLE);
			String topData = intent.getStringExtra(TOPDATA);

			// A missing style becomes "" so the equals checks below fall through to openMsgData.
			if (style == null)
				style = "";

			if ("50".equals(style)) {
				initRefresh();
				topNav.setVisibility(View.VISIBLE);
				mTopNodes = new TreeNodes();
				// The tab data is parsed as UTF-8 bytes; a missing topdata extra throws here and
				// lands in the catch below, which shows the configuration error toast.
				mTopNodes.Byte2Nodes(topData.getBytes("utf-8"));
				int count = mTopNodes.getTreeNode(0).getSubNodes().size();
				String[] topNavNames;
				mTopNavSources = new int[count];
				useCachePage = new boolean[count];
				mTopNavFunIds = new String[count];
				topNavNames = new String[count];

				// Each sub node of node 0 becomes one tab. Example: msgtype " 101 " is trimmed to
				// 101, which makes a non-network tab; a non-numeric msgtype throws
				// NumberFormatException and also ends in the catch.
				for (int i = 0; i < count; i++) {
					TreeNode node = mTopNodes.getTreeNode(0).getSubNodes()
							.getTreeNode(i);
					topNavNames[i] = node.getSubNodes().getTreeNode("name");
					mTopNavFunIds[i] = node.getSubNodes().getTreeNode("id");
					String dataSources = node.getSubNodes().getTreeNode(
							"msgtype");
					useCachePage[i] = "1".equals(node.getSubNodes()
							.getTreeNode("iscachepage"));
					if (dataSources != null && !"".equals(dataSources)) {
						mTopNavSources[i] = Integer
								.parseInt(dataSources.trim());
					}
				}

				mTabScrollView = findViewById(R.id.top_animation);
				mTopTabBar = (TopTabBar) findViewById(R.id.top_bar);
				mTopTabBar.isGesture = true;
				mTopTabBar.setTabBarFocusScrollListener(this);
				mTopTabBar.addTopTab(topNavNames, R.drawable.app_nav_tab_bg);
				mTopTabBar
						.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

							public void onCheckedChanged(RadioGroup group,
									int checkedId) {
								doCheckedChanged(group, checkedId);

							}
						});
				// Forces the first tab to load even though the radio group reports no change yet.
				mTopIndex = -1;
				doCheckedChanged(null, 0);
				// Returns early so the tab layout is not followed by any other branch.
				return;
			} else if ("54".equals(style)) {
				initRefresh();
				String funcationid = intent.getStringExtra("fuctionid");
				openNetWorkPage(topNav, funcationid,
						intent.getBooleanExtra("iscachepage", false));
			} else if ("55".equals(style)) {
				openUrlPage(topNav);
			} else {

				openMsgData(topNav);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "应用配置错误，无法打开", Toast.LENGTH_SHORT).show();
			if (mProgress != null) {
				mProgress.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Loads the url extra with part=content added as a query parameter. Example: "a?b=1" becomes
	 * "a?b=1&part=content" and "a" becomes "a?part=content"; a "?" at index 0 is not counted as a
	 * query. This agent is not stored in mAgentList.
	 */
	private void openUrlPage(ViewGroup topNav) {
		Intent intent = getIntent();
		topNav.setVisibility(View.GONE);
		String url = intent.getStringExtra("url");
		if (url.lastIndexOf("?") > 0) {
			url = url + "&part=content";
		} else
			url = url + "?part=content";
		ViewGroup mainView = (ViewGroup) findViewById(R.id.mainview);
		mCurrAgent = new WebViewAgent(this, intent, mainView, mProgress);
		mCurrAgent.setRefresh(false);
		mainView.addView(mCurrAgent.getWebView());
		mCurrAgent.getWebView().loadUrl(url);

	}

	/**
	 * Message content is taken from the pagedata extra, else from the file named by bak4, else
	 * from the database row given by userMsgTable and _id.
	 */
	private void openMsgData(ViewGroup topNav) throws Exception {

		Intent intent = getIntent();
		topNav.setVisibility(View.GONE);

		final String _id = intent.getStringExtra("_id");
		final String table = intent.getStringExtra("userMsgTable");
		String aData = intent.getStringExtra(PAGEDATA);

		String msgdatadir = intent.getStringExtra("bak4");

		if (aData == null) {
			if (msgdatadir != null) {
				// Paths under /sdcard need the storage card; without it the dialog closes the
				// activity on confirm or cancel, and nothing is loaded.
				if (msgdatadir.startsWith("/sdcard")) {
					if (!Util.isSDCard()) {
						final AlertDialog alert = new AlertDialog(this);
						alert.setTitle("打开消息失败");
						alert.setMessage(new CharSequence[] { "储存卡不可用，无法读取到消息内容" });
						alert.setOnCancelListener(new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(DialogInterface dialog) {
								alert.dismiss();
								finish();

							}
						});
						alert.setConfirmButton("确定",
								new android.view.View.OnClickListener() {

									@Override
									public void onClick(View v) {
										alert.dismiss();
										finish();

									}
								});

						Util.monitorReport(this, getIntent(), MonitorService.TYPE_NOTIFY, 61,
								"存储卡不可用，无法获取到消息内容");
						return;
					}

				}
				aData = FileManager.readMsgdata(msgdatadir);
			} else {
				aData = DBHelper.getInstance(this).getMsgData(table, _id);
			}
		}

		// Null or empty content offers to delete the database row; confirming deletes it,
		// broadcasts a list refresh and finishes, while cancelling only finishes.
		if (aData == null || "".equals(aData)) {
			final ConfirmDialog alert = new ConfirmDialog(this);
			alert.setTitle("打开消息失败");
			alert.setMessage(new CharSequence[] { "没有找到消息内容，是否删除该条消息？" });
			alert.setConfirmButton("确定",
					new android.view.View.OnClickListener() {

						@Override
						public void onClick(View v) {
							DBHelper.getInstance(WorkTableWebviewActivity.this)
									.delete(table, "_id=?", new String[] { _id });
							Intent intent = new Intent(
									"com.seldenia.worktable.action.message.list.refresh");
							sendBroadcast(intent);
							alert.dismiss();
							finish();

						}
					}).setCancelButton("取消",
					new android.view.View.OnClickListener() {

						@Override
						public void onClick(View v) {
							alert.dismiss();
							finish();

						}
					});

			Util.monitorReport(this, getIntent(), MonitorService.TYPE_NOTIFY, 61, "没有找到消息内容");

		} else {
			ViewGroup mainView = (ViewGroup) findViewById(R.id.mainview);
			final WebViewAgent agent = new WebViewAgent(this, intent, mainView,
					mProgress);
			agent.setRefresh(false);
			mainView.addView(agent.getWebView());

			// The data is loaded without a cache name, and the agent is stored under the key "".
			agent.loadDataTempCacheToHistory(null, aData);
			mAgentList.put("", agent);
			mCurrAgent = agent;
			Util.monitorReport(this, getIntent(), MonitorService.TYPE_NOTIFY, 60, "");
		}

	}

	/**
	 * Returns true when the default back handling may proceed. Tabs without a network function id
	 * (null, empty or the SMS record tab), and screens without tabs, return true at once. An agent
	 * action of -1 returns false; otherwise msgtype decides which result code is set and whether
	 * the agent's fresh-UI flag or a work order form update allows leaving.
	 */
	private boolean doBack() {
		boolean returnVal = false;
		String fid = null;
		if (mTopNavFunIds != null)
			fid = mTopNavFunIds[mTopIndex];

		if ((!MODE_SEND_SMS_RECORD.equals(fid)) && fid != null
				&& !fid.equals("")) {

			Intent intent = getIntent();
			String msgType = intent.getStringExtra("msgtype");
			if (mCurrAgent.getAction() == -1)
				return false;

			// For msgtype 103, 106 or 107, action 2 sets result 2, actions 3 and 10 set result 1,
			// and leaving depends on getFreshUI.
			if ("103".equals(msgType) || "106".equals(msgType)
					|| "107".equals(msgType)) {
				if (mCurrAgent.getAction() == 2) {

					setResult(2);
				} else if (mCurrAgent.getAction() == 3
						|| mCurrAgent.getAction() == 10) {

					setResult(1);
				}
				if (mCurrAgent != null
						&& mCurrAgent.getFreshUI()) {
					returnVal = true;
				}
			} else if ("100".equals(msgType)) {

				// For msgtype 100, leaving is allowed only when the agent holds a custom form,
				// which is cast to WorkOrderForm and updated first.
				if (mCurrAgent.getCustomForm() != null) {
					((WorkOrderForm) mCurrAgent.getCustomForm()).update();
					returnVal = true;
				}

			} else {
				// Any other msgtype sets result 4 only for action 4 and then takes the agent's
				// fresh-UI flag; other actions return false.
				if (mCurrAgent != null && mCurrAgent.getAction() == 4) {
					setResult(4);
					returnVal = mCurrAgent.getFreshUI();
				}
			}
		} else {
			returnVal = true;
		}
		return returnVal;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// doBack runs for its result codes and form update; every path still ends in the default
		// key handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mCurrAgent != null) {
				if (doBack()) {
					return super.onKeyDown(keyCode, event);
				}
			} else
				return super.onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Sizes the highlight view to the focused tab, slides it from aXfrom to aXto over 100 ms, then
	 * calls the given listener with zeros and null once the slide ends.
	 */
	@Override
	public void onScroll(RadioButton aFocusView, int aWidth, int aHeight,
			int aXfrom, int aXto,

			final TabBarFocusScrollListener aTabBarFocusScrollListener) {
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				aWidth, aHeight);
		layoutParams
				.addRule(RelativeLayout.CENTER_VERTICAL, R.id.top_animation);
		mTabScrollView.setLayoutParams(layoutParams);
		TranslateAnimation animation = new TranslateAnimation(aXfrom, aXto, 0,
				0);
		animation.setStartTime(0);
		animation.setDuration(100);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				aTabBarFocusScrollListener.onScroll(aFocusView, 0, 0, 0, 0,
						null);

			}
		});
		mTabScrollView.startAnimation(animation);
	}

	/**
	 * Shows progress, builds a RevertService from the intent extras and the function id, then
	 * either replays cached history or sends a request.
	 */
	private void openNetWorkPage(ViewGroup topNav, String aFunctionID,
			boolean usCachePage) {
		showProgress();
		if (topNav != null) {
			topNav.setVisibility(View.GONE);
		}
		Intent intent = getIntent();

		// Each request gets its own service, which its task carries to doOnModelResult.
		RevertService service = new RevertService(this,
				"http://203.0.113.10:8087/tuip/portalAgent");
		service.setMsgName("ecservice");
		service.setFunctionID(aFunctionID);
		service.setECID(intent.getStringExtra("ecid"));
		service.setMsgType(intent.getStringExtra("msgtype"));
		service.setSIAppID(getIntent().getStringExtra("siappid"));
		service.setECSerPID(getIntent().getStringExtra("ecserpid"));

		// The body type is "2" for event launches and "0" otherwise.
		if (intent.getBooleanExtra("event", false)) {
			service.setBodyType("2");
		} else {
			service.setBodyType("0");
		}
		if (intent.getStringExtra("msgdata") != null) {
			service.setMsgData(intent.getStringExtra("msgdata"));
		}
		service.setUsCache(usCachePage);

		String historyName = service.getCacheName();
		// With caching on, a stored history file is loaded into a fresh agent and no request is
		// made; a missing cache name, empty data or a read error falls back to a request.
		if (usCachePage) {

			if (historyName == null) {
				execute(service, aFunctionID);
				return;
			}

			try {

				String historyData = FileManager
						.readLocalHistory(historyName);
				if (historyData == null || "".equals(historyData)) {
					execute(service, aFunctionID);
					return;
				}

				initLoadOverView();
				mCurrAgent.loadDataCacheToLocal(historyName, historyData);
				return;
			} catch (Exception e) {
				execute(service, aFunctionID);
				return;
			}
		}

		// Without caching, the request goes out and any stale history file for this cache name is
		// deleted.
		execute(service, aFunctionID);
		if (historyName != null) {
			FileManager.deleteLocalHistory(historyName);
		}

	}

	/**
	 * Wraps the service in a ModelTask tagged with the function id; both callbacks call
	 * stopRefresh after their handler, so the title spinner is reset on success and on error.
	 */
	private void execute(RevertService service, String aFunctionID) {
		ModelTask task = new ModelTask();
		task.setTag(aFunctionID);
		task.setParam(service);
		mServiceMap.put(aFunctionID, task);
		task.setModelTaskEvent(new IModelTaskEvent() {
			@Override
			public void OnModelResult(Object aSender, byte[] aData) {
				doOnModelResult(aSender, aData);
				stopRefresh();
			}

			@Override
			public void OnModelError(Object aSender) {
				doOnModelError(aSender);
				stopRefresh();
			}
		});
		task.execute(new BaseService[] { service });
	}

	/**
	 * Ignores a reselection of the current tab. Otherwise it drops the first view of the main
	 * container (the previous page) before opening the new tab.
	 */
	private synchronized void doCheckedChanged(RadioGroup group, int checkedId) {
		if (mTopIndex != checkedId) {
			mTopIndex = checkedId;

			ViewGroup mainView = (ViewGroup) findViewById(R.id.mainview);
			if (mainView.getChildCount() > 0) {
				mainView.removeViewAt(0);
			}
			// A tab is a network page only when its source is below 100 and it has a non-empty
			// function id other than the SMS record id; every other tab gets a custom view built
			// by the agent.
			if (mTopNavSources[mTopIndex] < 100
					&& mTopNavFunIds[mTopIndex] != null
					&& !mTopNavFunIds[mTopIndex].equals("")
					&& !MODE_SEND_SMS_RECORD.equals(mTopNavFunIds[mTopIndex])) {
				openNetWorkPage(null, mTopNavFunIds[mTopIndex],
						useCachePage[mTopIndex]);
			} else {
				if (mProgress != null) {
					mProgress.setVisibility(View.GONE);
				}

				mCurrAgent = new WebViewAgent(this, getIntent(), mainView,
						mProgress);
				String ecserpid = getIntent().getStringExtra("ecserpid");
				if (MODE_SEND_SMS_RECORD.equals(mTopNavFunIds[mTopIndex])) {

					mCurrAgent.createCustomViewSms();
					mCurrAgent.getCustomForm().setECSERPID(ecserpid);
				} else if (DOC_MSG_RECORD.equals(mTopNavFunIds[mTopIndex])) {

					String siappid = getIntent().getStringExtra("siappid");
					mCurrAgent.createWorkOrderView(ecserpid, siappid);
				} else {

					String siappid = getIntent().getStringExtra("siappid");
					mCurrAgent.createCustomView(ecserpid, siappid,
							mTopNavFunIds[mTopIndex]);
				}

				mainView.addView(mCurrAgent.getCustomView());
			}

		}

	}

	/**
	 * Creates a new current agent whose page-end callback hides progress, marks it for cache use
	 * and adds its web view to the main container.
	 */
	private void initLoadOverView() {

		ViewGroup mainView = (ViewGroup) findViewById(R.id.mainview);
		mCurrAgent = new WebViewAgent(this, getIntent(), mainView, mProgress);

		mCurrAgent.setOnPageEnd(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismissProgress();

			}
		});
		mCurrAgent.setUsCache(true);
		mainView.addView(mCurrAgent.getWebView());

	}

	/**
	 * Parses the reply and branches on ecity.result.rspcode: "0" loads msgdata and registers the
	 * agent under the task tag, "1103" shows an empty page with the api_result_timeout message,
	 * "8" or "3208" asks the agent to log in again, and any other code loads msgdata through the
	 * error cache name.
	 */
	public synchronized void doOnModelResult(Object aSender, byte[] aData) {
		// The task carries its own service, so a reply from another tab can't change it.
		RevertService service = (RevertService) ((ModelTask) aSender).getParam();
		try {
			initLoadOverView();
			TreeNodes nodes = new TreeNodes();
			nodes.Byte2Nodes(aData);

			String code = nodes.getTreeNode("ecity.result.rspcode");
			if ("0".equals(code)) {

				String msgData = nodes
						.getTreeNode("ecity.svccont.msgcvnt.msgdata");
				// Cached requests store the data as local cache; others keep it as temporary
				// history under the same cache name.
				if (service.isUsCache()) {
					mCurrAgent.loadDataCacheToLocal(service.getCacheName(),
							msgData);
				} else {
					mCurrAgent.loadDataTempCacheToHistory(
							service.getCacheName(), msgData);
				}
				mAgentList.put(((ModelTask) aSender).getTag(), mCurrAgent);
				Util.monitorReport(this, getIntent(), MonitorService.TYPE_REQUEST, 10, "接口处理成功");
			} else if ("1103".equals(code)) {
				loadEmptyPage();
				Toast.makeText(this, getString(R.string.api_result_timeout),
						Toast.LENGTH_LONG).show();

				Util.monitorReport(this, getIntent(), MonitorService.TYPE_REQUEST, 11, "平台接口返回超时 "
						+ code);
			}

			else if ("8".equals(code) || "3208".equals(code)) {
				Util.monitorReport(this, getIntent(), MonitorService.TYPE_REQUEST, 11, "平台返回token过期 "
						+ code);
				mCurrAgent.reLogin();
			} else {

				Util.monitorReport(this, getIntent(), MonitorService.TYPE_REQUEST, 11, "平台接口返回失败 "
						+ code);
				// On other codes the task and its service are handed to the agent and the task
				// leaves mServiceMap, while mAgentList keeps whatever it held for that tag.
				ModelTask task = ((ModelTask) aSender);
				String key = task.getTag();
				mCurrAgent.setTask(task, service);
				mServiceMap.remove(key);

				String msgData = nodes
						.getTreeNode("ecity.svccont.msgcvnt.msgdata");
				mCurrAgent.loadDataCacheToHistory(
						service.getCacheNameError(), msgData);

			}

		} catch (Exception e) {

			// A parse or load failure shows the task message or a fallback text, removes the tag
			// from both maps and leaves an empty page.
			ModelTask task = (ModelTask) aSender;
			String msg = task.mMsg;
			mCurrAgent.setTask(task, service);

			Toast.makeText(this, msg != null && !"".equals(msg) ? msg : "处理数据错误",
					1000).show();
			String key = task.getTag();
			mServiceMap.remove(key);
			mAgentList.remove(key);
			loadEmptyPage();
			dismissProgress();

			Util.monitorReport(this, getIntent(), MonitorService.TYPE_REQUEST, 11, "客户端处理响应异常： " + msg);
		}

	}

	/**
	 * Hides progress, shows the task message or a fallback, removes the tag from both maps, then
	 * shows an empty page in a new agent that keeps the task and service.
	 */
	public void doOnModelError(Object aSender) {
		dismissProgress();
		ModelTask task = ((ModelTask) aSender);
		RevertService service = (RevertService) task.getParam();
		String mMsg;
		if (task.mMsg != null && !"".equals(task.mMsg)) {
			mMsg = task.mMsg;
		} else
			mMsg = "联网异常";
		Toast.makeText(this, mMsg, 1000).show();
		String key = task.getTag();
		mServiceMap.remove(key);
		mAgentList.remove(key);

		ViewGroup mainView = (ViewGroup) findViewById(R.id.mainview);
		WebViewAgent agent = new WebViewAgent(this, getIntent(), mainView,
				mProgress);
		agent.setTask(task, service);
		mCurrAgent = agent;
		mainView.addView(agent.getWebView());

		loadEmptyPage();
		Util.monitorReport(this, getIntent(), MonitorService.TYPE_REQUEST, 11, mMsg);
	}

	/**
	 * Acts on mCurrAgent, so each caller sets the current agent first.
	 */
	private void loadEmptyPage() {
		mCurrAgent.getWebView().loadUrl("file:///android_asset/empty.html");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

		super.onActivityResult(requestCode, resultCode, intent);

		// Only request code 0 is handled: result 0 refreshes the current custom form, while
		// results 2 and 3 pass a contact JSON array to the page's pushLocalContact or
		// pushLastContact.
		if (requestCode == 0 && resultCode == 0) {
			if (mCurrAgent != null && mCurrAgent.getCustomForm() != null)
				mCurrAgent.getCustomForm().fresh();

		}
		if (requestCode == 0 && resultCode == 2) {
			try {
				String str = (String) intent.getSerializableExtra("contacts_json_list");
				JSONArray array = new JSONArray(str);
				// escaped for use inside a single-quoted JavaScript string
				String json = array.toString().replace("\\", "\\\\").replace("'", "\\'");
				mCurrAgent.getWebView().loadUrl("javascript:pushLocalContact('" + json + "')");
			} catch (JSONException e) {
			}
		}
		if (requestCode == 0 && resultCode == 3) {
			try {
				String str = (String) intent.getSerializableExtra("jsonlist");
				JSONArray array = new JSONArray(str);
				// escaped for use inside a single-quoted JavaScript string
				String json = array.toString().replace("\\", "\\\\").replace("'", "\\'");
				mCurrAgent.getWebView().loadUrl("javascript:pushLastContact('" + json + "')");
			} catch (JSONException e) {
			}
		}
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
	protected void onNewIntent(Intent intent) {
		// Only notification intents reload content. openMsg also replaces mAgentList, and the pages
		// it opens read getIntent(), so the new intent becomes current first.
		if (intent.getBooleanExtra("notify", false)) {
			setIntent(intent);
			openMsg(intent);
		}
		super.onNewIntent(intent);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {

		super.onStop();
		// finish is set only by the right-hand button, so other stops keep the activity.
		if (finish)
			finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the local history files that cached pages were loaded from.
		FileManager.clearHistory();
		// The receiver exists only if initRefresh ran, that is, for styles "50" and "54".
		if (refreshReceiver != null) {
			unregisterReceiver(refreshReceiver);
		}
		refreshReceiver = null;
	}
}
