/*
 * Checks the APN through ApnUtil.getApn without sending any request; getData returns a one-byte
 * array when the check passes and null otherwise.
 */
package com.seldenia.worktable.service;

import android.content.Context;

import com.seldenia.system.net.apn.ApnUtil;

public class CheckApnService extends BaseService {

    public CheckApnService(Context context) {
        super(context);
    }

  
    private boolean checkApen(){
        return ApnUtil.getApn(mContext);
    }
    @Override
    public byte[] getData() {
        if(checkApen()){
            return new byte[1];
        }
        return null;
    }

    @Override
    protected void setData() {
    }

}
