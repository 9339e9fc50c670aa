/*
 * Wraps one USB camera whose vendor:product id is on a fixed list. The constructor reads the bus
 * and device numbers from the device path and fills a per-model table of frame sizes and rates.
 * getCorrectQuality maps a requested width, height and rate onto that table. openDevice pairs an
 * Android USB connection with a native handle built from the connection's file descriptor, and
 * closeDevice releases both. A registered UvcDeviceCallBack hears of opening, closing and
 * disconnection, while isOpened and getNativeDevice expose the resulting state.
 */
package org.webrtc.uvc;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.webrtc.Logging;

public class UvcDevice {
	/**
	 * A frame size with one frame rate, used both as the request to getCorrectQuality and as its
	 * answer.
	 */
	public static class Quality {
		public final int width;
		public final int height;
		public final int fps;
		
		public Quality(int width, int height, int fps) {
			this.width = width;
			this.height = height;
			this.fps = fps;
		}
	}
	
	public static interface UvcDeviceCallBack {
		public abstract void onOpened();
		public abstract void onDisconnected();
		public abstract void onClosed();
	}
	
	/**
	 * One table row built by setQualities; fps lists the rates for that size in ascending order,
	 * which the rate search in getCorrectQuality relies on.
	 */
	private class SupportedQuality {
		public final int width;
		public final int height;
		public final int[] fps;

		public SupportedQuality(int width, int height, int[] fps) {
			this.width = width;
			this.height = height;
			this.fps = fps;
		}
	}
	
	private static final String TAG = "UvcDevice";

	/**
	 * Ids accepted by isUvcDevice, in the unpadded lowercase hex vendor:product form that
	 * getUvcModelId produces; each one has a matching case in setQualities.
	 */
	private static final String[] supportedModels = {
		"46d:82d",
		"46d:85b",
		"46d:843"
	};
	
	private final UsbManager usbManager;
	private final UsbDevice usbDevice;
	private UsbDeviceConnection usbDeviceConnection = null;
	/**
	 * Handle returned by nativeGetDevice; it is zero until openDevice succeeds.
	 */
	private long nativeDevice = 0;
	
	private boolean isOpened = false;
	
	/**
	 * Parsed from the last two segments of the device name, or zero when the name is empty; both
	 * are passed on to nativeGetDevice.
	 */
	private final int busNum;
	private final int devNum;
	
	private UvcDeviceCallBack callback = null;
	
	/**
	 * Filled once by the constructor, row by row in the order setQualities adds them;
	 * getCorrectQuality keeps the last row that fits, so this order decides which row wins.
	 */
	private final List<SupportedQuality> supportedQualities = new ArrayList<SupportedQuality>();
	
	/**
	 * An id with no case here leaves the table empty.
	 */
	private void setQualities(String modelId) {
		switch(modelId) {
		case "46d:82d":
			addSupportedQaulity(160, 90, new int[] {5, 10, 15, 20, 24, 30});
			addSupportedQaulity(160, 120, new int[] {5, 10, 15, 20, 24, 30});
			addSupportedQaulity(176, 144, new int[] {5, 10, 15, 20, 24, 30});
			addSupportedQaulity(320, 180, new int[] {5, 10, 15, 20, 24, 30});
			addSupportedQaulity(320, 240, new int[] {5, 10, 15, 20, 24, 30});
			addSupportedQaulity(352, 288, new int[] {5, 10, 15, 20, 24, 30});
			addSupportedQaulity(432, 240, new int[] {5, 10, 15, 20, 24, 30});
			addSupportedQaulity(640, 360, new int[] {5, 10, 15, 20, 24, 30});
			addSupportedQaulity(640, 480, new int[] {5, 10, 15, 20, 24, 30});
			addSupportedQaulity(800, 448, new int[] {5, 10, 15, 20, 24, 30});
			addSupportedQaulity(800, 600, new int[] {5, 10, 15, 20, 24, 30});
			addSupportedQaulity(864, 480, new int[] {5, 10, 15, 20, 24, 30});
			addSupportedQaulity(960, 720, new int[] {5, 10, 15, 20, 24, 30});
			addSupportedQaulity(1024, 576, new int[] {5, 10, 15, 20, 24, 30});
			addSupportedQaulity(1280, 720, new int[] {5, 10, 15, 20, 24, 30});
			addSupportedQaulity(1600, 896, new int[] {5, 10, 15, 20, 24, 30});
			addSupportedQaulity(1920, 1080, new int[] {5, 10, 15, 20, 24, 30});
			break;
		
		case "46d:85b":
			addSupportedQaulity(160, 90, new int[] {5, 10, 15, 20, 24, 30});
			addSupportedQaulity(160, 120, new int[] {5, 10, 15, 20, 24, 30});
			addSupportedQaulity(176, 144, new int[] {5, 10, 15, 20, 24, 30});
			addSupportedQaulity(320, 180, new int[] {5, 10, 15, 20, 24, 30});
			addSupportedQaulity(320, 240, new int[] {5, 10, 15, 20, 24, 30});
			addSupportedQaulity(352, 288, new int[] {5, 10, 15, 20, 24, 30});
			addSupportedQaulity(432, 240, new int[] {5, 10, 15, 20, 24, 30});
			addSupportedQaulity(640, 360, new int[] {5, 10, 15, 20, 24, 30});
			addSupportedQaulity(640, 480, new int[] {5, 10, 15, 20, 24, 30});
			addSupportedQaulity(800, 448, new int[] {5, 10, 15, 20, 24, 30});
			addSupportedQaulity(800, 600, new int[] {5, 10, 15, 20, 24, 30});
			addSupportedQaulity(864, 480, new int[] {5, 10, 15, 20, 24, 30});
			addSupportedQaulity(960, 720, new int[] {5, 10, 15, 20, 24, 30});
			addSupportedQaulity(1024, 576, new int[] {5, 10, 15, 20, 24, 30});
			addSupportedQaulity(1280, 720, new int[] {5, 10, 15, 20, 24, 30});
			addSupportedQaulity(1600, 896, new int[] {5, 10, 15, 20, 24, 30});
			break;
		
		case "46d:843":
			addSupportedQaulity(160, 120, new int[] {5, 10, 15, 20, 24, 30});
			addSupportedQaulity(176, 144, new int[] {5, 10, 15, 20, 24, 30});
			addSupportedQaulity(320, 180, new int[] {5, 10, 15, 20, 24, 30});
			addSupportedQaulity(320, 240, new int[] {5, 10, 15, 20, 24, 30});
			addSupportedQaulity(352, 288, new int[] {5, 10, 15, 20, 24, 30});
			addSupportedQaulity(424, 240, new int[] {5, 10, 15, 20, 24, 30});
			addSupportedQaulity(480, 270, new int[] {5, 10, 15, 20, 24, 30});
			addSupportedQaulity(640, 360, new int[] {5, 10, 15, 20, 24, 30});
			addSupportedQaulity(640, 480, new int[] {5, 10, 15, 20, 24, 30});
			addSupportedQaulity(800, 448, new int[] {5, 10, 15, 20, 24, 30});
			addSupportedQaulity(800, 600, new int[] {5, 10, 15, 20, 24, 30});
			addSupportedQaulity(848, 480, new int[] {5, 10, 15, 20, 24, 30});
			addSupportedQaulity(960, 540, new int[] {5, 10, 15, 20, 24, 30});
			addSupportedQaulity(1024, 576, new int[] {5, 10, 15, 20, 24, 30});
			addSupportedQaulity(1280, 720, new int[] {5, 10, 15, 20, 24, 30});
			addSupportedQaulity(1600, 896, new int[] {5, 10, 15, 20, 24, 30});
			addSupportedQaulity(1920, 1080, new int[] {5, 10, 15, 20, 24, 30});
			break;
		}
	}
	
	private void addSupportedQaulity(int width, int height, int[] fps) {
		this.supportedQualities.add(new SupportedQuality(width, height, fps));
	}
	
	/**
	 * Starts from the first row and the first rate of that row as the fallback, so a request
	 * smaller than every size still gets an answer; the table must not be empty, since get(0)
	 * throws otherwise. For example, 1000x700 at 25 fps on the 46d:82d table keeps 864x480,
	 * because 960x720 is too tall and every later row is too wide.
	 */
	public Quality getCorrectQuality(Quality quality) {
		int width = this.supportedQualities.get(0).width;
		int height = this.supportedQualities.get(0).height;
		int fps = this.supportedQualities.get(0).fps[0];
		SupportedQuality source = this.supportedQualities.get(0);
		
		// Largest supported resolution that fits within the requested one
		for(SupportedQuality item : this.supportedQualities) {
			if(item.width <= quality.width && item.height <= quality.height) {
				width = item.width;
				height = item.height;
				source = item;
			}
		}
		
		// Takes the highest listed rate not above the request and stops at the first larger one.
		// In the example, 5 through 24 pass and 30 stops the loop, giving 24.
		for(int f : source.fps) {
			if(f > quality.fps) {
				break;
			}
			fps = f;
		}
		
		return new Quality(width, height, fps);
	}
	
	/**
	 * Only a device with these class and subclass values gets its id checked against
	 * supportedModels; any other device yields false.
	 */
	public static boolean isUvcDevice(UsbDevice device) {
		boolean result = false;
		String modelId;
		List<String> list = Arrays.asList(supportedModels);
		
		if(device.getDeviceClass() == 239 && device.getDeviceSubclass() == 2) {
			modelId = getUvcModelId(device);
			Logging.d(TAG, "WebRTC_UVC: UVC Device 검사 " + modelId);
			result = list.contains(modelId);
		}
		
		return result;
	}
	
	private static String getUvcModelId(UsbDevice device) {
		return String.format("%x:%x", device.getVendorId(), device.getProductId());
	}
	
	
	/**
	 * Device names are paths such as /dev/bus/usb/001/002, which give busNum 1 and devNum 2;
	 * Integer.parseInt drops the leading zeros.
	 */
	public UvcDevice(UsbManager usbManager, UsbDevice usbDevice) {
		this.usbManager = usbManager;
		this.usbDevice = usbDevice;
		String deviceName = this.usbDevice.getDeviceName();
		String[] temp = (TextUtils.isEmpty(deviceName)) ? null : deviceName.split("/");
		
		if(temp != null) {
			this.busNum = Integer.parseInt(temp[temp.length - 2]);
			this.devNum = Integer.parseInt(temp[temp.length - 1]);
		}
		else {
			this.busNum = 0;
			this.devNum = 0;
		}
		
		this.setQualities(getUvcModelId(usbDevice));
	}
	
	public void setUvcDeviceCallback(UvcDeviceCallBack callback) {
		this.callback = callback;
	}
	

	
	/**
	 * Returns false when the manager gives no connection or the native side returns a zero handle.
	 * Only on success does onOpened fire, and it fires before isOpened is set.
	 */
	public boolean openDevice() {
		this.usbDeviceConnection = this.usbManager.openDevice(this.usbDevice);
		
		if(null == this.usbDeviceConnection) {
			return false;
		}
		
		// The native handle is built on this descriptor, which is why closeDevice destroys the
		// handle before it closes the connection.
		int rawDescriptor = usbDeviceConnection.getFileDescriptor();
		
		nativeDevice = nativeGetDevice(this.usbDevice.getVendorId(), this.usbDevice.getProductId(), rawDescriptor
						, busNum, devNum);
		
		if(nativeDevice == 0) {
			return false;
		}
		else {
			if(this.callback != null) {
				this.callback.onOpened();
			}
			this.isOpened = true;
			return true;
		}
	}
	
	/**
	 * Does nothing unless a connection is held, so a second call is harmless. onClosed fires
	 * before isOpened is cleared.
	 */
	public void closeDevice() {
		if(null != this.usbDeviceConnection) {
			nativeDestroyDevice();
			
			usbDeviceConnection.close();
			usbDeviceConnection = null;
			
			if(this.callback != null) {
				this.callback.onClosed();
			}
			
			this.isOpened = false;
		}
	}
	
	/**
	 * Only forwards the event to the callback. It neither closes the device nor clears isOpened,
	 * so the caller decides when to call closeDevice.
	 */
	public void onDisconnected() {
		if(this.callback != null) {
			this.callback.onDisconnected();
		}
	}
	
	public boolean isOpened() {
		return this.isOpened;
	}
	
	public UsbDevice getUvcDevice() {
		return this.usbDevice;
	}
	
	public long getNativeDevice() {
		return this.nativeDevice;
	}
	
	private final native long nativeGetDevice(final int venderId,
			final int productId, final int fileDescriptor, final int busNum,
			final int devAddr);
	
	private final native void nativeDestroyDevice();
}
