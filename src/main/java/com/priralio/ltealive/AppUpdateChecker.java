/*
 * Checks in the background whether a newer app version is published and, if so, broadcasts how big
 * the gap is. start() launches a MainThread that first sends a one-off statistics request built
 * from the MAC address given to setMacAddress. It then polls a fixed service URL for up to five
 * seconds until it reads a non-empty reply. The reply's JSON carries a server version string that
 * compareVersion checks against the installed package's versionName, and sendResult2 turns the
 * outcome into a broadcast. openMarket is a separate static helper that opens the store page for a
 * given app id.
 */
package com.priralio.ltealive;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.priralio.ltealive.util.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One checker holds at most one MainThread at a time; the app id, MAC address and parsed current
 * version fields live here and are read by that thread.
 */
public class AppUpdateChecker {
	private String requestUrl = null;
	private Context context = null;
	private int appId = 0;
	private String macAddress;
	private final static int CONNECTION_TIMEOUT = 2000;
	/**
	 * Equal to MAX_TIMEOUT (5000 ms), so a single read may use the whole polling window; a
	 * compile-time constant, so the forward reference is allowed.
	 */
	private final static int READ_TIMEOUT = AppUpdateChecker.MAX_TIMEOUT;


	//Sleep Interval
	private final static int SLEEP_TIMEOUT = 100;
	//Exit Thread Interval
	private final static int MAX_TIMEOUT = 5000;


	/**
	 * Eight characters: versions must be two-digit fields at offsets 0, 3 and 6, as in 01.02.03.
	 */
	private final static int VER_LENGTH = "01.00.00".length();
	//For Ltealive app.
	public final static int APPID_DS_SOURCE = 2;
	public final static int APPID_ONETOUCH = 3;
	//Current App Version
	private int phaseVersion = 0;
	private int majorVersion = 0;
	private int minorVersion = 0;

	private MainThread mainThread = null;

	public AppUpdateChecker(Context con, int appId)
	{
		this.context = con;
		this.appId = appId;
		// The JSON query sits inside the request parameter; with no format arguments,
		// String.format returns the text unchanged.
		this.requestUrl = String.format("http://api.example/fa_api/service?request={\"ParamSet\":{\"SERVICE_ID\":\"Service.OtherPolicy\",\"AUTH_ID\":\"YOUR_AUTH_ID\",\"AUTH_KEY\":\"YOUR_AUTH_KEY\",\"UP_TEXT\":\"df\"}}");

	}

	public void start()
	{
		Logger.d(Logger.TAG, "start() call");

		// requestUrl is always set by the constructor, so in practice this guards a null context.
		if(this.context == null || this.requestUrl == null)
		{
			Logger.d(Logger.TAG, "input param is null!!");
			return;
		}

		// Stopping first keeps a single checker thread alive; stop() blocks until the old thread
		// has finished.
		if(mainThread != null)
		{
			stop();
		}
		mainThread = new MainThread(this.context, this.requestUrl);
		mainThread.start();

		Logger.d(Logger.TAG, "start() end");
	}

	public void stop()
	{
		Logger.d(Logger.TAG, "stop() call");
		if(mainThread != null)
		{
			mainThread.forceStop();
		}

		// Cleared even when the thread had already ended, so the next start() always builds a
		// fresh thread, since a Thread cannot be started twice.
		mainThread = null;

		Logger.d(Logger.TAG, "stop() end");
	}

	private class MainThread extends Thread
	{
		private boolean running = false;
		private String url = null;
		private URLConnection connection = null;
		private Context context = null;

		public MainThread (Context context, String url)
		{
			this.context = context;
			setUrl(url);
		}

		private void setUrl(String url)
		{
			this.url = new String(url);
		}

		private void connect()
		{
			Logger.d(Logger.TAG, "connect");
			try
			{
				URL url = new URL(this.url);
				this.connection = url.openConnection();
				this.connection.setConnectTimeout(CONNECTION_TIMEOUT);
				this.connection.setReadTimeout(READ_TIMEOUT);
		        // These properties are process-wide defaults, unlike the per-connection timeouts
		        // set just above.
		        System.setProperty("sun.net.client.defaultConnectTimeout", "10000");
		        System.setProperty("sun.net.client.defaultReadTimeout", "50000");
			}
			catch (MalformedURLException e1)
			{
				e1.printStackTrace();
			}
			catch (IOException e2)
			{
				e2.printStackTrace();
			}
		}

		private String readContents()
		{
	        StringBuffer contents = new StringBuffer();
			BufferedReader reader = null;
			try
			{
				reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));

				String line = null;
		        while((line = reader.readLine()) != null)
		        {
		    		Logger.i(Logger.TAG, "line : %s"+line);
		        	contents.append(line);
		        }
				reader.close();
			}
			catch(IOException e)
			{
				Logger.e(Logger.levelMedium, "read contents fail!!");
			}

			if(contents.capacity() > 0)
			{
				return contents.toString();
			}

			return null;
		}

		private int compareVersion(String invirtual_new_version)
		{
			Logger.d(Logger.TAG, "parseVersion : %s"+invirtual_new_version);
			String curVersion = null;
			try
			{
				PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
				curVersion = info.versionName;
				Logger.d(Logger.TAG, "current apk version : %s"+curVersion);

			}
			catch (PackageManager.NameNotFoundException e)
			{
				e.printStackTrace();
			}

			if(invirtual_new_version == null)
			{
				Logger.e(Logger.levelMedium, "invalid version!!");
				return -1;
			}

			// Only APPID_DS_SOURCE passes; any other id reports -1 before the reply is parsed.
			if( (appId != APPID_DS_SOURCE ) )
			{
				Logger.e(Logger.levelMedium, "invalid mAppId!! (mAppId : %d)"+appId);
				return -1;
			}

			if(curVersion == null)
			{
				Logger.e(Logger.levelMedium, "invalid curVersion!!");
				return -1;
			}

			if(curVersion.length() != VER_LENGTH)
			{
				Logger.e(Logger.TAG, "invalid curVersion length!! (len : %d)" +curVersion.length());
				return -1;
			}

			// For a versionName of 01.02.03 this gives phase 1, major 2 and minor 3.
			phaseVersion = Integer.valueOf(curVersion.substring(0, 2));
			majorVersion = Integer.valueOf(curVersion.substring(3, 5));
			minorVersion = Integer.valueOf(curVersion.substring(6, 8));

			try
			{
				String serverVersion;
				JSONObject jsonObject = new JSONObject(invirtual_new_version);
				JSONObject jsonObject1 = jsonObject.getJSONObject("ParamSet");
				String text = jsonObject1.getString("OTHER_MSG");
				// OTHER_MSG is read as key=value pairs joined by '&'; for a=01.00.00&b=01.02.05
				// the DS source takes the second pair's value, 01.02.05.
				String[] arrText = text.split("&");

				if(appId == APPID_DS_SOURCE)
				{
					serverVersion = arrText[1].split("=")[1];
				}
				else
				{
					serverVersion = arrText[0].split("=")[1];
				}
				if(serverVersion.length() != VER_LENGTH)
				{
					Logger.e(Logger.levelMedium, "server version length is wrong!! (len : %d)"+serverVersion.length());
					return -1;
				}

				int ver1 = Integer.valueOf(serverVersion.substring(0, 2));
				int ver2 = Integer.valueOf(serverVersion.substring(3, 5));
				int ver3 = Integer.valueOf(serverVersion.substring(6, 8));

				Logger.i(Logger.TAG, "current ver : %02d.%02d.%02d"+phaseVersion+majorVersion+minorVersion);
				Logger.i(Logger.TAG, "server ver : %02d.%02d.%02d"+ver1+ver2+ver3);

				// Fields are compared from phase down to minor and the first differing field
				// decides; a newer local field returns 0. With 01.02.03 against 01.02.05 the
				// result is 1.
				if(phaseVersion > ver1)
				{
					// DO Nothing
					return 0;
				}
				else if(phaseVersion < ver1)
				{
					Logger.i(Logger.TAG, "different Phase version!!");
					return 3;//Phase Version Different
				}

				if(majorVersion > ver2)
				{
					// DO Nothing
					return 0;
				}
				else if(majorVersion < ver2)
				{
					Logger.i(Logger.TAG, "different Major version!!");
					return 2;//Major Version Different
				}

				if(minorVersion > ver3)
				{// DO Nothing
					return 0;
				}
				else if(minorVersion < ver3)
				{
					Logger.i(Logger.TAG, "different Minor version!!");
					return 1;//Minor Version Different
				}
			}
			catch (JSONException e)
			{
				Logger.e(Logger.levelMedium, "json exception!! %s"+e.toString());
				return 0;
			}
			catch(Exception e)
			{
				Logger.e(Logger.levelMedium, "unknown exception!! %s"+e.toString());
				return 0;
			}

			return 0;
		}

		private void sendResult2(int ret)
		{
			Logger.d(Logger.TAG, "sendResult() call : "+ret);
			if(context == null)
			{
				Logger.e(Logger.levelMedium, "context is null!!");
				return;
			}

			// Negative means the check could not run, 0 means up to date, and 1 to 3 name the
			// field that is behind.
			if(ret < 0)
			{
				Logger.e(Logger.levelMedium, "version check fail!!");
			}
			else if(ret == 0)
			{
				/* 에러 메시지 출력 하지 않음. 정상 동작입니다. */
				Logger.d(Logger.TAG, "The new version does not exist.");
			}
			else
			{
				Intent intent = new Intent("com.priralio.ltealive.LaunchActivity.br.update");
				// Receivers get 3, 2 or 1 for a phase, major or minor gap.
				intent.putExtra("action_type", ret);
				context.sendBroadcast(intent);
			}
		}

		public void setRunning(boolean running)
		{
			this.running = running;
		}

		public boolean isRunning()
		{
			return this.running;
        }

		/**
		 * Does nothing if run() has not yet set the flag or has already cleared it. Otherwise
		 * join() blocks the caller until run() returns, including the version comparison and any
		 * broadcast.
		 */
		public void forceStop()
		{
			if(isRunning())
			{
				setRunning(false);
				this.interrupt();
				try
				{
					this.join();
				}
				catch (InterruptedException e)
				{
					Logger.e(Logger.levelMedium, "interrupted...");
				}
			}
		}

		@Override
		public void run()
		{
			super.run();

            // The deadline is fixed before the statistics request, so that request's time counts
            // against the five-second window.
            long threadExitTime = System.currentTimeMillis() + MAX_TIMEOUT;
    		String result = null;

    		setRunning(true);

            try
    		{

    			// Turns a colon-separated address such as 00:1A:2B:3C:4D:5E into 001A.2B3C.4D5E.
    			// If setMacAddress was never called the field is null, and the exception is caught
    			// below, so polling still runs.
    			String mac = macAddress.substring(0, 2) + macAddress.substring(3, 5) + "."+ macAddress.substring(6, 8) +macAddress.substring(9, 11) + "."+ macAddress.substring(12, 14) +macAddress.substring(15, 17);
    			Logger.d(3, "MacAddress : " + mac + " MAC :" + macAddress);
    			URL monitorUrl = new URL("http://stats.example/stat.tiff?gbn=24&seq=family_live&sid=" + mac);
    			monitorUrl.openStream();
    		}
    		catch (MalformedURLException e)
    		{
    			e.printStackTrace();
    		}
    		catch (Exception e)
            {
    		    e.printStackTrace();
            }

			// The loop ends on stop(), on the deadline or on the first non-empty reply, retrying
			// every SLEEP_TIMEOUT ms otherwise.
			while(true)
			{
				if(isRunning() == false)
				{
					break;
				}

				if(threadExitTime <= System.currentTimeMillis())
				{
					break;
				}

				connect();
				result = readContents();
				if(result != null)
				{
					if(result.length() > 0)
					{
						break;
					}
				}

				try
				{
					Thread.sleep(SLEEP_TIMEOUT);
				}
				catch (InterruptedException e)
				{
					// An interrupt from forceStop lands here; the loop then sees running as false
					// and leaves.
					Logger.d(Logger.levelMedium, "escape thread!!");
				}
			}

			setRunning(false);

			// If the deadline passed without a reply, result is null and the check reports -1.
			sendResult2(compareVersion(result));
		}
	}

	public void setMacAddress(String macAddress)
	{
		Logger.d(3, "setMacAddress : " + macAddress);
		// A null or wrongly sized address is replaced by a fixed 17-character placeholder, so the
		// fixed offsets sliced in run() stay in range.
		if(macAddress == null)
		{
			macAddress = "00:00:00:00:00:00";
			Logger.e(Logger.levelMedium, "macaddress is null!! (mac addr force set : %s)" + "00:00:00:00:00:00");
		}
		else if(macAddress != null)
		{
			if(macAddress.length() != 17)
			{
				macAddress = "00:00:00:00:00:00";
				Logger.e(Logger.levelMedium, "macaddress is null!! (mac addr force set : %s)" + "00:00:00:00:00:00");
			}
		}
		AppUpdateChecker.this.macAddress = macAddress;
	}

	/**
	 * Tries the store app's market link first and falls back to the web store page if no activity
	 * can handle it.
	 */
	public static void openMarket(Context ct, int type)
	{
		String url = null;




		switch(type)
		{
		case AppUpdateChecker.APPID_DS_SOURCE:
			url = String.format("market://details?id=com.priralio.ltealive");
			break;
		case AppUpdateChecker.APPID_ONETOUCH:
			url = String.format("market://details?id=com.priralio.onetouchapp");
			break;
		default:
			// An unknown type leaves url null, so nothing is launched.
			break;
		}

		if(url != null)
		{
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
							Intent.FLAG_ACTIVITY_NEW_TASK |
							Intent.FLAG_ACTIVITY_CLEAR_TOP);
			if(ct != null)
			{
				try
				{
					ct.startActivity(intent);
				}
				catch (ActivityNotFoundException e)
				{
					Logger.e(3, "Error : " + e.getStackTrace());

					// url was only non-null for the two known ids, so this switch always sets the
					// web address.
					switch(type)
					{
					case AppUpdateChecker.APPID_DS_SOURCE:
						url = String.format("https://play.google.com/store/apps/details?id=com.priralio.ltealive");
						break;
					case AppUpdateChecker.APPID_ONETOUCH:
						url = String.format("https://play.google.com/store/apps/details?id=com.priralio.onetouchapp");
						break;
					default:
						break;
					}

					Intent intentExcept = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					intentExcept.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|
									Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

					ct.startActivity(intentExcept);
				}

			}
			else
			{
				Logger.e(Logger.levelMedium, "context is null!!");
			}
		}
	}
}
