package com.seldenia.system.net;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * 图片加载回调接口
 * 
 */
public interface ImageLoaderListener
{
    /**
     * 图片加载结束回调
     * 
     * @param imageView 回调的ImageView
     * @param resource 加载的Drawable
     * @param imageName 图片名称
     * @param state 图片加载状态
     */
    public void imageLoad(ImageView imageView, Drawable resource, String imageName,
            int state);

}
