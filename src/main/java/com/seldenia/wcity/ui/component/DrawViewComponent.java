package com.seldenia.wcity.ui.component;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

/**
 * 自定义组件，实现DrawView 
 */
public abstract class DrawViewComponent extends View {
	
	/**
	 * Not assigned in this class, so the getters return 0 until a subclass sets these fields.
	 */
	protected int mWidth;

	protected int mHeight;
	
	protected Context mContext;
	
	protected Resources mRes;
	
	protected Paint mPaint;
	
	protected Typeface mTypeface;
	
	public DrawViewComponent(Context context) {
		super(context);
		this.mContext = context;
		mRes = mContext.getResources();
		// init() runs inside the constructor, before subclass field initializers. Any field with
		// an initializer is overwritten after init returns.
		init();
	}
	
	public DrawViewComponent(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		mRes = mContext.getResources();
		init();
	}
	
	public DrawViewComponent(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		mRes = mContext.getResources();
		init();
	}

	/**
	 * @Title: init
	 * @Description: 初始化组件
	 * @return:void
	 * @throws
	 */
	protected abstract void init();
	
	/**
	 * @Title: initDefaultAttr
	 * @Description: 初始化默认属性
	 * @return:void
	 * @throws
	 */
	protected void initDefaultAttr(){
		// The constructors do not call this, so mPaint stays null until a subclass does.
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	}
	
	/**
	 * @Title: getComponentWidth
	 * @Description: 获取组件宽度
	 * @return
	 * @return:int
	 * @throws
	 */
	public int getComponentWidth(){
		return mWidth;
	}
	
	/**
	 * @Title: getComponentHeight
	 * @Description: 获取组件高度
	 * @return
	 * @return:int
	 * @throws
	 */
	public int getComponentHeight(){
		return mHeight;
	}
	
	/**
	 * @Title: clean
	 * @Description: 释放变量
	 * @return:void
	 * @throws
	 */
	public void clean(){
		// Sizes and mContext are kept. Drawing code that uses the cleared fields afterwards will
		// fail.
		mPaint = null;
		mRes = null;
		mTypeface = null;
	}
	
}
