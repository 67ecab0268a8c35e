/*
 * Lets the user pick one of four exit behaviours, stored through SharedPreUtil as an exit model
 * number: 0 exit, 1 inquiry, 2 hide, 3 logout. Every click path writes the model only when its box
 * ends up checked. It then re-syncs all four boxes from the stored value, so they act like a radio
 * group. Closing the screen hands the stored model back as the result code.
 */
package com.seldenia.worktable;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.TextView;

import com.seldenia.wcity.util.SharedPreUtil;

public class SetExitActivity extends BaseActivity {
	private CheckBox exit, hide, logout, inquiry;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_exit);
		findViewById(R.id.logoimageview).setVisibility(View.GONE);
		((TextView)findViewById(R.id.textView1)).setText("退出设置");
		findViewById(R.id.btn_back).setOnClickListener(onClick);
		
		exit =  (CheckBox)findViewById(R.id.exit_set);
		hide =  (CheckBox)findViewById(R.id.hide_set);
		logout =  (CheckBox)findViewById(R.id.logout_set);
		inquiry = (CheckBox)findViewById(R.id.inquiry_set);
		
		exit.setOnClickListener(onClick);
		hide.setOnClickListener(onClick);
		logout.setOnClickListener(onClick);
		inquiry.setOnClickListener(onClick);
		// A stored value outside 0 to 3 leaves every box unchecked.
		switch(SharedPreUtil.getExitModel(SetExitActivity.this)){
		case 0:exit.setChecked(true);break;
		case 1:inquiry.setChecked(true);break;
		case 2:hide.setChecked(true);break;
		case 3:logout.setChecked(true);break;
		}
	}
	
	/**
	 * Re-reads the stored model and checks only its box. For example, unchecking the already
	 * selected hide box stores nothing, so model 2 is read back and hide is checked again. A value
	 * outside 0 to 3 leaves the boxes as they are.
	 */
	private void exchanageChecked(){
		switch (SharedPreUtil.getExitModel(SetExitActivity.this)) {
		case 0:exit.setChecked(true);inquiry.setChecked(false);hide.setChecked(false);logout.setChecked(false);break;
		case 1:inquiry.setChecked(true);exit.setChecked(false);hide.setChecked(false);logout.setChecked(false);break;
		case 2:hide.setChecked(true);inquiry.setChecked(false);exit.setChecked(false);logout.setChecked(false);break;
		case 3:logout.setChecked(true);hide.setChecked(false);inquiry.setChecked(false);exit.setChecked(false);break;
		}
	}
	
	private OnClickListener onClick = new OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;
			// A CheckBox has already toggled itself when this listener runs, so isChecked gives
			// the new state. The model numbers here must match those used in onCreate and
			// exchanageChecked.
			case R.id.exit_set:if(exit.isChecked())SharedPreUtil.setExitModel(SetExitActivity.this, 0);break;
			case R.id.hide_set:if(hide.isChecked())SharedPreUtil.setExitModel(SetExitActivity.this, 2);break;
			case R.id.inquiry_set:if(inquiry.isChecked())SharedPreUtil.setExitModel(SetExitActivity.this, 1);break;
			case R.id.logout_set:if(logout.isChecked())SharedPreUtil.setExitModel(SetExitActivity.this, 3);break;
			}
			exchanageChecked();
		}
	};
	
	/**
	 * Same flow as the listener, except the box is toggled here first, so the call works with
	 * whatever View is passed in.
	 */
	public void exit(View v){
		exit.setChecked(!exit.isChecked());
		if( exit.isChecked() ) SharedPreUtil.setExitModel(SetExitActivity.this, 0);
		exchanageChecked();
	}
	
	public void hide(View V){
		hide.setChecked(!hide.isChecked());
		if( hide.isChecked() ) SharedPreUtil.setExitModel(SetExitActivity.this, 2);	
		exchanageChecked();
	}
	
	public void inQuiry(View v){
		inquiry.setChecked(!inquiry.isChecked());
		if(inquiry.isChecked() ) SharedPreUtil.setExitModel(SetExitActivity.this, 1);	
		exchanageChecked();
	}
	
	public void logout(View v){
		logout.setChecked(!logout.isChecked());
		if( logout.isChecked() ) SharedPreUtil.setExitModel(SetExitActivity.this, 3);	
		exchanageChecked();
	}
	
	/**
	 * Every way of leaving the screen, the back button included, returns the stored model as the
	 * result code.
	 */
	public void finish(){
		setResult(SharedPreUtil.getExitModel(SetExitActivity.this));
		super.finish();
		
	}
	
}
