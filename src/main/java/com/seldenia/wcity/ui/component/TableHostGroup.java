/*
 * Builds a vertical group of tab rows, each holding up to two radio-style tabs, and places a
 * caller-supplied ViewFlipper after each row to show that row's content. The group's children
 * therefore alternate: rows at even indices and flippers at odd ones. Inside a row, tabs sit at
 * even indices with a gap image between them. addTopTab must run first to build this layout. A
 * touch then goes through onTouchEvent and tapUpChild, which move the check and post a message;
 * the handler animates a switch of the visible flipper and pages it to the tapped tab, sharing
 * state through curLineShowCons and mPreFocus.
 */
package com.seldenia.wcity.ui.component;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ViewFlipper;

import com.seldenia.worktable.R;

import java.util.ArrayList;

public class TableHostGroup extends LinearLayout {

	/**
	 * The flipper now shown; after addTopTab only one flipper is VISIBLE and the others are GONE.
	 */
	private ViewFlipper curLineShowCons;
	/**
	 * The tab now checked; setChecked(int) dereferences it without a null check, so a checked tab
	 * must exist before that call.
	 */
	protected RadioButton mPreFocus;
	protected Context mContext;
	private Animation mLeftInAnimation;
	private Animation mLeftOutAnimation;
	private Animation mRightInAnimation;
	private Animation mRightOutAnimation;
	/**
	 * Number of non-blank titles passed to the last addTopTab call.
	 */
	protected int checkedCount;
	/**
	 * Tab width in pixels, computed once from the screen width and then reused; zero means it has
	 * not been computed yet.
	 */
	private int childW;
	/**
	 * Serves both as tabs per row and as the child stride: stepping by it visits only rows among
	 * the group's children, skipping flippers, and only tabs among a row's children, skipping gap
	 * images.
	 */
	public static final int lineCount = 2;

	private OnClickListener onClick;

	public TableHostGroup(Context context) {
		super(context);
		this.mContext = context;
		setOrientation(VERTICAL);

		initAnimation(context);
	}

	public TableHostGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		this.setOrientation(VERTICAL);

		initAnimation(context);
	}

	/**
	 * Loads the four slide animations used when paging within a single flipper.
	 */
	private void initAnimation(Context context) {
		mLeftInAnimation = AnimationUtils.loadAnimation(context, R.anim.push_left_in);
		mLeftOutAnimation = AnimationUtils.loadAnimation(context, R.anim.push_left_out);
		mRightInAnimation = AnimationUtils.loadAnimation(context, R.anim.push_right_in);
		mRightOutAnimation = AnimationUtils.loadAnimation(context, R.anim.push_right_out);
	}

	/**
	 * Unchecks every tab except the given one, walking rows at even indices and tabs at even
	 * indices within each row.
	 */
	public void checkedChanage(TouchRadioButton child) {
		int childCount = getChildCount();
		for (int i = 0; i < childCount; i = i + lineCount) {

			LinearLayout childCon = (LinearLayout) getChildAt(i);

			for (int c = 0; c < childCon.getChildCount(); c = c + lineCount) {

				TouchRadioButton cchild = (TouchRadioButton) childCon.getChildAt(c);

				if (!cchild.equals(child)) {
					cchild.setChecked(false);
				}
			}
		}
	}

	/**
	 * Maps a flat position to its tab: position 3 gives row child (3/2)*2 = 2 and tab child
	 * (3%2)*2 = 2, the second tab of the second row. A hint other than null or "0" puts a badge
	 * drawable on the tab's right side; otherwise the right drawable is cleared. Any exception,
	 * such as a position whose row does not exist, is caught and ignored.
	 */
	public void setHint(int pos, String hint) {
		try {

			int conPos = (pos / lineCount) * lineCount;
			LinearLayout childCon = (LinearLayout) getChildAt(conPos);
			TouchRadioButton child = (TouchRadioButton) childCon.getChildAt((pos % lineCount) * lineCount);

			if (hint != null && !"0".equals(hint)) {
				HintBitmapDrawable drawable = HintBitmapDrawable.createDrawable(this.getContext().getResources(),
						R.drawable.top_nav_tag);
				child.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
				drawable.setHint(hint);
				drawable.position = 0;
			} else {
				child.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			}
			child.postInvalidate();
		} catch (Exception e) {
		}
	}

	public void addTopTab(String[] aTitles, int aTabBg, ArrayList<ViewFlipper> lineShowCons) {

		int childCount = aTitles.length;

		int nullCount = 0;

		checkedCount = childCount;

		// Derives the tab width from the display: a 1080-pixel-wide screen gives (1080 - 10) / 2 =
		// 535. This cast requires mContext to be an Activity.
		if (childW == 0) {
			final DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
			((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
			int screenWidth = displayMetrics.widthPixels;
			childW = (screenWidth - 10) / lineCount;
		}

		int indexForLine = 0;
		int curContentIndexForArrays = 0;

		for (int i = 0; i < childCount; i++) {

			if (aTitles[i] == null || "".equals(aTitles[i].trim())) {
				nullCount++;
				checkedCount--;
				continue;
			}

			// Position among non-blank titles only. With titles {"A", "", "B", "C"}, "C" gets 2
			// and goes into the row at child index (2/2)*2 = 2.
			int itemIndexForArrays = i - nullCount;

			int itemConIndexForNav = (itemIndexForArrays / lineCount) * lineCount;

			LinearLayout childCon = (LinearLayout) getChildAt(itemConIndexForNav);

			TouchRadioButton child = buildBottomTabByStyle();
			child.setId(i);

			child.setText(aTitles[i]);

			child.setmShowPressedState(false);

			child.setBackgroundResource(aTabBg);

			LayoutParams lp = new LayoutParams(childW, LayoutParams.FILL_PARENT);
			child.setLayoutParams(lp);

			// A missing row means this tab starts a new one. The row is added, followed by the
			// next flipper from lineShowCons, so lineShowCons needs one entry per row. Each entry
			// must already carry LinearLayout layout params, because its weight is set before it
			// is added.
			if (childCon == null) {

				childCon = new LinearLayout(mContext);
				childCon.setBackgroundResource(R.drawable.app_center_nav_bar_bg);

				childCon.setOrientation(LinearLayout.HORIZONTAL);
				childCon.setPadding(0, 0, 0, 0);

				LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

				params.gravity = Gravity.CENTER;
				addView(childCon, params);

				params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
				params.gravity = Gravity.CENTER;

				((LinearLayout.LayoutParams) lineShowCons.get(curContentIndexForArrays).getLayoutParams()).weight = 1.0f;
				addView(lineShowCons.get(curContentIndexForArrays));

				// Only the first row's flipper starts visible.
				if (curContentIndexForArrays == 0) {
					curLineShowCons = lineShowCons.get(curContentIndexForArrays);
					curLineShowCons.setVisibility(View.VISIBLE);
				} else {
					lineShowCons.get(curContentIndexForArrays).setVisibility(View.GONE);
				}

				curContentIndexForArrays++;

				indexForLine = 0;
			} else {
				indexForLine++;
			}

			// The tag is the tab's place within its row; the handler reads it as the page index to
			// show in that row's flipper.
			child.setTag(indexForLine);
			childCon.addView(child);

			// The last title keeps the fixed width childW when the title count, blanks included,
			// is odd. Every other tab gets weight 1 so the tabs share the row.
			if (i == childCount - 1 && (childCount % lineCount) != 0) {
			} else {
				lp.weight = 1f;
			}

			// A gap image follows the first tab of a row unless that tab is the last title, which
			// puts the second tab at row index 2.
			if (childCon.indexOfChild(child) < 1 && i < childCount - 1) {
				ImageView gap = new ImageView(mContext);
				LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
				gap.setImageResource(R.drawable.app_centergroup_item_gap);
				gap.setScaleType(ImageView.ScaleType.FIT_XY);
				params.gravity = Gravity.CENTER;
				gap.setLayoutParams(params);

				childCon.addView(gap);
			}

			if (onClick != null) {
				child.setOnClickListener(onClick);
			}

			// Only the title at index 0 is checked at first. If that title is blank, no tab is
			// checked here and mPreFocus keeps its previous value.
			if (i == 0) {
				child.setChecked(true);
				mPreFocus = child;
			}
		}
	}

	// Builds a tab button with the shared text style.
	private TouchRadioButton buildBottomTabByStyle() {
		TouchRadioButton bottomTab = new TouchRadioButton(mContext);
		bottomTab.setTextSize(16);
		bottomTab.setSingleLine(true);
		bottomTab.setPadding(0, 0, 0, 0);
		bottomTab.setButtonDrawable(null);
		bottomTab.setGravity(Gravity.CENTER);
		bottomTab.setEllipsize(TextUtils.TruncateAt.MARQUEE);

		ColorStateList colors = getResources().getColorStateList(R.color.app_center_item);

		if (colors != null) {
			bottomTab.setTextColor(colors);
		} else {
			bottomTab.setTextColor(0xff4a516a);
		}

		return bottomTab;
	}

	/**
	 * Hit-tests the point against the tab, with the vertical bounds offset by the row's top and
	 * bottom. On a hit on a tab other than the checked one, it moves the check. It then posts a
	 * message from a new thread carrying the tab, the index of the flipper just after this row
	 * (line + 1) and the index of the visible flipper. Returns whether the point hit, even for the
	 * tab already checked, so the caller stops searching.
	 */
	private boolean tapUpChild(final MotionEvent e, final TouchRadioButton child, final int line, int prentTop,
			int prentBottom, final float pointX, final float pointY) {
		boolean clickAction = (pointX > child.getLeft() && pointX < child.getRight()
				&& pointY > (child.getTop() + prentTop) && pointY < (child.getTop() + prentBottom + child.getBottom()));
		if (clickAction) {
			if (!child.equals(mPreFocus)) {
				child.setChecked(true);
				if (mPreFocus != null) {
					mPreFocus.setChecked(false);
				}
				mPreFocus = child;

				final int lineShowIndex = line + 1;

				final int curLineShowIndex = indexOfChild(curLineShowCons);

				new Thread() {
					@Override
					public void run() {
						Message msg = new Message();
						msg.arg1 = lineShowIndex;
						msg.arg2 = curLineShowIndex;
						msg.obj = child;
						handler.sendMessage(msg);
					};
				}.start();

			}
		}
		return clickAction;
	}

	/**
	 * Bound to the looper of the thread that constructs this view, so handleMessage runs there
	 * rather than on the posting thread.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			int lineShowIndex = msg.arg1;
			int line = lineShowIndex - 1;
			final int curLineShowIndex = msg.arg2;

			// When the tapped tab belongs to another row, the visible flipper must be swapped
			// before paging.
			boolean isChanageLine = lineShowIndex != curLineShowIndex;

			if (isChanageLine) {

				float showAreaHeight = getChildAt(curLineShowIndex).getHeight();

				// Moving down: the old flipper collapses, so the rows between it and the new
				// flipper rise by its height. Each of those rows starts showAreaHeight lower and
				// slides to 0. With flipper 1 visible and a tap in row 2, arg1 is 3 and line is 2,
				// so only row 2 is animated before the new flipper also slides up.
				if (lineShowIndex > curLineShowIndex) { // 切换到下一行

					View lineShow;
					View v;
					TranslateAnimation translate;

					for (int i = curLineShowIndex + 1; i <= line; i += lineCount) {
						v = getChildAt(i);

						translate = new TranslateAnimation(0, 0, showAreaHeight, 0);
						translate.setDuration(300);
						v.startAnimation(translate);

						final View curView = v;
						translate.setAnimationListener(new Animation.AnimationListener() {

							@Override
							public void onAnimationStart(Animation animation) {
							}

							@Override
							public void onAnimationRepeat(Animation animation) {
							}

							@Override
							public void onAnimationEnd(Animation arg2) {
								curView.clearAnimation();
							}
						});
					}

					lineShow = getChildAt(lineShowIndex);
					translate = new TranslateAnimation(0, 0, showAreaHeight, 0);
					lineShow.startAnimation(translate);
					translate.setDuration(300);

					final View curLineShow = lineShow;
					translate.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation arg2) {
							curLineShow.clearAnimation();
						}
					});

				} else { // 切换到上一行

					// Moving up: the new flipper pushes the rows between it and the old flipper
					// down, so each starts showAreaHeight higher. With flipper 3 visible and a tap
					// in row 0, arg1 is 1 and the loop animates row 2. The old flipper then slides
					// down out of view.
					View curShow;
					View v;
					TranslateAnimation translate;

					for (int i = lineShowIndex + 1; i < curLineShowIndex; i += lineCount) {
						v = getChildAt(i);

						translate = new TranslateAnimation(0, 0, -showAreaHeight, 0);
						translate.setDuration(300);
						v.startAnimation(translate);

						final View curView = v;
						translate.setAnimationListener(new Animation.AnimationListener() {

							@Override
							public void onAnimationStart(Animation animation) {
							}

							@Override
							public void onAnimationRepeat(Animation animation) {
							}

							@Override
							public void onAnimationEnd(Animation arg2) {
								curView.clearAnimation();
							}
						});
					}

					curShow = getChildAt(curLineShowIndex);
					translate = new TranslateAnimation(0, 0, 0, showAreaHeight);
					curShow.startAnimation(translate);
					translate.setDuration(300);

					final View curCurShow = curShow;
					translate.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation arg2) {
							curCurShow.clearAnimation();
						}
					});
				}

				// Visibility is swapped after the animations start, and the new flipper becomes
				// current.
				curLineShowCons.setVisibility(View.GONE);
				getChildAt(lineShowIndex).setVisibility(View.VISIBLE);
				curLineShowCons = (ViewFlipper) getChildAt(lineShowIndex);
			}

			int curShowIndexForVF = curLineShowCons.indexOfChild(curLineShowCons.getCurrentView());

			TouchRadioButton child = (TouchRadioButton) msg.obj;
			int clickShowIndexForVF = ((Integer) child.getTag());

			// A positive gap means the tapped page comes before the current one: with page 2
			// showing and a tab tagged 0, the gap is 2, so showPrevious runs twice.
			int gap = curShowIndexForVF - clickShowIndexForVF;

			// Direction animations are set only within the same row; after a row switch the
			// flipper keeps whatever animations it already had.
			if (!isChanageLine) {

				if (gap > 0) {
					curLineShowCons.setInAnimation(mRightInAnimation);
					curLineShowCons.setOutAnimation(mRightOutAnimation);
				} else {
					curLineShowCons.setInAnimation(mLeftInAnimation);
					curLineShowCons.setOutAnimation(mLeftOutAnimation);
				}
			}

			for (int i = 0; i < Math.abs(gap); i++) {
				if (gap > 0) {
					curLineShowCons.showPrevious();
				} else {
					curLineShowCons.showNext();
				}
			}
		}
	};

	/**
	 * Only ACTION_DOWN is handled. The point is shifted by the scroll offset, and the row and tab
	 * search is queued on the UI thread, which requires mContext to be an Activity. Returning true
	 * for every event makes this group consume every touch it receives.
	 */
	@Override
	public boolean onTouchEvent(final MotionEvent e) {

		switch (e.getAction()) {
			case MotionEvent.ACTION_DOWN:
				final float pointX = e.getX() + getScrollX();
				final float pointY = e.getY() + getScrollY();
				((Activity) mContext).runOnUiThread(new Runnable() {

					@Override
					public void run() {

						// Stepping by two visits rows only. Each row that contains the point is
						// searched for a hit tab, and the walk ends at the first tab that reports
						// a hit.
						for (int line = 0; line < getChildCount(); line = line + lineCount) {

							LinearLayout lineView = (LinearLayout) getChildAt(line);

							boolean clickAction = (pointX > lineView.getLeft() && pointX < lineView.getRight()
									&& pointY > lineView.getTop() && pointY < lineView.getBottom());
							boolean isBreak = false;
							if (clickAction) {

								for (int c = 0; c < lineView.getChildCount(); c = c + lineCount) {

									TouchRadioButton child = (TouchRadioButton) lineView.getChildAt(c);

									isBreak = tapUpChild(e, child, line, lineView.getTop(), lineView.getBottom(),
											pointX, pointY);

									if (isBreak) {
										break;
									}
								}
							}
							if (isBreak) {
								break;
							}
						}
					}
				});

				break;
			case MotionEvent.ACTION_UP:
				break;
		}
		return true;
	}

	/*
	 * @see android.view.View#computeScroll()
	 */
	@Override
	public void computeScroll() {
	}

	/**
	 * Moves the check to the tab at a flat position, using the same mapping as setHint. Unlike a
	 * tap, it neither switches nor pages any flipper.
	 */
	public void setChecked(int aPosition) {
		int conPos = (aPosition / lineCount) * lineCount;
		LinearLayout childCon = (LinearLayout) getChildAt(conPos);
		TouchRadioButton child = (TouchRadioButton) childCon.getChildAt((aPosition % lineCount) * lineCount);
		if (!child.equals(mPreFocus)) {
			child.setChecked(true);
			mPreFocus.setChecked(false);
			mPreFocus = child;
		}
	}

	/**
	 * 获取onClick
	 * 
	 * @return 返回 onClick
	 */
	public OnClickListener getOnClick() {
		return onClick;
	}

	/**
	 * 设置onClick
	 * 
	 * @param aOnClick
	 *            设置 onClick
	 */
	public void setOnClick(OnClickListener aOnClick) {
		onClick = aOnClick;
	}

	/**
	 * 获取curLineShowCons
	 * 
	 * @return 返回 curLineShowCons
	 */
	public ViewFlipper getCurLineShowCons() {
		return curLineShowCons;
	}
}
