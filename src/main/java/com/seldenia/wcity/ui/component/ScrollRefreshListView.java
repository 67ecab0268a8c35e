/*
 * ListView with a pull-to-refresh header. The header is inflated and measured once, hidden by a
 * negative top padding equal to its height, and added as a list header. onScroll keeps
 * firstItemIndex current. While refreshAble is set, onTouchEvent tracks how far the finger has
 * moved down from startY while the list is at its top. It moves between the four state constants
 * and calls changeHeaderViewByState to show the matching arrow, spinner, text and padding.
 * Releasing past the header height starts a refresh through OnRefreshListener, and the caller must
 * then call onRefreshComplete to collapse the header.
 */
package com.seldenia.wcity.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.seldenia.worktable.R;

public class ScrollRefreshListView extends ListView implements AbsListView.OnScrollListener {
    // 拉动刷新布局
    private LinearLayout headView;
    private ImageView arrowImageView; //箭头视图
    private ProgressBar progressBar;  //loading视图
    /**
     * Defaults to false; until it is set, touch events go only to ListView.
     */
    private boolean refreshAble;       //是否允许刷新，由调用方来设置
    private TextView tipsTextview;    
    private RotateAnimation animation;   //正向旋转箭头动画
    private RotateAnimation reverseAnimation; //反向旋转箭头动画
    /**
     * True once startY holds the start of the current pull; it is set on a down or move event
     * while the first row is visible, and cleared on up.
     */
    private boolean isRecored;  //是否被记录了
 
    private int startY;      //点击起始点
    /**
     * Index of the first visible row as last reported by onScroll; 0 means the header row is at
     * least partly in view.
     */
    private int firstItemIndex;  
    /**
     * Starts at 0, which is REFRESH_PULL, as the field default.
     */
    private int state;     //当前状态
 
    /**
     * Set when a pull passes the header height, so that a later drop back to REFRESH_PULL plays
     * reverseAnimation once.
     */
    private boolean isBack;  //箭头视图是否需要反向旋转

    /**
     * Natural header height: the pull distance that switches to release-to-refresh, and the offset
     * used to hide the header.
     */
    private int headContentHeight;  // 头的高度 
    private int headContentWidth; //头的宽度

    private static final String TAG = "info"; 
    // 当前状态
    private static final int REFRESH_PULL = 0;     //下拉可刷新状态
    private static final int REFRESH_PULL_RELEASE = 1;  //松开刷新
    /**
     * While in this state, up and move events leave the state alone; only onRefreshComplete leaves
     * it.
     */
    private static final int REFRESH_PULL_RELEASE_ING = 2;//松开刷新中(实际是进行刷新操作)
    private static final int REFRESH_PULL_RELEASE_DONE = 3;//刷新完成

    private LayoutInflater inflater;
    public OnRefreshListener refreshListener;

    public ScrollRefreshListView(Context context, AttributeSet attr) {
        super(context, attr);
        init(context);
    }
 
    private void init(Context context) {
        inflater = LayoutInflater.from(context);
        // 获取头布局以及初始化
        headView = (LinearLayout) inflater.inflate(R.layout.scroll_refresh, null);
        arrowImageView = (ImageView) headView.findViewById(R.id.head_arrowImageView);
        arrowImageView.setMinimumWidth(50);
        arrowImageView.setMinimumHeight(50);
        progressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
        tipsTextview = (TextView) headView.findViewById(R.id.head_tipsTextView);
        // 测量头
        measureView(headView);

        headContentHeight = headView.getMeasuredHeight();
        headContentWidth = headView.getMeasuredWidth();
        //隐藏头部，并把headView添加进入
        headView.setPadding(0,-1*headContentHeight,0,0);
        headView.invalidate();
 
        Log.v("size", "width:" + headContentWidth + " height:" + headContentHeight);
        
        this.addHeaderView(headView);
 
        //初始化旋转动画
        animation = new RotateAnimation(0, -180,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        // Turns the arrow 180 degrees about its centre in 250 ms, and keeps the end pose so it
        // stays flipped while in the release state.
        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(250);
        animation.setFillAfter(true);
 
        //初始化反向动画
        reverseAnimation = new RotateAnimation(-180, 0,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        reverseAnimation.setInterpolator(new LinearInterpolator());
        reverseAnimation.setDuration(250);
        reverseAnimation.setFillAfter(true);
        
        // The list registers itself so onScroll keeps firstItemIndex current.
        this.setOnScrollListener(this);
    }

    public boolean isRefreshAble() {
        return refreshAble;
    }

    public void setRefreshAble(boolean refreshAble) {
        this.refreshAble = refreshAble;
    }

    @Override
    public void onScroll(AbsListView arg0, int firstVisiableItem, int arg2, int arg3) {
        firstItemIndex = firstVisiableItem;
    }

    @Override
    public void onScrollStateChanged(AbsListView arg0, int arg1) {
      
    }
 
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // ListView handles the event first, so normal scrolling still works, and its return value
        // is passed back whatever the refresh logic does.
        boolean onTouchEvent = super.onTouchEvent(ev);
        Log.v(TAG,"列表滚动firstItemIndex="+firstItemIndex);
        if(refreshAble){
	        switch (ev.getAction()){
	            case MotionEvent.ACTION_DOWN:
	                // A pull is only tracked when it starts while the first row is visible.
	                if (firstItemIndex == 0 && !isRecored) {
	                    startY = (int) ev.getY();
	                    isRecored = true;
	                    Log.v(TAG,  "按下事件:记录当前按下的位置");
	                }
	                break;
	            case MotionEvent.ACTION_UP:
	                // On release, a short pull (REFRESH_PULL) collapses the header. A pull past
	                // the header height starts a refresh, but only if the list is still at its
	                // top; otherwise it collapses.
	                if (state != REFRESH_PULL_RELEASE_ING) {
	                    if (state == REFRESH_PULL) { //松开后状态变为刷新完成
	                        state = REFRESH_PULL_RELEASE_DONE;
	                        changeHeaderViewByState();
	                        Log.v(TAG,  "弹起事件:下拉状态>>>>>>完成刷新状态");
	                    }
	                    if (state == REFRESH_PULL_RELEASE) { //松开状态变为正在刷新，进行刷新数据动作
	                        Log.v(TAG,   "弹起事件:松开状态>>>>>>正在刷新状态");
	                        state = REFRESH_PULL_RELEASE_ING;
	                        changeHeaderViewByState();
	                        //数据刷新中
	                        if(firstItemIndex==0){
	                            onRefresh();
	                        } else {
	                            state = REFRESH_PULL_RELEASE_DONE;
	                            changeHeaderViewByState();
	                        }
	                    }
	                }
	                isRecored = false;
	                isBack = false;
	                break;
	
	            case MotionEvent.ACTION_MOVE:
	                int tempY = (int) ev.getY();
	
	                // If the finger went down mid-list, the start point is taken on the first move
	                // after the top row comes into view.
	                if (firstItemIndex == 0 && !isRecored) {
	                    Log.v(TAG, "拖动事件:记录当前位置");
	                    isRecored = true;
	                    startY = tempY;
	                }
	
	                // With dy = tempY - startY and h the header height: release goes to pull for 0
	                // < dy < h, and to done for dy <= 0. Pull goes to release for dy >= h, and to
	                // done for dy <= 0. Done goes to pull for dy > 0. The checks run in sequence,
	                // so one event can change state and then update the padding.
	                if (state != REFRESH_PULL_RELEASE_ING && isRecored) {
	                    if (state == REFRESH_PULL_RELEASE) {//松开刷新状态
	                        if ((tempY - startY) < headContentHeight && (tempY - startY) > 0) {
	                            //拉动开始，箭头恢复为下箭头
	                            state = REFRESH_PULL;
	                            changeHeaderViewByState();
	                            Log.v(TAG,  "拖动事件:松开状态>>>>>>下拉状态");
	                        }
	                        else if (tempY - startY <= 0) { //当回到原位，状态变为完成刷新
	                            state = REFRESH_PULL_RELEASE_DONE;
	                            changeHeaderViewByState();
	
	                            Log.v(TAG, "拖动事件:松开状态>>>>>>完成刷新状态");
	                        }
	                    }
	                    if (state == REFRESH_PULL) { //下拉中
	                    	
	                        if (tempY - startY >= headContentHeight) {
	                            //拉到超过头视图高度，状态变为松开刷新
	                        	  state = REFRESH_PULL_RELEASE;
	                              isBack = true;
	                              changeHeaderViewByState();
	                            Log.v(TAG,   "拖动事件:下拉状态>>>>>>松开状态");
	                        }
	                        else if (tempY - startY <= 0) { //回到原位，状态为完成刷新
	                            state = REFRESH_PULL_RELEASE_DONE;
	                            changeHeaderViewByState();
	                            Log.v(TAG,   "拖动事件:下拉状态>>>>>>完成刷新状态");
	                        }
	                    }
	                    if (state == REFRESH_PULL_RELEASE_DONE) { //完成刷新状态
	                        if (tempY - startY > 0) {
	                        	Log.v(TAG, "拖动事件:完成刷新状态>>>>>>下拉状态");
	                            //拉动开始，状态变为下拉状态
	                            state = REFRESH_PULL;
	                            changeHeaderViewByState();
	                        }
	                    }
	
	                    if (state == REFRESH_PULL) {
	                        //下拉状态，顶部View一直跟着手指走动
	                    	headView.setPadding(0, -1*headContentHeight+(tempY - startY), 0, 0);
	                    	headView.invalidate();
	                    }
	
	                    if (state == REFRESH_PULL_RELEASE) {
	                    	 //松开状态，顶部View一直跟着手指走动
	                    	headView.setPadding(0, (tempY - startY)-headContentHeight, 0, 0);
	                    	headView.invalidate();
	                    }
	
	                }
	                break;
	        }
        }
        return onTouchEvent;
    }
 
    /**
     * Syncs arrow, spinner, tip text and, for the refreshing and done states, header padding with
     * state; it reads isBack, so callers set isBack before calling.
     */
    private void changeHeaderViewByState() {
        switch (state) {
        		// 下拉
	            case REFRESH_PULL:
	                progressBar.setVisibility(View.GONE);
	                tipsTextview.setVisibility(View.VISIBLE);
	                arrowImageView.clearAnimation();
	                arrowImageView.setVisibility(View.VISIBLE);
	                // 判断是否回弹动画设置
	                if (isBack) {
	                    isBack = false;
	                    arrowImageView.clearAnimation();
	                    arrowImageView.startAnimation(reverseAnimation);
	
	                   tipsTextview.setText("下拉刷新");
	                }
	                else {
	                    tipsTextview.setText("下拉刷新");
	                }
	                Log.v(TAG, "下拉");
	                break;
	
	            case REFRESH_PULL_RELEASE:// 松开刷新
	                arrowImageView.setVisibility(View.VISIBLE);
	                progressBar.setVisibility(View.GONE);
	                tipsTextview.setVisibility(View.VISIBLE);
	                arrowImageView.clearAnimation();
	                arrowImageView.startAnimation(animation);
	                tipsTextview.setText("松开刷新");
	                Log.v(TAG, "当前状态，松开状态");
	                break;
	
	            case REFRESH_PULL_RELEASE_ING: // 执行松开刷新后的动作
	            	// Zero padding shows the whole header while refreshing, whatever the finger
	            	// position was.
	            	headView.setPadding(0, 0, 0, 0);//将头部完整展示出来
	            	headView.invalidate();
	                progressBar.setVisibility(View.VISIBLE);
	                arrowImageView.clearAnimation();
	                arrowImageView.setVisibility(View.GONE);
	                tipsTextview.setVisibility(View.VISIBLE);
	                tipsTextview.setText("正在刷新...");
	                Log.v(TAG, "正在刷新");
	                break;
	            case REFRESH_PULL_RELEASE_DONE: // 刷新完成，状态恢复
	            	headView.setPadding(0, -1 * headContentHeight, 0, 0);
	            	headView.invalidate();
	                progressBar.setVisibility(View.GONE);
	                arrowImageView.clearAnimation();
	                // Resets the arrow image. The arrow hidden during refreshing becomes visible
	                // again when the next pull enters REFRESH_PULL.
	                arrowImageView.setImageResource(R.drawable.refresh_arrow_down);
	               tipsTextview.setText("下拉刷新");
	                Log.v(TAG, "完成刷新");
	                break;
            }
    }
 
    public void setonRefreshListener(OnRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }
 
    /**
     * Must be called once the refresh work ends; until then the state stays
     * REFRESH_PULL_RELEASE_ING and every pull is ignored.
     */
    public void onRefreshComplete() {
        state = REFRESH_PULL_RELEASE_DONE;//完成刷新视图
        changeHeaderViewByState();
    }
 
    private void onRefresh() {
        // With no listener, the header stays in the refreshing state until onRefreshComplete is
        // called.
        if(refreshListener!=null){
            refreshListener.onRefresh();
        }
    }
 
    // 计算headView width, high
    private void measureView(View child) {
        ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // Width comes from a zero UNSPECIFIED parent spec. Height is exact only when the layout
        // params give a positive height; otherwise it is unspecified, so the header reports its
        // natural content height.
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0,0, p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        if (lpHeight > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
        }
        else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }
 
    public interface OnRefreshListener {
        public void onRefresh();
    }

    public int getFirstItemIndex() {
        return firstItemIndex;
    }

    public void setFirstItemIndex(int firstItemIndex) {
        // The value is overwritten by the next onScroll callback.
        this.firstItemIndex = firstItemIndex;
    }
}
