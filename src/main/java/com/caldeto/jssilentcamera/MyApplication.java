package com.caldeto.jssilentcamera;

import android.app.Application;

public class MyApplication extends Application {

	/**
	 * Static, so it lives as long as the process and reads false after a restart.
	 */
	private static boolean enabled = false;
	
	public static void setEnabled(boolean enabled) {
		MyApplication.enabled = enabled;
	}
	
	public static boolean isEnabled() {
		return enabled;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
}
