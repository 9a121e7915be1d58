/*
 * Keeps a process-wide exit flag in a static field that any code can set or read. onCreate only
 * does the default setup.
 */
package com.caldeto.jssilentcamera;

import android.app.Application;

public class MyApplication extends Application {

	private static boolean exitRequested = false;
	
	public static void setExitRequested(boolean exitRequested) {
		MyApplication.exitRequested = exitRequested;
	}
	
	public static boolean isExitRequested() {
		return exitRequested;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
}
