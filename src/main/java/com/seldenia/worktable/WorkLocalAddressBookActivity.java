/*
 * Lists the device's contacts as a checkable, searchable list and returns the checked ones to the
 * caller as a JSON array. A background thread loads the contacts, drops repeats by phone number
 * and stores them in the static allContacts and curContacts, posting messages to mHandler so the
 * main thread first shows a wait dialog and then installs a CallLogAdapter. Searching filters
 * allContacts into curContacts and hands the result to the current adapter's setData, which
 * carries checks over to the new positions. The static isSelected map, keyed by position in
 * curContacts, is shared by the adapter, the click handlers and the export button, which finishes
 * with result code 2.
 */
package com.seldenia.worktable;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.seldenia.wcity.ui.dialog.WaitDialog;
import com.seldenia.worktable.data.PhoneLog;
import com.seldenia.worktable.service.ContactInfoService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class WorkLocalAddressBookActivity extends BaseActivity{
	/**
	 * Full deduplicated contact set that search filters; curContacts holds what is on screen and
	 * is what export indexes into.
	 */
	private static ArrayList<PhoneLog>  allContacts;
	private static ArrayList<PhoneLog>  curContacts;
	/**
	 * Keys are positions in the list currently shown. setData moves each checked entry to the
	 * new position of its contact, so a check stays with the contact rather than the index.
	 */
	public static Map<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>(10);
	private ListView lv;
	private Button allBtn;
	private Button button1;
	private EditText editText;
	private TextView not_have;
	private Button reset_btn;
	private Button unbtn;
	private WaitDialog mWaitDialog;
	private int indexTag = 0; //判断全选，全不选（0：默认 1:全选 2：全不选）
	private String SearchStr = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qygzt_local_address_book);
		lv = (ListView) findViewById(R.id.lv_contact);
		lv.setOnItemClickListener(new ClickListener());
		editText = (EditText) findViewById(R.id.editText1);
		button1 = (Button) findViewById(R.id.button1);
		not_have = (TextView) findViewById(R.id.not_have);
		button1.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				// Trimmed, so spaces around the typed text do not take part in matching.
				SearchStr=  editText.getText().toString().trim();
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	            if(SearchStr!=null){
	            curContacts = search(SearchStr);
	            if (curContacts==null || curContacts.size() == 0) {
					not_have.setVisibility(View.VISIBLE);
				}
				else {
					not_have.setVisibility(View.GONE);
				}	             
	            // Before the loader has installed an adapter, getAdapter returns null and only
	            // curContacts is updated.
	            CallLogAdapter adapter = (CallLogAdapter)lv.getAdapter();
	            if (adapter != null) {
	                adapter.setData(curContacts);
	            }
	            }
	            	
			}
	    });
		findViewById(R.id.logoimageview).setVisibility(View.GONE);
		
		((TextView)findViewById(R.id.textView1)).setText("本地通讯录");
		findViewById(R.id.btn_back).setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				finish();
			}
		});
	
		unbtn = (Button) findViewById(R.id.unbtn);
		unbtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Rebuilds the adapter over curContacts with indexTag 1; init turns every existing
				// entry true and then resets indexTag to 0, so the effect applies once.
				indexTag = 1;
				CallLogAdapter cl = new CallLogAdapter(WorkLocalAddressBookActivity.this, curContacts);
				cl.notifyDataSetChanged();
				lv.setAdapter(cl);
			}
		});
		reset_btn = (Button) findViewById(R.id.reset_btn);
		reset_btn.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				// Same path with indexTag 2, turning every existing entry false.
				indexTag = 2;
				CallLogAdapter cl = new CallLogAdapter(WorkLocalAddressBookActivity.this, curContacts);
				cl.notifyDataSetChanged();
				lv.setAdapter(cl);
			}
		});
		allBtn = (Button) findViewById(R.id.allbtn);
		allBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				JSONArray array = new JSONArray();
				try {
					// Keys run from 0 to size-1 because init and setData keep one entry per row of
					// curContacts, so i is a valid index into it. Until an adapter exists the map
					// is empty, nothing is exported and the prompt toast is shown.
					for(int i = 0; i < isSelected.size(); i++){
						if(isSelected.get(i)){
						    JSONObject item = new JSONObject();
						    if(curContacts.get(i).name==null){
							   item.put("name", "");
						    }
						    else
						    {
						        item.put("name",curContacts.get(i).name);
						    }
							item.put("phone", curContacts.get(i).phone);
							array.put(item);
					    }
					}
				}catch (Exception e) {
				}
				// Emptiness is judged by the array length here; the JSON goes under
				// contacts_json_list with result code 2.
				if(array.length()!=0){
				    String json = array.toString();
				    Intent it = new Intent();
				    it.putExtra("contacts_json_list", json);
				    setResult(2, it);
				    isSelected.clear();
 				    finish();
				}
				else
				    Toast.makeText(WorkLocalAddressBookActivity.this, "请选择号码", Toast.LENGTH_LONG).show();
			
			}
		});
		// Each opening starts with nothing checked.
		isSelected.clear();
		// Starts empty, so a search made before loading finishes yields an empty list instead of
		// reading a set kept in the static field by an earlier opening.
		allContacts = new ArrayList<PhoneLog>();
		// run is a Thread field, so start begins loading off the main thread.
		run.start();
	}
	/**
	 * Keeps each contact whose name or phone contains key, testing the name first so a contact
	 * matching both is added once, then removes later entries sharing a phone number with an
	 * earlier one. Results keep allContacts order, and matching is case-sensitive because indexOf
	 * is.
	 */
	private ArrayList<PhoneLog> search(String key) {
        ArrayList<PhoneLog> datas = new ArrayList<PhoneLog>();
        if (key == null) {
            return datas;
        }
        for (int i = 0; i < allContacts.size(); i++) {
        	PhoneLog phones = allContacts.get(i);
            if (phones.name != null && phones.name.indexOf(key) != -1) {
                datas.add(phones);
            }else if (phones.phone != null && phones.phone.indexOf(key) != -1) {
                datas.add(phones);
            }
        }
        for(int i=0;i<datas.size()-1;i++) {
			for(int j=datas.size()-1;j>i;j--) {
				if(datas.get(j).phone.equals(datas.get(i).phone)) {
					datas.remove(j);
				}
			}
		}
        return datas;
    }
	public class CallLogAdapter extends BaseAdapter {
		private ArrayList<PhoneLog> ls = new ArrayList<PhoneLog>();
		private LayoutInflater inflater;
		
		
		public CallLogAdapter(Context context,ArrayList<PhoneLog> lists) {
			ls = lists;
			inflater = LayoutInflater.from(context);
			init();
		}
		
		public ArrayList<PhoneLog> getLs() {
			return ls;
		}

		/**
		 * Moves every checked entry to the position its contact has in the new list and drops
		 * checks whose contact is absent. Example: old list A,B,C with B checked at 1 and new list
		 * B,C give {0:true}; init then adds false for position 1. indexOf compares with equals,
		 * and search returns entries taken from allContacts, the same objects the old list holds.
		 */
		public void setData(ArrayList<PhoneLog> ls) {
			Map<Integer, Boolean> kept = new HashMap<Integer, Boolean>();
			for (Map.Entry<Integer, Boolean> e : isSelected.entrySet()) {
				// The size check skips keys beyond the old list, so get never reads past its end.
				if (Boolean.TRUE.equals(e.getValue()) && e.getKey() < this.ls.size()) {
					int idx = ls.indexOf(this.ls.get(e.getKey()));
					if (idx != -1) {
						kept.put(idx, true);
					}
				}
			}
			// The map is rebuilt before the list is swapped and init runs, so positions belonging
			// to the old list cannot survive.
			isSelected.clear();
			isSelected.putAll(kept);
			this.ls = ls;
			init();
			notifyDataSetChanged();
			
		}

		/**
		 * Fills false for positions with no entry and applies indexTag to the existing ones, then
		 * always resets indexTag to 0, so a bulk button affects only the adapter built right after
		 * it and never a later setData.
		 */
		public void init(){
			for(int i = 0; i< ls.size(); i++){
			if(isSelected.get(i) == null){
				isSelected.put(i,false);
		   }else {
			    if(indexTag==2) {
			        isSelected.put(i,false);
			    }else if (indexTag == 1){
			    	isSelected.put(i,true);
			    }
			}
      	  }
			indexTag = 0;     
		}

		
		public int getCount() {
			return ls.size();
		}

		
		public Object getItem(int position) {
			return ls.get(position);
		}

		
		public long getItemId(int position) {
			return position;
		}

		
		public View getView(final int position, View view, ViewGroup parent) {
			PhoneLog log = ls.get(position);
			Log.i("yy", log.name+"");
			ViewHolder holder;
			if(view == null){
				view = inflater.inflate(R.layout.qygzt_call_log_item, null);
				holder = new ViewHolder();
				holder.name = (TextView) view.findViewById(R.id.call_log_name_tv);
				holder.number = (TextView) view.findViewById(R.id.call_log_number_tv);
				holder.date = (TextView) view.findViewById(R.id.call_log_date_tv);
				holder.ck = (CheckBox) view.findViewById(R.id.calllog_iv);
				view.setTag(holder);
			}else {
				holder = (ViewHolder) view.getTag();
			}
			// Unboxes the map value, so every position must already have an entry; init and
			// setData keep one for each row.
			boolean bl = isSelected.get(position);
			holder.ck.setChecked(bl);
			if (bl) {
				holder.ck.setButtonDrawable(R.drawable.check_box_focus);

			  } else {
				holder.ck.setButtonDrawable(R.drawable.check_box_unfocus);
			  }
			// Rebound on each call because a recycled view moves to another position and the
			// listener must record the current one.
			holder.ck.setOnClickListener(new OnClickListener() {
				
				public void onClick(View v) {
					CheckBox ck = (CheckBox) v.findViewById(R.id.calllog_iv);
					
					isSelected.remove("position");
					isSelected.put(position, ck.isChecked());
					if (ck.isChecked()) {
						ck.setButtonDrawable(R.drawable.check_box_focus);
						
					  } else {
						ck.setButtonDrawable(R.drawable.check_box_unfocus);
						
					  }
				}
			});
			
			holder.name.setText(log.name);
			holder.number.setText(log.phone);
			// Shows the callData field formatted by time, not the time field the call-log screen
			// uses.
			holder.date.setText(time(log.callData)+"　　");
			return view;
		}

	}

	static final class ViewHolder {
		TextView name;
		TextView number;
		TextView date;
		CheckBox ck;
	}
	
	/**
	 * 通过 item view 中的 view 标记着的 key来获得view
	 */
	class ClickListener implements  OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Row taps toggle the checkbox through the holder in the view tag and record the
			// result at the tapped position.
			ViewHolder vHollder = (ViewHolder) view.getTag();
			vHollder.ck.toggle();
			isSelected.put(position, vHollder.ck.isChecked());
			if (vHollder.ck.isChecked()) {
				vHollder.ck.setButtonDrawable(R.drawable.check_box_focus);
			} else {
				vHollder.ck.setButtonDrawable(R.drawable.check_box_unfocus);
			}
		}
	}
	/**
	 * Loads and deduplicates contacts off the main thread and reaches the UI only through
	 * mHandler. Message 2 is sent before the load and message 1 after it; the handler processes
	 * them in that order, so the dialog exists when message 1 dismisses it.
	 */
	Thread run = new Thread() {
		@Override
		public void run() {
			mHandler.sendEmptyMessage(2);
			ArrayList<PhoneLog> loaded = ContactInfoService.getInstance(WorkLocalAddressBookActivity.this).getContact(null);
			// Keeps the first contact for each phone number. For phones A,B,A,C,B the pass at i=0
			// removes index 2, giving A,B,C,B, and the pass at i=1 removes index 3, giving A,B,C.
			// Scanning j downward means a removal never shifts an index still to be checked.
			for(int i=0;i<loaded.size()-1;i++) {
				for(int j=loaded.size()-1;j>i;j--) {
					if(loaded.get(j).phone.equals(loaded.get(i).phone)) {
						loaded.remove(j);
					}
				}
			}
			allContacts = loaded;
			// A separate list holding the same entries, so curContacts can be replaced without
			// altering allContacts.
			curContacts = new ArrayList<PhoneLog>();
			curContacts.addAll(allContacts);
			mHandler.sendEmptyMessage(1);
			super.run();
		}
	};		
	/**
	 * Created without a looper argument while the activity is constructed on the main thread, so
	 * its messages are handled there and may touch views.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Loading finished: installs the adapter over curContacts, whose init fills isSelected
			// with false for each row, and closes the wait dialog.
			if (msg.what == 1) {
				if (curContacts==null || curContacts.size() == 0) {
					not_have.setVisibility(View.VISIBLE);
				}
				else {
					not_have.setVisibility(View.GONE);
				}
				lv.setAdapter(new CallLogAdapter(WorkLocalAddressBookActivity.this, curContacts));
				mWaitDialog.dismiss();
				mWaitDialog = null;
				
			}else if (msg.what == 2) {
				// Loading started: shows the wait dialog that message 1 later dismisses.
				mWaitDialog = new WaitDialog(WorkLocalAddressBookActivity.this);
				mWaitDialog.setIcon(R.drawable.icon_loading) // 设置图
				.setTitle("正在读取通讯录，请稍候..."); // 设置加载信息
				mWaitDialog.show();
			}  
		}
	};
	 /**
	  * Same fixed-width formatter as the call-log screen: "1234567890" gives "1234-56-78 90", and
	  * null or fewer than four characters give an empty string.
	  */
	 public String time(String timeStr){
	        String time = "";
	        if(timeStr==null){
	        	time ="";
	        }else{
	        	int len = timeStr.length();
	        	if(len>=4){
	        		time = timeStr.substring(0,4);
	        		
	        		if(len>=6){
	        			time +="-"+timeStr.substring(4,6);
	        			
	        			if(len>=8){
	        				time +="-"+timeStr.substring(6,8);
	    	        		
	    	        		if(len>=10){
	    	        			time +=" "+timeStr.substring(8,10);
	    	        			
	    	        			if(len>=12){
	    	        				time +=":"+timeStr.substring(10,12);
	    	    	        	}
	    	        		}
	        			}
	        		}
	        	}    	
	        }
	        return time;
		}
}
