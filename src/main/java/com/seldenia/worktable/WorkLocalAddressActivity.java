/*
 * Shows the recent call entries read from the local database as a checkable list and returns the
 * checked ones to the caller as a JSON array. The run task loads the entries into the static list
 * and clears the static check map, then a CallLogAdapter fills that map with one entry per row.
 * getView, the row click handler and the export button all look rows up by position in that map.
 * The two bulk buttons set indexTag and build a fresh adapter, whose init rewrites the map. Export
 * puts each checked row's name and phone into an extra and finishes with result code 3.
 */
package com.seldenia.worktable;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.seldenia.worktable.data.PhoneLog;
import com.seldenia.worktable.db.DBHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class WorkLocalAddressActivity extends BaseActivity  {
	/**
	 * Shared by the loader, the adapters and the export button; it is replaced on every load, so
	 * positions in isSelected refer to this list's current order.
	 */
	private static ArrayList<PhoneLog> lists = new ArrayList<PhoneLog>();
	/**
	 * Check state is keyed by row position, not by entry. The map is static; it is cleared
	 * whenever the list is loaded and after a successful export.
	 */
	public static Map<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>(10);
	private ListView lv;
	private Button allBtn;
	private TextView not_have;
	private Button reset_btn;
	private Button unbtn;
	private int indexTag = 0; //判断全选，全不选（0：默认 1:全选 2：全不选）
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qygzt_local_address_book);
		RelativeLayout rl = (RelativeLayout) findViewById(R.id.relativeLayout1);
		rl.setVisibility(View.GONE);
		
		not_have = (TextView) findViewById(R.id.not_have);
		lv = (ListView) findViewById(R.id.lv_contact);
		lv.setOnItemClickListener(new ClickListener());
		findViewById(R.id.logoimageview).setVisibility(View.GONE);
		
		((TextView)findViewById(R.id.textView1)).setText("最近联系人");
		findViewById(R.id.btn_back).setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.unbtn).setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				finish();
			}
		});
		unbtn = (Button) findViewById(R.id.unbtn);
		// A view keeps a single click listener, so this is what the button runs: it sets indexTag
		// to 1 and builds a new adapter, whose init turns every existing map entry to true.
		unbtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				indexTag = 1;
				CallLogAdapter cl = new CallLogAdapter(WorkLocalAddressActivity.this, lists);
				cl.notifyDataSetChanged();
				lv.setAdapter(cl);
			}
		});
		reset_btn = (Button) findViewById(R.id.reset_btn);
		reset_btn.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				// Same path with indexTag 2, so init turns every existing map entry to false
				// before the list is redrawn.
				indexTag = 2;
				CallLogAdapter cl = new CallLogAdapter(WorkLocalAddressActivity.this, lists);
				cl.notifyDataSetChanged();
				lv.setAdapter(cl);
			}
		});
		allBtn = (Button) findViewById(R.id.allbtn);
		allBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				JSONArray array = new JSONArray();
				int j = 0;
				try {
					// Walks positions 0 to size-1, which lines up with lists because init stores
					// one key for every row; j counts the checked rows and decides below whether
					// anything was chosen.
					for(int i = 0; i < isSelected.size(); i++){
						// Unboxes the stored value, so this relies on every position having an
						// entry.
						if(isSelected.get(i)){
							j++;
						    JSONObject item = new JSONObject();
						    // A missing name is sent as an empty string so every object carries
						    // both keys.
						    if(lists.get(i).name==null){
							   item.put("name", "");
						    }
						    else
						    {
						        item.put("name",lists.get(i).name);
						    }
							item.put("phone", lists.get(i).phone);
							array.put(item);
					    }
					}
				}catch (Exception e) {
				}
				if(j!=0){
				    String json = array.toString();
				    Intent it = new Intent();
				    it.putExtra("jsonlist", json);
				    // The caller receives result code 3 with the JSON text under the extra name
				    // jsonlist.
				    setResult(3, it);
				    isSelected.clear();
				    finish();
				}
				else
				    Toast.makeText(WorkLocalAddressActivity.this, "请选择号码", Toast.LENGTH_LONG).show();
			}
		});
		// onCreate runs on the main thread, so runOnUiThread executes the loader immediately and
		// the database read finishes before onCreate returns.
		runOnUiThread(run);
	}
	/**
	 * Binds PhoneLog rows to item views and keeps the shared isSelected map sized to its list; it
	 * reads the enclosing activity's indexTag to decide how init treats entries that already
	 * exist.
	 */
	public class CallLogAdapter extends BaseAdapter {
		private ArrayList<PhoneLog> ls = new ArrayList<PhoneLog>();
		private LayoutInflater inflater;
		
		
		public CallLogAdapter(Context context,ArrayList<PhoneLog> lists) {
			ls = lists;
			inflater = LayoutInflater.from(context);
			init();
		}

		/**
		 * Positions with no entry get false. Existing entries become false for indexTag 2 and true
		 * for indexTag 1; any other value leaves them as they are. Example: map {0:true, 1:false},
		 * three rows, indexTag 1 gives {0:true, 1:true, 2:false}, because position 2 had no entry
		 * yet.
		 */
		public void init(){
			for(int i = 0; i< ls.size(); i++){
			if(isSelected.get(i) == null){
				isSelected.put(i,false);
			}else {
			    if(indexTag==2) {
			    	isSelected.put(i,false);
			    }else if (indexTag == 1) {
			    	isSelected.put(i,true);
			    }else {
			    	indexTag = 0;
			    }
			}
      	  }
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
			
			// Unboxes the map value, so the position must already have an entry; init provides one
			// for every row of the list this adapter was built with.
			boolean bl = isSelected.get(position);
			holder.ck.setChecked(bl);
		
			  if (holder.ck.isChecked()) {
				holder.ck.setButtonDrawable(R.drawable.check_box_focus);

			  } else {
				holder.ck.setButtonDrawable(R.drawable.check_box_unfocus);
			  }
	        
		
			  // Set on every bind rather than once per view, because a recycled view is shown for
			  // another position and the listener must record the current one.
			  holder.ck.setOnClickListener(new OnClickListener() {
						
						public void onClick(View v) {
							CheckBox ck = (CheckBox) v.findViewById(R.id.calllog_iv);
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
			holder.date.setText(time(log.time)+"　　");
			return view;
		}

	}
	/**
	 * Replaces the list with the database result and empties the check map, so the new adapter's
	 * init refills it with false for each row and old positions never apply to the new list.
	 */
	private final Runnable run = new Runnable() {
		public void run() {
			lists = new ArrayList<PhoneLog>();
			lists = DBHelper.getInstance(WorkLocalAddressActivity.this).getPhoneLogList();
			isSelected.clear();
			if (lists==null || lists.size() == 0) {
				not_have.setVisibility(View.VISIBLE);
			}
			else {
				not_have.setVisibility(View.GONE);
			}
			lv.setAdapter(new CallLogAdapter(WorkLocalAddressActivity.this, lists));
		}
	};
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

		
		/**
		 * Row taps toggle the checkbox through the holder stored in the view tag and write the new
		 * state at the tapped position, the same record the checkbox's own listener writes.
		 */
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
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
	  * Inserts separators into a compact digit string at fixed widths 4, 2, 2, 2 and 2. Example:
	  * "12345678901234" gives "1234-56-78 90:12", dropping characters past the twelfth; a length
	  * of 5 gives "1234", and null or fewer than four characters give an empty string.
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
