/*
 * Draws a bitmap with an optional badge: a second image placed near a corner, with a short white
 * hint string centred on it. The constructors load the base bitmap and the badge image, then
 * prepare an opaque red fill paint and a white text paint. setHint stores the text and resizes the
 * text paint to fit its length. draw chooses what to paint from notDisableText, the hint and
 * position. When notDisableText is true, only the badge image is drawn, offset to the left of the
 * origin, and the base bitmap is skipped.
 */
package com.seldenia.wcity.ui.component;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;

import com.seldenia.worktable.R;

import java.io.InputStream;

/**
 * 重写BitmapDrawable以支持在右上角显示提示数字（模拟某些应用程序右下角那个红色的提示框）
 */
public class HintBitmapDrawable extends BitmapDrawable {
    /**
     * Anti-aliased opaque red fill paint passed to every badge drawBitmap call.
     */
    private Paint mPaint;
    /**
     * Badge image drawn beside or over the base bitmap; it comes from sourceId when that is
     * positive, otherwise from gzt_icon_sl.
     */
    private BitmapDrawable mBitmapDrawable;
    private Paint mTextPaint;
    /**
     * Metrics cached from mTextPaint; they must be refreshed whenever mTextPaint is replaced,
     * because draw uses their ascent and descent to centre the hint vertically.
     */
    private Paint.FontMetrics mFontMetrics;
    private boolean notDisableText;
    /**
     * Badge placement: 0 puts the badge at (0, -10), 1 moves it 22 px left and 3 px up from the
     * default spot, and any other value keeps the default near the top-right corner.
     */
    public int position=-1;
    /**
     * Decodes the base bitmap from the stream and scales it to the display density; getDrawable's
     * result is cast to BitmapDrawable, so a badge resource that is not a bitmap throws
     * ClassCastException.
     */
    public HintBitmapDrawable(int sourceId,Resources res, InputStream is) {
        super(is);
      this.setTargetDensity(res.getDisplayMetrics());
      mPaint = new Paint();
      mPaint.setAntiAlias(true);
      mPaint.setStyle(Paint.Style.FILL);
      mPaint.setColor(0xffff0000);
      
      mTextPaint = new Paint();
      mTextPaint.setAntiAlias(true);
      mTextPaint.setTextSize(18);
      mTextPaint.setColor(0xffffffff);
      mFontMetrics = mTextPaint.getFontMetrics();
      if(sourceId>0){
          mBitmapDrawable = (BitmapDrawable) res.getDrawable(sourceId);
      }else{
          mBitmapDrawable = (BitmapDrawable) res.getDrawable(R.drawable.gzt_icon_sl);
      }
      
    }

    /**
     * Same setup from an already decoded bitmap; here the badge is always gzt_icon_sl.
     */
    public HintBitmapDrawable(Resources res, Bitmap icon) {
        super(res, icon);
        this.setTargetDensity(res.getDisplayMetrics());
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(0xffff0000);
        mTextPaint = new Paint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setTextSize(18);
        mTextPaint.setColor(0xffffffff);
        mFontMetrics = mTextPaint.getFontMetrics();
        mBitmapDrawable = (BitmapDrawable) res.getDrawable(R.drawable.gzt_icon_sl);

    }

    /**
     * Opens the raw resource and builds a drawable whose badge is gzt_icon_sl (sourceId 0); any
     * exception makes this return null, so callers must check the result.
     */
    public static HintBitmapDrawable createDrawable(Resources res, int resId) {
        HintBitmapDrawable r = null;
        try {
          InputStream is = res.openRawResource(resId);
          r = new HintBitmapDrawable(0,res, is);
          is.close();
        } 
        catch (Exception e) {
        }
        return r;
    }
    /**
     * Like the two-argument factory, but resId also serves as the badge image, and flag is stored
     * as notDisableText, so true makes draw paint only that badge.
     */
    public static HintBitmapDrawable createDrawable(Resources res, int resId,boolean flag) {
        HintBitmapDrawable r = null;
        try {
          InputStream is = res.openRawResource(resId);
          r = new HintBitmapDrawable(resId,res, is);
          r.setNotDisableText(flag);
          is.close();
        } 
        catch (Exception e) {
        }
        return r;
    }
    public boolean isNotDisableText() {
        return notDisableText;
    }

    public void setNotDisableText(boolean notDisableText) {
        this.notDisableText = notDisableText;
    }

    /**
     * An empty string means no badge, so draw paints only the base bitmap.
     */
    private String mHint = "";

    /**
     * Font size follows hint length so the text fits the badge: one character (or empty with flag
     * true) gives 18, two give 14 and three give 11. Longer hints keep whatever text paint was set
     * before.
     */
    public void setHint(boolean flag,String aValue) {
        mHint = aValue;
        this.notDisableText =flag;
        if(mHint.length()==1||mHint.length()==0){
            if (mHint.length()==0&&!flag) {//如果已经不显示提示文字，则不需要每次都重新构建这个对象
                
            }
            else {
                mTextPaint = new Paint();
                mTextPaint.setAntiAlias(true);
                mTextPaint.setTextSize(18);
                mTextPaint.setColor(0xffffffff);
                mFontMetrics = mTextPaint.getFontMetrics();
            }
        }else if(mHint.length()==2){
            mTextPaint = new Paint();
            mTextPaint.setAntiAlias(true);
            mTextPaint.setTextSize(14);
            mTextPaint.setColor(0xffffffff);
            mFontMetrics = mTextPaint.getFontMetrics();
        }else if(mHint.length()==3){
            mTextPaint = new Paint();
            mTextPaint.setAntiAlias(true);
            mTextPaint.setTextSize(11);
            mTextPaint.setColor(0xffffffff);
            mFontMetrics = mTextPaint.getFontMetrics();
        }
        
    }
    public void setHint(String aValue) {
    	setHint(false,aValue);        
    }

    @Override
    public void draw(Canvas canvas) {
        if(notDisableText){
          // With a 48 px base bitmap this puts the badge at (-36, -10): one bitmap width left of
          // the origin, 12 px back in, and 10 px up.
          float x = 0 - getBitmap().getWidth()+12;
          float y = 0 -10.0f;
            canvas.drawBitmap(mBitmapDrawable.getBitmap(), x, y, mPaint);
        }else{
            if (mHint != null & !mHint.equals("")) {
                super.draw(canvas);
                // Default badge spot is 8 px in from the base bitmap's right edge and 2 px down;
                // for a 48 px bitmap, x is 40.
                float x = getBitmap().getWidth()-8;
                float y = 2.0f;
               
                if(position==0){
                    x=0;
                    y=-10;
                }else if(position==1){
                    x=x-22;
                    y=y-3.0f;
                }
                canvas.drawBitmap(mBitmapDrawable.getBitmap(), x, y, mPaint);
                // 居中显示文字
                float x2 = (mBitmapDrawable.getBitmap().getWidth() - mTextPaint.measureText(mHint)) / 2;
                // Vertical centring inside the badge: for a 30 px high badge and a text box of
                // ceil(descent - ascent) = 21, y2 = -1 + 4.5 = 3.5. Likewise a 14 px wide string
                // on a 30 px badge gets x2 = 8.
                float y2 = -1f + ((float) mBitmapDrawable.getBitmap().getHeight() - (float) Math.ceil(mFontMetrics.descent - mFontMetrics.ascent)) / 2;
                // Ascent is negative, so subtracting it moves from the top of the text box down to
                // the baseline drawText expects.
                canvas.drawText(mHint, x + x2, y + y2 - mFontMetrics.ascent, mTextPaint);
            }
            else {
                super.draw(canvas);
            }
        }
        
    }

}
