/*
 * Help screen that shows the client version, the help text and four underlined links. The
 * qygzt_account_gy link opens WorkTableVersionFeatures, while the other three show the same long
 * toast. collHelp starts a phone call to the number held in the given view's tag.
 */
package com.seldenia.worktable;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.seldenia.worktable.model.Client;

public class WorkTableHelpActivity extends BaseActivity{
	private TextView titleView;
	private Button btn_back;
	
	private TextView qygzt_account_j;
	private TextView qygzt_account_m;	
	private TextView qygzt_account_g;
	private TextView qygzt_account_y;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.help_0);
		
		this.findViewById(R.id.logoimageview).setVisibility(View.GONE);
		titleView=(TextView)this.findViewById(R.id.textView1);
		titleView.setText("帮助");
		
		btn_back = (Button)this.findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new Clicks());
		
		String version=Client.CLIENT_VERSION;
		
		TextView versionView = (TextView)this.findViewById(R.id.version);
		// The client_version string resource is formatted with CLIENT_VERSION.
		versionView.setText(this.getString(R.string.client_version, version));
		
		TextView helpView = (TextView)this.findViewById(R.id.help_text);
		// Eight leading spaces indent the first line of the help text.
		helpView.setText("        "+this.getString(R.string.help));
		initHelp();
	}
	
	private void initHelp(){
		qygzt_account_j = (TextView)this.findViewById(R.id.qygzt_account_jm);
		// setFlags replaces the paint's flags with the underline flag alone.
		qygzt_account_j.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
		qygzt_account_j.setOnClickListener(new Clicks());
		qygzt_account_m = (TextView)this.findViewById(R.id.qygzt_account_mz);
		qygzt_account_m.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
		qygzt_account_m.setOnClickListener(new Clicks());
		qygzt_account_g = (TextView)this.findViewById(R.id.qygzt_account_gy);
		qygzt_account_g.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
		qygzt_account_g.setOnClickListener(new Clicks());
		qygzt_account_y = (TextView)this.findViewById(R.id.qygzt_account_yj);
		qygzt_account_y.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线 
		qygzt_account_y.setOnClickListener(new Clicks());
	}
	
	/**
	 * The view's tag must be a String phone number. ACTION_CALL places the call directly and needs
	 * the CALL_PHONE permission; the new-task flag is set on the intent.
	 */
	public void collHelp(View v){
		
		String phone = (String)v.getTag();
		Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+phone));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
	
	class Clicks implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			
			// Dispatches on the clicked view's id; the back button finishes the screen.
			switch (v.getId()) {
			case R.id.btn_back:
				finish();	
				break;
			// This link, qygzt_account_mz and qygzt_account_yj all show the same long toast and
			// start nothing.
			case R.id.qygzt_account_jm:
			{
				Toast.makeText(WorkTableHelpActivity.this, "此功能正在开发，敬请期待...", Toast.LENGTH_LONG).show();
			}
				break;
			case R.id.qygzt_account_mz:
			{
				Toast.makeText(WorkTableHelpActivity.this, "此功能正在开发，敬请期待...", Toast.LENGTH_LONG).show();
			}
				break;
			case R.id.qygzt_account_gy:
			{
				// Opens the version features screen without finishing this one, so Back returns
				// here.
				Intent i = new Intent(WorkTableHelpActivity.this,WorkTableVersionFeatures.class);
				startActivity(i);
			}
				break;
			case R.id.qygzt_account_yj:
			{
				Toast.makeText(WorkTableHelpActivity.this, "此功能正在开发，敬请期待...", Toast.LENGTH_LONG).show();
			}
				break;
			default:
				break;
			}
		}
		
	}
}
