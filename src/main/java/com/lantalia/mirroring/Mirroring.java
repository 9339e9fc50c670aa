/*
 * Wraps a native streaming engine behind a small lifecycle (IDLE, STARTED, STOPED, RELEASE) and
 * turns native events into listener callbacks. The constructor hands the native side a weak
 * reference to this object and starts an EventProxy thread; that thread blocks in
 * native_waitEvent0 and posts each code to mHandler, which calls the OnEventListener on the
 * constructing thread's Looper. isUseCamera2 picks one of two input paths. With it set,
 * CameraSource and MicSource push data through mOnUpdateListener. Without it, the caller supplies
 * a Camera and pushes buffers through updateFrame and updatePCM. Configuration calls must come
 * before start, and release is terminal.
 */
package com.lantalia.mirroring;

import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Surface;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashMap;

public class Mirroring {
    private static final String TAG = "[LANTALIA]Mirroring";
    /**
     * Each stream type is a distinct bit, so the values can be combined into a mask.
     */
    public static final int STREAM_TYPE_TS_FILE = 0x01;
    public static final int STREAM_TYPE_TS_RTP = 0x02;
    public static final int STREAM_TYPE_TS_TCP = 0x04;
    public static final int STREAM_TYPE_MPEG_FILE = 0x08;
    /**
     * Returned rather than thrown: setters and start return it while STARTED, and updatePCM
     * returns it when not STARTED.
     */
    public static final int MW_ERROR_ILLIGALSTATE = -1009;

    /**
     * RELEASE is terminal: release sets it under mLock, and every path that could change state
     * afterwards either checks for it first or throws.
     */
    private enum MirroringState
    {
        IDLE, STARTED, STOPED, RELEASE
    }

    /**
     * Register a listener for event notification.
     *
     * @param listener the OnEventListener to attach
     * @see OnEventListener
     */
    public void setOnEventListener(OnEventListener listener) {
        // The listener can be replaced at any time before release, including while started;
        // passing null silences events.
        if (mMirroringState == MirroringState.RELEASE) {
            throw new IllegalStateException();
        }
        mOnEventListener = listener;
    }

    /**
     * Interface definition of a callback to be invoked when Mirroring service
     * has state information or errors.
     */
    public interface OnEventListener {
        /**
         *
         * @param what the type of change
         */
        void onStateChange(int what);

        /**
         *
         * @param what the type of error that has occurred
         */
        void onError(int what);
    }

    private int mNativeContext; // accessed by native methods

    private OnEventListener mOnEventListener;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs Mirroring, so that
     * thread needs a Looper. Events from EventProxy and from native code are re-posted here so
     * that listener callbacks never run on the background thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Events that arrive while no listener is set are dropped, not queued for a later
            // listener.
            if (mOnEventListener == null) return;

            switch (msg.what) {
                case MSG_STATE:
                    mOnEventListener.onStateChange(msg.arg1);
                    break;
                case MSG_ERROR:
                    mOnEventListener.onError(msg.arg1);
                    break;
            }
        }
    };

    private HashMap<String, String> mMap;
    private MirroringState mMirroringState = MirroringState.IDLE;

    private CameraSource mCameraSource;
    private MicSource mMicSource;
    private boolean mUseDummyAudio = false;

    /**
     * Volatile because release writes it on one thread while the EventProxy loop reads it on
     * another.
     */
    private volatile boolean mRun;
    /**
     * Fixed once in the constructor; it decides which input methods are allowed and which throw
     * UnsupportedOperationException.
     */
    private boolean isUseCamera2 = false;

    /**
     * Serialises start, stop, release and the preview-stopped callback so that state changes and
     * native start/stop calls cannot interleave.
     */
    private final Object mLock = new Object();

    class EventProxy extends Thread {
        @Override
        public void run() {
            while (mRun) {
                try {
                    if (mMirroringState == MirroringState.RELEASE) return;
                    // Blocks in native code until an event is available; clearing mRun takes
                    // effect only after this call returns.
                    int state = native_waitEvent0();
                    // A code of -1 ends the thread for good; nothing restarts it.
                    if (state == -1) return;

                    Message m;
                    // Codes 0 to 9 are states and every other code is an error. For example, 3
                    // becomes onStateChange(3), while 12 or -5 becomes onError with that code.
                    if (state >= 0 && state < 10) {
                        if (mHandler == null) continue;
                        m = mHandler.obtainMessage(MSG_STATE, state, 0);
                        mHandler.sendMessage(m);
                    } else {
                        if (mHandler == null) continue;
                        m = mHandler.obtainMessage(MSG_ERROR, state, 0);
                        mHandler.sendMessage(m);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
            }
        }
    }

    private static final int MSG_STATE = 1;
    private static final int MSG_ERROR = 2;

    public Mirroring() {
        CustomLog.d(TAG, "Create");
        mOnEventListener = null;

        // The weak reference lets native code post events back without keeping this object alive.
        native_setup(new WeakReference<Mirroring>(this));

        mMap = new HashMap<String, String>(64);
        mMirroringState = MirroringState.IDLE;
        mRun = true;

        mCameraSource = null;
        mMicSource = null;
        mUseDummyAudio = false;

        isUseCamera2 = supportCamera2();

        // Started in the constructor, so every instance owns one event thread until release or a
        // -1 code.
        new EventProxy().start();
    }

    /**
     * Registered on the camera and mic sources; it routes their buffers into the native encoder
     * and reacts when the preview ends.
     */
    private OnUpdateListener mOnUpdateListener = new OnUpdateListener() {
        @Override
        public void onCameraOpened() {
        }

        @Override
        public void onPreviewStoped() {
            // The preview has already stopped, so stop(true) skips stopping the camera but still
            // stops the mic and the native session. The lock and RELEASE check keep this from
            // racing with release.
            try {
                synchronized (mLock) {
                    if (mMirroringState != MirroringState.RELEASE) {
                        stop(true);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onUpdate(boolean audio, byte[] data, int type, long pts) {
            // The audio flag selects the PCM or frame entry point; type and pts come from the
            // source unchanged.
            if (audio) {
                native_updatePCM(data, data.length, type, pts);
            } else {
                native_updateFrame(data, data.length, type, pts);
            }
        }
    };

    private static boolean mLibLoaded = false;
    private static boolean mNeedSizeRequeset = false;

    static {
        // Runs once per class load, so the native library is present before the constructor calls
        // native_setup.
        loadLibrary();
    }

    /**
     * Picks the native library by API level. For example, API 17 loads ltealive42n, 19 or 20 loads
     * ltealive44n, and 21 or 22 loads ltealive50n unless Camera2 is supported. Any Camera2-capable
     * device also loads ltealiveN, so an SM-N750 model on API 19 loads both ltealive44n and
     * ltealiveN. native_init runs after loading.
     */
    static void loadLibrary() {
        if (mLibLoaded) return;

        mNeedSizeRequeset = false;
        String name;
        String boardName = Build.BOARD;
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        String device = Build.DEVICE;
        // The case changes only affect the values written to the log.
        boardName = boardName.toLowerCase();
        model = model.toUpperCase();

        CustomLog.d(TAG, "manufacturer : "+manufacturer);
        CustomLog.d(TAG, "model : "+model);
        CustomLog.d(TAG, "device : "+device);
        CustomLog.d(TAG, "board : "+boardName);
        CustomLog.d(TAG, "version : "+Build.VERSION.SDK_INT);
        boolean support2 = supportCamera2();

        switch (Build.VERSION.SDK_INT) {
            case 17:
                name = "ltealive42n";
                System.loadLibrary(name);
                break;
            case 18:
                name = "ltealive43n";
                System.loadLibrary(name);
                break;
            case 19: // KITKAT
            case 20:
                name = "ltealive44n";
                System.loadLibrary(name);
                break;
            case 21: // LOLLIPOP
            case 22: // LOLLIPOP_MR1
                if (!support2) {
                    name = "ltealive50n";
                    System.loadLibrary(name);
                }
                break;
        }

        if (support2) {
            System.loadLibrary("ltealiveN");
        }
        native_init();
    }

    /**
     * True on API 23 and above, or for models whose name starts with SM-N750; this is the same
     * test loadLibrary uses.
     */
    static public boolean supportCamera2()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return true;
        } else if (Build.MODEL.startsWith("SM-N750")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Joins the map as k=v pairs separated by ';' in HashMap iteration order, not insertion order.
     * With an empty map, deleteCharAt(-1) throws StringIndexOutOfBoundsException.
     */
    private String flatten() {
        StringBuilder flattened = new StringBuilder(128);

        for (String k : mMap.keySet()) {
            String v = mMap.get(k);
            flattened.append(k);
            flattened.append("=");
            flattened.append(v);
            flattened.append(";");
        }
        // chop off the extra semicolon at the end
        flattened.deleteCharAt(flattened.length()-1);
        return flattened.toString();
    }

    /**
     * Replaces the map contents. Each entry is split at its first '=', so "a=1;b;c=x=y" yields
     * a→"1" and c→"x=y" and skips "b".
     */
    private void unflatten(String flattened) {
        mMap.clear();

        TextUtils.StringSplitter splitter = new TextUtils.SimpleStringSplitter(';');
        splitter.setString(flattened);
        for (String kv : splitter) {
            int pos = kv.indexOf('=');
            if (pos == -1) {
                continue;
            }
            String k = kv.substring(0, pos);
            String v = kv.substring(pos + 1);
            mMap.put(k, v);
        }
    }

    protected interface OnUpdateListener {
        void onCameraOpened();
        void onPreviewStoped();
        void onUpdate(boolean audio, byte[] data, int type, long pts);
    }

    /**
     * Refused with an error code while STARTED; start calls it itself on the Camera2 path, before
     * native_start.
     */
    public int createAudio(int channel, int sampleRate) {
        if (mMirroringState == MirroringState.RELEASE) {
            throw new IllegalStateException();
        }
        if (mMirroringState == MirroringState.STARTED) {
            return MW_ERROR_ILLIGALSTATE;
        }
        return native_createAudio(channel, sampleRate);
    }

    public int createVideo(int width, int height) {
        if (mMirroringState == MirroringState.RELEASE) {
            throw new IllegalStateException();
        }
        if (mMirroringState == MirroringState.STARTED) {
            return MW_ERROR_ILLIGALSTATE;
        }
        return native_createVideo(width, height);
    }

    /**
     * Stops a running session first, then releases the sources, then finalizes the native side.
     * Calling it again is harmless because native_finalize is skipped once the state is RELEASE.
     */
    public void release() {
        CustomLog.d(TAG, "release");
        synchronized(mLock) {
            if (mMirroringState == MirroringState.STARTED) {
                stop(true);
            }

            // Sources are stopped and released only on the Camera2 path; on the legacy path the
            // Camera passed to setCarmera is not touched here.
            if (isUseCamera2) {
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

            if (mMirroringState != MirroringState.RELEASE) {
                native_finalize();
            }
            mMirroringState = MirroringState.RELEASE;
            // Makes the EventProxy loop exit once its current native wait returns.
            mRun = false;
        }
    }

    /**
     * Camera2 path only. The source is wired to mOnUpdateListener immediately, so its frames reach
     * native code once it starts.
     */
    public void setCameraSource(CameraSource cam) {
        if (mMirroringState == MirroringState.RELEASE) {
            throw new IllegalStateException();
        }
        if (!isUseCamera2) {
            throw new UnsupportedOperationException();
        }
        mCameraSource = cam;
        mCameraSource.setOnUpdateListener(mOnUpdateListener);
    }

    public int setCarmera(Camera camera, Surface surface, int width, int height) {
        if (mMirroringState == MirroringState.RELEASE) {
            throw new IllegalStateException();
        }
        if (isUseCamera2) {
            throw new UnsupportedOperationException();
        }
        if (mMirroringState == MirroringState.STARTED) {
            return MW_ERROR_ILLIGALSTATE;
        }

        // The parameter rewrite runs only when mNeedSizeRequeset is set and the request is exactly
        // 3840x2160; any other size goes straight to native_setCamera.
        if (mNeedSizeRequeset == true) {
            if (width == 3840 && height == 2160) {
                String flat = native_getCameraParameter(camera);
                unflatten(flat);

                // The requested size becomes the active video-size, and 3840x2160 is prepended to
                // the advertised size list before the parameters are written back.
                String schemes = String.format("%dx%d", width, height);
                mMap.put("video-size", schemes);

                flat = mMap.get("video-size-values");
                mMap.put("video-size-values", "3840x2160,"+flat);
                mMap.remove("lge-camera");
                native_setCameraParameter(camera, flatten());
            }
        }

        return native_setCamera(camera, surface, width, height);
    }

    /**
     * Unlike the other setters, this does not check for RELEASE; a null mic throws
     * NullPointerException at the listener call.
     */
    public void setMicSource(MicSource mic) {
        if (!isUseCamera2) {
            throw new UnsupportedOperationException();
        }
        mMicSource = mic;
        mMicSource.setOnUpdateListener(mOnUpdateListener);
    }

    public int setParamFloat(String key, float value) {
        if (mMirroringState == MirroringState.RELEASE) {
            throw new IllegalStateException();
        }
        if (mMirroringState == MirroringState.STARTED) {
            return MW_ERROR_ILLIGALSTATE;
        }
        return native_setParamFloat(key, value);
    }

    public int setParamInt32(String key, int value) {
        if (mMirroringState == MirroringState.RELEASE) {
            throw new IllegalStateException();
        }
        // DummyAudio is handled in Java and is accepted even while STARTED. A value of 1 enables
        // it and any other value disables it, and a mic that is already set is updated at once.
        if (key != null && key.equalsIgnoreCase("DummyAudio")) {
            CustomLog.d(TAG, "setParamInt32 : "+key+" : "+value);
            mUseDummyAudio = value==1;
            if(mMicSource != null) {
                mMicSource.setDummyAudio(mUseDummyAudio);
            }
            return 0;
        }
        if (mMirroringState == MirroringState.STARTED) {
            return MW_ERROR_ILLIGALSTATE;
        }
        return native_setParamInt32(key, value);
    }

    public int setParamString(String key, String value) {
        if (mMirroringState == MirroringState.RELEASE) {
            throw new IllegalStateException();
        }
        if (mMirroringState == MirroringState.STARTED) {
            return MW_ERROR_ILLIGALSTATE;
        }
        return native_setParamString(key, value);
    }

    public int start() {
        CustomLog.d(TAG, "start");
        synchronized(mLock) {
            if (mMirroringState == MirroringState.RELEASE) {
                throw new IllegalStateException();
            }
            if (mMirroringState == MirroringState.STARTED) {
                return MW_ERROR_ILLIGALSTATE;
            }

            int res = 0;
            // Source parameters are pushed to native before native_start; the return codes of
            // these setup calls are ignored.
            if (isUseCamera2) {
                if (mMicSource != null) {
                    createAudio(mMicSource.getChannelCount(), mMicSource.getSampleRate());
                    mMicSource.setDummyAudio(mUseDummyAudio);
                    setParamInt32("ChannelCount", mMicSource.getChannelCount());
                    setParamInt32("SampleRate", mMicSource.getSampleRate());
                }

                if (mCameraSource != null) {
                    setParamInt32("VideoBitRate", mCameraSource.mBitrate);
                    setParamInt32("FrameRate", mCameraSource.mFps);
                    setParamInt32("VideoWidth", mCameraSource.mWidth);
                    setParamInt32("VideoHeight", mCameraSource.mHeight);
                    setParamInt32("Rotation", mCameraSource.mRotationDegree);
                    createVideo(mCameraSource.mWidth, mCameraSource.mHeight);
                }

                // The state becomes STARTED only when native_start returns 0, but the sources
                // below are started either way.
                res = native_start();
                if (res == 0) {
                    mMirroringState = MirroringState.STARTED;
                }

                if (mMicSource != null) {
                    mMicSource.start();
                }
                if (mCameraSource != null) {
                    try {
                        mCameraSource.start();
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A camera start failure returns the error code while the state may
                        // already be STARTED, so the caller may need to call stop.
                        return MW_ERROR_ILLIGALSTATE;
                    }
                }
            } else {
                res = native_start();
                if (res == 0) {
                    mMirroringState = MirroringState.STARTED;
                }
            }
            return res;
        }
    }

    /**
     * th is true when the camera has already stopped itself or the session is being released, so
     * the camera source is not stopped twice; the mic is always stopped.
     */
    private int stop(boolean th) {
        CustomLog.d(TAG, "stop : "+th);
        if (isUseCamera2) {
            if (!th && mCameraSource != null) {
                mCameraSource.stop();
            }
            if (mMicSource != null) {
                mMicSource.stop();
            }
        }

        int res = native_stop();
        // On a non-zero result the state is left as it was, so a STARTED session stays STARTED.
        if (res == 0) {
            mMirroringState = MirroringState.STOPED;
        }
        return res;
    }

    public int stop() {
        synchronized(mLock) {
            if (mMirroringState == MirroringState.RELEASE) {
                throw new IllegalStateException();
            }

            return stop(false);
        }
    }

    /**
     * Passes straight through to native code with no mode or state checks.
     */
    public int updateCodecCofing(Camera camera, Surface surface, int width, int height) {
        return native_updateCodecCofing(camera, surface, width, height);
    }

    /**
     * Legacy path only; it has no state check and passes -1 for both type and pts.
     */
    public int updateFrame(byte[] data, int size) {
        if (isUseCamera2) {
            throw new UnsupportedOperationException();
        }
        return native_updateFrame(data, size, -1, -1);
    }

    public int updatePCM(byte[] data, int size) {
        if (isUseCamera2) {
            throw new UnsupportedOperationException();
        }
        if (mMirroringState != MirroringState.STARTED) {
            return MW_ERROR_ILLIGALSTATE;
        }
        // Dummy audio overwrites the caller's buffer in place with silence before it is sent.
        if (mUseDummyAudio) {
            Arrays.fill(data, (byte)0);
        }
        return native_updatePCM(data, size, -1, -1);
    }

    /**
     * The short[] variant keeps the same mode, state and dummy-audio rules but takes no type or
     * pts.
     */
    public int updatePCM(short[] data, int size) {
        if (isUseCamera2) {
            throw new UnsupportedOperationException();
        }
        if (mMirroringState != MirroringState.STARTED) {
            return MW_ERROR_ILLIGALSTATE;
        }
        if (mUseDummyAudio) {
            Arrays.fill(data, (short)0);
        }
        return native_updatePCM(data, size);
    }

    /**
     * Unlike updateFrame, this accepts either path and lets the caller supply the stream type and
     * pts.
     */
    public int updateVideo(byte[] data, int size, int extra, long pts) {
        return native_updateFrame(data, size, extra, pts);
    }

    private final native int native_waitEvent0();
    private final native int native_createAudio(int channel, int sampleRate);
    private final native int native_createVideo(int width, int height);
    private final native void native_finalize();
    private final native String native_getCameraParameter(Camera camera);
    private final native int native_setCamera(Camera camera, Surface surface, int width,
            int height);
    private final native void native_setCameraParameter(Camera camera, String param);
    private final native int native_setParamFloat(String key, float value);
    private final native int native_setParamInt32(String key, int value);
    private final native int native_setParamString(String key, String value);
    private final native void native_setup(Object weakThiz);
    private final native int native_start();
    private final native int native_stop();
    private final native int native_updateCodecCofing(Camera camera, Surface surface, int width,
            int height);
    private final native int native_updateFrame(byte[] buffer, int size, int streamType, long pts);
    private final native int native_updatePCM(byte[] buffer, int size, int streamType, long pts);
    private final native int native_updatePCM(short[] buffer, int size);
    private static final native void native_init();

    /**
     * Resolves the weak reference and drops the event if this Mirroring has been collected.
     * Otherwise it posts what as the message code, so only MSG_STATE (1) or MSG_ERROR (2) reach
     * the listener; other values are ignored by handleMessage.
     */
    @SuppressWarnings("unchecked")
    private static void postEventFromNative(Object weakThiz, int what,
            int state) {
        Mirroring mirroring = (Mirroring)((WeakReference)weakThiz).get();
        if (mirroring == null) {
            return;
        }

        if (mirroring.mHandler != null) {
            Message m = mirroring.mHandler.obtainMessage(what, state, 0);
            mirroring.mHandler.sendMessage(m);
        }
    }
}
