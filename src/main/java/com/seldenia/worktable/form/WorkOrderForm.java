/*
 * A message list for one message type, read from the userMsgTable table and first limited to rows
 * whose msgproctype is 10. Four category buttons each leave batch mode and refilter by a different
 * msgproctype set. A search box adds a LIKE on title or memo, with the terms passed as bound
 * values. update() moves the clicked message to a new state chosen by which MessageState group its
 * current state is in, then sends a broadcast. The type given to the constructor is bound as the
 * first where value in every query this class builds.
 */
package com.seldenia.worktable.form;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.seldenia.wcity.ui.component.ScrollRefreshListView;
import com.seldenia.worktable.R;
import com.seldenia.worktable.data.ClientMessage;
import com.seldenia.worktable.db.MessageState;

public class WorkOrderForm extends MessageListDBForm implements
		View.OnClickListener {

	private String msgType;

	public WorkOrderForm(Context aContext, String msgType) {
		super(aContext);
		this.msgType = msgType;
		setLayout(R.layout.work_order);
		setTableName("userMsgTable");
		// 列表布局
		setMessageItemLayout(R.layout.qygzt_messageitem);
		setFrom(new String[] { "msgtitle",
				"rcvtimestamp", "bak1",
				"msgmemo", "msgproctype", });
		// This default where matches what the first category button applies, so the first list
		// shown agrees with the label set in onInitView.
		setWhere("msgtype" + "=? and "
				+ "msgproctype" + " in(10)");
		setWhereValues(new String[] { msgType });
		setReadedField("bak1");
	}

	@Override
	protected void onInitView(View aView) {
		super.onInitView(aView);

		classfyOne = aView.findViewById(R.id.classfy_one);
		classfyOne.setOnClickListener(this);
		classfyTwo = aView.findViewById(R.id.classfy_two);
		classfyTwo.setOnClickListener(this);
		classfyThree = aView.findViewById(R.id.classfy_three);
		classfyThree.setOnClickListener(this);
		classfyFour = aView.findViewById(R.id.classfy_four);
		classfyFour.setOnClickListener(this);
		// The first button's label becomes the current type name, matching the constructor's
		// default where.
		setCurrentTypeName(((Button) classfyOne).getText().toString());
		
		final EditText searceditText = (EditText) aView.findViewById(R.id.editText1);
		Button search = (Button) aView.findViewById(R.id.button1);
		
		search.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String searchName = searceditText.getText().toString().trim();
				// 搜索词作为参数绑定，不直接拼入SQL
				String where=getWhere()+" and (" + "msgtitle" + " like ?"
						+ " or " + "msgmemo" + " like ?)";
				// Starts from the current where and its values and appends two LIKE patterns. For
				// base ["X"] and the term "abc", the values become ["X", "%abc%", "%abc%"]. An
				// empty term gives "%%", which matches any non-null title or memo.
				String[] baseValues = getWhereValues();
				int baseCount = baseValues == null ? 0 : baseValues.length;
				String[] whereValues = new String[baseCount + 2];
				if (baseCount > 0) {
					System.arraycopy(baseValues, 0, whereValues, 0, baseCount);
				}
				whereValues[baseCount] = "%" + searchName + "%";
				whereValues[baseCount + 1] = "%" + searchName + "%";
				filter(where, whereValues,false);
				
				// Hides the soft keyboard once the search has been applied.
				InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
				  imm.hideSoftInputFromWindow(searceditText.getWindowToken(),0);
			}
		});
	}

	@Override
	protected void setMessageListView(View aView) {
		// The list view is assigned before the inherited call, so that call runs with mMessageList
		// already set.
		mMessageList = ((ScrollRefreshListView) aView
				.findViewById(R.id.MessageList));
		super.setMessageListView(aView);
	}

	private View classfyOne;
	private View classfyTwo;
	private View classfyThree;
	private View classfyFour;

	@Override
	public void onClick(View v) {
		// Every clicked view is cast to Button, so each of the four category views must be a
		// Button or a ClassCastException is thrown.
		setCurrentTypeName(((Button) v).getText().toString());
		if (v.equals(classfyOne)) {
			// Each branch leaves batch mode before refiltering, so a selection made in one
			// category does not carry over to the next.
			exitBatchOperation();
			filter("msgtype" + "=? and "
					+ "msgproctype" + "=?", new String[] {
					msgType, "10" }, true);
		} else if (v.equals(classfyTwo)) {
			exitBatchOperation();
			// The IN list is built from the DAIBAN group through MessageState.Params, so only
			// msgType is passed as a bound value.
			filter("msgtype"
					+ "=? and "
					+ "msgproctype"
					+ " in("
					+ MessageState.Params(MessageState.MESSAGE_DAIBAN) + ")",
					new String[] { msgType }, true);
		} else if (v.equals(classfyThree)) {
			exitBatchOperation();
			filter("msgtype"
					+ "=? and "
					+ "msgproctype"
					+ " in("
					+ MessageState.Params(MessageState.MESSAGE_DAIYUE) + ")",
					new String[] { msgType }, true);
		} else if (v.equals(classfyFour)) {
			exitBatchOperation();
			filter("msgtype" + "=? and "
					+ "msgproctype" + "=?", new String[] {
					msgType, "10001" }, true);
		}
	}

	/**
	 * Reads the proc type of the item at mClickedPosition and checks the groups in order: DAIYUE,
	 * then DAIPI, then DAIBAN. The first match sets the new state, broadcasts and returns. A state
	 * found in no group changes nothing. Any exception, for example from a bad position, is logged
	 * and not rethrown.
	 */
	public void update() {
		try {
			if (msgAdapter != null) {
				String currentState = msgAdapter.getItemData(mClickedPosition).msgproctype;
				for (int i = 0, len = MessageState.MESSAGE_DAIYUE.length; i < len; i++) {
					if (MessageState.MESSAGE_DAIYUE[i].equals(currentState)) {
						updateState("10002");
						sendUpdateStateBrodcast();
						return;
					}
				}
				for (int i = 0, len = MessageState.MESSAGE_DAIPI.length; i < len; i++) {
					if (MessageState.MESSAGE_DAIPI[i].equals(currentState)) {
						updateState("10001");
						sendUpdateStateBrodcast();
						return;
					}
				}
				for (int i = 0, len = MessageState.MESSAGE_DAIBAN.length; i < len; i++) {
					if (MessageState.MESSAGE_DAIBAN[i].equals(currentState)) {
						updateState("10001");
						sendUpdateStateBrodcast();
						return;
					}
				}
			}
		} catch (Exception e) {
			Log.e("WorkOrderForm", "update state failed", e);
		}
	}

	@Override
	protected Intent doIntent(ClientMessage mc, Intent aIntent) {
		// Adds the message's repcontent under "bak2" after the extras set by the inherited
		// doIntent.
		super.doIntent(mc, aIntent);
		aIntent.putExtra("bak2", mc.repcontent);
		return aIntent;
	}

	public String getMsgType() {
		return msgType;
	}

	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}

}
