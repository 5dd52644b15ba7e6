/*
 * Reads executor metadata from the last 200 bytes of a file or stream. It strips asterisks, passes
 * the rest through SecurityUtil.mixDecrypt, and splits the result on "|" into name, nativer and
 * version. The File and InputStream overloads delegate to the DataInputStream one, which closes
 * the stream; any failure returns null.
 */
package com.renvanex.platform.executor;

import com.renvanex.datafun.util.SecurityUtil;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ExecutorVerifier {
	private static final int LENGTH_COMMENT = 200;
	private static final String CHARACTER_NULL = "*";

	// Reads the encrypted trailer in the last bytes of the stream: name|nativer|version
	public static ExecutorInfo verify(DataInputStream source) {
		ExecutorInfo executorInfo = null;
		try {
			int available = source.available();
			// Reaches the final 200 bytes by skipping available() minus 200, which relies on
			// available() reporting every remaining byte.
			source.skip(available - LENGTH_COMMENT);

			byte[] rawByte = new byte[LENGTH_COMMENT];
			source.read(rawByte);
			source.close();

			String rawString = new String(rawByte);

			if (rawString == null || rawString.length() == 0) {
				executorInfo = null;
			} else {
				String infoStr = SecurityUtil.mixDecrypt(rawString.replace(CHARACTER_NULL, ""));

				String[] infos = infoStr.split("\\|");
				// Fewer than three fields leaves null, and extra fields are ignored. A non-numeric
				// version throws, is caught, and also yields null.
				if(infos.length >= 3) {
					executorInfo = new ExecutorInfo();
					executorInfo.name = infos[0];
					executorInfo.nativer = infos[1];
					executorInfo.version = Integer.parseInt(infos[2]);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				source.close();
			} catch (IOException ignored) {
			}
		}
		
		return executorInfo;
	}
	
	public static ExecutorInfo verify(File executorFile) {
		ExecutorInfo executorInfo = null;
		try {
			// A missing file raises FileNotFoundException, an IOException, so it yields null.
			executorInfo = verify(new FileInputStream(executorFile));
		} catch (IOException e) {
			e.printStackTrace();
			executorInfo = null;
		}

		return executorInfo;
	}
	
	public static ExecutorInfo verify(InputStream source) {
		return verify(new DataInputStream(source));
	}

}
