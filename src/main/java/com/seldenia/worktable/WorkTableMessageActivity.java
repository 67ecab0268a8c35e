package com.seldenia.worktable;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.seldenia.wcity.ui.adapter.MsgClassfyAdapter;
import com.seldenia.wcity.ui.component.TopTabBar;
import com.seldenia.wcity.ui.listener.TabBarFocusScrollListener;
import com.seldenia.wcity.util.SharedPreUtil;
import com.seldenia.worktable.data.AppBean;
import com.seldenia.worktable.db.DBHelper;
import com.seldenia.worktable.db.MessageState;
import com.seldenia.worktable.form.MessageListDBForm;
import com.seldenia.worktable.form.OtherMessageForm;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * 工作台消息中心：按应用分类（含未读数）、公文、邮件
 */
public class WorkTableMessageActivity extends BaseActivity implements TabBarFocusScrollListener {

    /** 应用消息分类 */
    private static final int TAB_APP = 0;
    /** 公文 */
    private static final int TAB_DOC = 1;
    /** 邮件 */
    private static final int TAB_MAIL = 2;

    private ViewGroup mMainView;
    private View mTabScrollView;
    private TopTabBar mTopTabBar;
    private MsgClassfyAdapter mClassfyAdapter;
    private MessageListDBForm mCurForm;
    private int mCurTab = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qygzt_message);
        ((TextView) findViewById(R.id.textView1)).setText("消息中心");
        findViewById(R.id.btn_back).setVisibility(View.GONE);

        Button edit = (Button) findViewById(R.id.btn_city);
        edit.setVisibility(View.VISIBLE);
        edit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mCurForm != null && mCurForm.getMsgAdapter() != null
                        && mCurForm.getMsgAdapter().getCount() > 0) {
                    if (mCurForm.checkOperation()) {
                        mCurForm.showMsgOperation();
                    }
                } else {
                    Toast.makeText(WorkTableMessageActivity.this, "当前没有消息", Toast.LENGTH_SHORT).show();
                }
            }
        });
        Button refresh = (Button) findViewById(R.id.refresh);
        refresh.setVisibility(View.VISIBLE);
        refresh.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent getNewMsg = new Intent("com.seldenia.worktable.action.service.newmessage");
                getNewMsg.putExtra("isrefresh", true);
                sendBroadcast(getNewMsg);
                findViewById(R.id.refresh).setVisibility(View.GONE);
                findViewById(R.id.title_progress).setVisibility(View.VISIBLE);
            }
        });

        mMainView = (ViewGroup) findViewById(R.id.mainview);
        mTabScrollView = findViewById(R.id.top_animation);
        mTopTabBar = (TopTabBar) findViewById(R.id.msg_center_nav);
        mTopTabBar.setTabBarFocusScrollListener(this);
        mTopTabBar.addTopTab(getResources().getStringArray(R.array.message_center_navs),
                R.drawable.app_nav_tab_bg);
        mTopTabBar.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                showTab(checkedId);
            }
        });
        showTab(TAB_APP);
        refreshCount();

        IntentFilter filter = new IntentFilter("com.seldenia.worktable.action.message.count");
        filter.addAction("com.seldenia.worktable.action.count");
        filter.addAction("com.seldenia.worktable.action.chanage.ec");
        filter.addAction("com.seldenia.worktable.action.notify");
        filter.addAction("com.seldenia.message.refresh.after");
        registerReceiver(mReceiver, filter);

        String siappid = getIntent().getStringExtra("siappid");
        if (siappid != null) {
            openApp(siappid);
        }
    }

    /**
     * 切换标签页：分类列表或公文、邮件消息列表
     */
    private void showTab(int aTab) {
        if (aTab == mCurTab) {
            return;
        }
        mCurTab = aTab;
        mMainView.removeAllViews();
        if (mCurForm != null) {
            mCurForm.free();
            mCurForm = null;
        }
        if (aTab == TAB_APP) {
            View classfy = getLayoutInflater().inflate(R.layout.msg_classfy, null);
            ListView list = (ListView) classfy.findViewById(R.id.msg_classfy);
            mClassfyAdapter = new MsgClassfyAdapter(this, null, null);
            list.setAdapter(mClassfyAdapter);
            list.setOnItemClickListener(new OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    openApp(mClassfyAdapter.getItemData(position).getSiAppID());
                }
            });
            mMainView.addView(classfy, new ViewGroup.LayoutParams(-1, -1));
            loadClassfy(classfy);
        } else {
            mClassfyAdapter = null;
            OtherMessageForm form = new OtherMessageForm(this, true);
            form.setWhere(aTab == TAB_DOC ? "siappid like 'workdoc%'" : "siappid like 'emal%'");
            mCurForm = form;
            mMainView.addView(form.initView(), new ViewGroup.LayoutParams(-1, -1));
        }
    }

    /**
     * 有消息的应用（公文、邮件除外）及其未读数
     */
    private void loadClassfy(View aClassfyView) {
        Hashtable<String, Integer> unRead = DBHelper.getInstance(this).queryAppUnReadMsg();
        Hashtable<String, Integer> counts = new Hashtable<String, Integer>();
        ArrayList<AppBean> apps = new ArrayList<AppBean>();
        List<AppBean> all = DBHelper.getInstance(this).queryAllApps();
        for (int i = 0; i < all.size(); i++) {
            AppBean app = all.get(i);
            if (app.getSiAppID() == null) {
                continue;
            }
            Integer count = unRead.get(app.getSiAppID());
            if (count == null) {
                count = unRead.get(app.getSiAppID().toLowerCase());
            }
            if (count != null) {
                apps.add(app);
                counts.put(app.getSiAppID(), count);
            }
        }
        mClassfyAdapter.setApps(apps);
        mClassfyAdapter.setResultCount(counts);
        aClassfyView.findViewById(R.id.not_have).setVisibility(apps.size() == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * 刷新各标签的未读数
     */
    private void refreshCount() {
        DBHelper db = DBHelper.getInstance(this);
        mTopTabBar.setHint(TAB_APP, String.valueOf(db.getUnReadCountByOther()));
        mTopTabBar.setHint(TAB_DOC, String.valueOf(db.getUnReadCountByDoc()));
        mTopTabBar.setHint(TAB_MAIL, String.valueOf(db.getUnReadCountByEmail()));
        if (mClassfyAdapter != null && mMainView.getChildCount() > 0) {
            loadClassfy(mMainView.getChildAt(0));
        }
    }

    /**
     * 打开应用的消息列表：公文、邮件或其他应用
     */
    private void openApp(String aSiAppId) {
        String name = aSiAppId;
        String ecserpid = null;
        List<AppBean> all = DBHelper.getInstance(this).queryAllApps();
        for (int i = 0; i < all.size(); i++) {
            if (aSiAppId.equalsIgnoreCase(all.get(i).getSiAppID())) {
                name = all.get(i).getName();
                ecserpid = all.get(i).getEcserpID();
                break;
            }
        }
        Intent intent;
        if (MessageState.checkDocApp(aSiAppId)) {
            intent = new Intent(this, WorkTableOfficeDocActivity.class);
        } else if (MessageState.checkEmailApp(aSiAppId)) {
            intent = new Intent(this, WorkTableMyMailboxActivity.class);
        } else {
            intent = new Intent(this, MsgListForAppActivity.class);
            intent.putExtra("app_name", name);
        }
        intent.putExtra("siappid", aSiAppId.toLowerCase());
        intent.putExtra("ecserpid", ecserpid);
        intent.putExtra("name", name);
        intent.putExtra("ecid", SharedPreUtil.getUserEcid(this));
        startActivityForResult(intent, 2);
    }

    @Override
    public void onScroll(final RadioButton aFocusView, int aWidth, int aHeight, int aXfrom, int aXto,
            final TabBarFocusScrollListener aTabBarFocusScrollListener) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(aWidth, aHeight);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, R.id.top_animation);
        mTabScrollView.setLayoutParams(layoutParams);
        TranslateAnimation animation = new TranslateAnimation(aXfrom, aXto, 0, 0);
        animation.setDuration(100);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationEnd(Animation animation) {
                aTabBarFocusScrollListener.onScroll(aFocusView, 0, 0, 0, 0, null);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
        mTabScrollView.startAnimation(animation);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mReceiver);
        if (mCurForm != null) {
            mCurForm.free();
            mCurForm = null;
        }
        super.onDestroy();
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.seldenia.worktable.action.notify".equals(action)) {
                String siappid = intent.getStringExtra("siappid");
                if (siappid != null) {
                    openApp(siappid);
                }
            } else if ("com.seldenia.message.refresh.after".equals(action)) {
                stopRefresh();
                if (mCurForm != null) {
                    mCurForm.onRefreshComplete();
                }
            } else {
                refreshCount();
            }
        }
    };
}
