/*
 * Shows the crash toast from a new thread that prepares its own Looper, since a toast needs one;
 * loop then keeps that thread running.
 */
package com.teltetra.utils;

import android.os.Looper;
import android.widget.Toast;

/**
 * 程序崩溃时在自己的Looper上提示用户
 */
final class CrashLogThread extends Thread {
	private CrashUtils crashUtils;

	CrashLogThread(CrashUtils crashUtils) {
		this.crashUtils = crashUtils;
	}

	@Override
	public final void run() {
		Looper.prepare();
		Toast.makeText(crashUtils.context, "很抱歉，程序出现异常，即将退出", Toast.LENGTH_LONG).show();
		Looper.loop();
	}
}
