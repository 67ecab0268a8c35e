package com.seldenia.wcity.util;

/**
 * Receives WlanManager's results. type: 0 登录, 1 退出, 2 获取动态密码, 3 扫描CMCC热点.
 * data: null on success, the failure reason/code on failure, or for type 3 the CMCC ScanResult (null if none).
 */
public interface CMCCEventListener {
	void CMCCEvent(int type, boolean success, Object data);
}
