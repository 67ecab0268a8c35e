/*
 * Exposes network service calls to page scripts. sendData and getPage set up a fresh RevertService
 * from the intent extras, then either replay a cached response through the WebViewAgent or ask the
 * agent to run the service. getData calls the service directly and parses the reply tree. The
 * shared mHandler carries progress dismissal and error text back to the thread that created this
 * object. sendData also copies the reply, SMS and message fields from the request JSON onto the
 * agent.
 */
package com.seldenia.worktable.webview;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.seldenia.system.common.FileManager;
import com.seldenia.system.common.tree.TreeNodes;
import com.seldenia.wcity.util.DateUtil;
import com.seldenia.worktable.BaseActivity;
import com.seldenia.worktable.service.RevertService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 在其子线程中不能够调用Context对象为其父线程创建的控件或Alert会引起该异常<br>
 * 
 */
public class JSCallBackEcService {

	private Intent mIntent;
	private Context mContext;

	private WebViewAgent mWebView;

	public JSCallBackEcService(Context context, Intent intent, WebViewAgent webView) {
		mIntent = intent;
		mContext = context;
		mWebView = webView;
	}

	/**
	 * 获取json中int型的数据
	 * 
	 * @param json
	 *            json对象
	 * @param dataName
	 *            数据名称
	 * @return 返回数据，出现任何不可预测异常都是返回0;
	 */
	private int getJsonInt(JSONObject json, String dataName) {
		int msgdata = 0;
		if (json != null) {
			try {
				msgdata = json.getInt(dataName);
			} catch (JSONException e) {
			}
		}
		return msgdata;
	}

	/**
	 * 获取json中String型的数据
	 * 
	 * @param json
	 *            json对象
	 * @param dataName
	 *            数据名称
	 * @return 返回数据，出现任何不可预测异常都是返回空字符串;
	 */
	private String getJsonString(JSONObject json, String dataName) {
		String msgdata = "";
		if (json != null) {
			try {
				msgdata = json.getString(dataName);
			} catch (JSONException e) {
			}
		}
		return msgdata;
	}

	/**
	 * 请求某一页面
	 * 
	 * @param action
	 *            动作码
	 * @param jsCallBackJsonParam
	 *            请求附带的json格式参数
	 * @param callBakPageJs
	 *            回调页面的js方法
	 */
	public void sendData(String action, String jsCallBackJsonParam, String callBakPageJs) {

		((BaseActivity) mContext).showProgress();

		/* { "msgtype": "主业务编码.服务编码", "msgdata": "传入的请求字段", "smsreceiver": "接收人", "smscontent": "短信内容" } */

		int msgdata = 0;
		String msgtype = null;
		String erroraction = null;
		JSONObject json = null;

		try {
			// Unparseable input leaves json null, so none of the agent fields below are set and
			// msgtype and the message data stay null.
			json = new JSONObject(jsCallBackJsonParam);
		} catch (JSONException e) {
			// 暂时不做错误处理
		}

		if (json != null) {

			msgtype = getJsonString(json, "msgtype");
			// The string under "msgdata" becomes the message data for both the agent and the
			// service. The integer under "erroraction" decides the action below, and absent keys
			// give "" and 0.
			erroraction = getJsonString(json, "msgdata");
			msgdata = getJsonInt(json, "erroraction");
			
			mWebView.setReplyContent(getJsonString(json, "replycontent"));
			mWebView.setSmsContent(getJsonString(json, "smscontent"));
			mWebView.setSmsReceiver(getJsonString(json, "smsreceiver"));
			
			mWebView.setMsgData(erroraction);
		}

		// erroraction 1 overrides the action argument with 11. Otherwise an empty action leaves
		// the agent's action unchanged, a non-numeric one such as "x" sets -1, and " 3 " parses to
		// 3.
		if (msgdata == 1) {

			mWebView.setAction(11);

		} else {

			if (!action.equals(""))
				try {
					mWebView.setAction(Integer.parseInt(action.trim()));
				} catch (Exception e) {
					mWebView.setAction(-1);
				}
		}

		mWebView.setCallBackPageJsMethod(callBakPageJs);

		RevertService service = initEcService();

		service.setMsgData(erroraction);
		// Replaces the msgtype taken from the intent in initEcService, even with null when the
		// request JSON had none.
		service.setMsgType(msgtype);
		service.setUsCache(mWebView.isUsCache());

		// Cache path, shared with getPage: a non-empty cached file under the service's cache name
		// is shown directly. No cache name, an empty file or a read exception falls back to
		// running the service.
		if (mWebView.isUsCache()) {
			String cacheName = service.getCacheName();
			if (cacheName == null) {
				mWebView.excuteService(service);
			} else {
				try {
					String data = FileManager.readTempHistory(cacheName);
					if (data != null && !"".equals(data)) {
						mWebView.loadDataCacheToHistory(cacheName, data);
					} else {
						mWebView.excuteService(service);
					}
				} catch (Exception e) {
					mWebView.excuteService(service);
				}
			}
		} else {
			mWebView.excuteService(service);
		}

	}

	/**
	 * Built at field initialisation, so it is bound to the constructing thread's looper, and
	 * getData posts here to keep UI work on that thread. what 0 only dismisses progress, 1 also
	 * loads the error text into history under the current date string, and 2 shows progress again.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if (mContext != null)
				((BaseActivity) mContext).dismissProgress();
			if (msg.what == 1) {

				String rlt = (String) msg.obj;
				if (rlt != null) {
					try {

						mWebView.loadDataCacheToHistory(DateUtil.getDateByString(), rlt);

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else if (msg.what == 2) {

				if (mContext != null)
					((BaseActivity) mContext).showProgress();

			}

		};
	};

	/**
	 * 服务调用，网络请求后执行相关业务
	 * 
	 * @param msgType
	 *            消息类型
	 * @param qryChildPageJsonParam
	 *            请求附带的参数
	 * @return 返回原始数据
	 */
	public String getData(String msgType, String qryChildPageJsonParam) {

		String rlt = "";
		try {

			RevertService service = initEcService();
			service.setMsgData(qryChildPageJsonParam);
			service.setMsgType(msgType);

			// Overrides the function id taken from the intent extras, for this direct call only.
			service.setFunctionID("ecservice");
			byte[] data = service.getData();

			TreeNodes treeNodes = new TreeNodes();
			treeNodes.Byte2Nodes(data);

			String rspcode = treeNodes.getTreeNode("ecity.result.rspcode");
			// Only rspcode "0" returns the msgdata node. Any other code, or an exception, returns
			// "", and a non-empty msgdata is then sent to the handler as error text.
			if ("0".equals(rspcode)) {

				rlt = treeNodes.getTreeNode("ecity.svccont.msgcvnt.msgdata");
				mHandler.sendEmptyMessage(0);

			} else {

				String msg = treeNodes.getTreeNode("ecity.svccont.msgcvnt.msgdata");
				if (msg == null || msg.equals("")) {

					mHandler.sendEmptyMessage(0);

				} else {
					Message message = new Message();
					message.what = 1;
					message.obj = msg;
					mHandler.sendMessage(message);
				}
			}
		} catch (Exception e) {
			mHandler.sendEmptyMessage(0);
		}

		return rlt;
	}

	/**
	 * 获取一个子页
	 * 
	 * @param msgType
	 *            消息类型
	 * @param qryChildPageJsonParam
	 *            请求附带的参数
	 */
	public void getPage(String msgType, String qryChildPageJsonParam) {

		((BaseActivity) mContext).showProgress();

		RevertService service = initEcService();
		service.setMsgData(qryChildPageJsonParam);
		service.setMsgType(msgType);
		service.setUsCache(mWebView.isUsCache());

		if (mWebView.isUsCache()) {
			String cacheName = service.getCacheName();
			if (cacheName == null) {
				mWebView.excuteService(service);
			} else {
				try {
					String data = FileManager.readTempHistory(cacheName);
					if (data != null && !"".equals(data)) {
						mWebView.loadDataCacheToHistory(cacheName, data);
					} else {
						mWebView.excuteService(service);
					}
				} catch (Exception e) {
					mWebView.excuteService(service);
				}
			}
		} else {
			mWebView.excuteService(service);
		}

	}

	/**
	 * 重试原来的请求
	 */
	public void retryPage() {
		mWebView.retry();
	}

	/**
	 * 把从js页面传过来的参数封装到RevertService，来调用相应的服务
	 */
	private RevertService initEcService() {

		// A new service is built per call, so settings from one request never carry into another.
		RevertService service = new RevertService(mContext, "http://203.0.113.10:8087/tuip/portalAgent");
		service.setMsgName("ecservice");

		service.setECID(mIntent.getStringExtra("ecid"));
		service.setSIAppID(mIntent.getStringExtra("siappid"));
		service.setMsgType(mIntent.getStringExtra("msgtype"));
		service.setECSerPID(mIntent.getStringExtra("ecserpid"));
		service.setFunctionID(mIntent.getStringExtra("fuctionid"));

		return service;
	}
}
