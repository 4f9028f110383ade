package com.talmeria.main;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

/**
 * Last stop for uncaught exceptions: logs the crash, writes it to files/crash/ of the app,
 * then hands it on to the handler that was installed before (the system one ends the app).
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "CrashHandler";
	/** Directory under the app's files dir that holds the crash reports. */
	public static final String CRASH_DIR = "crash";

	private static CrashHandler instance;

	private Context mContext;
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private CrashHandler() {
	}

	public static synchronized CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	/** Installs this handler as the default one, keeping the previous handler to hand on to. */
	public void init(Context context) {
		mContext = context == null ? null : context.getApplicationContext() != null ? context
				.getApplicationContext() : context;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		if (current != this) {
			mDefaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			String report = buildReport(thread, ex);
			Log.e(TAG, report);
			saveReport(report);
		} catch (Throwable t) {
			// never let the report itself hide the crash
			Log.e(TAG, "crash report failed", t);
		}
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		} else {
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(10);
		}
	}

	private String buildReport(Thread thread, Throwable ex) {
		StringBuilder sb = new StringBuilder();
		sb.append("time=")
				.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
						.format(new Date())).append('\n');
		sb.append("thread=").append(thread == null ? "?" : thread.getName()).append('\n');
		if (mContext != null) {
			try {
				PackageInfo pi = mContext.getPackageManager().getPackageInfo(
						mContext.getPackageName(), 0);
				sb.append("package=").append(pi.packageName).append('\n');
				sb.append("versionName=").append(pi.versionName).append('\n');
				sb.append("versionCode=").append(pi.versionCode).append('\n');
			} catch (PackageManager.NameNotFoundException e) {
				sb.append("package=").append(mContext.getPackageName()).append('\n');
			}
		}
		sb.append("model=").append(Build.MODEL).append('\n');
		sb.append("sdk=").append(Build.VERSION.SDK_INT).append('\n');
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		if (ex != null) {
			ex.printStackTrace(pw);
		}
		pw.flush();
		sb.append(sw.toString());
		return sb.toString();
	}

	/** Writes the report to files/crash/crash-<time>.log; returns the file or null. */
	private File saveReport(String report) {
		if (mContext == null) {
			return null;
		}
		File dir = new File(mContext.getFilesDir(), CRASH_DIR);
		if (!dir.exists() && !dir.mkdirs()) {
			return null;
		}
		String name = "crash-"
				+ new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new Date())
				+ "-" + System.currentTimeMillis() % 1000 + ".log";
		File file = new File(dir, name);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			out.write(report.getBytes("UTF-8"));
			return file;
		} catch (IOException e) {
			Log.e(TAG, "cannot write " + file, e);
			return null;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					// ignore
				}
			}
		}
	}
}
