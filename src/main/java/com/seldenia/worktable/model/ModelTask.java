/*
 * Runs a BaseService fetch on a background thread with AsyncTask and keeps the returned data and
 * code. Back on the UI thread, it dispatches to the IModelTaskEvent listener: code 0 delivers the
 * bytes, and any other code reports an error. The tag and param are values carried for the
 * listener to tell tasks apart.
 */
package com.seldenia.worktable.model;

import android.os.AsyncTask;

import com.seldenia.system.common.FileManager;
import com.seldenia.worktable.service.BaseService;

public class ModelTask extends AsyncTask<BaseService, String, Integer> {

	public Exception exc;
	public String mMsg;
	int mCode;

	private byte[] mData;
	private String	mTag;
	
	public void setTag(String aValue){
		mTag = aValue;
	}
	
	public String getTag(){
		return mTag;
	}
	
	@Override
	protected Integer doInBackground(BaseService... params) {
		Integer rlt = null;
		try {
			// Only the first service is used. An empty argument array throws inside the try and is
			// treated like any other failure.
			mData = params[0].getData();
			mCode = params[0].getCode();
			rlt = new Integer(mCode);
		} catch (Exception ex) {

			// The failure is kept in exc and mMsg for the listener, and the code is forced to -1.
			exc = ex;
			mCode = -1;
			rlt = new Integer(-1);

			FileManager.log(ex);

			mMsg = ex.getMessage();
		}
		return rlt;
	}

	private Object param;

	public Object getParam() {
		return param;
	}

	public void setParam(Object param) {
		this.param = param;
	}

	@Override
	protected void onPostExecute(Integer result) {
		// Decides on mCode, not on result, so a nonzero code from a service that did not throw
		// also goes to the error path.
		if (mCode == 0) {
			doModelResult(mData);
		} else {
			doModelError();
		}
	}

	protected void doModelResult(final byte[] aData) {
		// With no listener set, the outcome is dropped silently.
		if (mModelTaskEvent != null) {
			mModelTaskEvent.OnModelResult(this, aData);
		}
	}

	protected void doModelError() {
		if (mModelTaskEvent != null) {
			mModelTaskEvent.OnModelError(this);
		}
	}

	private IModelTaskEvent mModelTaskEvent;

	public void setModelTaskEvent(final IModelTaskEvent aModelTaskEvent) {
		mModelTaskEvent = aModelTaskEvent;

	}

	public IModelTaskEvent getModelTaskEvent() {
		return mModelTaskEvent;
	}
}
