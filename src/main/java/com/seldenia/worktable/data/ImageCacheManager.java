/*
 * Runs one background worker per manager that takes queued ImageCache entries and drives each
 * through the loading path that fits it. Entries whose isExist() is false get execute(""). Entries
 * that already exist are posted to a Handler, which calls syncLoadImage on the Looper of the
 * thread that built the manager. getInstance creates the singleton lazily and calls start, which
 * launches the worker thread. freeInstance calls abort, which sets the volatile stop flag that run
 * checks at the top of each pass. finished, reset, abort and start all synchronize on one static
 * lock.
 */
package com.seldenia.worktable.data;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.seldenia.system.common.FileManager;

import java.util.Vector;

/**
 * 图片缓存的管理类
 */
public class ImageCacheManager implements Runnable
{
    /**
     * Public and static, so any caller can read it directly; createInstance always replaces it,
     * and freeInstance sets it back to null.
     */
    static public ImageCacheManager instance            = null;

    private String                  m_imagecacheDir     = null;

    private boolean                 m_started           = false;

    /**
     * Static, so every manager created through createInstance shares this one monitor.
     */
    private static Object           m_lock              = new Object();
    private volatile boolean        m_stopped           = false;

    /**
     * Built with no Looper argument, so its messages are handled on the thread that constructs the
     * manager; a message with a null obj is ignored.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
             if(msg.obj!=null){
                 ImageCache imagecache = (ImageCache)msg.obj;
                 imagecache.syncLoadImage();
             }
        }
    };

    /**
     * start is called on every access, but it launches a thread only the first time it is called
     * while the queue is empty.
     */
    public static ImageCacheManager getInstance()
    {
        if (null == instance)
            createInstance();

        instance.start();

        return instance;
    }

    /**
     * Replaces any existing instance without aborting it, so a worker started by the earlier
     * instance keeps running.
     */
    public static void createInstance()
    {
        instance = new ImageCacheManager();
    }

    public static void freeInstance()
    {
        if (null != instance)
        {
            instance.abort();
            instance = null;
        }
    }

    public void setImageCacheDir(String _value)
    {
        m_imagecacheDir = _value;
    }

    public String getImageCacheDir()
    {
        return m_imagecacheDir;
    }

    /**
     * A Vector, so add from callers and reads or clears by the worker are each synchronized on the
     * list itself.
     */
    private Vector<ImageCache> m_imageCacheList = new Vector<ImageCache>();

    public void addImageCache(ImageCache _value)
    {
        m_imageCacheList.add(_value);
    }

    /**
     * Worker loop. It processes the whole pending list with a 100 ms pause after each entry, then
     * removes the handled entries. When the list is empty it polls every 500 ms. Any exception ends the loop
     * after it is logged.
     */
    public void run()
    {
        ImageCache imagecache = null;
        try
        {
            while (true)
            {
                // The stop flag is checked on every pass, before any entry in a batch is handled.
                if (m_stopped)
                    return;

                if (!m_imageCacheList.isEmpty())
                {
                    int i;
                    // The size is re-read on each step, so entries added during a batch are
                    // handled in the same pass, and i ends equal to the number handled.
                    for (i = 0; i < m_imageCacheList.size(); i++)
                    {
                        imagecache = m_imageCacheList.elementAt(i);

                        if(!imagecache.isExist()){
                            imagecache.execute("");
                        }else{
                            Message msg = new Message();
                            msg.obj = imagecache;
                            handler.sendMessage(msg);
                        }

                        try
                        {
                            // Exceptions from this pause are swallowed, so an interrupt here does
                            // not end the worker.
                            Thread.sleep(100);
                        }
                        catch (Exception e)
                        {
                        }
                    }

                    // Clears only the first i entries. Example: with 3 handled and a 4th added
                    // after the for loop exits, only the first 3 are removed, and the 4th is
                    // handled on the next pass.
                    m_imageCacheList.subList(0, i).clear();
                }
                else
                {
                    // An InterruptedException from this idle sleep reaches the outer catch and
                    // ends the worker.
                    Thread.sleep(500);
                }
            }
        }
        catch (Exception e)
        {
            FileManager.log(e);
        }
    }

    public void finished(ImageCache cache)
    {
        synchronized (m_lock)
        {
            m_lock.notify();
        }
    }

    public void reset()
    {
        synchronized (m_lock)
        {
            m_lock.notify();
        }
    }

    public void abort()
    {
        synchronized (m_lock)
        {
            Log.e("info", "while<><><><><><><><abort()=" + m_imageCacheList.isEmpty());
            // m_stopped is volatile, so the worker thread sees the change on its next pass.
            m_stopped = true;
            m_lock.notify();
        }
    }

    public void start()
    {
        // A worker thread is started once per manager, and only while nothing is queued.
        synchronized (m_lock)
        {
            // m_started is never reset, so once this manager has started a thread it never starts
            // another, even after abort.
            if (!m_started && (null == m_imageCacheList || m_imageCacheList.isEmpty()))
            {
                m_started = true;
                new Thread(this).start();
            }
        }
    }

}
