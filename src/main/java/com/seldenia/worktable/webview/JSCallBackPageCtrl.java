/*
 * Gives page scripts control over leaving the activity and over moving through the history of the
 * WebView held by WebViewAgent.
 */
package com.seldenia.worktable.webview;

import android.app.Activity;
import android.content.Context;

/**
 * 
 * 案件js回调，主要用与是否刷新页面和activity的退出<br>
 * 
 */
public class JSCallBackPageCtrl {

	private Context mContext;
	private WebViewAgent mWebView;

	public JSCallBackPageCtrl(Context context, WebViewAgent webView) {
		mContext = context;
		mWebView = webView;
	}

	public void exit() {

		Activity activity = (Activity) mContext;

		// Action -1 leaves the result code untouched. Otherwise the action becomes the result,
		// with 3 and 10 mapped to 1.
		if (mWebView.getAction() != -1) {
			activity.setResult(mWebView.getAction());
			// 动作为3或10时，强制返回1
			if (mWebView.getAction() == 3
					|| mWebView.getAction() == 10) {
				activity.setResult(1);
			}
		}

		activity.finish();
	}

	/**
	 * 后退一页
	 * 
	 * @return 返回的错误码，还没有想好
	 */
	public int backword(final int step, String callBackPageJS) {
		// Both directions pass step through unchanged, so its sign alone picks the direction.
		return goBackOrForword(step, callBackPageJS);
	}

	/**
	 * 前进一页
	 * 
	 * @return 返回的错误码，还没有想好
	 */
	public int forword(final int step, String callBackPageJS) {
		return goBackOrForword(step, callBackPageJS);
	}

	/**
	 * 实现前进和后退的逻辑
	 * 
	 * @param step
	 *            前进或是后退的步数
	 * @param callBackPageJS
	 *            执行的js方法
	 * @return 返回的错误码，还没有想好
	 */
	public int goBackOrForword(final int step, String callBackPageJS) {

		// Stays 1 when there is no WebView or the step cannot be taken. 0 means navigation was
		// started and the optional callback was invoked with no arguments.
		int code = 1;// 返回码

		if (mWebView != null && mWebView.getWebView() != null) {
			if (mWebView.getWebView().canGoBackOrForward(step)) {
				mWebView.getWebView().goBackOrForward(step);
				code = 0;
				if (callBackPageJS != null && !"".equals(callBackPageJS))
					mWebView.getWebView().loadUrl("javascript:" + callBackPageJS + "()");
			}
		}

		return code;
	}
}
