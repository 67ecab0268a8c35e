/*
 * Page indicator: a centred row of ImageViews, one per page, where the current page shows
 * focusResourceId and the others show resourceId. Set both resource ids before calling setCount,
 * which builds the images. After that, setCurrentIndex, nextNav and previousNav swap images
 * between the old and new positions.
 */
package com.seldenia.wcity.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * 自定义指示器
 * @ClassName: IndexNavigation
 */
public class IndexNavigation extends LinearLayout
{
    private int count;

    private int currentIndex;

    private int focusResourceId;

    private int resourceId;

    public IndexNavigation(Context context)
    {
        super(context);
        this.setGravity(Gravity.CENTER);
        currentIndex = 0;
    }

    public IndexNavigation(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.setGravity(Gravity.CENTER);
        currentIndex = 0;
    }

    public int getCount()
    {

        return count;
    }

    public int getCurrentIndex()
    {

        return currentIndex;
    }

    /**
     * Restores the normal image on the old child, then sets the focus image on the new one. An
     * out-of-range index finds no child, because getChildAt returns null; it is stored without
     * changing any image.
     */
    public void setCurrentIndex(int currentIndex)
    {
        if (this.getChildAt(this.currentIndex) != null) {
            ((ImageView) this.getChildAt(this.currentIndex)).setImageResource(resourceId);
        }
        this.currentIndex = currentIndex;
        if (this.getChildAt(this.currentIndex) != null) {
            ((ImageView) this.getChildAt(this.currentIndex)).setImageResource(focusResourceId);
        }
    }

    /**
     * Advances with wrap-around: with count 3, index 2 goes back to 0.
     */
    public void nextNav()
    {
        if (currentIndex >= 0 && currentIndex + 1 <= count - 1) {
            setCurrentIndex(currentIndex + 1);
        }
        else {
            setCurrentIndex(0);
        }
    }

    /**
     * Steps back with wrap-around: with count 4, index 0 goes to 3. A negative index resets to 0.
     */
    public void previousNav()
    {
        if (currentIndex == 0) {
            setCurrentIndex(count - 1);
        }
        else if (currentIndex > 0) {
            setCurrentIndex(currentIndex - 1);
        }
        else {
            setCurrentIndex(0);
        }
    }

    public int getFocusResourceId()
    {

        return focusResourceId;
    }

    public void setFocusResourceId(int focusResourceId)
    {
        this.focusResourceId = focusResourceId;
    }

    public int getResourceId()
    {

        return resourceId;
    }

    public void setResourceId(int resourceId)
    {
        this.resourceId = resourceId;
    }

    /**
     * Rebuilds every child and resets the index to 0, highlighting the first image. The resource
     * ids are read at call time, so changing them later leaves existing images as they are. Each
     * image gets 10 px margins on the left and right.
     */
    public void setCount(int num)
    {
        this.count = num;
        this.currentIndex = 0;
        this.removeAllViews();
        for (int i = 0; i < count; i++) {
            ImageView img = new ImageView(getContext());
            if (i == 0) {
                img.setImageResource(focusResourceId);
            }
            else {
                img.setImageResource(resourceId);
            }
            LinearLayout.LayoutParams linearParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            linearParams.setMargins(10, 0, 10, 0);
            img.setBackgroundColor(0);
            this.addView(img, linearParams);
        }
    }
}
