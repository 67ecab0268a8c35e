/*
 * Shows OA messages in three tabs (pending, done and created by me), each backed by an
 * OfficeDocForm whose view sits in mMainView. The ecserpid, siappid and ecid intent extras are
 * read once and passed to every form that is built. Switching tabs frees the current form and
 * builds a new one for the chosen index. onScroll slides the tab highlight under the focused tab.
 * A refresh request hides the refresh button and shows the title progress indicator until the
 * "com.seldenia.message.refresh.after" broadcast arrives and calls stopRefresh.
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
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.seldenia.wcity.ui.component.TopTabBar;
import com.seldenia.wcity.ui.listener.TabBarFocusScrollListener;
import com.seldenia.worktable.form.MessageListDBForm;
import com.seldenia.worktable.form.OfficeDocForm;

/**
 * OA消息处理
 */
public class WorkTableOfficeDocActivity extends BaseActivity implements
		TabBarFocusScrollListener {

	/**
	 * Holds only the current form's view, always at child 0, so a tab switch can replace it with
	 * removeViewAt(0).
	 */
	private ViewGroup mMainView = null;
	/**
	 * Highlight view that onScroll resizes and slides under the focused tab.
	 */
	private View mTabScrollView = null;
	private TopTabBar mTopTabBar = null;
	/**
	 * Form for the visible tab; it is swapped on each tab change and freed in finish and
	 * onDestroy.
	 */
	private MessageListDBForm mCurForm = null;
	/**
	 * Set from intent extras in onCreate and copied into each new form before its view is built.
	 */
	private String mECSERPID;
	private String mECID;
	private String mSIAPPID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.qyzgt_officedoc);
		/**
		 * 标题名字栏
		 */
		String name = getIntent().getStringExtra("name");
		// The title keeps its layout text when the caller passes no "name" extra.
		if (name != null) {
			TextView tx = (TextView) findViewById(R.id.textView1);
			tx.setText(name);
		}

		findViewById(R.id.logoimageview).setVisibility(View.GONE);

		Button btn2 = (Button) findViewById(R.id.btn_back);
		btn2.setOnClickListener(new View.OnClickListener() {// 返回按钮(这里不一定用Button 可随便用 例如TextView 只要添加监听事件就会有按钮的效果)

					public void onClick(View v) {
						finish();// 将这个界面关闭
					}
				});

		mECSERPID = getIntent().getStringExtra("ecserpid");
		mECID = getIntent().getStringExtra("ecid");
		mSIAPPID = getIntent().getStringExtra("siappid");
		/**
		 * 主内容布局
		 */
		mMainView = (ViewGroup) this.findViewById(R.id.mainview);
		mTabScrollView = this.findViewById(R.id.top_animation);
		/**
		 * redio按钮实现
		 */
		mTopTabBar = (TopTabBar) this.findViewById(R.id.top_bar);
		// Registering the scroll listener before adding tabs lets the tab bar call onScroll as
		// soon as tabs exist.
		mTopTabBar.setTabBarFocusScrollListener(this);
		/**
		 * 三个按钮
		 */
		mTopTabBar.addTopTab(
				new String[] { "待办工作", "已办工作", "我的创建" },
				R.drawable.app_nav_tab_bg);

		mTopTabBar.isGesture = true;
		mTopTabBar.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {// 监听事件

					public void onCheckedChanged(RadioGroup group, int checkedId) {
						doCheckedChanged(group, checkedId);
					}
				});

		/**
		 * 初始显示第一个标签页
		 */
		OfficeDocForm mf = new OfficeDocForm(this, 0);
		// The receiver and the three ids are set before initView, the same order doCheckedChanged
		// follows for later tabs.
		mf.createReceiver();
		mf.setECSERPID(mECSERPID);
		mf.setSIAPPID(mSIAPPID);
		mf.setECID(mECID);
		mMainView.addView(mf.initView());
		mCurForm = mf;
		// Index 0 matches the first tab, so a check event for tab 0 does not rebuild this form.
		mCurForm.setIndex(0);
		



		/************* 右侧编辑 ****************/
		Button btn_city = (Button) findViewById(R.id.btn_city);
		btn_city.setVisibility(View.VISIBLE);
		btn_city.setOnClickListener(new View.OnClickListener() {// 右侧编辑

					public void onClick(View v) {
						// Operations open only when the current form's adapter has at least one
						// message; an empty or missing adapter shows a toast instead.
						if (mCurForm != null) {// 这里我判断了是不是有消息,如果不是则不能编辑
							if (mCurForm.getMsgAdapter() != null
									&& mCurForm.getMsgAdapter().getCount() > 0) {
								// checkOperation lets the form refuse the menu even when messages
								// exist.
								if (mCurForm.checkOperation())
									mCurForm.showMsgOperation();
							} else {
								Toast.makeText(WorkTableOfficeDocActivity.this, "当前没有消息", Toast.LENGTH_SHORT).show();
							}
						}
					}
				});
		
		Button refresh = (Button)findViewById(R.id.refresh);
		refresh.setVisibility(View.VISIBLE);
		refresh.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				refresh();
			}});
		// The receiver is registered last, after the views it touches through stopRefresh exist,
		// and is unregistered in onDestroy.
		IntentFilter filter = new IntentFilter("com.seldenia.message.refresh.after");
		registerReceiver(refreshReceiver, filter);
	}
	private void refresh()
	{
		// Hands the enterprise and app ids to the inherited refreshRequest, then swaps the button
		// for the progress spinner until refreshReceiver fires.
		refreshRequest(this.mECSERPID, this.mSIAPPID);
		findViewById(R.id.refresh).setVisibility(View.GONE);
		findViewById(R.id.title_progress).setVisibility(View.VISIBLE);
	}

	/**
	 * The checked id is used directly as the tab index 0 to 2.
	 */
	private void doCheckedChanged(RadioGroup group, int checkedId) {
		// Example: on tab 0, tapping tab 2 removes the old view, frees the old form and builds
		// OfficeDocForm(this, 2); tapping tab 0 again skips the rebuild and only resets the index.
		if (mCurForm.getIndex() != checkedId) {// 判断当前页面是不是需要显示的页面
			// The old view is removed before the old form is freed.
			mMainView.removeViewAt(0);
			mCurForm.free();
			mCurForm = null;
			if (checkedId == 0) {
				mCurForm = new OfficeDocForm(this, 0);
				mCurForm.createReceiver();
			} else if (checkedId == 1) {
				mCurForm = new OfficeDocForm(this, 1);
				mCurForm.createReceiver();
			} else if (checkedId == 2) {
				mCurForm = new OfficeDocForm(this, 2);
				mCurForm.createReceiver();
			} 
			// A new form gets the same ids the first form got, before initView builds its view.
			mCurForm.setECID(mECID);
			mCurForm.setSIAPPID(mSIAPPID);
			mCurForm.setECSERPID(mECSERPID);
			mMainView.addView(mCurForm.initView());
		}
		mCurForm.setIndex(checkedId);
	}

	/************* 滑动菜单效果 ****************/
	public void onScroll(final RadioButton aFocusView, int aWidth, int aHeight,
			int aXfrom, int aXto,
			final TabBarFocusScrollListener aTabBarFocusScrollListener) {
		// The highlight takes the focused tab's width and height and stays vertically centred.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				aWidth, aHeight);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, R.id.top_animation);
		mTabScrollView.setLayoutParams(layoutParams);
		// Slides horizontally only; for example, aXfrom 0 and aXto 240 moves it 240 pixels right
		// over 100 ms.
		TranslateAnimation animation = new TranslateAnimation(aXfrom, aXto, 0,
				0);
		animation.setStartTime(0);
		animation.setDuration(100);
		// When the slide ends, the given listener is called with the focused tab and zero sizes
		// and offsets.
		animation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationEnd(Animation animation) {
				aTabBarFocusScrollListener.onScroll(aFocusView, 0, 0, 0, 0,
						null);
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationStart(Animation animation) {
			}
		});
		mTabScrollView.startAnimation(animation);
	}

	/**
	 * Activity重写结束
	 */
	@Override
	public void finish() {
		super.finish();
		if (mCurForm != null)
			mCurForm.free();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 1 from a started activity makes the current form reload its list.
		if (resultCode == 1 && mCurForm != null) {
			((OfficeDocForm) mCurForm).update();
		}
	}

	/**
	 * Activity重写结束
	 */
	@Override
	protected void onDestroy() {
		// Frees the form and clears the field, so later code sees no form.
		if (mCurForm != null) {
			mCurForm.free();
			mCurForm = null;
		}
		if(refreshReceiver != null)
		{
			unregisterReceiver(refreshReceiver);
		}
		// Nulling the field after unregistering keeps a second onDestroy pass from unregistering
		// again.
		refreshReceiver = null;
		super.onDestroy();
	}

	/**
	 * Created with the activity, so it is non-null when onCreate registers it.
	 */
	BroadcastReceiver refreshReceiver = new BroadcastReceiver()
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			stopRefresh();		
		}
		
	};
}
