package com.seldenia.worktable.form;

import android.content.Context;
import android.view.View;

import com.seldenia.wcity.ui.component.ScrollRefreshListView;
import com.seldenia.worktable.R;

/**
 * 短信群发记录列表（sendSms表）
 */
public class SmsForm extends MessageListDBForm {

    public SmsForm(Context aContext) {
        super(aContext);
        setLayout(R.layout.qygzt_officenotice);
        setTableName("sendSms");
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
