package com.seldenia.worktable.webview;

import android.content.Context;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * 页面加载完成后隐藏进度
 */
public class MyWebChromeClient extends WebChromeClient {

	private Context mContext;
	private View mProgress;

	public MyWebChromeClient(Context aContext, View aProgress) {
		mContext = aContext;
		mProgress = aProgress;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		super.onProgressChanged(view, newProgress);
		if (mProgress != null && newProgress >= 100) {
			mProgress.setVisibility(View.GONE);
		}
	}
}
