/*
 * Lets page scripts save and read page data in the local table, scoping each row by the siappid
 * and ecserpid extras of the intent given at construction and passing storage to WebViewDataBase.
 * saveOftenData reads the current often-used list through getOftenData, rebuilds it with the new
 * entry first, and writes it back under the same two ids.
 */
package com.seldenia.worktable.webview;

import android.content.Context;
import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSCallBackDBStore {

	public static final String PAGE_COMMON_SOURCE_DIR = "file:///android_asset/common/";

	private Intent intent;
	private Context context;

	public JSCallBackDBStore(Context context, Intent intent) {
		this.context = context;
		this.intent = intent;
	}

	/**
	 * 保存数据到数据库
	 * 
	 * @param data
	 *            要保存的数据
	 */
	public void addMsg(String dataType, String data) {
		WebViewDataBase.saveData(context, dataType, data, intent.getStringExtra("siappid"), intent.getStringExtra("ecserpid"));
	}

	/**
	 * 保存常用业务的数据
	 * 
	 * @param data
	 *            要保存的常用业务数据
	 */
	public void saveOftenData(String dataType, String data) {

		try {

			// The older entries are the list saved so far for this page.
			String saved = getOftenData();
			// A missing row gives null, so an empty list is parsed instead; stored text that is
			// not valid JSON throws, and the catch below skips the save.
			JSONObject jsonObject = new JSONObject(saved == null ? "{\"often_list\":[]}" : saved);
			StringBuffer saveJson = new StringBuffer("{\"often_list\":[");

			saveJson.append("{\"often\":").append(JSONObject.quote(data)).append("}");

			JSONArray oftenUse = jsonObject.getJSONArray("often_list");

			// Keeps at most five older entries besides the new one, and each skipped duplicate
			// raises the bound so it does not use up a slot. Example: stored A,B,C,D,E,F,G and
			// data C gives C,A,B,D,E,F.
			int count = 5;
			for (int i = 0; i < oftenUse.length() && i < count; i++) {

				String cdata = oftenUse.getJSONObject(i).getString("often");
				if (data.equals(cdata)) {
					count++;
					continue;
				} else {
					saveJson.append(",{\"often\":").append(JSONObject.quote(cdata)).append("}");
				}

			}

			saveJson.append("]}");
			WebViewDataBase.saveData(context, dataType, saveJson.toString(), intent.getStringExtra("siappid"), intent.getStringExtra("ecserpid"));

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public String getOftenData() {
		return WebViewDataBase.getOftenData(context, intent.getStringExtra("siappid"), intent.getStringExtra("ecserpid"));
	}

	/**
	 * 获取静态文件夹的目录
	 * 
	 * @return 静态文件夹的目录
	 */
	public String getDirForCommonSource() {
		return PAGE_COMMON_SOURCE_DIR;
	}

}
