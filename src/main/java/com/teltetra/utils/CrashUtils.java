/*
 * Installs itself as the process-wide handler for uncaught exceptions, writes a crash report and
 * then ends the process. init must run first: it stores the Context and keeps the handler that was
 * in place before. On a crash, uncaughtException calls collectDeviceInfo to fill the shared
 * deviceInfo map with the app version and the Build fields. It then calls saveCrashLog, which
 * turns that map plus the stack traces into a timestamped file on external storage.
 */
package com.teltetra.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.teltetra.common.utils.DateUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * 异常信息捕获类
 */
public class CrashUtils implements Thread.UncaughtExceptionHandler {

	public static final String TAG = "CrashHandler";

	// 系统默认的UncaughtException处理类
	private Thread.UncaughtExceptionHandler defaultHandler;
	// CrashUtils实例
	private static CrashUtils instance = new CrashUtils();
	// 程序的Context对象
	Context context;
	// 用来存储设备信息和异常信息
	private Map<String, String> deviceInfo = new HashMap<String, String>();
	// 日志文件的保存路径
	private String filePath;

	/** 保证只有一个CrashUtils实例 */
	private CrashUtils() {
	}
	public static CrashUtils getInstance() {
		return instance;
	}

	public void init(Context ctx) {
		init(ctx, null);
	}

	/**
	 * The path is applied only when it is non-empty, so a path set earlier through setFilePath
	 * stays in force otherwise. The current default handler is read before this object replaces
	 * it, so it can still be reached later.
	 */
	public void init(Context ctx, String filePath) {
		if (filePath != null && !filePath.equals("")) {
			setFilePath(filePath);
		}
		context = ctx;
		// 获取系统默认的UncaughtException处理器
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		// 设置该CrashUtils为程序的默认处理器
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	/**
	 * 当UncaughtException发生时会转入该函数来处理
	 */
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// For any non-null exception, handle becomes true, so the process is ended here after the
		// report. The previous handler is reached only for a null exception.
		boolean handle = false;
		if (ex != null) {
			new CrashLogThread(this).start();
			handle = true;
			collectDeviceInfo(context);
			saveCrashLog(ex);
		}

		if (!handle && defaultHandler != null) {
			// 系统默认的异常处理（默认情况下，系统会终止当前的异常程序）
			defaultHandler.uncaughtException(thread, ex);
		} else {
			try {
				// Waits three seconds, then ends the process through both killProcess and
				// System.exit(1).
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				Log.e(TAG, "error : ", e);
			}
			// 退出程序
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(1);
		}
	}

	/**
	 * 收集设备参数信息
	 * 
	 * @param context
	 */
	public void collectDeviceInfo(Context context) {
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(),
					PackageManager.GET_ACTIVITIES);
			if (pi != null) {
				// A missing version name is stored as the text "null", so this entry never holds a
				// null value.
				String versionName = pi.versionName == null ? "null"
						: pi.versionName;
				String versionCode = pi.versionCode + "";
				deviceInfo.put("versionName", versionName);
				deviceInfo.put("versionCode", versionCode);
			}
		} catch (NameNotFoundException e) {
			Log.e(TAG, "an error occured when collect package info", e);
		}
		// 搜集机身系统信息
		Field[] fields = Build.class.getDeclaredFields();
		// Each static field of Build is read by reflection and stored under its name. The
		// per-field catch means one failing field, for example one whose value is null and throws
		// on toString, does not stop the rest.
		for (Field field : fields) {
			try {
				field.setAccessible(true);
				deviceInfo.put(field.getName(), field.get(null).toString());
				Log.d(TAG, field.getName() + " : " + field.get(null));
			} catch (Exception e) {
				Log.e(TAG, "an error occured when collect crash info", e);
			}
		}

	}

	/**
	 * 保存错误信息到文件中
	 * 
	 * @param ex
	 * @return 返回文件名称
	 */
	private String saveCrashLog(Throwable ex) {

		// Report layout: one key=value line per deviceInfo entry in HashMap order, then the trace
		// of ex, followed by a trace of each cause in turn.
		StringBuffer sb = new StringBuffer();
		for (Map.Entry<String, String> entry : deviceInfo.entrySet()) {
			sb.append(entry.getKey() + "=" + entry.getValue() + "\n");
		}

		StringWriter writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		ex.printStackTrace(printWriter);
		Throwable cause = ex.getCause();
		// 循环着把所有的异常信息写入writer中
		while (cause != null) {
			cause.printStackTrace(printWriter);
			cause = cause.getCause();
		}
		printWriter.close();
		String result = writer.toString();
		sb.append(result);
		try {
			// 保存文件
			long timestamp = System.currentTimeMillis();
			String time = DateUtils.getCurrentTimeString("yyyy-MM-dd-HH-mm-ss");
			// Names look like crash-<yyyy-MM-dd-HH-mm-ss>-<epoch millis>.log; the millisecond part
			// keeps two crashes in the same second apart.
			String fileName = "crash-" + time + "-" + timestamp + ".log";
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				String path = Environment.getExternalStorageDirectory()
						+ File.separator + "crash/";
				// A custom filePath replaces the default folder and is joined to fileName with no
				// separator, so it must end with one.
				if (this.filePath != null && !this.filePath.equals("")) {
					path = this.filePath;
				}
				File dir = new File(path);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				FileOutputStream fos = new FileOutputStream(path + fileName);
				try {
					fos.write(sb.toString().getBytes());
				} finally {
					fos.close();
				}
			}
			// The name is returned even when storage is not mounted and nothing was written; null
			// comes back only after a caught write error.
			return fileName;
		} catch (Exception e) {
			Log.e(TAG, "an error occured while writing file...", e);
		}
		return null;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

}
