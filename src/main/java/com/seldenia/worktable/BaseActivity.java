/*
 * Shared base for the work-table screens. It copies the UserInfo and Client singletons into the
 * saved-instance Bundle and back, so the signed-in user and client state survive a process
 * restart. It also supplies the bottom popup menu opened by the menu key and drives the exit,
 * hide, logout, enterprise-switch and upgrade dialogs. App nodes from the server's TreeNode data
 * are routed to a web view, a native screen or an external package; when that package is not
 * installed, a confirm-then-download chain runs through checkedAppFile, downLoad, checkDownLoadDir
 * and downLoadFile. Child screens are started for a result, so a RESULT_OK coming back makes each
 * BaseActivity in the stack finish in turn.
 */
package com.seldenia.worktable;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.seldenia.system.common.FileManager;
import com.seldenia.system.common.StringUtil;
import com.seldenia.system.common.tree.TreeNode;
import com.seldenia.system.common.tree.TreeNodes;
import com.seldenia.system.net.apn.ApnUtil;
import com.seldenia.wcity.activity.LoginActivity;
import com.seldenia.wcity.ui.adapter.BottomMenuAdapter;
import com.seldenia.wcity.ui.dialog.AboutVersionDialog;
import com.seldenia.wcity.ui.dialog.AlertDialog;
import com.seldenia.wcity.ui.dialog.CheckFolderDialog;
import com.seldenia.wcity.ui.dialog.CheckqyDialog;
import com.seldenia.wcity.ui.dialog.ConfirmDialog;
import com.seldenia.wcity.ui.dialog.ManagerAccountDialog;
import com.seldenia.wcity.ui.dialog.SelectActionDialog;
import com.seldenia.wcity.ui.dialog.WaitDialog;
import com.seldenia.wcity.util.FileUtil;
import com.seldenia.wcity.util.SharedPreUtil;
import com.seldenia.wcity.util.Util;
import com.seldenia.worktable.data.ECInfo;
import com.seldenia.worktable.db.DBHelper;
import com.seldenia.worktable.db.MessageState;
import com.seldenia.worktable.download.DownLoadDbHandler;
import com.seldenia.worktable.download.DownLoadManager;
import com.seldenia.worktable.download.LoadTaskBean;
import com.seldenia.worktable.model.Client;
import com.seldenia.worktable.model.IModelTaskEvent;
import com.seldenia.worktable.model.ModelTask;
import com.seldenia.worktable.model.UserInfo;
import com.seldenia.worktable.service.RefreshMsgService;
import com.seldenia.worktable.service.SynMsgKeyService;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * A subclass that overrides onCreate, onSaveInstanceState, onResume or onActivityResult must call
 * super, or it loses the state restore, the lock-screen check or the chained finish that this
 * class provides.
 */
public class BaseActivity extends Activity
{

    /**
     * Wait dialog currently held; showProgress replaces it with a new one, and dismissProgress
     * dismisses it and sets the field back to null.
     */
    protected WaitDialog waitProgress;

    /**
     * 按菜单键时弹出
     */
    private PopupWindow popupMenu;

    /**
     * Grid placed inside popupMenu; initPopupMenu builds it together with the popup each time the
     * popup is created.
     */
    private GridView menuGride;

    // 主菜单item图片
    private static int[] menuIcons =
    { R.drawable.gzt_icon_zhs, R.drawable.menu_search,
            R.drawable.down_load_notify, R.drawable.gzt_icon_yjfk,
            R.drawable.gzt_icon_xts, R.drawable.gzt_icon_bzs,
            R.drawable.gzt_icon_gys, R.drawable.gzt_icon_tcs };

    /**
     * Time in milliseconds of the back press that armed hiding in doExit; hide() resets it to 0.
     * Being static, the double-press window is shared by every screen of this class.
     */
    public static long clickHideTime;

    /**
     * Set by a first back press in hide mode; together with clickHideTime it makes a second press
     * within 5000 ms hide the client. hide() clears it, and so do both buttons of the logout
     * dialog.
     */
    public static boolean hideClient;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // State is restored only when the system recreates this screen with a saved Bundle; on a
        // first launch savedInstanceState is null and the singletons keep whatever the login flow
        // set.
        super.onCreate(savedInstanceState);
        // 当系统清理内存时，重新获取客户端的信息
        if (savedInstanceState != null)
        {
            // The client context is restored first, taken from the application context, which
            // outlives this activity.
            Client.sAppContext = getApplicationContext();
            // Each key read here is written by onSaveInstanceState under the same name; renaming a
            // key on one side only leaves that field null, or 0 and false for the int and boolean
            // reads.
            UserInfo.getInstance().setCityCode(savedInstanceState.getString("citycode"));
            UserInfo.getInstance().setECID(savedInstanceState.getString("ecid"));
            UserInfo.getInstance().setPassword(savedInstanceState.getString("pwd"));
            UserInfo.getInstance().setPhone(savedInstanceState.getString("phone"));
            UserInfo.getInstance().setToken(savedInstanceState.getString("token"));
            UserInfo.getInstance().setTransactionID(savedInstanceState.getString("transactionid"));
            UserInfo.getInstance().setUserID(savedInstanceState.getString("userid"));
            UserInfo.getInstance().setLoginModel(savedInstanceState.getInt("loginmodel"));
            UserInfo.getInstance().setAccountType(savedInstanceState.getInt("accounttype"));
            UserInfo.getInstance().setClientVersion(savedInstanceState.getString("clientversion"));
            UserInfo.getInstance().setClientDownloadUrl(
                    savedInstanceState.getString("clientdownloadurl"));
            UserInfo.getInstance().setSoftDesc(savedInstanceState.getString("softdesc"));
            UserInfo.getInstance().setNodeid(savedInstanceState.getString("nodeid")); // 栏目id
            Client.IMSI = savedInstanceState.getString("imsi");
            Client.APN_NAME = savedInstanceState.getString("apnname");
            Client.OS = savedInstanceState.getString("os");
            Client.UA = savedInstanceState.getString("ua");
            Client.GWUA = savedInstanceState.getString("gwua");
            Client.ISANDROID = savedInstanceState.getBoolean("isandroid");
            Client.ISCMWAP = savedInstanceState.getBoolean("iscmwap");
            Client.IS_CHANGE_APN = savedInstanceState.getBoolean("chanageapn");
            Client.GET_IMAGE_URL = savedInstanceState.getString("imgurl");
            LockScreenActivity.LOCK_SCREEN = savedInstanceState.getBoolean("lockscreen");
            // The file cache root is re-initialised from the saved path, so cache lookups after a
            // restart use the same directory as before.
            FileManager.initCacheRoot(savedInstanceState.getString("cacheroot"));
            // Read with an explicit default of false, so a Bundle without the key leaves ISSTART
            // false.
            Client.ISSTART = savedInstanceState.getBoolean("isstart", false);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        // The values below live in static singletons that do not survive the process being killed,
        // so they are copied into the Bundle that onCreate reads back under the same keys.
        super.onSaveInstanceState(outState);
        // 当系统清理内存时，将客户端的信息进行缓存
        outState.putString("clientdownloadurl", UserInfo.getInstance().getClientDownloadUrl());
        outState.putString("transactionid", UserInfo.getInstance().getTransactionID()); // 事物id请求id
        outState.putString("clientversion", UserInfo.getInstance().getClientVersion()); // 客户端版本号
        outState.putInt("accounttype", UserInfo.getInstance().getAccountType()); // 用户帐号类型
        outState.putInt("loginmodel", UserInfo.getInstance().getLoginModel()); // 登录类型
        outState.putString("softdesc", UserInfo.getInstance().getSoftDesc()); // 软件中文描述
        outState.putString("citycode", UserInfo.getInstance().getCityCode()); // 城市代码
        outState.putString("nodeid", UserInfo.getInstance().getNodeid()); // 栏目id
        outState.putString("userid", UserInfo.getInstance().getUserID()); // 用户id
        outState.putString("pwd", UserInfo.getInstance().getPassword()); // 密码
        outState.putString("phone", UserInfo.getInstance().getPhone());
        outState.putString("token", UserInfo.getInstance().getToken()); // token
        outState.putString("ecid", UserInfo.getInstance().getECID());
        outState.putBoolean("chanageapn", Client.IS_CHANGE_APN);
        outState.putString("apnname", Client.APN_NAME);
        outState.putBoolean("iscmwap", Client.ISCMWAP);
        outState.putString("gwua", Client.GWUA);
        outState.putString("imsi", Client.IMSI);
        outState.putString("os", Client.OS);
        outState.putString("ua", Client.UA);
        outState.putString("imgurl", Client.GET_IMAGE_URL);
        // Saved under cacheroot and handed to FileManager.initCacheRoot on restore.
        outState.putString("cacheroot", FileManager.CACHE_ROOT);
        outState.putString("msgurl", "http://msg.example:8081/imw/portalAgent");
        outState.putBoolean("isandroid", Client.ISANDROID);
        outState.putBoolean("isstart", Client.ISSTART);
        outState.putBoolean("lockscreen", LockScreenActivity.LOCK_SCREEN);
    }

    /**
     * 提示是否切换到企业帐号
     * 
     * @param ecInfos
     */
    protected void showCheckECDialog(final ArrayList<ECInfo> ecInfos)
    {
        // With zero or one enterprise there is nothing to choose from, so the dialog is built only
        // for two or more entries; null is treated the same as empty.
        if (ecInfos == null || ecInfos.size() <= 1)
            return;
        final CheckqyDialog checkEC = new CheckqyDialog(this);
        // The stored enterprise id is passed in so the dialog can mark it. Both listeners below
        // compare against the stored id again at click time, not against this snapshot.
        checkEC.setEcDatas(ecInfos, SharedPreUtil.getUserEcid(this));
        checkEC.setCheckEcClick(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {

                // The checkbox's tag holds its row position, which indexes ecInfos. Choosing the
                // enterprise already in use only shows a toast and keeps the dialog open.
                checkEC.setCurChecked((CheckBox) v);
                int pos = (Integer) v.getTag();
                if (!ecInfos.get(pos).getEcId().equals(SharedPreUtil.getUserEcid(BaseActivity.this)))
                {
                    // saveChecked() supplies the isDefaultEC flag for loginEc; the dialog is
                    // dismissed only after a real switch.
                    loginEc(ecInfos.get(pos), checkEC.saveChecked());
                    checkEC.dismiss();
                }
                else
                {
                    Toast.makeText(BaseActivity.this, "您正在当前企业，请切换到其他企业。", Toast.LENGTH_LONG).show();
                }
            }
        });

        checkEC.setItemClick(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> arg0, View v, int pos, long arg3)
            {
                // Row taps follow the same rule as checkbox taps, but first tick the row's
                // checkbox so its state matches before saveChecked() is read.
                if (!ecInfos.get(pos).getEcId().equals(SharedPreUtil.getUserEcid(BaseActivity.this)))
                {
                    ((CheckBox) v.findViewById(R.id.ql_list_button)).setChecked(true);
                    loginEc(ecInfos.get(pos), checkEC.saveChecked());
                    checkEC.dismiss();
                }
                else
                {
                    Toast.makeText(BaseActivity.this, "您正在当前企业，请切换到其他企业。", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * 切换企业账号
     * 
     * @param ecinfo
     * @param isDefaultEC
     */
    private void loginEc(ECInfo ecinfo, boolean isDefaultEC)
    {
        // The wait dialog is opened and closed within this one synchronous call, around the
        // preference writes and startActivity.
        showProgress();
        String ecid = ecinfo.getEcId();
        // 保存企业id
        SharedPreUtil.saveUserEcid(this, ecid);
        // 获取用户电话号码
        String number = SharedPreUtil.getUserNumber(this);
        // Both the stored preferences and the UserInfo singleton are updated: the preferences
        // carry the new enterprise across restarts, and code reading UserInfo sees it at once.
        SharedPreUtil.saveUserId(this, ecinfo.getUserid());
        SharedPreUtil.saveColumnNodeId(this, ecinfo.getColumnId());
        SharedPreUtil.saveColumnVersion(this, ecinfo.getColumnVersion());

        // 保存企业信息
        UserInfo.getInstance().setECID(ecid);
        UserInfo.getInstance().setUserID(ecinfo.getUserid());
        UserInfo.getInstance().setNodeid(ecinfo.getColumnId());

        // When the user asked for a default, this enterprise id is saved as the default. Otherwise
        // the preference keyed by the phone number followed by default_ed_id is removed.
        if (isDefaultEC)
        {// 设为默认登录
            SharedPreUtil.saveDefaultEcid(this, ecinfo.getEcId());
        }
        else
        {
            // 清除默认登录信息
            SharedPreUtil.remove(this, number + "default_ed_id");
        }

        // CLEAR_TOP brings an existing WorkTableActivity to the front and finishes the screens
        // above it, so the switch lands on the home stack.
        Intent intent = new Intent(this, WorkTableActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // When the database reports messages, home opens on page 2 with back=3; otherwise it opens
        // on page 0 with back=1. The chanageec=true extra marks the intent as an enterprise
        // switch.
        if (DBHelper.getInstance(this).checkHaveMsg())
        {
            WorkTableActivity.defaultPage = 2;
            intent.putExtra("back", 3);
        }
        else
        {
            WorkTableActivity.defaultPage = 0;
            intent.putExtra("back", 1);
        }
        intent.putExtra("chanageec", true);
        startActivity(intent);

        dismissProgress();
    }

    /**
     * Installed client version, read once when the class is initialised. It is the old side of
     * every comparison in showUpgradeDialog.
     */
    private static final String LATEST_VERSION = Client.CLIENT_VERSION;

    /**
     * 检查版本信息
     * 
     * @param alert
     */
    protected void showUpgradeDialog(boolean alert)
    {
        // msg stays null when no upgrade applies; a non-null msg is what makes the dialog appear.
        String msg = null;
        String newVersion = UserInfo.getInstance().getClientVersion();
        // Both versions are split by StringUtil.updateStringSpit, and only a null result for the
        // server version skips the check. Part 0 is compared first; part 1 is compared only when
        // part 0 compares equal.
        String[] olds = StringUtil.updateStringSpit(LATEST_VERSION);
        String[] news = StringUtil.updateStringSpit(newVersion);

        if (news != null)
        {
            // A negative comparison of the first parts marks a mandatory upgrade. Zero on the
            // first part with negative on the second marks an optional one, and a positive result
            // yields no message.
            int upgradeStatus = AboutVersionDialog.compareVersionParts(new String[] { olds[0] }, new String[] { news[0] });

            final boolean isMust = upgradeStatus < 0;

            if (isMust)
            { // 服务器端和客户端主版本号不相同，需要升级
                msg = "检测到客户端的版本号为" + newVersion + "，必须升级后方可使用";
            }
            else if (upgradeStatus == 0 && AboutVersionDialog.compareVersionParts(new String[] { olds[1] }, new String[] { news[1] }) < 0)
            { // 有最新版本
                msg = "客户端的版本号为" + LATEST_VERSION + "，发现有最新的版本" + newVersion + "，是否升级？";
            }

            // alert=true is the check the user asked for: with nothing newer it shows an
            // up-to-date toast, while alert=false stays silent.
            if (msg == null && alert)
            {
                Toast.makeText(this, "当前客户端已是最新，无需升级！", Toast.LENGTH_SHORT).show();
            }
            else if (msg != null)
            {
                String msgs = msg;
                final ConfirmDialog upgradeDialog = new ConfirmDialog(this);
                // The dialog cannot be cancelled, so the user has to pick one of the two buttons.
                upgradeDialog.setCancelable(false);
                upgradeDialog
                        .setIcon(R.drawable.dialog_icon_warn)
                        .setTitle("升级")
                        .setMessage(new CharSequence[] { msgs })
                        .setConfirmButton("确定", new View.OnClickListener()
                        {

                            @Override
                            public void onClick(View v)
                            {
                                upgradeDialog.dismiss();
                                // 升级
                                Uri uri = Uri.parse(UserInfo.getInstance().getClientDownloadUrl());
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                startActivity(intent);
                            }
                        })
                        .setCancelButton("取消", new View.OnClickListener()
                        {

                            @Override
                            public void onClick(View v)
                            {
                                upgradeDialog.dismiss();
                                // Declining a mandatory upgrade finishes with RESULT_OK, which
                                // onActivityResult in each BaseActivity below passes down, closing
                                // the stack.
                                if (isMust)
                                {// 不升级，退出
                                    setResult(Activity.RESULT_OK);
                                    finish();
                                }
                            }
                        });
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // A single placeholder item is added so the menu key reaches onMenuOpened; the menu the
        // user sees is the popup built there.
        menu.add("menu");
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Positions 0 to 7 follow the order of menuIcons and main_menu_naem_array; reordering one
     * without the others sends taps to the wrong screen.
     */
    private AdapterView.OnItemClickListener clickMenu = new AdapterView.OnItemClickListener()
    {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            switch (position)
            {
                case 0: // 账号管理
                    // Each screen-opening case skips the launch when this activity already is that
                    // screen, so the menu never stacks a second copy. Search is opened without
                    // that check and without a result.
                    if (!(BaseActivity.this instanceof AccountManagementActivity))
                        startActivityForResult(new Intent(BaseActivity.this, AccountManagementActivity.class),
                                0);
                    break;
                case 1: // 搜索
                    Intent intent = new Intent(BaseActivity.this, SearchActivity.class);
                    startActivity(intent);
                    break;
                case 2: // 下载管理
                    if (!(BaseActivity.this instanceof ManageDownLoadActivity))
                        startActivityForResult(new Intent(BaseActivity.this, ManageDownLoadActivity.class), 0);
                    break;
                case 3: // 意见反馈
                    if (!(BaseActivity.this instanceof WorkTableFeedbackActivity))
                        startActivityForResult(new Intent(BaseActivity.this, WorkTableFeedbackActivity.class),
                                0);
                    break;
                case 4: // 系统设置
                    if (!(BaseActivity.this instanceof SysSetActivity))
                        startActivityForResult(new Intent(BaseActivity.this, SysSetActivity.class), 0);
                    break;
                case 5: // 帮助
                    if (!(BaseActivity.this instanceof WorkTableHelpActivity))
                        startActivityForResult(new Intent(BaseActivity.this, WorkTableHelpActivity.class), 0);
                    break;

                case 6: // 关于
                    // AboutVersionDialog is only constructed here; this method makes no show call
                    // on it.
                    new AboutVersionDialog(BaseActivity.this);
                    break;

                case 7: // 退出
                    // isMenu=true: in hide mode this hides at once instead of waiting for a second
                    // press.
                    doExit(true);
                    break;
            }
            // The popup is dropped after every choice, so the next menu press builds a new one
            // through initPopupMenu.
            popupMenu.dismiss();
            popupMenu = null;
        }
    };

    @Override
    public boolean onMenuOpened(int featureId, Menu menu)
    {
        // Login and lock screens get no popup menu.
        if (!(this instanceof LoginActivity) && !(this instanceof LockScreenActivity)
                && !(this instanceof LockScreenPwdActivity))
        {
            // A kept popup is shown again only if it is not already visible. The first press, or
            // the first press after a choice nulled it, builds and shows a new one.
            if (popupMenu != null)
            {
                if (!popupMenu.isShowing())
                {
                    popupMenu.showAtLocation((View) findViewById(R.id.textView1),
                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
            }
            else
            {
                initPopupMenu();
            }
        }
        // Returning false stops the system options menu from opening over the popup.
        return false;// 不调用系统的menu
    }

    /**
     * 初始化底部菜单
     */
    private void initPopupMenu()
    {
        // Any exception while building or showing the popup is caught and ignored, so the menu key
        // then shows nothing.
        try
        {
            menuGride = new GridView(this);
            // Four columns for the eight entries in menuIcons gives two rows.
            menuGride.setNumColumns(4);
            menuGride.setVerticalSpacing(0);
            menuGride.setPadding(0, 0, 0, 0);
            menuGride.setHorizontalSpacing(0);
            menuGride.setGravity(Gravity.CENTER);
            menuGride.setFocusableInTouchMode(true);
            // Fully transparent grid background, so the popup's gzt_menu_bg drawable shows
            // through.
            menuGride.setBackgroundColor(0x00FFFFFF);
            menuGride.setOnItemClickListener(clickMenu);
            menuGride.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            menuGride.setSelector(getResources().getDrawable(R.drawable.home_bottom_tab_focus));
            menuGride.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.FILL_PARENT));
            menuGride.setAdapter(new BottomMenuAdapter(getResources().getStringArray(
                    R.array.main_menu_naem_array), menuIcons, this));
            // The popup spans the full width, and its height wraps the grid rows.
            popupMenu = new PopupWindow(menuGride, ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            // menu按键监听器
            menuGride.setOnKeyListener(new View.OnKeyListener()
            {

                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event)
                {
                    // Pressing menu while the popup is up closes it, which makes the menu key a
                    // toggle. The grid gets this key only because the popup is focusable.
                    if (keyCode == KeyEvent.KEYCODE_MENU && popupMenu.isShowing())
                    {
                        popupMenu.dismiss();
                        return true;
                    }
                    return false;
                }
            });

            popupMenu.setBackgroundDrawable(getResources().getDrawable(R.drawable.gzt_menu_bg));
            // Focusable, so the grid receives key events, including the menu-key handler above.
            popupMenu.setFocusable(true);
            popupMenu.update();
            // The current layout must contain a view with id textView1, which supplies the window
            // to attach to; the position comes from the bottom-centre gravity.
            popupMenu.showAtLocation((View) findViewById(R.id.textView1),
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
        catch (Exception e)
        {

        }
    }

    /**
     * Finishes this screen unless it is one of the three tab screens named below.
     */
    private void checkFinish()
    {
        if (!(this instanceof WorkTableAppCenterActivity)
                && !(this instanceof WorkTableHomeActivity)
                && !(this instanceof WorkTableMessageActivity))
            finish();
    }

    /**
     * Both buttons clear hideClient, so a half-finished double press in hide mode does not carry
     * over; only confirm calls Util.logout.
     */
    protected void confirmLogout()
    {
        final ConfirmDialog offLineAlert = new ConfirmDialog(this);
        offLineAlert.setIcon(R.drawable.dialog_icon_warn).setTitle(getString(R.string.logout))
                .setMessage(new CharSequence[] { getString(R.string.confirm_logout) })
                .setConfirmButton("确定", new View.OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {
                        offLineAlert.dismiss();
                        hideClient = false;
                        Util.logout(BaseActivity.this);
                    }
                }).setCancelButton("取消", new View.OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {
                        offLineAlert.dismiss();
                        hideClient = false;
                    }
                });
    }

    /**
     * 账号管理弹出框
     */
    protected void managerAccountDialog()
    {
        final ManagerAccountDialog manage = new ManagerAccountDialog(this);
        // With more than one enterprise for this phone the actions come from
        // manager_account_items_1, otherwise from manager_account_items_2. chanageEc records which
        // list is shown so positions can be read back.
        String[] actions = this.getResources().getStringArray(R.array.manager_account_items_2);
        final ArrayList<ECInfo> ecinfos = DBHelper.getInstance(this).getUserECByPhone(
                UserInfo.getInstance().getPhone());
        if (ecinfos.size() > 1)
        {
            actions = this.getResources().getStringArray(R.array.manager_account_items_1);
        }
        final boolean chanageEc = ecinfos.size() > 1;

        manage.setActionDatas(actions).setItemClick(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> arg0, View v, int pos, long arg3)
            {
                manage.dismiss();
                // Position 0 opens password change in both lists.
                switch (pos)
                {
                    case 0:
                        startActivity(new Intent(BaseActivity.this, ModifyPwdActivity.class));
                        break;
                    case 1:
                        // With several enterprises, position 1 opens the switch dialog. With a
                        // single one the inner break is skipped, and it falls through to the same
                        // return-to-login path as position 2.
                        if (chanageEc)
                        {
                            showCheckECDialog(ecinfos);
                            break;
                        }
                        // Login is started before this screen finishes, and cached history is
                        // cleared afterwards.
                        startActivity(new Intent(BaseActivity.this, LoginActivity.class));
                        finish();
                        FileManager.clearHistory();
                        break;
                    case 2:
                        startActivity(new Intent(BaseActivity.this, LoginActivity.class));
                        finish();
                        FileManager.clearHistory();
                        break;
                }
            }
        }).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Any child returning RESULT_OK makes this screen return RESULT_OK and finish, so one exit
        // closes every BaseActivity that started its child for a result. Other result codes leave
        // it open.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK)
        {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * 退出系统
     */
    protected void exit()
    {
        // Every download is stopped, the web view cache cleared and task notifications cancelled
        // before leaving.
        DownLoadManager.stopAllTask();
        Util.clearWebViewCache(this);
        Util.cancelTaskNotify(this);
        // WorkTableActivity is raised with CLEAR_TOP and back=0; this screen then finishes with
        // RESULT_OK, so the screens that started it finish too.
        Intent intent = new Intent(this, WorkTableActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("back", 0);
        startActivity(intent);
        setResult(RESULT_OK);
        finish();
    }

    /**
     * 隐藏客户端
     */
    protected void hide()
    {
        // Sends the user to the home screen in a new task; nothing here finishes the app's
        // activities.
        Intent startIntent = new Intent(Intent.ACTION_MAIN);
        startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startIntent.addCategory(Intent.CATEGORY_HOME);
        startActivity(startIntent);

        // Resets the double-press state so the next back press starts over.
        hideClient = false;
        clickHideTime = 0;
    }

    /**
     * 执行退出方法,菜单的退出直接执行方法,其他入口退出会根据用户设置而定
     * 
     * @param isMenu
     *            是否选择菜单退出
     */
    protected void doExit(boolean isMenu)
    {
        // Exit mode comes from preferences: 0 confirms exit, 1 shows the choice dialog, 2 hides,
        // and 3 confirms logout. Any other value does nothing.
        switch (SharedPreUtil.getExitModel(this))
        {
            case 0:// 退出
                confirmExitDialog();
                break;
            case 1:// 确认框
                selectExitDialog();
                break;
            case 2:// 隐藏客户端
                // A call that is not from the menu arms a 5000 ms window. A press at t=0 arms it;
                // a press at t=3000 gives 3000 < 5000 and hides; a press at t=7000 instead re-arms
                // with the new time and shows the prompt again.
                if (!isMenu && !hideClient)
                {
                    hideClient = true;
                    clickHideTime = System.currentTimeMillis();
                    Toast.makeText(this, "再点一次，隐藏客户端", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    // Menu calls skip the window and hide at once.
                    if (isMenu || System.currentTimeMillis() - clickHideTime < 5000)
                    {
                        hide();
                    }
                    else
                    {
                        clickHideTime = System.currentTimeMillis();
                        Toast.makeText(this, "再点一次，隐藏客户端", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case 3:// 退出登录
                confirmLogout();
                break;
        }
    }

    /**
     * 确认退出框
     */
    protected void confirmExitDialog()
    {
        // Confirm runs exit(); cancel only closes the dialog.
        final ConfirmDialog exitDialog = new ConfirmDialog(this);
        exitDialog
                .setIcon(R.drawable.dialog_icon_warn)
                .setTitle("退出提示")
                .setMessage(new CharSequence[] { "您确定要退出企业彩云吗？" })
                .setConfirmButton("确定", new View.OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {
                        exitDialog.dismiss();
                        exit();
                    }
                })
                .setCancelButton("取消", new View.OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {
                        exitDialog.dismiss();
                    }
                });
    }

    /**
     * 选择退出事件对话
     */
    protected void selectExitDialog()
    {
        final SelectActionDialog exitDialog = new SelectActionDialog(this);
        exitDialog.setOnCLickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // The ids exit, hide and logout map to stored modes 0, 2 and 3. When the dialog's
                // save option is set, the chosen mode is written so doExit uses it next time. A
                // click on any other id saves mode 0 if saving is on.
                int exitModel = 0;
                if (v.getId() == R.id.exit)
                {// 退出
                    if (exitDialog.isSave())
                    {
                        SharedPreUtil.setExitModel(BaseActivity.this, exitModel);
                    }
                    exit();
                }
                else if (v.getId() == R.id.hide)
                {// 隐藏
                    hide();
                    exitModel = 2;
                }
                else if (v.getId() == R.id.logout)
                {// 退出登录
                    Util.logout(BaseActivity.this);
                    exitModel = 3;
                }
                if (exitDialog.isSave())
                {
                    SharedPreUtil.setExitModel(BaseActivity.this, exitModel);
                }
                exitDialog.dismiss();
            }
        });
    }

    public void showProgress()
    {
        // Uses the default waiting message.
        showProgress(null);
    }

    public void showProgress(String msg)
    {
        try
        {
            // A null message falls back to the default text. Each call makes a new WaitDialog and
            // stores it in waitProgress, which is the one dismissProgress closes.
            if (msg == null)
                msg = "正在传送数据，请稍候...";
            waitProgress = new WaitDialog(this);
            waitProgress.setIcon(R.drawable.icon_loading);
            waitProgress.setTitle(msg);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void dismissProgress()
    {
        // Does nothing when no dialog is held; clearing the field turns later calls into no-ops
        // until showProgress runs again.
        if (waitProgress != null)
        {
            waitProgress.dismiss();
            waitProgress = null;
        }
    }

    // 获取参数
    public static HashMap<String, String> getPackageName(TreeNode appNode)
    {
        // Walks appNode > data > datainfo > launch > param and puts each param's trimmed key and
        // value child texts into the map; tag names are trimmed before comparing. A later param
        // with the same key replaces the earlier one, and with no matching path the map is empty,
        // never null.
        HashMap<String, String> params = new HashMap<String, String>();
        for (int i = 0; i < appNode.getSubNodes().size(); i++)
        {
            TreeNode child = appNode.getSubNodes().getTreeNode(i);
            if ("data".equals(child.getName().trim()))
            {
                for (int c = 0; c < child.getSubNodes().size(); c++)
                {
                    TreeNode sub = child.getSubNodes().getTreeNode(c);
                    if ("datainfo".equals(sub.getName().trim()))
                    {
                        for (int s = 0; s < sub.getSubNodes().size(); s++)
                        {
                            TreeNode subNode = sub.getSubNodes().getTreeNode(s);
                            if ("launch".equals(subNode.getName().trim()))
                            {
                                for (int j = 0; j < subNode.getSubNodes().size(); j++)
                                {
                                    TreeNode subNodes = subNode.getSubNodes().getTreeNode(j);
                                    if ("param".equals(subNodes.getName().trim()))
                                    {

                                        String key = subNodes.getSubNodes().getTreeNode("key").trim();
                                        String value = subNodes.getSubNodes().getTreeNode("value").trim();
                                        params.put(key, value);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return params;
    }

    /**
     * Appends one param element holding the key and value as given. A null key or value skips the
     * whole element, so an unset token, for example, is simply absent from the output.
     */
    private static void packParam(StringBuffer params, String key, String value)
    {

        if (key == null || value == null)
        {
            return;
        }
        params.append("<param>").append("<key>").append(key).append("</key>").append("<value>")
                .append(value).append("</value>").append("</param>");
    }

    public static String packParams(Context context, String protocal, HashMap<String, String> params)
    {

        // The fixed fields come first, in this order: pt, ua, token, userid, mobile, mobile_md5.
        // The caller's entries follow in HashMap iteration order.
        StringBuffer paramStr = new StringBuffer("<passparams>");

        packParam(paramStr, "pt", protocal);
        packParam(paramStr, "ua", Client.UA);
        packParam(paramStr, "token", SharedPreUtil.getUserToken(context));
        packParam(paramStr, "userid", SharedPreUtil.getUserId(context));
        packParam(paramStr, "mobile", SharedPreUtil.getUserNumber(context));
        // mobile_md5 is Util.code applied to the stored number's bytes; the number must be
        // non-null here or getBytes throws.
        packParam(paramStr, "mobile_md5",
                Util.code(SharedPreUtil.getUserNumber(context).getBytes()));
        if (params != null)
        {

            Iterator<String> keys = params.keySet().iterator();
            while (keys.hasNext())
            {

                String key = keys.next();
                // Caller entries keyed package, or by one of the fixed names, are dropped so they
                // are not repeated; a caller's mobile_md5 is dropped only when UserInfo has a
                // non-empty phone. Example: {package=a, theme=dark} yields the six fixed params
                // followed by a single param with key theme and value dark.
                if ("package".equals(key) || "token".equals(key) || "pt".equals(key)
                        || "ua".equals(key) || "userid".equals(key) || "mobile".equals(key)
                        || ("mobile_md5".equals(key)
                                && UserInfo.getInstance().getPhone() != null && !"".equals(UserInfo
                                .getInstance().getPhone())))
                {
                    continue;
                }
                packParam(paramStr, key, params.get(key));
            }
        }

        // Closes the root element opened at the start.
        paramStr.append("</passparams>");

        return paramStr.toString();
    }

    public static void openApplications(Context context, TreeNode appNode)
    {
        String packageName = null;
        String activityname = null;
        // The launch params' package entry lists the candidate package names, joined by
        // underscores.
        HashMap<String, String> params = getPackageName(appNode);
        if (params != null)
        {
            packageName = params.get("package");
        }
        // The display name and download URL are read by dotted path from the node's data.datainfo
        // children.
        String appName = appNode.getSubNodes().getTreeNode("data.datainfo.clientname");
        String downLoadUrl = appNode.getSubNodes().getTreeNode("data.datainfo.downloadurl");

        try
        {
            // 依次尝试以"_"分隔的各个包名
            String[] pkgNamegroup = packageName.split("_");
            // Candidates are tried in order: a_b tries a, then b, and the first one with a launch
            // intent is started. A null package makes split throw, which ends in the general catch
            // below.
            for (int i = 0; i < pkgNamegroup.length; i++)
            {
                activityname = pkgNamegroup[i];
                // An empty segment stops the search with a missing-parameters dialog; for a__b
                // that happens right after a has no launch intent.
                if (activityname == null || activityname.equals(""))
                {
                    final ConfirmDialog promptDialog = new ConfirmDialog(context);
                    promptDialog.setTitle("第三方应用调用");
                    promptDialog.setMessage(new CharSequence[] { "第三方应用调用参数不全，\n没法完成调用！" })
                            .setConfirmButton("确定", new View.OnClickListener()
                            {

                                @Override
                                public void onClick(View v)
                                {
                                    promptDialog.dismiss();
                                }
                            }).setCancelButton("取消", new View.OnClickListener()
                            {

                                @Override
                                public void onClick(View v)
                                {
                                    promptDialog.dismiss();
                                }
                            });
                    return;
                }
                // getLaunchIntentForPackage returns null for a package that is not installed or
                // has no launcher entry, and the loop then moves on.
                Intent intent = context.getPackageManager().getLaunchIntentForPackage(activityname);
                if (intent != null)
                {
                    if (activityname != null)
                        intent.putExtra("launch_package", activityname);

                    // The launched app receives its own package name and the param XML built by
                    // packParams with protocol client. NEW_TASK is needed because context may not
                    // be an activity.
                    intent.putExtra("params", BaseActivity.packParams(context, "client", params));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    return;
                }
            }
            // No candidate could be launched, so this throw routes to the download branch in the
            // catch below.
            throw new ActivityNotFoundException();
        }
        catch (ActivityNotFoundException e)
        {
            // This catch must come before the general Exception catch because it is a subclass.
            // Without a download URL an error dialog is shown; otherwise the download flow starts,
            // with the last candidate tried used as the file name.
            if (downLoadUrl == null || "".equals(downLoadUrl))
            {
                final ConfirmDialog promptDialog = new ConfirmDialog(context);
                promptDialog.setTitle("第三方应用下载")
                        .setMessage(new CharSequence[] { context.getString(R.string.load_app_url_error) })
                        .setConfirmButton("确定", new View.OnClickListener()
                        {

                            @Override
                            public void onClick(View v)
                            {
                                promptDialog.dismiss();
                            }
                        }).setCancelButton("取消", new View.OnClickListener()
                        {

                            @Override
                            public void onClick(View v)
                            {
                                promptDialog.dismiss();
                            }
                        });
            }
            else
            {
                // The icon URL is the stored image base URL followed by the node's biglogoname.
                String icons = SharedPreUtil.getLoadImageUrl(context)
                        + appNode.getSubNodes().getTreeNode("node.biglogoname");
                checkedAppFile(context, true, appName, activityname, icons, downLoadUrl, packageName);
            }
        }
        catch (Exception e)
        {
            // Any other exception, including the null-package case, ends in a generic error
            // dialog.
            final ConfirmDialog promptDialog = new ConfirmDialog(context);
            promptDialog.setTitle("第三方应用")
                    .setMessage(new CharSequence[] { context.getString(R.string.load_app_url_error) })
                    .setConfirmButton("确定", new View.OnClickListener()
                    {

                        @Override
                        public void onClick(View v)
                        {
                            promptDialog.dismiss();
                        }
                    }).setCancelButton("取消", new View.OnClickListener()
                    {

                        @Override
                        public void onClick(View v)
                        {
                            promptDialog.dismiss();
                        }
                    });
        }
    }

    /**
     * 检测下载文件是否存在，不存在则下载
     * 
     * @param context
     * @param isCancel
     * @param appName
     * @param filaNmae
     * @param filaIcon
     * @param downUrl
     * @param packageName
     */
    public static void checkedAppFile(final Context context, final boolean isCancel, String appName,
            String filaNmae, final String filaIcon, final String downUrl, final String packageName)
    {
        // The download directory is read now: for directory d/ and name a, this checks d/a.apk and
        // d/a.tmp.
        final String fileName = FileManager.DOWN_LOAD_DIR + filaNmae;
        File file = new File(fileName + ".apk");
        File fileTmp = new File(fileName + ".tmp");

        // A finished .apk is handed to the package installer through a file URI instead of being
        // downloaded again.
        if (file.exists())
        {// 执行打开操作
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setDataAndType(Uri.parse("file://" + file.getPath()),
                    "application/vnd.android.package-archive");
            context.startActivity(i);
        }
        else
        {
            // A leftover .tmp file is deleted before the user is asked to download.
            if (fileTmp.exists())
            {
                fileTmp.delete();
            }

            final ConfirmDialog promptDialog = new ConfirmDialog(context);
            promptDialog.setTitle("第三方应用下载")
                    .setMessage(new CharSequence[] { context.getString(R.string.load_app_confirm, appName) })
                    .setConfirmButton("确定", new View.OnClickListener()
                    {

                        @Override
                        public void onClick(View v)
                        {
                            promptDialog.dismiss();
                            // Only a confirmed prompt enters downLoad; cancelling stops here with
                            // the .tmp already removed.
                            downLoad(context, isCancel, fileName, downUrl, filaIcon, packageName);
                        }
                    }).setCancelButton("取消", new View.OnClickListener()
                    {

                        @Override
                        public void onClick(View v)
                        {
                            promptDialog.dismiss();
                        }
                    });

        }
    }

    /**
     * 执行下载操作
     * 
     * @param context
     * @param isCancel
     * @param fileName
     * @param downUrl
     * @param fileIcon
     * @param packageName
     */
    public static void downLoad(final Context context, final boolean isCancel,
            final String fileName, final String downUrl, final String fileIcon,
            final String packageName)
    {
        // downLoad is public, so it repeats the URL check: a null or empty URL shows an error
        // dialog and stops.
        if (downUrl == null || "".equals(downUrl))
        {
            final ConfirmDialog promptDialog = new ConfirmDialog(context);
            promptDialog.setTitle("第三方应用下载")
                    .setMessage(new CharSequence[] { context.getString(R.string.load_app_url_error) })
                    .setConfirmButton("确定", new View.OnClickListener()
                    {

                        @Override
                        public void onClick(View v)
                        {
                            promptDialog.dismiss();
                        }
                    }).setCancelButton("取消", new View.OnClickListener()
                    {

                        @Override
                        public void onClick(View v)
                        {
                            promptDialog.dismiss();
                        }
                    });
            return;
        }
        // 检测sd卡是否可用
        if (FileUtil.checkSdcard())
        {
            // With storage available the folder prompt comes next; otherwise only an alert is
            // shown and nothing is queued.
            checkDownLoadDir(context, isCancel, downUrl, fileName, fileIcon, packageName);
        }
        else
        {
            final AlertDialog exitDialog = new AlertDialog(context);
            exitDialog.setIcon(R.drawable.dialog_icon_warn).setTitle("提示")
                    .setMessage(new CharSequence[] { "您手机的存储卡不可用，无法完成下载。" })
                    .setConfirmButton("确定", new View.OnClickListener()
                    {

                        @Override
                        public void onClick(View v)
                        {
                            exitDialog.dismiss();
                        }
                    });
        }
    }

    /**
     * 确定应用文件下载地址
     * 
     * @param context
     * @param isCancel
     * @param downUrl
     * @param fileName
     * @param filaIcon
     * @param packageName
     */
    private static void checkDownLoadDir(final Context context, final boolean isCancel,
            final String downUrl, final String fileName, final String filaIcon,
            final String packageName)
    {
        // Confirm downloads into the directory shown. The cancel-side button opens a folder picker
        // instead of cancelling.
        final ConfirmDialog promptDialog = new ConfirmDialog(context);
        promptDialog.setTitle("应用下载")
                .setMessage(new CharSequence[] { "应用保存路径：" + FileManager.DOWN_LOAD_DIR })
                .setConfirmButton("确定", new View.OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {
                        promptDialog.dismiss();
                        downLoadFile(context, isCancel, fileName, downUrl, filaIcon, packageName);
                    }
                }).setCancelButton("选择...", new View.OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {
                        promptDialog.dismiss();
                        // The prompt is dismissed while the picker is up. It is shown again
                        // whether the picker is cancelled or either of its buttons is pressed.
                        final CheckFolderDialog cfd = new CheckFolderDialog(context);
                        cfd.setOnCancelListener(new DialogInterface.OnCancelListener()
                        {

                            @Override
                            public void onCancel(DialogInterface dialog)
                            {
                                promptDialog.show();
                            }
                        });
                        cfd.setClick(new View.OnClickListener()
                        {

                            @Override
                            public void onClick(View v)
                            {
                                if (v.getId() == R.id.alert_dialog_btn_confirm)
                                {
                                    // Only the confirm button with a non-empty path changes
                                    // FileManager.DOWN_LOAD_DIR. Being static, the new folder
                                    // applies to every later download as well as this one.
                                    String path = cfd.getPath();
                                    if (path != null && !"".equals(path))
                                    {
                                        FileManager.DOWN_LOAD_DIR = path;
                                        promptDialog.setMessage(new CharSequence[] { "应用保存路径：" + path });
                                    }
                                }
                                promptDialog.show();
                                cfd.dismiss();
                            }
                        });
                    }
                });
    }

    /**
     * 执行下载方法
     * 
     * @param context
     * @param isCancel
     * @param fileName
     * @param dwonUrl
     * @param fileIcon
     * @param packages
     */
    public static void downLoadFile(Context context, boolean isCancel, String fileName,
            String dwonUrl, String fileIcon, String packages)
    {
        // Same null-or-empty URL guard as downLoad, because this method is public too.
        if (dwonUrl == null || "".equals(dwonUrl))
        {
            final ConfirmDialog promptDialog = new ConfirmDialog(context);
            promptDialog.setTitle("文件下载")
                    .setMessage(new CharSequence[] { context.getString(R.string.load_app_url_error) })
                    .setConfirmButton("确定", new View.OnClickListener()
                    {

                        @Override
                        public void onClick(View v)
                        {
                            promptDialog.dismiss();
                        }
                    }).setCancelButton("取消", new View.OnClickListener()
                    {

                        @Override
                        public void onClick(View v)
                        {
                            promptDialog.dismiss();
                        }
                    });
            return;
        }

        // An existing task for the URL is reused, keeping its database record. Only when none
        // exists is a new bean filled with param, URL, icon and name.
        DownLoadDbHandler downLoadDbHandler = new DownLoadDbHandler(context);
        LoadTaskBean loadTask = downLoadDbHandler.getLoadTaskForUrl(dwonUrl, true);

        if (loadTask == null)
        {
            loadTask = new LoadTaskBean();
            loadTask.setParam(packages);
            loadTask.setLoadUrl(dwonUrl);
            loadTask.setFileIcon(fileIcon);
            loadTask.setFileName(fileName);
        }
        // 设置存储路径
        loadTask.setSavePath(FileManager.DOWN_LOAD_DIR);
        // The save path set just above is read from DOWN_LOAD_DIR at this moment, so a folder
        // picked in checkDownLoadDir applies even to a reused task. The static
        // DownLoadManager.downLoad then takes the manager built around it.
        DownLoadManager down = new DownLoadManager(context, loadTask);
        DownLoadManager.downLoad(down);
    }

    // 以下几个方法是关于企信通应用接口
    /**
     * 调用企信通应用
     * 
     * @param appsRootNode
     */
    protected void callOpenSiApp(TreeNode appsRootNode)
    {
        // Acts only when the intent was started with openapp=true; callsiappid names the app to
        // open.
        if (getIntent().getBooleanExtra("openapp", false))
        {
            String callsiappid = getIntent().getStringExtra("callsiappid");
            TreeNode appNode = retrievalSiApp(appsRootNode, callsiappid);
            // A null lookup result still reaches openSiApp, which shows its own toast after the
            // lookup's toast.
            openSiApp(appNode);
        }
    }

    /**
     * 在企信通应用中查找
     * 
     * @param appsRootNode
     *            所属企业应用
     * @param siAppid
     *            所要查找的应用ID
     * @return
     */
    protected TreeNode retrievalSiApp(TreeNode appsRootNode, String siAppid)
    {
        TreeNode appNode = null;
        // Searches only the direct children of top-level column nodes for a siappid attribute
        // equal to siAppid; the first match ends both loops. A null root or a null or empty id
        // skips the search.
        if (appsRootNode != null && siAppid != null && !"".equals(siAppid))
        {
            int count = appsRootNode.getSubNodes().size();
            for (int i = 0; i < count; i++)
            {
                TreeNode pNode = appsRootNode.getSubNodes().getTreeNode(i);
                if (pNode.getName().equals("column"))
                {
                    int count1 = pNode.getSubNodes().size();
                    for (int j = 0; j < count1; j++)
                    {
                        String tAppid = Client.getTreeNodeAttrVal(pNode.getSubNodes().getTreeNode(j),
                                "siappid");
                        if (siAppid.equals(tAppid))
                        {
                            appNode = pNode.getSubNodes().getTreeNode(j);
                            break;
                        }
                    }
                    if (appNode != null)
                    {
                        break;
                    }
                }
            }
        }
        // Not found, or bad input, shows a re-login toast and returns null.
        if (appNode == null)
        {
            Toast.makeText(this, "系统异常，请重新登录。", Toast.LENGTH_LONG).show();
        }
        return appNode;
    }

    /**
     * 打开企信通应用
     * 
     * @param appNode
     */
    protected void openSiApp(TreeNode appNode)
    {
        if (appNode == null)
        {
            Toast.makeText(this, "应用配置错误", Toast.LENGTH_SHORT).show();
            return;
        }

        // nodetype 9 opens a web page, 11 launches an external package, and any other type is
        // routed by siappid and style.
        String nodetype = appNode.getSubNodes().getTreeNode("node.nodetype").trim();
        if ("9".equals(nodetype))
        {
            StringBuffer url = new StringBuffer(appNode.getSubNodes().getTreeNode("data.datainfo.url"));

            Intent intent = new Intent(this, WorkTableWebviewActivity.class);
            // 访问页面是否需要附加参数(0-不需要、1-需要),如果不需要附加参数则直接使用协议页面地址打开(外链)
            if ("1".equals(appNode.getSubNodes().getTreeNode("node.needvisitparam").trim()))
            {

                // Parameters are joined with & when the URL already has a query and with ?
                // otherwise: a/b?x=1 becomes a/b?x=1&token=…, while a/b becomes a/b?token=….
                if (url.indexOf("?") != -1)
                {
                    url.append("&");
                }
                else
                {
                    url.append("?");
                }
                url.append("token=").append(SharedPreUtil.getUserToken(this)).append("&mobnum=")
                        .append(SharedPreUtil.getUserNumber(this));

                // 附加参数：用户所在企业id的MD5（十六进制）
                String md5 = SharedPreUtil.getUserEcid(this);
                MessageDigest md;
                try
                {
                    // eccode is the hex MD5 of the stored enterprise id's bytes. If MD5 is
                    // unavailable the parameter is left out and nettype is still appended.
                    md = MessageDigest.getInstance("MD5");
                    md.update(md5.getBytes());
                    url.append("&eccode=").append(StringUtil.bytesToHex(md.digest()));
                }
                catch (NoSuchAlgorithmException e)
                {
                }
                // 网络类型
                url.append("&nettype=").append(ApnUtil.getNetWorkTypes(this));
            }
            // Every web page opened from a type-9 node uses style 55 and request code 2, with or
            // without the added parameters.
            intent.putExtra("style", "55");
            intent.putExtra("url", url.toString());
            intent.putExtra("name", appNode.getSubNodes().getTreeNode("node.nodename"));
            startActivityForResult(intent, 2);
        }
        else if ("11".equals(nodetype))
        { // 第三方应用调用
            openApplications(BaseActivity.this, appNode);
        }
        else
        {
            // The node must carry a siappid attribute; without it a re-login toast is shown.
            String appid = Client.getTreeNodeAttrVal(appNode, "siappid");
            if (appid == null)
            {
                Toast.makeText(this, "系统异常，请退出重新登录...", Toast.LENGTH_SHORT).show();
                return;
            }

            boolean isNotOfficeDoc;
            // Mail and document apps take the else branch below; every other app is routed by
            // node.style. The single & evaluates both checks.
            isNotOfficeDoc = !MessageState.checkEmailApp(appid) & !MessageState.checkDocApp(appid);
            if (isNotOfficeDoc)
            {
                // 查询所有栏目
                ArrayList<TreeNode> columnList = new ArrayList<TreeNode>();
                // Collects the node's direct column children; only style 50 reads this list.
                for (int i = 0; i < appNode.getSubNodes().size(); i++)
                {
                    TreeNode columnNode = appNode.getSubNodes().getTreeNode(i);
                    if (columnNode.getName().equals("column"))
                    {
                        columnList.add(columnNode);
                    }
                }

                String style = appNode.getSubNodes().getTreeNode("node.style");
                // A null style becomes empty and ends in the unknown-style toast.
                if (style == null)
                {
                    style = "";
                }

                // Style 51 opens the other-message screen with the app's ecserpid and siappid.
                if (style.equals("51"))
                {
                    Intent intent = new Intent(this, WorkTableOtherMsgActivity.class);
                    intent.putExtra("ecserpid", Client.getTreeNodeAttrVal(appNode, "ecserpid"));
                    intent.putExtra("name", appNode.getSubNodes().getTreeNode("node.nodename"));
                    intent.putExtra("ecid", SharedPreUtil.getUserEcid(this));
                    intent.putExtra("siappid", appid);
                    startActivityForResult(intent, 2);
                    return;
                }
                else if (style.equals("52")
                        || style.equals("53"))
                {// 九宫格列表
                    // Styles 52 and 53 pass the whole app node serialised as a string in data, and
                    // only 52 adds msgtype=1. Any exception here is ignored; the method still
                    // returns.
                    try
                    {
                        Intent intent = new Intent(this, WorkTableGridActivity.class);
                        StringBuffer sb = new StringBuffer();
                        TreeNodes nodes = new TreeNodes();
                        nodes.add(appNode);
                        nodes.Nodes2String(sb);

                        intent.putExtra("data", sb.toString());
                        intent.putExtra("name", appNode.getSubNodes().getTreeNode("node.nodename"));
                        intent.putExtra("ecserpid", Client.getTreeNodeAttrVal(appNode, "ecserpid"));
                        intent.putExtra("ecid", SharedPreUtil.getUserEcid(this));
                        intent.putExtra("siappid", appid);
                        if (style.equals("52"))
                        {
                            intent.putExtra("msgtype", "1");
                        }
                        startActivityForResult(intent, 2);
                    }
                    catch (Exception e)
                    {
                    }
                    return;
                }
                else if (style.equals("54"))
                {
                    // Style 54 takes the title from the node child's nodename and the cache flag
                    // from whether the data child's isclientcached equals 1.
                    Intent intent = new Intent(this, WorkTableWebviewActivity.class);
                    intent.putExtra("siappid", appid);
                    intent.putExtra("msgtype", Client.getTreeNodeAttrVal(appNode, "msgtype"));
                    intent.putExtra("ecserpid", Client.getTreeNodeAttrVal(appNode, "ecserpid"));
                    intent.putExtra("fuctionid", Client.getTreeNodeAttrVal(appNode, "functionid"));
                    for (int i = 0; i < appNode.getSubNodes().size(); i++)
                    {
                        TreeNode subNode = appNode.getSubNodes().getTreeNode(i);
                        if ("data".equals(subNode.getName()))
                        {
                            // 是否缓存页面
                            intent.putExtra("iscachepage", "1".equals(subNode.getSubNodes()
                                    .getTreeNode("isclientcached")));
                        }
                        else if ("node".equals(subNode.getName()))
                        {
                            intent.putExtra("name", subNode.getSubNodes().getTreeNode("nodename"));
                        }
                    }

                    intent.putExtra("ecid", SharedPreUtil.getUserEcid(this));
                    intent.putExtra("style", style);
                    startActivityForResult(intent, 2);
                    return;
                }
                else if (style.equals("50"))
                {
                    // Style 50 builds a functionlist tree with one function entry per column,
                    // holding its id, msgtype, name and cache flag, and passes it serialised as
                    // topdata.
                    Intent intent = new Intent(this, WorkTableWebviewActivity.class);
                    intent.putExtra("siappid", appid);
                    intent.putExtra("style", style);
                    intent.putExtra("ecserpid", Client.getTreeNodeAttrVal(appNode, "ecserpid"));
                    intent.putExtra("msgtype", Client.getTreeNodeAttrVal(appNode, "msgtype"));
                    intent.putExtra("ecid", SharedPreUtil.getUserEcid(this));

                    TreeNodes nodes = new TreeNodes();
                    nodes.setTreeNode("functionlist", "");

                    // 添加内容
                    int count = columnList.size();
                    for (int i = 0; i < count; i++)
                    {
                        TreeNode navNodes = columnList.get(i);

                        TreeNodes navNode = new TreeNodes();

                        navNode.setTreeNode("function.id",
                                Client.getTreeNodeAttrVal(navNodes, "functionid"));
                        navNode.setTreeNode("function.msgtype",
                                Client.getTreeNodeAttrVal(navNodes, "msgtype"));

                        // 获取缓存的节点信息
                        for (int c = 0; c < navNodes.getSubNodes().size(); c++)
                        {
                            TreeNode subNode = navNodes.getSubNodes().getTreeNode(c);

                            if ("data".equals(subNode.getName()))
                            {
                                navNode.setTreeNode("function.iscachepage",
                                        subNode.getSubNodes().getTreeNode("isclientcached"));
                                // The iscachepage extra is overwritten for each column, so the
                                // last column with a data child decides it.
                                intent.putExtra("iscachepage", "1".equals(subNode.getSubNodes()
                                        .getTreeNode("isclientcached")));
                            }
                            else if ("node".equals(subNode.getName()))
                            {
                                navNode.setTreeNode("function.name",
                                        subNode.getSubNodes().getTreeNode("nodename"));
                            }
                        }
                        // The entry is added under the first node of nodes, where functionlist was
                        // set.
                        nodes.getTreeNode(0).AddSubNode(navNode.getTreeNode(0));
                    }

                    StringBuffer sb = new StringBuffer();
                    nodes.Nodes2String(sb);

                    String topDatas = sb.toString();
                    intent.putExtra("topdata", topDatas);
                    intent.putExtra("name", appNode.getSubNodes().getTreeNode("node.nodename"));

                    startActivityForResult(intent, 2);

                    return;
                }
                else
                {
                    Toast.makeText(this, "系统异常，请退出重新登录...", Toast.LENGTH_SHORT).show();
                }
            }
            else
            {
                // Document apps are checked before mail apps; both screens get the siappid in
                // lower case.
                if (MessageState.checkDocApp(appid))
                {
                    Intent intent = new Intent(this, WorkTableOfficeDocActivity.class);
                    intent.putExtra("ecserpid", Client.getTreeNodeAttrVal(appNode, "ecserpid"));
                    intent.putExtra("siappid", appid.toLowerCase());
                    intent.putExtra("name", appNode.getSubNodes().getTreeNode("node.nodename"));
                    intent.putExtra("ecid", SharedPreUtil.getUserEcid(this));

                    startActivityForResult(intent, 2);
                }
                else if (MessageState.checkEmailApp(appid))
                {
                    Intent intent = new Intent(this, WorkTableMyMailboxActivity.class);
                    intent.putExtra("ecserpid", Client.getTreeNodeAttrVal(appNode, "ecserpid"));
                    intent.putExtra("siappid", appid.toLowerCase());
                    intent.putExtra("name", appNode.getSubNodes().getTreeNode("node.nodename"));
                    intent.putExtra("ecid", SharedPreUtil.getUserEcid(this));

                    startActivityForResult(intent, 2);
                }
                else
                {
                    Toast.makeText(this, "系统异常，请退出重新登录...", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * 初始化搜索按钮
     */
    protected void initSearch()
    {
        // The layout must contain a Button with id btn_city; it is restyled as the search button,
        // made visible, and opens the search screen.
        Button search = (Button) this.findViewById(R.id.btn_city);
        search.setBackgroundResource(R.drawable.title_bar_search_btn);
        search.setVisibility(View.VISIBLE);
        search.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // 打开搜索窗口
                Intent intent = new Intent(BaseActivity.this, SearchActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Callback for synSiMsgKey: it parses the reply into TreeNodes and reads ecity.result.rspcode,
     * and a parse exception is caught.
     */
    private IModelTaskEvent synSiappMsgKey = new IModelTaskEvent()
    {

        @Override
        public void OnModelError(Object aSender)
        {

        }

        @Override
        public void OnModelResult(Object aSender, byte[] aData)
        {
            try
            {
                TreeNodes result = new TreeNodes();
                result.Byte2Nodes(aData);
                String code = result.getTreeNode("ecity.result.rspcode");
                if ("0".equals(code))
                {

                }
                else
                {

                }
            }
            catch (Exception e)
            {

            }
        }
    };

    /**
     * 同步企信通应用消息KEY
     * 
     * @param ecid
     * @param userid
     * @param token
     * @param appid
     */
    public void synSiMsgKey(String ecid, String userid, String token, String appid)
    {
        // The sync request is sent only when SharedPreUtil.isUpdKey reports that this app's key
        // needs updating; the reply goes to synSiappMsgKey.
        if (SharedPreUtil.isUpdKey(this, appid, false))
        {
            SynMsgKeyService smks = new SynMsgKeyService(this);
            smks.setEcid(ecid);
            smks.setUserid(userid);
            smks.setToken(token);
            smks.setSiappid(appid);

            // The listener is set before execute, so the task has a callback for its result or
            // error.
            ModelTask task = new ModelTask();
            task.setModelTaskEvent(synSiappMsgKey);
            task.execute(smks);
        }
    }

    /**
     * Created during construction, so it handles messages on the thread that built the activity.
     * Any message it gets broadcasts the new-message action with isrefresh=true.
     */
    private Handler handlerRefresh = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            Intent intent = new Intent("com.seldenia.worktable.action.service.newmessage");
            intent.putExtra("isrefresh", true);
            sendBroadcast(intent);
        }
    };

    /**
     * Asks the server to refresh one app's messages; handRefreshRequest handles the reply.
     */
    protected void refreshRequest(String ecserpid, String siappid)
    {
        RefreshMsgService rms = new RefreshMsgService(this);
        rms.setEcserpid(ecserpid);
        rms.setSiappid(siappid);

        ModelTask task = new ModelTask();
        task.setModelTaskEvent(handRefreshRequest);
        task.execute(rms);
    }

    private IModelTaskEvent handRefreshRequest = new IModelTaskEvent()
    {

        @Override
        public void OnModelError(Object aSender)
        {
            // Every failure path shows the same toast and broadcasts refresh.after, so listeners
            // can end their refresh state.
            Toast.makeText(BaseActivity.this, "刷新失败", Toast.LENGTH_SHORT).show();
            Intent refresh = new Intent("com.seldenia.message.refresh.after");
            sendBroadcast(refresh);
        }

        @Override
        public void OnModelResult(Object aSender, byte[] aData)
        {
            try
            {
                TreeNodes result = new TreeNodes();
                result.Byte2Nodes(aData);
                String code = result.getTreeNode("ecity.result.rspcode");
                // rspcode 0 means the request was accepted. The new-message broadcast is then sent
                // 5000 ms later through handlerRefresh rather than at once.
                if ("0".equals(code))
                {
                    handlerRefresh.sendEmptyMessageDelayed(0, 5000);
                }
                else
                {
                    Toast.makeText(BaseActivity.this, "刷新失败", Toast.LENGTH_SHORT).show();
                    Intent refresh = new Intent("com.seldenia.message.refresh.after");
                    sendBroadcast(refresh);
                }
            }
            catch (Exception e)
            {
                Toast.makeText(BaseActivity.this, "刷新失败", Toast.LENGTH_SHORT).show();
                Intent refresh = new Intent("com.seldenia.message.refresh.after");
                sendBroadcast(refresh);
            }
        }
    };

    /**
     * Shows the refresh button and hides the title progress bar; each view is changed only if the
     * current layout contains it.
     */
    public void stopRefresh()
    {
        if (findViewById(R.id.refresh) != null)
        {
            findViewById(R.id.refresh).setVisibility(View.VISIBLE);
        }

        if (findViewById(R.id.title_progress) != null)
        {
            findViewById(R.id.title_progress).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // 需要判断当前的activity是否为锁屏页面以及登录页面，如果这样的话是不需要调用锁屏页的
        if (!(this instanceof LockScreenActivity) && !(this instanceof LoginActivity))
        {
            // 当前时间
            long curTime = System.currentTimeMillis();
            // 获取开始锁屏时间
            long stopTime = SharedPreUtil.getLockScreenTime(this);
            // Locks only when locking is enabled and a lock time is stored. With stopTime 40000 ms
            // ago, 40000 > 30000 opens the lock screen, while 20000 ms ago does not; a stored 0
            // never locks.
            if (SharedPreUtil.isLockScreen(this) && stopTime > 0
                    && curTime - stopTime > 30000L)
            {// 超时将显示锁屏页面
                startActivity(new Intent(this, LockScreenActivity.class));
            }
        }
    }
}
