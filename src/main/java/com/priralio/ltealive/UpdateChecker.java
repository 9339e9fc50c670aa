/*
 * Turns the server's version and service-status reply into broadcasts for LaunchActivity's update
 * receiver. The constructor creates an ASManager and hands itself over through
 * setServerManagerInterface. init calls requestAPPUpdate and stamps lastRequestTime.
 * onServerResponseData then picks one or more action_type values from the reply, sends each as its
 * own broadcast, and logs 403 and 404 replies through AppErrorLogSender. gotoPlaystore is a
 * separate static helper that opens the app's store listing.
 */
package com.priralio.ltealive;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.priralio.ltealive.network.asmanager.ASManager;
import com.priralio.ltealive.network.AppErrorLogSender;
import com.priralio.ltealive.network.ServerResponseListener;
import com.priralio.ltealive.util.Logger;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class UpdateChecker implements ServerResponseListener {

	private Context context = null;
	ASManager serverManager = null;
	AppErrorLogSender errorLogSender = null;
	/**
	 * Milliseconds since the epoch; stays 0 until init runs and is passed along with each error
	 * log.
	 */
	long lastRequestTime = 0;

	public UpdateChecker(Context context) {

		this.context = context;

		if (serverManager == null) {
			serverManager = new ASManager(this.context);
			serverManager.setServerManagerInterface(this);
		}

		if (errorLogSender == null) {
			errorLogSender = new AppErrorLogSender(this.context);
		}

	}

	public void init() {
		if (serverManager != null) {
			serverManager.requestAPPUpdate();
			lastRequestTime = System.currentTimeMillis();
		}
	}
	
	/**
	 * 플레이 스토어의 앱 상세 페이지로 이동한다. 스토어 앱이 없으면 웹 페이지로 연다.
	 * 
	 * @param context
	 */
	static public void gotoPlaystore(Context context) {
		// The market URI is tried first; if no activity handles it, the catch block opens the same
		// listing as a web page.
		String url = String.format("market://details?id=com.priralio.ltealive");
		if (url != null) {
			Intent marketLaunch = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			marketLaunch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			try {
				// With a null context nothing is started, only logged, so neither the store nor
				// the web fallback opens.
				if (context != null) {
					context.startActivity(marketLaunch);
				} else {
					Logger.e(Logger.levelMedium, "context is null!!");
				}

			} catch (ActivityNotFoundException e) {
				Logger.e(3, "Error : " + e.getStackTrace());

				url = String.format("https://play.google.com/store/apps/details?id=com.priralio.ltealive");

				marketLaunch = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				marketLaunch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

				if (context != null) {
					context.startActivity(marketLaunch);
				} else {
					Logger.e(Logger.levelMedium, "context is null!!");
				}
			}

		}
	}
	
	@Override
	public void onServerResponseData(int command, String serverData) {

		Logger.d(Logger.levelDebug, "command : " + command + " serverData : " + serverData);

		// A null reply counts as a communication failure and is reported as action_type 7.
		if (serverData == null) {
			Logger.d(3, "서버통신오류");

			Intent intent = new Intent("com.priralio.ltealive.LaunchActivity.br.update");
			intent.putExtra("action_type", 7);
			context.sendBroadcast(intent);
			return;
		}

		if (serverData != null) {

			// A body holding 404 or 403 as a whole number counts as unavailable; digits inside a
			// longer number, such as version 010404, do not.
			boolean notFound = serverData.matches("(?s).*\\b404\\b.*");
			// The (?s) flag lets the dot cross line breaks, so a code on any line of a multi-line
			// body is found.
			boolean forbidden = serverData.matches("(?s).*\\b403\\b.*");
			if (notFound || forbidden) {

				// When both codes appear, only the 404 log is sent.
				if (notFound && errorLogSender != null) {
					errorLogSender.sendAppErrorLog("MAS0013", "broadcast/version", lastRequestTime, "2", "404");
				} else if (forbidden && errorLogSender != null) {
					errorLogSender.sendAppErrorLog("MAS0013", "broadcast/version", lastRequestTime, "2", "403");
				}

				Logger.d(3, "서비스 이용불가");

				Intent intent = new Intent("com.priralio.ltealive.LaunchActivity.br.update");
				intent.putExtra("action_type", 4);
				context.sendBroadcast(intent);

			} else {
				String version = null;
				String active_flag = null;

				JSONParser parser = new JSONParser();
				try {
					JSONObject object = (JSONObject) parser.parse(serverData);

					String ret_code = null;
					Object obj_code = object.get("code");

					if (obj_code != null) {
						ret_code = obj_code.toString();
					}

					// A reply whose code field equals "30000004" ends handling with action_type 6
					// before result is read.
					if (ret_code != null && ret_code.equals("30000004")) {
						Intent intent = new Intent("com.priralio.ltealive.LaunchActivity.br.update");
						intent.putExtra("action_type", 6);
						context.sendBroadcast(intent);
						return;
					}

					active_flag = null;
					JSONObject obj = (JSONObject) object.get("result");

					if (obj != null) {

						Object obj_version = obj.get("version");
						if (obj_version != null) {
							version = obj_version.toString();
							Logger.d(3, "version : " + version);
						}

						Object obj_active = obj.get("active_flag");
						if (obj_active != null) {
							active_flag = obj_active.toString();
							Logger.d(3, "active_flag : " + active_flag);
						}

					}

					// A missing result or active_flag counts as available: it sends 5 and returns
					// without comparing versions. "0" sends 4 and returns. "1" sends 5 and goes on
					// to the version check. Any other value sends nothing but still reaches the
					// version check.
					if (active_flag == null) {
						Logger.d(3, "서비스 이용가능");
						Intent intent = new Intent("com.priralio.ltealive.LaunchActivity.br.update");
						intent.putExtra("action_type", 5);
						context.sendBroadcast(intent);
						return;
					} else {

						if (active_flag.equals("0")) {
							Logger.d(3, "서비스 이용불가");
							Intent intent = new Intent("com.priralio.ltealive.LaunchActivity.br.update");
							intent.putExtra("action_type", 4);
							context.sendBroadcast(intent);
							return;
						}

						if (active_flag.equals("1")) {
							Logger.d(3, "서비스 이용가능");

							Intent intent = new Intent("com.priralio.ltealive.LaunchActivity.br.update");
							intent.putExtra("action_type", 5);
							context.sendBroadcast(intent);

						}
					}

					String build_version = null;
					try {
						// If the package lookup fails, build_version stays null and the version
						// comparison is skipped.
						PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
						build_version = pInfo.versionName;
						Logger.d(Logger.levelDebug, "current apk version : " + build_version);
						// Dots are stripped so the version name compares as a whole number; for
						// example, "1.4.4" becomes 144.
						build_version = build_version.replaceAll("\\.", "");

					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}

					// 버전 업데이트 체크
					if (version != null && build_version != null) {
						// With build 144 and server "145", 144 < 145 sends action_type 2 after the
						// earlier 5. A non-numeric value throws NumberFormatException, which is
						// caught, so no update broadcast is sent.
						if ((Integer.parseInt(build_version) < Integer.parseInt(version))) {

							Logger.d(3, "업데이트 필요");

							Intent intent = new Intent("com.priralio.ltealive.LaunchActivity.br.update");
							intent.putExtra("action_type", 2);
							context.sendBroadcast(intent);
						}
					}

				} catch (ParseException e) {
					e.printStackTrace();
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}

			}

		}
	}
}
