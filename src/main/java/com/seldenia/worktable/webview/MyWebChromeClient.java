package com.seldenia.worktable.webview;

import android.content.Context;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.seldenia.wcity.ui.dialog.AlertDialog;
import com.seldenia.wcity.ui.dialog.ConfirmDialog;
import com.seldenia.worktable.R;

/**
 * 页面加载进度及js的alert/confirm用客户端自己的对话框显示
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

	@Override
	public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
		final AlertDialog dialog = new AlertDialog(mContext);
		dialog.setIcon(R.drawable.dialog_icon_warn).setTitle("提示")
				.setMessage(new CharSequence[] { message })
				.setConfirmButton("确定", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						result.confirm();
					}
				});
		dialog.setCancelable(false);
		return true;
	}

	@Override
	public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
		final ConfirmDialog dialog = new ConfirmDialog(mContext);
		dialog.setIcon(R.drawable.dialog_icon_warn).setTitle("提示")
				.setMessage(new CharSequence[] { message })
				.setConfirmButton("确定", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						result.confirm();
					}
				})
				.setCancelButton("取消", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						result.cancel();
					}
				});
		dialog.setCancelable(false);
		return true;
	}
}
