package com.seldenia.wcity.util;

import java.util.Map;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.seldenia.worktable.model.UserInfo;

/**
 * 用户信息与设置的本地保存，全部写在应用默认的SharedPreferences里。
 * Raw keys read directly elsewhere: "phone_number", "ecid", "userid", "token", "lock_screen",
 * "exit_model", "work_start_time", "work_ent_time", "search_keys", "stopTime",
 * number + "default_ed_id", and number + ecid + "newcolumnversion".
 */
public class SharedPreUtil {

	public static final String USER_BATCHUID = "batchuid";
	public static final String USER_LASTBSMS_ID = "lastbsms_id";

	private static final String MONITOR = "monitor";
	private static final String UPDKEY = "updkey";
	/** SSO口令保存后在此时间内有效 */
	private static final long SSO_TOKEN_TIMEOUT = 30 * 60 * 1000L;

	private static SharedPreferences getPreferences(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static String getString(Context context, String key) {
		return getString(context, key, "");
	}

	public static String getString(Context context, String key, String defValue) {
		return getPreferences(context).getString(key, defValue);
	}

	public static void saveString(Context context, String key, String value) {
		getPreferences(context).edit().putString(key, value).commit();
	}

	public static boolean getBoolean(Context context, String key, boolean defValue) {
		return getPreferences(context).getBoolean(key, defValue);
	}

	public static void saveBoolean(Context context, String key, boolean value) {
		getPreferences(context).edit().putBoolean(key, value).commit();
	}

	public static long getLong(Context context, String key) {
		return getPreferences(context).getLong(key, 0);
	}

	private static void saveLong(Context context, String key, long value) {
		getPreferences(context).edit().putLong(key, value).commit();
	}

	public static void remove(Context context, String key) {
		getPreferences(context).edit().remove(key).commit();
	}

	/** 本次登录设在UserInfo上的值优先（单点登录不把它们存进设置），没有时读设置 */
	private static String current(String value, Context context, String key) {
		return value != null ? value : getString(context, key);
	}

	// 用户信息
	public static String getUserNumber(Context context) {
		return getString(context, "phone_number");
	}

	public static void saveUserNumber(Context context, String number) {
		saveString(context, "phone_number", number);
	}

	public static String getUserEcid(Context context) {
		return current(UserInfo.getInstance().getECID(), context, "ecid");
	}

	public static void saveUserEcid(Context context, String ecid) {
		saveString(context, "ecid", ecid);
	}

	public static String getUserId(Context context) {
		return current(UserInfo.getInstance().getUserID(), context, "userid");
	}

	public static void saveUserId(Context context, String userid) {
		saveString(context, "userid", userid);
	}

	public static String getUserToken(Context context) {
		return current(UserInfo.getInstance().getToken(), context, "token");
	}

	public static void saveUserToken(Context context, String token) {
		saveString(context, "token", token);
	}

	/** 默认企业按手机号保存 */
	public static String getDefaultEcid(Context context) {
		return getString(context, getUserNumber(context) + "default_ed_id");
	}

	public static void saveDefaultEcid(Context context, String ecid) {
		saveString(context, getUserNumber(context) + "default_ed_id", ecid);
	}

	public static int getUserPreviouesLoginModel(Context context) {
		return getPreferences(context).getInt("login_model", 0);
	}

	public static void saveUserPreviouesLoginModel(Context context, int model) {
		getPreferences(context).edit().putInt("login_model", model).commit();
	}

	public static boolean checkSavePwd(Context context) {
		return getBoolean(context, "save_pwd", true);
	}

	public static void savePwd(Context context, boolean save) {
		saveBoolean(context, "save_pwd", save);
	}

	public static boolean checkAutoLogin(Context context) {
		return getBoolean(context, "auto_login", false);
	}

	public static void saveAutoLogin(Context context, boolean auto) {
		saveBoolean(context, "auto_login", auto);
	}

	public static void removeAutoLogin(Context context) {
		remove(context, "auto_login");
	}

	public static boolean isActivateAccount(Context context) {
		return getBoolean(context, "activate_account", false);
	}

	public static void saveSsoToken(Context context, String token) {
		getPreferences(context).edit().putString("sso_token", token)
				.putLong("sso_token_time", System.currentTimeMillis()).commit();
	}

	/** 同一口令在保存后超过SSO_TOKEN_TIMEOUT即为超时，新口令不算超时 */
	public static boolean checkSsoTokenTimeOut(Context context, String token) {
		if (token == null || !token.equals(getString(context, "sso_token"))) {
			return false;
		}
		return System.currentTimeMillis() - getLong(context, "sso_token_time") > SSO_TOKEN_TIMEOUT;
	}

	// 栏目，按手机号和企业保存
	private static String columnPrefix(Context context) {
		return getUserNumber(context) + getUserEcid(context);
	}

	public static String getColumnNodeId(Context context) {
		return current(UserInfo.getInstance().getNodeid(), context, columnPrefix(context) + "columnnodeid");
	}

	public static void saveColumnNodeId(Context context, String nodeid) {
		saveString(context, columnPrefix(context) + "columnnodeid", nodeid);
	}

	public static String getColumnVersion(Context context) {
		return getString(context, columnPrefix(context) + "newcolumnversion");
	}

	public static void saveColumnVersion(Context context, String version) {
		saveString(context, columnPrefix(context) + "newcolumnversion", version);
	}

	public static String getLoadImageUrl(Context context) {
		return getString(context, "load_image_url");
	}

	public static void saveLoadImageUrl(Context context, String url) {
		saveString(context, "load_image_url", url);
	}

	// 退出方式：0退出 1询问 2隐藏 3注销
	public static int getExitModel(Context context) {
		return getPreferences(context).getInt("exit_model", 1);
	}

	public static void setExitModel(Context context, int model) {
		getPreferences(context).edit().putInt("exit_model", model).commit();
	}

	// 锁屏
	public static boolean isLockScreen(Context context) {
		return getBoolean(context, "lock_screen", false);
	}

	public static String getLockScreenPwd(Context context) {
		return getString(context, "lock_screen_pwd");
	}

	public static void setLockScreenPwd(Context context, String pwd) {
		saveString(context, "lock_screen_pwd", pwd);
	}

	public static long getLockScreenTime(Context context) {
		return getLong(context, "stopTime");
	}

	public static void saveLockScreenTime(Context context, long time) {
		saveLong(context, "stopTime", time);
	}

	public static void removeLockScreenTime(Context context) {
		remove(context, "stopTime");
	}

	// 工作时间，格式"08:00"
	public static String getWorkStartTime(Context context) {
		return getString(context, "work_start_time");
	}

	public static void setWorkStartTime(Context context, String time) {
		saveString(context, "work_start_time", time);
	}

	public static String getWorkEntTime(Context context) {
		return getString(context, "work_ent_time");
	}

	public static void setWorkEntTime(Context context, String time) {
		saveString(context, "work_ent_time", time);
	}

	/** 搜索历史，以";"分隔 */
	public static String getSearchHistoryKeys(Context context) {
		return getString(context, "search_keys");
	}

	public static void setSearchHistoryKeys(Context context, String keys) {
		saveString(context, "search_keys", keys);
	}

	public static long getLastChanageApTime(Context context) {
		return getLong(context, "chanage_ap_time");
	}

	public static void saveChanageApTime(Context context, long time) {
		saveLong(context, "chanage_ap_time", time);
	}

	// 监控状态，保存时的键为 eccode+number+appid，appid不分大小写（消息里的siappid为小写）
	public static void saveMonitor(Context context, String key, boolean monitor) {
		saveBoolean(context, MONITOR + key.toLowerCase(), monitor);
	}

	public static boolean getMonitor(Context context, String appid, boolean defValue) {
		return getBoolean(context, (MONITOR + getUserEcid(context) + getUserNumber(context) + appid).toLowerCase(), defValue);
	}

	public static void clearMonitor(Context context) {
		SharedPreferences sp = getPreferences(context);
		SharedPreferences.Editor editor = sp.edit();
		for (Map.Entry<String, ?> entry : sp.getAll().entrySet()) {
			if (entry.getKey().startsWith(MONITOR)) {
				editor.remove(entry.getKey());
			}
		}
		editor.commit();
	}

	// 消息密钥更新标志，键为 ecid+siappid，"1"表示需要同步
	public static String getUpdKey(Context context, String key) {
		return getString(context, UPDKEY + key);
	}

	public static void saveUpdKey(Context context, String key, String value) {
		saveString(context, UPDKEY + key, value);
	}

	public static void removeUpdKey(Context context, String key) {
		remove(context, UPDKEY + key);
	}

	/** 当前企业下siappid的更新标志，未保存时返回defValue */
	public static boolean isUpdKey(Context context, String siappid, boolean defValue) {
		String value = getString(context, UPDKEY + getUserEcid(context) + siappid, null);
		return value == null ? defValue : "1".equals(value);
	}

	// 消息密钥
	public static void saveSiMsgKey(Context context, String ecid, String number, String siappid, String msgKey) {
		saveString(context, "msgkey" + ecid + number + siappid, msgKey);
	}

	public static String getSiMsgKey(Context context, String siappid) {
		return getString(context, "msgkey" + getUserEcid(context) + getUserNumber(context) + siappid);
	}

	// 新消息计数
	public static void saveEmailNewCount(Context context, int count) {
		String key = "email_new_count";
		getPreferences(context).edit().putInt(key, getPreferences(context).getInt(key, 0) + count).commit();
	}

	public static void saveDocNewCount(Context context, String type, int count) {
		String key = "doc_new_count" + type;
		getPreferences(context).edit().putInt(key, getPreferences(context).getInt(key, 0) + count).commit();
	}
}
