package com.seldenia.worktable.form;

import android.content.Context;
import android.view.View;

import com.seldenia.wcity.ui.component.ScrollRefreshListView;
import com.seldenia.worktable.R;

/**
 * 邮箱列表：收件箱（userMsgTable）或发件箱（sendBox）
 */
public class MailBoxAppForm extends MessageListDBForm {

    public MailBoxAppForm(Context aContext, String aTableName) {
        super(aContext);
        setLayout(R.layout.qygzt_mailbox_app);
        setTableName(aTableName);
        setFrom(new String[] { "msgtitle", "rcvtimestamp", "msgmemo" });
        setReadedField("bak1");
    }

    @Override
    protected void setMessageListView(View aView) {
        mMessageList = (ScrollRefreshListView) aView.findViewById(R.id.MessageList);
        super.setMessageListView(aView);
    }
}
