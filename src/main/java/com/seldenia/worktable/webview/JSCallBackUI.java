/*
 * Shows native date or time pickers for page scripts. The chosen value is returned by evaluating
 * the page's callback as javascript, with the value as one single-quoted string argument. getDate
 * and getTime prepare the picker inside the view inflated for each dialog.
 */
package com.seldenia.worktable.webview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.seldenia.wcity.ui.dialog.DateOrTimeDialog;
import com.seldenia.worktable.R;

import java.util.Calendar;

/**
 * js回调移动设备UI<br>
 * 
 */
public class JSCallBackUI {

	private Context mContext;
	private WebView mWebView;

	public JSCallBackUI(Context context, WebView webView) {
		this.mContext = context;
		this.mWebView = webView;
	}

	/**
	 * 弹出时间控制器,弹出日期选择控件方法<br>
	 * 
	 * @param dateType
	 *            选择控件格式类型 <br>
	 *            0 年月日 <br>
	 *            1 时分秒
	 * @param callBakPageJS
	 *            选择后回调的js方法
	 * */
	public void openDatePicker(String dateType, final String callBakPageJS) {

		// Only "0" and "1" open a dialog; any other type does nothing and the callback is never
		// called.
		if ("0".equals(dateType)) {
			// 创建一个日期Dialog对象
			View v = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.qygzt_date, null);
			final DateOrTimeDialog date = new DateOrTimeDialog(mContext, v);
			final DatePicker datePicker = getDate(v);

			// 设置日期确认按钮名称和事件
			date.setConfirmButton("确认", new OnClickListener() {
				public void onClick(View view) {
					datePicker.clearFocus();
					String year = String.valueOf(datePicker.getYear());
					// getMonth is zero-based, so March gives 2+1 = 3, padded to "03", and day 5
					// becomes "05". The result takes the form year-03-05.
					String month = datePicker.getMonth() + 1 <= 9 ? "0" + String.valueOf(datePicker.getMonth() + 1) : String.valueOf(datePicker.getMonth() + 1);
					String day = datePicker.getDayOfMonth() <= 9 ? "0" + String.valueOf(datePicker.getDayOfMonth()) : String.valueOf(datePicker.getDayOfMonth());
					String dateString = year + "-" + month + "-" + day;

					mWebView.loadUrl("javascript:" + callBakPageJS + "('" + dateString + "')");
					date.hidenInput();
					date.dismiss();
				}
			});
			// 设置日期取消按钮名称和事件
			date.setCancelButton("取消", new OnClickListener() {
				public void onClick(View view) {
					date.hidenInput();
					date.dismiss();
				}
			});
			// 显示对话框
			date.show();

		} else if ("1".equals(dateType)) {

			// 创建一个时间Dialog对象
			View v = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.qygzt_time, null);
			final DateOrTimeDialog time = new DateOrTimeDialog(mContext, v);
			final TimePicker timePicker = getTime(v);
			// 设置时间确认按钮名称和事件
			time.setConfirmButton("确认", new OnClickListener() {
				public void onClick(View view) {
					timePicker.clearFocus();
					// Hours run 0 to 23 because of the 24-hour view, so 9:07 becomes "09:07:00";
					// the seconds are always "00".
					String hour = timePicker.getCurrentHour() <= 9 ? "0" + timePicker.getCurrentHour() : String.valueOf(timePicker.getCurrentHour());
					String minute = timePicker.getCurrentMinute() <= 9 ? "0" + timePicker.getCurrentMinute() : String.valueOf(timePicker.getCurrentMinute());
					String timeString = hour + ":" + minute + ":00";
					mWebView.loadUrl("javascript:" + callBakPageJS + "('" + timeString + "')");
					time.dismiss();
				}
			});
			// 设置时间取消按钮名称和事件
			time.setCancelButton("取消", new OnClickListener() {
				public void onClick(View view) {
					time.dismiss();
				}
			});
			// 显示对话框
			time.show();
		}
	}

	/**
	 * Starts the picker on today's date in the device's default time zone, with no change
	 * listener, so the value is read only when confirm is pressed.
	 */
	public DatePicker getDate(View v) {
		DatePicker datePickers = (DatePicker) v.findViewById(R.id.datepicker);
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int monthOfYear = calendar.get(Calendar.MONTH);
		int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
		datePickers.init(year, monthOfYear, dayOfMonth, null);
		return datePickers;
	}

	/**
	 * Only switches to 24-hour mode; no initial time is set here.
	 */
	public TimePicker getTime(View v) {
		TimePicker timePicker = (TimePicker) v.findViewById(R.id.timepicker);
		timePicker.setIs24HourView(true);
		return timePicker;
	}

}
