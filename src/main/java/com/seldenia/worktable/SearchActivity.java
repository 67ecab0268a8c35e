/*
 * Runs a search screen where a typed keyword is offered as four category buttons: contacts,
 * official documents, email and apps. Each text change fires the TextWatcher, which drops any
 * contact web page and calls chanageSearchKey to relabel the buttons. A tap on a category goes
 * through the shared onClick listener to searchContace, searchDoc, searchEmail or searchApp, and
 * the result replaces the first child of the container. Email and document searches pass a SQL
 * where clause to a new OtherMessageForm, app search queries DBHelper into a list, and contact
 * search runs a ModelTask whose reply builds a WebViewAgent. Each search calls saveHistory, and
 * showSearchKeyHistory later splits those semicolon-joined keys back into the history list.
 */
package com.seldenia.worktable;

import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.seldenia.system.common.tree.TreeNodes;
import com.seldenia.wcity.util.SharedPreUtil;
import com.seldenia.worktable.data.AppBean;
import com.seldenia.worktable.data.ImageCache;
import com.seldenia.worktable.db.DBHelper;
import com.seldenia.worktable.form.OtherMessageForm;
import com.seldenia.worktable.model.IModelTaskEvent;
import com.seldenia.worktable.model.ModelTask;
import com.seldenia.worktable.service.SearchContactService;
import com.seldenia.worktable.webview.WebViewAgent;

import java.util.ArrayList;

public class SearchActivity extends BaseActivity{

	private EditText searchKey;
	private ListView searchHistoryView;
	private ScrollView searchClassfyView;
	private View historyView;
	/**
	 * Non-null only while a contact search result is held. onModelResult sets it and
	 * afterTextChanged clears it; btn_back and refresh both branch on it.
	 */
	private WebViewAgent webAgent;
	/**
	 * These four category buttons are looked up lazily in chanageSearchKey, so they stay null
	 * until a non-empty key is first entered.
	 */
	private Button searchContact;
	private Button searchDoc;
	private Button searchApp;
	private Button searchEmail;
	private RelativeLayout progress;
	private ViewGroup container;
	/**
	 * Kept so the previous form can be released with free() before searchEmail or searchDoc build
	 * a new one.
	 */
	private OtherMessageForm msgForm;//邮件相关界面
	
	@Override                                                 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);	
		
		container = (ViewGroup)findViewById(R.id.container);
		
		((TextView)findViewById(R.id.textView1)).setText("搜索");
		findViewById(R.id.logoimageview).setVisibility(View.GONE);
		
		// btn_back and searchKey share the onClick listener below; the category buttons get the
		// same listener later, in chanageSearchKey.
		findViewById(R.id.btn_back).setOnClickListener(onClick);
		//搜索框
		searchKey = (EditText)findViewById(R.id.searchKey);
		//搜索框事件绑定
		searchKey.setOnClickListener(onClick);
		searchKey.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// Runs before every edit, including the setText calls made by onEdit, history item
				// clicks and clearSearchKey.
				showSearchClassfy();//搜索框文字改变时，显示搜索分类列表
			}
			
			@Override
			public void afterTextChanged(Editable e) {
				// Any edit hides the history; if the edit leaves the text empty, chanageSearchKey
				// then hides the category view as well.
				historyView.setVisibility(View.GONE);
				searchClassfyView.setVisibility(View.VISIBLE);	
				//更换搜索关键字时，清空上一个webview
				if(webAgent != null){
					if(container.indexOfChild(webAgent.getWebView()) != -1){
						container.removeView(webAgent.getWebView());					
					}
					webAgent = null;
				}
				chanageSearchKey(e.toString());
			}
		});
		// These views are assigned after the watcher is registered but before
		// showSearchKeyHistory, which needs them; the watcher only runs on later edits.
		historyView = findViewById(R.id.history);
		progress = (RelativeLayout)findViewById(R.id.progress);
		searchHistoryView = (ListView)findViewById(R.id.history_list);
		searchClassfyView = (ScrollView)findViewById(R.id.search_classfy);
		
		//渲染历史记录列表
		showSearchKeyHistory();
	}
	
	/**
	 * 搜索历史清空事件处理
	 * @param v
	 */
	public void onClearHistory(View v){
		SharedPreUtil.remove(this, "search_keys");//清空搜索记录
		// The history list only has an adapter if showSearchKeyHistory found stored keys, hence
		// the null check.
		if(searchHistoryView.getAdapter() != null){
			((HistoryAdapter) searchHistoryView.getAdapter()).setKeys(null);//重置列表显示
		}
		historyView.setVisibility(View.GONE);
		Toast.makeText(this, "搜索记录已经清空", Toast.LENGTH_SHORT).show(); //提示
	}
	
	/**
	 * 编辑搜索关键字
	 * @param v
	 */
	public void onEdit(View v){
		// When present, v's tag is a past key, such as the one HistoryAdapter.getView puts on the
		// act view; setText fires the watcher, which relabels the category buttons.
		searchKey.requestFocus();
		if(v.getTag() != null){
			searchKey.setText((String)v.getTag());			
		}
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
		imm.showSoftInput(searchKey, InputMethodManager.SHOW_FORCED);  		
	}
	
	//搜索框事件绑定
	private View.OnClickListener onClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Category cases return right after their search. searchKey and btn_back break out to
			// the tail below, and unknown ids return without reaching it.
			switch(v.getId()){
			case R.id.searchKey:
				break;
			case R.id.search_contact:
				closeInputMethod();
				searchContace();
				return;
				//搜索邮件
			case R.id.search_email:
				closeInputMethod();
				searchEmail();
				return;
				//搜索公文
			case R.id.search_doc:
				closeInputMethod();
				searchDoc();
				return;
				//搜索应用
			case R.id.search_app:
				closeInputMethod();
				searchApp();
				return;
			case R.id.btn_back:
				//若显示的是加载改接口的信息
				if(webAgent != null){
					//执行后退操作
					webAgent.back();
				}else{
					//隐藏键盘
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(searchKey.getWindowToken(), 0);
					finish();
				}
				break;
			default:
				return;
			}
			// Tail shared by searchKey and btn_back clicks: an empty box shows the history,
			// otherwise the category buttons are relabelled with the current text.
			if("".equals(searchKey.getText().toString())){//如果搜索框里面字符为空显示最近的搜索记录
				showSearchKeyHistory();
			}else{//否则显示分栏
				chanageSearchKey(searchKey.getText().toString());
			}
		}
	};
	
	
	/**
	 * 自定义适配对象，app搜索结果显示
	 */
	public class AppAdapter extends BaseAdapter{
		
		/**
		 * May be null; getCount then returns 0.
		 */
		private ArrayList<AppBean> apps;
		public AppAdapter(ArrayList<AppBean> apps){
			this.apps = apps;
		}

		@Override
		public int getCount() {
			return apps != null? apps.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}
		
		/**
		 * Callers read rows through this method, since getItem always returns null.
		 */
		public AppBean getItemData(int index){
			return apps != null ? apps.get(index) : null;
		} 

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int i, View v, ViewGroup parent) {
			// A new row is inflated on every call and the recycled v is ignored.
			v = getLayoutInflater().inflate(R.layout.search_result_for_app, null);	
			TextView name = (TextView)v.findViewById(R.id.app_name);
			Button action = (Button)v.findViewById(R.id.app_action);
			ImageView icon = (ImageView)v.findViewById(R.id.app_icon);
			name.setText(apps.get(i).getName());
			name.setText(apps.get(i).getName());
			icon.setImageResource(R.drawable.default_app_icon);
			// The icon is looked up first in the soft-reference cache, then as a file loaded
			// synchronously, and otherwise downloaded asynchronously through execute. Exceptions
			// from starting the download are swallowed, which leaves the default icon set above.
			ImageCache imageCache =  new ImageCache();
			imageCache.setView(icon);
    		imageCache.setUrl(SharedPreUtil.getLoadImageUrl(SearchActivity.this) + apps.get(i).getBiglogoname());
    		if (!imageCache.setSoftRefImage()) { //若软引用中没有此图片
    			if (imageCache.isExist()) {      //若文件系统存在此文件
    				imageCache.syncLoadImage();  //同步加载图片

    			} else{                          //否则，启动异步线程加载图片
    				try{
    					imageCache.execute(imageCache.getUrl());
    				}catch(Exception e){
    				}
				}
    		}                                    //end if (!imageCache.setSoftRefImage())
			//如果已经被订阅，
			if(apps.get(i).getStatus() == 1){
				// Status 1 marks an added app; 0x0 is a fully transparent color.
				action.setBackgroundColor(0x0);
				action.setText("已添加");
			}else{//没有订阅的情况，进行订阅
				action.setBackgroundResource(R.drawable.btn_title_bg);
				action.setText("添加");
			}
			
			// The row position tag lets the click handler find its AppBean.
			action.setTag(i);
			action.setOnClickListener(new View.OnClickListener() {
				
				//订阅事件处理
				@Override
				public void onClick(View v) {
					int pos = (Integer)v.getTag();
					AppBean app = getItemData(pos);
					// The status is set before saving so the stored row is marked added. If
					// updateOrSaveApp returns 0 or less, the status is reverted so the bean
					// matches the unchanged button. On success, a broadcast asks listeners of that
					// action to reload.
					app.setStatus(1);
					if(DBHelper.getInstance(SearchActivity.this).updateOrSaveApp(app) > 0){
						v.setBackgroundColor(0x0);
						((Button)v).setText("已添加");
						sendBroadcast(new Intent("com.seldenia.worktable.action.refresh.myapp"));
					}else{
						app.setStatus(0);
					}
				}
			});
			return v;
		}
	}
	
	/**
	 * 历史搜索记录适配对象
	 *
	 */
	public class HistoryAdapter extends BaseAdapter{
		
		/**
		 * Null after onClearHistory, so getCount returns 0 and the list is empty.
		 */
		private String[] keys;
		public HistoryAdapter(String[] apps){
			keys = apps;
		}

		public void setKeys(String[] keys) {
			this.keys = keys;
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return keys != null? keys.length : 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}
		
		public String getItemData(int index){
			return keys != null ? keys[index] : null;
		} 

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int i, View v, ViewGroup parent) {
			v = getLayoutInflater().inflate(R.layout.search_history_item, null);	
			TextView key = (TextView)v.findViewById(R.id.key);
			// The act view is tagged with its key so that onEdit can copy the key back into the
			// search box.
			v.findViewById(R.id.act).setTag(keys[i]);
			key.setText(keys[i]);
			return v;
		}
	}
	
	/**
	 * 公文、邮件、应用、通讯录 搜索模板
	 *
	 */
	public class ClassfyAdapter extends BaseAdapter{
		
		private String key;
		public ClassfyAdapter(String key){
			this.key = key;
		}
		
		public void setKey(String key){
			this.key = key;
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// Always four rows, one per category; getView picks each label by position and appends
			// the key.
			return 4;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int i, View v, ViewGroup parent) {
			String classfyStr = "";
			v = getLayoutInflater().inflate(R.layout.search_classfy_item, null);
			Button classfy = (Button)v.findViewById(R.id.search_classfy);
			switch(i){
				case 0:
					classfyStr = "通讯录：" + key;
					break;
				case 1:
					classfyStr = "公文：" + key;
					break;
				case 2:
					classfyStr = "邮件：" + key;
					break;
				case 3:
					classfyStr = "应用：" + key;
					break;
			}
			// Every position from 0 to 3 sets a label; the button is tagged with its position.
			classfy.setTag(i);
			classfy.setText(classfyStr);
			return classfy;
		}
		
	}
	
	/**
	 * 显示搜索关键字的历史记录
	 */
	private void showSearchKeyHistory(){
		// Keys are stored as one semicolon-joined string, newest first, as written by saveHistory.
		// An empty string means nothing is stored, and then the visibility of both panels is left
		// unchanged.
		String str = SharedPreUtil.getSearchHistoryKeys(this);
		if(!"".equals(str)){
			String[] keys = str.split(";");
			// A new adapter is built on every call, so the list always reflects the stored string.
			searchHistoryView.setAdapter(new HistoryAdapter(keys));
			searchHistoryView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View v, int pos,
						long id) {
					// Setting the text fires the watcher, which relabels the category buttons with
					// the chosen key.
					searchKey.setText(((TextView)v.findViewById(R.id.key)).getText());
					historyView.setVisibility(View.GONE);
					searchClassfyView.setVisibility(View.VISIBLE);
				}
			});
			
			searchClassfyView.setVisibility(View.GONE);
			historyView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 保存搜索过的历史记录，最多保存5个
	 * @param key
	 */
	private void saveHistory(String key){
		if(key == null || "".equals(key)){
			return;
		}
		// Reads the stored keys back into a list so that a duplicate of the new key can be removed
		// while copying.
		String[] keys = SharedPreUtil.getSearchHistoryKeys(this).split(";");
		ArrayList<String> keyLists = new ArrayList<String>(keys.length);
		for(int i = 0; i < keys.length; i++){
			keyLists.add(keys[i]);
		}
		StringBuffer keyStr = new StringBuffer(key);
		// Builds a new string that starts with key, then copies at most the first four stored
		// keys, skipping copies of key. Removing a match and stepping i back rechecks the shifted
		// entry at the same index. Example: with a;b;c;d;e stored, key c gives c;a;b;d;e and key x
		// gives x;a;b;c;d, so at most five keys are kept.
		for(int i = 0; i < 4 && i < keyLists.size(); i++){
			if(key.equals(keyLists.get(i))){
				keyLists.remove(i);
				i--;
			}else{
				keyStr.append(";").append(keyLists.get(i));				
			}
		}
		SharedPreUtil.setSearchHistoryKeys(this, keyStr.toString());
	}
	
	
	/**
	 * 关闭输入键盘
	 */
	private void closeInputMethod(){
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchKey.getWindowToken(), 0);
	}
	
	/**
	 * 通过初始化搜索关键字，重设搜索类型分类列表
	 * @param key
	 */
	private void chanageSearchKey(String key){
		// A null or empty key hides both panels. Otherwise, each button is fetched once, bound to
		// onClick and labelled category plus key through initTextStyle.
		if(key != null && !"".equals(key)){
			//邮件按钮关键字
			if(searchEmail == null){
				searchEmail = (Button)searchClassfyView.findViewById(R.id.search_email);
				searchEmail.setOnClickListener(onClick);
			}			
			String email = "邮件：" + key;
			searchEmail.setText(initTextStyle(email));
			//公文按钮关键字
			if(searchDoc == null){
				searchDoc = (Button)searchClassfyView.findViewById(R.id.search_doc);
				searchDoc.setOnClickListener(onClick);
			}			
			String doc = "公文：" + key;
			searchDoc.setText(initTextStyle(doc));
			//应用按钮关键字
			if(searchApp == null){
				searchApp = (Button)searchClassfyView.findViewById(R.id.search_app);
				searchApp.setOnClickListener(onClick);
			}			
			String app = "应用：" + key;
			searchApp.setText(initTextStyle(app));
			//通讯录按钮关键字
			if(searchContact == null){
				searchContact = (Button)searchClassfyView.findViewById(R.id.search_contact);
				searchContact.setOnClickListener(onClick);
			}			
			String contact = "通讯录：" + key;
			searchContact.setText(initTextStyle(contact));				
			//显示搜索按钮分类列表
			searchClassfyView.setVisibility(View.VISIBLE);				
		}else{
			searchClassfyView.setVisibility(View.GONE);
			historyView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 邮件搜索
	 */
	private void searchEmail(){
		String key = searchKey.getText().toString();
		// Matches rows whose siappid starts with the given prefix, whose msgtype is one of two
		// values and whose msgtitle contains the key. sqlEscapeString wraps %key% in single quotes
		// and doubles any quote inside it.
		StringBuffer where = new StringBuffer();
		where.append("siappid").append(" like \"").append("emal").append("%\"")
			.append(" and ").append("msgtype").append(" in(\"").
				append("106").append("\",\"")
				.append("107").append("\")")
			.append(" and ").append("msgtitle").append(" like ")
				.append(DatabaseUtils.sqlEscapeString("%" + key + "%"));
        // The old form is freed before a new one is made, and its where clause is set before
        // initView is called.
        if(msgForm != null){
        	msgForm.free();
        }
        msgForm = new OtherMessageForm(this, false);//不创建连接
		msgForm.setWhere(where.toString());
        // The container is treated as holding at most one result view: the child at index 0 is
        // replaced.
        if(container.getChildCount() > 0){
        	container.removeViewAt(0);        
        }
        container.addView(msgForm.initView());
        saveHistory(key);
		historyView.setVisibility(View.GONE);
		searchClassfyView.setVisibility(View.GONE);
	}
	
	/**
	 * 公文搜索
	 */
	private void searchDoc() {
		String key = searchKey.getText().toString();
		StringBuffer where = new StringBuffer();
		where
			.append("siappid").append(" like \"").append("workdoc").append("%\"")
			.append(" and ").append("msgtype").append(" ="+"\"")
				.append("103").append("\"")
			.append(" and ").append("msgtitle").append(" like ")
				.append(DatabaseUtils.sqlEscapeString("%" + key + "%"));
        if(msgForm != null){
        	msgForm.free();
        }
        msgForm = new OtherMessageForm(this, false);//不创建连接
		msgForm.setWhere(where.toString());
        if(container.getChildCount() > 0){
        	container.removeViewAt(0);        
        }
        container.addView(msgForm.initView());
        saveHistory(key);
		historyView.setVisibility(View.GONE);
		searchClassfyView.setVisibility(View.GONE);
	}
	
	/**
	 * 应用搜索
	 */
	private void searchApp(){
		final String key = searchKey.getText().toString();
		StringBuffer where = new StringBuffer();
		where
			.append("name").append(" like ").append(DatabaseUtils.sqlEscapeString("%" + key + "%"));
        // Queries the app table by name. A null or empty result shows a toast and the history
        // instead, and the container is left unchanged.
        ArrayList<AppBean> apps = DBHelper.getInstance(this).queryAppByWhere(where.toString());
        ListView list = (ListView)getLayoutInflater().inflate(R.layout.search_result_apps, null);
        //当没有相关应用时候，提示没有相关应用
        if(apps == null || apps.size() == 0){
        	Toast.makeText(SearchActivity.this, "没有找到相关应用", Toast.LENGTH_SHORT).show();
			historyView.setVisibility(View.VISIBLE);
			searchClassfyView.setVisibility(View.GONE);
        }else{    	
            list.setAdapter(new AppAdapter(apps));     
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    			
    			@Override
    			public void onItemClick(AdapterView<?> parent, View v, int pos,
    					long id) {
                    // A row click opens that app through openSiApp, using the node of its bean.
                    openSiApp(apps.get(pos).getNode());
    			}
    		});
            if(container.getChildCount() > 0){
            	container.removeViewAt(0);
            }
    		container.addView(list);	
			historyView.setVisibility(View.GONE);
			searchClassfyView.setVisibility(View.GONE);
        }
        // The key is saved even when no app matched.
        saveHistory(key);
	}
	
	/**
	 * 通讯录搜索
	 */
	private void searchContace(){
		String key = searchKey.getText().toString();      
		SearchContactService scs = new SearchContactService(this);
		scs.setSearchKey(key);
        // The task's callbacks forward to onModelResult and onModelError on this activity.
        ModelTask task = new ModelTask();
        task.setModelTaskEvent(new IModelTaskEvent() {
			@Override
			public void OnModelResult(Object aSender, byte[] aData) {
				onModelResult(aSender, aData);
			}         
			@Override
			public void OnModelError(Object aSender) {
				onModelError(aSender); 
			}
      });          
      // The refresh button and progress are shown before the task starts, and the key is saved at
      // once, before any reply arrives.
      initRefresh();
      showProgress();
      task.execute(scs);
      saveHistory(key);
	}
	
	//通讯录搜索结果处理
    private void onModelResult(Object aSender, byte[] aData) {
    	// Indicators are cleared first, so they go away on every outcome, including parse failures
    	// caught below.
    	stopRefresh();
        try {
      	    //解析响应数据
	        dismissProgress();
            TreeNodes nodes = new TreeNodes();
            nodes.Byte2Nodes(aData);   
            //响应代码
            String code = nodes.getTreeNode("ecity.result.rspcode");           
            //处理响应数据
            Intent intent = getIntent();        
            // These extras go on the activity's own intent, which is then passed to WebViewAgent.
            intent.putExtra("ecserpid", "35000010");
            intent.putExtra("siappid", "phonebook002");
            
	        // Any previous web view is removed before the new agent replaces webAgent. The agent
	        // is created for every response code, so reLogin has an agent to call.
	        if(webAgent != null && container.indexOfChild(webAgent.getWebView()) != -1){
	            container.removeView(webAgent.getWebView());
	        }
	        //初始化WEBAgent对象
	        webAgent = new WebViewAgent(this, getIntent(), container, progress);  
            // rspcode selects the outcome: 0 shows the web page loaded with msgdata, 1103 shows a
            // timeout toast, 8 or 3208 calls reLogin, and any other code shows rspdesc.
            if("0".equals(code)){
              //加载内容
              container.addView(webAgent.getWebView());
  			  historyView.setVisibility(View.GONE);
  			  searchClassfyView.setVisibility(View.GONE);
              //加载数据
              String msgData = nodes.getTreeNode("ecity.svccont.msgcvnt.msgdata");
              //加载交易数据
              webAgent.loadDataTempCacheToHistory(null, msgData);
	        }else if("1103".equals(code)){
	          Toast.makeText(this, getString(R.string.api_result_timeout), Toast.LENGTH_LONG).show();	
	        }else if("8".equals(code) || "3208".equals(code)){
  		      //重新登录
  		      webAgent.reLogin();     
	        }else{
	          //直接返回结果
	          Toast.makeText(this, nodes.getTreeNode("ecity.result.rspdesc"), Toast.LENGTH_LONG).show();	
	        }
         }catch (Exception e) {
            // Any exception while parsing or showing the reply reports the task's mMsg, or a
            // default text when that is null or empty.
            String msg = ((ModelTask) aSender).mMsg;
            if (msg == null || "".equals(msg)) {
                    msg = "处理数据错误";
            }
            Toast.makeText(this, msg, 1000).show();
         }	          
    }
    
    //异常处理事件
    private void onModelError(Object aSender) {
        // Error path: clears the same indicators as onModelResult, then shows the task's message
        // or the default text.
        stopRefresh();
        dismissProgress();
        String msg = ((ModelTask) aSender).mMsg;
        if (msg == null || "".equals(msg)) {
            msg = "处理数据错误";
        }
        Toast.makeText(this, msg, 1000).show();
    }
    
    //显示刷新按钮
	private void initRefresh(){
		Button refresh = (Button)findViewById(R.id.refresh);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)refresh.getLayoutParams();
		// -1 is the value of RelativeLayout.TRUE, which turns on right alignment; the same rule
		// and a 10-pixel margin are then applied to title_progress.
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
		layoutParams.rightMargin = 10;
		refresh.setVisibility(View.VISIBLE);
		refresh.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				refresh();
			}
		});
	
		View v = findViewById(R.id.title_progress);
		layoutParams = (RelativeLayout.LayoutParams)v.getLayoutParams();
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
		layoutParams.rightMargin = 10;
    }

	/**
	 * 刷新数据
	 */
	private void refresh() {
		// Acts only while a contact result exists: it reruns the contact search with the current
		// box text, then swaps the refresh button for the title progress.
		if(webAgent != null){
			searchContace();	
			findViewById(R.id.refresh).setVisibility(View.GONE);
			findViewById(R.id.title_progress).setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 清空搜索关键字
	 * @param v
	 */
	public void clearSearchKey(View v){
		searchKey.setText("");
	}
		
	/**
	 * 显示搜索分类
	 */	
	private void showSearchClassfy(){
		searchClassfyView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 文字显示
	 * @param text
	 * @return
	 */
	private SpannableStringBuilder initTextStyle(String text){
		SpannableStringBuilder style = new SpannableStringBuilder(text);
		// Colors the text after the full-width colon. For example, in "邮件：ab" the colon sits at
		// index 2, so the span runs from 3 to 5 and colors "ab". With no colon, start is 0 and the
		// whole text is colored.
		int start = text.indexOf("：") + 1;
		int end = text.length();
		if(end >= start){
			style.setSpan(new ForegroundColorSpan(0xFF2470D8), start, end,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		}
		return style;	
	}	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key closes the category panel first, then the history, and only after that
		// falls to the default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(searchClassfyView != null && searchClassfyView.getVisibility() == View.VISIBLE){
				searchClassfyView.setVisibility(View.GONE);
				return true;
			}else if(historyView != null && historyView.getVisibility() == View.VISIBLE){
				historyView.setVisibility(View.GONE);
				return true;
			}else{
				return super.onKeyDown(keyCode, event);
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
