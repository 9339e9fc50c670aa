/*
 * Tracks attached cameras that UvcDevice.isUvcDevice accepts, using static state shared by all
 * callers. A single broadcast receiver handles attach, detach and permission-result broadcasts,
 * and availableUvcList holds a UvcDevice for each camera granted permission. setUvcDeviceMonitor
 * registers the receiver and creates the pending intent that permission requests carry, and
 * unsetUvcDeviceMonitor reverses this and empties the list. scanUvcDevice reports to its listener
 * whether a camera is usable, either at once or when a permission result arrives. getUvcDevice
 * hands out the first camera in the list.
 */
package org.webrtc.uvc;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.webrtc.Logging;

public class UvcDeviceFactory {
	private static final String TAG = "UvcDeviceFactory";
	private static final String ACTION_USB_PERMISSION = "org.webrtc.uvc.USB_PERMISSION";
	
	/**
	 * Also marks whether the receiver is registered: it is non-null between setUvcDeviceMonitor
	 * and unsetUvcDeviceMonitor.
	 */
	private static PendingIntent pendingIntent;
	/**
	 * Holds one entry per granted camera, matched by UsbDevice equality; an entry is added on
	 * grant and removed on detach.
	 */
	private static final List<UvcDevice> availableUvcList = new ArrayList<UvcDevice>();
	
	private static UvcDeviceMonitorListener monitorListner = null;
	/**
	 * One-shot: scanListenerResult clears it after the first result, so later grants or denials
	 * reach only a listener set by a new scan.
	 */
	private static UvcDeviceScanListener scanListener = null;
	
	public static interface UvcDeviceScanListener {
		public abstract void OnResult(boolean isAvailable);
	}
	
	public static interface UvcDeviceMonitorListener {
		public abstract void OnConnected(UsbDevice device, boolean hasPermission);
		public abstract void OnDisconnected(UsbDevice device);
	}
	
	/**
	 * A repeat call only replaces the listener. Registration and the initial permission requests
	 * happen only on the first call, or on the first call after unsetUvcDeviceMonitor.
	 */
	public static void setUvcDeviceMonitor(Context context, UvcDeviceMonitorListener listener) {
		monitorListner = listener;
		
		if(pendingIntent == null) {
			Logging.d(TAG, "WebRTC_UVC: setUvcDeviceMonitor 호출");
			
			// Requests and the permission result share this action, so the broadcast returns to
			// usbReceiver.
			// Mutable, as the system adds the device and the grant; explicit, as Android 14 wants it.
			pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(ACTION_USB_PERMISSION).setPackage(context.getPackageName()), PendingIntent.FLAG_MUTABLE);
			final IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
			filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
			filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
			
			// RECEIVER_NOT_EXPORTED limits delivery to broadcasts from the system and this app;
			// the overload that takes it exists from API 33.
			if (Build.VERSION.SDK_INT >= 33) {
				context.registerReceiver(usbReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				context.registerReceiver(usbReceiver, filter);
			}
			
			// Cameras already attached send no attach broadcast, so each one is asked for
			// permission here, and any camera already granted goes straight into the list.
			List<UsbDevice> list = UvcDeviceFactory.getUvcDevices(context);
			for(UsbDevice device : list) {
				UvcDeviceFactory.requestPermission(context, device);
			}
		}
		else {
			Logging.d(TAG, "WebRTC_UVC: setUvcDeviceMonitor 재호출");
		}
	}
	
	/**
	 * The list and the pending intent are reset in finally, so even a failed unregister leaves the
	 * factory ready for a fresh setUvcDeviceMonitor.
	 */
	public static void unsetUvcDeviceMonitor(Context context) {
		if(pendingIntent == null) {
			Logging.d(TAG, "WebRTC_UVC: unsetUvcDeviceMonitor 생략");
		}
		else {
			try {
				context.unregisterReceiver(usbReceiver);
				Logging.d(TAG, "WebRTC_UVC: unsetUvcDeviceMonitor 호출");
			}
			catch(Exception e) {
				Logging.e(TAG, "WebRTC_UVC: unsetUvcDeviceMonitor 실패", e);
			}
			finally {
				availableUvcList.clear();
				pendingIntent = null;
			}
		}
	}
	
	/**
	 * A non-empty list answers true at once, and no attached camera answers false. Otherwise the
	 * answer comes from requestPermission for a camera already granted, or later from the receiver
	 * once the permission request is answered.
	 */
	public static void scanUvcDevice(Context context, UvcDeviceScanListener listener) {
		Logging.d(TAG, "WebRTC_UVC: scanUvcDevice 호출");
		scanListener = listener;
		
		if(!availableUvcList.isEmpty()) {
			scanListenerResult(true);
			return;
		}
		
		List<UsbDevice> list = getUvcDevices(context);
		
		if(list.isEmpty()) {
			scanListenerResult(false);
		}
		else {
			for(UsbDevice device : list) {
				requestPermission(context, device);
			}
		}
	}
	
	/**
	 * Returns an empty list, not null, when nothing is attached or no device passes isUvcDevice.
	 */
	private static List<UsbDevice> getUvcDevices(Context context) {
		final UsbManager usbManager = (UsbManager)context.getSystemService(Context.USB_SERVICE);
		List<UsbDevice> list = new ArrayList<UsbDevice>();
		HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
		
		if(deviceList.isEmpty()) {
			return list;
		}
		
		Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
		
		while(deviceIterator.hasNext()) {
			UsbDevice device = deviceIterator.next();
			if(UvcDevice.isUvcDevice(device)) {
				list.add(device);
			}
		}
		
		return list;
	}
	
	/**
	 * Without permission, this only starts the request, and the result comes back as a broadcast.
	 * With permission, a camera not yet listed is added and reported as available, while one
	 * already listed is left as it is with no report.
	 */
	private static void requestPermission(Context context, UsbDevice device) {
		final UsbManager usbManager = (UsbManager)context.getSystemService(Context.USB_SERVICE);

		if(!usbManager.hasPermission(device)) {
			Logging.d(TAG, "WebRTC_UVC: USB Device 권한 요청");
			try {
				usbManager.requestPermission(device, pendingIntent);
			}
			catch(Exception e) {
				Logging.w(TAG, e.getMessage());
			}
		}
		else {
			if(null == findUvcDeviceFromList(device)) {
				Logging.d(TAG, "WebRTC_UVC: 기연결 UVC Device 추가");
				UvcDevice uvcDevice = createUvcDevice(context, device);
				availableUvcList.add(uvcDevice);
				scanListenerResult(true);
			}
		}
	}
	
	private static void scanListenerResult(boolean isAvailable) {
		if(scanListener != null) {
			Logging.d(TAG, "WebRTC_UVC: UvcDeviceScanListener.OnResult 호출 hasAvailableUvcDevice=" +
					isAvailable);

			scanListener.OnResult(isAvailable);
			scanListener = null;
		}
	}
	

	private static final BroadcastReceiver usbReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			UsbDevice device = null;
			
			// An attach only leads to a permission request; the camera is listed when the grant
			// arrives, or inside requestPermission if it is already granted.
			if(action.equals(UsbManager.ACTION_USB_DEVICE_ATTACHED)) {
				Logging.d(TAG, "WebRTC_UVC: USB Device 연결 감지");
				device = (UsbDevice) intent.getParcelableExtra(
						UsbManager.EXTRA_DEVICE);

				if (UvcDevice.isUvcDevice(device)) {
					Logging.d(TAG, "WebRTC_UVC: UVC Device 연결 감지");
					requestPermission(context, device);
				}
			}
			else if(action.equals(UsbManager.ACTION_USB_DEVICE_DETACHED)) {
				Logging.d(TAG, "WebRTC_UVC: USB Device 단절 감지");
				device = (UsbDevice) intent.getParcelableExtra(
						UsbManager.EXTRA_DEVICE);
				// Only a listed camera is reported as disconnected, so one detached before its
				// grant produces no callbacks.
				UvcDevice uvcDevice = findUvcDeviceFromList(device);
				
				if(uvcDevice != null) {
					Logging.d(TAG, "WebRTC_UVC: UVC Device 단절 감지");
					availableUvcList.remove(uvcDevice);
					uvcDevice.onDisconnected();
					if(monitorListner != null) {
						monitorListner.OnDisconnected(device);
					}
				}
			}
			else if (action.equals(ACTION_USB_PERMISSION)) {
				device = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
				
				// A grant without a device extra is ignored entirely, while a denial reports false
				// to both listeners even when device is null.
				if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
					if (device != null) {
						Logging.d(TAG, "WebRTC_UVC: UVC Device 권한 획득 성공");
						// Added only if not already listed, as in requestPermission.
						if(null == findUvcDeviceFromList(device)) {
							UvcDevice uvcDevice = createUvcDevice(context, device);
							availableUvcList.add(uvcDevice);
						}
						if(monitorListner != null) {
							monitorListner.OnConnected(device, true);
						}
						
						scanListenerResult(true);
					}
				}
				else {
					Logging.d(TAG, "WebRTC_UVC: UVC Device 권한 획득 거절");
					if(monitorListner != null) {
						monitorListner.OnConnected(device, false);
					}
					scanListenerResult(false);
				}
			}
		}
	};
	
	/**
	 * Each call builds a new UvcDevice with its own model table; callers check the list first so
	 * one device never gets two wrappers.
	 */
	private static UvcDevice createUvcDevice(Context context, UsbDevice device) {
		final UsbManager usbManager = (UsbManager)context.getSystemService(Context.USB_SERVICE);
		return new UvcDevice(usbManager, device);
	}
	
	private static UvcDevice findUvcDeviceFromList(UsbDevice device) {
		for(UvcDevice item : availableUvcList) {
			if(device.equals(item.getUvcDevice())) {
				return item;
			}
		}
		
		return null;
	}
	
	public static boolean hasUvcDevice() {
		return availableUvcList.size() > 0;
	}
	
	/**
	 * Returns the earliest listed camera, or null when none is granted; which camera this is
	 * changes when an earlier one detaches.
	 */
	public static UvcDevice getUvcDevice() {
		if(availableUvcList.isEmpty()) {
			return null;
		}
		else {
			return availableUvcList.get(0);
		}
	}
}
