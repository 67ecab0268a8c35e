/*
 * Hosts a WebView so that HTML work pages can call into native code. The constructor builds the
 * view, installs its clients and listeners, and exposes this object and several helper objects to
 * page script. Each server call from a page follows the same path: fill a RevertService from the
 * Intent extras, store an operation code in mAction, and run a ModelTask. The task's callbacks
 * reach doOnModelResult or doOnModelError, which read the response tree. They either load the
 * returned data as a new page through mHandler or pass it to a page function through handler.
 * mAction, service, task, msgData, replyContent and mWaitDialog are shared across these calls, so
 * mAction must be set before a response arrives.
 */
package com.seldenia.worktable.webview;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Picture;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.seldenia.system.common.FileManager;
import com.seldenia.system.common.tree.TreeNodes;
import com.seldenia.wcity.ui.dialog.AlertDialog;
import com.seldenia.wcity.ui.dialog.CheckActionDialog;
import com.seldenia.wcity.ui.dialog.CheckFolderDialog;
import com.seldenia.wcity.ui.dialog.ConfirmDialog;
import com.seldenia.wcity.ui.dialog.DateOrTimeDialog;
import com.seldenia.wcity.ui.dialog.WaitDialog;
import com.seldenia.wcity.util.DateUtil;
import com.seldenia.wcity.util.FileUtil;
import com.seldenia.wcity.util.SharedPreUtil;
import com.seldenia.wcity.util.Util;
import com.seldenia.worktable.BaseActivity;
import com.seldenia.worktable.MediaPlayerActivity;
import com.seldenia.worktable.R;
import com.seldenia.worktable.WorkLocalAddressActivity;
import com.seldenia.worktable.WorkLocalAddressBookActivity;
import com.seldenia.worktable.WorkTableActivity;
import com.seldenia.worktable.data.PhoneLog;
import com.seldenia.worktable.data.SharedPreferencesHelper;
import com.seldenia.worktable.db.DBHelper;
import com.seldenia.worktable.download.DownLoadDbHandler;
import com.seldenia.worktable.download.DownLoadManager;
import com.seldenia.worktable.download.LoadTaskBean;
import com.seldenia.worktable.form.MessageListDBForm;
import com.seldenia.worktable.form.OfficeNoticeForm;
import com.seldenia.worktable.form.SmsForm;
import com.seldenia.worktable.form.WorkOrderForm;
import com.seldenia.worktable.model.IModelTaskEvent;
import com.seldenia.worktable.model.ModelTask;
import com.seldenia.worktable.service.BaseService;
import com.seldenia.worktable.service.MonitorService;
import com.seldenia.worktable.service.RevertService;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * WebView代理
 *
 */
public class WebViewAgent {

	/**
	 * Optional progress view. It is shown when a page starts and hidden on finish, on error, on
	 * the first drawn picture and when a download starts; every use checks it for null.
	 */
	private View mProgress;
	/**
	 * The page's main view. Its parent gets the bottom content bar. That parent is cast to
	 * ViewGroup and given RelativeLayout parameters, so it must be a RelativeLayout.
	 */
	private View mMainView;
	
	/**
	 * Chooses DES with the per-app key (true) or AES with a fixed key (false) in getEncryptKey and
	 * getDecryptKey; the other algorithm is tried only after a non-key failure. Nothing in this
	 * class assigns it after this initialiser.
	 */
	private boolean isEncrypDES=false;
	/**
	 * Becomes true after the first picture callback, so the content bar is inflated and added at
	 * most once for this agent.
	 */
	private boolean mPageFinished = false;
	/**
	 * Callback run at the end of every onPageFinished, with the WebView passed as the clicked
	 * view.
	 */
	private View.OnClickListener mOnPageEnd;	
	/**
	 * HTML most recently loaded through loadDataWriteCache; resultAction019 searches it for the
	 * data object, and saveSendMail stores it when no rewritten copy exists.
	 */
	private String mPageData;
	/**
	 * Request payload from the page; resultAction019 takes its first nested object out and places
	 * it into the saved copy of the page.
	 */
	private String msgData;
	/**
	 * Text written into the message row's bak2 column by updateReplyContent and handMeetingResult.
	 */
	private String replyContent;
	/**
	 * Message text and receiver, URL-decoded in sendSms and saved by saveSendSms as the memo and
	 * title columns.
	 */
	private String smsContent;
	private String aReceiver;
	/**
	 * Name of a page function that receives the response data when mAction is 11; the
	 * DYNAMIC_CALL_BACK branch skips the call when it is null.
	 */
	private String callBackPageJsMethod;
	private MessageListDBForm mCustomForm;
	private View mCustomView;
	/**
	 * When true, sendMail loads a cached response before going to the network, and mHandler loads
	 * results through loadDataCacheToHistory.
	 */
	private boolean usCache;
	/**
	 * When true, the result and error callbacks call stopRefresh on the context, which then must
	 * be a BaseActivity.
	 */
	private boolean  refresh=true;
	
	
	/**
	 * Success code; the result checks compare against the literal "0" instead of this constant.
	 */
	public final static String RESULT_SUCCE = "0";
	/** 平台返回超时 **/
	public final static String RESULT_TIMEOUT = "1103";
	/** 会话过期**/
	public final static String RESULT_TOKEN_OVERDUE="8";
	/**该公文已经处理**/
	public final static String DOC_ALREADY_DIAPOSE="1101";

	/**
	 * Public what codes for handler. They are kept apart from the small internal codes (-1, 0, 1,
	 * 10, 100 to 112) because every code goes through the same handleMessage chain.
	 */
	public final static int BACK = 9000;
	/**
	 * 前进或后退指定步数
	 */
	public final static int BACK_PAGE_STEP = 9001;
	/**
	 * 如果能后退则后退一页并清空页面数据,没有的话退出
	 */
	public final static int BACK_PAGE_CLEAR = 9002;
	/**
	 * 如果能后退则后退一页,没有的话退出应用
	 */
	public final static int BACK_PAGE_PREVIOUSE = 9003;
	
	/**
	 * Internal what codes for handler. 100 to 103 run page functions, 111 runs the page's clear
	 * function, and 112 runs a named function after a delay.
	 */
	private final static int BACK_CALL_JS = 112;
	
	private final static int HTMLCLEAR = 111;
	
	private final static int SEARCHNPUSERREQ = 102;
	
	private final static int QRYNPUSERREQ = 101;
	
	private final static int HIDE_BUTTON = 100;
	
	private final static int DYNAMIC_CALL_BACK = 103;
	

	/**
	 * Progress dialog created by showProgress through mHandler, or directly by sendSms. The result
	 * and error callbacks act only when it is null or showing. dismiss() sets it back to null.
	 */
	private WaitDialog mWaitDialog;
	
	/**
	 * Task of the latest request; retry reuses its listener. doOnModelResult clears it, but
	 * doOnModelError leaves it in place.
	 */
	private ModelTask  task ;
	
	/**
	 * Built in the constructor. setWebView swaps only this reference; the clients and script
	 * interfaces stay on the first instance.
	 */
	private WebView mWebView;
	/**
	 * Intent of the hosting screen. Its extras (ecid, siappid, ecserpid, fuctionid, msgtype,
	 * msgproctype, _id and others) feed every request and database update.
	 */
	private Intent mIntent;
	/**
	 * Cast to Activity or BaseActivity in many methods, so it must be an Activity and, for
	 * refresh, progress and key sync, a BaseActivity.
	 */
	private Context mContext;
	
	/**请求的数据*/
	private RevertService service;
	
	
	
	/**
	 * Operation code from the page, with -1 meaning none. In doOnModelResult, 0, 1 and 9 save the
	 * sent mail or SMS; 2 marks the list for refresh; 3 to 6 save the reply; 7, 8 and 11 return
	 * data to page functions. goback reads 2, 3, 4 and 10 to choose the activity result.
	 */
	private int mAction = -1;
	/**
	 * Read by the host through getFreshUI after the page closes. updateReplyContent and a result
	 * with mAction 2 set it.
	 */
	private boolean mFreshUI;

	/**
	 * Preferences file named "sms" behind getDatas and setDatas.
	 */
	private SharedPreferencesHelper sp;
	
	/**
	 * Everything the page needs must be in place before any URL is loaded, so this wiring is done
	 * once here. The callers then load content through the load methods.
	 */
	public WebViewAgent(Context aContext, Intent aIntent, View aMainView, View aProgress) {
		mIntent = aIntent;
		mContext = aContext;
		mProgress = aProgress;
		mMainView = aMainView;
		
		sp = new SharedPreferencesHelper(mContext, "sms");
		// Created with the given context, which later casts treat as an Activity.
		mWebView = new WebView(mContext);
		// Takes focus so that text fields in the page can receive keyboard input; the touch
		// listener and onPageFinished take it back again when it is lost.
		mWebView.requestFocus();
		/* 消除滚动条的白边 */
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

		// Fills the parent in both directions; the caller adds getWebView() to its layout.
		ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mWebView.setLayoutParams(p);//WebView充满
		mWebView.setDownloadListener(new DownloadListener() {// 设置下载回掉函数，实现下载功能
			// A download ends the page load without a finish callback, so the progress view is
			// hidden here first.
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				if(mProgress != null){
                    mProgress.setVisibility(View.GONE);
                }
				// Without a usable storage card a warning dialog is built instead of starting the
				// transfer.
				if (FileUtil.checkSdcard()) {
					String fileName = null;
					// 处理Content-Disposition中的filename
					Pattern p = Pattern.compile(".*filename=(.*)");
					Matcher m = p.matcher(contentDisposition.toLowerCase());
					
					// When the header has no filename part, fileName stays null and the download
					// bean gets a null name.
					if (m.find()) {
						fileName = m.group(1);
					}
					
					download(url, fileName, contentLength, mimetype);
				}else {
					    final AlertDialog exitDialog = new AlertDialog(mContext);
						exitDialog.setIcon(R.drawable.dialog_icon_warn).setTitle("提示")
						.setMessage(new CharSequence[] {"您手机的存储卡不可用，无法完成下载。"})
						.setConfirmButton("确定",new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
								
									exitDialog.dismiss();
								}
						});
				}
			}

			
		});

		// Returns false so the WebView still handles the touch itself; the listener only restores
		// focus first.
		mWebView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (!mWebView.hasFocus()){
                    mWebView.requestFocus();
                }
				
				return false;
			}
		});
		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				if (url.startsWith("tel:")) { // 验证url是电话
					mContext.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
				} else if (url.startsWith("mailto:")) { // 验证url是邮件地址
					// Removes the scheme and surrounding spaces. "mailto: name " becomes "name";
					// anything after a question mark stays part of the address.
					String s = url.replaceFirst("mailto:", "").trim(); // 本句的trim()是去掉空格

					Intent i = new Intent(Intent.ACTION_SEND);
					// The type is set to "plain/text" and the address goes into EXTRA_EMAIL as a
					// one-element array.
					i.setType("plain/text").putExtra(Intent.EXTRA_EMAIL, new String[] { s });
					mContext.startActivity(i);
				}else if (url.startsWith("geo:")) {
                    Intent searchAddress = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    mContext.startActivity(searchAddress);
                }else if (url.startsWith("rtsp:")) { //如果是视频,则在视频浏览器播放
	            	// Streams open in MediaPlayerActivity, with the page's "name" extra as the
	            	// title and the link as "url".
	            	Intent intent = new Intent(mContext, MediaPlayerActivity.class);
                    /** 标题 **/
                    String name = mIntent.getStringExtra("name");
                    intent.putExtra("name", name);
                    /** 链接地址 **/
                    intent.putExtra("url", url);
                    mContext.startActivity(intent);
	            }				
				else {
                    view.loadUrl(url);
                }
				return true; /* 在shouldOverrideUrlLoading这个方法中如果返回true表示不执行系统默认动作 */
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Shows the progress view on every navigation, including the loadUrl calls made
				// for links above.
				if(mProgress != null){
					mProgress.setVisibility(View.VISIBLE);
				}
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onLoadResource(WebView view, String url) {
				super.onLoadResource(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// A failed load may never reach onPageFinished, so the wait dialog and progress
				// view are cleared here too.
				super.onReceivedError(view, errorCode, description, failingUrl);
				dismiss();
				if(mProgress != null){
                    mProgress.setVisibility(View.GONE);
                }
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				dismiss();
				if(mProgress != null){
					mProgress.setVisibility(View.GONE);
				}

				// Focus can move to dialogs while loading, so it is requested back once the page
				// is ready.
				if (!mWebView.hasFocus()){
                    mWebView.requestFocus();
                }
				String msgProcType = mIntent.getStringExtra("msgproctype");
				//处理结束，去掉回覆意见页面
				if("10001".equals(msgProcType)||"10002".equals(msgProcType)){
					handler.sendEmptyMessage(HIDE_BUTTON);
					if (mAction == 12) {
						hiddenContentBar();
						mAction = -12;
					}else{
						showContentBar();
					}
				}else if("10003".equals(msgProcType)){
					Message msg = new Message();
					msg.what = HIDE_BUTTON;
					handler.sendMessage(msg);
				}
				
				// Runs after the button and bar handling above, so the host sees the final layout
				// state.
				if (mOnPageEnd != null){
                    mOnPageEnd.onClick(mWebView);
                }
				
			}

		});




		// The first drawn picture adds a bar at the bottom of the screen. Its text comes from the
		// msgproctype and bak2 extras, and the main view is placed above it.
		mWebView.setPictureListener(new WebView.PictureListener() {

			@Override
			public void onNewPicture(WebView view, Picture picture) {

				if (!mPageFinished) {//底部备注处理结果
					String msgProcType = mIntent.getStringExtra("msgproctype");
					if (msgProcType != null &&(msgProcType.equals("10001")
							||msgProcType.equals("10002")||msgProcType.equals("10003"))) {
						View contentBar;
						// The parent must be a RelativeLayout, because the bar and main view
						// receive RelativeLayout rules below.
						ViewGroup vg = (ViewGroup) mMainView.getParent();
						String content = mIntent.getStringExtra("bak2");
						contentBar = View.inflate(mContext, R.layout.yibangongzuo_text, null);
						// The id is the hash of a fixed string, so hiddenContentBar and
						// showContentBar can find the bar again by the same expression.
						contentBar.setId("contentBar".hashCode());
						TextView context = (TextView) contentBar.findViewById(R.id.context);
						context.setTextColor(Color.BLACK);
						if (msgProcType.equals("10001")) {
							// Missing bak2, or the text "null" from a stored null, shows as an
							// empty opinion after the label.
							if(content==null||"null".equals(content)){
								content = "";
							}
							context.setText("审批意见：  " + content);
						}else if (msgProcType.equals("10002")) {
							context.setText("已阅 ");
						} else if (msgProcType.equals("10003")) {
							// Each colon, ASCII or full-width, becomes an ASCII colon, a line
							// break and four spaces. "Result:Done" shows as "Result:" with "Done"
							// indented on the next line.
							if(content==null||"".equals(content)||"null".equals(content)){
								content="";
							}else{
								if(content.contains(":")){
									content=content.replace(":", ":\n    ");
								}
								if(content.contains("：")){
									content=content.replace("：", ":\n    ");
								}
							}
							context.setText(content);
						}
						// 设置到最底部
						RelativeLayout.LayoutParams barParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
						// The bar sits at the bottom, and the main view gets an ABOVE rule on the
						// bar's id so the two do not overlap.
						barParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
						contentBar.setLayoutParams(barParams);
						contentBar.setEnabled(false);
						// addView appends the bar to the parent found above.
						vg.addView(contentBar);
						RelativeLayout.LayoutParams mainParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
						mainParams.addRule(RelativeLayout.ABOVE, "contentBar".hashCode());
						mMainView.setLayoutParams(mainParams);
					}
				}

				// Set on every picture, not just inside the branch, so the bar check is done only
				// on the first picture.
				mPageFinished = true;
				
				if(mProgress != null){
					mProgress.setVisibility(View.GONE);
				}
				
			}
		});

		// Chrome client gets the progress view too.
		mWebView.setWebChromeClient(new MyWebChromeClient(mContext,mProgress));

		WebSettings webSettings = mWebView.getSettings();
		webSettings.setSavePassword(false); // 设置WebView是否需要保存密码
		webSettings.setSaveFormData(false); // 不保存表单数据
		// Script must be on for the interfaces added below to be reachable from pages.
		webSettings.setJavaScriptEnabled(true); // 开启Javascript使用
		webSettings.setSupportZoom(false); // 设置支持缩放，如果是false，则该WebView不可缩放
		webSettings.setBuiltInZoomControls(false);// 设置是否使用其内置的缩放机制，如果为false，则该WebView不可缩放
		webSettings.setDefaultTextEncodingName("utf-8"); // 设置页面的默认编码
		// Cached copies are used whenever present, even if expired, and the network is used only
		// on a cache miss.
		webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		
		// This agent is exposed under two names, so page script can call methods such as sendMail,
		// process and back through either one.
		mWebView.addJavascriptInterface(this, "mailSport");
		mWebView.addJavascriptInterface(this, "documentSport");
		//添加接口
		mWebView.addJavascriptInterface(new UrlJavaScriptInterface(), "pathurl");

        // Helper bridges get the context, the Intent, the WebView or this agent, depending on what
        // they drive.
        mWebView.addJavascriptInterface(new JSCallBackDBStore(mContext, mIntent), "EcMsgStore");
        mWebView.addJavascriptInterface(new JSCallBackUI(mContext,mWebView), "ui");
        mWebView.addJavascriptInterface(new JSCallBackLocalStore(mContext), "localStore");
        mWebView.addJavascriptInterface(new JSCallBackPageCtrl(mContext,this), "PageCtrl");
        mWebView.addJavascriptInterface(new JSCallBackEcService(mContext,mIntent,this), "EcService");
	}

	/**
	 * 初始化页面自动化办公公文等列表的页面表单
	 * @param ecserpid
	 * @param appid
	 */
	public void createWorkOrderView(String ecserpid, String appid) {
		 // Builds the work-order list form with type "100" and the page title, app id and service
		 // id. The form's view is kept in mCustomView for the host to place.
		 mCustomForm = new WorkOrderForm(mContext,"100");
		 mCustomForm.setCurrentTypeName(mIntent.getStringExtra("name"));
		 mCustomForm.setSIAPPID(appid);
		 mCustomForm.setECSERPID(ecserpid);
		 mCustomView = mCustomForm.initView();
	}
	
	
	/**
	 * 初始化页面协同办公公文等列表的页面表单
	 * @param ecserpid
	 * @param appid
	 * @param msgProtype
	 */
	public void createCustomView(String ecserpid, String appid,String msgProtype) {
		 // Same as createWorkOrderView but with a caller-given message type. The form's own title
		 // row is hidden because the host screen already has one.
		 mCustomForm = new OfficeNoticeForm(mContext,msgProtype);
		 mCustomForm.setCurrentTypeName(mIntent.getStringExtra("name"));
		 mCustomForm.setSIAPPID(appid);
		 mCustomForm.setECSERPID(ecserpid);
		 mCustomView = mCustomForm.initView();
		 mCustomView.findViewById(R.id.titleLayout).setVisibility(View.GONE);
	}
	/**
	 * 初始化页面自定义短信页面表单
	 *
	 */
	public void createCustomViewSms() {
		 // SMS form; its title row is hidden for the same reason.
		 mCustomForm = new SmsForm(mContext);
		 mCustomView = mCustomForm.initView();
		 mCustomView.findViewById(R.id.titleLayout).setVisibility(View.GONE);
	}
	
	
	public MessageListDBForm getCustomForm() {
		return mCustomForm;
	}


	/**
	 * 文件下载
	 * @param url
	 * @param fileName
	 */
	private void download(final String url,final String fileName,long contentLength, final String contentType){
		
		// Logs the URL and prepares a dialog showing the current save folder. Confirm starts
		// downLoad. The second button opens a folder chooser whose result changes the folder and
		// returns to this dialog.
		FileManager.log("pageCallBackJs.txt","下载地址："+url,true);
		/**下载应用提示*/
		final ConfirmDialog promptDialog = new ConfirmDialog(mContext);
		promptDialog.setTitle("附件下载");
		promptDialog.setMessage(new CharSequence[] { "附件保存路径："+FileManager.DOWN_LOAD_DIR});
		promptDialog.setConfirmButton("确定",new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				promptDialog.dismiss();
				// contentLength and contentType are passed on unchanged, so the bean keeps the
				// server's reported size and type.
				downLoad(mContext, fileName, url, contentLength, contentType);
			}
		});
		/** 选择 **/
		promptDialog.setCancelButton("选择...",new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						promptDialog.dismiss();
						final CheckFolderDialog cfd = new CheckFolderDialog(mContext);
						// Cancelling the folder chooser brings the prompt back instead of dropping
						// the download.
						cfd.setOnCancelListener(new DialogInterface.OnCancelListener(){

							@Override
							public void onCancel(DialogInterface dialog) {
								promptDialog.show();
							}
						});
						cfd.setClick(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								if(v.getId() == R.id.alert_dialog_btn_confirm){
									String path = cfd.getPath();
									
									// Only a non-empty path changes the folder; otherwise the
									// prompt keeps its old text.
									if(path != null && !"".equals(path)){
										// This field is static, so the chosen folder also becomes
										// the default for later downloads from any screen.
										FileManager.DOWN_LOAD_DIR = path;
										promptDialog.setMessage(new CharSequence[]{"附件保存路径："+path});
									}
									
									FileManager.log("pageCallBackJs.txt","下载保存路径："+path,true);
								}
								
								// Reached for both buttons of the folder chooser, so either choice
								// returns to the prompt.
								promptDialog.show();
								cfd.dismiss();
								
							}
						});
					}
				});
		
		
	}
	
	/**
	 * 下载接口
	 * @param context
	 * @param fileName
	 * @param url
	 * @param contentLength
	 * @param contentType
	 */
	public static void downLoad(Context context,String fileName,String url,long contentLength, String contentType ){
		// Reuses a stored task for the same URL when one exists, so the name, type and size saved
		// earlier are kept. A new bean is made only on a miss. The URL and the current save folder
		// are set in both cases.
		if (url != null && ! "".equals(url)) {
			DownLoadDbHandler fs = new DownLoadDbHandler(context);
			LoadTaskBean loadTask = fs.getLoadTaskForUrl(url, true);
			if(loadTask == null){
				loadTask = new LoadTaskBean();
				loadTask.setFileName(fileName);
				loadTask.setContentType(contentType);
				// The long size is cast to int. Lengths above about 2 GB wrap to negative values,
				// and an unknown length of -1 stays -1.
				loadTask.setFileSize((int)contentLength);
			}
			
			loadTask.setLoadUrl(url);
			loadTask.setSavePath(FileManager.DOWN_LOAD_DIR);
			 
			DownLoadManager down = new DownLoadManager(context,loadTask);
			DownLoadManager.downLoad(down);
		}else{
			/**下载应用提示*/
			final ConfirmDialog promptDialog = new ConfirmDialog(context);
			promptDialog.setTitle("文件下载");
			promptDialog.setMessage(new CharSequence[] { context.getString(R.string.load_app_url_error)});
			promptDialog.setConfirmButton("确定",new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					promptDialog.dismiss();
				}
			});
			promptDialog.setCancelButton("取消",new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					promptDialog.dismiss();
				}
			});
			promptDialog.show();
		}
	}
	

	
	
	/**
	 * 切换端外应用
	 * @param aFileName
	 * 		缓存的文本文件名
	 * @param aData
	 * 		缓存的数据
	 * @throws Exception
	 */
	public void loadDataCacheToLocal(String aFileName, String aData) throws Exception {
		// A null file name is replaced by a date-based string from DateUtil; the flag true selects
		// the local cache for writeHistroy.
		loadDataWriteCache(true, aFileName == null ? DateUtil.getDateByString() : aFileName, aData);
	}
	/**
	 * 切换工作台应用
	 * @param aFileName
	 * 		缓存的文本文件名
	 * @param aData
	 * 		缓存的数据
	 * @throws Exception
	 */
	public void loadDataTempCacheToHistory(String aFileName, String aData) throws Exception {
		// Same as loadDataCacheToHistory, with the flag false; the two differ only in name.
		loadDataWriteCache(false, aFileName == null ? DateUtil.getDateByString() : aFileName, aData);
	}
	/**
	 * 使用缓存时加载并写入历史缓存数据
	 * @param aFileName
	 * 		缓存的文本文件名
	 * @param aData
	 * 		缓存的数据
	 * @throws Exception
	 */
	public void loadDataCacheToHistory(String aFileName, String aData) throws Exception {
		loadDataWriteCache(false, aFileName == null ? DateUtil.getDateByString() : aFileName, aData);
	}
	/**
	 * 缓存页面数据
	 * @param isLocal
	 * 		是否端外应用
	 * @param aFileName
	 * 		缓存的文本文件名
	 * @param aData
	 * 		缓存的数据
	 * @throws Exception
	 */
	public void loadDataWriteCache(boolean isLocal, String aFileName, String aData) throws Exception {
		mPageData = aData;
		/**写入缓存**/
		String dir = FileManager.writeHistroy(isLocal,aFileName, aData);

		mWebView.loadDataWithBaseURL(aFileName,aData, "text/html", "UTF-8", "file:///" + dir);
	}

	/**
	 * 加载页面数据并写入临时缓存
	 * @param aData
	 * 		页面数据
	 */
	public void loadData(byte[] aData) {
		// Shows the wait dialog, then writes and loads the page under a date-based name. Every
		// Java platform must support UTF-8, so the catch is not expected to run.
		showProgress();
			try {
				 String history = DateUtil.getDateByString();
				 String dir = "file:///" + FileManager.writeHistroy(false, history, new String(aData, "utf-8"));
				 
				 mWebView.loadDataWithBaseURL(history, new String(aData, "utf-8"), "text/html", "UTF-8",dir);
			} catch (UnsupportedEncodingException e) {
			}
		
	}
	
	private void showProgress(){
		// Creating the dialog is posted to mHandler so script callers, which are not on the UI
		// thread, never build views themselves.
		mHandler.sendEmptyMessage(2);
	}
	
	
	/**
	 * Reruns the last request with its listener through a new ModelTask, showing the activity's
	 * progress first. doOnModelResult clears task and service, so retry returns false after a
	 * completed response. They survive an error, so retry then sends the same request again.
	 */
	public boolean retry(){
		boolean result = true;
			if (service != null && task != null) {
				mHandler.sendEmptyMessage(4);
				ModelTask retry = new ModelTask();
				retry.setModelTaskEvent(task.getModelTaskEvent());
				// The page's listener reads the service from the task it is handed.
				retry.setParam(service);
				retry.execute(service);
			} else {
				result = false;
			}
		return result;
	}

	public void reLogin(){
		// Confirm goes back to WorkTableActivity with CLEAR_TOP and back=100. Cancel sets
		// RESULT_OK and finishes this activity.
		final ConfirmDialog offLineAlert = new ConfirmDialog(mContext);
		offLineAlert.setIcon(R.drawable.dialog_icon_warn).setTitle(mContext.getString(R.string.off_line_title))
					.setMessage(new CharSequence[] { mContext.getString(R.string.off_line) }).setConfirmButton("确定",new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									offLineAlert.dismiss();
									FileManager.log("pageCallBackJs.txt", "<<<回到登录界面重新登录>>>",true);	
									Intent intent = new Intent(mContext, WorkTableActivity.class);
									intent .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									intent.putExtra("back", 100 );
									mContext.startActivity(intent );
								}
					})
					.setCancelButton("取消", new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									offLineAlert.dismiss();
									Activity act = (Activity) mContext;
									act.setResult(Activity.RESULT_OK);
									act.finish();
								}
					});
	}
	
	
	/**
	 * 端内应用直接调用该接口，获取数据
	 * @param aMailData
	 * 		 必要数据
	 * @param aMsgName
	 * 		接口function
	 * @param actType
	 * 		操作编号，请通讯和web同步；框架根据操作编号，处理多种操作，如下载，打开页面，存入批注还要调用后台接口等多种操作
	 */
	public void sendMail(String aMailData, String aMsgName,String actType) {
		// Entry point called by page script. actType becomes mAction: an empty string keeps the
		// old value, non-numeric text gives -1, and null throws. The message type sent is "025",
		// or "050" when mAction is 10.
		showProgress();
		FileManager.log("pageCallBackJs.txt","web page callBack:sendMail("+aMailData+","+aMsgName+","+actType+")",true);
		// Kept for resultAction019, which places part of this payload into the saved copy of the
		// page after a successful send.
		msgData = aMailData;
		String msgType = mIntent.getStringExtra("msgtype");
		if(!actType.equals("")){
			try{
				mAction = Integer.parseInt(actType.trim());
			}catch(Exception ex){
				mAction =-1;
			}
		}
		msgType = "025";
		if(mAction == 10){
			msgType ="050";
		}
		
		service = new RevertService(mContext, "http://203.0.113.10:8087/tuip/portalAgent");
		service.setMsgType(msgType);
		service.setMsgName(aMsgName);
		service.setMsgData(aMailData);
		service.setECID(mIntent.getStringExtra("ecid"));
		service.setSIAppID(mIntent.getStringExtra("siappid"));
		service.setECSerPID(mIntent.getStringExtra("ecserpid"));
		service.setFunctionID(mIntent.getStringExtra("fuctionid"));
		// ECSerPIDS is set only when the extra exists, so a missing extra keeps the service's own
		// value.
		if(mIntent.getStringExtra("ecserpid") != null){
			service.mECSerPIDS = mIntent.getStringExtra("ecserpid");
		}
		service.setUsCache(isUsCache());
		boolean hasCache = false;
		 // With cache use on, a non-empty cached response under the service's cache name is loaded
		 // directly, with no network call. A missing name, an empty read or a read error all fall
		 // back to excuteService.
		 if(isUsCache()){
			 String historyName = service.getCacheName();
			 if (historyName == null) {
					
					excuteService(service);
				} else {
					String historyData;
					try {
						historyData = FileManager.readTempHistory(historyName);
						if (historyData != null && !"".equals(historyData)) {
							loadDataCacheToHistory(historyName,historyData);
							hasCache = true;
						}
					} catch (Exception e) {
					}
					
					if (!hasCache) {
						excuteService(service);
					}
				}
			 
		 }else{
			 excuteService(service);
		 }
	}

	/**
	 * 执行请求
	 * @param service 执行的数据
	 */
	public void excuteService(RevertService service){
		// Stores the service so doOnModelResult can read its cache name. It then runs a new task
		// whose callbacks lead into the shared result and error handlers.
		this.service = service;
		task = new ModelTask();
		task.setModelTaskEvent(new IModelTaskEvent() {

			public void OnModelError(Object aSender) {
				doOnModelError(aSender);
			}

			public void OnModelResult(Object aSender, byte[] aData) {
				doOnModelResult(aSender, aData);
			}
		});
		task.execute(service);
	}
	
	
	public void hiddenContentBar(){
		if (mMainView != null && mMainView.getParent() != null) {
			// Does nothing when the main view is detached or the bar has not been added yet, which
			// is the case before the first picture.
			View contentBar = ((ViewGroup) mMainView.getParent()).findViewById("contentBar".hashCode());
			if (contentBar != null){
                contentBar.setVisibility(View.GONE);
            }
		}
	}
	public void showContentBar(){
		if (mMainView != null && mMainView.getParent() != null) {
			View contentBar = ((ViewGroup) mMainView.getParent()).findViewById("contentBar".hashCode());
			if (contentBar != null){
                contentBar.setVisibility(View.VISIBLE);
            }
		}
	}

	
	
	/**
	 * 会议签到
	 * @param msgData
	 * 		请求数据
	 * @param aMsgName
	 * 		功能接口
	 * @param aContent
	 * 		回覆内容
	 */
	public void meeting(String msgData,String aMsgName,String aContent){
		// Sends with mAction 4 and type "025", keeping aContent as the reply. Its listener first
		// marks the message row, then runs the shared result handling.
		showProgress();
		FileManager.log("pageCallBackJs.txt","web page callBack:meeting("+msgData+","+aMsgName+","+aContent+")",true);
		mAction = 4;
		this.replyContent = aContent;
		String msgType = mIntent.getStringExtra("msgtype");
		service = new RevertService(mContext, "http://203.0.113.10:8087/tuip/portalAgent");
		service.setECSerPID(mIntent.getStringExtra("ecserpid"));
		service.setSIAppID(mIntent.getStringExtra("siappid"));
		service.setFunctionID(mIntent.getStringExtra("fuctionid"));
		service.setECID(mIntent.getStringExtra("ecid"));
		service.setMsgData(msgData);
		service.setMsgName(aMsgName);
		msgType = "025";
		service.setMsgType(msgType);
		this.task = new ModelTask();
		task.setModelTaskEvent(mettintResult) ;
		task.execute(service);
		
	
	}
	
	
	/**
	 * 动态表单的传送数据到服务器接口,会多个按钮，多种操作
	 * @param datas
	 * 			服务器交互数据,已经封装好的json数组 
	 * @param aMsgName
	 * 		功能接口
	 * @param scriptcallback
	 *     js 回调  有一个参数，参数为服务器返回的json(去除result)部分
	 * @param errorAction
	 * 		错误的时候，调用回调函数的标识
	 */
	public void handleReturnData(String datas,String aMsgName,String scriptcallback,int errorAction){
		// errorAction 1 sets mAction 11, so the page callback is called with the response data
		// even when the result code is not "0". Any other value sets mAction 4, which saves the
		// reply on success and loads the data as a page.
		if(errorAction == 1){
			mAction = 11;
		}else{
			mAction = 4;
		}
		showProgress();
		FileManager.log("pageCallBackJs.txt","web page callBack:handleReturnData("+datas+","+aMsgName+","+scriptcallback+","+errorAction+")",true);
		callBackPageJsMethod = scriptcallback;
		// Unlike the other requests, this one sends the Intent's msgtype as the message type.
		String msgType = mIntent.getStringExtra("msgtype");
		// replyContent is not set here, so with mAction 4 updateReplyContent writes whatever an
		// earlier call left in it.
		msgData = datas;
		
		service = new RevertService(mContext, "http://203.0.113.10:8087/tuip/portalAgent");
		service.setECSerPID(mIntent.getStringExtra("ecserpid"));
		service.setSIAppID(mIntent.getStringExtra("siappid"));
		service.setFunctionID(mIntent.getStringExtra("fuctionid"));
		service.setECID(mIntent.getStringExtra("ecid"));
		service.setMsgData(datas);
		service.setMsgName(aMsgName);
		service.setMsgType(msgType);
		
		
		task = new ModelTask();
		task.setModelTaskEvent(new IModelTaskEvent() {

			public void OnModelError(Object aSender) {
				doOnModelError(aSender);
			}

			public void OnModelResult(Object aSender, byte[] aData) {
				doOnModelResult(aSender, aData);
			}
		});
		task.execute(service);
		
		
	}
	

	
	
	public void process(String msgData,String aMemoData,String aMsgName) {
		FileManager.log("pageCallBackJs.txt","web page callBack:process("+msgData+","+aMemoData+","+aMsgName+")",true);
		String msgProcType = mIntent.getStringExtra("msgproctype");
		// For messages already at msgproctype 10001 or 10002 nothing is sent and a toast is shown.
		// Otherwise the memo is kept as the reply and the request goes out with mAction 3.
		if (!("10001".equals(msgProcType) || "10002".equals(msgProcType))) {
			showProgress();
			mAction = 3;
			replyContent = aMemoData;

			service = new RevertService(mContext, "http://203.0.113.10:8087/tuip/portalAgent");
			service.setECSerPID(mIntent.getStringExtra("ecserpid"));
			service.setSIAppID(mIntent.getStringExtra("siappid"));
			service.setFunctionID(mIntent.getStringExtra("fuctionid"));
			service.setECID(mIntent.getStringExtra("ecid"));
			service.setMsgType("025");
			service.setMsgData(msgData);

			service.setMsgName(aMsgName);

			task = new ModelTask();
			task.setModelTaskEvent(new IModelTaskEvent() {
				public void OnModelError(Object aSender) {
					doOnModelError(aSender);
				}

				public void OnModelResult(Object aSender, byte[] aData) {
					doOnModelResult(aSender, aData);
				}
			});
			task.execute(service);
		}
		else {
			Toast.makeText(mContext, "您已经处理了该公文", 2000).show();
		}
	}
	public void back(){
		
		// Script calls arrive off the UI thread, so every navigation entry point posts to handler
		// and the WebView work runs in its handleMessage.
		handler.sendEmptyMessage(BACK);
	}
	public void jsCallBack(){
		// Apps with style "55" step back through browser history, and the activity finishes when
		// there is no history left. Every other page gets its own pageback() function called
		// instead.
		if(mIntent != null && "55".equals(mIntent.getStringExtra("style"))){
			FileManager.log("pageCallBackJs.txt","back() web类型的应用返回浏览器历史记录，否则退出",true);
			if(mWebView.canGoBack()){
				mWebView.goBack();
			}else{
				((Activity) mContext).finish();
			}
		}else{
			FileManager.log("pageCallBackJs.txt","web page:callBack=>>>back() 回调页面JS:pageback()",true);
			mWebView.loadUrl("javascript:pageback()");
		}
	}
	/**
	 * 
	 * @param aBackMethod
	 * 		执行的js方法,且有异步
	 */
	public void backPagePreviouse(String aBackMethod){
		// The function name travels in msg.obj; the handler picks the overload based on whether
		// obj is null.
		Message msg = new Message();
		msg.what = BACK_PAGE_PREVIOUSE;
		msg.obj = aBackMethod;
		handler.sendMessage(msg);
	}
	
	/**
	 * 
	 * @param callBackJsMethod
	 * 		执行的js方法,且有异步
	 */
	public void jsCallBackPagePreviouse(String callBackJsMethod){
		// Goes back one page and, if a function name was given, queues BACK_CALL_JS. The handler
		// waits one second before calling it, so the call runs on the page goBack reached. With no
		// history the activity finishes and the function is not called.
		FileManager.log("pageCallBackJs.txt", mWebView+"web page:callBack=>>>backPagePreviouse() 如果允许，返回上一级页面,并回调页面JS:"+callBackJsMethod+",否则退出",true);
		if(mWebView != null){
			FileManager.log("pageCallBackJs.txt", "web page:callBack=>>>backPagePreviouse() 如果允许:"+mWebView.canGoBack()+"，返回上一级页面,并回调页面JS:"+callBackJsMethod+",否则退出",true);
			if(mWebView.canGoBack()){
				mWebView.goBack();
				if(callBackJsMethod != null && ! "".equals(callBackJsMethod)){
					Message msg = new Message();
					msg.what = BACK_CALL_JS;
					msg.obj = callBackJsMethod;
					handler.sendMessage(msg);
				}
			}else{
				((Activity) mContext).finish();
			}
		}
	}
	
	/**
	 * 如果能后退则后退一页，不回调客户端方法
	 */
	public void backPagePreviouse(){
		// No obj, so the handler calls the overload without a callback.
		handler.sendEmptyMessage(BACK_PAGE_PREVIOUSE);
	}
	
	/**
	 * Back one page if possible, otherwise finish the activity.
	 */
	private void jsCallBackPagePreviouse(){
		FileManager.log("pageCallBackJs.txt", "web page:callBack=>>>backPagePreviouse() 如果允许，返回上一级页面否则退出",true);
		Log.i("$$$$","+++++++++++++++++++++++++++");
		if(mWebView != null){
			if(mWebView.canGoBack()){
				mWebView.goBack();
			}else{
				((Activity) mContext).finish();
			}
		}
	}
	
	
	public void backPageClear(){
		handler.sendEmptyMessage(BACK_PAGE_CLEAR);
	}
	
	/**
	 * 如果能后退则后退一页,并清空数据，不回调客户端方法
	 */
	private void jsCallBackPageClear(){
		// After going back, HTMLCLEAR makes the handler wait one second and then call the earlier
		// page's pconsms.empty() to clear its data.
		FileManager.log("pageCallBackJs.txt", "web page:callBack=>>>backPageClear() 返回上一级页面或退出，并回调上一级页面javascript:pconsms.empty()清除页面数据",true);
		if(mWebView != null){
			if(mWebView.canGoBack()){
				mWebView.goBack();
				Message msg = new Message();
				msg.what = HTMLCLEAR;
				handler.sendMessage(msg);
			}else{
				((Activity) mContext).finish();
			}
		}
	}
	
	/**
	 * 前进或后退指定步数
	 * @param step
	 * 		步数，正数为前进，负数为后退
	 */
	public void backPageStep(int step){
		// The step count goes in arg1; negative values go back and positive go forward.
		Message msg = new Message();
		msg.what = BACK_PAGE_STEP;
		msg.arg1 = step;
		handler.sendMessage(msg);
	}
	
	
	/**
	 * 如果允许则前进或后退step步并清空页面数据，否则退出
	 * @param step
	 * 		步数，正数为前进，负数为后退
	 */
	public void jsCallBackPageStep(int step){
		// If the history has no entry at that offset, for example -2 with only one page behind,
		// the activity finishes. After a successful move the new page's data is cleared as in
		// jsCallBackPageClear.
		FileManager.log("pageCallBackJs.txt", "web page:callBack=>>>backPageStep() "+step+", 如果允许前进或者后退step步，并回调上一级页面javascript:pconsms.empty()清除页面数据，否则退出浏览器",true);
		if(mWebView != null){
			if(mWebView.canGoBackOrForward(step)){
				mWebView.goBackOrForward(step);
				Message msg = new Message();
				msg.what = HTMLCLEAR;
				handler.sendMessage(msg);
			}else{
				((Activity) mContext).finish();
			}
		}
	}
	
	
	public void clientpageback(){
		FileManager.log("pageCallBackJs.txt", "web page:callBack=>>>clientpageback() 退出浏览器",true);
		((Activity) mContext).finish();
	}

	/**
	 * 客户端退出结束
	 */
	public void goback() {
		// Chooses an activity result from mAction and the Intent's msgtype, then always finishes.
		// With mAction -1 no result is set. For msgtype 103, 106, 100 or 107: 2 returns result 2
		// with the message id, 3 or 10 updates or returns 1, and 4 returns 4. For other types only
		// mAction 4 sets a result.
		FileManager.log("pageCallBackJs.txt", "web page:callBack=>>>goback() 退出页面",true);
		String msgType = mIntent.getStringExtra("msgtype");
		if (getAction() != -1) {
			if ("103".equals(msgType) || "106".equals(msgType) || "100".equals(msgType) || "107".equals(msgType))  {
				if (msgType != null) {
					if (getAction() == 2) {
						Intent intent = new Intent();
						intent.putExtra("msgid", mIntent.getStringExtra("_id"));
						((Activity) mContext).setResult(2, intent);
					} else if (getAction() == 3 || getAction() == 10 ) {
						// For msgtype 100, or when opened with the fromwcity flag, the local row
						// is marked done instead of returning a result.
						if ("100".equals(msgType) || mIntent.getBooleanExtra("fromwcity", false)) {
							// 更新本地消息的处理状态
							String msgprotype = "10001";
							// msgproctype must be an integer string here, or parseInt throws
							// before the activity finishes.
							String _id = mIntent.getStringExtra("_id");
							// Values 1 and 6 store 10002, and any other value stores 10001. For
							// example, an Intent msgproctype of "6" writes 10002 into the row.
							int protype = Integer.parseInt(mIntent.getStringExtra("msgproctype"));
							switch (protype) {
							case 1:
							case 6:
								msgprotype = "10002";
								break;
							}
							// The status and row id are bound as arguments; only the fixed table
							// and column names are in the SQL text.
							StringBuffer sql = new StringBuffer("update ").append("userMsgTable")
									.append(" set ").append("msgproctype").append("=? where _id=?");

							DBHelper.getInstance(mContext).getMessageWritableDatabase().execSQL(sql.toString(),
									new Object[] { msgprotype, _id });

						}else {
							((Activity) mContext).setResult(1);
						}
					} else if (getAction() == 4) {
						((Activity) mContext).setResult(4);
					}
				}
			}else if(getAction() == 4){
				((Activity) mContext).setResult(4);
			}
				
		}

		((Activity) mContext).finish();
	}
	
	
	
	/**
	 * 直接从服务器取数据
	 * @param msgData
	 * @param aMsgName
	 * @return
	 */
	public String getDataFromServer(String msgData,String aMsgName) {
		// Synchronous request whose result the page receives as the return value. On code "0" it
		// returns msgdata. On any other code a non-empty msgdata is posted to mHandler and loaded
		// as a page, and "" is returned. Any exception also returns "" after the dialog is closed.
		FileManager.log("pageCallBackJs.txt","web page callBack:getDataFromServer("+msgData+","+aMsgName+","+aMsgName+")",true);
		try {
			showProgress();
			
			service = new RevertService(mContext, "http://203.0.113.10:8087/tuip/portalAgent");
			service.setECSerPID(mIntent.getStringExtra("ecserpid"));
			service.setSIAppID(mIntent.getStringExtra("siappid"));
			service.setECID(mIntent.getStringExtra("ecid"));
			// The Intent's type is set and then replaced by "050"; the function id is the message
			// name itself.
			service.setMsgType(mIntent.getStringExtra("msgtype"));
			service.setFunctionID(aMsgName);
			service.setMsgData(msgData);
			service.setMsgName(aMsgName);
			service.setMsgType("050");
			
			// getData blocks the calling thread until the server replies, so the script call waits
			// as well.
			byte[] b = service.getData();
				
			TreeNodes nodes = new TreeNodes();
			
			nodes.Byte2Nodes(b);
			
			String code = nodes.getTreeNode("ecity.result.rspcode");
			if ("0".equals(code)) {
				String rlt = nodes.getTreeNode("ecity.svccont.msgcvnt.msgdata");
				Message msg = new Message();
				msg.what = 3;
				mHandler.sendMessage(msg);
				return rlt;
			} else {
				String rlt = nodes.getTreeNode("ecity.svccont.msgcvnt.msgdata");
				if (rlt != null && ! "".equals(rlt)) {
					Message msg = new Message();
					// The message has no bundle, so mHandler reads a null history name and the
					// load methods use a date-based name.
					msg.what = 1;
					msg.obj = rlt.toString();
					mHandler.sendMessage(msg);
				}else{
					Message msg = new Message();
					msg.what = 3;
					mHandler.sendMessage(msg);
				}
			}

		}
		catch (Exception e) {
			Message msg = new Message();
			msg.what = 3;
			mHandler.sendMessage(msg);
		}
		return "";
	}
	
	
	/*********************************************** 回调方法 ******************************************************************/

	
	private IModelTaskEvent mettintResult = new IModelTaskEvent() {
		
		// Listener used only by meeting: errors take the shared path, and results go through
		// handMeetingResult.
		public void OnModelError(Object aSender) {
			doOnModelError(aSender);
		}

		public void OnModelResult(Object aSender, byte[] aData) {
			handMeetingResult(aSender, aData);
		}
	};

	
	
	/**
	 * On code "0" the message row gets the reply in bak2 and msgproctype 10003. A missing code
	 * throws inside the try and skips the update. The shared handling runs in every case.
	 */
	private void handMeetingResult(Object aSender, byte[] aData){
		try{
			TreeNodes nodes = new TreeNodes();
			nodes.Byte2Nodes(aData);
			String rspCode = nodes.getTreeNode("ecity.result.rspcode");
			if (rspCode.equals("0")) {
				String _id = mIntent.getStringExtra("_id");
				String[] fields = new String[] { "bak2", "msgproctype" };
				String[] values = new String[] { replyContent, "10003" };
				DBHelper.getInstance(mContext).update("userMsgTable", "_id=?",
						new String[] { _id }, fields, values);
			}
		}catch(Exception ex){
		}
		doOnModelResult(aSender, aData);
	}
	
	
	
	/**
	 * Acts only while the wait dialog is null or showing. It closes it, resets mAction, shows the
	 * task's message as a toast through handler, and reports a failure to monitoring. A null task
	 * message is reported as a network error.
	 */
	private void doOnModelError(Object aSender) {
		if(refresh){
			((BaseActivity) mContext).stopRefresh();
		}
		
		if ( mWaitDialog == null || mWaitDialog.isShowing()) {
			dismiss();
			mAction = -1;
			Message msg = new Message();
			msg.what = -1;
			ModelTask modelTask = (ModelTask) aSender;
			msg.obj = modelTask.mMsg;
			handler.sendMessage(msg);
			
			String errorReason = modelTask.mMsg == null ? "联网异常" : modelTask.mMsg;
			Util.monitorReport(mContext, mIntent, MonitorService.TYPE_REQUEST, 11, errorReason);
		}
		
		

	}
	
	/**
	 * Builds the saved copy of a sent item. It finds the data object in the page HTML and puts the
	 * request's inner object in its place, then saves the result as a sent mail or, for mAction 9,
	 * as an SMS. Any exception, such as a null mPageData, is swallowed and nothing is saved.
	 */
	private void resultAction019() {
		try {
			// 需要提交给页面的数据

			String tData = null;
			// The spaced form is tried first. Its offset of 7 is the length of "data = ", and the
			// fallback "data=" has a length of 5.
			int idx = mPageData.indexOf("data = ");
			int offset = 7;
			if (idx == -1) {
				idx = mPageData.indexOf("data=");
				offset = 5;
			}
			if (idx > -1) {
				idx += offset;
				int begin = 0;
				StringBuffer sBuffer = new StringBuffer();
				int len = mPageData.length();
				// Copies from the marker until the braces balance. For "data = {a:{b:1}};" depth
				// goes 1, 2, 1, 0 and tSource is "{a:{b:1}}".
				for (int i = idx; i < len; i++) {
					char s = mPageData.charAt(i);
					if (s == '{') {
						begin++;
					} else if (s == '}') {
						begin--;
						if (begin == 0) {
							sBuffer.append(s);
							break;
						}
					}
					sBuffer.append(s);
				}

				String tSource = sBuffer.toString();
				begin = 0;
				sBuffer = new StringBuffer();
				len = msgData.length();

				// Keeps only characters seen at depth above 1, plus the final closing brace. For
				// "{req:{x:1}}" the outer brace and "req:" are dropped, and the inner closing
				// brace is dropped at depth 1. The closing outer brace is kept, giving "{x:1}".
				for (int i = 0; i < len; i++) {
					char s = msgData.charAt(i);
					if (s == '{') {
						begin++;
					} else if (s == '}') {

						begin--;
						if (begin == 0) {
							sBuffer.append(s);
							break;
						}
					}
					if (begin > 1) {
						sBuffer.append(s);
					}
				}
				String tTarget = sBuffer.toString();
				//短信数据外层加上smsgroupsendreq字段
				if(mAction == 9){
					// SMS payloads are wrapped so the saved object keeps its group-send key around
					// the extracted data.
					tTarget = "{smsgroupsendreq:" + tTarget + "}";
				}
				
				// replace changes every occurrence of tSource. If no marker was found tData stays
				// null, so saveSendMail falls back to mPageData and saveSendSms throws into the
				// catch.
				tData = mPageData.replace(tSource, tTarget);
			}
			
			
			/**写入数据库**/
			if (mAction != 9) {
				saveSendMail(tData);
			} else { //短信
				saveSendSms(tData);
			}
			
		} catch (Exception ex) {

		}
	}
	
	
	/**
	 * Inserts a row into sendSms with the user's ecid and number, the app ids and the current
	 * time. The payload goes to a file when writeMsgdata returns a path, and into the msgdata
	 * column when it returns null.
	 */
	private void saveSendSms(String sendSmsData) {
		String aContent = this.smsContent;
		String aReceiver = this.aReceiver;
		String ecid = SharedPreUtil.getUserEcid(mContext);
		String number = SharedPreUtil.getUserNumber(mContext);
		String siappid = mIntent.getStringExtra("siappid");
		String time = DateUtil.getFormalTimeStamp();
		ContentValues values = new ContentValues();

		// Size is in whole kilobytes by integer division: a 1500-byte payload counts as 1.
		boolean isSdcard = Util.checkMsdDataDirUsable(mContext, true, sendSmsData.getBytes().length / 1024);
		String msgDataDir = FileManager.writeMsgdata(mContext, "sendSms", sendSmsData, ecid,siappid, time, isSdcard);
		
		if (msgDataDir == null) {
			values.put("msgdata", sendSmsData);
		} else {
			values.put("bak4", msgDataDir);
			// msgdata keeps the first path segment. For "/box/item.txt", substring(1, 4) gives
			// "box"; bak4 keeps the full path.
			values.put("msgdata", msgDataDir.substring(1,msgDataDir.indexOf("/", 1)));
		}

		values.put("ecid", ecid);
		values.put("number", number);
		values.put("rcvtimestamp", time);
		values.put("siappid", siappid);
		values.put("msgmemo", aContent);
		values.put("msgtitle", aReceiver);
		values.put("ecserpid",mIntent.getStringExtra("ecserpid"));
		values.put("fuctionid", mIntent.getStringExtra("fuctionid"));
		
		
		DBHelper.getInstance(mContext).insert("sendSms", null, values);
	}
	
	/**
	 * Copies the row named by the _id extra, from the table named in the userMsgTable extra, into
	 * sendBox. Every column is read as a string, and the cursor must be on an existing row. _id is
	 * left for the database to assign. msgid and rcvtimestamp get new timestamps, and msgdata and
	 * bak4 follow the written file as in saveSendSms.
	 */
	private void saveSendMail(String sendMailData) {
		//复制原信息记录到发件箱
		String _id = mIntent.getStringExtra("_id");
		String tableName = mIntent.getStringExtra("userMsgTable");
		SQLiteDatabase db = DBHelper.getInstance(mContext).getReadableDatabase();
		Cursor c = db.query(tableName, new String[] { "*" }, "_id=?", new String[] { _id }, null,
				null, null);
		c.moveToFirst();
		int count = c.getColumnCount();
		// With no rewritten data the full page HTML is saved.
		String msgData = sendMailData == null ? mPageData : sendMailData;
		String ecid = SharedPreUtil.getUserEcid(mContext);
		String siappid = mIntent.getStringExtra("siappid");
		String msgid = DateUtil.getTimeStamp();

		boolean isSdcard = Util.checkMsdDataDirUsable(mContext, true, msgData.getBytes().length / 1024);
		String msgDataDir = FileManager.writeMsgdata(mContext, "sendBox", msgData, ecid, siappid,msgid, isSdcard);
		ContentValues cv = new ContentValues();

		for (int i = 0; i < count; i++) {

			if (c.getColumnName(i).equals("_id")) {
				continue;
			} else if (c.getColumnName(i).equals("msgid")) {
				cv.put("msgid",msgid);
			} else if (c.getColumnName(i).equals("rcvtimestamp")) {
				cv.put(c.getColumnName(i), DateUtil.getTimeStamp());
			} else if (c.getColumnName(i).equals("bak4")) {
				if (msgDataDir != null) {
					cv.put("bak4", msgDataDir);
				}
			} else if (c.getColumnName(i).equals("msgdata")) {
				if (msgDataDir != null) {
					cv.put("bak4", msgDataDir);
					cv.put("msgdata",msgDataDir.substring(1, msgDataDir.indexOf("/", 1)));
				} else {
					cv.put("msgdata", msgData);
				}
			} else {
				cv.put(c.getColumnName(i), c.getString(i));
			}
		}
		

		c.close();
		// The read handle is closed before insert, which gets its own database from the helper.
		db.close();
		
		DBHelper.getInstance(mContext).insert("sendBox", null, cv);
	}
	
	/**
	 * Acts only while the wait dialog is null or showing. service must still be set, because its
	 * cache name is read before the try. Timeout and expired-session codes end with a toast or
	 * relogin. Otherwise msgdata is packed for mHandler to load as a page, unless mAction sends it
	 * to a page function and returns. A missing code throws, and the catch reports a response
	 * error.
	 */
	private void doOnModelResult(Object aSender, byte[] aData) {
		if(refresh){
			((BaseActivity) mContext).stopRefresh();
		}
	
		if ( mWaitDialog == null || mWaitDialog.isShowing()) {
			Log.e("info", ">>>>>>>>>>>>>>action:"+mAction);
			dismiss();
			// Read before service is cleared below, because mHandler needs the cache name to store
			// the loaded page.
			String cacheName = service.getCacheName();
	
			task = null;
			service = null;
			try {
				TreeNodes nodes = new TreeNodes();
				nodes.Byte2Nodes(aData);
				String code = nodes.getTreeNode("ecity.result.rspcode");
				if (RESULT_TIMEOUT.equals(code)) {
					Toast.makeText(mContext, mContext.getString(R.string.api_result_timeout), Toast.LENGTH_LONG).show();
					Util.monitorReport(mContext, mIntent, MonitorService.TYPE_REQUEST, 11, "平台返回超时");
				}else if(RESULT_TOKEN_OVERDUE.equals(code) || "3208".equals(code)){
					reLogin();
					Util.monitorReport(mContext, mIntent, MonitorService.TYPE_REQUEST, 11, "平台返回token过期");
				} else {
					
					String msgData = nodes.getTreeNode("ecity.svccont.msgcvnt.msgdata");
					Message msg = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("historyname", cacheName);
					msg.setData(bundle);
					msg.obj = msgData;
					msg.what = 1;
					// mAction 11 enters the switch whatever the code is, so a dynamic form's
					// callback also gets error payloads.
					if (code.equals("0") || mAction == 11) {
						switch (mAction) {
						case 0:
						case 1:
						case 9:
							resultAction019();
							break;
						case 2:
							mFreshUI = true;
							break;
						case 3:
						case 4:
						case 5:
						case 6:
							updateReplyContent();//保存批注内容
							break;
						case 7:
							// Actions 7, 8 and 11 hand the data to page functions and return, so
							// no new page is loaded.
							msg.what = QRYNPUSERREQ;
							handler.sendMessage(msg);
							Util.monitorReport(mContext, mIntent, MonitorService.TYPE_REQUEST, 10, "");
							return;
						case 8:
							msg.what = SEARCHNPUSERREQ;
							handler.sendMessage(msg);
							Util.monitorReport(mContext, mIntent, MonitorService.TYPE_REQUEST, 10, "");
							return;
						case 11:
							msg.what = DYNAMIC_CALL_BACK;
							handler.sendMessage(msg);
							Util.monitorReport(mContext, mIntent, MonitorService.TYPE_REQUEST, 10, "");
							return;
						}
					} else if (mAction == 3 || mAction == 10) {
						msgData = nodes.getTreeNode("ecity.result.rspdesc");
						if (DOC_ALREADY_DIAPOSE.equals(code)) {
							updateReplyContent();
							((Activity) mContext).setResult(1);
							((Activity) mContext).finish();
							Toast.makeText(mContext, "该公文已经处理过", Toast.LENGTH_LONG).show();
							Util.monitorReport(mContext, mIntent, MonitorService.TYPE_REQUEST, 11, "该公文已经处理过");
							return;
						}
						mAction = -1;
						Util.monitorReport(mContext, mIntent, MonitorService.TYPE_REQUEST, 11, msgData);
					}
					// Also runs after the failure report above, so a failed process or mAction 10
					// call is reported twice.
					Util.monitorReport(mContext, mIntent, MonitorService.TYPE_REQUEST, 10, "");
					mHandler.sendMessage(msg);
				}
			} catch (Exception e1) {
				e1.printStackTrace();
				Message msg = new Message();
				mAction = -1;
				msg.what = -1;
				msg.obj = "服务器响应错误。";
				handler.sendMessage(msg);
				
				Util.monitorReport(mContext, mIntent, MonitorService.TYPE_REQUEST, 11, "响应数据错误");
			}
		}
	}
	
	/**
	 * 保存回覆的内容
	 */
	public void updateReplyContent(){ //更新数据库的状态
		// Saves the reply into bak2 of the current row. mFreshUI becomes true only for rows not
		// already at 10001 or 10002, telling the host its list needs reloading.
		String _id = mIntent.getStringExtra("_id");
		DBHelper.getInstance(mContext).update("userMsgTable", "_id=?", new String[] { _id },
				new String[] { "bak2" }, new String[] { replyContent });
		String msgProcType = mIntent.getStringExtra("msgproctype");
		if ("10001".equals(msgProcType) || "10002".equals(msgProcType)) {
			mFreshUI = false;
		}
		else {
			mFreshUI = true;
		}
	}
	
	/**
	 * 打开电话簿
	 * @param phone
	 */
	public void callPhone(String phone) {
		// Opens the dialer with the number filled in; NEW_TASK lets the intent start even from a
		// non-activity context.
		if (phone == null || "".equals(phone)) {
			Toast.makeText(mContext, "电话号码为空！", Toast.LENGTH_LONG).show();
		} else {
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
		}
	}
	
	
	/**
	 * 
	 * 读取数据
	 * @param dataKey
	 */
	public String getDatas(String dataKey) {
		// A missing key returns "" rather than null to the page.
		String data = sp.getValue(dataKey);
		if (data == null){
			data = "";
		}
		FileManager.log("pageCallBackJs.txt", "getDatas=key=" + dataKey + "data=" + data, true);
		return data;
	}
	
	public void setDatas(String dataKey, String datapush) {
		// Appending "" turns null into the text "null", so setDatas(null, v) stores v under the
		// key "null".
		sp.putValue(dataKey + "", datapush + "");
		
		FileManager.log("pageCallBackJs.txt", "setDatas=key=" + dataKey + "data=" + datapush, true);
	}
	
	/**
	 * 发送短信
	 * @param msgDataContent
	 * 		请求需要的数据
	 * @param aMsgName
	 * 		接口名称
	 * @param name
	 * 		联系人
	 * @param msgContent
	 * 		发送的消息
	 * @param aButtontype
	 * 		操作的功能编号，回调和协同统一参数
	 * @param fillPageDate
	 * 			填充本地没有的数据
	 */
	public void sendSms(String msgDataContent,String aMsgName,String name,String msgContent,String aButtontype,String fillPageDate){
		// Sends an SMS request. For msgtype 103 rows already at 10001 or 10002 it returns with
		// nothing sent. The receiver and text are decoded and kept for saveSendSms, and
		// fillPageDate becomes msgData for resultAction019. An empty aButtontype keeps the old
		// mAction.
		FileManager.log("pageCallBackJs.txt","web page callBack:sendSms("+msgDataContent+","+aMsgName+","+name+","+msgContent+","+aButtontype+","+fillPageDate+")",true);
		String msgProcType = mIntent.getStringExtra("msgproctype");
		String msgType = mIntent.getStringExtra("msgtype");
		if (msgType!=null&&"103".equals(msgType)) {
			if (("10001".equals(msgProcType) || "10002".equals(msgProcType))) {
				return;
			}
		}
		
		// Built here directly instead of through showProgress, so it exists before the task starts
		// and the result check passes.
		mWaitDialog = new WaitDialog(mContext);
		mWaitDialog.setIcon(R.drawable.icon_loading).setTitle("正在传送数据，请稍候...");
		msgData = fillPageDate;
		/**解码联系人和短信内容**/
		try {
			// The one-argument decoder turns "+" into a space, so a literal plus must arrive as
			// %2B. Malformed escapes such as "%zz" throw, and the raw text is kept.
			aReceiver = URLDecoder.decode( name);
		} catch (Exception e1) {
			aReceiver = name;
		}
		try {
			smsContent = URLDecoder.decode(msgContent);
		} catch (Exception e) {
			smsContent = msgContent;
		}
		
		service = new RevertService(mContext, "http://203.0.113.10:8087/tuip/portalAgent");
		service.setECSerPID(mIntent.getStringExtra("ecserpid"));
		service.setSIAppID(mIntent.getStringExtra("siappid"));
		service.setFunctionID(mIntent.getStringExtra("fuctionid"));
		service.setECID(mIntent.getStringExtra("ecid")); 
		service.setMsgData(msgDataContent);
		service.setMsgName(aMsgName);
		
		if (msgType!=null&&msgType.equals("103")) {
			String _id = mIntent.getStringExtra("_id");
			// For msgtype 103 the provider caches by a key made of the payload's hash followed by
			// the row id, for example -12345 and "7" giving "-123457".
			service.getDataProvider().setEnableCache(true);
			service.getDataProvider().setColumnCode(String.valueOf((msgDataContent.hashCode()) + _id));
		}
		
		msgType = "025";
		if(!aButtontype.equals("")){
			try{
				mAction = Integer.parseInt(aButtontype);
			}catch(Exception ex){
				mAction = -1;
			}
		}
		service.setMsgType(msgType);
		
		task = new ModelTask();
		task.setModelTaskEvent(new IModelTaskEvent() {

			public void OnModelError(Object aSender) {
				doOnModelError(aSender);
			}

			public void OnModelResult(Object aSender, byte[] aData) {
				doOnModelResult(aSender, aData);
			}
		});
		task.execute(service);
	}
	
	
	/**
	 * 工作追踪
	 * @param siappname
	 * 		程序显示项名称
	 * @param subject
	 * 		工作主题
	 * @param starttime
	 * 		开始时间
	 * @param functionid
	 *       功能标示
	 * @param msgtype
	 *        消息类型
	 * @param msgdata
	 *        发送的后台数据
	 */
	public void proctrack(String siappname, String subject,String starttime,String functionid,String msgtype,String msgdata){
		// Stores a tracking event with the page's values and this screen's siappid and ecserpid,
		// and logs the new row id.
		long id  = DBHelper.getInstance(mContext).insertEventItem(
					siappname, subject, starttime,
					functionid, msgtype, msgdata,
					mIntent.getStringExtra("siappid"),
					mIntent.getStringExtra("ecserpid")
					);
		FileManager.log("pageCallBackJs.txt","web page callBack:proctrack("+siappname+","+subject+","+starttime+","+functionid+","+msgtype+","+msgdata+") result="+id,true);
	}
	
	
	/**
	 * 存储最近通讯录，js调用，超过10条时删除多余记录
	 * @param lastContacts
	 * 		JSON数组，每项包含name和phone
	 */
	public void putLastContact(String lastContacts) {
	
		// Parses a JSON array of objects that each need "name" and "phone". Any missing field
		// throws before the save, so nothing is stored. After saving, the count is trimmed back to
		// ten: with 13 rows, getPhoneDelete is called with 3.
		try {
			String jsons = lastContacts;
			List<PhoneLog> phoneLog=new ArrayList<PhoneLog>();
			JSONArray  ja = new JSONArray(jsons);
			for(int i=0;i<ja.length();i++){
				JSONObject jsonobject = ja.getJSONObject(i);
				  phoneLog.add(new PhoneLog(
						  jsonobject.getString("name"), 
						  jsonobject.getString("phone"), 
						  DateUtil.getDatePreMonthByStrings()));
			}
			DBHelper.getInstance(mContext).savePhoneLog(phoneLog);
			long index=DBHelper.getInstance(mContext).getPhoneCount();
			if(index>10L){
			DBHelper.getInstance(mContext).getPhoneDelete((int) index-10);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
			
		}
		
	
	}
	
	
	/**
	 * 最近通讯录
	 * @param ntype
	 */
	public void localLaseContact(String ntype){
		// Opens the recent-contacts screen with request code 0; the result goes to the hosting
		// activity's onActivityResult.
		Intent intent = new Intent(mContext, WorkLocalAddressActivity.class);
		((Activity) mContext).startActivityForResult(intent, 0);
		
		
	}
	
	/**
	 * 本地通讯录
	 */
	public void localContact(){
		// Opens the local address book with the same request code 0 as the recent-contacts screen.
		Intent intent = new Intent(mContext, WorkLocalAddressBookActivity.class);
		((Activity) mContext).startActivityForResult(intent, 0);
		
		
	}
	
	
	/**
	 * 显示操作选择对话框
	 * @param actionStrs
	 * @param actionTypes
	 * @param callBackJs
	 * @param param
	 */
	public void showCheckAction(String[] actionStrs,int[] actionTypes,String[] callBackJs,final String param){
		// Shows the choice dialog only for a non-empty list. An item tag starting with
		// "javascript:" runs in the page. Numeric tags 101 and 102 call or text the single param.
		// A non-numeric tag throws, and the catch closes the dialog.
		if (actionStrs != null && actionStrs.length != 0) {
			final CheckActionDialog checkAction = new CheckActionDialog(mContext);
			checkAction.setActionDatas(actionStrs, actionTypes, callBackJs).setTitle("请选择").setItemClick(new AdapterView.OnItemClickListener(){

				@Override
				public void onItemClick(AdapterView<?> parent, View item, int index, long id) {
					try {
						String actions = (String)item.getTag();
						if(actions.startsWith("javascript:")){
							mWebView.loadUrl(actions);
						}else{
							switch (Integer.parseInt(actions)) {
							case 101:
								Util.callPhone(mContext, param);
								break;
							case 102:
								Util.sendSMSTo(mContext, param, null);
								break;
							}
						}
					}
					catch (Exception e) {
						checkAction.dismiss();
					}
					checkAction.dismiss();
				}
				
			}).show();
		}
	}
	
	/**
	 * 显示操作选择对话框
	 * @param actionStrs
	 * @param actionTypes
	 * @param callBackJs
	 * @param params
	 */
	public void showCheckActions(String[] actionStrs,int[] actionTypes,String[] callBackJs,final String[] params){
		// Same as showCheckAction, but each item uses the param at its own position. 103 adds a
		// contact from the "|"-separated fields, and 104 sends the contact as text through
		// initSmsShareContactContent.
		if (actionStrs != null && actionStrs.length != 0) {
			final CheckActionDialog checkAction = new CheckActionDialog(mContext);
			checkAction.setActionDatas(actionStrs, actionTypes, callBackJs).setTitle("请选择").setItemClick(new AdapterView.OnItemClickListener(){

				@Override
				public void onItemClick(AdapterView<?> parent, View item, int index, long id) {
					try {
						String actions = (String)item.getTag();
						if(actions.startsWith("javascript:")){
							mWebView.loadUrl(actions);
						}else{
							switch (Integer.parseInt(actions)) {
							case 101:
								Util.callPhone(mContext, params[index]);
								break;
							case 102:
								Util.sendSMSTo(mContext, params[index], null);
								break;
							case 103:
								Util.insertContact(mContext,params[index].split("\\|"));
								break;
							case 104:
								Util.sendSMSTo(mContext, null, initSmsShareContactContent(params[index]));
								break;
							}
						}
					}
					catch (Exception e) {
						checkAction.dismiss();
					}
					checkAction.dismiss();
				}
				
			}).show();
		}
	}
	
	/**
	 * Turns "A|1|2|3" into lines labelled name A, number 1, mail 2 and department 3. Each bar
	 * becomes a line break and the next label, in order; with fewer bars the later labels are left
	 * out.
	 */
	private String initSmsShareContactContent(String str) {
		return ("姓名：" + str.replaceFirst("\\|", "\n号码："))
						  .replaceFirst("\\|", "\n邮件：")
						  .replaceFirst("\\|", "\n部门：");
	}
	
	
	
	/**
	 * styles becomes the handler's what code, so "0" opens the date dialog and "1" the time
	 * dialog; other numbers go to whichever branch matches. Non-numeric styles throw to the
	 * caller, and null arguments do nothing.
	 */
	public void openDatePicker(String id, String styles) {
		if (id != null && styles != null) {
			Message msg = new Message();
			msg.what = Integer.parseInt(styles);
			msg.obj = id;
			handler.sendMessage(msg);
		}
	}
	
	
	/**
	 * Date picker starting at today. Confirm formats the choice as year-month-day with two-digit
	 * month and day and sends it to the page's setReturnDate with the field id. Month index 2 with
	 * day 5 gives "-03-05" after the year.
	 */
	private void DateDialog(final String id) {
		LinearLayout dateForm = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.qygzt_date, null);
		final DateOrTimeDialog date = new DateOrTimeDialog(mContext, dateForm);
		final DatePicker datePicker = this.getDate(dateForm);
		date.setConfirmButton("确认", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				datePicker.clearFocus();
				String year = String.valueOf(datePicker.getYear());
				String month;
				String day;
				// DatePicker months start at 0, so one is added before padding.
				if ((datePicker.getMonth() + 1) <= 9) {
					month = "0" + String.valueOf(datePicker.getMonth() + 1);
				} else {
					month = String.valueOf(datePicker.getMonth() + 1);
				}
				if (datePicker.getDayOfMonth() <= 9) {
					day = "0" + String.valueOf(datePicker.getDayOfMonth());
				} else {
					day = String.valueOf(datePicker.getDayOfMonth());
				}
				String dateString = year + "-" + month + "-" + day;
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("dateString", dateString);
				bundle.putString("id", id);
				msg.what = 10;
				msg.setData(bundle);
				handler.sendMessage(msg);
				date.hidenInput();
				date.dismiss();
			}
		});
		date.setCancelButton("取消", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				date.hidenInput();
				date.dismiss();
			}
		});
		date.show();
	}
	
	/**
	 * 24-hour time picker. Confirm posts the read to run after the click has been handled, then
	 * formats hour and minute as two digits with ":00" seconds. 9:05 becomes "09:05:00", passed to
	 * setReturnDate like a date.
	 */
	private void TimeDialog(final String id) {
		LinearLayout timeForm = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.qygzt_time, null);

		final DateOrTimeDialog time = new DateOrTimeDialog(mContext, timeForm);
		final TimePicker timePicker = this.getTime(timeForm);

		time.setConfirmButton("确认", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Handler timeHandler = new Handler();
				timeHandler.post(new Runnable() {

					@Override
					public void run() {
						timePicker.clearFocus();
						String hour;
						String minute;
						if (timePicker.getCurrentHour().intValue() <= 9) {
							hour = "0" + timePicker.getCurrentHour();
						} else {
							hour = String.valueOf(timePicker.getCurrentHour());
						}
						if (timePicker.getCurrentMinute().intValue() <= 9) {
							minute = "0" + timePicker.getCurrentMinute();
						} else {
							minute = String.valueOf(timePicker.getCurrentMinute());
						}
						String timeString = hour + ":" + minute + ":00";
						Message msg = new Message();
						Bundle bundle = new Bundle();
						bundle.putString("dateString", timeString);
						bundle.putString("id", id);
						msg.what = 10;
						msg.setData(bundle);
						handler.sendMessage(msg);
					}

				});
				// The dialog closes right away; the posted runnable still reads the picker it
				// holds.
				time.hidenInput();
				time.dismiss();
			}
		});
		time.setCancelButton("取消", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				time.hidenInput();
				time.dismiss();
			}
		});
		time.show();
	}

	/**
	 * Finds the layout's date picker and sets it to today's date with no change listener.
	 */
	public DatePicker getDate(View view) {
		DatePicker datePickers = (DatePicker) view.findViewById(R.id.datepicker);
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int monthOfYear = calendar.get(Calendar.MONTH);
		int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
		datePickers.init(year, monthOfYear, dayOfMonth, null);
		return datePickers;
	}
	
	/**
	 * Finds the layout's time picker and switches it to 24-hour mode, leaving the time as it is.
	 */
	public TimePicker getTime(View view) {
		TimePicker timePicker = (TimePicker) view.findViewById(R.id.timepicker);
		timePicker.setIs24HourView(true);
		return timePicker;
	}

	/**
	 * 加密
	 * @param srcText
	 * @return
	 */
	public String getEncryptKey(String srcText){
		// Looks up the per-app key. Mail and document apps outside the listed exceptions fall back
		// to a built-in key. With no key the text is returned as plaintext. Key errors request a
		// new key and return the input. Other errors retry with the other algorithm and return the
		// input if that fails too.
		String cipherText = srcText;
		String siappid = mIntent.getStringExtra("siappid");
		String desKey = SharedPreUtil.getSiMsgKey(mContext,siappid);
		//如果保存的没有key值或者key为空字符串,且为公文和邮件应用，则用默认的key
		if ((desKey == null ||"".equals(desKey)) 
				&& siappid!=null&&(siappid.startsWith("workdoc")||siappid.startsWith("emal"))
				&&!"workdoc002".equals(siappid)&&!"workdoc003".equals(siappid)
				&&!"workdoc025".equals(siappid)
				&&!"emal002".equals(siappid)&&!"emal003".equals(siappid)
				) {
			desKey = "changeme";//默认key值
		}
		
		// The AES branch uses its fixed key, yet it still runs only when a per-app key is present.
		if (desKey != null&&!"".equals(desKey)) {
			try {
				if(isEncrypDES){
					cipherText = Util.encryptDES(srcText, desKey);
				}else{
					cipherText = Util.encryptAES(srcText, "1234567890123456");
				}
			} catch (InvalidKeyException e) {
				e.printStackTrace();
				Toast.makeText(mContext, "密钥无效，请等待获取新密钥", Toast.LENGTH_SHORT).show();
				synSiMsgKey(siappid);
			} catch (InvalidKeySpecException e) {
				e.printStackTrace();
				Toast.makeText(mContext, "密钥无效，请等待获取新密钥", Toast.LENGTH_SHORT).show();
				synSiMsgKey(siappid);
			}catch ( Exception e) {
				e.printStackTrace();
				try {
					if(isEncrypDES){
						cipherText = Util.encryptAES(srcText, "1234567890123456");
					}else{
						cipherText = Util.encryptDES(srcText, desKey);
					}
				} catch (Exception e1) {
					e.printStackTrace();
				}
			}
		}
		return cipherText;
	}
	
	/**
	 * 解密
	 * @param cipherText
	 * @return
	 */
	public String getDecryptKey(String cipherText){
		// Mirrors getEncryptKey with the same key rules. Here key errors also close the screen
		// after requesting a new key, and so does a failure of both algorithms. In each failure
		// case the cipher text is returned.
		String srcText = cipherText;
		String siappid = mIntent.getStringExtra("siappid");
		String desKey = SharedPreUtil.getSiMsgKey(mContext,siappid);
		if ((desKey == null || "".equals(desKey))
				&&siappid!=null&&(siappid.startsWith("workdoc")||siappid.startsWith("emal"))
				&& !"workdoc002".equals(siappid)&&!"workdoc003".equals(siappid)
				&&!"workdoc025".equals(siappid)
				&&!"emal002".equals(siappid)&&!"emal003".equals(siappid)
				) {
			desKey = "changeme";
		}
		
		if (desKey != null&&!"".equals(desKey)) {
			try {
				if(isEncrypDES){
					srcText = Util.decryptDES(cipherText, desKey);
				}else{
					srcText = Util.decryptAES(cipherText, "1234567890123456");
				}
				
			} catch (InvalidKeyException e) {
				e.printStackTrace();
				Toast.makeText(mContext, "密钥无效，请等待获取新密钥", Toast.LENGTH_SHORT).show();
				synSiMsgKey(siappid);
				((BaseActivity)mContext).finish();
			} catch (InvalidKeySpecException e) {
				e.printStackTrace();
				Toast.makeText(mContext, "密钥无效，请等待获取新密钥", Toast.LENGTH_SHORT).show();
				synSiMsgKey(siappid);
				((BaseActivity)mContext).finish();
			}catch ( Exception e) {
				try {
					if(isEncrypDES){
						srcText = Util.decryptAES(cipherText, "1234567890123456");
					}else{
						srcText = Util.decryptDES(cipherText, desKey);
					}
				} catch (Exception e1) {
					e.printStackTrace();
					((BaseActivity)mContext).finish();
				}
			} 
		}
		Log.e("info", "getDecryptKey:finished");
		return srcText;
	}
	
	
	/**
	 * Reads the user's ecid, token and id from preferences and asks the BaseActivity to sync the
	 * app's message key.
	 */
	private void synSiMsgKey(String siappid){
		String ecid = SharedPreUtil.getUserEcid(mContext);
		String token = SharedPreUtil.getUserToken(mContext);
		String userid = SharedPreUtil.getUserId(mContext);
		((BaseActivity)mContext).synSiMsgKey(ecid,userid,token,siappid);
	}
		
	/**
	 * 删除消息记录及其保存的消息数据文件
	 */
	private void deleteMsgData(){
		// Deletes the current message row from the table named in the extras, and then its data
		// file at the bak4 extra only when a row was removed. The toast reports which happened.
		int count = 0;
		String msgdatadir = null;
		if (mIntent != null) {
			String _id = mIntent.getStringExtra("_id");
			String table = mIntent.getStringExtra("userMsgTable");
			if (_id != null && table != null) {
				count = DBHelper.getInstance(mContext).delete(table, "_id=\"" + _id + "\"", null);
				msgdatadir = mIntent.getStringExtra("bak4");
			}
		}
		if (count > 0) {
			Toast.makeText(mContext, "消息删除成功", Toast.LENGTH_SHORT).show();
			if (msgdatadir != null && !"".equals(msgdatadir)) {
				FileManager.deleteFile(msgdatadir);
			}
		} else {
			Toast.makeText(mContext, "消息删除失败", Toast.LENGTH_SHORT).show();
		}
	}
	/*********************************************** 更新UI***************************************************************/
	Handler handler = new Handler() {
		// Runs page-facing work on the thread that created the agent. 0 and 1 open the pickers and
		// 10 returns their value. 100 to 103 call page functions, and 111 and 112 run scripts
		// after a one-second wait. -1 shows an error toast, and 9000 to 9003 move through history.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				DateDialog((String) msg.obj);
			} else if (msg.what == 1) {
				TimeDialog((String) msg.obj);
			} else if (msg.what == 10) {
				Bundle b = msg.getData();
				String de = b.getString("dateString");
				String id = b.getString("id");
				// Both values are placed inside single quotes in the script, so neither may
				// contain a single quote.
				mWebView.loadUrl("javascript:setReturnDate('" + id + "','" + de + "')");
			} else if (msg.what == HIDE_BUTTON) {
	
				mWebView.loadUrl("javascript:hideButton()");
			} else if(msg.what == QRYNPUSERREQ){
				String msgData = ((String) msg.obj);
				// The data is inserted without quotes, so it must be a script expression such as
				// JSON object text; null becomes the literal null.
				mWebView.loadUrl("javascript:getDocWorkFlow.qryNPUserReq.callback("+msgData+")");
			}
			else if(msg.what == SEARCHNPUSERREQ){
				String msgData = ((String) msg.obj);
				mWebView.loadUrl("javascript:getDocWorkFlow.searchNPUserReq.callback("+msgData+")");
			} else if(msg.what == DYNAMIC_CALL_BACK){
				String data = ((String) msg.obj);
				if(callBackPageJsMethod != null)
				mWebView.loadUrl("javascript:"+callBackPageJsMethod+"("+data+")");
			}else if (msg.what == HIDE_BUTTON) {
				Toast.makeText(mContext, "处理成功...", 2000).show();
			} else if(msg.what ==  HTMLCLEAR){
				try {
					// The one-second wait happens on the handler's thread before the page's clear
					// function is called.
					Thread.sleep(1000);
					mWebView.loadUrl("javascript:pconsms.empty()");
				} catch (InterruptedException e) {
				}
			} else if(msg.what ==  BACK_CALL_JS){
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
				}
				String pageJsMethod = (String) msg.obj;
				if(pageJsMethod != null)
				mWebView.loadUrl("javascript:"+ pageJsMethod);
			}else if (msg.what == -1) {
				String errMsg = (String) msg.obj;
				// Empty or missing messages show a network-error text.
				errMsg = errMsg == null || "".equals(errMsg) ? "联网异常" : errMsg;
				Toast.makeText(mContext, errMsg, 1000).show();
			}else if (msg.what == BACK_PAGE_PREVIOUSE) {
				if(msg.obj == null ){
					jsCallBackPagePreviouse();
				}else{
					jsCallBackPagePreviouse((String) msg.obj);
				}
			}else if (msg.what == BACK_PAGE_CLEAR) {
				jsCallBackPageClear();
				
			}else if (msg.what == BACK_PAGE_STEP) {
				jsCallBackPageStep(msg.arg1);
			}else if(msg.what == BACK){
				jsCallBack();
			}
		}
	};

	/**
	 * Setting the field to null lets the next result pass the null-or-showing check. The
	 * activity's own progress indicator is also cleared when the context is a BaseActivity.
	 */
	public void dismiss(){
		if(mWaitDialog != null){
			mWaitDialog.dismiss();
		}
		mWaitDialog = null;
		if(mContext != null && mContext instanceof BaseActivity){
			((BaseActivity)mContext).dismissProgress();
		}
	}
	
	/**
	 * Handles progress and page loading. 1 loads response data as a page under its cache name, 2
	 * creates the wait dialog, 3 closes it, and 4 shows the activity's progress. Exceptions while
	 * loading or creating the dialog are swallowed.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				dismiss();
				try {
					String msgData = (String) msg.obj;
					String cacheName = msg.getData().getString("historyname");
					// Both branches write the page to the temporary history; a null cache name
					// becomes a date-based one.
					if(isUsCache()){
						loadDataCacheToHistory(cacheName, msgData);
					}else{
						loadDataTempCacheToHistory(cacheName, msgData);
					}
					Message emptyMsg = new Message();
					emptyMsg.what = HTMLCLEAR;
				} catch (Exception e) {
				}
			} else if (msg.what == 2) {
				try {
					mWaitDialog = new WaitDialog(mContext);
					mWaitDialog.setIcon(R.drawable.icon_loading).setTitle("正在传送数据，请稍候...");
				} catch (Exception e) {
				}
			} else if (msg.what == 3) {
				dismiss();
			} else if(msg.what ==  4){
				if(mContext != null && mContext instanceof BaseActivity){
					((BaseActivity)mContext).showProgress();
				}
			}
		}

	};
	
	/**
	 * Exposed to page script as "pathurl". urls() opens a chooser for any openable file type, and
	 * the pick returns to the hosting activity with request code 4.
	 */
	final class UrlJavaScriptInterface {

		public void urls() {
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("*/*");
			((Activity) mContext).startActivityForResult(Intent.createChooser(i, Html.fromHtml("<font color='red' align='center'><h2>请您选择文件</h2></font>")), 4);
		}

	}
	
	
	/**
	 * @return the mWebView
	 */
	public WebView getWebView() {
		// Returns the view built in the constructor, or the one given to setWebView.
		return mWebView;
	}



	/**
	 * @return the mFreshUI
	 */
	public boolean getFreshUI() {
		// True after a reply was saved for an unfinished row or a mAction 2 request succeeded.
		return mFreshUI;
	}
	
	
	/**
	 * @return the mAction
	 */
	public int getAction() {
		return mAction;
	}
	public View getCustomView() {
		return mCustomView;
	}
	public void setOnPageEnd(View.OnClickListener aValue) {
		mOnPageEnd = aValue;
	}
	public ModelTask getTask() {
		return task;
	}
	public void setTask(ModelTask task) {
		this.task = task;
	}
	public RevertService getService() {
		return service;
	}
	public void setService(RevertService service) {
		this.service = service;
	}
	/**
	 * Lets a caller install both objects at once, so retry can rerun a request started elsewhere.
	 */
	public void setTask(ModelTask task, RevertService service) {
		this.task = task;
		this.service = service;
	}
	
	public boolean isUsCache() {
		return usCache;
	}

	public void setUsCache(boolean usCache) {
		this.usCache = usCache;
	}
	
	/**
	 * Same value as getAction.
	 */
	public int getmAction() {
		return mAction;
	}

	/**
	 * Lets the host set the code that doOnModelResult and goback read, for example 12 to hide the
	 * bar on the next finished page.
	 */
	public void setAction(int mAction) {
		this.mAction = mAction;
	}
	
	/**
	 * Changes only this reference; the listeners and interfaces stay on the first view.
	 */
	public void setWebView(WebView mWebView) {
		this.mWebView = mWebView;
	}

	/**
	 * Sets the page function that a mAction 11 response is passed to.
	 */
	public void setCallBackPageJsMethod(String callBackPageJs){
		this.callBackPageJsMethod = callBackPageJs;
	}
	public String getaContentSms() {
		return smsContent;
	}

	public void setSmsContent(String aContentSms) {
		this.smsContent = aContentSms;
	}

	public void setSmsReceiver(String aReceiverSms) {
		this.aReceiver = aReceiverSms;
	}

	public void setMsgData(String msgData) {
		this.msgData = msgData;
	}
	
	/**
	 * 设置回复的内容
	 * @param replyContent
	 */
	public void setReplyContent(String replyContent) {
		this.replyContent = replyContent;
	}

	public boolean isRefresh() {
		return refresh;
	}

	/**
	 * Turning this off keeps the callbacks from casting the context to BaseActivity for
	 * stopRefresh.
	 */
	public void setRefresh(boolean refresh) {
		this.refresh = refresh;
	}

}
