package com.seldenia.wcity.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 图片缓存文件的读写
 */
public class ImageUtil {

	/** 读取缓存图片，文件不存在或不能解码时返回null */
	public static Bitmap getImage(String path) {
		if (!new File(path).exists()) {
			return null;
		}
		return BitmapFactory.decodeFile(path);
	}

	/** 以PNG保存图片 */
	public static void saveImage(String path, Bitmap image) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.PNG, 100, bos);
		File file = new File(path);
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		FileOutputStream os = new FileOutputStream(file);
		try {
			os.write(bos.toByteArray());
		} finally {
			os.close();
		}
	}
}
