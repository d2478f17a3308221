/*
 * Singleton handler for uncaught exceptions. init stores the Context, keeps the previous default
 * handler and installs this one. On a crash it writes the time, device, thread name and stack
 * trace to a timestamped file under files/crash. It then passes the exception to the saved handler
 * so the usual termination still follows.
 */
package com.galbetra.app.taxi.utils.exception;

import android.content.Context;
import android.os.Build;

import com.galbetra.app.taxi.utils.Utils;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

/**
 * 未捕获异常处理器：把错误报告写到 files/crash/，再交给原来的处理器。
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static CrashHandler instance = new CrashHandler();
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	private Context mContext;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return instance;
	}

	public void init(Context context) {
		mContext = context;
		Thread.UncaughtExceptionHandler h = Thread.getDefaultUncaughtExceptionHandler();
		// 重复 init 时不把自己当成原来的处理器
		if (h != this) {
			mDefaultHandler = h;
		}
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		String time = Utils.getLocFullTime();
		try {
			File dir = new File(mContext.getFilesDir(), "crash");
			dir.mkdirs();
			// Names carry the time to the second, so two crashes within the same second write to
			// the same file, and FileWriter overwrites it.
			PrintWriter pw = new PrintWriter(new FileWriter(new File(dir, "crash-" + time + ".log")));
			pw.println("time=" + time);
			pw.println("brand=" + Build.BRAND + " model=" + Build.MODEL + " sdk=" + Build.VERSION.SDK_INT);
			pw.println("thread=" + thread.getName());
			// The stack trace includes the chain of causes.
			ex.printStackTrace(pw);
			pw.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// With no saved handler, this method returns after writing the report and nothing else
		// here reacts to the exception.
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
