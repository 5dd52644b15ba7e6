package com.renvanex.platform.util;

/**
 * 一个下载：地址、保存的文件和已下载的字节数
 */
public class DownloadFile {

	public String url;

	public String filePath;

	/**
	 * Reset to zero at each start and raised after every chunk while the worker thread runs.
	 */
	public long downedSize;
}
