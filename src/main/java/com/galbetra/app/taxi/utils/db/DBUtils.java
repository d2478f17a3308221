/*
 * Copies a bundled database stream to the app's database path once. If the file already exists,
 * the stream is only closed, so an existing database is never overwritten.
 */
package com.galbetra.app.taxi.utils.db;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class DBUtils {

	/** 数据库文件不存在时，把打包的数据库复制过去（path 按 Context.getDatabasePath 解析） */
	public static void DBCheck(Context context, String path, InputStream raw) {
		File file = context.getDatabasePath(path);
		try {
			if (!file.exists()) {
				// Creates the databases directory, which may not exist before any database has
				// been opened.
				file.getParentFile().mkdirs();
				OutputStream os = new FileOutputStream(file);
				byte[] buf = new byte[8192];
				int n;
				// Copies in 8 KB chunks until read returns -1 at the end of the stream.
				while ((n = raw.read(buf)) > 0) {
					os.write(buf, 0, n);
				}
				os.close();
			}
			raw.close();
		} catch (Exception e) {
			// Failures are printed and swallowed, so the caller cannot tell whether the copy
			// happened.
			e.printStackTrace();
		}
	}
}
