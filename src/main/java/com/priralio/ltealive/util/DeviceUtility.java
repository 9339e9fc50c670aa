/*
 * Device helpers built on the Android framework. An instance wraps a Context and uses it to scan
 * running services for a package. Other calls read static Build fields, either to map the maker to
 * an int code or to dump build properties to the log. The static helper returns to LaunchActivity
 * from any activity without needing an instance.
 */
package com.priralio.ltealive.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.priralio.ltealive.LaunchActivity;

import java.util.List;

public class DeviceUtility {
	private static final String mTAG = "MyUtility";
	/**
	 * These are the codes returned by getManufacturer, and any maker not listed maps to -1.
	 */
	public static final int MANUFACTURER_LGE = 1;
	public static final int MANUFACTURER_SAMSUNG = 2;
	public static final int MANUFACTURER_PANTECH = 3;

	public DeviceUtility(Context context) {
		this.context = context;
	}
	
	/**
	 * Set only by the constructor, and isRunningApk returns false when it is null rather than
	 * throwing.
	 */
	private Context context = null;
	
	/**
	 * Reports whether any running service belongs to pkgName by comparing each service component's
	 * package name with exact string equality; a null name or null context logs an error and gives
	 * false.
	 */
	public boolean isRunningApk(String pkgName) {
		boolean isRunning = false;
		
		if(pkgName == null) {
			Logger.e(Logger.TAG, "pkgName is null!!");
			return false;
		}
		if(context == null) {
			Logger.e(Logger.TAG, "context is null!!");
			return false;
		}
		
		ActivityManager mamager = (ActivityManager)context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
		// At most 50 services are requested, so a matching service beyond that count is never seen
		// and the method returns false.
		List<RunningServiceInfo> lists = mamager.getRunningServices(50);

		for(int i=0;i<lists.size();i++) {
			if(lists.get(i).service.getPackageName().equals(pkgName)) {
				isRunning = true;
				break;
			}
		}
		
		return isRunning;
	}

	/**
	 * The match ignores case, so "LGE" or "Lge" both give 1 and "Samsung" gives 2, while any other
	 * maker falls through to -1.
	 */
	public int getManufacturer() {
		String deviceModel = Build.MANUFACTURER;
		if(deviceModel.equalsIgnoreCase("lge")) {
			return MANUFACTURER_LGE;
		} else if(deviceModel.equalsIgnoreCase("samsung")) {
			return MANUFACTURER_SAMSUNG;
		} else if(deviceModel.equalsIgnoreCase("pantech")) {
			return MANUFACTURER_PANTECH;
		} else {
			// unknown manufacturer
			return -1;
		}
	}
	
	public static void goToMainActivity(Activity activity) {
		Intent intent = new Intent(activity, LaunchActivity.class);
		// If LaunchActivity is already in the task, CLEAR_TOP finishes the activities above it
		// instead of stacking a second copy.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
	}
	
	/**
	 * print device info on log
	 */
	public void printDeviceInfo() {
		// show build info
		Logger.d(Logger.TAG, "======== DEVICE INFO ========");
		Logger.d(Logger.TAG, "Build.VERSION.CODENAME : " + Build.VERSION.CODENAME);
		Logger.d(Logger.TAG, "Build.VERSION.INCREMENTAL : " + Build.VERSION.INCREMENTAL);
		Logger.d(Logger.TAG, "Build.VERSION.RELEASE : " + Build.VERSION.RELEASE);
		Logger.d(Logger.TAG, "Build.VERSION.SDK_INT : " + Build.VERSION.SDK_INT);
		Logger.d(Logger.TAG, "Build.BOARD : " + Build.BOARD);
		Logger.d(Logger.TAG, "Build.BOOTLOADER : " + Build.BOOTLOADER);
		Logger.d(Logger.TAG, "Build.BRAND : " + Build.BRAND);
		Logger.d(Logger.TAG, "Build.CPU_ABI : " + Build.CPU_ABI);
		Logger.d(Logger.TAG, "Build.CPU_ABI2 : " + Build.CPU_ABI2);
		Logger.d(Logger.TAG, "Build.DEVICE : " + Build.DEVICE);
		Logger.d(Logger.TAG, "Build.DISPLAY : " + Build.DISPLAY);
		Logger.d(Logger.TAG, "Build.FINGERPRINT : " + Build.FINGERPRINT);
		Logger.d(Logger.TAG, "Build.HARDWARE : " + Build.HARDWARE);
		Logger.d(Logger.TAG, "Build.HOST : " + Build.HOST);
		Logger.d(Logger.TAG, "Build.ID : " + Build.ID);
		Logger.d(Logger.TAG, "Build.MANUFACTURER : " + Build.MANUFACTURER);
		Logger.d(Logger.TAG, "Build.MODEL : " + Build.MODEL);
		Logger.d(Logger.TAG, "Build.PRODUCT : " + Build.PRODUCT);
		// The radio value comes from getRadioVersion() at call time, although the label reads
		// Build.RADIO.
		Logger.d(Logger.TAG, "Build.RADIO : " + Build.getRadioVersion());
		Logger.d(Logger.TAG, "Build.TAGS : " + Build.TAGS);
		Logger.d(Logger.TAG, "Build.TIME : " + Build.TIME);
		Logger.d(Logger.TAG, "Build.TYPE : " + Build.TYPE);
		Logger.d(Logger.TAG, "Build.USER : " + Build.USER);
		Logger.d(Logger.TAG, "================================");
	}
}
