package com.seldenia.worktable.form;

import android.content.Context;
import android.view.View;

import com.seldenia.wcity.ui.component.ScrollRefreshListView;
import com.seldenia.worktable.R;

/**
 * 按条件（应用、搜索条件）展示的消息列表
 */
public class OtherMessageForm extends MessageListDBForm {

    /**
     * @param aContext
     * @param aConnect 是否注册列表刷新广播
     */
    public OtherMessageForm(Context aContext, boolean aConnect) {
        super(aContext);
        init();
        if (aConnect) {
            createReceiver();
        }
    }

    /**
     * 某个应用的消息列表
     */
    public OtherMessageForm(Context aContext, String aSiAppId) {
        super(aContext);
        init();
        setSIAPPID(aSiAppId);
        createReceiver();
    }

    private void init() {
        setLayout(R.layout.qygzt_work);
        setTableName("userMsgTable");
        setFrom(new String[] { "msgtitle", "rcvtimestamp", "msgmemo" });
        setReadedField("bak1");
        setmEnableECSERPID(false);
    }

    @Override
    protected void setMessageListView(View aView) {
        mMessageList = (ScrollRefreshListView) aView.findViewById(R.id.MessageList);
        super.setMessageListView(aView);
    }
}
