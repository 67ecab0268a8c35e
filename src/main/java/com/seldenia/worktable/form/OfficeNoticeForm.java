package com.seldenia.worktable.form;

import android.content.Context;
import android.view.View;

import com.seldenia.wcity.ui.component.ScrollRefreshListView;
import com.seldenia.worktable.R;

/**
 * 协同办公通知类消息列表（带标题栏与搜索栏）
 */
public class OfficeNoticeForm extends MessageListDBForm {

    public OfficeNoticeForm(Context aContext) {
        super(aContext);
        setLayout(R.layout.qygzt_officenotice);
        setTableName("userMsgTable");
        setFrom(new String[] { "msgtitle", "rcvtimestamp", "msgmemo" });
        setReadedField("bak1");
    }

    /**
     * @param aFunctionId 页面栏目的功能编号，只列出该功能的消息
     */
    public OfficeNoticeForm(Context aContext, String aFunctionId) {
        this(aContext);
        setWhere("fuctionid=?");
        setWhereValues(new String[] { aFunctionId });
    }

    @Override
    protected void setMessageListView(View aView) {
        mMessageList = (ScrollRefreshListView) aView.findViewById(R.id.MessageList);
        super.setMessageListView(aView);
    }
}
