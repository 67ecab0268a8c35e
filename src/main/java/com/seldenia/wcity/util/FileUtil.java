package com.seldenia.wcity.util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import android.os.Environment;

import com.seldenia.wcity.ui.adapter.ExpandTreeListAdapter.ExpandTreeListNode;

/**
 * 文件操作工具
 */
public class FileUtil {

	private static FileUtil sInstance;

	public static synchronized FileUtil getInstance() {
		if (sInstance == null) {
			sInstance = new FileUtil();
		}
		return sInstance;
	}

	/** SD卡是否已挂载 */
	public static boolean checkSdcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** 删除文件，存在却删不掉时抛出IOException */
	public void deleteFile(String path) throws IOException {
		File file = new File(path);
		if (file.exists() && !file.delete()) {
			throw new IOException("cannot delete " + path);
		}
	}

	/** 列出path下的子目录（不含隐藏目录），作为parent下一层的节点 */
	public static ArrayList<ExpandTreeListNode> list(String path, ExpandTreeListNode parent, int level) {
		ArrayList<ExpandTreeListNode> nodes = new ArrayList<ExpandTreeListNode>();
		File[] files = new File(path).listFiles();
		if (files == null) {
			return nodes;
		}
		Arrays.sort(files);
		for (int i = 0; i < files.length; i++) {
			if (files[i].isDirectory() && !files[i].isHidden()) {
				nodes.add(new ExpandTreeListNode(files[i], parent, null, level + 1));
			}
		}
		return nodes;
	}
}
