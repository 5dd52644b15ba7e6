package com.renvanex.platform.executor;

import java.io.File;

/**
 * 执行器补丁包的信息：包尾记录的 name|nativer|version，以及文件的位置
 */
public class ExecutorInfo {

	public String name;

	public String nativer;

	public long version;

	public String fileName;

	public String suffix;

	public String updateUrl;

	public String savePath;

	/** savePath 所指的文件已存在（下载时 savePath 为文件的完整路径） */
	public boolean fileExists() {
		return savePath != null && new File(savePath).isFile();
	}

	/**
	 * Format is name|nativer|version, then savePath and fileName separated by spaces.
	 */
	@Override
	public String toString() {
		return name + "|" + nativer + "|" + version + " " + savePath + " " + fileName;
	}
}
