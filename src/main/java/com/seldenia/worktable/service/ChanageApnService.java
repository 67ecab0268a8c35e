/*
 * Switches the device APN instead of calling the server. getData is overridden to run chanageApn
 * and return a one-byte array on success or null on failure, so callers can handle it like any
 * other service.
 */
package com.seldenia.worktable.service;

import android.content.Context;

import com.seldenia.system.net.apn.ApnUtil;
import com.seldenia.wcity.activity.LoginActivity;
import com.seldenia.worktable.model.Client;

public class ChanageApnService extends BaseService {

    private String apnType;

    public ChanageApnService(Context context) {
        super(context);

    }

    public void setApnType(String apnType) {
        this.apnType = apnType;
    }

    /**
     * 更改APN
     * 
     * @return
     */
    public boolean chanageApn() {
        // When Client.ISANDROID is false, only a CMWAP mobile connection triggers the switch,
        // using LoginActivity's connection helper and access point list. Otherwise only a mobile
        // connection does. Every other case returns false.
        if (!Client.ISANDROID) {
            if (Client.IS_MOBILE && Client.ISCMWAP) {
                return ApnUtil.initDataConnection(LoginActivity.mConnectHelper, LoginActivity.mQueryApList, apnType);
            }
        } else {
            if (Client.IS_MOBILE && Client.ISANDROID) {
                return ApnUtil.setAndroidApn(mContext, apnType);
            }
        }
        return false;
    }

    @Override
    public byte[] getData() {
        if (chanageApn()) {
            return new byte[1];
        }
        return null;
    }

    /**
     * No request body is built, because getData never sends one.
     */
    @Override
    protected void setData() {
    }

}
