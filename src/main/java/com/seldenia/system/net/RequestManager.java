/*
 * Static entry points for network work. The two CTWap request builders delegate to
 * HttpDataService. getResource fetches image bytes through HttpDataService, decodes them into an
 * RGB_565 Bitmap and optionally rescales it to the ImageConfig width; failures surface as a bare
 * Exception, while an OutOfMemoryError is absorbed.
 */
package com.seldenia.system.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;

/**
 * 网络请求管理类
 */

public class RequestManager
{

    /**
     * CTWap版本的GET请求
     * 
     * @param url
     * @return
     */
    public static HttpGet getGETCTWap(String url)
    {
        return HttpDataService.getGETCTWap(url);
    }

    /**
     * CTWap版本的POST请求
     * 
     * @param url
     * @return
     */
    public static HttpPost getPOSTCTWap(String url)
    {
        return HttpDataService.getPOSTCTWap(url);
    }

    /**
     * 从服务器获取图片资源
     * 
     * @param context
     * @param imageName
     * @param aImageConfig
     * @return
     * @throws Exception
     */
    public static Bitmap getResource(Context context, String imageName,
            AsyncImageLoader.ImageConfig aImageConfig) throws Exception
    {
        Bitmap bmp = null;
        if (imageName != null)
        {
            if (!imageName.equals(""))
            {
                if (bmp == null)
                {
                    try
                    {
                        // A null or empty imageName, or a null byte array, gives a null result.
                        byte[] bit = HttpDataService.getResource(imageName);
                        if (bit != null)
                        {
                            BitmapFactory.Options opts = new BitmapFactory.Options();
                            // RGB_565 stores 2 bytes per pixel instead of 4, and inPurgeable lets
                            // the decoded pixel memory be reclaimed.
                            opts.inPreferredConfig = Bitmap.Config.RGB_565;
                            opts.inPurgeable = true;
                            bmp = BitmapFactory.decodeByteArray(bit, 0, bit.length, opts);

                            // 缩放
                            if (aImageConfig.mScaleWidth != 0 && aImageConfig.mScaleHeight != 0)
                            {
                                // The factor comes from width alone and is applied to both axes,
                                // which keeps the aspect ratio; mScaleHeight only decides whether
                                // scaling happens.
                                float scale = aImageConfig.mScaleWidth / bmp.getWidth();

                                Matrix matrix = new Matrix();
                                matrix.postScale(scale, scale);

                                bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(),
                                        bmp.getHeight(), matrix, true);
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        // Any other exception is printed and replaced by a new Exception with no
                        // message or cause.
                        e.printStackTrace();
                        Runtime.getRuntime().gc();
                        throw new Exception();
                    }
                    catch (OutOfMemoryError e)
                    {
                        // The error triggers a GC and is not rethrown, so the method returns
                        // whatever bmp held at that point: null if decoding failed, or the
                        // unscaled bitmap if scaling failed.
                        Runtime.getRuntime().gc();
                    }
                }
            }
        }
        return bmp;
    }
}
