/*
 * Runs the login screen: it swaps a first-run view, a phone/service-password view, an EC member
 * view and an SMS verification-code view inside one container, and counts their depth in loginStep
 * for the back key. A button or an intent branch builds a BaseService from UserInfo or saved
 * DBHelper accounts and runs it through ModelTask. A successful reply fills UserInfo,
 * SharedPreUtil and DBHelper, then checkLoginEc and loginEc pick an enterprise and open
 * WorkTableActivity, a message page or a chooser. Extras read in handInformalLogin after a 50 ms
 * delay (notify, relogin, token, params) can start auto-login, SSO, the lock screen or a message
 * page instead. Flags shared across methods (openMsg, isSSO, finish, isExit, initApn) steer where
 * each reply leads.
 */
package com.seldenia.wcity.activity;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.seldenia.system.common.FileManager;
import com.seldenia.system.common.tree.TreeNode;
import com.seldenia.system.common.tree.TreeNodes;
import com.seldenia.system.net.apn.ApnUtil;
import com.seldenia.wcity.ui.dialog.AlertDialog;
import com.seldenia.wcity.ui.dialog.CheckqyDialog;
import com.seldenia.wcity.ui.dialog.ConfirmDialog;
import com.seldenia.wcity.ui.dialog.ModifyPasswordDialog;
import com.seldenia.wcity.ui.dialog.SelectPwdModelDialog;
import com.seldenia.wcity.util.SharedPreUtil;
import com.seldenia.wcity.util.Util;
import com.seldenia.worktable.BaseActivity;
import com.seldenia.worktable.LockScreenActivity;
import com.seldenia.worktable.R;
import com.seldenia.worktable.WorkTableActivity;
import com.seldenia.worktable.WorkTableWebviewActivity;
import com.seldenia.worktable.data.AccountInfo;
import com.seldenia.worktable.data.ClientMessage;
import com.seldenia.worktable.data.ECInfo;
import com.seldenia.worktable.data.ImageCacheManager;
import com.seldenia.worktable.db.DBHelper;
import com.seldenia.worktable.download.DownLoadManager;
import com.seldenia.worktable.model.Client;
import com.seldenia.worktable.model.IModelTaskEvent;
import com.seldenia.worktable.model.ModelTask;
import com.seldenia.worktable.model.UserInfo;
import com.seldenia.worktable.service.BaseService;
import com.seldenia.worktable.service.LoginService;
import com.seldenia.worktable.service.ModifyPwdService;
import com.seldenia.worktable.service.PhoneNumberService;
import com.seldenia.worktable.service.RegisterService;
import com.seldenia.worktable.service.SSOService;
import com.seldenia.worktable.service.UserLoginService;
import com.seldenia.worktable.service.VerifyCodeService;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

import oms.dataconnection.helper.v15.ConnectByAp;
import oms.dataconnection.helper.v15.QueryApList;

/*******************************************************************************
 * 类名称     :     LoginActivity
 * 类描述     :     登录
 */
public class LoginActivity extends BaseActivity {

	/**
	 * Sent by getMsgByWcityDB from its worker thread, so that openMsgDetail then runs on the main
	 * thread through handler.
	 */
	private final static int OPEN_MESSAGE = 1000;

	/**
	 * Login model codes. doLogin uses the code to pick which UserInfo fields go into
	 * UserLoginService, and DBHelper.getAccount uses it to pick which saved accounts come back.
	 */
	public final static int LOGIN_MODEL_EC_MEMBER = 1;

	public final static int LOGIN_MODEL_PASSWORD = 0;

	/**
	 * Set only by the sso_login button. doLogin adds no credentials for this model, and a
	 * successful login records it as LOGIN_MODEL_PASSWORD in preferences.
	 */
	public final static int LOGIN_MODEL_AUTO_WAP = 3;

	/**
	 * Set while the SMS code view is shown. SMSReceiver fills the code box only in this model, and
	 * success is also recorded as LOGIN_MODEL_PASSWORD.
	 */
	public final static int LOGIN_MODEL_AUTH_CODE = 4;

	/**
	 * Default for the loginModel field; initPwdModelView also falls back to it whenever the field
	 * holds a non-password model.
	 */
	public final static int LOGIN_MODEL_SERVICE_PWD = 5;

	/**
	 * Enterprise chosen by the last loginEc call; being static it stays reachable after this
	 * activity finishes.
	 */
	public static ECInfo ecInfo;

	/**
	 * Rebuilt on every successful login from the eccolumnlist node, in server order; activation
	 * reads the user id of entry 0.
	 */
	public static ArrayList<ECInfo> ecInfos;

	/**
	 * Set by the finish override; loginEc checks it and opens no further screen once the activity
	 * is finishing.
	 */
	public boolean isExit;

	/**
	 * Model picked on screen, read by saveSetState and showPwdClassifyWindow; the code that
	 * actually goes to the server is UserInfo's, which initVcodeModelView changes without touching
	 * this field.
	 */
	private int loginModel = LOGIN_MODEL_SERVICE_PWD;
	
	private EditText ecidEdit;

	private EditText pwdEdit;

	private EditText userId;

	private CheckBox saveECPwd;

	private CheckBox savePwd;

	private CheckBox autoECLogin;

	private CheckBox autoPwdLogin;
	
	private EditText vcodePhone;
	
	private EditText vCode;
	
	private Button getVcodeNext;
	
	public ArrayList<ECInfo> ecAccounts;

	public PopupWindow pop;

	private View wapLogins;
	
	/**
	 * Number of views stacked above the first screen. onKeyDown pops one level per back press, and
	 * onKeyUp swallows keys while it is above zero.
	 */
	private int loginStep;
	
	/**
	 * Set by sso() before the request; while true, a successful login stores no number, token,
	 * password or EC ids in preferences or the account table.
	 */
	private boolean isSSO;
	
	/**
	 * Whether the current code view was built for password recovery; initVcodeModelView inflates a
	 * new view whenever this or the new request is a recovery.
	 */
	private boolean isForgetPwd;
	
	private ViewGroup loginContaner;

	private ViewGroup loginECContaner;

	private ViewGroup loginPwdContaner;

	private ViewGroup loginModelContaner;

	private ViewGroup setPwdContaner;

	private Button ecLoginModel;

	private Button pwdLoginModel;

	private Button mLoginButton;

	private Button wapLogin;

	/**
	 * Ticks the resend countdown; it is null whenever no countdown runs.
	 */
	private Timer timingTimer;

	/**
	 * When true, loginEc opens a message or the message center instead of the plain work table.
	 */
	private boolean openMsg;

	public static LoginActivity login;

	/**
	 * The APN and Wi-Fi setup in login, getVerifyCode and checkWapApn runs only while this is
	 * false, and each block sets it true first, so that setup happens at most once per clearing.
	 */
	private boolean initApn = true;

	/**
	 * Set whenever this screen hands over to another activity; onStop then finishes this one, so
	 * it does not stay in the back stack.
	 */
	private boolean finish = false;

	/**
	 * Seconds shown on the resend button; timing() posts and decrements it, and resetTiming puts
	 * it back to 20.
	 */
	private int timingCount = 20;

	private WifiManager wifiManager;

	/**
	 * Both helpers are created lazily and shared by login, getVerifyCode and the phone-number
	 * lookup on platforms where Client.ISANDROID is false.
	 */
	public static QueryApList mQueryApList = null;

	public static ConnectByAp mConnectHelper = null;

	/**
	 * Time of the last successful code request, used for the 20 s resend throttle;
	 * showGetVerifyCodeErrorMsg zeroes it so a failed attempt does not block a retry.
	 */
	private long getVerifyCodeTime;

	// 手机验证码的接收器
	private SMSReceiver vCodeReceiver;
	
	/**
	 * Taken from the "resetscreenpwd" extra. It blocks auto-login and field prefill, and a back
	 * press on the first screen then kills the process.
	 */
	private boolean resetScreenPwd;
	
	/**
	 * Saved to the account table after success; in EC mode it is "ecid:userid", the form that
	 * initECModelView and autoLogin split at the first colon.
	 */
	private String loginAccount;
	
	/**
	 * Saved with the account after success; doLogin leaves it unchanged in verification-code mode.
	 */
	private String loginPwd;
	
	/**
	 * Preferred APN row id read before switching to the wap APN; PhoneNumberModel writes it back
	 * after the phone number is known.
	 */
	private String mOldApnID = "";

	// 定时器
	private Handler timingHandler = new Handler() {

		// msg.what carries the remaining seconds posted by timing(). A value of 0 or less resets
		// the button, and so does a missing button, which means the code view is no longer
		// attached. Example: the first tick shows "(20)", and the 21st tick posts 0 and stops the
		// timer.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Button getVCode = (Button) findViewById(R.id.get_vcode);
			if (getVCode != null) {
				if (msg.what > 0) {
					getVCode.setText("获取验证码(" + msg.what + ")");
				} else {
					resetTiming();
				}
			} else {
				resetTiming();
			}
		}

	};

	// 打开消息及处理跳转参数
	private Handler handler = new Handler() {

		// The 10000 message is posted by init 50 ms after setup, so intent handling starts only
		// after the views are built.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == OPEN_MESSAGE) {
				openMsgDetail(getIntent());
			} else if (msg.what == 10000) {
				handInformalLogin(getIntent());
			}
		}

	};
	
	/*******************************************************************************
	 * 方法名称：onCreate 
	 * 调用属性：
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qygzt_uerlogin);
		ImageCacheManager.createInstance();
		((TextView) findViewById(R.id.version_txt)).setText(getString(R.string.login_version));
		// The launch intent drives the first screen and the deferred extra handling that follow.
		init(getIntent());
	}

	/*******************************************************************************
	 * 方法名称：init
	 * 方法描述：初始化
	 * 调用属性：
	 */
	private void init(Intent intent) {
		// 初始化静态参数
		initStaticParam();
		checkWapApn();
		// 是否重置锁屏密码
		resetScreenPwd = intent.getBooleanExtra("resetscreenpwd", false);
		// Client.ISSTART is also raised on every hand-off to WorkTableActivity or a message page;
		// here it depends only on the reset request.
		if (resetScreenPwd) {
			Client.ISSTART = true;
			Toast.makeText(this, "请输入帐号重新登录，并在菜单里修改锁屏密码", Toast.LENGTH_LONG).show();
		} else {
			Client.ISSTART = false;
		}

		loginContaner = (RelativeLayout) findViewById(R.id.logins);

		// An account marked activated (checkLoginEc sets this) goes straight to the login-model
		// views, restoring the last successful model; otherwise the first-run view with its
		// activate and direct-login buttons is shown.
		if (SharedPreUtil.isActivateAccount(this)) {
			initLoginModelContainer(false);
		} else {
			initLoginControl();
		}

		// Defers handInformalLogin, which may start a login or another activity, until after
		// onCreate has finished.
		handler.sendEmptyMessageDelayed(10000, 50);
	}
	
	/*******************************************************************************
	 * 方法名称：handInformalLogin 
	 * 调用属性：处理跳转参数
	 */
	private void handInformalLogin(Intent intent){
		// Only the first matching branch runs, in this order: a notification tap, a relogin with a
		// saved password, an auto-login preference (unless resetting the lock password), then an
		// SSO token. The params extra is parsed before all of them.
		if (intent != null) {
			// 处理口录参数
			String callParams = intent.getStringExtra("params");
			// The whole string is lower-cased before parsing, so keys and values in params are
			// lower case; checkLoginEc and loginEc compare "openapp" with "true". On a parse
			// failure a toast is shown and params may keep the entries added before the error.
			if(callParams != null && !"".equals(callParams)){
				callParams = callParams.toLowerCase();
				TreeNodes nodes = new TreeNodes();
				try {
					nodes.Byte2Nodes(callParams.getBytes());
					TreeNode paramNodes = nodes.returnTreeNode("passparams");
					params = new Hashtable<String, String>();
					for(int i = 0; i < paramNodes.getSubNodes().size(); i++){
						TreeNode param = paramNodes.getSubNodes().getTreeNode(i);
						params.put(param.getSubNodes().getTreeNode("key").toLowerCase(), param.getSubNodes().getTreeNode("value").toLowerCase());
					}
				} catch (Exception e) {
					Toast.makeText(LoginActivity.this, "传递参数错误", Toast.LENGTH_SHORT).show();
				}
			}
			// 免密码登录

			boolean isRelogin = intent.getBooleanExtra("relogin", false);
			// 处理通知
			boolean notify = intent.getBooleanExtra("notify", false);
			// 处理SSO口令
			String token = intent.getStringExtra("token");
			// Not logged in (no token) means auto-login and then open the message. Logged in but
			// locked, or idle for over 30 s with locking on, means the lock screen with the
			// message ids passed on. Otherwise the message or the message center opens directly.
			if (notify) {
				if (UserInfo.getInstance().getToken() == null) {
					openMsg = true;
					autoLogin();
				} else if (LockScreenActivity.LOCK_SCREEN || checkLockScreen()) {
					Log.e("info", LockScreenActivity.LOCK_SCREEN + ">>>to lock screen>>>" + SharedPreUtil.getLong(LoginActivity.this, "stopTime"));
					// 进入锁屏页面
					Intent toLockScreen = new Intent(LoginActivity.this, LockScreenActivity.class);
					toLockScreen.putExtra("notify", true);
					if (intent.getStringExtra("_id") != null) {
						toLockScreen.putExtra("_id", intent.getStringExtra("_id"));
					}
					if (intent.getStringExtra("siappid") != null) {
						toLockScreen.putExtra("siappid", intent.getStringExtra("siappid"));
					}
					startActivity(toLockScreen);
					finish = true;
				} else {
					// 如果消息存在，转跳到消息的详细
					if (intent.getStringExtra("_id") != null) {
						openMsg = true;
						openMsgDetail(intent);
					} else {
						finish = true;
						Intent msgCenter = new Intent(LoginActivity.this, WorkTableActivity.class);
						msgCenter.putExtra("notify", true);
						msgCenter.putExtra("siappid", intent.getStringExtra("siappid"));
						startActivityForResult(msgCenter, 0);
						Client.ISSTART = true;
					}
					// 清除通知栏
					cancleNotify();
				}
			} else if (isRelogin && SharedPreUtil.checkSavePwd(LoginActivity.this)) {
				// 如果保存密码，重新登录
				autoLogin();
			} else if (SharedPreUtil.checkAutoLogin(LoginActivity.this) && !resetScreenPwd) {
				// 如果设置自动登录，并且不是重新设置锁屏密码
				autoLogin();
			} else if (token != null && !"".equals(token)) {
				// 如果SSO,包含消息，直接转跳，不包含直接转跳到应用
				openMsg = true;
				// If the token has not timed out and a session exists, the message opens at once
				// and the token is stored. Otherwise a full SSO login runs, and only when a
				// password was saved.
				if (!SharedPreUtil.checkSsoTokenTimeOut(LoginActivity.this, token) && UserInfo.getInstance().getToken() != null) {
					// 如果获取到消息则直接处理消息
					openMsgDetail(intent);
					SharedPreUtil.saveSsoToken(this, token);
				} else {
					// One fixed token value is rejected with the sso_error text and starts no
					// login.
					if (!"00000000000".equals(token)) {
						if (SharedPreUtil.checkSavePwd(this)) {
							startProgress();
							sso(token);
						} else {
							Toast.makeText(LoginActivity.this, getString(R.string.sso_no_save_pwd), Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(LoginActivity.this, getString(R.string.sso_error), Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}
	
	/*******************************************************************************
	 * 方法名称：checkLockScreen 
	 * 调用属性：
	 */
	private boolean checkLockScreen() {
		// True only when locking is enabled, a stop time was recorded and more than 30 000 ms have
		// passed. Example: stopped 31 s ago gives true, 29 s ago gives false, and no stored time
		// (0) gives false.
		long stopTime = SharedPreUtil.getLong(LoginActivity.this, "stopTime");
		if (SharedPreUtil.isLockScreen(LoginActivity.this) && stopTime > 0 && System.currentTimeMillis() - stopTime > 30 * 1000) {
			return true;
		}
		return false;
	}

	/*******************************************************************************
	 * 方法名称：cancleNotify 
	 * 调用属性：
	 */
	private void cancleNotify() {
		// Clears the notification that was posted with the app_name resource id as its id.
		NotificationManager nManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		nManager.cancel(R.string.app_name);
	}

	/*******************************************************************************
	 * 方法名称：initLoginControl 
	 * 调用属性：初始登录界面布局
	 */
	private void initLoginControl() {
		// Both first-screen buttons share getOnClick, which dispatches on the view id.
		loginContaner.removeAllViews();
		loginContaner.addView(getLayoutInflater().inflate(R.layout.login_first, null));
		findViewById(R.id.activate_account).setOnClickListener(new getOnClick());
		findViewById(R.id.login_direct).setOnClickListener(new getOnClick());
	}
	
	/*******************************************************************************
	 * 方法名称：initLoginModelContainer 
	 * 调用属性：初始化登录模式界面
	 *
	 */
	private void initLoginModelContainer(boolean isBack) {
		// With isBack true the model chosen in this session is kept; with false the last
		// successful model is read from preferences. Codes 0 and 5 show the password view, and any
		// other code shows the EC view.
		loginContaner.removeAllViews();
		loginContaner.addView(getLayoutInflater().inflate(R.layout.login_models, null));
		loginModelContaner = (FrameLayout) findViewById(R.id.mainview);
		pwdLoginModel = (Button) findViewById(R.id.login_modle_pwd);
		ecLoginModel = (Button) findViewById(R.id.login_modle_ec);
		pwdLoginModel.setOnClickListener(new getOnClick());
		ecLoginModel.setOnClickListener(new getOnClick());
		if(!isBack){
			loginModel = SharedPreUtil.getUserPreviouesLoginModel(this);
		}
		if (loginModel == LOGIN_MODEL_SERVICE_PWD || loginModel == LOGIN_MODEL_PASSWORD) {
			initPwdModelView();
		} else {
			initECModelView();
		}
	}

	/*******************************************************************************
	 * 方法名称：initStaticParam 
	 * 调用属性：初始化静态参数
	 */
	private void initStaticParam() {
		// Fills Client statics: the app context, the IMSI (DBHelper checks it for a change), the
		// user agent of an unattached WebView or the device model if that is blank, and the cache
		// root. Any exception stops the remaining steps and is only printed.
		try {
			Client.sAppContext = getApplicationContext();
			Util.isOMSSystem();
			WebView webview = new WebView(this);
			webview.layout(0, 0, 0, 0);
			WebSettings settings = webview.getSettings();
			Client.IMSI = Util.getTelephoneSubscriberId(this);
			DBHelper.getInstance(this).checkUpdateIMSI(Client.IMSI);
			Client.GWUA = settings.getUserAgentString();
			if (Client.GWUA == null || "".equals(Client.GWUA.trim())) {
				Client.GWUA = Build.MODEL;
			}
			// The cache goes on external storage only when it is mounted; otherwise it goes under
			// the app's data directory.
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				FileManager.initCacheRoot("/sdcard/gzt/");
			} else {
				FileManager.initCacheRoot("/data/data/com.seldenia.worktable/gzt/");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/*******************************************************************************
	 * 方法名称：initPwdModelView 
	 * 调用属性：初始化密码登录界面
	 */
	private void initPwdModelView() {
		// Coerces the model to service password unless it is already a password model. The view is
		// inflated once and cached, so later calls only rebind the login button and reattach it.
		if (loginModel != LOGIN_MODEL_SERVICE_PWD
				&& loginModel != LOGIN_MODEL_PASSWORD) {
			loginModel = LOGIN_MODEL_SERVICE_PWD;
		}
		UserInfo.getInstance().setLoginModel(loginModel);
		if(loginModelContaner == null){
			loginModelContaner = (FrameLayout) findViewById(R.id.mainview);
		}
		if (loginPwdContaner == null) {
			loginPwdContaner = (RelativeLayout) getLayoutInflater().inflate(
					R.layout.login_pwd_model, null);
			wapLogin = (Button) loginPwdContaner.findViewById(R.id.sso_login);
			wapLogins = loginPwdContaner.findViewById(R.id.wap_login);
			mAccountsEditText = (EditText) loginPwdContaner
					.findViewById(R.id.login_edit_account);
			mPassEditText = (EditText) loginPwdContaner
					.findViewById(R.id.login_edit_pwd);
			loginPwdContaner.findViewById(R.id.auto_login).setOnClickListener(
					new getOnClick());
			Button activate = (Button) loginPwdContaner
					.findViewById(R.id.activate_acc);
			activate.setOnClickListener(new getOnClick());
			// The span covers index 11 to the end, the last five characters. MyClickSpan acts only
			// on the forget-password text, so taps on this button reach its getOnClick listener
			// instead.
			String str = "如果您首次使用，请使用新用户激活";
			SpannableString spStr = new SpannableString(str);
			ClickableSpan actSpan = new MyClickSpan(str);
			spStr.setSpan(actSpan, 11, spStr.length(), SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
			activate.append(spStr);
			loginPwdContaner.findViewById(R.id.login_edit_pwd).setOnClickListener(new getOnClick());
			
			Button forgetPwd = (Button)loginPwdContaner.findViewById(R.id.forget_pwd);
			str = "忘记密码";
			SpannableString spStr1 = new SpannableString(str);
			MyClickSpan forgetSpan = new MyClickSpan(str);
			spStr1.setSpan(forgetSpan, 0, spStr1.length(), SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
			forgetPwd.append(spStr1);
			// LinkMovementMethod is what delivers taps to the ClickableSpan, so the
			// forget-password text reaches MyClickSpan.onClick.
			forgetPwd.setMovementMethod(LinkMovementMethod.getInstance());
			
			savePwd = (CheckBox) loginPwdContaner
					.findViewById(R.id.login_cb_savepwd);
			savePwd.setChecked(SharedPreUtil.checkSavePwd(this));
			autoPwdLogin = (CheckBox) loginPwdContaner
					.findViewById(R.id.auto_login);
			// Together with the listener below this keeps the rule that auto-login implies
			// save-password: checking auto-login checks save, and unchecking save while auto-login
			// is checked re-checks it.
			savePwd.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
					if (autoPwdLogin.isChecked()) {
						savePwd.setChecked(true);
					}
				}
			});
			autoPwdLogin.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
					if (isChecked) {
						savePwd.setChecked(true);
					}
				}
			});
			autoPwdLogin.setChecked(SharedPreUtil.checkAutoLogin(this));
			// The wap-login panel is hidden in both branches; only under ISCMWAP does its button
			// get a listener.
			if (Client.ISCMWAP) {
				wapLogins.setVisibility(View.GONE);
				wapLogin.setOnClickListener(new getOnClick());
			} else {
				wapLogins.setVisibility(View.GONE);
			}
			if (loginModel == LOGIN_MODEL_SERVICE_PWD) {
				mPassEditText.setHint("输入服务密码");
				loginPwdContaner.findViewById(R.id.pwd_classify)
						.setBackgroundResource(R.drawable.login_modle_service);
			} else {
				mPassEditText.setHint("输入系统密码");
				loginPwdContaner.findViewById(R.id.pwd_classify)
						.setBackgroundResource(R.drawable.login_model_system);
			}
			
			// Prefills from the first saved account of this model, but not during a lock-password
			// reset. The password is filled only if saving is on. DB exceptions leave the fields
			// empty.
			if (!resetScreenPwd) {
				ArrayList<AccountInfo> accounts = null;
				try {
					accounts = DBHelper.getInstance(this).getAccount(
							loginModel);
				} catch (Exception e) {
				}
				if (accounts != null && accounts.size() > 0) {
					AccountInfo account = accounts.get(0);
					if (SharedPreUtil.checkSavePwd(this)) {
						mPassEditText.setText(account.getPassword().trim());
					}
					mAccountsEditText.setText(account.getAccount().trim());
				}
			}
		}
		// Runs outside the cached block, so each call binds fresh listeners to the reused view.
		loginPwdContaner.findViewById(R.id.pwd_classify).setOnClickListener(new getOnClick());
		mLoginButton = (Button) loginPwdContaner
				.findViewById(R.id.login_btn_login);
		mLoginButton.setOnClickListener(new getOnClick());
		loginModelContaner.removeAllViews();
		// A view can have only one parent, so the cached view is detached before being added
		// again; addView would otherwise throw.
		if (loginPwdContaner.getParent() != null) {
			((ViewGroup) loginPwdContaner.getParent())
					.removeView(loginPwdContaner);
		}
		loginModelContaner.addView(loginPwdContaner);
		// Leaving the code view stops listening for verification SMS.
		unRegisterVcodeReciever();
	}
	
	/*******************************************************************************
	 * 方法名称：initECModelView 
	 * 调用属性：初始化EC成员登录界面
	 *
	 */
	private void initECModelView() {
		// Marks the UserInfo model as EC member. Like the password view, this view is inflated
		// once, and ecAccounts is loaded then for the saved-EC popup.
		if(loginModelContaner == null){
			loginModelContaner = (FrameLayout) findViewById(R.id.mainview);
		}
		UserInfo.getInstance().setLoginModel(LOGIN_MODEL_EC_MEMBER);
		
		if (loginECContaner == null) {
			loginECContaner = (RelativeLayout) getLayoutInflater().inflate(R.layout.login_ec_model, null);
			ecAccounts = DBHelper.getInstance(this).getUserEC();
			
			ecidEdit = (EditText) loginECContaner.findViewById(R.id.login_ecid);
			pwdEdit = (EditText) loginECContaner.findViewById(R.id.login_edit_pwd);
			userId = (EditText) loginECContaner.findViewById(R.id.login_edit_account);
			saveECPwd = (CheckBox) loginECContaner.findViewById(R.id.login_cb_savepwd);
			saveECPwd.setChecked(SharedPreUtil.checkSavePwd(this));
			autoECLogin = (CheckBox) loginECContaner.findViewById(R.id.auto_login);
			autoECLogin.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
					if (arg1) {
						saveECPwd.setChecked(true);
					}
				}
			});
			saveECPwd.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
					if (autoECLogin.isChecked()) {
						saveECPwd.setChecked(true);
					}
				}
			});
			
			autoECLogin.setChecked(SharedPreUtil.checkAutoLogin(this));
			
			if (!resetScreenPwd) {
				// The saved account is split at its first colon. Example: "1234:5678" fills EC id
				// 1234 and user id 5678.
				ArrayList<AccountInfo> accounts = DBHelper.getInstance(this).getAccount(LOGIN_MODEL_EC_MEMBER);
				if (accounts != null && accounts.size() > 0) {
					AccountInfo account = accounts.get(0);
					String accountStr = account.getAccount().trim();
					int gap = accountStr.indexOf(":");
					ecidEdit.setText(accountStr.substring(0, gap));
					if (SharedPreUtil.checkSavePwd(this)) {
						pwdEdit.setText(account.getPassword().trim());
					}
					userId.setText(accountStr.substring(gap + 1));
				}
			}
		}
		mLoginButton = (Button) loginECContaner.findViewById(R.id.login_btn_login);
		mLoginButton.setOnClickListener(new getOnClick());
		mPopupButton = (ImageButton) loginECContaner.findViewById(R.id.popupwindow);
		mPopupButton.setOnClickListener(new getOnClick());
		loginModelContaner.removeAllViews();
		if (loginECContaner.getParent() != null) {
			((ViewGroup) loginECContaner.getParent()).removeView(loginECContaner);
		}
		loginModelContaner.addView(loginECContaner);

		unRegisterVcodeReciever();
	}

	/*******************************************************************************
	 * 方法名称：initVcodeModelView 
	 * 调用属性：初始化短信验证界面
	 */
	private void initVcodeModelView() {
		initVcodeModelView(false);
	}

	/*******************************************************************************
	 * 方法名称：initVcodeModelView 
	 * 调用属性：初始化短信验证界面
	 */
	private void initVcodeModelView(boolean forgetPwd) {
		// Recovery for any model except system password only offers to send a fixed SMS through
		// Util.sendSMSTo; the code view is not opened in that case.
		if(forgetPwd && loginModel != LOGIN_MODEL_PASSWORD){
			final ConfirmDialog findSPwd = new ConfirmDialog(LoginActivity.this);
			findSPwd.setIcon(R.drawable.dialog_icon_warn)
					.setTitle("重置服务密码")
					.setMessage(getString(R.string.confirm_retrieve_service_pwd))
					.setConfirmButton("确定",
					new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							findSPwd.dismiss();
							Util.sendSMSTo(LoginActivity.this, "10086", "czmm");
						}
					}).setCancelButton("取消", new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							findSPwd.dismiss();
						}
					});
		}else {
			if (loginModelContaner == null) {
				loginModelContaner = (FrameLayout) findViewById(R.id.mainview);
			}
			UserInfo.getInstance().setLoginModel(LOGIN_MODEL_AUTH_CODE);
			// The non-short-circuit OR re-inflates when either the old view or the new request is
			// a recovery view, so activation and recovery layouts are not reused for each other;
			// isForgetPwd then takes the new value.
			if (setPwdContaner == null || isForgetPwd | forgetPwd) {
				setPwdContaner = (RelativeLayout) getLayoutInflater().inflate(R.layout.activate_account, null);
				vcodePhone = (EditText) setPwdContaner.findViewById(R.id.login_edit_account); 
				vCode = (EditText) setPwdContaner.findViewById(R.id.login_edit_pwd);
				getVcodeNext = (Button) setPwdContaner.findViewById(R.id.activate);
				isForgetPwd = forgetPwd;
				// Recovery and service-password activation label the button as a next step.
				if(isForgetPwd || loginModel == LOGIN_MODEL_SERVICE_PWD){
					getVcodeNext.setText("下一步");
				}
				((Button) setPwdContaner.findViewById(R.id.get_vcode)).setOnClickListener(new getOnClick());
				getVcodeNext.setOnClickListener(new getOnClick());
				ArrayList<AccountInfo> accounts = DBHelper.getInstance(this).getAccount(loginModel);
				if (accounts != null && accounts.size() > 0) {
					AccountInfo account = accounts.get(0);
					vcodePhone.setText(account.getAccount().trim());
				}
			}
			// The code view replaces the whole login container, not only the model area, and
			// counts as one back-navigation level.
			loginStep++;
			loginContaner.removeAllViews();
			loginContaner.addView(setPwdContaner);
			// Clears any countdown left from an earlier visit before the button is shown again.
			resetTiming();
			IntentFilter filter = new IntentFilter(
					"android.provider.Telephony.SMS_RECEIVED");
			// Unregisters the old receiver first, so only one SMS listener stays registered.
			unRegisterVcodeReciever();
			vCodeReceiver = new SMSReceiver();
			registerReceiver(vCodeReceiver, filter);
		}
	}

	/*******************************************************************************
	 * 方法名称：unRegisterVcodeReciever 
	 * 调用属性：短信监听消毁
	 */
	private void unRegisterVcodeReciever() {
		// Nulling after unregistering makes a repeat call a no-op; Android throws when
		// unregistering a receiver that is not registered.
		if (vCodeReceiver != null) {
			unregisterReceiver(vCodeReceiver);
			vCodeReceiver = null;
		}
	}
	
	/**
	 * Disables the resend button; the first tick comes after 10 ms and then one per second.
	 */
	private void timing() {
		((Button) findViewById(R.id.get_vcode)).setEnabled(false);
		timingTimer = new Timer();
		timingTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Runs on the timer thread; the handler moves the button update onto the main
				// thread.
				timingHandler.sendEmptyMessage(timingCount--);
			}
		}, 10, 1000);
	}

	/*******************************************************************************
	 * 方法名称：resetTiming 
	 * 调用属性：计数器重置
	 */
	private void resetTiming() {
		// Also called when the code view is absent, so the button lookup may return null.
		timingCount = 20;
		if (timingTimer != null) {
			timingTimer.cancel();
		}
		timingTimer = null;
		Button getVCode = ((Button) findViewById(R.id.get_vcode));
		if (getVCode != null) {
			getVCode.setEnabled(true);
			getVCode.setText("获取验证码");
		}
	}
	
	/*******************************************************************************
	 * 方法名称：getVerifyCode 
	 * 调用属性：获取验证码
	 */
	private void getVerifyCode() {
		// Rejects an empty number or one shorter than 11 characters, then any request within 20
		// 000 ms of the last success. Example: success at t and retry at t+15 s shows the
		// too-often toast, while t+21 s proceeds.
		if("".equals(vcodePhone.getText().toString().trim())
				|| vcodePhone.getText().toString().trim().length() < 11){
			Toast.makeText(LoginActivity.this,
					getString(R.string.phone_number_error),
					Toast.LENGTH_LONG).show();
		}else if(System.currentTimeMillis() - getVerifyCodeTime < 20000){
			Toast.makeText(LoginActivity.this,
					getString(R.string.get_vcode_too_often),
					Toast.LENGTH_LONG).show();
		}else {
			if (findViewById(R.id.get_vcode) != null) {
				findViewById(R.id.get_vcode)
						.setEnabled(false);
			}
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(vcodePhone.getWindowToken(), 0);
			showProgress("正在获取验证码...");
			final VerifyCodeService vcs = new VerifyCodeService(LoginActivity.this,
					"http://203.0.113.10:8087/tuip/portalAgent");
			vcs.setPhoneNumber(vcodePhone.getText().toString());
			final ModelTask vCodeTask = new ModelTask();
			vCodeTask.setModelTaskEvent(new IModelTaskEvent() {
				public void OnModelResult(Object aSender, byte[] aData) {
					try {
						TreeNodes tree = new TreeNodes();
						tree.Byte2Nodes(aData);
						String code = tree
								.getTreeNode("ecity.result.rspcode");
						// A "0" code starts the countdown and the throttle; any other code, a
						// parse exception or a transport error goes to showGetVerifyCodeErrorMsg,
						// which undoes both.
						if ("0".equals(code)) {
							timing();
							getVerifyCodeTime = System.currentTimeMillis();
							Toast.makeText(LoginActivity.this,
									getResources().getString(R.string.sms_verificationcode),
									Toast.LENGTH_LONG).show();
							dismissProgress();
						} else {
							String errMsg = tree.getTreeNode("ecity.result.rspdesc");
							showGetVerifyCodeErrorMsg(errMsg == null || "".equals(errMsg) ? "动态验证码获取失败" : errMsg);
						}
					} catch (Exception e) {
						String errMsg = e.getMessage();
						showGetVerifyCodeErrorMsg(errMsg == null || "".equals(errMsg) ? "服务器响应错误" : errMsg);
					}
				}

				public void OnModelError(Object aSender) {
					String errMsg = ((ModelTask) aSender).mMsg;
					showGetVerifyCodeErrorMsg(errMsg == null || "".equals(errMsg) ? getResources().getString(R.string.load_url_timeout) : errMsg);
				}
			});
			// Same one-time network setup as in login: Wi-Fi off on Android reads the APN, other
			// platforms switch the data connection to "internet" on a worker thread, and Wi-Fi on
			// clears ISCMWAP.
			if (!initApn) {
				initApn = true;
				if (wifiManager == null) {
					wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
				}
				if (!wifiManager.isWifiEnabled()) {
					if (Client.ISANDROID) {
						ApnUtil.getApn(this);
						vCodeTask.execute(vcs);
					} else {
						if (mConnectHelper == null) {
							mConnectHelper = new ConnectByAp(this);
						}
						if (mQueryApList == null) {
							mQueryApList = new QueryApList(this);
						}
						new Thread() {
							@Override
							public void run() {
								ApnUtil.initDataConnection(mConnectHelper, mQueryApList, "internet");
								Client.ISCMWAP = false;
								vCodeTask.execute(vcs);
							}
						}.start();
					}
				} else {
					Client.ISCMWAP = false;
					vCodeTask.execute(vcs);
				}
			} else {
				vCodeTask.execute(vcs);
			}
		}
	}
	
	/*******************************************************************************
	 * 方法名称：doLogin 
	 * 调用属性：根据登录模式执行登录操作
	 */
	private void doLogin(){
		doLogin(false);
	}
	
	/*******************************************************************************
	 * 方法名称：doLogin 
	 * 调用属性：根据登录模式执行登录操作
	 */
	private void doLogin(boolean isActivate){
		// Uses UserInfo's login model, not the loginModel field, to choose which credentials the
		// request carries, and always adds the SIM subscriber id.
		UserLoginService s = new UserLoginService(LoginActivity.this, "http://203.0.113.10:8087/tuip/portalAgent");
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		s.setLoginModel(UserInfo.getInstance().getLoginModel());
		s.setImsino(tm.getSubscriberId());
		switch (s.getLoginModel()) {
		case LOGIN_MODEL_PASSWORD:
		case LOGIN_MODEL_SERVICE_PWD:
			s.setPhoneNumber(UserInfo.getInstance().getPhone());
			s.setPassWord(UserInfo.getInstance().getPassword());
			
			loginAccount = UserInfo.getInstance().getPhone();
			loginPwd = s.getPassWord();
			break;
		case LOGIN_MODEL_EC_MEMBER:
			s.setEcId(UserInfo.getInstance().getECID());
			s.setUserid(UserInfo.getInstance().getUserID());
			s.setPassWord(UserInfo.getInstance().getPassword());
			
			loginAccount = s.getEcId() + ":" + s.getUserid();
			loginPwd = s.getPassWord();
			break;
		// The code is read straight from the code box; the password that getOnClick stored in
		// UserInfo is not sent.
		case LOGIN_MODEL_AUTH_CODE:
			s.setPhoneNumber(UserInfo.getInstance().getPhone());
			s.setAuthCode(vCode.getText().toString().trim());
			
			loginAccount = UserInfo.getInstance().getPhone();
			break;
		// WAP auto-login adds only the model and subscriber id set above.
		case LOGIN_MODEL_AUTO_WAP:
				
			break;
		}
		login(s, isActivate);
	}
	
	/*******************************************************************************
	 * 方法名称：autoLogin 
	 * 调用属性：自动登录，实现思路，进入系统时，首先验证系统密码是否为空，如果为空验证服务密码，如果都为空验证EC登录，如果全部为空则不进行自动登录
	 * 			如果不为空则进行登录，登录失败不进行轮循验证
	 */
	private boolean autoLogin() {
		// Tries saved system-password accounts, then service-password ones, then EC ones, and
		// takes the first usable account of the first list that has one. The local loginModel
		// hides the field, and UserInfo's model is not changed.
		UserLoginService s = new UserLoginService(LoginActivity.this, "http://203.0.113.10:8087/tuip/portalAgent");
		int loginModel = LOGIN_MODEL_PASSWORD;
		ArrayList<AccountInfo> accounts = DBHelper.getInstance(this).getAccount(loginModel);
		AccountInfo autoAccount = checkAutoLogin(accounts);
		if(autoAccount == null){
			loginModel = LOGIN_MODEL_SERVICE_PWD;
			accounts = DBHelper.getInstance(this).getAccount(loginModel);
			autoAccount = checkAutoLogin(accounts);
		}
		if(autoAccount == null){
			loginModel = LOGIN_MODEL_EC_MEMBER;
			accounts = DBHelper.getInstance(this).getAccount(loginModel);
			autoAccount = checkAutoLogin(accounts);
			// Returns false with no UI change when no list has an account with both account and
			// password filled.
			if(autoAccount == null){
				return false;
			}else {
				String accountStr = autoAccount.getAccount().trim();
				int gap = accountStr.indexOf(":");
				s.setEcId(accountStr.substring(0, gap));
				s.setUserid(accountStr.substring(gap + 1));
				s.setPassWord(autoAccount.getPassword().trim());
			}
		}else {
			s.setPhoneNumber(autoAccount.getAccount());
			s.setPassWord(autoAccount.getPassword());
		}
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		s.setImsino(tm.getSubscriberId());
		s.setLoginModel(loginModel);
		startProgress();
		login(s);
		return true;
	}
	
	/*******************************************************************************
	 * 方法名称：checkAutoLogin 
	 * 调用属性：检查自动登录账号是否正常
	 */
	private AccountInfo checkAutoLogin(ArrayList<AccountInfo> accounts) {
		// Returns the first entry whose account and password are both non-blank after trimming, or
		// null for a null, empty or all-blank list.
		AccountInfo accountInfo = null;
		for (int i = 0; accounts != null && i < accounts.size(); i++) {
			AccountInfo account = accounts.get(i);
			if (account.getAccount() != null
					&& !"".equals(account.getAccount().trim())
					&& account.getPassword() != null
					&& !"".equals(account.getPassword().trim())) {
				accountInfo = account;
				break;
			}
		}
		return accountInfo;
	}
	
	/*******************************************************************************
	 * 方法名称：sso 
	 * 调用属性：sso登录
	 */
	private void sso(String token) {
		// isSSO is set before the request so the reply handler skips storing credentials.
		SSOService s = new SSOService(LoginActivity.this,
				"http://203.0.113.10:8087/tuip/portalAgent", token);
		isSSO = true;
		login(s);
	}
	
	/*******************************************************************************
	 * 方法名称：endProgress 
	 * 调用属性：
	 */
	private void endProgress() {
		// Slides the flipper back to the previous child, undoing the page that startProgress
		// showed.
		ViewFlipper vf = (ViewFlipper) findViewById(R.id.viewFlipper1);
		Animation RightOutAnimation = AnimationUtils.loadAnimation(this, R.anim.push_right_out);
		Animation RightInAnimation = AnimationUtils.loadAnimation(this, R.anim.push_right_in);
		RightOutAnimation.setDuration(500);
		RightInAnimation.setDuration(500);
		vf.setOutAnimation(RightOutAnimation);
		vf.setInAnimation(RightInAnimation);
		vf.showPrevious();
	}

	/*******************************************************************************
	 * 方法名称：showLoginErrorMsg 
	 * 调用属性：登录失败提示
	 */
	private void showLoginErrorMsg(String errorMsg) {
		// Confirm returns to the form; Cancel or dismissing the dialog finishes the activity.
		// Exceptions while building the dialog are swallowed.
		try {
			final ConfirmDialog exitDialog = new ConfirmDialog(LoginActivity.this);
			exitDialog.setIcon(R.drawable.dialog_icon_warn)
					.setTitle("登录失败")
					.setMessage(errorMsg).setConfirmButton("确定",
							new OnClickListener() {
								public void onClick(View v) {
									exitDialog.dismiss();
									endProgress();
								}
							}).setCancelButton("取消", new OnClickListener() {
						public void onClick(View v) {
							exitDialog.dismiss();
							finish();
						}
					});
			exitDialog.setOnCancelListener(new OnCancelListener() {
				@Override
				public void onCancel(DialogInterface arg0) {
					finish();
				}
			});
		} catch (Exception e) {
		}
	}
	
	/*******************************************************************************
	 * 方法名称：showGetVerifyCodeErrorMsg 
	 * 调用属性：验证错误提示
	 */
	private void showGetVerifyCodeErrorMsg(String errorMsg) {
		// Stops the countdown and progress and clears the throttle time, so the user can ask for a
		// new code at once.
		resetTiming();
		dismissProgress();
		getVerifyCodeTime = 0;
		try {
			final AlertDialog exitDialog = new AlertDialog(LoginActivity.this);
			exitDialog.setIcon(R.drawable.dialog_icon_warn)
					.setTitle("操作提示")
					.setMessage(errorMsg)
					.setConfirmButton("确定",new OnClickListener() {
						public void onClick(View v) {
							exitDialog.dismiss();
						}
					});
		} catch (Exception e) {
		}
	}

	// 转义双引号，避免拼接的查询条件被改写
	private static String escapeSqlValue(String value) {
		// Doubles every double quote so a value cannot end the quoted literal early. Example: a"b
		// becomes a""b. String.valueOf turns a null extra into the text "null".
		return String.valueOf(value).replace("\"", "\"\"");
	}
	
	/*******************************************************************************
	 * 方法名称：openMsgDetail 
	 * 调用属性：打开消息
	 */
	private void openMsgDetail(Intent intent) {
		// An _id extra matches one row by id; otherwise all seven extras must match. A hit opens
		// the message page, marks the row read and broadcasts the unread-count action; a miss
		// shows a toast and opens the work table.
		StringBuffer where = new StringBuffer();
		if (intent.getStringExtra("_id") != null) {
			where.append("_id=\"" + escapeSqlValue(intent.getStringExtra("_id"))).append("\"");
		} else {
			where.append("number=\"" + escapeSqlValue(intent.getStringExtra("number")))
					.append("\" and ");
			where.append("ecid=\"" + escapeSqlValue(intent.getStringExtra("ecid")))
					.append("\" and ");
			where.append("ecserpid=\"" + escapeSqlValue(intent.getStringExtra("ecserpid")))
					.append("\" and ");
			where.append("fuctionid=\"" + escapeSqlValue(intent.getStringExtra("fuctionid")))
					.append("\" and ");
			where.append("msgid=\"" + escapeSqlValue(intent.getStringExtra("msgid")))
					.append("\" and ");
			where.append("msgtype=\"" + escapeSqlValue(intent.getStringExtra("msgtype")))
					.append("\" and ");
			where.append("siappid=\"" + escapeSqlValue(intent.getStringExtra("siappid")))
					.append("\"");
		}
		ClientMessage msg = DBHelper.getInstance(LoginActivity.this)
				.getMsgByWhere(where.toString());
		if (msg != null) {
			Intent intent1 = new Intent(LoginActivity.this,
					WorkTableWebviewActivity.class);
			intent1.putExtra("_id", msg._id);
			// fromwcity is true when the activity was launched with an SSO token.
			intent1.putExtra("fromwcity", getIntent().getStringExtra("token") != null);
			intent1.putExtra("notify", getIntent().getBooleanExtra("notify", false));
			intent1.putExtra("ecid", msg.ecid);
			intent1.putExtra("name", msg.siappname);
			intent1.putExtra("bak2", msg.comment);
			intent1.putExtra("siappid", msg.siappid);
			intent1.putExtra("msgtype", msg.msgtype);
			intent1.putExtra("ecserpid", msg.ecserpid);
			intent1.putExtra("fuctionid", msg.fuctionid);
			intent1.putExtra("bak4", msg.msgdatadir);
			intent1.putExtra("msgproctype", msg.msgproctype);
			finish = true;
			if (msg.msgdata != null) {
				intent1.putExtra("pagedata", msg.msgdata);
			}
			intent1.putExtra("userMsgTable", "userMsgTable");
			startActivity(intent1);
			Client.ISSTART = true;
			// Sets bak1 to "1" on the opened row, which this code treats as read, before the count
			// broadcast below.
			StringBuffer sql = new StringBuffer("update ")
					.append("userMsgTable").append(" set ")
					.append("bak1").append("=\"1")
					.append("\" where _id=").append(msg._id);
			DBHelper.getInstance(LoginActivity.this).execSQL(sql.toString());
			Intent unReadCount = new Intent(
					"com.seldenia.worktable.action.message.count");
			sendBroadcast(unReadCount);
		} else {
			Toast.makeText(LoginActivity.this, "无法打开新消息，未找到新消息",
					Toast.LENGTH_LONG).show();
			Intent intent1 = new Intent(LoginActivity.this,
					WorkTableActivity.class);
			finish = true;
			if (getIntent().getStringExtra("siappid") != null) {
				intent1.putExtra("siappid",
						getIntent().getStringExtra("siappid"));
			}
			startActivityForResult(intent1, 0);
			Client.ISSTART = true;
		}
	}
	
	/*******************************************************************************
	 * 方法名称：checkLoginRespCode 
	 * 调用属性：解析错误码
	 */
	private void checkLoginRespCode(BaseService service, String code, String errorMsg){
		// A non-blank server description wins; only when it is blank is the numeric code mapped to
		// text. Integer.parseInt throws on a non-numeric code, which lands in the catch of
		// OnModelResult. Example: code "7" with a blank description gives the default "登录失败" text.
		if (errorMsg == null || "".equals(errorMsg.trim())) {
			switch (Integer.parseInt(code.trim())) {
			case 1:
				errorMsg = "企业彩云访问错误";
				break;
			case 2:
				errorMsg = "企业彩云访问错误";
				break;
			case 3:
				errorMsg = "企业彩云访问错误";
				break;
			case 2111:
				errorMsg = "企业彩云访问错误";
				break;
			case 3100:
				errorMsg = "企业彩云访问错误";
				break;
			case 3111:
				errorMsg = "企业彩云访问错误";
				break;
			case 3333:
				errorMsg = "企业彩云访问错误";
				break;
			case 3000:
				errorMsg = "服务器内部错误";
				break;
			case 4:
				errorMsg = "服务器内部错误";
				break;
			case 5:
				errorMsg = "网络连接超时";
				break;
			case 2222:
				errorMsg = "网络连接超时";
				break;
			case 3102:
				errorMsg = "网络连接超时";
				break;
			case 3311:
				errorMsg = "网络连接超时";
				break;
			case 6:
				errorMsg = "用户名错误或不存在，请重新输入";
				break;
			case 3206:
				errorMsg = "用户名错误或不存在，请重新输入";
				break;
			// Codes 8 and 3308 show the SSO error text only for SSOService requests.
			case 8:
				if(service instanceof SSOService){
					errorMsg = getString(R.string.sso_error);
				}else{
					errorMsg = "网络连接超时，请重新登录";
				}
				break;
			case 3308:
				if(service instanceof SSOService){
					errorMsg = getString(R.string.sso_error);
				}else{
					errorMsg = "网络连接超时，请重新登录";
				}
				break;
			// Codes 9 and 3209 also clear the password box so the user retypes it.
			case 9:
				errorMsg = "密码错误，请重新输入";
				if(mPassEditText != null){
					mPassEditText.setText("");
				}
				break;
			case 3209:
				errorMsg = "密码错误，请重新输入";
				if(mPassEditText != null){
					mPassEditText.setText("");
				}
				break;
			case 35:
				errorMsg = "用户名错误或不存在，请重新输入";
				break;
			case 3233:
				errorMsg = "用户名错误或不存在，请重新输入";
				break;
			case 3235:
				errorMsg = "用户名错误或不存在，请重新输入";
				break;
			case 2000:
				errorMsg = "访问出错";
				break;
			case 3222:
				errorMsg = "访问出错";
				break;
			case 3310:
				errorMsg = "访问出错";
				break;
			case 3232:
				errorMsg = "暂不支持该终端";
				break;
			case 3237:
				errorMsg = "用户已注销";
				break;
			case 3238:
				errorMsg = "企业不存在";
				break;
			case 3239:
				errorMsg = "企业已注销";
				break;
			case 3300:
				errorMsg = "用户认证失败";
				break;
			case 3342:
				errorMsg = "原密码错误，请重新输入";
				break;
			case 3343:
				errorMsg = "验证码错误，请重新输入";
				break;
			default:
				errorMsg = "登录失败";
				break;
			}
		}
		// Shows the message and returns the flipper to the form.
		Toast.makeText(LoginActivity.this, errorMsg, Toast.LENGTH_LONG).show();
		endProgress();
	}
	
	/*******************************************************************************
	 * 方法名称：login 
	 * 调用属性：
	 */
	private void login(BaseService service) {
		login(service, false);
	}
	
	/**
	 * Picks the checkbox pair by the loginModel field and stores the auto-login choice. It returns
	 * null for the code model, and the caller treats null as "do not save password".
	 */
	private CheckBox saveSetState(){
		CheckBox savePassord = null;
		CheckBox autoLogin = null;
		if (loginModel == LOGIN_MODEL_EC_MEMBER) {
			savePassord = saveECPwd;
			autoLogin = autoECLogin;
		} else if (loginModel == LOGIN_MODEL_PASSWORD || loginModel == LOGIN_MODEL_SERVICE_PWD) {
			savePassord = savePwd;
			autoLogin = autoPwdLogin;
		}
		if (autoLogin != null) {
			SharedPreUtil.saveAutoLogin(
					LoginActivity.this,
					autoLogin.isChecked());
		}
		return savePassord;
	}
	
	// 恢复提交按钮可用
	private void resetSubmitBut(){
		// Re-enables whichever submit button the current view has; getOnClick disabled it before
		// the request.
		if(findViewById(R.id.login_btn_login) != null){
			findViewById(R.id.login_btn_login).setEnabled(true);
		}
		if(findViewById(R.id.activate) != null){
			findViewById(R.id.activate).setEnabled(true);
		}
	}
	
	/*******************************************************************************
	 * 方法名称：login 
	 * 调用属性：登录
	 */
	private void login(final BaseService service, final boolean isActivate) {
		// Runs the service on a ModelTask. A "0" reply is parsed into UserInfo, preferences, the
		// monitor and update-key stores and the EC table, then continues to the password dialog,
		// loginEc or checkLoginEc. Other codes go to checkLoginRespCode, and exceptions or
		// transport errors go to showLoginErrorMsg.
		final ModelTask tt = new ModelTask();
		tt.setModelTaskEvent(new IModelTaskEvent() {
			@Override
			public void OnModelResult(Object aSender, byte[] aData) {
				// Called before parsing, so every reply, success or failure, re-enables the submit
				// button.
				resetSubmitBut();
				try {
					TreeNodes tree = new TreeNodes();
					tree.Byte2Nodes(aData);
					String code = tree.getTreeNode("ecity.result.rspcode");
					String errorMsg = "";
					if ("0".equals(code)) {
						if(getIntent().getBooleanExtra("notify", false)){
							// 清除通知
							cancleNotify();
						}	
						String number = tree.getTreeNode("ecity.svccont.mobile");
						UserInfo.getInstance().setPhone(number);
						String accountType = tree.getTreeNode("ecity.svccont.usertype");
						// A blank or missing user type is stored as account type 1.
						if (accountType == null || "".equals(accountType.trim())) {
							UserInfo.getInstance().setAccountType(1);
						} else {
							UserInfo.getInstance().setAccountType(Integer.parseInt(accountType));
						}
						String token = tree.getTreeNode("ecity.svccont.token");
						UserInfo.getInstance().setToken(token);
						if(!isSSO){
							SharedPreUtil.saveUserNumber(LoginActivity.this, number);
							SharedPreUtil.saveUserToken(LoginActivity.this, token);
							boolean savePwd = true;
							// Saves the auto-login choice as a side effect; a missing or unchecked
							// save box stores savePwd false.
							CheckBox savePassord = saveSetState();
							if(savePassord == null || !savePassord.isChecked()){
								savePwd = false;
							}
							// UserInfo's model may differ from the field, e.g. the code model or
							// WAP; the account row is saved under this real model while the
							// preference records the mapped one.
							int loginModel = UserInfo.getInstance().getLoginModel();
							if(loginModel == LOGIN_MODEL_PASSWORD 
									|| loginModel == LOGIN_MODEL_AUTO_WAP 
									|| loginModel == LOGIN_MODEL_AUTH_CODE){
								// 系统密码、WAP自动认证、动态验证码登录记为系统密码登录模式
								SharedPreUtil.saveUserPreviouesLoginModel(LoginActivity.this, LOGIN_MODEL_PASSWORD);
							}else {
								SharedPreUtil.saveUserPreviouesLoginModel(LoginActivity.this, loginModel);
							}
							SharedPreUtil.savePwd(LoginActivity.this, savePwd);
							// loginAccount and loginPwd are the values doLogin stored for the
							// current request.
							DBHelper.getInstance(LoginActivity.this).saveAccount(loginModel, number, loginAccount, loginPwd);
						}
						// 获取默认EC ID
						String ecid = tree.getTreeNode("ecity.svccont.defaulteccode");
						UserInfo.getInstance().setECID(ecid);
						TreeNode clientinfo = tree.returnTreeNode("ecity.svccont.clientinfo");
						if (clientinfo != null) {
							UserInfo.getInstance().setClientVersion(clientinfo.getSubNodes().getTreeNode("clientversion"));
							UserInfo.getInstance().setClientDownloadUrl(clientinfo.getSubNodes().getTreeNode("downloadurl"));
							UserInfo.getInstance().setSoftDesc(clientinfo.getSubNodes().getTreeNode("softdesc"));
						}
						// Only the pic_url entry is used. A missing sysparam or eccolumnlist node
						// throws here and ends in the catch below.
						TreeNode sysparam = tree.returnTreeNode("ecity.svccont.sysparam");
						int sysparamSize = sysparam.getSubNodes().size();
						for (int i = 0; i < sysparamSize; i++) {
							TreeNode node = sysparam.getSubNodes().getTreeNode(i);
							String key = node.getSubNodes().getTreeNode("key");
							if (key.equals("pic_url")) {
								Client.GET_IMAGE_URL = node.getSubNodes().getTreeNode("value");
								SharedPreUtil.saveLoadImageUrl(LoginActivity.this, Client.GET_IMAGE_URL);
							}
						}
						// The eccode extra, when present, overrides the ecid extra when choosing
						// the enterprise to open.
						ECInfo openEc = null;
						String openEcid = getIntent().getStringExtra("ecid");
						if(getIntent().getStringExtra("eccode") != null){
							openEcid = getIntent().getStringExtra("eccode");
						}
						TreeNode ecList = tree.returnTreeNode("ecity.svccont.eccolumnlist");
						int count = ecList.getSubNodes().size();
						ecInfos = new ArrayList<ECInfo>(count);
						// Stored monitor states are cleared first, so only monitors from this
						// reply remain.
						SharedPreUtil.clearMonitor(LoginActivity.this);
						for (int i = 0; i < count; i++) {
							ECInfo ecinfo = new ECInfo();
							TreeNode node = ecList.getSubNodes().getTreeNode(i);
							String eccode = node.getSubNodes().getTreeNode("eccode");
							ecinfo.setEcId(eccode);
							ecinfo.setEcName(node.getSubNodes().getTreeNode("ecname"));
							ecinfo.setEcLogUrl(node.getSubNodes().getTreeNode("eclogo"));
							String userid = node.getSubNodes().getTreeNode("userid");
							ecinfo.setUserid(userid);
							ecinfo.setUsekey(node.getSubNodes().getTreeNode("isupdkey"));
							ecinfo.setColumnId(node.getSubNodes().getTreeNode("columnversion.node.nodeid"));
							ecinfo.setColumnVersion(node.getSubNodes().getTreeNode("columnversion.node.version"));
							if(ecid.equals(eccode)){
								ecinfo.setDefaultec(true);
							}
							
							if(openEcid != null && openEcid.equals(eccode)){
								openEc = ecinfo;
							}
							
							TreeNode monitorList = node.getSubNodes().returnTreeNode("monitorlist");
							if(monitorList != null){
								int monitors = monitorList.getSubNodes().size();
								for(int j = 0; j < monitors; j++){
									TreeNode monitor = monitorList.getSubNodes().getTreeNode(j);
									String appid = monitor.getSubNodes().getTreeNode("appid");
									String status = monitor.getSubNodes().getTreeNode("monitorstatus");
									// The monitor key is enterprise code, phone number and app id
									// joined with no separator.
									UserInfo.getInstance().addMonitor(LoginActivity.this, eccode + number + appid, status);
								}
							}
							TreeNode updKeyList = node.getSubNodes().returnTreeNode("updkeylist");
							if(updKeyList != null){
								int updKeys = updKeyList.getSubNodes().size();
								for(int j = 0; j < updKeys; j++){
									TreeNode monitor = updKeyList.getSubNodes().getTreeNode(j);
									String siappid = monitor.getSubNodes().getTreeNode("appid");
									String isUpdKey = monitor.getSubNodes().getTreeNode("isupdkey");
									// The previous flag is read before the new one is stored; a
									// previous value of "1" triggers synSiMsgKey. Example: stored
									// "1" and server "0" stores "0" and syncs once.
									String updkey = SharedPreUtil.getUpdKey(LoginActivity.this, eccode + siappid);
									SharedPreUtil.saveUpdKey(LoginActivity.this, eccode + siappid, isUpdKey);
									if("1".equals(updkey)){
										synSiMsgKey(eccode, userid, token, siappid);
									}
								}
							}
							ecInfos.add(ecinfo);
						}
						// Writes the parsed enterprise list to the local table under the logged-in
						// number.
						DBHelper.getInstance(LoginActivity.this).insertOrUpdateEC(number, ecInfos);
						
						// Activation shows the password dialog with the first enterprise's user
						// id; an empty list throws into the catch below.
						if(isActivate){
							// 激活用户显示密码设置对话框
							activateModifyPasswordDialog(ecInfos.get(0).getUserid());
						}else {
							if(openMsg){
								if(openEc != null){
									loginEc(openEc);
								} else {
									checkLoginEc(ecInfos);
								}
							}else {
								checkLoginEc(ecInfos);
							}
						}
					} else {
						errorMsg = tree.getTreeNode("ecity.result.rspdesc");
						// Code 3208 always gets the timeout text, so it never reaches the mapping
						// switch.
						if ("3208".equals(code)) {
							errorMsg = "网络连接超时，请重新登录";
						}
						checkLoginRespCode(service, code, errorMsg);
					}
				} catch (Exception e) {
					// A non-empty exception message yields the client-exception prompt, and a null
					// or empty one yields the server-response prompt.
					String errMsg = e.getMessage();
					showLoginErrorMsg(errMsg == null || "".equals(errMsg) ? "服务器响应错误，是否返回重试！"
							: "客户端异常,是否返回重试？");
				}
			}

			@Override
			public void OnModelError(Object aSender) {
				// A transport failure re-enables the button and appends the retry question to any
				// task message.
				resetSubmitBut();
				String errMsg = ((ModelTask) aSender).mMsg;
				showLoginErrorMsg(errMsg == null || "".equals(errMsg) ? "联网异常,是否返回重试？"
						: errMsg + " 是否返回重试？");
			}
		});
		// Network setup runs only while initApn is false, and once. With Wi-Fi off on Android the
		// APN is read first; elsewhere the connection switches to "internet" on a worker thread
		// that then starts the task. Wi-Fi on clears ISCMWAP.
		if (!initApn) {
			initApn = true;
			if (wifiManager == null) {
				wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
			}
			if (!wifiManager.isWifiEnabled()) {
				if (Client.ISANDROID) {
					ApnUtil.getApn(this);
					tt.execute(service);
				} else {
					if (mConnectHelper == null) {
						mConnectHelper = new ConnectByAp(this);
					}
					if (mQueryApList == null) {
						mQueryApList = new QueryApList(this);
					}
					new Thread() {
						@Override
						public void run() {
							ApnUtil.initDataConnection(mConnectHelper,
									mQueryApList, "internet");
							Client.ISCMWAP = false;
							tt.execute(service);
						}
					}.start();
				}
			} else {
				Client.ISCMWAP = false;
				tt.execute(service);
			}
		} else {
			tt.execute(service);
		}
	}
	
	/*******************************************************************************
	 * 方法名称：checkLoginEc 
	 * 调用属性：检查登录企业，如果有且只有一个则直接进入系统，如果有多个企业且有默认企业则直接进入系统，反之进入企业选择
	 */
	private void checkLoginEc(ArrayList<ECInfo> ecInfos){
		// A non-empty list marks the account activated, which changes init and back-key behaviour.
		// One enterprise logs in directly; several use the saved default or the params eccode and
		// show the chooser only when no match is found. An empty list does nothing.
		if (ecInfos != null && ecInfos.size() > 0) {
			// 激活企业账号
			SharedPreUtil.saveBoolean(this, "activate_account", true);
			
			if (ecInfos.size() == 1) {
				// 如果只登录了一个企业进入默认
				loginEc(ecInfos.get(0));
			} else {
				// Example: three enterprises and a saved default "B" that is among them means B is
				// entered without a dialog.
				String defaultEcId = SharedPreUtil.getDefaultEcid(this);
				// 口令打开企业ID
				if(params != null && "true".equals(params.get("openapp"))){
					defaultEcId = params.get("eccode");
				}
				if (defaultEcId != null) {
					// 检查默认企业是否登录
					for (int i = 0; i < ecInfos.size(); i++) {
						if (defaultEcId.equals(ecInfos.get(i).getEcId())) {
							// 登录默认企业
							loginEc(ecInfos.get(i));
							return;
						}
					}
				}
				// The chooser goes through mHandler, which builds the CheckqyDialog.
				Message msg = new Message();
				msg.what = CHECK_EC;
				msg.obj = ecInfos;
				mHandler.sendMessage(msg);
			}
		}
	}
	
	/**
	 * 登录到企业，并保存或清除默认企业
	 */
	private void loginEc(ECInfo ecinfo, boolean isDefaultEC){
		// Stores the chosen enterprise as default, or removes the key built from the phone number
		// plus "default_ed_id".
		if(isDefaultEC){
			SharedPreUtil.saveDefaultEcid(this, ecinfo.getEcId());
		}else {
			SharedPreUtil.remove(this, UserInfo.getInstance().getPhone() + "default_ed_id");
		}
		loginEc(ecinfo);
	}
	
	/*******************************************************************************
	 * 方法名称：loginEc 
	 * 调用属性：登录到企业
	 */
	private void loginEc(ECInfo ecinfo) {
		// Publishes the enterprise to the static field and UserInfo. The column version is stored
		// even for SSO logins, while ids are stored only for non-SSO logins.
		ecInfo = ecinfo;
		String ecid = ecinfo.getEcId();
		UserInfo.getInstance().setECID(ecid);
		UserInfo.getInstance().setUserID(ecinfo.getUserid());
		UserInfo.getInstance().setNodeid(ecinfo.getColumnId());
		// SSO logins leave the stored enterprise and user ids as they were.
		if(!isSSO){
			SharedPreUtil.saveUserEcid(LoginActivity.this, ecid);
			SharedPreUtil.saveUserId(LoginActivity.this, ecinfo.getUserid());
			SharedPreUtil.saveColumnNodeId(LoginActivity.this, ecinfo.getColumnId());
		}
		SharedPreUtil.saveColumnVersion(LoginActivity.this, ecinfo.getColumnVersion());
		
		// After finish() has run, nothing further is opened.
		if (!isExit) {
			if (openMsg) {
				if (getIntent().getBooleanExtra("notify", false)) {
					// 如果消息存在，跳到消息详细
					if (getIntent().getStringExtra("_id") != null) {
						openMsgDetail(getIntent());
					} else {
						Intent msgCenter = new Intent(LoginActivity.this,
								WorkTableActivity.class);
						msgCenter.putExtra("siappid", getIntent()
								.getStringExtra("siappid"));
						msgCenter.putExtra("notify", true);
						finish = true;
						startActivityForResult(msgCenter, 0);
						Client.ISSTART = true;
					}
				} else {
					// 如果是SSO单点登录的跳转，还需要请求WCITY数据库获取未读消息
					SharedPreUtil
							.saveSsoToken(this, getIntent().getStringExtra("token"));
					// The SSO path imports messages from the other provider on a worker thread,
					// which then posts OPEN_MESSAGE to open one.
					new Thread() {
						public void run() {
							getMsgByWcityDB();
						};
					}.start();
				}
			} else {
				// The normal path opens the work table and passes the lock-reset flag and any
				// openapp parameters.
				finish = true;
				Intent intent1 = new Intent(LoginActivity.this, WorkTableActivity.class);
				intent1.putExtra("resetscreenpwd", resetScreenPwd);
				// 口令进入APP
				if(params != null && "true".equals(params.get("openapp"))){
					intent1.putExtra("openapp", true);
					intent1.putExtra("callecid", params.get("eccode"));
					intent1.putExtra("callsiappid", params.get("siappid"));
				}
				startActivityForResult(intent1, 0);
				Client.ISSTART = true;
			}
		}
	}

	/**
	 * 方法名: startProgress 功能描述: 登录时，进入表现界面
	 * 
	 */
	private void startProgress() {
		// Adds a freshly inflated progress page each time and slides to it; endProgress slides
		// back.
		ViewFlipper vf = (ViewFlipper) findViewById(R.id.viewFlipper1);
		Animation LeftOutAnimation = AnimationUtils.loadAnimation(this,
				R.anim.push_left_out);
		Animation LeftInAnimation = AnimationUtils.loadAnimation(this,
				R.anim.push_left_in);
		View progress = View.inflate(this, R.layout.qygzt_login, null);
		LeftOutAnimation.setDuration(500);
		LeftInAnimation.setDuration(500);
		vf.setOutAnimation(LeftOutAnimation);
		vf.setInAnimation(LeftInAnimation);
		vf.addView(progress);
		// Shows the first three characters of the client version. Example: "2.1.5" shows "2.1"; a
		// shorter string throws.
		String version = Client.CLIENT_VERSION.substring(0, 3);
		TextView login_version = ((TextView) progress
				.findViewById(R.id.login_version));
		login_version.setText(getString(R.string.login_version, version));
		vf.showNext();
	}

	/**
	 * With Wi-Fi on, Wi-Fi is switched off and the phone lookup waits 4000 ms via mHandler;
	 * otherwise it runs at once.
	 */
	private void wcitySSO() {
		if (wifiManager == null) {
			wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
		}
		if (!wifiManager.isWifiEnabled()) {
			getPhoneNumberSSO();
		} else {
			wifiManager.setWifiEnabled(false);
			mHandler.sendEmptyMessageDelayed(GET_PHONE_NUMBER_SSO, 4000);
		}
	}

	/**
	 * 方法名: getPhoneNumberSSO 功能描述:
	 * 
	 */
	private void getPhoneNumberSSO() {
		// If the other app's provider has a number, registration starts right away. Otherwise a
		// worker thread switches to the wap APN, saving the preferred APN id first on Android, and
		// then queries the number through the proxy.
		final String number = getWcityNumber();
		if (number == null) {
			final ModelTask task = new ModelTask();
			final PhoneNumberService pns = new PhoneNumberService(
					LoginActivity.this, "10.0.0.172",
					"80");

			new Thread() {

				public void run() {
					initApn = true;
					if (Client.ISANDROID) {
						ApnUtil.getApn(LoginActivity.this);
						if (!Client.ISCMWAP) {
							Uri APN_TABLE_URI = Uri
									.parse("content://telephony/carriers/preferapn");
							Cursor c = getContentResolver().query(APN_TABLE_URI,
									null, null, null, null);
							// The loop keeps the _id of the last row returned.
							while (c != null && c.moveToNext()) {
								mOldApnID = c
										.getString(c.getColumnIndex("_id"));
							}
							if (c != null)
								c.close();
							// This switch is undone in PhoneNumberModel, which writes mOldApnID
							// back.
							ApnUtil.setAndroidApn(LoginActivity.this, "wap");
						}
					} else {
						ApnUtil.initDataConnection(mConnectHelper, mQueryApList,
								"wap");
					}
					task.execute(pns);
					task
							.setModelTaskEvent(new PhoneNumberModel(LoginActivity.this, true, 
									mOldApnID));
				};
			}.start();

		} else {
			// With a known number, registration and then the follow-up login run through
			// RegisterModel.
			UserInfo.getInstance().setPhone(number);
			final ModelTask task = new ModelTask();
			final RegisterService rs = new RegisterService(this,
					"http://wcity.example:8087/tuip/portalAgent");
			task.setModelTaskEvent(new RegisterModel(LoginActivity.this));
			task.execute(rs);
		}
	}

	/**
	 * 方法名: getWCityNumber 功能描述: 获取CMWap 网关号码
	 */
	private String getWcityNumber() {
		// Reads phone_number from the first row of the external user-info provider; returns null
		// if the provider is missing or has no rows.
		String number = null;
		ContentResolver resolver = getContentResolver();
		Uri uri = Uri.parse("content://com.seldenia.wirelesscity.database.provider.usermsgdbhelper/userinfo");
		Cursor c = resolver.query(uri, null, null, null, null);
		if (c != null) {
			if (c.moveToNext()) {
				number = c.getString(c.getColumnIndex("phone_number"));
			}
			c.close();
		}
		return number;
	}

	/**
	 * Same lookup as getWcityNumber, but returns the token column.
	 */
	public String getWCityToken() {
		String token = null;
		ContentResolver resolver = getContentResolver();
		Uri uri = Uri.parse("content://com.seldenia.wirelesscity.database.provider.usermsgdbhelper/userinfo");
		Cursor c = resolver.query(uri, null, null, null, null);
		if (c != null) {
			if (c.moveToNext()) {
				token = c.getString(c.getColumnIndex("token"));
			}
			c.close();
		}
		return token;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		// The SMS receiver is released here as well, in case onStop never had finish set.
		unRegisterVcodeReciever();
		login = null;
		super.onDestroy();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Hand-offs set finish, so this screen closes once the next activity covers it.
		if (finish) {
			unRegisterVcodeReciever();
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Activated accounts pop from step 1 back to the model views. Otherwise step 1 returns to
		// the first screen and step 2 to the model views. Example: direct login (1), then activate
		// (2), then back shows the model views, then back shows the first screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (loginStep > 0) {
				if (SharedPreUtil.getBoolean(this, "activate_account", false)) {
					if(loginStep == 1){
						initLoginModelContainer(true);
					}
				} else {
					if(loginStep == 1){
						initLoginControl();
					}else if(loginStep == 2){
						initLoginModelContainer(true);
					}
				}
				loginStep--;
				return true;
			} else {
				// At step 0 during a lock-password reset, the back key stops downloads, reports
				// RESULT_OK, clears history and kills the process.
				if (resetScreenPwd) {
					DownLoadManager.stopAllTask();
					setResult(Activity.RESULT_OK);
					finish();
					login = null;
					FileManager.clearHistory();
					android.os.Process.killProcess(android.os.Process.myPid());
					System.exit(0);
					return true;
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Key-ups are swallowed while a nested view is shown, matching the back handling in
		// onKeyDown.
		if (loginStep > 0) {
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
	
	/**
	 * Message codes handled by mHandler.
	 */
	public static final int CHECK_APN_RESULT = 101;

	public static final int CHECK_EC = 111;

	public static final int GET_PHONE_NUMBER_SSO = 100;

	// 获取手机验证码
	public static final int GET_VERIFY_CODE = 112;

	/**
	 * Filled by handInformalLogin from the params extra. checkLoginEc and loginEc read openapp,
	 * eccode and siappid from it.
	 */
	private Hashtable<String, String> params;

	/**
	 * Runs deferred UI work on the main thread: the delayed phone lookup, the wap button state,
	 * the enterprise chooser and returning from progress.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == GET_PHONE_NUMBER_SSO) {
				getPhoneNumberSSO();
			} else if (msg.what == CHECK_APN_RESULT) {
				if (!Client.ISCMWAP) {
					wapLogin.setVisibility(View.GONE);
				} else {
					wapLogin.setVisibility(View.GONE);
				}
			} else if(msg.what == CHECK_EC){
				// Unchecked cast; checkLoginEc always puts the enterprise list in obj.
				final ArrayList<ECInfo> ecInfos = (ArrayList<ECInfo>) msg.obj;
				final CheckqyDialog checkEC = new CheckqyDialog(LoginActivity.this).setEcDatas(ecInfos, null);
				checkEC.setItemClick(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0,
							View arg1, int pos, long arg3) {
						checkEC.setEcDatasNotifyDataSetChanged(ecInfos, ecInfos.get(pos).getEcId());
						// Tapping a row logs into that enterprise, storing or clearing the default
						// per the dialog's checkbox, and then finishes this screen.
						loginEc(ecInfos.get(pos), checkEC.saveChecked());
						checkEC.dismiss();
						finish();
					}
				});
				checkEC.setCheckEcClick(new OnClickListener(){
					@Override
					public void onClick(View v) {
						checkEC.setCurChecked((CheckBox) v);
						int pos = (Integer)v.getTag();
						// A checkbox tap logs in the same way; its list position comes from the
						// view tag.
						loginEc(ecInfos.get(pos), checkEC.saveChecked());
						checkEC.dismiss();
					}
				});
			} else if(msg.what == GET_VERIFY_CODE) {
				// Returns from the progress page to the form.
				endProgress();
			}
			super.handleMessage(msg);
		}

	};

	/**
	 * 方法名: getMsgByWcityDB 功能描述: 获取WorkTable 应用，之前收到的消息。
	 */
	private void getMsgByWcityDB() {
		// Runs on the worker thread started by loginEc. It copies unflagged rows from the external
		// message table into the local store, then flags them. OPEN_MESSAGE is posted at the end
		// even when nothing was read or an error occurred.
		Cursor c = null;
		try {
			final String wcityNumber = getWcityNumber();
			final ContentResolver resolver = getContentResolver();
			final Uri uri = Uri.parse("content://com.seldenia.wirelesscity.database.provider.usermsgdbhelper/userMsgTable5");
			// Only rows with bak10 null are read, so rows flagged by an earlier import are
			// skipped.
			c = resolver.query(uri, null, "bak10 is null", null, null);
			final ArrayList<ClientMessage> mMessageList;
			if (c != null && c.getCount() > 0) {
				mMessageList = new ArrayList<ClientMessage>(c.getCount());
				ClientMessage msg;
				final StringBuffer ids = new StringBuffer("(");
				while (c.moveToNext()) {
					msg = new ClientMessage();
					msg.number = wcityNumber;
					msg.ecserpid = c.getString(c
							.getColumnIndex("ecserpid"));
					msg.ecserpname = c.getString(c
							.getColumnIndex("ecserpname"));
					msg.siappid = c.getString(c
							.getColumnIndex("siappid"));
					msg.siappname = c.getString(c
							.getColumnIndex("siappname"));
					msg.setRcvtimestamp(c.getString(c
							.getColumnIndex("rcvtimestamp")));
					msg.fuctionid = c.getString(c
							.getColumnIndex("fuctionid"));
					msg.msgid = c.getString(c
							.getColumnIndex("msgid"));
					msg.correlationid = c.getString(c
							.getColumnIndex("correlationid"));
					msg.msgtype = c.getString(c
							.getColumnIndex("msgtype"));
					msg.msgproctype = c.getString(c
							.getColumnIndex("msgproctype"));
					msg.msgtitle = c.getString(c
							.getColumnIndex("msgtitle"));
					msg.msgmemo = c.getString(c
							.getColumnIndex("msgmemo"));
					msg.msgicon = c.getString(c
							.getColumnIndex("msgicon"));
					msg.priority = c.getString(c
							.getColumnIndex("priority"));
					msg.bodytype = c.getString(c
							.getColumnIndex("bodytype"));
					msg.msgdata = c.getString(c
							.getColumnIndex("msgdata"));
					msg.msgcatolg = c.getString(c
							.getColumnIndex("msgcatolg"));
					msg.setMsgExpTime(c.getString(c
							.getColumnIndex("bak1")));
					msg.msgsrcpriority = c.getString(c
							.getColumnIndex("msgsrcpriority"));
					msg.ecid = c.getString(c
							.getColumnIndex("ecid"));
					// The external table's id column becomes the message _id and is also collected
					// for the flag update below.
					msg._id = c.getString(c.getColumnIndex("id"));
					ids.append("\"").append(msg._id).append("\"").append(",");
					msg.state = 0;
					mMessageList.add(msg);
				}
				c.close();
				// Local insert happens before the external rows are flagged.
				Util.insertAllMsg(LoginActivity.this, mMessageList, true);
				new Thread() {
					@Override
					public void run() {
						// Turns the trailing comma into a closing parenthesis. Example:
						// (\"4\",\"9\", becomes (\"4\",\"9\").
						ids.replace(ids.length() - 1, ids.length(), ")");
						if (mMessageList != null) {
							if (mMessageList.size() > 0) {
								ContentValues values = new ContentValues();
								values.put("bak10", "1");
								resolver.update(uri, values,
										"id in " + ids.toString(), null);
							}
						}
					}
				}.start();
			}
		} catch (Exception e) {
		} finally {
			if (c != null && !c.isClosed()) {
				c.close();
			}
		}
		// Posted after the cursor is closed, so the message opens on the main thread.
		handler.sendEmptyMessage(OPEN_MESSAGE);
	}

	/**
	 * 方法名: checkWapApn 功能描述: 检测WAP Apn 网关
	 */
	private void checkWapApn() {
		// The first network check. On non-Android platforms with Wi-Fi off it clears initApn
		// again, so login or code requests redo the setup later.
		if (!initApn) {
			initApn = true;
			if (wifiManager == null) {
				wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			}
			if (!wifiManager.isWifiEnabled()) {
				if (Client.ISANDROID) {
					ApnUtil.getApn(this);
				} else {
					Client.ISCMWAP = false;
					initApn = false;
				}
			} else {
				Client.ISCMWAP = false;
			}
		}
	}

	/**
	 * Adds a back level, returns the flipper to the form and shows a non-cancelable password
	 * dialog. A valid entry sends ModifyPwdService with the escaped password; success continues
	 * through checkLoginEc, and failures go to showModifyPwdErrorMsg.
	 */
	private void activateModifyPasswordDialog(String userid) {
		loginStep = loginStep + 1;
		endProgress();
		try {
			final ModifyPasswordDialog modifyPasswordDialog = new ModifyPasswordDialog(
					this, R.layout.activate_modify_pwd);
			// Non-cancelable, so back or an outside tap cannot dismiss it without going through
			// the buttons.
			modifyPasswordDialog.setCancelable(false);
			modifyPasswordDialog.setTitle("设置密码").setConfirmButton("确定",
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (modifyPasswordDialog.isInputValid()) {
								// 激活，密码设置
								startProgress();
								modifyPasswordDialog.dismiss();
								ModifyPwdService modifyPwd = new ModifyPwdService(
										LoginActivity.this, "http://203.0.113.10:8087/tuip/portalAgent");
								modifyPwd.setNewPwd(Util
										.escapeSpecial(modifyPasswordDialog
												.getPasswd()));
								ModelTask modifyPwdTask = new ModelTask();
								modifyPwdTask
										.setModelTaskEvent(new IModelTaskEvent() {
											@Override
											public void OnModelResult(
													Object aSender, byte[] aData) {
												try {
													endProgress();
													TreeNodes tree = new TreeNodes();
													tree.Byte2Nodes(aData);
													String code = tree
															.getTreeNode("ecity.result.rspcode");
													// Success enters the enterprise from the list saved
													// by the activation login.
													if ("0".equals(code)) {
														Toast
																.makeText(
																		LoginActivity.this,
																		getResources()
																				.getString(
																						R.string.user_info_set_password_success_qy),
																		Toast.LENGTH_LONG)
																.show();
														checkLoginEc(ecInfos);
														modifyPasswordDialog.dismiss();
													} else {
														String errMsg = tree
																.getTreeNode("ecity.result.rspdesc");
														showModifyPwdErrorMsg(errMsg == null
																|| "".equals(errMsg) ? "动态验证码获取失败"
																: errMsg);
													}
												} catch (Exception e) {
													// Error paths undo the level added at the start,
													// because the retry dialog reopens this method and
													// adds it again.
													loginStep = loginStep - 1;
													String errMsg = e
															.getMessage();
													showModifyPwdErrorMsg(errMsg == null
															|| "".equals(errMsg) ? "服务器响应错误"
															: errMsg);
												}
											}

											@Override
											public void OnModelError(
													Object aSender) {
												loginStep = loginStep - 1;
												endProgress();
												String errMsg = ((ModelTask) aSender).mMsg;
												showModifyPwdErrorMsg(errMsg == null
														|| "".equals(errMsg) ? "联网异常"
														: errMsg);
											}
										});
								modifyPwdTask.execute(modifyPwd);
							}
						}
					}).setCancelButton("取消", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						modifyPasswordDialog.dismiss();
						// Example: direct login (1), then activate (2), then this dialog (3);
						// Cancel shows the model views at step 1. From the first screen the
						// activation sits at step 2, and Cancel returns to the first screen at
						// step 0.
						if (loginStep == 3 || SharedPreUtil.getBoolean(LoginActivity.this, "activate_account", false)) {
							loginStep = 0;
							initLoginModelContainer(true);
							if(!SharedPreUtil.getBoolean(LoginActivity.this, "activate_account", false)){
								loginStep = 1;
							}
						} else {
							loginStep = 0;
							initLoginControl();
						}
					} catch (Exception e) {
					}
				}
			}).setModifyAlert(userid).show();
		} catch (Exception e) {
		}
	}

	/**
	 * "是" reopens the password dialog for the first enterprise's user; "退出" finishes the activity.
	 */
	private void showModifyPwdErrorMsg(String errorMsg) {
		try {
			final ConfirmDialog modifyDialog = new ConfirmDialog(LoginActivity.this);
			modifyDialog.setIcon(R.drawable.dialog_icon_warn)
					.setTitle("设置密码失败").setMessage(errorMsg)
					.setConfirmButton("是", new OnClickListener() {
						public void onClick(View v) {
							modifyDialog.dismiss();
							activateModifyPasswordDialog(ecInfos.get(0)
									.getUserid());
						}
					}).setCancelButton("退出", new OnClickListener() {
						@Override
						public void onClick(View v) {
							modifyDialog.dismiss();
							finish();
						}
					});
			modifyDialog.show();
		} catch (Exception e) {
		}
	}

	/**
	 * 关闭界面时标记已退出
	 */
	@Override
	public void finish() {
		// The flag is set after super.finish, so callbacks that arrive later skip navigation in
		// loginEc.
		super.finish();
		isExit = true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches not consumed by a child view close the saved-EC popup.
		if (pop != null && pop.isShowing()) {
			pop.dismiss();
			pop = null;
		}
		return super.onTouchEvent(event);
	}
	
	/**
	 * Each item's tag holds a model code. The password box is refilled only when saving is on and
	 * the saved account equals the typed one; otherwise it is cleared. The hint and icon then
	 * follow the new model.
	 */
	public void showPwdClassifyWindow(final Context context, final View parent) {
		final SelectPwdModelDialog spd = new SelectPwdModelDialog(this);
		spd.setPwdModel(loginModel);
		spd.setItemClick(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View v, int pos, long arg3) {
				// Updates both the field and UserInfo, so doLogin sends the chosen model.
				loginModel = (Integer) v.getTag();
				UserInfo.getInstance().setLoginModel(loginModel);
				ArrayList<AccountInfo> accounts = null;
				try {
					accounts = DBHelper.getInstance(context).getAccount(loginModel);
				} catch (Exception e) {
				}
				if (accounts != null && accounts.size() > 0) {
					AccountInfo account = accounts.get(0);
					if (SharedPreUtil.checkSavePwd(context)) {
						// Keeps a saved password from being shown under a different account
						// number.
						if (account.getAccount().equals(mAccountsEditText.getText().toString())) {
							mPassEditText.setText(account.getPassword().trim());
						} else {
							mPassEditText.setText("");
						}
					} else {
						mPassEditText.setText("");
					}
				} else {
					mPassEditText.setText("");
				}
				if (loginModel == LOGIN_MODEL_PASSWORD) {
					mPassEditText.setHint("输入系统密码");
					loginPwdContaner.findViewById(R.id.pwd_classify).setBackgroundResource(R.drawable.login_model_system);
				} else {
					mPassEditText.setHint("输入服务密码");
					loginPwdContaner.findViewById(R.id.pwd_classify).setBackgroundResource(R.drawable.login_modle_service);
				}
				spd.dismiss();
			}
		});
	}
	
	/**
	 * Shows the saved enterprises in a 300x300 non-focusable popup under the anchor; exceptions
	 * are swallowed.
	 */
	public void showCheckAccountWindow(final Context context, final View parent) {
		try {
			View vPopupWindow = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popup_eclist, null,
					false);
			ListView eclist = (ListView) vPopupWindow.findViewById(R.id.eclist);
			adapter = new EcListAdapter();
			eclist.setAdapter(adapter);
			// Stored in pop so onTouchEvent and the row handlers can close it.
			pop = new PopupWindow(vPopupWindow, 300, 300, false);
			pop.showAsDropDown(parent);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Lists ecAccounts in the popup. Touching a name fills the EC id box, and the delete button
	 * removes that enterprise from the table and the list.
	 */
	class EcListAdapter extends BaseAdapter {
		LayoutInflater mInflater;

		public EcListAdapter() {
			mInflater = LayoutInflater.from(LoginActivity.this);
		}
		
		@Override
		public int getCount() {
			// A null list shows no rows.
			return LoginActivity.this.ecAccounts != null ? LoginActivity.this.ecAccounts.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			Holder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.qygzt_popup, null);
				holder = new Holder();
				holder.view = (TextView) convertView.findViewById(R.id.mQQ);
				holder.button = (ImageButton) convertView.findViewById(R.id.mQQDelete);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			if (holder != null) {
				convertView.setId(position);
				holder.setId(position);
				holder.view.setText(LoginActivity.this.ecAccounts.get(position).getEcName());
				// Handles every touch event, so the first press fills the box and closes the
				// popup.
				holder.view.setOnTouchListener(new OnTouchListener() {
					public boolean onTouch(View v,
							MotionEvent event) {
						pop.dismiss();
						pop = null;
						ecidEdit.setText(LoginActivity.this.ecAccounts.get(position).getEcId());
						return true;
					}
				});
				// Deletes from the table by the entry's id, then from the list, and refreshes the
				// rows.
				holder.button.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						DBHelper
								.getInstance(LoginActivity.this)
								.removeECById(LoginActivity.this.ecAccounts.get(position).getId());
						LoginActivity.this.ecAccounts.remove(LoginActivity.this.ecAccounts.get(position));
						adapter.notifyDataSetChanged();
					}
				});
			}
			return convertView;
		}
		class Holder {
			TextView view;
			ImageButton button;
			void setId(int position) {
				view.setId(position);
				button.setId(position);
			}
		}
	}

	// 企业列表适配器
	public EcListAdapter adapter;

	// 账号输入框
	private EditText mAccountsEditText;

	// 密码包含edit
	private EditText mPassEditText;

	private ImageButton mPopupButton;

	// 登录界面按钮点击处理
	public class getOnClick implements OnClickListener {
		/**
		 * Dispatches on view id. The login button disables itself to block a second submit; each
		 * validation failure re-enables it, and resetSubmitBut does so after the reply.
		 */
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.login_btn_login) {
				// The model comes from UserInfo, so the code view and WAP choices are honoured.
				v.setEnabled(false);
				int loginModel = UserInfo.getInstance().getLoginModel();
				if (loginModel == LOGIN_MODEL_SERVICE_PWD
						|| loginModel == LOGIN_MODEL_PASSWORD) {
					final String username = mAccountsEditText.getText()
							.toString().trim();
					final String pwd = mPassEditText.getText().toString().trim();
					// A number must be at least 11 characters after trimming.
					if ("".equals(username) || username.length() < 11) {
						v.setEnabled(true);
						Toast.makeText(LoginActivity.this,
								getString(R.string.phone_number_error),
								Toast.LENGTH_LONG).show();
					} else if ("".equals(pwd)) {
						v.setEnabled(true);
						Toast.makeText(LoginActivity.this,
								getString(R.string.login_no_pwd),
								Toast.LENGTH_LONG).show();
					} else {
						UserInfo.getInstance().setPhone(username);
						UserInfo.getInstance().setPassword(pwd);
						InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(mPassEditText.getWindowToken(), 0);
						startProgress();
						doLogin();
					}
				} else if (loginModel == LOGIN_MODEL_AUTH_CODE) {
					// Code-model login: the code is also put in UserInfo's password, though
					// doLogin reads it from the code box.
					final String phoneNumber = vcodePhone.getText()
							.toString().trim();
					final String vcode = vCode.getText().toString().trim();
					if ("".equals(phoneNumber) || phoneNumber.length() < 11) {
						v.setEnabled(true);
						Toast.makeText(LoginActivity.this,
								getString(R.string.phone_number_error),
								Toast.LENGTH_LONG).show();
						return;
					}
					if ("".equals(vcode)) {
						v.setEnabled(true);
						Toast.makeText(LoginActivity.this,
								getString(R.string.user_info_set_password_faile4),
								Toast.LENGTH_LONG).show();
						return;
					}
					UserInfo.getInstance().setPhone(phoneNumber);
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(vcodePhone.getWindowToken(), 0);
					// Set after hiding the keyboard; doLogin later sends the code from the box.
					UserInfo.getInstance().setPassword(vcode);
					startProgress();
					doLogin();
				}else {
					// Checks user id, then EC id, then password, showing the first missing one.
					final String ecid = ecidEdit
							.getText().toString().trim();
					final String accountname = userId
							.getText().toString().trim();
					final String ecuserpwd = pwdEdit.getText()
							.toString().trim();
					if ("".equals(accountname)) {
						v.setEnabled(true);
						Toast.makeText(LoginActivity.this,
								getString(R.string.login_no_account),
								Toast.LENGTH_LONG).show();
					} else if ("".equals(ecid)) {
						v.setEnabled(true);
						Toast.makeText(LoginActivity.this,
								getString(R.string.login_no_ecid),
								Toast.LENGTH_LONG).show();
					} else if ("".equals(ecuserpwd)) {
						v.setEnabled(true);
						Toast.makeText(LoginActivity.this,
								getString(R.string.login_no_pwd),
								Toast.LENGTH_LONG).show();
					} else {
						UserInfo.getInstance().setPassword(ecuserpwd);
						UserInfo.getInstance().setUserID(accountname);
						UserInfo.getInstance().setECID(ecid);
						InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(pwdEdit.getWindowToken(), 0);
						startProgress();
						doLogin();
					}
				}
			} else if (v.getId() == R.id.activate) {
				// Same checks as the code login, then doLogin(true) so success leads to the
				// password-setting dialog.
				v.setEnabled(false);
				final String phoneNumber = vcodePhone.getText()
						.toString().trim();
				final String vcode = vCode.getText().toString().trim();
				if ("".equals(phoneNumber) || phoneNumber.length() < 11) {
					v.setEnabled(true);
					Toast.makeText(LoginActivity.this,
							getString(R.string.phone_number_error),
							Toast.LENGTH_LONG).show();
					return;
				}
				if ("".equals(vcode)) {
					v.setEnabled(true);
					Toast.makeText(LoginActivity.this,
							"请输入您收到的短信验证码！",
							Toast.LENGTH_LONG).show();
					return;
				}
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(vCode.getWindowToken(), 0);
				UserInfo.getInstance().setPhone(phoneNumber);
				startProgress();
				doLogin(true);
			} else if (v.getId() == R.id.sso_login) {
				// WAP auto-login sends no typed credentials.
				UserInfo.getInstance().setLoginModel(LOGIN_MODEL_AUTO_WAP);
				startProgress();
				doLogin();
			} else if (v.getId() == R.id.login_modle_ec) {
				initECModelView();
			} else if (v.getId() == R.id.login_modle_pwd) {
				initPwdModelView();
			} else if (v.getId() == R.id.get_vcode) {
				getVerifyCode();
			} else if (v.getId() == R.id.login_direct) {
				// Counts the model views as one back level above the first screen.
				loginStep = loginStep + 1;
				initLoginModelContainer(true);
			} else if(v.getId() == R.id.activate_account || v.getId() == R.id.activate_acc){
				initVcodeModelView();
			}else if (v.getId() == R.id.popupwindow) {
				// Reloads saved enterprises each time and shows the popup only when there are
				// some.
				ecAccounts = DBHelper.getInstance(LoginActivity.this)
						.getUserEC();
				if (ecAccounts != null && ecAccounts.size() > 0) {
					showCheckAccountWindow(LoginActivity.this, ecidEdit);
				}
			} else if(v.getId() == R.id.pwd_classify) {
				showPwdClassifyWindow(LoginActivity.this, v);
			}
		}
	}

	// 解析参数获取手机号码
	public class PhoneNumberModel implements IModelTaskEvent {

		/**
		 * Whether the APN was switched to wap for the lookup and must be restored with mOldApnID.
		 */
		private boolean mApnChanged;

		private Context mContext;

		private String mOldApnID;

		public PhoneNumberModel(Context aContext, boolean aApnChanged,
				String aOldApnID) {
			super();
			mContext = aContext;
			mApnChanged = aApnChanged;
			mOldApnID = aOldApnID;
		}

		/**
		 * "是" retries with a new listener that has apnChanged false, so a successful retry
		 * restores no APN; "否" returns to the form.
		 */
		@Override
		public void OnModelError(Object aSender) {
			final ConfirmDialog exitDialog = new ConfirmDialog(
					LoginActivity.this);
			exitDialog
					.setIcon(R.drawable.dialog_icon_warn)
					.setTitle("提示")
					.setMessage("获取手机号码失败，是否重新获取？点击否将返回登录界面。")
					.setConfirmButton("是", new OnClickListener() {
						@Override
						public void onClick(View v) {
							exitDialog.dismiss();
							// The retry uses the same fixed proxy as the first lookup.
							final PhoneNumberService phoneNumberService = new PhoneNumberService(
									mContext, "10.0.0.172",
									"80");
							ModelTask task = new ModelTask();
							task
									.setModelTaskEvent(new PhoneNumberModel(
											mContext, false, ""));
							task.execute(phoneNumberService);
						}
					}).setCancelButton("否", new OnClickListener() {
						@Override
						public void onClick(View v) {
							exitDialog.dismiss();
							endProgress();
						}
					});
			exitDialog.show();
		}

		/**
		 * Without resp.error the number goes to UserInfo and registration starts. It waits for a
		 * reconnect on Android, runs after switching to "internet" elsewhere, or starts directly
		 * when no APN was switched. An error node or exception does nothing further.
		 */
		@Override
		public void OnModelResult(Object aSender, byte[] aData) {
			try {
				TreeNodes tree = new TreeNodes();
				tree.Byte2Nodes(aData);
				String error = tree.getTreeNode("resp.error");
				if (error == null) {
					UserInfo.getInstance().setPhone(
							tree.getTreeNode("resp.msisdn"));
					// Restoring applies only if this lookup switched the APN and the wap gateway
					// is still active.
					if (mApnChanged && Client.ISCMWAP) {
						if (Client.ISANDROID) {

							ContentResolver resolver = mContext
									.getContentResolver();
							ContentValues values = new ContentValues();
							// Writes the saved row id back as the preferred APN.
							values.put("apn_id", mOldApnID);
							resolver.update(Uri
									.parse("content://telephony/carriers/preferapn"),
									values, null, null);

							NetworkChangeReceiver receiver = new
									// NetworkChangeReceiver 作为内部类接收系统状态变化
									NetworkChangeReceiver(
											"10.0.0.172",
											"80", mOldApnID);
							// 网络恢复后不再获取手机号码
							receiver.setGetPhoneNumberOnConnected(false);
							// Registration waits until the receiver sees the mobile link drop and
							// come back on the restored APN.
							receiver
									.setOnNetConnected(new OnClickListener() {
										@Override
										public void onClick(View v) {
											final ModelTask task = new ModelTask();
											final RegisterService rs = new RegisterService(
													mContext,
													"http://wcity.example:8087/tuip/portalAgent");
											task
													.setModelTaskEvent(new RegisterModel(
															mContext));
											task.execute(rs);
										}
									});

							// 注册网络状态监听的接收器;
							IntentFilter upIntentFilter = new IntentFilter(
									ConnectivityManager.CONNECTIVITY_ACTION);
							// The receiver unregisters itself after it fires.
							registerReceiver(receiver, upIntentFilter);
						} else {
							// Non-Android platforms switch the data connection to "internet" on a
							// worker thread, then register.
							final ModelTask task = new ModelTask();
							final RegisterService rs = new RegisterService(
									mContext, "http://wcity.example:8087/tuip/portalAgent");
							new Thread() {
								public void run() {
									ApnUtil.initDataConnection(mConnectHelper,
											mQueryApList, "internet");
									task
											.setModelTaskEvent(new RegisterModel(
													mContext));
									task.execute(rs);
								};
							}.start();
						}
					} else {
						// Without an APN switch, registration starts at once.
						final ModelTask task = new ModelTask();
						final RegisterService rs = new RegisterService(mContext,
								"http://wcity.example:8087/tuip/portalAgent");
						task.setModelTaskEvent(new RegisterModel(mContext));
						task.execute(rs);
					}
				}
			} catch (Exception e) {
			}
		}
	}

	// 注册无线城市后登录
	public class RegisterModel implements IModelTaskEvent {

		/**
		 * Registers, then logs in with the returned user id and password; the returned token goes
		 * to sso().
		 */
		private Context mContext;

		public RegisterModel(Context aContext) {

			mContext = aContext;
		}

		@Override
		public void OnModelError(Object aSender) {
			showRegisterWcityErrMsg(this);
		}

		/**
		 * Any non-"0" code or parse error ends at the retry dialog below.
		 */
		@Override
		public void OnModelResult(Object aSender, byte[] aData) {
			try {
				TreeNodes tree = new TreeNodes();
				tree.Byte2Nodes(aData);
				String code = tree.getTreeNode("ecity.result.rspcode");
				if ("0".equals(code)) {
					// Credentials from the registration reply are used by the LoginService request
					// that follows.
					UserInfo.getInstance().setUserID(
							tree.getTreeNode("ecity.svccont.userid"));
					UserInfo.getInstance().setPassword(
							tree.getTreeNode("ecity.svccont.passwd"));
					final ModelTask task = new ModelTask();
					IModelTaskEvent loginModel = new IModelTaskEvent() {

						@Override
						public void OnModelError(Object aSender) {
							showLoginWcityErrMsg(this);
						}

						@Override
						public void OnModelResult(Object aSender, byte[] aData) {
							try {
								TreeNodes tree = new TreeNodes();
								tree.Byte2Nodes(aData);
								String code = tree
										.getTreeNode("ecity.result.rspcode");
								if ("0".equals(code)) {
									UserInfo.getInstance().setToken(
											tree.getTreeNode("ecity.svccont.token"));
									// The token from this login goes through the regular SSO login
									// path.
									sso(UserInfo.getInstance()
											.getToken());
									return;
								}
							} catch (Exception e) {
							}
							showLoginWcityErrMsg(this);
						}
					};
					task.setModelTaskEvent(loginModel);
					task.execute(new LoginService(mContext,
							"http://wcity.example:8087/tuip/portalAgent"));
					return;
				}
			} catch (Exception e) {
				FileManager.log(e);
			}
			// Reached on a non-"0" code or an exception.
			showRegisterWcityErrMsg(this);
		}
	}

	/**
	 * Waits for a connect, drop, reconnect sequence on the mobile network, then either reruns the
	 * phone lookup or refreshes the APN. It unregisters itself and calls the optional callback.
	 */
	public class NetworkChangeReceiver extends BroadcastReceiver {
		/**
		 * 0 waits for CONNECTED, 1 for DISCONNECTED, 2 for CONNECTED again, and 3 fires. Events
		 * out of order leave it unchanged.
		 */
		private int state = 0;
		private OnClickListener mOnNetConnected;
		private boolean mGetPhoneNumberOnConnected = true;
		private String mProxyHost;
		private String mProxyPort;
		private String mOldApnID;

		public NetworkChangeReceiver(String aProxyHost, String aProxyPort,
				String aOldApnID) {
			super();
			mProxyHost = aProxyHost;
			mProxyPort = aProxyPort;
			mOldApnID = aOldApnID;
		}

		public void setOnNetConnected(OnClickListener aOnNetConnected) {
			mOnNetConnected = aOnNetConnected;
		}

		public void setGetPhoneNumberOnConnected(boolean aValue) {
			mGetPhoneNumberOnConnected = aValue;
		}

		/**
		 * Only connectivity broadcasts are handled; the mobile network's state name is compared.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			// 判断是否网络发生变化
			if (ConnectivityManager.CONNECTIVITY_ACTION
					.equals(intent.getAction())) {
				ConnectivityManager conManager = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				// 获取移动网络连接状态
				NetworkInfo info = conManager
						.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				// Example: CONNECTED, DISCONNECTED, CONNECTED reaches 3 on the third event; a
				// DISCONNECTED first leaves it at 0.
				if (state == 0 && info.getState().name().equals("CONNECTED")) {
					state = 1;
				} else if (state == 1
						&& info.getState().name().equals("DISCONNECTED")) {
					state = 2;
				} else if (state == 2
						&& info.getState().name().equals("CONNECTED")) {
					state = 3;
				}
				// Reached once per instance, because the receiver unregisters itself at this
				// point.
				if (state == 3) {
					if (mGetPhoneNumberOnConnected) {
						ModelTask task = new ModelTask();
						task.execute(new PhoneNumberService(LoginActivity.this,
								mProxyHost, mProxyPort));
						task.setModelTaskEvent(new PhoneNumberModel(context,
								true, mOldApnID));
						Toast.makeText(context, "切换接入点成功，正在获取手机号码",
								Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(context, "获取到手机号码，还原接入点成功",
								Toast.LENGTH_LONG).show();
						ApnUtil.getApn(LoginActivity.this);
					}
					// 解除广播注册
					context.unregisterReceiver(this);
					// The callback receives a null view; here it starts registration.
					if (mOnNetConnected != null) {
						mOnNetConnected.onClick(null);
					}
				}

			}
		}

	};

	/*******************************************************************************
	 * 方法名称：showLoginWcityErrMsg
	 * 方法描述：登录失败提示
	 */
	private void showLoginWcityErrMsg(final IModelTaskEvent ls) {
		// "是" reruns the login with the same listener, so repeated failures return here; "否"
		// returns to the form.
		try {
			final ConfirmDialog exitDialog = new ConfirmDialog(LoginActivity.this);
			exitDialog.setIcon(R.drawable.dialog_icon_warn).setTitle("登录失败").setMessage("连接无线城市失败，点击是尝试重新连接，点击否返回到登录界面！").setConfirmButton("是", new OnClickListener() {
				public void onClick(View v) {
					exitDialog.dismiss();
					ModelTask task = new ModelTask();
					task.setModelTaskEvent(ls);
					task.execute(new LoginService(LoginActivity.this, "http://wcity.example:8087/tuip/portalAgent"));
				}
			}).setCancelButton("否", new OnClickListener() {
				public void onClick(View v) {
					exitDialog.dismiss();
					endProgress();
				}
			});
			exitDialog.show();
		} catch (Exception e) {
		}
	}

	/*******************************************************************************
	 * 方法名称：showRegisterWcityErrMsg
	 * 方法描述：注册失败提示
	 */
	private void showRegisterWcityErrMsg(final RegisterModel rm) {
		// "是" reruns registration with the same RegisterModel; "否" returns to the form.
		try {
			final ConfirmDialog exitDialog = new ConfirmDialog(
					LoginActivity.this);
			exitDialog.setIcon(R.drawable.dialog_icon_warn).setTitle("登录失败")
					.setMessage("连接无线城市失败，点击是尝试重新连接，点击否返回到登录界面！").setConfirmButton("是",
							new OnClickListener() {
								public void onClick(View v) {
									exitDialog.dismiss();
									ModelTask task = new ModelTask();
									task.setModelTaskEvent(rm);
									task.execute(new RegisterService(
											LoginActivity.this,
											"http://wcity.example:8087/tuip/portalAgent"));
								}
							}).setCancelButton("否", new OnClickListener() {
						public void onClick(View v) {
							exitDialog.dismiss();
							endProgress();
						}
					});
			exitDialog.show();
		} catch (Exception e) {

		}
	}

	/**
	 * Draws the text in link colour with an underline. Only the forget-password text opens the
	 * recovery code view.
	 */
	private class MyClickSpan extends ClickableSpan {
		String text;
		
		public MyClickSpan(String aText) {
			super();
			text = aText;
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(ds.linkColor);
			ds.setUnderlineText(true);
		}

		@Override
		public void onClick(View widget) {
			// Compares the span's own text, so other spans do nothing on click.
			if("忘记密码".equals(text)){
				initVcodeModelView(true);
			}
		}
		
	}

	/**
	 * Two fixed rows: account password with the SMS icon, and service password with the phone
	 * icon.
	 */
	class PwdClassifyAdapter extends BaseAdapter {
		LayoutInflater mInflater;

		public PwdClassifyAdapter() {
			mInflater = LayoutInflater.from(LoginActivity.this);
		}
		
		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int pos, View convertView, ViewGroup parent) {
			Holder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.popup_pwd_classify, null);
				holder = new Holder();
				holder.desc = (TextView) convertView.findViewById(R.id.desc);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			if (holder != null) {
				// Row 0 keeps these values; any later row uses the service-password pair.
				int dResource = R.drawable.action_icon_sms;
				String desc = "账号密码";
				if (pos > 0) {
					desc = "服务密码";
					dResource = R.drawable.action_icon_tel;
				}
				convertView.setId(pos);
				holder.setId(pos);
				holder.desc.setText(desc);
				holder.desc.setTag(dResource);
				holder.desc.setCompoundDrawables(LoginActivity.this.getResources().getDrawable(dResource), null, null, null);
				holder.desc.setOnTouchListener(new OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						if(pop != null){
							pop.dismiss();
							pop = null;
						}
						// The drawable id was stored in the row's tag, so a touch switches the
						// pwd_classify icon.
						findViewById(R.id.pwd_classify).setBackgroundResource((Integer)v.getTag());
						return true;
					}
				});
			}
			return convertView;
		}
		class Holder {
			TextView desc;
			void setId(int position) {
				desc.setId(position);
			}
		}
	}
	
	/**
	 * Fills the code box from an incoming verification SMS while the code model is active.
	 */
	public class SMSReceiver extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String actionName = intent.getAction();
			// 接收由SMS传过来的数据 
			if ("android.provider.Telephony.SMS_RECEIVED".equals(actionName))
			{
				// Messages are ignored unless the code-login model is active.
				if (UserInfo.getInstance().getLoginModel() != LOGIN_MODEL_AUTH_CODE) {
					return;
				}
				Bundle bundle = intent.getExtras(); // 获得Intent发送的数据

				if (bundle != null) {
					// 获得短信数组，获得每条短信详细
					Object[] pdus = (Object[]) bundle.get("pdus");
					SmsMessage[] smg = new SmsMessage[pdus.length];
					for (int i = 0; i < pdus.length; i++) {
						smg[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
					}
					// 获得短信的发信人及短信内容
					String address = null;
					// Bodies of all parts are joined so a split SMS is read as one text; the
					// sender of the last part is used.
					StringBuffer messageBuffer = new StringBuffer();
					for (SmsMessage cursmg : smg) {
						if (cursmg != null) {
							address = cursmg.getDisplayOriginatingAddress();
							messageBuffer.append(cursmg.getDisplayMessageBody());
						}
					}
					// Only messages from one fixed sender number or number prefix are read.
					if (address != null
							&& ("1065712081251".equals(address)
									|| address.startsWith("106571208"))) {
						// The marker is 7 characters, so the code runs from index+7 to the next
						// full-width comma. Example: "…您的动态密码是123456，…" fills 123456.
						int index = messageBuffer.indexOf("您的动态密码是");
						// Searching from the marker finds the comma after it; a missing marker or
						// comma leaves the box unchanged.
						int index1 = messageBuffer.indexOf("，", index);
						if (vCode != null && index != -1 && index1 != -1) {
							vCode.setText(messageBuffer.substring(
									index + 7, index1));
						}
					}
				}
			}
		}
	};
}
