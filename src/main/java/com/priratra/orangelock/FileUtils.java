package com.priratra.orangelock;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Reads and writes the small text files under orange/orangelock as UTF-8.
 */
public class FileUtils {

	/**
	 * Returns the whole text of the file, or "" when it is missing or cannot be read.
	 */
	public static String readFromFile(String path) {
		File file = new File(path);
		if (!file.exists())
			return "";
		try {
			return new String(SelectPictureActivity.readStream(new FileInputStream(file)), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			// A read or decoding failure returns "" the same as a missing file, so callers cannot
			// tell the two apart.
			return "";
		}
	}

	/**
	 * Replaces the file's text with content, creating the file when it is missing.
	 */
	public static void write2File(String path, String content) {
		try {
			// Opening the stream truncates an existing file. A failed write is only printed, so
			// the caller never learns of it.
			FileOutputStream out = new FileOutputStream(path);
			out.write(content.getBytes("UTF-8"));
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
