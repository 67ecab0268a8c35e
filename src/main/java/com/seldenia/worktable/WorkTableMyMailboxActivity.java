/*
 * Runs a mailbox screen with three bottom tabs: inbox, sent box and search. Each tab change swaps
 * the single child of mMainView. The inbox and sent tabs each build a fresh MailBoxAppForm,
 * configured with the ECID, SIAPPID and ECSERPID intent extras. The search tab instead builds a
 * keyword and date-range form and shows server results in a WebView driven by WebViewAgent. The
 * title-bar refresh button either broadcasts a new-message request or reruns the search, then
 * swaps itself for a progress view until stopRefresh runs. mCurfrm holds the one live form; it is
 * freed when the tab changes and when the activity ends.
 */
package com.seldenia.worktable;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.seldenia.system.common.StringUtil;
import com.seldenia.system.common.tree.TreeNodes;
import com.seldenia.wcity.ui.component.BottomTabBar;
import com.seldenia.wcity.ui.dialog.DateOrTimeDialog;
import com.seldenia.wcity.util.DateUtil;
import com.seldenia.worktable.data.SharedPreferencesHelper;
import com.seldenia.worktable.form.MailBoxAppForm;
import com.seldenia.worktable.model.ModelTask;
import com.seldenia.worktable.service.RevertService;
import com.seldenia.worktable.webview.WebViewAgent;

import java.util.Calendar;

/**
 * 
 * 我的邮箱
 */
public class WorkTableMyMailboxActivity extends BaseActivity{
    
    /**
     * Read from the launching intent in onCreate and passed to every form and to the search
     * request. getStringExtra leaves them null when an extra is absent.
     */
    private String mECID,mSIAPPID,mECSERPID;
    
    //底部tab栏
    private final static int WorkTable_MailboxIncome = 0;
    
    private final static int WorkTable_MailboxSend = 1;
    
    private final static int WorkTable_Search = 2;
    
    /**
     * Tab currently shown. It starts at 0 to match setChecked(0), and it decides what refresh and
     * back do.
     */
    private int tabBarIndex;
    
    private TextView title;
    
    //布局
    private ViewGroup mailBoxIncomeLayout = null;
    
    //布局
    private ViewGroup mailBoxSearchLayout = null;
    
    //自定义主布局
    private ViewGroup mMainView;
    
    //当前表单
    private MailBoxAppForm mCurfrm;
    
    //搜索结果页
    private WebView searchWeb;
    
    /**
     * For each date button, the visible text and the tag are set separately. searchEmail sends the
     * tag, not the text.
     */
    private Button searchBdate,searchEdate;
    
    private EditText searchKey;
    
    //加减按钮
    private Button mailboxsefor_edittext1;
    private Button mailboxsefor_edittext2;
    
    /**
     * Created each time the search tab is built and null before that, which pageBack checks before
     * touching the WebView.
     */
    private WebViewAgent agent;
    
    private static final String INBOX = "inbox";
    private static final String HAIRPIECES = "hairpieces";
    /**
     * Preferences store named contacts; the handler below reads its inbox and hairpieces values.
     */
    SharedPreferencesHelper sp;
    
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.qygzt_my_mailbox);
    mECID = getIntent().getStringExtra("ecid");
    mSIAPPID = getIntent().getStringExtra("siappid");
    mECSERPID = getIntent().getStringExtra("ecserpid");
    String name = getIntent().getStringExtra("name");
    title = (TextView)findViewById(R.id.textView1);
    // With no name extra, the title keeps the layout's own text.
    if (name != null)
    {
    	title.setText(name);
    }
	findViewById(R.id.logoimageview).setVisibility(View.GONE);
	Button btn = (Button) findViewById(R.id.btn_back);
	btn.setOnClickListener(new OnClickListener()
	{
	    @Override
	    public void onClick(View v)
	    {
	        // Back first tries to step back inside the search WebView; the activity closes only
	        // when that does nothing.
	        if (!pageBack())
	        {
	            finish();
	        }
	    }
	});
	
	Button edit = (Button) findViewById(R.id.btn_city);
	edit.setVisibility(View.VISIBLE);
	edit.setOnClickListener(new OnClickListener()
	{
	    @Override
	    public void onClick(View v)
	    {
            // The message-operation menu opens only when a form exists and its adapter holds at
            // least one item, and then only if checkOperation agrees. An empty or missing adapter
            // gives a toast. On the search tab mCurfrm is null, so the click does nothing.
            if ( null != mCurfrm )
            {
                if (null != mCurfrm.getMsgAdapter() && mCurfrm.getMsgAdapter().getCount() > 0)
                {
                    if (mCurfrm.checkOperation())
                    {
                        mCurfrm.showMsgOperation();
                    }
                }
                else{
                	Toast.makeText(WorkTableMyMailboxActivity.this, "当前没有消息。", Toast.LENGTH_SHORT).show();
                }
            }
	        
	    }
	});
	sp = new SharedPreferencesHelper(WorkTableMyMailboxActivity.this, "contacts");
    mMainView = (ViewGroup)findViewById(R.id.mailboxview);
    BottomTabBar tabBar = (BottomTabBar)findViewById(R.id.mail_bottom_bar);
    // Labels come from the array resource and are paired in order with the three icons; this order
    // fixes the meaning of the tab constants.
    tabBar.addBottomTab(R.array.qygzt_mail_classify, new int[]{R.drawable.gzt_icon_sjx,R.drawable.gzt_icon_yfc,R.drawable.search}, R.drawable.bottom_bar_tab_bg);
    // Checked before the listener is attached, so doCheckedChanged is not called here and the
    // first inbox is built directly below.
    tabBar.setChecked(0);
    tabBar.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
    {
        public void onCheckedChanged(RadioGroup group, int index)
        {
            doCheckedChanged(group,index);
        }
    });
    // Builds the first inbox. This mirrors the inbox branch of doCheckedChanged, so a change to
    // one must be matched in the other.
    mailBoxIncomeLayout = (ViewGroup)LayoutInflater.from(this).inflate(R.layout.qygzt_mailboxincomeform, null);
    // -1 is MATCH_PARENT for both width and height.
    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(-1, -1);
    mailBoxIncomeLayout.setLayoutParams(params);
    mMainView.addView(mailBoxIncomeLayout);
    mCurfrm = new MailBoxAppForm(this, "userMsgTable");
    
    ViewGroup.LayoutParams formParams = new ViewGroup.LayoutParams(-1, -1);
    // Only inbox forms create a receiver; the sent form reads from the local database instead.
    mCurfrm.createReceiver();
    mCurfrm.setECID(mECID);
    mCurfrm.setSIAPPID(mSIAPPID);
    mCurfrm.setECSERPID(mECSERPID);
    mCurfrm.setmEnableECSERPID(true);
    mCurfrm.initView();
    mCurfrm.getView().setLayoutParams(formParams);
    mailBoxIncomeLayout.addView(mCurfrm.getView());
    mailBoxIncomeLayout.findViewById(R.id.linearLayout2).setVisibility(View.VISIBLE);
    
    initRefreshMsg();
    // This broadcast marks the end of a message refresh. The receiver is unregistered in
    // onDestroy.
    IntentFilter filter = new IntentFilter("com.seldenia.message.refresh.after");
    registerReceiver(refreshReceiver, filter);
    
  }
  
  /**
   * Restores the refresh button once the refresh-after broadcast arrives.
   */
  BroadcastReceiver refreshReceiver = new BroadcastReceiver()
  {
    @Override
    public void onReceive(Context context, Intent intent)
    {
        stopRefresh();
    }
  };
  
  
    /**
     * Sets up refresh for the mailbox tabs. A click requests new messages unless the search tab is
     * current. Passing 0 to addRule removes the right-edge alignment and zeroes the margin,
     * undoing what initRefresh applies for the search tab.
     */
    private void initRefreshMsg()
    {
        Button refresh = (Button)findViewById(R.id.refresh);
        refresh.setVisibility(View.VISIBLE);
        refresh.setOnClickListener(new OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                // tabBarIndex is read at click time, so the same listener serves both mailbox
                // tabs.
                refresh(tabBarIndex != WorkTable_Search);
            }
        });
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)refresh.getLayoutParams();
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
        layoutParams.rightMargin = 0;
        
        View titleProgress = findViewById(R.id.title_progress);
        RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams)titleProgress.getLayoutParams();
        layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
        layoutParams1.rightMargin = 0;
    }
    
    /**
     * Broadcasts a new-message request flagged isrefresh, or reruns the search. Either way it then
     * hides the refresh button and shows the title progress view. The refresh-after receiver and
     * both search callbacks call stopRefresh, which is expected to reverse this.
     */
    private void refresh(boolean isRefreshMsg)
    {
        if ( isRefreshMsg )
        {
            Intent getNewMsg = 	new Intent("com.seldenia.worktable.action.service.newmessage");		
            getNewMsg.putExtra("isrefresh",  true);
            sendBroadcast(getNewMsg);
        }
        else
        {
            searchEmail();
        }
        findViewById(R.id.refresh).setVisibility(View.GONE);
        findViewById(R.id.title_progress).setVisibility(View.VISIBLE);
    }
    
    /**
     * Replaces child 0 of mMainView with the layout for the chosen tab, so a child must already
     * sit at index 0; each branch adds exactly one. The old form is freed before anything new is
     * built. On the search tab mCurfrm stays null, which makes the operations button and activity
     * results do nothing there.
     */
    private void doCheckedChanged(RadioGroup group,int index){
    	mMainView.removeViewAt(0);

        if ( mCurfrm != null ) 
        {
            mCurfrm.free();
        }
        mCurfrm = null;
        
        // Stored before the branches run, so the refresh listener and pageBack see the new tab.
        tabBarIndex = index;
    	if(index==WorkTable_MailboxIncome){
        	mailBoxIncomeLayout = (ViewGroup)LayoutInflater.from(WorkTableMyMailboxActivity.this).inflate(R.layout.qygzt_mailboxincomeform, null);
        	ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(-1, -1);
        	mailBoxIncomeLayout.setLayoutParams(params);
        	mMainView.addView(mailBoxIncomeLayout);
        	mCurfrm = new MailBoxAppForm(WorkTableMyMailboxActivity.this, "userMsgTable");
        	mCurfrm.createReceiver();
            ViewGroup.LayoutParams formParams = new ViewGroup.LayoutParams(-1, -1);
            mCurfrm.setECID(mECID);
            mCurfrm.setSIAPPID(mSIAPPID);
            mCurfrm.setECSERPID(mECSERPID);
            mCurfrm.setmEnableECSERPID(true);
            mCurfrm.initView();
            mCurfrm.getView().setLayoutParams(formParams);
            mailBoxIncomeLayout.addView(mCurfrm.getView());
            
            findViewById(R.id.btn_city).setVisibility(View.VISIBLE);
            // Only the inbox shows linearLayout2; the sent branch leaves it as the layout defines
            // it.
            mailBoxIncomeLayout.findViewById(R.id.linearLayout2).setVisibility(View.VISIBLE);
            initRefreshMsg();
        }
    	else if(index==WorkTable_MailboxSend){
        	mailBoxIncomeLayout = (ViewGroup)LayoutInflater.from(WorkTableMyMailboxActivity.this).inflate(R.layout.qygzt_mailboxincomeform, null);
        	ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(-1, -1);
        	mailBoxIncomeLayout.setLayoutParams(params);
        	mMainView.addView(mailBoxIncomeLayout);
        	mCurfrm = new MailBoxAppForm(WorkTableMyMailboxActivity.this, "sendBox");
        	// The sent box reads from the local database, keeps only rows whose bak1 is 1 or null,
        	// and creates no receiver.
        	mCurfrm.setDataFromLocalDataBase(true);
            ViewGroup.LayoutParams formParams = new ViewGroup.LayoutParams(-1, -1);
            mCurfrm.setECID(mECID);
            mCurfrm.setSIAPPID(mSIAPPID);
            mCurfrm.setECSERPID(mECSERPID);
            mCurfrm.setmEnableECSERPID(true);
            mCurfrm.setWhere("(bak1=\"1\" or bak1 is null)");
            mCurfrm.initView();
            mCurfrm.getView().setLayoutParams(formParams);
            mailBoxIncomeLayout.addView(mCurfrm.getView());
            
            findViewById(R.id.btn_city).setVisibility(View.VISIBLE);
            initRefreshMsg();
        }
        else if(index==WorkTable_Search){
        	mailBoxSearchLayout =(ViewGroup)LayoutInflater.from(WorkTableMyMailboxActivity.this).inflate(R.layout.qygzt_mailbox_search, null);
        	ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(-1,-1);
        	mMainView.addView(mailBoxSearchLayout,params);
        	// findViewById searches the activity's whole content view, so these ids resolve only
        	// after the search layout is attached above.
        	Button search = (Button)findViewById(R.id.search);
        	searchBdate = (Button)findViewById(R.id.search_begin_date);
        	searchBdate.setOnClickListener(dateTimeListener);
        	// Begin and end dates get their text and tag from DateUtil here. After a pick,
        	// showDateDialog rewrites both.
        	searchBdate.setText(DateUtil.getFormaPreMonthByYMD());
        	searchBdate.setTag(DateUtil.getPreDateByYMDString());
        	
        	searchEdate = (Button)findViewById(R.id.search_end_date);
        	searchEdate.setOnClickListener(dateTimeListener);
        	searchEdate.setText(DateUtil.getFormaTimeByYMD());
        	searchEdate.setTag(DateUtil.getDateByYMDString());
        	
        	searchKey = (EditText)findViewById(R.id.searchKey);
        	ViewGroup mainView = (ViewGroup)findViewById(R.id.mainview);
    		// A new agent is made on every visit to the search tab. Its WebView fills mainview and
    		// receives the search results.
    		agent = new WebViewAgent(WorkTableMyMailboxActivity.this, getIntent(),mainView , null);
    		searchWeb = agent.getWebView();
    		searchWeb.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
    		searchWeb.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
    		mainView.addView(searchWeb);
    		search.setOnClickListener(searchListener);
    		// Toggles the date-range panel: it slides in from the left when shown and hides
    		// without animation.
    		findViewById(R.id.show_time).setOnClickListener(new OnClickListener()
    		{
    			
    			@Override
    			public void onClick(View v)
    			{
    				RelativeLayout dateTime = (RelativeLayout) findViewById(R.id.date_time);
    				if(dateTime.getVisibility()==View.GONE){
    					Animation in = AnimationUtils.loadAnimation(WorkTableMyMailboxActivity.this, R.anim.push_left_in);
    					dateTime.setAnimation(in);
						dateTime.setVisibility(View.VISIBLE);
    				}else{
    					dateTime.setVisibility(View.GONE);
    				}
    				
    			}
    		});
    		// Hidden because the search tab has no message form for operations.
    		findViewById(R.id.btn_city).setVisibility(View.GONE);
    		
    		initRefresh();
        	
        }
    	
    }
    
    /**
     * Search-tab version of the refresh setup. Passing -1 to addRule pins the refresh button and
     * the progress view to the parent's right edge with a 10-pixel margin, and a click reruns the
     * search.
     */
    private void initRefresh()
    {
        Button refresh = (Button)findViewById(R.id.refresh);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)refresh.getLayoutParams();
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
        layoutParams.rightMargin = 10;
        refresh.setVisibility(View.VISIBLE);
        refresh.setOnClickListener(new OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                refresh(false);
            }
        });
        
        View titleProgress = findViewById(R.id.title_progress);
        RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams)titleProgress.getLayoutParams();
        layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
        layoutParams1.rightMargin = 10;
    }
    
    private boolean pageBack()
    {
        boolean backed = false;
        // Short-circuit order matters: searchWeb is read only when agent is non-null, and both are
        // assigned together when the search tab is built.
        if (tabBarIndex == WorkTable_Search && null != agent && searchWeb.canGoBack())
        {
            agent.back();
            backed = true;
        }
        return backed;
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The back key is consumed when the WebView stepped back. Otherwise finish is called and
        // the event still reaches the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            if (pageBack())
            {
                return true;
            }
            else
            {
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Needs the search tab to be built, since it reads searchKey, both date tags and agent. It
     * opens the progress view and builds an emailsearchreq XML body: query type 0, the keyword
     * encoded by StringUtil, and the begin and end tags as start and end time. It then sends the
     * body through a RevertService run by a ModelTask.
     */
    private void searchEmail(){
    	showProgress();
    	StringBuffer msgData = new StringBuffer("<emailsearchreq>");
    	msgData.append("<qrytype>").append("0").append("</qrytype>")
    		.append("<searchcvt>").append(StringUtil.encodeString(searchKey.getText().toString())).append("</searchcvt>").append("<starttime>").append((String)searchBdate.getTag()).append("</starttime>")
    		.append("<endtime>").append((String)searchEdate.getTag()).append("</endtime>");
    	msgData.append("</emailsearchreq>");
		final ModelTask task = new ModelTask();
		RevertService service = new RevertService(WorkTableMyMailboxActivity.this, "http://203.0.113.78:8087/tuip/portalAgent") {

			// Both callbacks clear refresh and progress state first, so the title bar recovers
			// whatever the outcome.
			@Override
			protected void doOnModelError() {
				stopRefresh();
				dismissProgress();
				Toast.makeText(WorkTableMyMailboxActivity.this, "搜索失败，请重试！", Toast.LENGTH_LONG).show();
			}

			@Override
			protected void doOnModelResult(byte[] data) {
				stopRefresh();
				dismissProgress();
				try {
					TreeNodes nodes = new TreeNodes();
					nodes.Byte2Nodes(data);
					
					String code = nodes.getTreeNode("ecity.result.rspcode");
					// Code 0 and every code other than the session codes load the returned msgdata
					// into the agent under getCacheName(). Only 8 and 3208 differ, sending the
					// user to log in again.
					if("0".equals(code)){
						String msgData = nodes.getTreeNode("ecity.svccont.msgcvnt.msgdata");
						agent.loadDataCacheToHistory(getCacheName(), msgData);
					}else if("8".equals(code) || "3208".equals(code)){//会话过期，重新登录
						agent.reLogin();
					}else{
						String msgData = nodes.getTreeNode("ecity.svccont.msgcvnt.msgdata");
						agent.loadDataCacheToHistory(getCacheName(), msgData);
					}
				} catch (Exception e) {
					Toast.makeText(WorkTableMyMailboxActivity.this, "搜索失败，请重试！", Toast.LENGTH_LONG).show();
				}
			}
		};
		
		// Header fields for the request. The body type and message type are fixed literals passed
		// as they are.
		service.setECID(mECID);
		service.setBodyType("0");
		service.setMsgType("050");
		service.setSIAppID(mSIAPPID);
		service.setECSerPID(mECSERPID);
		service.setMsgName("emailsearch");
		service.setFunctionID("emailsearch");
		service.setMsgData(
				msgData.toString());
		task.setModelTaskEvent(service);
		// The agent receives the task and service before execution starts.
		agent.setTask(task,service);
		task.execute(service);
	
    }

    /**
     * Opens a date dialog preset to today, or to one month earlier for the begin button.
     * Calendar.add rolls the year back when needed, so January becomes December of the previous
     * year.
     */
    private void showDateDialog(final Button dates){
		LinearLayout mainnumViewnv = (LinearLayout) LayoutInflater.from(WorkTableMyMailboxActivity.this).inflate(R.layout.qygzt_date, null);
		final DateOrTimeDialog date = new DateOrTimeDialog(WorkTableMyMailboxActivity.this, mainnumViewnv);

		Calendar calendar=Calendar.getInstance();
		if (dates.getId()==R.id.search_begin_date)
		{
			calendar.add(Calendar.MONTH, -1);
		}
        int year = calendar.get(Calendar.YEAR);
        // Calendar months are zero-based, which is the form DatePicker.init expects.
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
		 final DatePicker datePicker = getDate(mainnumViewnv,year,month,day);
		date.setConfirmButton("确认", new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				String year = String.valueOf(datePicker.getYear());
				String month = null;
				// The picker month is zero-based, so 1 is added and single digits are zero-padded.
				// Picker month 2 gives 03, and 10 gives 11. Days are padded the same way, so 7
				// gives 07.
				if(datePicker.getMonth()+1<=9){
					month = "0" + String.valueOf(datePicker.getMonth()+1) ;
				}else{
					month = String.valueOf(datePicker.getMonth()+1) ;
				}
				String day = null;
				if(datePicker.getDayOfMonth()<=9){
					day = "0" + String.valueOf(datePicker.getDayOfMonth()) ;
				}else{
					day = String.valueOf(datePicker.getDayOfMonth()) ;
				}
				
				// Text takes a dashed form and the tag the eight digits without separators. A pick
				// of the seventh of March gives text YYYY-03-07 and tag YYYY0307; searchEmail
				// sends the tag.
				String dateString = year + "-" + month + "-" + day;
				dates.setText(dateString);
				dates.setTag(year + month + day);
				date.hidenInput();
				date.dismiss();
			
			}
		});
		date.setCancelButton("取消", new OnClickListener() {

			@Override
			public void onClick(View v) {
				date.hidenInput();
				date.dismiss();
			}
		});
		date.show();
	}
	/**
	 * Shows a 24-hour time dialog; confirming writes hours and minutes, joined by a colon, onto
	 * the given button.
	 */
	private void showTimeDialog(final Button times) {
		LinearLayout mainnumViewnv = (LinearLayout) LayoutInflater
				.from(WorkTableMyMailboxActivity.this).inflate(R.layout.qygzt_time, null);
		final DateOrTimeDialog time = new DateOrTimeDialog(WorkTableMyMailboxActivity.this, mainnumViewnv);
		final TimePicker timePicker;
			
		timePicker = getTime(mainnumViewnv);
		time.setConfirmButton("确认", new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Reading the picker is posted to the main thread, and clearFocus runs before hour
				// and minute are read. The dialog is dismissed right away, without waiting for the
				// posted task.
				final Handler hd1 = new Handler(); 
				hd1.post(new Runnable(){
						@Override
						public void run() {
							timePicker.clearFocus();
							String hour = null;
							// Pads single digits: hour 7 gives 07, while minute 30 stays 30.
							if( timePicker.getCurrentHour() <= 9 ){
								hour = "0" + timePicker.getCurrentHour();
							}else{
								hour = String.valueOf(timePicker.getCurrentHour());
							}
							String minute = null;
							if( timePicker.getCurrentMinute().intValue() <= 9 ){
								minute = "0" + timePicker.getCurrentMinute();
							}else{
								minute = String.valueOf(timePicker.getCurrentMinute());
							}
							String timeString = hour + ":" + minute;
							times.setText(timeString);
						}
				});
				time.hidenInput();
				time.dismiss();
			}
		});
		time.setCancelButton("取消", new OnClickListener() {

			@Override
			public void onClick(View v) {
				time.hidenInput();
				time.dismiss();
			}
		});
		time.show();	
	}
	/**
	 * Finds the datepicker in the inflated view and sets its initial date, with no change
	 * listener.
	 */
	public DatePicker getDate(View timeView, int year, int month, int day) {
		DatePicker datePickers = (DatePicker) timeView.findViewById(R.id.datepicker);
		datePickers.init(year, month, day, null);
		return datePickers;
	}
	public TimePicker getTime(View timeView) {
		TimePicker timePicker = (TimePicker)timeView.findViewById(R.id.timepicker);
		timePicker.setIs24HourView(true);
		return timePicker;
	}
	
	private OnClickListener searchListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			searchEmail();
		}
	};
	
    /**
     * Handles only the two date buttons; any other id falls through without action.
     */
    private 	OnClickListener dateTimeListener = new OnClickListener()
    {
      public void onClick(View view)
      {
	      Button dateOrTime = (Button)view;
	      switch (view.getId())
	      {
	      case R.id.search_begin_date:
	      case R.id.search_end_date:
	    	  showDateDialog(dateOrTime);
	    	  break;
	      }
      }
    };
    
    /**
     * Message codes: 0 copies the stored inbox and hairpieces values into the two fields, but only
     * when both exist. Codes 1 and 2 step the first field up or down, and 3 and 4 the second, each
     * kept within 1 to 31. For example, a field at 31 with code 1 computes 32 and leaves the text
     * unchanged.
     */
    Handler hd = new Handler()
    {
      public void handleMessage(Message msg)
      {
        // Overwritten in each numeric case before use; the initial 1 matters only as a
        // placeholder.
        int count = 1;
        switch (msg.what)
        {
        case 0: 
          String inbox = sp.getValue("inbox");
          String hairpieces = sp.getValue("hairpieces");
          if ((inbox!=null) && (hairpieces!= null)) {
            mailboxsefor_edittext1.setText(inbox);
            mailboxsefor_edittext2.setText(hairpieces);
          }
          break;
        case 1: 
          count = Integer.parseInt(mailboxsefor_edittext1.getText().toString()) + 1;
          if (count <= 31) {
            mailboxsefor_edittext1.setText(count + "");
          }
          break;
        case 2: 
          count = Integer.parseInt(mailboxsefor_edittext1.getText().toString()) - 1;
          if (count >= 1) {
            mailboxsefor_edittext1.setText(count + "");
          }
          break;
        case 3: 
            count = Integer.parseInt(mailboxsefor_edittext2.getText().toString()) + 1;
            if (count <= 31) {
              mailboxsefor_edittext2.setText(count + "");
            }
            break;
          case 4: 
             count = Integer.parseInt(mailboxsefor_edittext2.getText().toString()) - 1;
            if (count >= 1) {
              mailboxsefor_edittext2.setText(count + "");
            }
            break;
        default: 
          break;
        }
      };
    };
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 1 reloads the current form, and result 2 deletes the message whose id is in the
        // msgid extra. Both are skipped on the search tab, where mCurfrm is null.
        if (resultCode == 1)
        {
            //刷新页面
            if (mCurfrm != null)
            {
                mCurfrm.fresh();
            }
        }
        else if (resultCode == 2)
        {
            if (mCurfrm != null)
            {
                mCurfrm.delete(data.getStringExtra("msgid"));
            }
        }
    }
    
    @Override
    public void finish()
    {
        // Frees the form as soon as finish is requested. onDestroy also releases it and clears the
        // reference.
        super.finish();
        if (mCurfrm != null)
        {
            mCurfrm.free();
        }
    }
    
    @Override
    protected void onDestroy()
    {
        // Releases the form, then unregisters the receiver registered in onCreate. Nulling it lets
        // the check above skip unregistering a second time.
        if (mCurfrm != null)
        {
            mCurfrm.free();
            mCurfrm = null;
        }
        if (refreshReceiver != null)
        {
            unregisterReceiver(refreshReceiver);
        }
        refreshReceiver = null;
        super.onDestroy();
    }
}
