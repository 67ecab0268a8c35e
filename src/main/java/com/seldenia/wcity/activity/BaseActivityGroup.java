/*
 * Hosts child activities as full-size views inside a flipper and adds a shared popup menu plus
 * exit, hide, logout and enterprise-switch flows. Subclasses call initContainer first. Each switch
 * method starts a child through the local activity manager, adds its window's decor view to the
 * flipper, flips to it and pushes its id onto a stack that back() pops in step with the flipper.
 * The options menu is replaced by a grid popup whose positions map to screens or to doExit. doExit
 * chooses a flow by the saved exit mode, and hide mode tracks a two-tap window in static fields
 * shared with BaseActivity.
 */
package com.seldenia.wcity.activity;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.seldenia.system.common.FileManager;
import com.seldenia.wcity.ui.adapter.BottomMenuAdapter;
import com.seldenia.wcity.ui.component.ActivityGroupViewFlipper;
import com.seldenia.wcity.ui.dialog.AboutVersionDialog;
import com.seldenia.wcity.ui.dialog.CheckqyDialog;
import com.seldenia.wcity.ui.dialog.ConfirmDialog;
import com.seldenia.wcity.ui.dialog.ManagerAccountDialog;
import com.seldenia.wcity.ui.dialog.SelectActionDialog;
import com.seldenia.wcity.util.SharedPreUtil;
import com.seldenia.wcity.util.Util;
import com.seldenia.worktable.AccountManagementActivity;
import com.seldenia.worktable.BaseActivity;
import com.seldenia.worktable.ManageDownLoadActivity;
import com.seldenia.worktable.ModifyPwdActivity;
import com.seldenia.worktable.R;
import com.seldenia.worktable.SearchActivity;
import com.seldenia.worktable.SysSetActivity;
import com.seldenia.worktable.WorkTableActivity;
import com.seldenia.worktable.WorkTableFeedbackActivity;
import com.seldenia.worktable.WorkTableHelpActivity;
import com.seldenia.worktable.data.ECInfo;
import com.seldenia.worktable.db.DBHelper;
import com.seldenia.worktable.download.DownLoadManager;
import com.seldenia.worktable.model.Client;
import com.seldenia.worktable.model.UserInfo;

import java.util.ArrayList;
import java.util.Stack;

/**
 * <p>Description: 基础的ActivityGroup活动类</p>
 */
public class BaseActivityGroup extends ActivityGroup {
    /**
     * Holds one decor view per started child. It stays null until initContainer runs, so the
     * switch and back methods need that call first.
     */
    protected ActivityGroupViewFlipper mContainer;
    /**
     * Ids of children in the order they were pushed. Its size matches the number of views the
     * switch methods have added to mContainer, and back() relies on that to pick the index to
     * remove.
     */
    private Stack<String> mActivityStack;
    
    /**
     * Icons for the popup grid, in the same order as the name array passed with them and as the
     * positions handled by clickMenu. There are eight entries, so position 7 is the exit item.
     */
    private static int[] menuIcons = {
        R.drawable.gzt_icon_zhs,
        R.drawable.menu_search,
        R.drawable.down_load_notify,
        R.drawable.gzt_icon_yjfk,
        R.drawable.gzt_icon_xts,
        R.drawable.gzt_icon_bzs,
        R.drawable.gzt_icon_gys,
        R.drawable.gzt_icon_tcs
        };
    
    /**
     * Built on the first menu press and reused on later presses.
     */
    private PopupWindow popupMenu;
    private GridView menuGride;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here so that switch and back calls made after onCreate have a stack to work
        // with.
        mActivityStack = new Stack<String>();
    }
    
    /**
     * Looks the flipper up by id, so it must run after the content view is set.
     */
    protected void initContainer(int aContainerId) {
        mContainer = (ActivityGroupViewFlipper) this.findViewById(aContainerId);
    }
    
    protected void switchActivity(String aId, Intent aIntent) {
        // With CLEAR_TOP, the local activity manager destroys and recreates a child already
        // running under the same id instead of reusing it.
        aIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Window window = this.getLocalActivityManager().startActivity(aId, aIntent);
        View view = window.getDecorView();
        // Stretches the child's window to fill the flipper.
        view.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        mContainer.addView(view);
        // The view is appended and then shown with showNext, so the newest child is the last view
        // in the flipper and matches the stack top after the push.
        mContainer.showNext();
        mActivityStack.push(aId);
    }
    
    protected void switchActivityByAnimation(String aId, Intent aIntent, int aInAnimationId, int aOutAnimationId) {
        aIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Window window = this.getLocalActivityManager().startActivity(aId, aIntent);
        View view = window.getDecorView();
        view.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        // Animations are set before showNext so that they apply to this flip. They stay on the
        // flipper for later flips until they are replaced.
        mContainer.setInAnimation(AnimationUtils.loadAnimation(this, aInAnimationId));
        mContainer.setOutAnimation(AnimationUtils.loadAnimation(this, aOutAnimationId));
        mContainer.addView(view);
        mContainer.showNext();
        mActivityStack.push(aId);
    }
    
    /**
     * Runs the same start, add, flip and push sequence as the overload above, with the animations
     * loaded from resource ids.
     */
    protected void switchActivityByAnimation(String aId, Intent aIntent, int aInAnimationId, int aOutAnimationId, boolean isHideHomeTitle) {
        aIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Window window = this.getLocalActivityManager().startActivity(aId, aIntent);
        View view = window.getDecorView();
        view.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        mContainer.setInAnimation(AnimationUtils.loadAnimation(this, aInAnimationId));
        mContainer.setOutAnimation(AnimationUtils.loadAnimation(this, aOutAnimationId));
        
        mContainer.addView(view);
        mContainer.showNext();
        mActivityStack.push(aId);
    }
    
    
    /**
     * Takes ready-made Animation objects, so callers can configure or reuse them instead of
     * loading them from resource ids.
     */
    protected void switchActivityByAnimation(String aId, Intent aIntent, Animation aInAnimation, Animation aOutAnimation) {
        aIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Window window = this.getLocalActivityManager().startActivity(aId, aIntent);
        View view = window.getDecorView();
        view.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        mContainer.setInAnimation(aInAnimation);
        mContainer.setOutAnimation(aOutAnimation);
        mContainer.addView(view);
        mContainer.showNext();
        mActivityStack.push(aId);
    }
    
    protected void back() {
    }
    
    /**
     * With more than one child, it flips back with the given animations, removes a view and pops
     * the stack, so both shrink by one. With one child or none, it exits the whole application
     * instead.
     */
    protected void back(Animation aInAnimation, Animation aOutAnimation) {
        if(mActivityStack.size() > 1) {
            mContainer.setInAnimation(aInAnimation);
            mContainer.setOutAnimation(aOutAnimation);
            mContainer.showPrevious();
            // The index is read before the pop. With three children the size is 3, so the view at
            // index 2, the one just left, is removed.
            mContainer.removeViewAt(mActivityStack.size()-1);
            mActivityStack.pop();
        }else{
            exit();
        }
    }
    
    protected int getActivityStackSize() {
        return mActivityStack.size();
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add("menu");
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        if(popupMenu != null) {
            if(!popupMenu.isShowing()) {
                popupMenu.showAtLocation(
                        (View) findViewById(R.id.container), 
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        } else {
            // The first call both builds and shows the popup.
            initPopupMenu();
        }
        return false;
    }
    
    /**
     * 初始化工作台图标话框
     */
    private void initPopupMenu() {
        // Builds a four-column grid of the icons and names, wraps it in a full-width popup and
        // shows it at the bottom centre of the container view. If an exception is thrown before
        // popupMenu is assigned, popupMenu stays null and the next menu press tries to build it
        // again.
        try {
            menuGride = new GridView(this);
            menuGride.setNumColumns(4);
            menuGride.setVerticalSpacing(0);
            menuGride.setPadding(0, 0, 0, 0);
            menuGride.setHorizontalSpacing(0);
            menuGride.setGravity(Gravity.CENTER);
            menuGride.setFocusableInTouchMode(true);
            // The alpha byte of this colour is zero, so the grid itself is transparent and the
            // popup's background drawable shows through.
            menuGride.setBackgroundColor(0xffffff);
            menuGride.setOnItemClickListener(clickMenu);
            menuGride.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            menuGride.setSelector(getResources().getDrawable(
                    R.drawable.home_bottom_tab_focus));
            menuGride.setLayoutParams(new LayoutParams(
                    LayoutParams.FILL_PARENT,
                    LayoutParams.FILL_PARENT));
            menuGride.setAdapter(new BottomMenuAdapter(getResources()
                    .getStringArray(R.array.main_menu_naem_array),
                    menuIcons,
                    BaseActivityGroup.this));
            popupMenu = new PopupWindow(menuGride, LayoutParams.FILL_PARENT,
                    LayoutParams.WRAP_CONTENT);
            // A focused popup takes key events away from the activity, so the grid listens for the
            // menu key itself and dismisses the popup. This makes the menu key toggle the popup.
            menuGride.setOnKeyListener(new OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if(keyCode == KeyEvent.KEYCODE_MENU && popupMenu.isShowing()) {
                        popupMenu.dismiss();
                        return true;
                    }
                    return false;
                }
                
            });
            popupMenu
                    .setBackgroundDrawable(getResources().getDrawable(R.drawable.gzt_menu_bg));
            // Focusable, so that the grid receives key events, including the menu key handled
            // above.
            popupMenu.setFocusable(true);
            popupMenu.update();
            popupMenu.showAtLocation((View) findViewById(R.id.container),
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        } catch (Exception e) {
        }
    }
    
    /**
     * Maps grid positions to actions in menuIcons order and dismisses the popup after every item.
     * Screens started for a result that return RESULT_OK make onActivityResult finish this group.
     */
    private AdapterView.OnItemClickListener clickMenu = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> arg0, View v, int pos,
                long arg3) {
            switch (pos) {
            case 0:
                startActivityForResult(new Intent(BaseActivityGroup.this,
                        AccountManagementActivity.class), 0);
                break;
            case 1:
                Intent intent =new Intent(BaseActivityGroup.this,
                        SearchActivity.class);
                startActivity(intent);
                break;
            case 2:
                startActivityForResult(new Intent(BaseActivityGroup.this,
                        ManageDownLoadActivity.class), 0);
                break;
            case 3:
                startActivityForResult(new Intent(
                                BaseActivityGroup.this,WorkTableFeedbackActivity.class), 0);                
                break;
            case 4:
                startActivityForResult(new Intent(
                        BaseActivityGroup.this, SysSetActivity.class),0);
                break;
            case 5:
                startActivityForResult(new Intent(
                        BaseActivityGroup.this, WorkTableHelpActivity.class),0);
                break;
            case 6:
                new AboutVersionDialog(BaseActivityGroup.this);
                break;
            case 7:
                // true marks the call as coming from the menu, so in hide mode the client hides at
                // once without the two-tap confirmation.
                doExit(true);
                break;
            }
            popupMenu.dismiss();
        }
    };
    /**
     * After confirmation, logs out and starts WorkTableActivity with CLEAR_TOP, which removes the
     * activities above it in its task, and passes a "back" extra of 100.
     */
    private void logout(){
        final ConfirmDialog offLineAlert=new ConfirmDialog(BaseActivityGroup.this);
        offLineAlert.setIcon(R.drawable.dialog_icon_warn)
        .setTitle(getString(R.string.logout))
        .setMessage(new CharSequence[]{getString(R.string.confirm_logout)})
        .setConfirmButton("确定",new OnClickListener(){
            @Override
            public void onClick(View arg0) {
                offLineAlert.dismiss();
                Util.logout(BaseActivityGroup.this);
                //关闭所有activity
                Intent homeIntent = new Intent(BaseActivityGroup.this,WorkTableActivity.class);
                homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                homeIntent.putExtra("back", 100);
                startActivity(homeIntent);
            }
        })
        .setCancelButton("取消",new OnClickListener(){
            @Override
            public void onClick(View arg0) {
                offLineAlert.dismiss();
                
            }
        });
    }
    /**
     * Tears down the application. It clears the web view cache, stops downloads, task
     * notifications and the lock-screen service, finishes the current child, this group and any
     * saved login activity, clears file history, and then kills the process.
     */
    protected void exit() {
        Util.clearWebViewCache(this);
        DownLoadManager.stopAllTask();
        Client.ISSTART = false;
        Util.cancelTaskNotify(this);
        stopService(new Intent(this, LockScreenService.class));
        // The current child is finished with RESULT_OK before the group itself is finished.
        getCurrentActivity().setResult(Activity.RESULT_OK);
        getCurrentActivity().finish();
        this.setResult(Activity.RESULT_OK);
        this.finish();
        if(LoginActivity.login != null) {
            LoginActivity.login.finish();
            LoginActivity.login = null;
        }
        FileManager.clearHistory();
        android.os.Process.killProcess(android.os.Process.myPid());   
        System.exit(0);
    }
    /**
     * 隐藏客户端
     */
    protected void hide() {
        // Starting the home screen in a new task sends the client to the background without
        // finishing it.
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addCategory(Intent.CATEGORY_HOME);
        startActivity(i);
        // Resets the two-tap state so that the next back press starts a fresh confirmation.
        BaseActivity.hideClient = false;
        BaseActivity.clickHideTime = 0;
    }
    protected void doExit(boolean isMenu){
        // The saved exit mode selects the flow. 0 shows the confirm-exit dialog, 1 lets the user
        // choose between exit, hide and logout, 2 hides, and 3 confirms logout. Any other value
        // does nothing.
        switch (SharedPreUtil.getExitModel(this)) {
        case 0:
            confirmExitDialog();
            break;
        case 2:
            // In hide mode, the first back press (isMenu false) sets hideClient and the time and
            // shows a toast. A second press within 5000 ms hides the client. For example, a first
            // press at t=0 and a second at t=3000 gives 3000 < 5000, so hide() runs. A second
            // press at t=6000 only shows the toast again and restarts the window. A call from the
            // menu hides at once.
            if(isMenu || BaseActivity.hideClient) {
                if(!isMenu && System.currentTimeMillis() - BaseActivity.clickHideTime >= 5000) {
                    BaseActivity.clickHideTime = System.currentTimeMillis();
                    Toast.makeText(this, "再点一次，隐藏客户端", Toast.LENGTH_SHORT).show();
                } else {
                    hide();
                }
            } else {
                BaseActivity.hideClient = true;
                BaseActivity.clickHideTime = System.currentTimeMillis();
                Toast.makeText(this, "再点一次，隐藏客户端", Toast.LENGTH_SHORT).show();
            }
            break;
        case 1:
            selectExitDialog();
            break;
        case 3:
            confirmLogout();
            break;
        default:
            break;
        }
    }
    /**
     * Both buttons clear hideClient, so any half-finished two-tap hide does not carry over past
     * this dialog.
     */
    protected void confirmLogout(){
        final ConfirmDialog offLineAlert=new ConfirmDialog(this);
        offLineAlert.setIcon(R.drawable.dialog_icon_warn)
        .setTitle(getString(R.string.logout))
        .setMessage(new CharSequence[]{getString(R.string.confirm_logout)})
        .setConfirmButton("确定",new OnClickListener(){
            @Override
            public void onClick(View arg0) {
                offLineAlert.dismiss();
                BaseActivity.hideClient = false;
                Util.logout(BaseActivityGroup.this);
            }
        })
        .setCancelButton("取消",new OnClickListener(){
            @Override
            public void onClick(View arg0) {
                offLineAlert.dismiss();
                BaseActivity.hideClient = false;
            }
        });
    }
    /**
     * 退出提示
     */
    protected void confirmExitDialog() {
        // Confirming runs the full exit(), which ends the process. Cancelling only closes the
        // dialog.
        final ConfirmDialog exitDialog = new ConfirmDialog(this);
        exitDialog.setIcon(R.drawable.dialog_icon_warn).setTitle("退出提示")
                .setMessage(new CharSequence[]{"您确定要退出企业彩云吗？"}).setConfirmButton("确定", new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        exitDialog.dismiss();
                        exit();
                    }
                }).setCancelButton("取消", new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        exitDialog.dismiss();
                    }
                });
    }
    /**
     * 选择退出提示
     */
    protected void selectExitDialog() {
        // Each button sets exitModel to its matching mode: 0 for exit, 2 for hide and 3 for
        // logout. When the dialog's save option is checked, that mode is stored so doExit goes
        // straight to it next time.
        final SelectActionDialog exitDialog = new SelectActionDialog(this);
        exitDialog.setOnCLickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                int exitModel = 0;
                if(v.getId() == R.id.exit) {
                    // The mode is saved here, before exit(), because exit() kills the process and
                    // the save below would not be reached.
                    if(exitDialog.isSave()) {
                        SharedPreUtil.setExitModel(BaseActivityGroup.this, exitModel);
                    }
                    exit();
                } else if(v.getId() == R.id.hide) {
                    hide();
                    exitModel = 2;
                } else if(v.getId() == R.id.logout) {
                    Util.logout(BaseActivityGroup.this);
                    exitModel = 3;
                }
                if(exitDialog.isSave()) {
                    SharedPreUtil.setExitModel(BaseActivityGroup.this, exitModel);
                }
                exitDialog.dismiss();
            }
        });
    }
    
    /**
	 * 显示切换企业对话框
	 */
	protected void showCheckECDialog(final ArrayList<ECInfo> ecInfos) {
		// 加载切换企业的对话框
		if (ecInfos != null && ecInfos.size() > 1) {
			
			// Only shown when there are at least two enterprises. The dialog is given the list and
			// the currently saved ecid.
			final CheckqyDialog checkEC = new CheckqyDialog(this).setEcDatas(ecInfos,SharedPreUtil.getUserEcid(this));
			// The clicked check box's tag holds its list position. Choosing any enterprise other
			// than the saved one logs into it, with the dialog's saved-check state as the default
			// flag, and closes the dialog. Choosing the current enterprise only shows a toast.
			checkEC.setCheckEcClick(new OnClickListener() {
						@Override
						public void onClick(View v) {
							checkEC.setCurChecked((CheckBox) v);
							int pos = (Integer) v.getTag();
							if (!ecInfos.get(pos).getEcId().equals(SharedPreUtil.getUserEcid(BaseActivityGroup.this))) {
								loginEc(ecInfos.get(pos), checkEC.saveChecked());
								checkEC.dismiss();
							} else{
								Toast.makeText(BaseActivityGroup.this, "您正在当前企业，请切换到其他企业。", Toast.LENGTH_LONG).show();
							}
							
						}
					});
			
			// Row clicks follow the same rule, and tick the row's check box before logging in.
			checkEC.setItemClick(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View v,
						int pos, long arg3) {
					if (!ecInfos.get(pos).getEcId().equals(
							SharedPreUtil.getUserEcid(BaseActivityGroup.this))) {
						((CheckBox)v.findViewById(R.id.ql_list_button)).setChecked(true);
						loginEc(ecInfos.get(pos), checkEC.saveChecked());
						checkEC.dismiss();
					} else{
						Toast.makeText(BaseActivityGroup.this, "您正在当前企业，请切换到其他企业。", Toast.LENGTH_LONG).show();
					}
				}
			});

		}
	}
	
	/**
	 * Switches the session to the chosen enterprise. It updates the in-memory UserInfo, then
	 * persists the ecid, user id, column node and version. It then sets or removes the default
	 * enterprise entry, which is keyed by the user's number followed by "default_ed_id".
	 */
	private void loginEc(ECInfo ecinfo, boolean isDefaultEc) {
		String ecid = ecinfo.getEcId();
		// Login to board
		UserInfo.getInstance().setECID(ecid);
		UserInfo.getInstance().setUserID(ecinfo.getUserid());

		UserInfo.getInstance().setNodeid(ecinfo.getColumnId());

		final String number = SharedPreUtil.getUserNumber(this);
		SharedPreUtil.saveUserEcid(this, ecid);
		SharedPreUtil.saveUserId(this,ecinfo.getUserid());
		SharedPreUtil.saveColumnNodeId(this, ecinfo.getColumnId());
		SharedPreUtil.saveColumnVersion(this, ecinfo.getColumnVersion());
		
		if(isDefaultEc) {
		    SharedPreUtil.saveDefaultEcid(this, ecinfo.getEcId());
		}else{
		    SharedPreUtil.remove(this, number + "default_ed_id");
		}

		// The casts below require this group to be a WorkTableActivity; otherwise a
		// ClassCastException is thrown. The unread total and tab index 2 are pushed to it.
		int count = DBHelper.getInstance(this).getUnReadCountAll();
		
		((WorkTableActivity) this).setNewCount(count);
		((WorkTableActivity) this).setCheck(2);
	}
	
	/**
     * 管理账号
     */
    protected void managerAccountDialog() {
        // The items depend on how many enterprise accounts the phone has. With more than one,
        // items_1 is used and position 1 opens the enterprise switcher. Otherwise items_2 is used
        // and position 1 goes to the login screen after finishing this group. Position 0 changes
        // the password, and position 2 goes to the login screen.
        boolean chanageEc;
        final ManagerAccountDialog manage = new ManagerAccountDialog(this);
        String[] actions = getResources().getStringArray(R.array.manager_account_items_2);
        final ArrayList<ECInfo> ecinfos =  DBHelper.getInstance(this).getUserECByPhone(UserInfo.getInstance().getPhone());
        if(ecinfos.size() > 1){
            actions = getResources().getStringArray(R.array.manager_account_items_1);
            chanageEc = true;
        }else{
            chanageEc= false;
        }
        manage.setActionDatas(actions)
        .setItemClick(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View v, int pos,
                    long arg3) {
                manage.dismiss();
                switch (pos) {
                case 0:
                    startActivityForResult(new Intent(BaseActivityGroup.this,ModifyPwdActivity.class), 0);
                    break;
                case 1:
                    if(chanageEc){
                        showCheckECDialog(ecinfos);
                    }else{
                        startActivity(new Intent(BaseActivityGroup.this,LoginActivity.class));
                        setResult(Activity.RESULT_OK);
                        finish();
                        FileManager.clearHistory();
                    }
                    break;
                case 2:
                    startActivity(new Intent(BaseActivityGroup.this,LoginActivity.class));
                    setResult(Activity.RESULT_OK);
                    finish();
                    break;
                }
            }
            
        })
        .show();
    }
    
    /**
     * 退出提示
     */
    protected void showExitDialog() {
        // Unlike exit(), this path leaves the process running. It stops downloads, clears the
        // cache and file history, stops the lock-screen service, and finishes this group and the
        // saved login activity.
        final ConfirmDialog exitDialog = new ConfirmDialog(this);
        exitDialog.setIcon(R.drawable.dialog_icon_warn).setTitle("退出提示")
                .setMessage(new CharSequence[]{"您确定要退出企业彩云吗？"}).setConfirmButton("确定", new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        DownLoadManager.stopAllTask();
                        Client.ISSTART = false;
                        Util.clearWebViewCache(BaseActivityGroup.this);
                        exitDialog.dismiss();
                        BaseActivityGroup.this.setResult(Activity.RESULT_OK);
                        BaseActivityGroup.this.finish();
                        if(LoginActivity.login != null) {
                            LoginActivity.login.finish();
                            LoginActivity.login = null;
                        }
                        FileManager.clearHistory();
                        stopService(new Intent(BaseActivityGroup.this, LockScreenService.class));
                    }
                }).setCancelButton("取消", new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        exitDialog.dismiss();
                    }
                });
        exitDialog.show();
        
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any screen started for a result that returns RESULT_OK closes this group too. The group
        // passes RESULT_OK up to its own caller, so the close spreads back through the chain of
        // result-started activities.
        if(resultCode == Activity.RESULT_OK) {
            setResult(resultCode);
            finish();
        }
    }
}
