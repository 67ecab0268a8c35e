/*
 * Downloads images in the background and hands them back through a listener. imageLoad records
 * each URL in a shared pending list and queues one ImageLoadThread per URL on a bounded pool. The
 * task reads the cache file named by the URL's hash, fetches the image through RequestManager when
 * the cache has none, writes the cache and posts the result to mHandler, which calls the listener
 * on its own thread. The URL leaves the pending list when its task finishes, fails or is rejected
 * by the pool, so a later call can request it again.
 */
package com.seldenia.system.net;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.seldenia.wcity.util.ImageUtil;
import com.seldenia.worktable.model.Client;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 这个类是用于异步下载图片的
 * 如果调用了里面的代码就说明这个图片没有在本地被缓存过，所以就直接去远程下载
 */

public class AsyncImageLoader{
    
    /**
     * Core size 8, maximum 15 and a queue of 2: the first 8 tasks get core threads, the next 2
     * wait in the queue, and further ones start threads up to 15, so the 18th concurrent task is
     * rejected. The rejection handler drops the task and removes its URL from the pending list.
     */
    private ThreadPoolExecutor mThreadPoolExecutor = new ThreadPoolExecutor( 8, 15, 30, TimeUnit.SECONDS, 
            new ArrayBlockingQueue<Runnable>( 2 ), new ThreadPoolExecutor.DiscardPolicy(){
                @Override
                public void rejectedExecution( Runnable r, ThreadPoolExecutor e ){
                    synchronized( mImageThradStack ){
                        mImageThradStack.remove( ((ImageLoadThread)r).mRealImageName );
                    }
                }
            } );
    private static AsyncImageLoader sAsyncImageLoader;
    
    /**
     * URLs with a task queued or running; every access synchronizes on the list itself.
     */
    private ArrayList<String> mImageThradStack = new ArrayList<String>();
    
    /**
     * Creates the loader on the first call; mHandler is built together with it, so that first call
     * must happen on a thread with a Looper.
     */
    public static AsyncImageLoader instance(){
        if( sAsyncImageLoader == null ){
            sAsyncImageLoader = new AsyncImageLoader();
        }
        return sAsyncImageLoader;
    }
    
    public Drawable imageLoad( ImageConfig aConfig, int aPosition, String imageUrl, 
            ImageView aImageView, ImageLoaderListener aImageLoaderListener ){
        
        Drawable reDrawable = null;
        
        if( imageUrl == null || "".equals( imageUrl ) ){
            reDrawable = null;
        }else{
        
            Bitmap image = null;
    
            //如果不存在就去下载
            if( image == null ){
                //需要 先去验证有这image没有
                boolean isNew;
                // The check and the add happen under one lock, so two callers with the same URL
                // cannot both queue a task.
                synchronized( mImageThradStack ){
                    isNew = !mImageThradStack.contains( imageUrl );
                    if( isNew ){
                        mImageThradStack.add( imageUrl );
                    }
                }
                if( isNew ){
                    // The URL serves both as the source of the cache file name and as the
                    // pending-list key.
                    ImageLoadThread thread = new ImageLoadThread( aConfig, aPosition, imageUrl, imageUrl, 
                            aImageView, aImageLoaderListener );//使用新的线程去下载图片
                    mThreadPoolExecutor.execute( thread );//去后台线程池里执行
                }
            
            }else{
                try{
                    //如果存在就生成一个
                    SoftReference<Bitmap> softImage = new SoftReference<Bitmap>( image );
                    reDrawable = new BitmapDrawable( Client.sAppContext.getResources(), softImage.get() );
                }catch( Exception e ){
                    e.printStackTrace();
                }
            }
        
        }
        
        return reDrawable;
    }
    
    /**
     * 当调用中这个方法的时候就说明这个图片缓存已经建立过了
     * 所以也不再检查线程数，直接去取出图片
     * @return 如果返回为NULL就说明图片不存在
     */
    public Bitmap imageLoadCache( ImageConfig aConfig, String imageUrl, 
            ImageView aImageView, ImageLoaderListener aImageLoaderListener ){
        Bitmap image = null;
        // The cache file name is the decimal hashCode of the URL appended to savePath, the same
        // name ImageLoadThread writes; a null URL throws here.
        String name = Integer.toString( imageUrl.hashCode() );
        try{
            image = ImageUtil.getImage( aConfig.savePath + name );
        }catch( Exception e ){
            e.printStackTrace();
        }
        return image;
    }
    
    /**
     * 异步加载图片的线程
     * 加载完成后，通知ImageView变换图片
     */
    public  class ImageLoadThread extends Thread{
        
        private String mImageName;
        private int mPosition;
        private ImageConfig mConfig;
        private ImageView mImageView;
        private String mRealImageName;
        private ImageLoaderListener mImageLoaderListener;
        
        public ImageLoadThread( ImageConfig aConfig, int aPosition, String aRealImageName, 
                String aImageNamem, ImageView aImageView, ImageLoaderListener aImageLoaderListener ){
            
            this.mConfig = aConfig;
            this.mPosition = aPosition;
            this.mImageName = aImageNamem;
            this.mImageView = aImageView;
            this.mRealImageName = aRealImageName;
            this.mImageLoaderListener = aImageLoaderListener;
        }
        
        /**
         * Runs on a pool worker. A fresh ImageConfig carries the result, so the caller's config is
         * only read for savePath and passed on to RequestManager.
         */
        public void run(){
            Bitmap image = null;
            ImageConfig config = new ImageConfig();

            try{
                //1:验证是否有缓存
                String imageName = Integer.toString( mImageName.hashCode() );
                
                config.mImage = image;
                
                config.mImageName = imageName;

                config.mPosition = mPosition;

                config.mImageView = mImageView;

                config.savePath = mConfig.savePath;
                
                config.mRealImageName = mRealImageName;
                
                config.mImageLoaderListener = mImageLoaderListener;
                
                //2:读取本地缓存的图片
                try{
                    image = ImageUtil.getImage( config.savePath + imageName );
                }catch( Exception e ){
                }
                // A failed or empty cache read falls through to the network fetch.
                if( image == null ){// 3:如果图片缓存没有,直接到网络获取，最后创建缓存
                    image = RequestManager.getResource( Client.sAppContext,  mImageName, mConfig);
                }
                   
                //保存图片
                config.mImage = image;

                try{
                    // The image is written back even when it came from the cache, and write
                    // failures are ignored.
                    ImageUtil.saveImage( config.savePath + config.mImageName, config.mImage  );
                }catch (IOException e) {
                }
                
                //生成图片的Drawable
                SoftReference<Bitmap> softImage = new SoftReference<Bitmap>( config.mImage );
                config.mImageDrawable = new BitmapDrawable( Client.sAppContext.getResources(), softImage.get() );
                
                
                
                //下载成功了，移除堆栈中的
                synchronized( mImageThradStack ){
                    // Removed before the notice is sent, so when image is null no message goes out
                    // but the URL can still be requested again.
                    mImageThradStack.remove( config.mRealImageName );
                }
                
                //3:发送通知,通知图片ImageView去更新图片
                if( image != null ){
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = config;
                    mHandler.sendMessage( msg );
                }
            }catch (Exception e) {
                e.printStackTrace();
                Message msg = new Message();
                msg.what = 2;
                msg.obj = config;
                mHandler.sendMessage( msg );
            }
        }
      
    }
    
    /**
     * 接口回调，记录图片的名字和图片的ImageView位置和图片样式
     */
    public static class ImageConfig{
        
        public int mPosition; //保存图片的位置
        
        /**
         * In results built by ImageLoadThread this holds the hash-based cache file name, while
         * mRealImageName holds the URL used as the pending-list key and passed to the listener.
         */
        public String mImageName; //保存图片的名字
        public String mRealImageName; //保存图片的名字
        
        public String savePath; //保存图片的路径
        
        public Bitmap mImage;

        public Drawable mImageDrawable;
        
        public float mScaleWidth; //保留图片的宽度比例
        public float mScaleHeight; //保存图片的高度比例
        
        private ImageView mImageView; //ImageView对象
        
        public ImageLoaderListener mImageLoaderListener; //图片加载的接口监听器
    }
    
    /**
     * 图片加载完成后的回调接口
     * 把加载好的图片显示出来
     */
    private Handler mHandler = new Handler(){
        // The Handler is built without a Looper argument, so it belongs to the Looper of the
        // thread that created the loader, and both messages are handled there. Message 1 passes
        // the view, drawable, URL and position to the listener; message 2 only clears the pending
        // entry.
        public void handleMessage(Message msg ){
            if( msg.what == 1 && msg.obj != null ){
                ImageConfig config = (ImageConfig)msg.obj;
                if( config.mImageLoaderListener != null ){
                    config.mImageLoaderListener.imageLoad( config.mImageView, config.mImageDrawable, config.mRealImageName, config.mPosition );
                }
            }else if( msg.what == 2 ){
                ImageConfig config = (ImageConfig)msg.obj;
                synchronized( mImageThradStack ){
                    mImageThradStack.remove( config.mRealImageName );
                }
            }
        }
    };
    
}
