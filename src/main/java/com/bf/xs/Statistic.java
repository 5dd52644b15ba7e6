/*
 * Scans a directory for files whose text after the last dot is "log". Each one that renameTo
 * reports as free is read into a UTF-8 string, its length is logged, and it is renamed with
 * "Already" appended. IOExceptions are printed, and the method returns 0 in every case.
 */
package com.bf.xs;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.apache.http.util.EncodingUtils;

public class Statistic {

	public static int sendLogToUMENG(String  dirPath){
		//取得某 目录下特定文件列表
		File file;
		Log.d("", "dirPath is "+dirPath);
		try {
			file = new File(dirPath);
			if (file.isDirectory()) {
				File[] files = file.listFiles();// 取得目录下的所有文件,文件名称,包括后缀名
				Log.d("", "files.length is "+files.length);
				for (int i = files.length - 1; i >= 0; i--) {

					String _fileName = files[i].getName(); // 文件名字
					
					// With no dot, lastIndexOf gives -1, so the suffix is the whole name; a file
					// named just "log" would match.
					String _sufixName = _fileName.substring(_fileName.lastIndexOf(".") + 1); // 后缀名

					Log.d("", "文件名字 is "+_fileName+","+_sufixName);
					if (_sufixName.equals("log")) { // 日志文件
						
						boolean succ = files[i].renameTo(files[i]);  //true:文件空闲，fasle：文件被打开
						
						if (succ){   //读取文件内容
							
							FileInputStream fis = new FileInputStream(files[i]); 
							
							int length = fis.available();
							
							byte [] buffer = new byte[length];
							
							fis.read(buffer);
							
							String res = EncodingUtils.getString(buffer, "UTF-8");
							
							fis.close();

							Log.d("", "发送数据大小"+res.length());
							
							if(res.length()>1){
								Log.d("", "数据发送成功");
							}
							// For example app.log becomes app.logAlready, whose suffix no longer
							// equals "log", so later scans skip it.
							_fileName = _fileName+"Already";
							File _otherFile = new File(dirPath, _fileName);
							
							files[i].renameTo(_otherFile); // 重命名文件
						}else{
							Log.d("", "文件已经被打开 "+_fileName);
						}
					}
					
				}
			}
		} catch (  IOException e) {
			e.printStackTrace();
		}
		
		
		return 0;
	}
	
}
