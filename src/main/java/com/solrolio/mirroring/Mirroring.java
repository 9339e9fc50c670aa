/*
 * Bridges camera video and microphone PCM into a native library, and manages a session through
 * start, stop and release. On API level 23 and above, CameraSource and MicSource objects push
 * buffers through one shared update listener that forwards them to native code. Below that level,
 * the caller binds a legacy Camera with setCarmera and pushes data through updateFrame and
 * updatePCM. An EventProxy thread blocks on native events and posts them to a Handler, which calls
 * the registered OnEventListener. The lifecycle state makes most configuration calls return
 * MW_ERROR_ILLIGALSTATE while the session is STARTED.
 */
package com.solrolio.mirroring;

import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashMap;

public class Mirroring {
	private static final String TAG = "[CUDO]Mirroring";
	/**
	 * Each stream type is a distinct single bit.
	 */
	public static final int STREAM_TYPE_TS_FILE = 0x01;
	public static final int STREAM_TYPE_TS_RTP = 0x02;
	public static final int STREAM_TYPE_TS_TCP = 0x04;
	public static final int STREAM_TYPE_MPEG_FILE = 0x08;	
	/**
	 * Returned by any call made in a lifecycle state that does not allow it.
	 */
	public static final int MW_ERROR_ILLIGALSTATE = -1009;
	/**
	 * API level that decides the mode: at or above it, source objects are used and the push
	 * methods throw; below it, the reverse holds.
	 */
	public static final int MIN_NEW_API = 23;
	/**
	 * STARTED blocks configuration, and RELEASE keeps native_finalize from running twice.
	 */
	private enum  MirroringState {
		IDLE, STARTED, STOPED, RELEASE, PAUSE, RESUME
	};

	/**
	 * Handle owned by native code; Java code never reads or writes it.
	 */
	private long mNativeContext; // accessed by native methods
	/**
	 * Implemented by this class and handed to the sources, which call it for each buffer and when
	 * the preview stops.
	 */
	protected interface OnUpdateListener {
		void onUpdate(boolean isPcm, byte[] data, int index, long pts);
		void onCameraOpened();
		void onPreviewStoped();
	};

	public interface OnEventListener {
		void onStateChange(int state);
		void onError(int error);
	}
	
	private CameraSource mCameraSource;
	private MicSource mMicSource;
	private boolean mUseDummyAudio = false;
	private MirroringState mMirroringState = MirroringState.IDLE;
	private OnEventListener mOnEventListener;
	/**
	 * Gates the 4K parameter rewrite in setCarmera; loadLibrary sets it to false.
	 */
	private static boolean mNeedSizeRequeset;
	/**
	 * loadLibrary returns at once when this is true.
	 */
	private static boolean mLibLoaded;
	/**
	 * Volatile because release() clears it on the caller's thread while EventProxy reads it on its
	 * own thread.
	 */
	private volatile boolean mRun;

	static {
		loadLibrary();
	}

	/**
	 * For example, API 21 with a model starting "SM-P900" gives true, and API 24 gives true
	 * whatever the model.
	 */
	public static boolean supportCamera2() {
		boolean support = false;
		support = android.os.Build.VERSION.SDK_INT >= MIN_NEW_API;
		
		support = (support) ? support :
			(android.os.Build.MODEL.startsWith("SM-N750")) ? true :
			(android.os.Build.MODEL.startsWith("SM-P900")) ? true : false;
		return support;
	}

	/**
	 * The instance reaches native code only through a WeakReference, so native events cannot keep
	 * it alive. Each instance starts one EventProxy thread, which runs until release() clears
	 * mRun. mHandler is a field initializer, so it exists before that thread starts.
	 */
	public Mirroring() {
		CustomLog.d(TAG, "Create");
		CustomLog.d(TAG, " INFO. VERSION = v1.01");
		mOnEventListener = null;
		native_setup(new WeakReference<Mirroring>(this));
		mMap = new HashMap<String, String>(64);
		mMirroringState = MirroringState.IDLE;
		mRun = true;
		mCameraSource = null;
		mMicSource = null;
		mUseDummyAudio = false;
		(new EventProxy()).start(); // start event handler
	}

	/**
	 * Picks a native library by API level: 17, 18, 19 to 20, and 21 to 22 each have their own.
	 * Levels from 23 up load the generic one, and other levels load nothing before native_init.
	 */
	static void loadLibrary() {
		if (mLibLoaded) return;

		mNeedSizeRequeset = false;
		String board = Build.BOARD;
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		String device = Build.DEVICE;
		// The case-adjusted copies are only logged.
		board = board.toLowerCase();
		model = model.toUpperCase();
		
		CustomLog.d(TAG, "manufacturer : " + manufacturer);
		CustomLog.d(TAG, "model : " + model);
		CustomLog.d(TAG, "device : " + device);
		CustomLog.d(TAG, "board : " + board);
		CustomLog.d(TAG, "version : " + android.os.Build.VERSION.SDK_INT);

		boolean loadedCodecLib = true;
		switch(android.os.Build.VERSION.SDK_INT)
		{
		case 17:
			System.loadLibrary("cudolive42n");
			Log.i("say", " cudolive42n  load ok!!  ");
			break;
		case 18:
			System.loadLibrary("cudolive43n");
			Log.i("say", " cudolive43n  load ok!!  ");
			break;
		case 19:
		case 20:
			System.loadLibrary("cudolive44n");
			Log.i("say", " cudolive44n  load ok!!  ");
			break;
		case 21:
		case 22:
			System.loadLibrary("cudolive50n");
			Log.i("say", " cudolive50n  load ok!!  ");
			break;
		default:
			loadedCodecLib = false;
			break;
		}

		// For example, SDK 22 sets loadedCodecLib, so this is skipped; SDK 24 falls to default and
		// loads the generic library here.
		if (!loadedCodecLib
				&& (android.os.Build.VERSION.SDK_INT >= MIN_NEW_API)) {
	            System.loadLibrary("cudoliveN");
	            Log.i("say", " cudoliveN  load ok!!  ");
		}

		native_init();
	}

	/**
	 * On API 23 and above, camera settings are pushed as parameters and createVideo is called
	 * before native_start, because both refuse once STARTED. Bitrate is scaled by 1024, so an
	 * mBitrate of 4000 becomes 4096000. A camera start failure returns the error without starting
	 * native code. The state becomes STARTED only when native_start returns 0.
	 */
	public int start() {
		CustomLog.d(TAG, "start");
		if (mMirroringState == MirroringState.STARTED) {
			return MW_ERROR_ILLIGALSTATE;
		}

		if (android.os.Build.VERSION.SDK_INT >= MIN_NEW_API) {
	        if (mCameraSource != null) {			
				this.setParamInt32("VideoBitRate", mCameraSource.mBitrate * 1024);
				this.setParamInt32("FrameRate", mCameraSource.mFps);
				this.setParamInt32("VideoWidth", mCameraSource.mWidth);
				this.setParamInt32("VideoHeight", mCameraSource.mHeight);
				this.setParamInt32("Rotation", mCameraSource.mRotationDegree);

				this.createVideo(mCameraSource.mWidth, mCameraSource.mHeight);
				try {
					mCameraSource.start();
				} catch (Exception e) {	
					e.printStackTrace();
					return MW_ERROR_ILLIGALSTATE;
				}
			}

			if (mMicSource != null) {
				this.createAudio(mMicSource.getChannelCount(),
							mMicSource.getSampleRate());
				mMicSource.setDummyAudio(mUseDummyAudio);
				this.setParamInt32("ChannelCount", mMicSource.getChannelCount());
				this.setParamInt32("SampleRate", mMicSource.getSampleRate());
				mMicSource.start();        
			}		
		}

		int ret = native_start();
		if (ret == 0) mMirroringState = MirroringState.STARTED;
		return ret;

	}

	/**
	 * previewStopped skips stopping a camera whose preview already ended; the mic is always
	 * stopped. The state becomes STOPED only when native_stop returns 0.
	 */
	private int stop(boolean previewStopped) {
		CustomLog.d(TAG, "stop : " + previewStopped);
		if (android.os.Build.VERSION.SDK_INT >= MIN_NEW_API) {
			if (!previewStopped && mCameraSource != null) {
				mCameraSource.stop();
			}

			if (mMicSource != null) {
				mMicSource.stop();
			}
		}

		int ret = native_stop();
		if (ret == 0) mMirroringState = MirroringState.STOPED;
		return ret;
	}

	public int stop() {
		return stop(false);
	}

	/**
	 * While STARTED, only "DummyAudio" (any letter case) is accepted. A value of 1 enables it, any
	 * other value disables it, and the change also reaches the mic source. In other states every
	 * key is forwarded, and the dummy flag is still recorded so start() can apply it to the mic
	 * source.
	 */
	public int setParamInt32(String key, int value) {
		if (mMirroringState == MirroringState.STARTED) {
			if (key != null && key.equalsIgnoreCase("DummyAudio")) {
				mUseDummyAudio = (value == 1) ? true : false;
				if (mMicSource != null) {
					mMicSource.setDummyAudio(mUseDummyAudio);
				}
				return native_setParamInt32(key, value);
			}

			return MW_ERROR_ILLIGALSTATE;
		}

		if (key != null && key.equalsIgnoreCase("DummyAudio")) {
			mUseDummyAudio = (value == 1) ? true : false;
		}

		return native_setParamInt32(key, value);
	}

	public int setParamFloat(String key, float value) {
		if (mMirroringState == MirroringState.STARTED) {
			return MW_ERROR_ILLIGALSTATE;
		}
		return native_setParamFloat(key, value);
	}

	public int setParamString(String key, String value) {
		if (mMirroringState == MirroringState.STARTED) {
			return MW_ERROR_ILLIGALSTATE;
		}
		return native_setParamString(key, value);
	}

	/**
	 * On API 23 and above, each source is stopped before it is released. native_finalize runs only
	 * on the first call, so a later finalize() after an explicit release() does nothing native.
	 * Clearing mRun ends EventProxy only after its current wait returns.
	 */
	public void release() {
		CustomLog.d(TAG, "release");

		if (android.os.Build.VERSION.SDK_INT >= MIN_NEW_API) {
			if (mCameraSource != null) {
				mCameraSource.stop();
				mCameraSource.release();
			}
			mCameraSource = null;

			if (mMicSource != null) {
				mMicSource.stop();
				mMicSource.release();
			}
			mMicSource = null;
		}

		if (mMirroringState != MirroringState.RELEASE)
			native_finalize();
		mMirroringState = MirroringState.RELEASE;

		mRun = false;
	}
	
	@Override
	protected void finalize() // Destructor
	{
		// Reuses release(), whose RELEASE check keeps the native session from being finalized
		// twice.
		release();
	}

	// Delivers native events to the registered listener on the handler's thread.
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// what 1 carries a state change and what 2 an error, both in arg1. With no listener
			// set, events are dropped.
			if (mOnEventListener == null) return;

			switch (msg.what) {
			case 2:
				mOnEventListener.onError(msg.arg1);
				break;

			case 1:
				mOnEventListener.onStateChange(msg.arg1);
				break;
			default:
			}
		}
	}; 

	// Waits for native events: values 0..9 are state changes, others are errors; -1 ends the loop.
	class EventProxy extends Thread {
		public EventProxy() {
		}
		@Override
		public void run() {
			try {
				while (mRun) {
					// Blocks in native code until an event arrives, so mRun is checked only
					// between events.
					int msg = native_waitEvent0();
					if (msg == -1) {
						break;
					} else if (msg >= 0 && msg < 10) {
						if (mHandler != null) {
							Message m = mHandler.obtainMessage(1, msg, 0);
							mHandler.sendMessage(m);
						}
					} else {
						if (mHandler != null) {
							Message m = mHandler.obtainMessage(2, msg, 0);
							mHandler.sendMessage(m);
						}
					}
				}
			} catch (Exception e) {
				// Any exception ends the thread, and no more events are delivered.
				e.printStackTrace();
			}
		}
	}

	/**
	 * Scratch map of camera parameter key-value pairs, used by unflatten and flatten.
	 */
	private HashMap<String, String> mMap;

	/**
	 * Splits on ';' and then on the first '=' of each entry, so "a=b=c" gives key "a" and value
	 * "b=c". Entries without '=' are skipped, and a repeated key keeps its last value.
	 */
	private void unflatten(String flattened) {
		mMap.clear();

		TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(';');
		splitter.setString(flattened);
		for (String kv : splitter) {
			int pos = kv.indexOf('=');
			if (pos == -1) {
				continue;
			}
			String k = kv.substring(0, pos);
			String v = kv.substring(pos+1);
			mMap.put(k, v);
		}
	}
	
	/**
	 * Writes entries in HashMap iteration order, not the order they were read in. It needs at
	 * least one entry, because it deletes the trailing ';'.
	 */
	private String flatten() {
		StringBuilder flattened = new StringBuilder(128);
		for (String k : mMap.keySet()) {
			flattened.append(k);
			flattened.append("=");
			flattened.append(mMap.get(k));
			flattened.append(";");
		}
		flattened.deleteCharAt(flattened.length()-1);
		return flattened.toString();
	}

	/**
	 * Only for API levels below 23, and refused while STARTED.
	 */
	public int setCarmera(Camera camera, Surface surface, int width, int height) {
		if (android.os.Build.VERSION.SDK_INT >= MIN_NEW_API) {
			throw new UnsupportedOperationException();
		}

		if (mMirroringState == MirroringState.STARTED) {
			return MW_ERROR_ILLIGALSTATE;
		}
		
		// For 4K capture the camera parameters must advertise the 3840x2160 video size.
		if (mNeedSizeRequeset && (width == 3840 && height == 2160)) {
			// Sets video-size to "3840x2160" and puts that size first in video-size-values, so
			// "1920x1080,1280x720" becomes "3840x2160,1920x1080,1280x720". It then removes one key
			// and writes the parameters back to the camera.
			unflatten(this.native_getCameraParameter(camera));
			String s = String.format("%dx%d", width, height);
			mMap.put("video-size", s);
			s = mMap.get("video-size-values");
			s = "3840x2160," + s;
			mMap.put("video-size-values", s);
			mMap.remove("lge-camera");
			native_setCameraParameter(camera, flatten());
		}
		
		return native_setCamera(camera, surface, width, height);
	}
	

	/**
	 * Refused while STARTED, which is why start() calls it before native_start.
	 */
	public int createVideo(int width, int height) {
		if (mMirroringState == MirroringState.STARTED) {
			return MW_ERROR_ILLIGALSTATE;
		}

		return native_createVideo(width, height);
	}

	/**
	 * Push path for API levels below 23; it passes -1 for index and pts, where the source path
	 * passes real values.
	 */
	public int updateFrame(byte[] data, int length) {		
		if (Build.VERSION.SDK_INT >= MIN_NEW_API) {
			throw new UnsupportedOperationException();
		}

		return native_updateFrame(data, length, -1, -1);
	}

	/**
	 * Refused while STARTED, which is why start() calls it before native_start.
	 */
	public int createAudio(int channelCount, int sampleRate) {
		if (mMirroringState == MirroringState.STARTED) {
			return MW_ERROR_ILLIGALSTATE;
		}

		return native_createAudio(channelCount, sampleRate);
	}

	/**
	 * With dummy audio on, the caller's array is zeroed in place before it is sent, so the
	 * caller's samples are overwritten.
	 */
	public int updatePCM(short[] data, int length) {
		if (android.os.Build.VERSION.SDK_INT >= MIN_NEW_API) {
			throw new UnsupportedOperationException();
		}

		if (mMirroringState != MirroringState.STARTED) {
			return MW_ERROR_ILLIGALSTATE;
		}

		if (mUseDummyAudio) {
			Arrays.fill(data, (short)0);
		}

		return native_updatePCM(data, length);

	}    

	/**
	 * Same rules as the short[] version, with -1 passed for index and pts.
	 */
	public int updatePCM(byte[] data, int length) {
		if (android.os.Build.VERSION.SDK_INT >= MIN_NEW_API) {
			throw new UnsupportedOperationException();
		}

		if (mMirroringState != MirroringState.STARTED) {
			return MW_ERROR_ILLIGALSTATE;
		}

		if (mUseDummyAudio) {
			Arrays.fill(data, (byte)0);
		}

		return native_updatePCM(data, length, -1, -1);

	}

	public void setOnEventListener(OnEventListener listener) {
		mOnEventListener = listener;
	}

	/**
	 * Shared by both sources. Each buffer goes to native code with its full array length, the
	 * callback's length value in the index slot, and its pts; isPcm picks the audio or video path.
	 */
	private OnUpdateListener mOnUpdateListener = new OnUpdateListener() {
		@Override
		public void onUpdate(boolean isPcm, byte[] buffer, int length, long pts) {

			if (isPcm) {
				native_updatePCM(buffer, buffer.length, length, pts);
			} else {
				native_updateFrame(buffer, buffer.length, length, pts);
			}
		}

		@Override
		public void onPreviewStoped() {
			// The preview is already stopped at this point, so stop(true) skips stopping the
			// camera again. After release() the session is gone, so nothing is stopped.
			if (mMirroringState != MirroringState.RELEASE) stop(true);
		}

		@Override
		public void onCameraOpened() {
			// do nothing
		}
	};

	/**
	 * Forwarded to native code with no state check, unlike the other configuration calls.
	 */
	public int updateCodecCofing(Camera camera, Surface surface, int width, int height) {
		return native_updateCodecCofing(camera, surface, width, height);
	}

	public String getMediaInfo() {
		return native_getMediaInfo();
	}
	
	public int setdebug(boolean bOn) {
		return native_setdebug(bOn);
	}	

	/**
	 * Posts an event from native classes
	 */	
	private static void postEventFromNative(Object mirroring_ref,
			int what, int msgvalue) {
		// The WeakReference is the one passed to native_setup; if the instance has been collected,
		// the event is dropped. The handler acts only on what 1 and 2.
		Mirroring mp = (Mirroring) ((WeakReference<?>) mirroring_ref).get();
		if (mp == null) {
			return;
		}

		if (mp.mHandler != null) {
			Message m = mp.mHandler.obtainMessage(what, msgvalue, 0);
			mp.mHandler.sendMessage(m);
		}
	} 

	private final native void native_setup(Object mirroring_this);

	private final static native void native_init();

	private final native void native_finalize();

	private final native int native_start();

	private final native int native_stop();

	private final native String native_getCameraParameter(Camera camera);
	private final native void native_setCameraParameter(Camera camera, String parameter);
	
	private final native int native_setCamera(Camera camera, Surface surface,
			int width, int height);

	private final native int native_updateFrame(byte[] data, int length,
			int index, long pts);

	private final native int native_updateCodecCofing(Camera camera, Surface surface,
			int width, int height);

	private final native int native_updatePCM(byte[] data, int length, int index, long pts);
	private final native int native_updatePCM(short[] data, int length);

	private final native int native_createVideo(int width, int height);

	private final native int native_createAudio(int channelCount, int sampleRate);

	private final native int native_setParamInt32(String key, int value);

	private final native int native_setParamFloat(String key, float value);

	private final native int native_setParamString(String key, String value);

	private final native int native_setdebug(boolean key);
	
	private final native int native_waitEvent0();

	private final native String native_getMediaInfo();

	/**
	 * Only for API level 23 and above. A null source throws NullPointerException when the listener
	 * is attached.
	 */
	public void setCameraSource(CameraSource cameraSource) {
		if (android.os.Build.VERSION.SDK_INT < MIN_NEW_API) {
			throw new UnsupportedOperationException();
		}

		mCameraSource = cameraSource;
		mCameraSource.setOnUpdateListener(mOnUpdateListener);
	}

	/**
	 * Only for API level 23 and above. The mic shares the camera's listener, and isPcm tells their
	 * buffers apart.
	 */
	public void setMicSource(MicSource micSource) {
		if (android.os.Build.VERSION.SDK_INT < MIN_NEW_API) {
			throw new UnsupportedOperationException();
		}

		mMicSource = micSource;	
		mMicSource.setOnUpdateListener(mOnUpdateListener);
	}

}
