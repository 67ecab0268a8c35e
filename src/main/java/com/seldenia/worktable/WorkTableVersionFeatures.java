/*
 * Shows a static help page titled "帮助" with the logo hidden and a back button that closes it.
 */
package com.seldenia.worktable;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * 帮助页面
 */
public class WorkTableVersionFeatures extends Activity {

	private TextView titleView;
	private Button btn_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.qygzt_version_features);
		this.findViewById(R.id.logoimageview).setVisibility(View.GONE);
		titleView = (TextView) this.findViewById(R.id.textView1);
		titleView.setText("帮助");

		btn_back = (Button) this.findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new Clicks());
	}

	/**
	 * Dispatches clicks by view id; only the back button is handled, and it closes the page.
	 */
	class Clicks implements View.OnClickListener {

		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;
			}

		}

	}
}
