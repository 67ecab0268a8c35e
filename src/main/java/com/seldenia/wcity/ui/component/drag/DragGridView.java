/*
 * Grid that lets the user pick up a cell and move it in one of two modes chosen by dragModel. In
 * sort mode the item moves and those between it and the target shift; in exchange mode two items
 * swap on release. onInterceptTouchEvent catches a press in edit mode and shows a bitmap of the
 * cell in its own floating window. onTouchEvent then moves that window, animates neighbouring
 * cells in sort mode and ends the drag. Every reorder goes through the attached DragGridAdapter,
 * which the code casts to directly and which owns the item order and its saving.
 */
package com.seldenia.wcity.ui.component.drag;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.seldenia.worktable.R;

/**
 * 拖动排序
 */
public class DragGridView extends GridView {
	/*支持排序*/
	public static final int DRAG_MODEL_SORT = 0;
	/*支持拖拽交换*/
	public static final int DRAG_MODEL_EXCHANGE = 1;
	private WindowManager windowManager;// windows窗口控制类
	/**
	 * Created once in startDrag and reused, with only x, y and alpha changed afterwards.
	 */
	private WindowManager.LayoutParams windowParams;// 用于控制拖拽项的显示的参数
	/**
	 * Grid position picked up on the press; it stays fixed for the whole drag and is the start
	 * index of every adapter exchange.
	 */
	private int dragPosition;// 正在拖动的item的position
	private int dragPointY;// 正在拖动的item的垂直偏移,指在这个item内的位置
	private int dragPointX;// 正在拖动的item的水平偏移,指在这个item内的位置
	/**
	 * Screen coordinates minus grid-local coordinates, added so the floating window, placed in
	 * screen terms, lines up with the grid.
	 */
	private int dragOffsetX;// 拖拽位置X坐标
	private int dragOffsetY;// 拖拽位置Y坐标
	/*拖拽项ImageView*/
	private ImageView dragImageView;
	/*上一次的放置位置*/
	private int dropTempPosition = -1;
	/*拖拽方式*/
	private int dragModel;
	/*是否可编辑*/
	private boolean editAble;
	/*是否可拖拽*/
	private boolean dragAble;
	/*放置位置*/
	private int dropPosition;
	

	public DragGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 拦截按下事件，用于开始拖拽，其他事件继续分发
	 */
	@SuppressWarnings("deprecation")
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean rv = false;
		// Only the press is inspected here, and only in edit mode; every other event takes the
		// normal grid path.
		if (ev.getAction() == MotionEvent.ACTION_DOWN && editAble) {
			// 获取位置
			int downX = (int) ev.getX();
			int downY = (int) ev.getY();
			// 获取有效拖拽位置
			dragPosition = dropPosition = pointToPosition(downX, downY);
			if (dragPosition == AdapterView.INVALID_POSITION) {
				return super.onInterceptTouchEvent(ev);
			}
			// 获取拖拽项View
			ViewGroup dragView = (ViewGroup) getChildAt(dragPosition
					- getFirstVisiblePosition());
			
			//删除按钮
			View removeView = dragView.findViewById(R.id.delete);
			//获取拖拽位于view的部位
			dragPointX = downX - dragView.getLeft();
			// Touch point relative to the cell: a press at (130,250) on a cell whose top-left is
			// (100,200) gives (30,50).
			dragPointY = downY - dragView.getTop();
			
			Log.e("info", removeView.getLeft()+"<>"+removeView.getRight()+"--"+removeView.getTop()+"|"+removeView.getBottom());
			//获取点击部位在 删除按钮上
			if((removeView.getLeft()<dragPointX && removeView.getRight()>dragPointX)
					&&(removeView.getTop()<dragPointY && removeView.getBottom()>dragPointY)){
				// A press strictly inside the delete button's bounds, compared in the same
				// cell-relative terms as dragPointX/Y, starts no drag and is left to normal
				// handling.
				dragAble = false;
				rv = super.onInterceptTouchEvent(ev);
			}
			else{
				dragAble = true;
				((DragGridAdapter)this.getAdapter()).setDragStart(dragPosition);
				// Raw minus local coordinates gives where the grid sits on screen: raw (130,330)
				// for local (130,250) gives offsets (0,80).
				dragOffsetX = (int) (ev.getRawX() - downX);
				dragOffsetY = (int) (ev.getRawY() - downY);
				// The old cache is dropped first so the snapshot shows the cell as it is drawn
				// now.
				dragView.destroyDrawingCache();//消除cache
				dragView.setDrawingCacheEnabled(true);
				Bitmap dragBitmap = Bitmap.createBitmap(dragView.getDrawingCache());// 传递cache了的
				startDrag(dragBitmap, downX, downY);
				// Returns false, so the press is not taken from the cells; moves that reach this
				// grid's onTouchEvent drive the drag.
				rv = false;
			}
		}
		else{
			rv = super.onInterceptTouchEvent(ev);
		}
		return rv;
	}

	/**
	 * 初始化拖拽view的窗口参数
	 * @param dragBitmap
	 * @param x
	 * @param y
	 */
	public void startDrag(Bitmap dragBitmap, int x, int y) {
		if(windowParams == null){
			windowParams = new WindowManager.LayoutParams();
			windowParams.gravity = Gravity.TOP | Gravity.LEFT;
			windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT; // 布局的高度
			windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;  // 布局的宽度
			// Not touchable or focusable, so the floating image never takes touches or focus from
			// the grid underneath.
			windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
					| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
					| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
					| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
			windowParams.format = PixelFormat.TRANSLUCENT;
			windowParams.windowAnimations = 0;
		}
		// Puts the image's top-left on the cell's screen position; with the numbers above, x =
		// 130-30+0 = 100 and y = 250-50+80 = 280.
		windowParams.x = x - dragPointX + dragOffsetX;
		windowParams.y = y - dragPointY + dragOffsetY;

		ImageView iv = new ImageView(getContext());
		iv.setImageBitmap(dragBitmap);
		dragImageView = iv;

		if(windowManager == null){
			windowManager = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
		}
		// A new window is added on each drag, and clearDragViewWindow removes it.
		windowManager.addView(iv, windowParams);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Outside an active drag (not editable, press on delete, no floating image, or no cell
		// under the press), events get the grid's normal handling.
		if ((!editAble || !dragAble) || dragImageView == null || dragPosition == AdapterView.INVALID_POSITION)
			return super.onTouchEvent(ev);
		int x = (int) ev.getX();
		int y = (int) ev.getY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			onDrag(x, y);
			break;
		case MotionEvent.ACTION_UP:
			// stopDrag runs first and removes the floating window; in exchange mode the swap
			// happens afterwards in onDrop.
			stopDrag();
			if (dragModel == DRAG_MODEL_EXCHANGE) {
				onDrop(x, y);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			stopDrag();
			break;
		}
		// Consumes every event of an active drag, so the grid's own touch handling does not run.
		return true;
	}

	/**
	 * 拖拽事件
	 * @param x
	 * @param y
	 */
	private void onDrag(int x, int y) {
		if (dragImageView != null) {
			windowParams.alpha = 0.6f;
			windowParams.x = x - dragPointX + dragOffsetX;
			windowParams.y = y - dragPointY + dragOffsetY;
			// The cell under the finger, or -1 when between or outside cells.
			int tempPosition = pointToPosition(x, y);
			// Scrolls 3 pixels per move event when the image reaches the grid's bottom and more
			// items lie below, or when the finger is above its top and items lie above.
			if (dragImageView.getHeight() + y >= getBottom()
					&& getLastVisiblePosition() != getCount() - 1) {
				this.scrollBy(0, 3);
				this.postInvalidate();
			}
			if (y < getTop() && getFirstVisiblePosition() != 0) {
				this.scrollBy(0, -3);
				this.postInvalidate();
			}
			windowManager.updateViewLayout(dragImageView, windowParams);
			// Sort mode reacts only when the finger enters a different cell.
			if (dragModel == DRAG_MODEL_SORT && tempPosition != -1
					&& dropPosition != tempPosition) {
				dropPosition = tempPosition;
				// A value of -1 means no earlier drop this drag, so animation starts from the drag
				// origin.
				if (dropTempPosition == -1) {
					dropTempPosition = dragPosition;
				}
				// Moving up, each cell from the new drop position to the one before the last drop
				// point slides one slot later. Picked at 5 and now over 2, cells 4, 3 and 2 slide
				// into the places of 5, 4 and 3.
				if (dropTempPosition > dropPosition) { // 下标小的在后边(向上移动)
					for (int i = dropTempPosition - 1; i >= dropPosition; i--) {
						View v = getChildAt(i
								- getFirstVisiblePosition());
						View v2 = getChildAt(i
								- getFirstVisiblePosition() + 1);
						initDragSortAnimation(v, i == dropTempPosition - 1 ,v2.getLeft() - v.getLeft(),
								v2.getTop() - v.getTop());
					}
				} else {
					// Moving down mirrors this: cells after the last drop point up to the new one
					// slide one slot earlier.
					for (int i = dropTempPosition + 1; i <= dropPosition; i++) {
						View v = getChildAt(i
								- getFirstVisiblePosition());
						View v2 = getChildAt(i
								- getFirstVisiblePosition() - 1);
						initDragSortAnimation(v, i == dropTempPosition + 1, 
								v2.getLeft() - v.getLeft(),
								v2.getTop() - v.getTop());
					}
				}
				// Kept as the start of the next hover step, so a later move animates only the
				// cells between the two drop points.
				dropTempPosition = dropPosition;
			}
		}
	}

	/**
	 * 初始化拖动动画
	 * @param v 需要进行动画的view
	 * @param isFirst 是否第一个动画对象
	 * @param toXDelta 移动的x方向 像素差
	 * @param toYDelta 移动的Y方向 像素差
	 */
	private void initDragSortAnimation(final View v,boolean isFirst,float toXDelta,float toYDelta){
		// Each moving cell slides for 200 ms from its own place to its neighbour's, then its end
		// callback reorders the adapter.
		TranslateAnimation ta = new TranslateAnimation(0, toXDelta,
				0, toYDelta);
		ta.setDuration(200);
		v.startAnimation(ta);
		final DragGridAdapter adapter = (DragGridAdapter) getAdapter();
		if(isFirst){
			ta.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation animation) {}
				public void onAnimationRepeat(Animation animation) {}
				public void onAnimationEnd(Animation animation) {
					// A sort exchange is rebuilt from the committed order each time, so several
					// cells ending together give the same result as one call.
					adapter.exchange(dragModel == DRAG_MODEL_SORT, dragPosition, dropPosition);
					v.clearAnimation();
					// Only the cell next to the previous drop point also resets dragStart to -1,
					// making every cell visible again.
					adapter.setDragStart(-1);
				}
			});
		}else{
			ta.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation animation) {}
				public void onAnimationRepeat(Animation animation) {}
				public void onAnimationEnd(Animation animation) {
					adapter.exchange(dragModel == DRAG_MODEL_SORT, dragPosition, dropPosition);
					v.clearAnimation();
				}
			});
		}
	}

	/**
	 * 释放拖拽
	 * @param x
	 * @param y
	 */
	private void onDrop(int x, int y) {
		int tempPosition = pointToPosition(x, y);
		if (tempPosition != AdapterView.INVALID_POSITION) {
			// Off any cell, the last dropPosition is kept; in exchange mode onDrag never changes
			// it, so it is still the picked cell and nothing is swapped.
			dropPosition = tempPosition;
		}
		if(dropPosition == dragPosition)return;
		
		DragGridAdapter adapter = (DragGridAdapter) getAdapter();
		adapter.exchange(dragModel == DRAG_MODEL_SORT, dragPosition, dropPosition);
		// Reset so the next drag's animation starts from its own picked cell.
		dropTempPosition = -1;
	}

	/**
	 * 清除拖动视图
	 */
	public void clearDragViewWindow() {
		if (dragImageView != null) {
			// Clearing the reference makes onTouchEvent see no drag in progress.
			windowManager.removeView(dragImageView);
			dragImageView = null;
		}
	}
	public void stopDrag(){
		clearDragViewWindow();
		// Only sort mode commits here: it applies the final move, unhides the picked cell and has
		// the adapter save the order.
		if (dragModel == DRAG_MODEL_SORT) {
			DragGridAdapter adapter = (DragGridAdapter)this.getAdapter();
			if(dropPosition != dragPosition){
				adapter.exchange(dragModel == DRAG_MODEL_SORT, dragPosition, dropPosition);
			}
			dropTempPosition = -1;
			adapter.setDragStart(-1);
			adapter.stopDrag();
		}
	}
	public int getDragModel() {
		return dragModel;
	}
	public void setDragModel(int dragModel) {
		// Until this is called the model is 0, DRAG_MODEL_SORT.
		this.dragModel = dragModel;
	}
	public boolean isEditAble() {
		return editAble;
	}
	public void setEditAble(boolean editModel) {
		this.editAble = editModel;
	}
	
}
