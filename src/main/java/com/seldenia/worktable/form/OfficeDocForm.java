package com.seldenia.worktable.form;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.seldenia.wcity.ui.component.ScrollRefreshListView;
import com.seldenia.worktable.R;
import com.seldenia.worktable.db.MessageState;

/**
 * 公文列表：0 待办工作，1 已办工作，2 我的创建
 */
public class OfficeDocForm extends MessageListDBForm {

    private static final int[] LAYOUTS = { R.layout.qygzt_officedoc_db,
            R.layout.qygzt_officedoc_yb, R.layout.qygzt_officedoc_my };
    private static final String[][] PROCTYPES = { MessageState.MESSAGE_BanAll,
            MessageState.MESSAGE_YueAll, { MessageState.MESSAGE_MY } };

    public OfficeDocForm(Context aContext, int aIndex) {
        super(aContext);
        setIndex(aIndex);
        setLayout(LAYOUTS[aIndex]);
        setTableName("userMsgTable");
        setFrom(new String[] { "msgtitle", "rcvtimestamp", "msgmemo" });
        setReadedField("bak1");
        setWhere("msgproctype in(" + MessageState.Params(PROCTYPES[aIndex]) + ")");
    }

    @Override
    protected void setMessageListView(View aView) {
        mMessageList = (ScrollRefreshListView) aView.findViewById(R.id.MessageList);
        super.setMessageListView(aView);
    }

    /**
     * 处理完成后更新被点击公文的处理状态：待阅改为已阅，待批、待办改为已办
     */
    public void update() {
        try {
            if (msgAdapter != null) {
                String state = msgAdapter.getItemData(mClickedPosition).msgproctype;
                if (contains(MessageState.MESSAGE_DAIYUE, state)) {
                    updateState(MessageState.MESSAGE_YIYUE);
                    sendUpdateStateBrodcast();
                } else if (contains(MessageState.MESSAGE_DAIPI, state)
                        || contains(MessageState.MESSAGE_DAIBAN, state)) {
                    updateState(MessageState.MESSAGE_YIBAN);
                    sendUpdateStateBrodcast();
                }
            }
        } catch (Exception e) {
            Log.e("OfficeDocForm", "update state failed", e);
        }
    }

    private static boolean contains(String[] aValues, String aValue) {
        for (int i = 0; i < aValues.length; i++) {
            if (aValues[i].equals(aValue)) {
                return true;
            }
        }
        return false;
    }
}
