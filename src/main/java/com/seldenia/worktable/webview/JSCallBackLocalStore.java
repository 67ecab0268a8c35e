/*
 * Lets page scripts keep string values in shared preferences, prefixing each key with "webview",
 * so key "a" is stored as "webviewa".
 */
package com.seldenia.worktable.webview;

import android.content.Context;

import com.seldenia.wcity.util.SharedPreUtil;

/**
 * js回调本地存储<br>
 * 
 */
public class JSCallBackLocalStore {

    private Context context;

    public JSCallBackLocalStore(Context context) {
        this.context = context;
    }

    /** 保存页面数据 */
    public void setData(String key, String val) {
        SharedPreUtil.saveString(context, "webview" + key, val);
    }

    /** 读取页面数据 */
    public String getData(String key) {
        return SharedPreUtil.getString(context, "webview" + key);
    }

}
