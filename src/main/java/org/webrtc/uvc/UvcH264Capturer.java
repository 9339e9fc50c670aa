/*
 * Wraps a native UVC H.264 capture source and shows a local preview of what it captures. A native
 * source handle is registered once; initialize() then opens the device, creates a native observer
 * and a capturer bound to that source, and configures it with a quality the device accepts.
 * initialize() also creates an EsPlayer that decodes "video/avc" into the render callback. Native
 * code calls back through the observer, and only OnFrame acts, passing each NAL unit to the player
 * while preview is on. initialize, startCapture, stopCapture and dispose all run under one lock;
 * start and stop need the device opened by initialize(), and dispose tears down capturer,
 * observer, device and player in that order.
 */
package org.webrtc.uvc;

import org.webrtc.EglBase;
import org.webrtc.EsPlayer;
import org.webrtc.Logging;
import org.webrtc.VideoRenderer;

public class UvcH264Capturer {
	private static final String TAG = "UvcH264Capturer";
	private static final String MIMETYPE_VIDEO_AVC = "video/avc";

	private final Object lock = new Object();

	/**
	 * A value of -1 means no native source is registered yet; registNativeUvcSource keeps only the
	 * first value it is given.
	 */
	private long nativeUvcSource = -1;
	/**
	 * Holds -1 until initialize() stores the handle returned by nativeCreateObserver; dispose()
	 * passes it to nativeDestroyObserver.
	 */
	private long nativeUvcObserver = -1;
	private final UvcDevice uvcDevice;

	private final EglBase.Context eglContext;
	private final VideoRenderer.Callbacks renderCallback;

	/**
	 * Gates OnFrame's use of esPlayer. It becomes true only after the player is initialized, so
	 * frames arriving before that are dropped.
	 */
	private boolean showPreview = false;
	private EsPlayer esPlayer = null;

	/**
	 * Passed to nativeCreateObserver so native code can call these methods; every lifecycle
	 * callback here is a no-op.
	 */
	private UvcH264Observer uvcH264Observer = new UvcH264Observer() {
		@Override
		public void OnInit() {
		}

		@Override
		public void OnDeinit() {
		}

		@Override
		public void OnStart() {
		}

		@Override
		public void OnStop() {
		}

		@Override
		public void OnFramerateChanged() {
		}

		@Override
		public void OnBitrateChanged() {
		}

		@Override
		public void OnFrame(byte[] nal, long presentationTimeUs) {
			if (showPreview) {
				esPlayer.onFrame(nal, presentationTimeUs);
			}
		}
	};

	public UvcH264Capturer(UvcDevice uvcDevice, EglBase.Context eglContext, VideoRenderer.Callbacks renderCallback) {
		this.uvcDevice = uvcDevice;

		this.eglContext = eglContext;
		this.renderCallback = renderCallback;
	}

	/**
	 * No lock is taken, and a second call logs a warning and leaves the first handle in place.
	 */
	public void registNativeUvcSource(long nativeUvcSource) {
		if (this.nativeUvcSource != -1) {
			Logging.w(TAG, "UvcH264Capturer: native source 재등록 거절");
			return;
		}

		this.nativeUvcSource = nativeUvcSource;
	}

	public void initialize(int width, int height, int framerate, int bitrate) {
		synchronized (lock) {
			if (uvcDevice == null) {
				Logging.e(TAG, "UvcH264Capturer: Device 미등록");
				return;
			}
			if (nativeUvcSource == -1) {
				Logging.e(TAG, "UvcH264Capturer: native source 미등록");
				return;
			}

			// The device maps the requested width, height and fps onto a quality it supports; the
			// bitrate is passed on unchanged.
			UvcDevice.Quality correctQuality = uvcDevice.getCorrectQuality(new UvcDevice.Quality(width, height, framerate));
			Logging.d(TAG, "UvcH264Capturer: initialize() 시작\n"
					+ "width=" + width + "\n"
					+ "height=" + height + "\n"
					+ "framerate=" + framerate + "\n"
					+ "bitrate=" + bitrate + "\n"
					+ "correctWidth=" + correctQuality.width + "\n"
					+ "correctHeight=" + correctQuality.height + "\n"
					+ "correctFramerate=" + correctQuality.fps);

			uvcDevice.openDevice();

			// The observer is created first because its handle is an argument to
			// nativeCreateCapturer.
			nativeUvcObserver = nativeCreateObserver(uvcH264Observer);
			nativeCreateCapturer(nativeUvcSource, uvcDevice.getNativeDevice(), nativeUvcObserver);
			// The native capturer is configured with the corrected quality, so it and the player
			// created below use the same dimensions and frame rate.
			nativeInitCapturer(nativeUvcSource, correctQuality.width, correctQuality.height, correctQuality.fps, bitrate);

			esPlayer = new EsPlayer();
			esPlayer.initialize(
					MIMETYPE_VIDEO_AVC,
					correctQuality.width, correctQuality.height,
					correctQuality.fps,
					eglContext,
					renderCallback
			);
			// Set last, so OnFrame starts forwarding only once esPlayer refers to an initialized
			// player.
			showPreview = true;
		}
	}

	public void startCapture() {
		synchronized (lock) {
			// The device's open state stands in for "initialize() has run", since initialize() is
			// what opens it.
			if (uvcDevice == null || uvcDevice.isOpened() == false) {
				Logging.e(TAG, "UvcH264Capturer: 초기화 전 startCapture() 호출");
				return;
			}

			Logging.d(TAG, "UvcH264Capturer: startCapture() 호출");
			nativeStartCapturer(nativeUvcSource);
		}
	}

	public void stopCapture() throws InterruptedException {
		synchronized (lock) {
			// The same guard as startCapture, so stopping before initialize() only logs an error.
			if (uvcDevice == null || uvcDevice.isOpened() == false) {
				Logging.e(TAG, "UvcH264Capturer: 초기화 전 stopCapture() 호출");
				return;
			}

			Logging.d(TAG, "UvcH264Capturer: stopCapture() 호출");
			nativeStopCapturer(nativeUvcSource);
		}
	}

	/**
	 * Unlike the start and stop methods, this runs without a state check and releases the native
	 * objects in reverse order of creation.
	 */
	public void dispose() {
		synchronized (lock) {
			Logging.d(TAG, "UvcH264Capturer: dispose() 호출");

			nativeDestroyCapturer(nativeUvcSource);
			nativeDestroyObserver(nativeUvcObserver);
			uvcDevice.closeDevice();

			// Clearing the flag before releasing the player makes OnFrame skip the player from
			// this point on.
			if (showPreview) {
				showPreview = false;
				esPlayer.dispose();
				esPlayer = null;
			}
		}
	}

	private native void nativeCreateCapturer(long uvcNativeSource, long uvcNativeDevice, long uvcNativeObserver);

	private native long nativeCreateObserver(UvcH264Observer uvcH264Observer);

	private native void nativeDestroyCapturer(long uvcNativeSource);

	private native void nativeDestroyObserver(long uvcNativeObserver);

	private native boolean nativeInitCapturer(long uvcNativeSource, int width, int height, int framerate, int bitrate);

	private native void nativeStartCapturer(long uvcNativeSource);

	private native void nativeStopCapturer(long uvcNativeSource);

	static {
		// Loaded when the class initializes, so the native methods are bound before any instance
		// can call them.
		System.loadLibrary("jingle_peerconnection_so");
	}
}
