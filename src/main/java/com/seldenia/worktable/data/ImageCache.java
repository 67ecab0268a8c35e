/*
 * Shows one remote image in an ImageView, backed by a file cache in FileManager.IMAGE_CACHE_DIR
 * and by a static map of soft-referenced bitmaps keyed by URL that every instance shares. setUrl
 * and setView must come first: setUrl configures the HttpInvoke target and derives the cache file
 * name that every later read or write uses. The image is then shown by setSoftRefImage from
 * memory, by syncLoadImage on the calling thread, or by executing the task. In the task,
 * doInBackground reads or downloads the bytes and onPostExecute decodes them. Any failure falls
 * back to the default app icon.
 */
package com.seldenia.worktable.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.seldenia.system.common.FileManager;
import com.seldenia.system.net.HttpInvoke;
import com.seldenia.worktable.R;
import com.seldenia.worktable.model.Client;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.Hashtable;

public class ImageCache extends AsyncTask<String, Integer, byte[]>
{

	private HttpInvoke m_invoke;
	private String m_url;
	private String m_cachaName;
	private ImageView m_view;
	private boolean m_isFinished = false;
	private byte[] m_cacheData;

	/** 引用队列 */
	private static final ReferenceQueue<Bitmap> rfq = new ReferenceQueue<Bitmap>();
	/** 使用map将key与SoftReference关联 */
	private static final Hashtable<String, BitmapSoftReference> cacheKey = new Hashtable<String, BitmapSoftReference>();

	public ImageCache()
	{
		m_invoke = new HttpInvoke();
	}

	public HttpInvoke getInvoke()
	{
		return m_invoke;
	}

	public boolean isFinished()
	{
		return m_isFinished;
	}

	public void setFinished(boolean _value)
	{
		m_isFinished = _value;
	}

	public void setView(ImageView _value)
	{
		m_view = _value;
	}

	public ImageView getView()
	{
		return m_view;
	}

	/**
	 * A null value leaves every field unchanged. When Client.ISCMWAP is true, requests go through
	 * a fixed proxy host on port 80; otherwise the proxy is cleared. parseUrl's result is used as
	 * host, port and path in that order. The cache name is the decimal hashCode of the URL, e.g. a
	 * hash of -12345 gives the file "-12345".
	 */
	public void setUrl(String _value)
	{
		if (_value != null)
		{
			if (Client.ISCMWAP)
			{
				m_invoke.setProxyHost("10.0.0.172");
				m_invoke.setProxyPort("80");
			}
			else
			{
				m_invoke.setProxyHost(null);
				m_invoke.setProxyPort(null);
			}

			m_url = _value;
			String[] s = HttpInvoke.parseUrl(m_url);
			m_invoke.setHost(s[0]);
			m_invoke.setPort(s[1]);
			m_invoke.setUrl(s[2]);

			/** 缓存文件名 */
			m_cachaName = String.valueOf(m_url.hashCode());

		}
	}

	public String getUrl()
	{
		return m_url;
	}

	/**
	 * Only checks that the cache file for the current URL exists; it does not read the file.
	 */
	public boolean isExist()
	{
		File fc = new File(FileManager.IMAGE_CACHE_DIR + m_cachaName);
		return fc.exists();
	}

	/**
	 * Writes a 200 response to disk, then returns it. Any other HTTP code returns null and writes
	 * nothing, as does any exception.
	 */
	private byte[] loadRemoteImage()
	{
		byte[] responseData = null;
		try
		{
			m_invoke.connect();
			m_invoke.invoke();
			m_invoke.close();
			if (m_invoke.getHttpCode() != 200)
				return null;

			File fc = new File(FileManager.IMAGE_CACHE_DIR + m_cachaName);
			// FileOutputStream creates a missing file itself, so createNewFile here only matters
			// if the stream would fail to create it.
			if (!fc.exists())
			{
				fc.createNewFile();
			}
			FileOutputStream is = new FileOutputStream(FileManager.IMAGE_CACHE_DIR + m_cachaName);
			is.write(m_invoke.getResponseData());
			is.flush();
			is.close();

			responseData = m_invoke.getResponseData();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return responseData;
	}

	/**
	 * Reads the whole cache file into an array sized by available(). If opening or reading throws,
	 * for example because the file is missing, it falls back to loadRemoteImage. It returns null
	 * if that also fails.
	 */
	public byte[] getCacheFile()
	{
		byte[] bs = null;
		try
		{
			FileInputStream is = new FileInputStream(FileManager.IMAGE_CACHE_DIR + m_cachaName);
			bs = new byte[is.available()];
			is.read(bs);
			is.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			bs = loadRemoteImage();
		}

		return bs;
	}

	/**
	 * A memory hit shows the cached bitmap and returns true. If the referent was cleared, the key
	 * is removed so later calls skip it. False tells the caller to load the image another way.
	 */
	public boolean setSoftRefImage()
	{
		if (m_url != null && cacheKey.containsKey(m_url))
		{
			BitmapSoftReference bsrf = cacheKey.get(m_url);
			if (bsrf != null)
			{
				Bitmap bitmap = bsrf.get();
				// 若bitmap因为内存不足已被回收，get方法返回空
				if (bitmap != null)
				{
					m_view.setImageBitmap(bitmap);
					return true;
				}
				else
				{
					// 清理此时的key
					cacheKey.remove(m_url);
				}
			}
		}
		return false;
	}

	/**
	 * Runs on the caller's thread and may hit the network. m_cacheData is kept after the first
	 * load. Null data or bytes that do not decode show the default icon.
	 */
	public void syncLoadImage()
	{
		// Without cached bytes, getCacheFile reads the file or downloads it.
		if(m_cacheData == null)
			m_cacheData = getCacheFile();
		try
		{
			// decodeByteArray returns null for bytes it cannot decode, which leaves a reference
			// whose get() is null. A null m_cacheData throws on .length and goes to the catch.
			BitmapSoftReference srf = new BitmapSoftReference(BitmapFactory.decodeByteArray(m_cacheData, 0, m_cacheData.length), rfq, m_url);
			// Stored even when the bitmap is null; setSoftRefImage later removes such an entry.
			cacheKey.put(m_url, srf);
			if (srf.get() != null)
				m_view.setImageBitmap(srf.get());
			else
				m_view.setImageResource(R.drawable.default_app_icon);

		}
		catch (Exception e)
		{
			e.printStackTrace();
			m_view.setImageResource(R.drawable.default_app_icon);
		}

	}

	/**
	 * Uses the cached file if present, otherwise downloads it. A non-200 response is not written
	 * to disk and returns null.
	 */
	@Override
	protected byte[] doInBackground(String... arg0)
	{
		// Runs on the AsyncTask worker thread. Its arguments are ignored; the URL and cache name
		// come from setUrl.
		byte[] bs = null;
		try
		{
			File fc = new File(FileManager.IMAGE_CACHE_DIR + m_cachaName);
			if (!fc.exists())
			{

				try
				{
					m_invoke.connect();
					m_invoke.invoke();
					m_invoke.close();

					if (m_invoke.getHttpCode() == 200)
					{
						fc.createNewFile();
						FileOutputStream is = new FileOutputStream(FileManager.IMAGE_CACHE_DIR + m_cachaName);
						is.write(m_invoke.getResponseData());
						is.flush();
						is.close();

						bs = m_invoke.getResponseData();
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

			}
			else
			{
				// getCacheFile downloads again if reading the existing file throws.
				bs = getCacheFile();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return bs;
	}

	/**
	 * Runs on the UI thread after doInBackground. The decoded bitmap is shown but not put in
	 * cacheKey, so only syncLoadImage fills the memory cache.
	 */
	@Override
	protected void onPostExecute(byte[] result)
	{
		super.onPostExecute(result);
		if (result != null)
			// 判断是否图片请求成功，如果成功，加载请求成功的图标；失败，采用默认图标
			try
			{
				Bitmap bitmap = BitmapFactory.decodeByteArray(result, 0, result.length);
				if (bitmap != null)
					m_view.setImageBitmap(bitmap);
				else
					m_view.setImageResource(R.drawable.default_app_icon);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				m_view.setImageResource(R.drawable.default_app_icon);
			}
		else
			m_view.setImageResource(R.drawable.default_app_icon);
	}

	/** Bitmap的软引用 */
	class BitmapSoftReference extends SoftReference<Bitmap>
	{
		/**
		 * The URL under which this reference is stored in cacheKey.
		 */
		private String tag;

		/**
		 * 
		 * @param b
		 * @param r
		 * @param tag
		 *            清理key所用
		 */
		public BitmapSoftReference(Bitmap b, ReferenceQueue<Bitmap> r, String tag)
		{
			super(b, r);
			this.tag = tag;
		}

		public String getTag()
		{
			return this.tag;
		}
	}

}
