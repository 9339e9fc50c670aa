/*
 * Shows toasts either plainly or as a view turned a quarter turn and pinned to the right edge.
 * Only the rotated toast is kept in the static field, so each new rotated call cancels the one
 * still on screen. Plain toasts are never tracked or cancelled.
 */
package com.priralio.ltealive.util;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.priralio.ltealive.R;

public class ToastUtility {
	static Toast toast = null;
	
	public ToastUtility() {	}
	
	public static void show(Context cxt, String message, int duration) {
		Toast t = Toast.makeText(cxt, message, duration);
		t.show();
	}
	
	public static void show(Context cxt, int id, int duration) {
		Toast t = Toast.makeText(cxt, id, duration);
		t.show();
	}
	
	public static void showRotatedToast(Context cxt, String message, int duration, boolean bShow) {
	
		if(bShow) {
			if(toast != null)
				toast.cancel();
			
			toast = Toast.makeText(cxt, message, duration);
			View toastView = toast.getView();
			
			RelativeLayout toastRoot = null;
			// The default toast view is wrapped in the inflated RelativeLayout, and the wrapper is
			// rotated -90 degrees so the text reads sideways.
			toastRoot = (RelativeLayout)View.inflate(cxt, R.layout.toast_vertical, null);
			toastRoot.addView(toastView);
			toastRoot.setRotation(-90);
			
			toast.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL, 0, 0);
			toast.setView(toastRoot);
			toast.show();
						
		} else {
			// With bShow false, the toast is not stored, so a later rotated call will not cancel
			// it.
			Toast t = Toast.makeText(cxt, message, duration);
			t.show();
		}
	}
}
