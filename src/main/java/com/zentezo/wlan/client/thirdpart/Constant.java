package com.zentezo.wlan.client.thirdpart;

public interface Constant {
	
	// Extras
	String EXTRA_FLAG_3RDPART = "flag3rdApp";
	String EXTRA_SSID = "ssid";
	String EXTRA_CALLER_ID = "callerAppId";
	String EXTRA_RESULT_CODE = "resultCode";
	String EXTRA_RESULT_DESP = "resultResp";
	
	/**
	 * Each code pairs with the DESP_ string of the same suffix.
	 */
	int CODE_LOGINED = 100;
	int CODE_PARAM_INVALID = 101;
	int CODE_NOT_LOGIN = 102;
	int CODE_CONNECT_FAILED = 103;
	int CODE_NETWORK_AVAILABLE = 104;
	
	String DESP_LOGINED = "已登录";
	String DESP_PARAM_INVALID = "参数不合法";
	String DESP_NOT_LOGIN = "未登录";
	String DESP_CONNECT_FAILED = "登录失败";
	String DESP_NETWORK_AVAILABLE = "网络已可用";
	
	/**
	 * Service actions passed to startNewVersion. The G3WLAN action selects the G3WLAN package, and
	 * any other action selects the EASY package.
	 */
	String ACTION_EASY_SERVICE = "com.zentezo.g3wlan.smart.service";
	String ACTION_G3WLAN_SERVICE = "com.zentezo.g3wlan.service";
	
	// result after calling for connecting CMCC
	String ACTION_CONNECT_CMCC = "com.cmcc.wlan.sdk.LOGIN_RESULT";
	
	// Return values for calling isCMCCInstalled(ssid);
	int RESULT_PARAM_INVALID = -1;
	int RESULT_NOT_INSTALLED = 0;
	int RESULT_INSTALLED = 1;
	
}
