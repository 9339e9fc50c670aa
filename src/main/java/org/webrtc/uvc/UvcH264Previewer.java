/*
 * Runs a native H.264 previewer for a UVC device and renders its output locally. initialize()
 * opens the device, creates a native observer and previewer, and configures the previewer. Only
 * when that succeeds does it start an EsPlayer that decodes "video/avc" into the given callback.
 * Native code hands each encoded NAL unit to OnFrame, which feeds the player, while the other
 * callbacks only log. If native setup fails, every handle is destroyed and reset and the device is
 * closed. That leaves the object as if uninitialized, so start and stop are refused and dispose()
 * does nothing.
 */
package org.webrtc.uvc;

import org.webrtc.EglBase;
import org.webrtc.EsPlayer;
import org.webrtc.Logging;
import org.webrtc.VideoRenderer;

public class UvcH264Previewer {
	private static final String TAG = "UvcH264Previewer";

	/**
	 * These defaults are used by the two-argument initialize: 640x360 at 30 fps and 1,000,000 bps,
	 * before the device corrects the quality.
	 */
	private final int DEFAULT_PREVIEW_WIDTH = 640;
	private final int DEFAULT_PREVIEW_HEIGHT = 360;
	private final int DEFAULT_PREVIEW_FPS = 30;
	private final int DEFAULT_PREVIEW_BPS = 1000000;

	private static final String MIMETYPE_VIDEO_AVC = "video/avc";

	private final Object lock = new Object();

	private final UvcDevice uvcDevice;
	/**
	 * Holds -1 until initialize() creates the previewer, and goes back to -1 when native init
	 * fails.
	 */
	private long nativeUvcPreviewer = -1;
	private long nativeUvcObserver = -1;

	private EsPlayer esPlayer = null;

	/**
	 * OnFrame calls esPlayer directly, and esPlayer is assigned in initialize() only after
	 * nativeInitPreviewer has returned true.
	 */
	private UvcH264Observer uvcH264Observer = new UvcH264Observer() {
		@Override
		public void OnInit() {
			Logging.d(TAG, "UvcH264Previewer: OnInit() 호출");
		}

		@Override
		public void OnDeinit() {
			Logging.d(TAG, "UvcH264Previewer: OnDeinit() 호출");
		}

		@Override
		public void OnStart() {
			Logging.d(TAG, "UvcH264Previewer: OnStart() 호출");
		}

		@Override
		public void OnStop() {
			Logging.d(TAG, "UvcH264Previewer: OnStop() 호출");
		}

		@Override
		public void OnFramerateChanged() {
			Logging.d(TAG, "UvcH264Previewer: OnFramerateChanged() 호출");
		}

		@Override
		public void OnBitrateChanged() {
			Logging.d(TAG, "UvcH264Previewer: OnBitrateChanged() 호출");
		}

		@Override
		public void OnFrame(byte[] nal, long presentationTimeUs) {
			esPlayer.onFrame(nal, presentationTimeUs);
		}
	};

	public UvcH264Previewer(UvcDevice uvcDevice) {
		this.uvcDevice = uvcDevice;
	}

	/**
	 * Delegates with the default quality and bitrate, so it performs the same checks and failure
	 * handling as the full overload.
	 */
	public void initialize(EglBase.Context eglContext, VideoRenderer.Callbacks renderCallback) {
		initialize(
				DEFAULT_PREVIEW_WIDTH, DEFAULT_PREVIEW_HEIGHT,
				DEFAULT_PREVIEW_FPS,
				DEFAULT_PREVIEW_BPS,
				eglContext,
				renderCallback
		);
	}

	public void initialize(int width, int height, int framerate, int bitrate, EglBase.Context eglContext, VideoRenderer.Callbacks renderCallback) {
		synchronized (lock) {
			if (uvcDevice == null) {
				Logging.e(TAG, "UvcH264Previewer: Device 미등록");
				return;
			}
			// Both checks return before the device is opened, so there is nothing to undo.
			if (renderCallback == null) {
				Logging.e(TAG, "UvcH264Previewer: Renderer Callback 미등록");
				return;
			}

			UvcDevice.Quality correctQuality = uvcDevice.getCorrectQuality(new UvcDevice.Quality(width, height, framerate));
			Logging.d(TAG, "UvcH264Previewer: initialize() 시작\n"
					+ "width=" + width + "\n"
					+ "height=" + height + "\n"
					+ "framerate=" + framerate + "\n"
					+ "bitrate=" + bitrate + "\n"
					+ "correctWidth=" + correctQuality.width + "\n"
					+ "correctHeight=" + correctQuality.height + "\n"
					+ "correctFramerate=" + correctQuality.fps);

			uvcDevice.openDevice();

			// The observer must exist first because its handle is an argument to
			// nativeCreatePreviewer.
			nativeUvcObserver = nativeCreateObserver(uvcH264Observer);
			nativeUvcPreviewer = nativeCreatePreviewer(uvcDevice.getNativeDevice(), nativeUvcObserver);
			// On failure, setup is unwound in reverse order. esPlayer stays null, so a later
			// dispose() returns without touching the freed handles.
			if (!nativeInitPreviewer(nativeUvcPreviewer, correctQuality.width, correctQuality.height, correctQuality.fps, bitrate)) {
				Logging.e(TAG, "UvcH264Previewer: nativeInitPreviewer() 실패");
				nativeDestroyPreviewer(nativeUvcPreviewer);
				nativeDestroyObserver(nativeUvcObserver);
				// Resetting to -1 keeps freed handles out of these fields after the failure.
				nativeUvcPreviewer = -1;
				nativeUvcObserver = -1;
				uvcDevice.closeDevice();
				return;
			}

			esPlayer = new EsPlayer();
			esPlayer.initialize(MIMETYPE_VIDEO_AVC, correctQuality.width, correctQuality.height, correctQuality.fps, eglContext, renderCallback);
		}
	}

	public void startPreviewer() {
		synchronized (lock) {
			// After a failed initialize() the device has been closed, so this guard also rejects
			// starting a previewer that was never set up.
			if (uvcDevice == null || uvcDevice.isOpened() == false) {
				Logging.e(TAG, "UvcH264Previewer: 초기화 전 startPreviewer() 호출");
				return;
			}

			Logging.d(TAG, "UvcH264Previewer: startPreviewer() 호출");
			nativeStartPreviewer(nativeUvcPreviewer);
		}
	}

	public void stopPreviewer() throws InterruptedException {
		synchronized (lock) {
			// Uses the same open-device guard as startPreviewer, so stopping before a successful
			// initialize() only logs an error.
			if (uvcDevice == null || uvcDevice.isOpened() == false) {
				Logging.e(TAG, "UvcH264Previewer: 초기화 전 stopPreviewer() 호출");
				return;
			}

			Logging.d(TAG, "UvcH264Previewer: stopPreviewer() 호출");
			nativeStopPreviewer(nativeUvcPreviewer);
		}
	}

	/**
	 * Destroys the previewer before its observer and closes the device before releasing the
	 * player. It does nothing when initialize() did not complete or dispose() already ran.
	 */
	public void dispose() {
		synchronized (lock) {
			Logging.d(TAG, "UvcH264Previewer: dispose() 호출");
			if (esPlayer == null) {
				return;
			}

			nativeDestroyPreviewer(nativeUvcPreviewer);
			nativeDestroyObserver(nativeUvcObserver);
			uvcDevice.closeDevice();

			esPlayer.dispose();
			esPlayer = null;
		}
	}

	private native long nativeCreateObserver(UvcH264Observer uvcH264Observer);
	private native long nativeCreatePreviewer(long uvcNativeDevice, long uvcNativeObserver);

	private native void nativeDestroyObserver(long uvcNativeObserver);
	private native void nativeDestroyPreviewer(long uvcNativePreviewer);

	private native boolean nativeInitPreviewer(long uvcNativePreviewer, int width, int height, int framerate, int bitrate);

	private native void nativeStartPreviewer(long uvcNativePreviewer);
	private native void nativeStopPreviewer(long uvcNativePreviewer);

	static {
		// Loaded when the class initializes, so the native methods below can be called by any
		// instance.
		System.loadLibrary("jingle_peerconnection_so");
	}
}
