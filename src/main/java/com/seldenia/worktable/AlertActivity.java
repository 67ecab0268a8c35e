/*
 * Shows a dialog whose title and message come from the launching intent's title and message
 * extras, and in either case sends the user back to WorkTableActivity. The left button reopens it
 * with CLEAR_TOP, back 100 and offline true. The right button finishes this screen, clears the
 * WebView cache and reopens the work table with back 0.
 */
package com.seldenia.worktable;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.seldenia.wcity.util.Util;

public class AlertActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_dialog);
		Intent intent=getIntent();
		TextView title=(TextView)findViewById(R.id.title);
		String titles=intent.getStringExtra("title");
		title.setText(titles);
		String mssages=intent.getStringExtra("message");
		TextView mssage=(TextView)findViewById(R.id.content);
		mssage.setText(mssages);

		Button check=(Button)findViewById(R.id.left);
		Button cancel=(Button)findViewById(R.id.right);
		check.setOnClickListener(listener);
		cancel.setOnClickListener(listener);				
	}
	
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Both buttons share one listener and are told apart by view id; any id other than
			// left takes the second branch.
			if (v.getId() == R.id.left) {
				Intent intent = new Intent(AlertActivity.this,
						WorkTableActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("back", 100);
				intent.putExtra("offline", true);
				startActivity(intent);
		} else {
				AlertActivity.this.finish();
				// 清空 WebView 缓存
				Util.clearWebViewCache(AlertActivity.this);

				Intent intent = new Intent(AlertActivity.this, WorkTableActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("back", 0);
				startActivity(intent);
			}
		}
	};
}
