/*
 * Shows transient messages as custom-view toasts and as a popup activity. The toast paths
 * (runToast, runDialog, runProgress) each inflate a layout, try a system font and cancel whatever
 * is on screen through killToast. They then build a ToastEx on the application context and show
 * it. When its duration is neither the 2000 ms nor the 3500 ms length, a MainThread re-shows it
 * every 250 ms until it expires or is stopped. runPopup instead packs text and button labels into
 * an Intent for ToastPopupActivity and sends it through a PendingIntent.
 */
package com.priralio.ltealive.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priralio.ltealive.R;
import com.priralio.ltealive.util.Logger;

public class ToastMgr {

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}

	/**
	 * Length codes taken by the run methods: 0 and 1 map to the 2000 ms and 3500 ms lengths in
	 * ToastEx, -1 keeps the toast up until killToast, and any other value is read as milliseconds.
	 */
	public final static int LENGTH_SHORT = 0;
	public final static int LENGTH_LONG = 1;
	public final static int LENGTH_INFINITE = -1;
	private final static String mTAG = "ToastMgr";

	/**
	 * Put into the popup Intent as the request action when the caller passes no action of its own.
	 */
	public final static String ACTION_NAME_ACK = "com.priralio.ltealive.ui.ToastMgr";
	public final static String ACTION_NAME_REQ = "action";
	public final static String ACTION_KEY_CALLER_ID = "toast_id";
	public final static String ACTION_KEY_TITLE = "toast_title";
	public final static String ACTION_KEY_MESSAGE = "toast_message";
	public final static String ACTION_KEY_BTN_NAME = "btn_name";
	public final static String ACTION_KEY_RESULT = "result";

	public final static int ACTION_VALUE_RESULT_TIMEOUT = 0;
	public final static int ACTION_VALUE_RESULT_BTN_1 = 1;
	public final static int ACTION_VALUE_RESULT_BTN_2 = 2;
	public final static int ACTION_VALUE_RESULT_BTN_3 = 3;

	/**
	 * Static, so killToast on any ToastMgr instance cancels the toast and refresh thread started
	 * by another instance.
	 */
	private static ToastEx currentToast = null;
	private static MainThread mainThread = null;

	/**
	 * Set only by runToast; MainThread finishes this Activity once its refresh loop ends.
	 */
	private Activity activity = null;
	
	public void runToast(Context context, int resId, int length) {
		if (context == null) {
			Logger.e(Logger.TAG, "context is null!!");
			return;
		}
		runToast(context, context.getResources().getString(resId), length);
	}

	public void runToast(Context context, String msg, int length) {
		Logger.d(Logger.TAG, "runToast");
		// A non-Activity context clears any Activity left from an earlier call, so the refresh
		// thread then finishes nothing.
		if (context instanceof Activity) {
			this.activity = (Activity) context;
		} else {
			this.activity = null;
		}

		if (msg == null) {
			Logger.e(Logger.TAG, "msg is null!!");
			return;
		}

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = View.inflate(context, R.layout.toast_view, null);
		TextView msgView = (TextView) view.findViewById(R.id.toast_msg);
		msgView.setText(msg);

		// createFromFile throws when the font file is absent; the exception is caught and the view
		// keeps its default typeface.
		try {
			Typeface font = Typeface.createFromFile("/system/fonts/YoonGothic540.ttf");
			if (font != null) {
				msgView.setTypeface(font);
			}
		} catch (Exception e1) {
			Logger.d(Logger.TAG, "not support font : YoonGothic540");
		}

		// The previous toast and its refresh thread are stopped before currentToast is replaced,
		// so at most one is on screen.
		killToast();

		currentToast = new ToastEx(context.getApplicationContext());
		currentToast.setConfig(view, msg, length);
		currentToast.run();

		// Only infinite and custom lengths start the thread; e.g. length 5000 gives durationMs
		// 5000, so the toast is re-shown until five seconds have passed.
		if (currentToast.needRefresh()) {
			mainThread = new MainThread(currentToast);
			mainThread.start();
		}
	}

	public void runDialog(Context context, int resId, int length) {
		if (context == null) {
			Logger.e(Logger.TAG, "context is null!!");
			return;
		}
		runDialog(context, -1, context.getResources().getString(resId), length);
	}

	public void runDialog(Context context, int titleResId, int messageResId, int length) {
		if (context == null) {
			Logger.e(Logger.TAG, "context is null!!");
			return;
		}
		runDialog(context, titleResId, context.getResources().getString(messageResId), length);
	}

	public void runDialog(Context context, int titleResId, String msg, int length) {
		if (context == null) {
			Logger.e(Logger.TAG, "context is null!!");
			return;
		}

		if (msg == null) {
			Logger.e(Logger.TAG, "msg is null!!");
			return;
		}

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View v = inflater.inflate(R.layout.toast_default, null);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		v.setLayoutParams(params);
		TextView tv = (TextView) v.findViewById(R.id.txt_toastmsg);
		tv.setText(msg);

		try {
			Typeface font = Typeface.createFromFile("/system/fonts/YoonGothic540.ttf");
			if (font != null) {
				tv.setTypeface(font);
			}
		} catch (Exception e1) {
			Logger.e(Logger.TAG, "not support font : YoonGothic540");
		}

		// Rounded to whole pixels: at density 2.0, 37.5 * 2.0 + 0.5 = 75.5, cast down to 75.
		int offset = (int) (37.5F * context.getResources().getDisplayMetrics().density + 0.5F); // 37.5
																								// dp
																								// to
																								// pixel

		killToast();

		currentToast = new ToastEx(context.getApplicationContext());
		currentToast.setConfig(v, msg, length);
		// Must come after setConfig, which sets its own gravity; this call replaces it and uses
		// the pixel offset as the y distance.
		currentToast.setGravity(81, 0, offset);
		currentToast.run();

		if (currentToast.needRefresh()) {
			mainThread = new MainThread(currentToast);
			mainThread.start();
		}
	}

	public void runProgress(Context context, int resId, int length) {
		if (context == null) {
			Logger.e(Logger.TAG, "context is null!!");
			return;
		}
		runProgress(context, context.getResources().getString(resId), length);
	}

	public void runProgress(Context context, String msg, int length) {
		Logger.d(Logger.TAG, "runProgress");
		if (context == null) {
			Logger.e(Logger.TAG, "context is null!!");
			return;
		}

		if (msg == null) {
			Logger.e(Logger.TAG, "msg is null!!");
			return;
		}

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.toast_progress, null);

		TextView tv = (TextView) v.findViewById(R.id.txt_toastmsg_prog);
		tv.setText(msg);

		try {
			Typeface font = Typeface.createFromFile("/system/fonts/YoonGothic540.ttf");
			if (font != null) {
				tv.setTypeface(font);
			}
		} catch (Exception e1) {
			Logger.e(Logger.TAG, "not support font : YoonGothic540");
		}

		killToast();

		currentToast = new ToastEx(context.getApplicationContext());
		currentToast.setConfig(v, msg, length);
		currentToast.run();

		if (currentToast.needRefresh()) {
			mainThread = new MainThread(currentToast);
			mainThread.start();
		}
	}

	/**
	 * The resource-id overloads resolve strings and delegate to the all-String form; this one
	 * passes a null action, so the default action is used.
	 */
	public void runPopup(Context context, int id, int title, String message, String btn1, String btn2, String btn3) {
		if (context == null) {
			Logger.e(Logger.TAG, "context is null!!");
			return;
		}
		runPopup(context, null, id, context.getResources().getString(title), message, btn1, btn2, btn3);
	}

	public void runPopup(Context context, String action, int id, int title, String message, String btn1, String btn2, String btn3) {
		if (context == null) {
			Logger.e(Logger.TAG, "context is null!!");
			return;
		}
		runPopup(context, action, id, context.getResources().getString(title), message, btn1, btn2, btn3);
	}

	public void runPopup(Context context, String action, int id, int title, int message, int btn1, int btn2, int btn3) {
		if (context == null) {
			Logger.e(Logger.TAG, "context is null!!");
			return;
		}
		// Ids of zero or below become null, so the matching extra or button label is left out of
		// the popup Intent.
		runPopup(context, action, id, (title > 0 ? context.getResources().getString(title) : null), (message > 0 ? context.getResources().getString(message) : null),
				(btn1 > 0 ? context.getResources().getString(btn1) : null), (btn2 > 0 ? context.getResources().getString(btn2) : null),
				(btn3 > 0 ? context.getResources().getString(btn3) : null));
	}

	public void runPopup(Context context, String action, int id, String title, int message, String btn1, String btn2, String btn3) {
		if (context == null) {
			Logger.e(Logger.TAG, "context is null!!");
			return;
		}
		runPopup(context, action, id, title, context.getResources().getString(message), btn1, btn2, btn3);
	}

	public void runPopup(Context context, String action, int id, int title, int message, String btn1, String btn2, String btn3) {
		if (context == null) {
			Logger.e(Logger.TAG, "context is null!!");
			return;
		}
		runPopup(context, action, id, context.getResources().getString(title), message, btn1, btn2, btn3);
	}

	public void runPopup(Context context, String action, int id, String title, String message, String btn1, String btn2, String btn3) {

		// Runs before the null check, so a popup request cancels any toast on screen even when it
		// then returns early.
		killToast();

		if (context == null) {
			Logger.e(Logger.TAG, "context is null!!");
			return;
		}

		Logger.d(Logger.TAG, "Popup id : " + id + " msg : " + message);

		Intent intent = new Intent(context, ToastPopupActivity.class);

		// Always three slots; a button not given stays null in its slot, so the other labels keep
		// their positions.
		String[] btnNames = new String[3];

		intent.putExtra(ACTION_NAME_REQ, (action == null ? ACTION_NAME_ACK : action));
		intent.putExtra(ACTION_KEY_CALLER_ID, id);
		if (title != null)
			intent.putExtra(ACTION_KEY_TITLE, title);
		if (message != null)
			intent.putExtra(ACTION_KEY_MESSAGE, message);
		if (btn1 != null)
			btnNames[0] = btn1;
		if (btn2 != null)
			btnNames[1] = btn2;
		if (btn3 != null)
			btnNames[2] = btn3;
		intent.putExtra(ACTION_KEY_BTN_NAME, btnNames);
		// Needed because the context may not be an Activity, and starting an activity from outside
		// one requires a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		// Sending starts ToastPopupActivity; a failed send, such as on a cancelled PendingIntent,
		// is only logged.
		PendingIntent pi = PendingIntent.getActivity(context, 0, intent, 0x40000000 | PendingIntent.FLAG_IMMUTABLE);
		try {
			pi.send();
		} catch (Exception e) {
			Logger.e(Logger.TAG, e.toString());
		}
	}

	/**
	 * Stops the refresh thread before cancelling, so it cannot show the toast again after cancel;
	 * forceStop joins, so this call blocks until the thread has exited.
	 */
	public void killToast() {
		if (mainThread != null && mainThread.getRunning()) {
			mainThread.forceStop();
		}

		if (currentToast != null) {
			currentToast.kill();
			currentToast = null;
		}
	}

	/**
	 * An inner, non-static class, so it reads the enclosing manager's activity field when its loop
	 * ends.
	 */
	private class MainThread extends Thread {
		private final static String mSubTAG = "ToastMgrMainThread";
		/**
		 * Volatile, so a stop set from another thread is seen by the loop on its next check.
		 */
		private volatile boolean running = true;
		private ToastEx toast;
		private long expireMs;

		public MainThread(ToastEx toastEx) {
			this.toast = toastEx;
			// Captured once; -1 for an infinite toast, which the expiry test in run never matches.
			this.expireMs = this.toast.getExpireTime();
		}

		public void setRunning(boolean run) {
			this.running = run;
		}

		public boolean getRunning() {
			return this.running;
		}

		/**
		 * The interrupt cuts the current 250 ms sleep short, so join need not wait out a full
		 * tick.
		 */
		public void forceStop() {
			setRunning(false);
			this.interrupt();
			try {
				this.join();
			} catch (InterruptedException e) {
				Logger.d(Logger.TAG, "interrupted...");
			}
		}

		@Override
		public void run() {

			// Each tick re-shows the toast, then sleeps; an interrupted sleep is caught and the
			// loop goes on to test running again.
			while (running) {
				try {
					if (toast != null) {
						toast.show();
						Thread.sleep(250);
					}
				} catch (Exception e) {
					Logger.e(Logger.TAG, "escape interrupted");
				}

				// E.g. a toast configured at time T with length 5000 ends on the first tick at or
				// after T+5000.
				if (expireMs > 0 && expireMs <= System.currentTimeMillis()) {
					Logger.d(Logger.TAG, "timeout tick : " + (expireMs - System.currentTimeMillis()));
					break;
				}
			}

			// Runs on a timeout and on forceStop alike; finish is skipped when no Activity was
			// recorded or it is already destroyed.
			if (toast != null) {
				toast.kill();
				if (activity != null && !activity.isDestroyed()) {
					activity.finish();
				}
			}

			// Marks the thread done, so killToast skips forceStop after a natural timeout.
			running = false;
		}
	}

	private class ToastEx extends Toast {
		private static final String mTAG = "ToastEx";
		private static final int LONG_MS = 3500;
		private static final int SHORT_MS = 2000;
		private Context context;

		private long durationMs = 0;
		private long expireMs = 0;

		public ToastEx(Context context) {
			super(context);
			this.context = context;
		}

		/**
		 * Records the real duration and absolute expiry, then returns the length handed to the
		 * platform: 0 stays short, anything else is passed as long. E.g. 5000 sets durationMs
		 * 5000, expireMs now+5000, and returns 1.
		 */
		private int applyDuration(int length) {
			switch (length) {
				case LENGTH_INFINITE :
					durationMs = -1;
					expireMs = -1;
					break;
				case LENGTH_SHORT :
					durationMs = SHORT_MS;
					expireMs = System.currentTimeMillis() + durationMs;
					break;
				case LENGTH_LONG :
					durationMs = LONG_MS;
					expireMs = System.currentTimeMillis() + durationMs;
					break;
				default :
					durationMs = length;
					expireMs = System.currentTimeMillis() + durationMs;
					break;
			}

			return (length == LENGTH_SHORT ? LENGTH_SHORT : LENGTH_LONG);
		}

		public void kill() {
			cancel();
		}

		public long getDurationTime() {
			return durationMs;
		}

		public long getExpireTime() {
			return expireMs;
		}

		@SuppressLint("ShowToast")
		public void setConfig(View v, String message, int length) {
			Logger.d(Logger.TAG, "duration : " + length + " msg : " + message);

			if (v == null) {
				// With no view, the platform's default text toast view is borrowed; applyDuration
				// runs again below, restarting expireMs from the later time.
				v = Toast.makeText(context, message, applyDuration(length)).getView();
				setView(v);
			} else {
				setView(v);
			}

			setDuration(applyDuration(length));

			setGravity(119, 0, 0);
		}

		public void run() {
			show();
		}

		/**
		 * True for -1 and any custom value; a custom value equal to 2000 or 3500 is treated like
		 * the preset length and gets no refresh thread.
		 */
		public boolean needRefresh() {
			return (durationMs == -1 || (durationMs != SHORT_MS && durationMs != LONG_MS));
		}
	}
}
