/*
 * Shows the messages of one application inside an OtherMessageForm added to the main view; the
 * app_name and siappid intent extras name that application. Refreshing is a broadcast round trip.
 * refresh sends the new-message action with isrefresh set and replaces the refresh button with a
 * progress indicator. When the refresh-after broadcast arrives, mReceiver notifies the form and
 * restores both views. isFinish, set in finish and onDestroy, makes the receiver ignore broadcasts
 * once the screen is closing. onScroll slides the tab focus view and reports to the given listener
 * when the slide ends.
 */
package com.seldenia.worktable;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.seldenia.wcity.ui.listener.TabBarFocusScrollListener;
import com.seldenia.worktable.form.MessageListDBForm;
import com.seldenia.worktable.form.OtherMessageForm;

/**
 * 按应用展现的消息列表
 */
public class MsgListForAppActivity extends BaseActivity {

	/**
	 * 主界面
	 */
	private ViewGroup mMainView;

	/**
	 * 当前窗体
	 */
	private MessageListDBForm mCurForm;

	/**
	 * Tab滚动view
	 */
	private View mTabScrollView;
	/**
	 * 用于判断界面是否已结束
	 */
	private boolean isFinish;

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		initView();
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		setContentView(R.layout.msg_list_for_app);
		View logo = findViewById(R.id.logoimageview);
		logo.setVisibility(View.GONE);
		// The same app name is used both as the screen title and as the form's type name.
		String appName = getIntent().getStringExtra("app_name");
		((TextView) findViewById(R.id.textView1)).setText(appName);

		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mMainView = (ViewGroup) findViewById(R.id.mainview);
		mTabScrollView = findViewById(R.id.top_animation);

		Button edit = (Button) findViewById(R.id.btn_city);
		edit.setVisibility(View.VISIBLE);
		edit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mCurForm != null)
				{
					// The operation menu opens only when the form's adapter has at least one
					// message and checkOperation allows it; an empty or missing adapter shows a
					// notice instead.
					if (mCurForm.getMsgAdapter() != null && mCurForm.getMsgAdapter().getCount() > 0){
						if (mCurForm.checkOperation()) {
							mCurForm.showMsgOperation();
						}
					}else{
						Toast.makeText(MsgListForAppActivity.this, "当前没有消息", Toast.LENGTH_SHORT).show();
						
					}
					

				}
			}
		});
		Button refresh = (Button) findViewById(R.id.refresh);
		refresh.setVisibility(View.VISIBLE);
		refresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refresh();
			}
		});
		// 注册刷新完成广播
		IntentFilter upIntentFilter = new IntentFilter("com.seldenia.message.refresh.after");
		// mReceiver is set by a field initializer, so it already exists when this runs during
		// onCreate.
		registerReceiver(mReceiver, upIntentFilter);
		// The siappid extra selects which application's messages the form loads.
		mCurForm = new OtherMessageForm(this, getIntent().getStringExtra("siappid"));
		mCurForm.setCurrentTypeName(appName);
		mMainView.addView(mCurForm.initView());
	}

	/**
	 * 刷新消息
	 */
	private void refresh() {
		// 发送获取消息广播
		Intent getNewMsg = new Intent("com.seldenia.worktable.action.service.newmessage");
		getNewMsg.putExtra("isrefresh", true);
		sendBroadcast(getNewMsg);
		// The button stays hidden until mReceiver sees the refresh-after broadcast, so it cannot
		// be tapped again while a refresh is running.
		findViewById(R.id.refresh).setVisibility(View.GONE);
		findViewById(R.id.title_progress).setVisibility(View.VISIBLE);
	}

	/**
	 * Tab焦点滚动动画
	 * @param aFocusView 当前按钮
	 * @param aWidth 宽
	 * @param aHeight 高
	 * @param aXfrom x开始位置
	 * @param aXto x结束位置
	 * @param aTabBarFocusScrollListener 事件
	 */
	public void onScroll(final RadioButton aFocusView, int aWidth, int aHeight, int aXfrom, int aXto,
						 final TabBarFocusScrollListener aTabBarFocusScrollListener) {

		// The focus view is resized to the given width and height before it slides.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(aWidth, aHeight);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, R.id.top_animation);
		mTabScrollView.setLayoutParams(layoutParams);

		// Only x moves, from aXfrom to aXto, over 100 ms.
		TranslateAnimation animation = new TranslateAnimation(aXfrom, aXto, 0, 0);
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
				// The listener is called with zeros and null, so the only useful value it gets is
				// the focused button.
				aTabBarFocusScrollListener.onScroll(aFocusView, 0, 0, 0, 0, null);
			}
		});

		mTabScrollView.startAnimation(animation);

	}

	/**
	 * 界面返回结果处理
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RESULT_OK from a child screen is passed up and closes this screen too, while result code
		// 4 reloads the form and keeps this screen open.
		if (resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
		if (resultCode == 4){
			mCurForm.fresh();
		}
	}

	/**
	 * 消息刷新完成广播接收器
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context c, Intent intent) {
			// Broadcasts that arrive after finish or onDestroy are dropped, so the views of a
			// closing screen are not touched.
			if(!isFinish){
				String action = intent.getAction();
				if( "com.seldenia.message.refresh.after".equals(action)) {
					if (mCurForm != null) {
						mCurForm.onRefreshComplete();
					}

					// Each view is looked up and null-checked before its visibility is changed.
					if (findViewById(R.id.refresh) != null) {
						findViewById(R.id.refresh).setVisibility(View.VISIBLE);
					}

					if (findViewById(R.id.title_progress) != null) {
						findViewById(R.id.title_progress).setVisibility(View.GONE);
					}
				}
			}
		}
	};

	@Override
	public void finish() {
		// The flag is set before super.finish so that mReceiver stops updating views while the
		// activity closes.
		isFinish = true;
		super.finish();
	}

	@Override
	public void onDestroy() {
		isFinish = true;
		super.onDestroy();
	}
}
