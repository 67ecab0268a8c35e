/*
 * Routes touches to a list header directly when isAbortTouchEvent is true and a header is on
 * screen. Events inside the first child's area, other than ACTION_UP, go only to that child. Other
 * events go through normal list dispatch, and ACTION_UP is then also handed to the header. Any
 * exception falls back to normal dispatch.
 */
package com.seldenia.wcity.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * @ClassName: HasHeaderListView
 * @Description: 解决带headview的listview某些情况下触发不了onclick事件的bug 
 */
public class HasHeaderListView extends ListView {
	
	/**
	 * Defaults to true, so header routing is on unless turned off.
	 */
	private boolean isAbortTouchEvent = true;
	
	public HasHeaderListView(Context context) {
		super(context);
	}

	public HasHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HasHeaderListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public boolean isAbortTouchEvent() {
		return isAbortTouchEvent;
	}

	public void setAbortTouchEvent(boolean isAbortTouchEvent) {
		this.isAbortTouchEvent = isAbortTouchEvent;
	}
    
	@Override  
    public boolean dispatchTouchEvent(MotionEvent ev) {  
         try {  
              // 假如我们根本不需要head view,则处理listview与常规的listview无区别  
              if (!isAbortTouchEvent)  
                   return super.dispatchTouchEvent(ev);  
              else {  
                   // 如果至少包括一项则进行以下条件判断（包括head view）  
                   if (getChildCount() > 0 && getFirstVisiblePosition() < getHeaderViewsCount()) {  
                        // Child 0 is a header only while the first visible position is below the
                        // header count.
                        View child = getChildAt(0); // 获取第一项(head view)  
                          
                        // 假如x,y在headview的范围之内,并且不是按键抬起时间，则将事件交给headview去处理  
                       if( ev.getX() >= child.getLeft() && ev.getY() <= child.getBottom() && !(ev.getAction() == MotionEvent.ACTION_UP))  
                             
                             return child.dispatchTouchEvent(ev);  
                          
                        // 其他情况下，进行自身的头view焦点去除  
                        else {  
                                  
                             // The list handles the event first; the header then also receives
                             // ACTION_UP so it sees the gesture end.
                             boolean ret = super.dispatchTouchEvent(ev);  
                               
                             // 在up按键抬起时再交给headview处理  
                             if (ev.getAction() == MotionEvent.ACTION_UP)  
                                  child.dispatchTouchEvent(ev);  
                             return ret;  
                        }  
                   } else  
                        return super.dispatchTouchEvent(ev);  
              }  
         } catch (Exception e) {  
              // Any error during routing re-dispatches the same event through normal list
              // handling.
              return super.dispatchTouchEvent(ev);  
         }  
      }  
}
