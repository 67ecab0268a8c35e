package com.seldenia.worktable.form;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

/**
 * 窗体基类：由布局生成界面，可嵌入任意Activity的容器中
 */
public abstract class BaseForm {

    protected Context mContext;
    protected View mView;
    private int mLayout;
    private int mIndex;

    public BaseForm(Context aContext) {
        mContext = aContext;
    }

    public void setLayout(int aLayout) {
        mLayout = aLayout;
    }

    /**
     * 生成界面，依次调用onInitView、onAfterInitView
     */
    public View initView() {
        mView = LayoutInflater.from(mContext).inflate(mLayout, null);
        onInitView(mView);
        onAfterInitView(mView);
        return mView;
    }

    protected void onInitView(View aView) {
    }

    protected void onAfterInitView(View aView) {
    }

    public View getView() {
        return mView;
    }

    public int getIndex() {
        return mIndex;
    }

    public void setIndex(int aIndex) {
        mIndex = aIndex;
    }

    public void free() {
        mView = null;
    }
}
