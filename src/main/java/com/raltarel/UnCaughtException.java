package com.raltarel;

import android.content.Context;
import android.os.Process;
import android.util.Log;

/**
 * App-wide handler for uncaught exceptions, installed by BaseActivity.onCreate. It logs the
 * exception with its stack trace under the app name, then ends the app's process.
 */
public class UnCaughtException implements Thread.UncaughtExceptionHandler {

	private final Context context;
	private final String appName;

	public UnCaughtException(Context context, String appName) {
		this.context = context;
		this.appName = appName;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e(appName, "Uncaught exception in " + context.getClass().getSimpleName()
				+ " on thread " + thread.getName(), ex);
		Process.killProcess(Process.myPid());
	}
}
