/*
 * Shows one list of other office message types through a single OfficeNoticeForm, whose own view
 * becomes the whole screen. The title bar, edit button, search box and refresh button are all
 * looked up in that form's view. A search wraps the typed text in a title-or-memo LIKE clause and
 * adds it to the form's existing where clause. Refresh sends a new-message broadcast and waits for
 * the "com.seldenia.message.refresh.after" broadcast to stop the spinner.
 */
package com.seldenia.worktable;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.seldenia.worktable.form.OfficeNoticeForm;

/**
 * 微办公几种其他类型消息
 */
public class WorkTableOtherMsgActivity extends BaseActivity {

	/**
	 * Built once in onCreate and used for the whole activity; freed in finish and onDestroy.
	 */
	private OfficeNoticeForm mCurForm = null;
	private EditText searceditText = null;
	private String mECSERPID;
	private String mECID;
	private String mSIAPPID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mECSERPID = getIntent().getStringExtra("ecserpid");
		mSIAPPID = getIntent().getStringExtra("siappid");
		mECID = getIntent().getStringExtra("ecid");
		// The receiver and ids are set before initView, and initView runs before getView supplies
		// the content view.
		mCurForm = new OfficeNoticeForm(this);
		mCurForm.createReceiver();
		mCurForm.setECID(mECID);
		mCurForm.setSIAPPID(mSIAPPID);
		mCurForm.setECSERPID(mECSERPID);
		mCurForm.initView();
		// Every findViewById below searches the form's view, so this call has to come first.
		this.setContentView(mCurForm.getView());

		

		/**
		 * 标题名字栏
		 */
		String name = getIntent().getStringExtra("name");
		if (name != null) {
			TextView tx = (TextView) findViewById(R.id.textView1);
			// The form is given the same type name that is shown in the title.
			mCurForm.setCurrentTypeName(name);
			tx.setText(name);
		}

		findViewById(R.id.logoimageview).setVisibility(View.GONE);			
		
	
		Button btn2 = (Button) findViewById(R.id.btn_back);
		btn2.setOnClickListener(new View.OnClickListener() {// 返回按钮(这里不一定用Button 可随便用 例如TextView 只要添加监听事件就会有按钮的效果)

					public void onClick(View v) {
						finish();// 将这个界面关闭
					}
				});
		
		
		
		/************* 右侧编辑 ****************/

		Button btn_city = (Button) findViewById(R.id.btn_city);
		btn_city.setVisibility(View.VISIBLE);
		btn_city.setOnClickListener(new View.OnClickListener() {// 右侧编辑
					public void onClick(View v) {
						// Operations open only when the list has at least one message; otherwise a
						// toast says there is none.
						if (mCurForm != null) {
							if (mCurForm.getMsgAdapter() != null
									&& mCurForm.getMsgAdapter().getCount() > 0) {
								if (mCurForm.checkOperation())
									mCurForm.showMsgOperation();
							} else {
								Toast.makeText(WorkTableOtherMsgActivity.this, "当前没有消息", Toast.LENGTH_SHORT).show();
							}
						}
					}
				});
		
		
		/******************** 搜索 ***********************/

		searceditText = (EditText) findViewById(R.id.editText1);
		Button btn = (Button) findViewById(R.id.button1);
		btn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// 双引号加倍转义,避免搜索词破坏查询语句
				String msgTitle = searceditText.getText().toString().trim().replace("\"", "\"\"");
				String filter;
				// A non-empty where clause gets the search joined with "and"; a null or empty one
				// is replaced. Example: where "type=?" and input a"b give type=? and (msgtitle
				// like "%a""b%" or msgmemo like "%a""b%").
				if (mCurForm.getWhere() != null
						&& !mCurForm.getWhere().equals("")) {
					filter = mCurForm.getWhere()+" and (" 
							+ "msgtitle" + " like " + "\"%"+msgTitle +"%\""
							+" or "+ "msgmemo" + " like "+ "\"%"+msgTitle +"%\""+")";
				} else{
					filter = "("+"msgtitle" + " like " + "\"%"+msgTitle +"%\""
							+" or "+ "msgmemo" + " like "+ "\"%"+msgTitle +"%\""+")";
				}
				// The existing where values are passed unchanged, so placeholders already in the
				// where clause keep their arguments.
				mCurForm.filter(filter,
						mCurForm.getWhereValues(), false);
				// The keyboard is hidden after the filter is applied, using the search box's
				// window token.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);//隐藏键盘

				imm.hideSoftInputFromWindow(searceditText.getWindowToken(), 0);
			}
		});
		/******************** 搜索 ***********************/
		
		Button refresh = (Button)findViewById(R.id.refresh);
		refresh.setVisibility(View.VISIBLE);
		refresh.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				refresh();
			}});
		IntentFilter filter = new IntentFilter("com.seldenia.message.refresh.after");
		registerReceiver(refreshReceiver, filter);
	}

	private void refresh()
	{
		// The "isrefresh" extra marks this new-message request as a user refresh.
		Intent getNewMsg = new Intent("com.seldenia.worktable.action.service.newmessage");
		getNewMsg.putExtra("isrefresh", true);
		sendBroadcast(getNewMsg);			
		// The button stays hidden and the spinner stays visible until refreshReceiver calls
		// stopRefresh.
		findViewById(R.id.refresh).setVisibility(View.GONE);
		findViewById(R.id.title_progress).setVisibility(View.VISIBLE);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 4 asks, by broadcast, for the message counts to be recalculated.
		if (resultCode == 4 && mCurForm != null) {
			Intent intent = new Intent("com.seldenia.worktable.action.message.count");
			sendBroadcast(intent);
		}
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
	
	/**
	 * Activity重写结束
	 */
	@Override
	protected void onDestroy() {
		// Clears the form after freeing it, so later code sees no form.
		if (mCurForm != null) {
			mCurForm.free();
			mCurForm = null;
		}
		if(refreshReceiver != null)
		{
			unregisterReceiver(refreshReceiver);
		}
		refreshReceiver = null;
		super.onDestroy();
	}
	
	/**
	 * Receives the refresh-finished broadcast registered at the end of onCreate.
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
