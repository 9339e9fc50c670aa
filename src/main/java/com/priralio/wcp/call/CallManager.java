/*
 * Runs a one-to-one WebRTC call on Android. It picks a video source (a USB camera on set-top
 * boxes, the phone camera otherwise, none for voice calls), builds the peer connection through
 * PeerConnectionClient, and sends signaling stanzas over the ConnectionManager's web socket for
 * accept, reject, hangup, app state and ICE events. call() posts an HTTP request whose replies set
 * the room id. accept() needs the RINGING state, which arrives only through onCallStateChange; it
 * builds the client under pcClientLock and then sends the accept stanza. reject, hangup and
 * hangupDisconnected take the same lock and tear down through peerConnectionClientToNull, and
 * every result reaches the single CallManagerListener through onResultCall.
 */
package com.priralio.wcp.call;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.telephony.TelephonyManager;

import com.priralio.wcp.common.model.CallAPIModel;
import com.priralio.wcp.common.provider.UrlConstants;
import com.priralio.wcp.common.task.CallApiTask;
import com.priralio.wcp.common.util.Log;
import com.priralio.wcp.common.util.Utils;
import com.priralio.wcp.connection.ConnectionManager;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.webrtc.Camera1Enumerator;
import org.webrtc.CameraEnumerator;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.EglBase;
import org.webrtc.FileH264Capturer;
import org.webrtc.IceCandidate;
import org.webrtc.Logging;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RendererCommon;
import org.webrtc.SessionDescription;
import org.webrtc.StatsObserver;
import org.webrtc.StatsReport;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoRenderer;
import org.webrtc.uvc.UvcDevice;
import org.webrtc.uvc.UvcDeviceFactory;
import org.webrtc.uvc.UvcH264Capturer;
import org.webrtc.uvc.UvcH264Previewer;
import org.webrtc.voiceengine.WebRtcAudioRecord;

public class CallManager implements PeerConnectionClient.PeerConnectionEvents, ConnectionManager.ConnectionManagerEvents {

    private final String LOG_TAG = CallManager.class.getSimpleName();

    /**
     * webrtc 기본 설정
     */
    private final int DEFAULT_LOCAL_VIDEO_WIDTH = 1920;
    /**
     * Together with the width these make the starting send quality of 1920x1080 at 30 fps and
     * 5000000 bps. They are copied into the mutable fields below, which setSendVideoQuality can
     * overwrite before a call is built.
     */
    private final int DEFAULT_LOCAL_VIDEO_HEIGHT = 1080;
    private final int DEFAULT_LOCAL_VIDEO_FPS = 30;
    private final int DEFAULT_LOCAL_VIDEO_BPS = 5000000;
    /**
     * 1대1 화상통신 핵심 클래스
     */
    private PeerConnectionClient _peerConnectionClient = null;
    /**
     * Created fresh on each PeerConnectionClientInit and stopped only by onAudioManagerClosed;
     * while it is null, onSetAudioDevice does nothing.
     */
    private AppRTCAudioManager _appRTCAudioManager = null;
    private ConnectionManager _connectionManager;
    private CallManagerListener _callManagerListener;

    /**
     * These three hold the last states the peer connection reported. They stay null until the
     * first callback, and rtcStatus reports null as "NONE".
     */
    private PeerConnection.SignalingState _signalingState = null;
    private PeerConnection.IceConnectionState _iceConnectionState = null;
    private PeerConnection.IceGatheringState _iceGatheringState = null;

    /**
     * Serializes building and tearing down the client: accept, reject, hangup, hangupDisconnected
     * and onPeerConnectionClientToNull all hold it, so a teardown cannot interleave with
     * PeerConnectionClientInit.
     */
    private final Object pcClientLock = new Object();

    /**
     * mCallState takes these values through setCallState: START, ACCEPT, REJECT, HANGUP and NONE
     * are set in this class, while RINGING and any other value come only from onCallStateChange.
     */
    public enum CallState {
        NONE,
        START,
        INVITE,
        RINGING,
        ACCEPT,
        REJECT,
        HANGUP
    }

    public enum AppState {
        BACKGROUND,
        FOREGROUND
    }

    /**
     * Produced by determineCallType from the two camera flags and the voice-call flag.
     */
    public enum CallType {
        VIDEO_BOTH,        // 양방향 화상 통화
        VIDEO_SEND_ONLY,   // 상대편 카메라 없음 (단방향 화상 통화)
        VIDEO_RECV_ONLY,   // 내 카메라 없음 (단방향 화상 통화)
        AUDIO_ONLY         // 음성만 (음성 통화)
    }

    /**
     * A single EGL context, created in the constructor and shared by every renderer, the USB
     * previewer and the USB capturer, so they can exchange GPU frames.
     */
    private EglBase _rootEglBase;

    /**
     * The current send quality. It is read only when PeerConnectionClientInit builds the
     * parameters, so a change affects the next call, not the running one.
     */
    private int localVideoWidth = DEFAULT_LOCAL_VIDEO_WIDTH;
    private int localVideoHeight = DEFAULT_LOCAL_VIDEO_HEIGHT;
    private int localVideoFps = DEFAULT_LOCAL_VIDEO_FPS;
    private int localVideoBps = DEFAULT_LOCAL_VIDEO_BPS;

    /**
     * Non-null while a standalone USB preview runs. startUvcPreview refuses a second preview, and
     * PeerConnectionClientInit stops it before the call capturer takes the device.
     */
    UvcH264Previewer uvcH264Previewer = null;
    private SurfaceViewRenderer previewRenderer = null;

    /**
     * At most one of these three is created for a call, chosen by the capturer type.
     * peerConnectionClientToNull drops all three references.
     */
    VideoCapturer videoCapturer = null;
    UvcH264Capturer uvcH264Capturer = null;
    FileH264Capturer fileH264Capturer = null;

    /**
     * The actual views. They receive frames only through the proxy renderers below, never directly
     * from the connection.
     */
    private SurfaceViewRenderer localRenderer = null;
    private SurfaceViewRenderer remoteRenderer = null;

    /**
     * These final proxies are handed to the peer connection once. Swapping or releasing a view
     * then only changes the proxy's target, and the connection itself is never touched.
     */
    private final ProxyRenderer localProxyRenderer = new ProxyRenderer();
    private final ProxyRenderer remoteProxyRenderer = new ProxyRenderer();
    /**
     * Starts at -1 so that the first rotation the remote renderer reports, for example 0, differs
     * from it and is forwarded to the listener.
     */
    private int remoteRotationDegree = -1;

    /**
     * Starts empty. CallApiTrue (on success) or onSetRoomId fills it, and it travels with every
     * result sent to the listener.
     */
    private String mRoomId = "";
    /**
     * Becomes true when onAddStream receives a non-null stream and false on
     * onPeerConnectionClosed; status() reports it as "stream_received".
     */
    private boolean mStreamStatus = false;
    private CallState mCallState = CallState.NONE;

    /**
     * Both methods are synchronized, so a target change cannot happen while a frame is being
     * drawn. Once renderFrame has read the target, that target receives the whole frame even if
     * setTarget is waiting to clear it.
     */
    private class ProxyRenderer implements VideoRenderer.Callbacks {
        private VideoRenderer.Callbacks target;

        @Override
        public synchronized void renderFrame(VideoRenderer.I420Frame frame) {
            if (target == null) {
                Log.d(LOG_TAG, "Dropping frame in proxy because target is null.");
                // With no view attached, the frame must still be handed back through
                // renderFrameDone, or its buffer would never be returned to the video pipeline.
                VideoRenderer.renderFrameDone(frame);
                return;
            }

            target.renderFrame(frame);
        }

        public synchronized void setTarget(VideoRenderer.Callbacks target) {
            this.target = target;
        }
    }

    /**
     * Given only to the remote view in setRecvVideoView, so only incoming video reports rotation
     * changes.
     */
    private RendererCommon.RendererEvents remoteRendererEvents = new RendererCommon.RendererEvents() {
        @Override
        public void onFirstFrameRendered() {
        }

        @Override
        public void onFrameResolutionChanged(int i, int i1, int rotation) {
            // Reports only on change. A stream that turns from 0 to 90 sends one
            // "recvVideoRotation" event with "90", and later frames at 90 send nothing.
            if(remoteRotationDegree != rotation) {
                remoteRotationDegree = rotation;
                onResultCall("recvVideoRotation", mRoomId, Integer.valueOf(rotation).toString());
            }
        }
    };

    /**
     * Called back by the peer connection client after switchCamera. A front camera is mirrored
     * like a selfie view, a back camera is not, and the new facing goes to the listener.
     */
    private CameraVideoCapturer.CameraSwitchHandler cameraSwitchHandler = new CameraVideoCapturer.CameraSwitchHandler() {
        @Override
        public void onCameraSwitchDone(boolean isFrontCamera) {
            localRenderer.setMirror(isFrontCamera);
            onResultCall("switchCameraDone", mRoomId, isFrontCamera ? "FRONT" : "BACK");
        }

        @Override
        public void onCameraSwitchError(String s) {
            onResultCall("switchCameraError", mRoomId, s);
        }
    };

    /**
     * The assignments must come first: isSTB reads _connectionManager, and registering this object
     * as an event listener lets the connection manager deliver call-state and room-id callbacks
     * from now on.
     */
    public CallManager(ConnectionManager connectionManager, CallManagerListener callManagerListener){
        _connectionManager = connectionManager;
        _callManagerListener = callManagerListener;
        _connectionManager.addConnectionManagerEvents(this);
        _rootEglBase = EglBase.create();
        // A set-top box's USB camera is found and permitted by the factory's monitor.
        if (isSTB()) UvcDeviceFactory.setUvcDeviceMonitor(_connectionManager._context, null);
    }

    // 이 생성자는 UVC 장치 모니터를 설정하지 않는다
    public CallManager(ConnectionManager connectionManager, String unused, CallManagerListener callManagerListener){
        _connectionManager = connectionManager;
        _callManagerListener = callManagerListener;
        _connectionManager.addConnectionManagerEvents(this);
        _rootEglBase = EglBase.create();
    }

    /**
     * Replaces the single listener rather than adding one to a list. A listener set here receives
     * every later resultCall and resultStream.
     */
    public void addCallManagerListener(CallManagerListener callManagerListener) {
        _callManagerListener = callManagerListener;
    }

    public void removeCallManagerListener() {
        _callManagerListener = null;
    }

    // UVC(USB Video Class)
    public boolean hasAvailableCamera() {
        // On a set-top box the USB camera may be missing, so the factory is asked. Any other
        // device is assumed to have a camera and true is returned without a check.
        if (isSTB()) {
            return UvcDeviceFactory.hasUvcDevice();
        } else {
            return true;
        }
    }

    /**
     * UVC Device Preview
     */
    public boolean startUvcPreview(SurfaceViewRenderer surfaceViewRenderer) {
        // Returns false without side effects when a preview already runs, when the USB capturer
        // belongs to an active call, or when no device is found. It returns true once the
        // previewer has started drawing into the given view.
        Log.d(LOG_TAG, "XMPP_CallMng: startUvcPreview() 호출");
        if (uvcH264Previewer != null) {
            Log.e(LOG_TAG, "XMPP_CallMng: startUvcPreview() 재호출 거절");
            return false;
        }

        if (uvcH264Capturer != null) {
            Log.e(LOG_TAG, "XMPP_CallMng: UVC 카메라 사용중 ");
            return false;
        }

        if (!hasAvailableCamera()) {
            Log.e(LOG_TAG, "XMPP_CallMng: UVC 카메라 없음");
            return false;
        }

        // hasAvailableCamera only reports presence, so the device instance itself is checked
        // separately before the renderer is touched.
        UvcDevice uvcDevice = UvcDeviceFactory.getUvcDevice();
        if (uvcDevice == null) {
            Log.e(LOG_TAG, "XMPP_CallMng: UVC 카메라 인스턴스 획득 실패");
            return false;
        }

        // From here the view is owned by this class until stopUvcPreview releases it. It is
        // mirrored and drawn above other surfaces like the local call view.
        previewRenderer = surfaceViewRenderer;
        previewRenderer.init(_rootEglBase.getEglBaseContext(), null);
        previewRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
        previewRenderer.setZOrderMediaOverlay(true);
        previewRenderer.setEnableHardwareScaler(true);
        previewRenderer.setMirror(true);

        // initialize must run before startPreviewer, because the previewer needs the shared EGL
        // context and the target view before frames flow.
        uvcH264Previewer = new UvcH264Previewer(uvcDevice);
        uvcH264Previewer.initialize(_rootEglBase.getEglBaseContext(), previewRenderer);
        uvcH264Previewer.startPreviewer();

        return true;
    }

    public void stopUvcPreview() {
        // Every step has its own null check, so a call with nothing running does nothing. An
        // interrupted stop is only logged, and dispose and the view release still run.
        Log.d(LOG_TAG, "XMPP_CallMng: stopUvcPreview() 호출");
        if (uvcH264Previewer != null) {
            try {
                uvcH264Previewer.stopPreviewer();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            uvcH264Previewer.dispose();
            uvcH264Previewer = null;
        }

        if (previewRenderer != null) {
            previewRenderer.release();
            previewRenderer = null;
        }
    }

    /**
     * Detaching the proxy before releasing the old view means no frame can reach a released
     * renderer in between.
     */
    public void setSendVideoView(SurfaceViewRenderer surfaceViewRenderer) {
        Log.d(LOG_TAG, "XMPP_CallMng: setSendVideoView() 호출");
        if (localRenderer != null) {
            Log.w(LOG_TAG, "XMPP_CallMng: 송신영상용 기등록 View 해제");
            localProxyRenderer.setTarget(null);
            localRenderer.release();
            localRenderer = null;
        }

        // The incoming view is released before init, so a view that was initialized before, such
        // as one passed to this method earlier, starts from a fresh state.
        surfaceViewRenderer.release();

        localRenderer = surfaceViewRenderer;
        localRenderer.init(_rootEglBase.getEglBaseContext(), null);
        localRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
        localRenderer.setZOrderMediaOverlay(true);
        localRenderer.setEnableHardwareScaler(true);
        // Mirrored by default to match the front camera that createCameraCapturer prefers;
        // cameraSwitchHandler later sets the mirror from the real facing.
        localRenderer.setMirror(true);

        localProxyRenderer.setTarget(localRenderer);
    }

    /**
     * Same swap pattern as setSendVideoView. This view also gets remoteRendererEvents so rotation
     * changes are reported, and it has no mirroring and no overlay Z-order.
     */
    public void setRecvVideoView(SurfaceViewRenderer surfaceViewRenderer) {
        Log.d(LOG_TAG, "XMPP_CallMng: setRecvVideoView() 호출");
        if (remoteRenderer != null) {
            Log.w(LOG_TAG, "XMPP_CallMng: 수신영상용 기등록 View 해제");
            remoteProxyRenderer.setTarget(null);
            remoteRenderer.release();
            remoteRenderer = null;
        }

        surfaceViewRenderer.release();

        remoteRenderer = surfaceViewRenderer;
        remoteRenderer.init(_rootEglBase.getEglBaseContext(), remoteRendererEvents);
        remoteRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
        remoteRenderer.setEnableHardwareScaler(true);

        remoteProxyRenderer.setTarget(remoteRenderer);
    }

    /**
     * Detaches and releases both views. Calls keep running, and the proxies drop incoming frames
     * until new views are set.
     */
    public void clearVideoViews() {
        Log.d(LOG_TAG, "XMPP_CallMng: clearVideoViews() 호출");
        if (localRenderer != null) {
            Log.w(LOG_TAG, "XMPP_CallMng: 송신영상용 기등록 View 해제");
            localProxyRenderer.setTarget(null);
            localRenderer.release();
            localRenderer = null;
        }

        if (remoteRenderer != null) {
            Log.w(LOG_TAG, "XMPP_CallMng: 수신영상용 기등록 View 해제");
            remoteProxyRenderer.setTarget(null);
            remoteRenderer.release();
            remoteRenderer = null;
        }
    }

    // 원하는 비디오 화질 설정
    public void setSendVideoQuality(int width, int height, int fps, int bps) {
        Log.i(LOG_TAG, "XMPP_CallMng: 비디오화질 설정\nwidth=" + width + "\nheight=" + height + "\nfps=" + fps + "\nbps=" + bps);

        localVideoWidth = width;
        localVideoHeight = height;
        localVideoFps = fps;
        localVideoBps = bps;
    }

    /**
     * Does nothing before a call is built. The outcome arrives asynchronously through
     * cameraSwitchHandler as "switchCameraDone" or "switchCameraError".
     */
    public void switchCamera() {
        if (_peerConnectionClient != null) {
            _peerConnectionClient.switchCamera(cameraSwitchHandler);
        }
    }

    /**
     * Background stops the local video source and tells the server with the app-background stanza;
     * foreground restarts it and sends the foreground stanza. Both paths use the room entering
     * model and the web socket without null checks.
     */
    public void setApplicationState(AppState state) {
        if (_peerConnectionClient == null) {
            Log.w(LOG_TAG, "XMPP_CallMng: PeerConnectionClient 생성 전 setApplicationState() 호출");
            return;
        }

        switch (state) {
            case BACKGROUND:
                _peerConnectionClient.stopVideoSource();
                String appBackground = _connectionManager.mRoomEnteringRequestModel.getAppBackgroundStanza();
                Log.i(LOG_TAG, "XMPP_CallMng: App Background 알림 송신\n" + appBackground);
                _connectionManager._webSocketClient.send(appBackground);
                break;
            case FOREGROUND:
                _peerConnectionClient.startVideoSource();
                String appForeground = _connectionManager.mRoomEnteringRequestModel.getAppForegroundStanza();
                Log.i(LOG_TAG, "XMPP_CallMng: App Foreground 알림 송신\n" + appForeground);
                _connectionManager._webSocketClient.send(appForeground);
                break;
            default:
                Log.w(LOG_TAG, "XMPP_CallMng: 알 수 없는 AppState");
                return;
        }
    }

    /**
     * Precondition: use this only while a call is built, because _peerConnectionClient is
     * dereferenced without a null check here.
     */
    public void getStatistics(StatsObserver observer) {
        _peerConnectionClient.getStatistics(observer);
    }

    /**
     * Called only from accept, inside pcClientLock. It picks and creates a capturer, starts the
     * audio manager, builds the parameters, creates the factory and then the connection, and
     * finally hands the client to the ConnectionManager. The capturers must exist before the
     * parameters, because the parameters carry them.
     */
    private void PeerConnectionClientInit(boolean DEFAULT_VOICECALL) {
        setCallState(CallState.START);

        // For example, a set-top box with a USB camera gets UVC_H264_CAPTURER, a phone gets
        // ANDROID_CAMERA_CAPTURER, and a set-top box without a USB camera gets CAPTURER_NONE.
        PeerConnectionClient.CapturerType capturerType = PeerConnectionClient.CapturerType.CAPTURER_NONE;

        if (!hasAvailableCamera()) {
            capturerType = PeerConnectionClient.CapturerType.CAPTURER_NONE;
        } else {
            if (useUvcH264Capturer()) {
                capturerType = PeerConnectionClient.CapturerType.UVC_H264_CAPTURER;
            } else {
                capturerType = PeerConnectionClient.CapturerType.ANDROID_CAMERA_CAPTURER;
            }
        }

        boolean isVideoCallEnabled = true;

        // A voice call overrides the camera choice: no capturer is created, and video is disabled
        // in the parameters whatever camera exists.
        if (DEFAULT_VOICECALL) {
            capturerType = PeerConnectionClient.CapturerType.CAPTURER_NONE;
            isVideoCallEnabled = false;
        }

        switch (capturerType) {
            case CAPTURER_NONE:
                break;
            case ANDROID_CAMERA_CAPTURER:
                Logging.d(LOG_TAG, "Creating capturer using camera1 API.");
                videoCapturer = createCameraCapturer(new Camera1Enumerator(true));
                // A null capturer is only logged; the call continues, and the null is passed on in
                // the parameters.
                if (videoCapturer == null) {
                    Log.e(LOG_TAG, "XMPP_CallMng: VideoCapturer 생성 실패");
                }
                break;
            case UVC_H264_CAPTURER:
                // The standalone preview and the call capturer use the same USB device, so the
                // preview is stopped first to free it.
                if (uvcH264Previewer != null) {
                    stopUvcPreview();
                }

                // Either failure breaks out with uvcH264Capturer still null, and the call is built
                // with the UVC type but no capturer.
                if (!UvcDeviceFactory.hasUvcDevice()) {
                    Log.e(LOG_TAG, "XMPP_CallMng: UVC Device 없음");
                    break;
                }

                UvcDevice uvcDevice = UvcDeviceFactory.getUvcDevice();
                if (uvcDevice == null) {
                    Log.e(LOG_TAG, "XMPP_CallMng: UVC Device 인스턴스 획득 실패");
                    break;
                }

                // The callback runs later, when the device drops. It reads _peerConnectionClient
                // at that moment and, if a call is built, asks the client to fall back to a voice
                // call.
                uvcDevice.setUvcDeviceCallback(new UvcDevice.UvcDeviceCallBack() {
                    @Override
                    public void onOpened() {

                    }

                    @Override
                    public void onClosed() {

                    }

                    @Override
                    public void onDisconnected() {
                        if (_peerConnectionClient != null) {
                            Log.w(LOG_TAG, "CHECK UvcDevice is disconnected!! I'll call forceVoiceCall()");
                            _peerConnectionClient.forceVoiceCall();
                        }
                    }
                });

                // The capturer draws local frames through localProxyRenderer, so the local view
                // can be swapped like a camera-fed one.
                uvcH264Capturer = new UvcH264Capturer(uvcDevice, _rootEglBase.getEglBaseContext(), localProxyRenderer);
                break;
            case FILE_H264_CAPTURER:
                try {
                    fileH264Capturer = new FileH264Capturer("", _rootEglBase.getEglBaseContext(), localProxyRenderer);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }

        // Computed once and reused for the audio-list checks, the built-in microphone switch and
        // the last field of the parameters.
        boolean isSTB = isSTB();

        // The device-model lists only produce log lines in this method; nothing here changes the
        // audio settings based on them.
        if (!isSTB) {
            if (Utils.AEC_BLACK_LIST.contains(Utils.getDeviceModel())) {
                // Built in AEC(Acoustic Echo Canceler) 비활성화 모델
                Log.i(LOG_TAG, "XMPP_CallMng: Built in AEC 비활성화 모델(" + Utils.getDeviceModel() + ")");
            }

            if (Utils.NS_WHITE_LIST.contains(Utils.getDeviceModel())) {
                // WebRTC NS(Noise Suppression) 활성화 모델
                Log.i(LOG_TAG, "XMPP_CallMng: WebRTC NS 활성화 모델(" + Utils.getDeviceModel() + ")");
            }

            if (Utils.NS_BLACK_LIST.contains(Utils.getDeviceModel())) {
                // Built in NS(Noise Suppression) 비활성화 모델
                Log.i(LOG_TAG, "XMPP_CallMng: Built in NS 비활성화 모델(" + Utils.getDeviceModel() + ")");
            }
        }

        // Create an audio manager that will take care of audio routing,
        // audio modes, audio device enumeration etc.
        _appRTCAudioManager = AppRTCAudioManager.create(_connectionManager._context);
        Log.d(LOG_TAG, "Starting the audio manager...");
        // The callback only forwards to onAudioManagerDevicesChanged, which logs. Routing is
        // changed explicitly through onSetAudioDevice.
        _appRTCAudioManager.start(new AppRTCAudioManager.AudioManagerEvents() {
            // This method will be called each time the audio state (number and
            // type of devices) has been changed.
            @Override
            public void onAudioDeviceChanged(
                    AppRTCAudioManager.AudioDevice selectedAudioDevice, Set<AppRTCAudioManager.AudioDevice> availableAudioDevices) {
                onAudioManagerDevicesChanged(selectedAudioDevice, availableAudioDevices);
            }
        });

        // A static WebRtcAudioRecord setting, applied before the factory is created below, so that
        // recording on set-top boxes uses the built-in microphone.
        if (isSTB) {
            Log.d(LOG_TAG, "XMPP_CallMng: STB Built in MIC 활성화");
            WebRtcAudioRecord.enableUsingBuiltInMIC();
        }

        // From here _peerConnectionClient is non-null, which is what the null checks in hangup,
        // switchCamera and the callbacks test.
        _peerConnectionClient = PeerConnectionClient.getInstance();

        // Positional arguments: ICE servers from the ConnectionManager, SDP-first signaling order,
        // the video flag, the current send quality (for example 1920, 1080, 30, 5000000 unless
        // changed), the chosen capturer type and capturers, then fixed flags and the set-top-box
        // flag.
        PeerConnectionClient.PeerConnectionParameters peerConnectionParameters = new PeerConnectionClient.PeerConnectionParameters(
                _connectionManager._iceServers,
                PeerConnectionClient.SignalingOrder.SDP_FIRST,
                isVideoCallEnabled,
                localVideoWidth,
                localVideoHeight,
                localVideoFps,
                localVideoBps,
                capturerType,
                videoCapturer,
                uvcH264Capturer,
                fileH264Capturer,
                true,
                true,
                true,
                true,
                false,
                false,
                false,
                isSTB
        );

        PeerConnectionFactory.Options options = new PeerConnectionFactory.Options();
        // In the WebRTC factory options, a mask of 0 ignores no network adapter types, so every
        // interface can be used for candidates.
        options.networkIgnoreMask = 0;
        // The factory must exist before createPeerConnection. The connection gets the shared EGL
        // context and the two proxies as its local and remote sinks.
        _peerConnectionClient.createPeerConnectionFactory(_connectionManager._context, options, peerConnectionParameters, this);
        _peerConnectionClient.createPeerConnection(_rootEglBase.getEglBaseContext(), localProxyRenderer, remoteProxyRenderer);

        // 세팅
        _connectionManager.setPeerConnectionClient(_peerConnectionClient);
    }

    /**
     * Set-top-box detection relies only on the device type that ConnectionManager reports.
     */
    private boolean isSTB() {
        if (_connectionManager.getDeviceType() == ConnectionManager.DeviceType.STB) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Same test as isSTB: set-top boxes always capture from the USB H.264 camera and other devices
     * always from the Android camera.
     */
    private boolean useUvcH264Capturer() {
        if (isSTB()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Makes two passes over the camera names: first front-facing cameras, then the rest. It
     * returns the first capturer that is created, and null when the list is empty or every
     * creation returns null. No event handler is passed.
     */
    private VideoCapturer createCameraCapturer(CameraEnumerator enumerator) {
        final String[] deviceNames = enumerator.getDeviceNames();

        // First, try to find front facing camera
        Log.d(LOG_TAG, "Looking for front facing cameras.");
        for (String deviceName : deviceNames) {
            if (enumerator.isFrontFacing(deviceName)) {
                Log.d(LOG_TAG, "Creating front facing camera capturer.");
                CameraVideoCapturer videoCapturer = enumerator.createCapturer(deviceName, null);

                if (videoCapturer != null) {
                    return videoCapturer;
                }
            }
        }

        // Front facing camera not found, try something else
        Log.d(LOG_TAG, "Looking for other cameras.");
        for (String deviceName : deviceNames) {
            if (!enumerator.isFrontFacing(deviceName)) {
                Log.d(LOG_TAG, "Creating other camera capturer.");
                CameraVideoCapturer videoCapturer = enumerator.createCapturer(deviceName, null);

                if (videoCapturer != null) {
                    return videoCapturer;
                }
            }
        }

        return null;
    }

    // This method is called when the audio manager reports audio device change,
    // e.g. from wired headset to speakerphone.
    private void onAudioManagerDevicesChanged(AppRTCAudioManager.AudioDevice device, Set<AppRTCAudioManager.AudioDevice> devices) {
        // Only logs the change; the routing decision itself stays inside the audio manager.
        Log.d(LOG_TAG, "onAudioManagerDevicesChanged: " + devices + ", " + "selected: " + device);
    }

    /**
     * Ignored before the first accept and after onAudioManagerClosed, when no audio manager
     * exists.
     */
    public void onSetAudioDevice(AppRTCAudioManager.AudioDevice device) {
        if (_appRTCAudioManager != null) {
            _appRTCAudioManager.setAudioDevice(device);
        }
    }

    /**
     * Starts an outgoing call through the HTTP API. The device id is made from the current
     * milliseconds, so a clock value of 12345 gives "android_device_12345" and the room name
     * "room_name_android_device_12345". The state stays START until a reply handler changes it.
     */
    public void call(String[] params) {
        if(!_connectionManager.isAuthenticated()) {
            Log.e(LOG_TAG, "call() : Error : _webSocketClient is null!!!");
            // Reported with whatever mRoomId holds, which may be empty or left over from an
            // earlier call.
            onResultCall("failCall",mRoomId,"통화요청 실패");
            return;
        }
        setCallState(CallState.START);

        String deviceId = "android_device_" + System.currentTimeMillis();
        String roomName = "room_name_" + deviceId;
        String url = UrlConstants.Calling.getUrl();
        String parameter = UrlConstants.Calling.getParameter(
                deviceId,
                _connectionManager.mUserId,
                roomName,
                params
        );

        Log.d(LOG_TAG, "call WCPApi url : " + url + "?" + parameter);
        // The task gets this instance, which offers CallApiTrue, CallApiTrueJSONExecption and
        // CallApiFalse to handle the reply.
        new CallApiTask(_connectionManager._context, this).execute(url, parameter);
    }

    public void CallApiTrue(CallAPIModel callAPIModel) {
        boolean success = false;
        // Code "0000" always counts as success. Code "0001" counts only when
        // UrlConstants.isHttpStatus200() is true; any other code counts as failure.
        if (callAPIModel.getCode().equals("0000") || (UrlConstants.isHttpStatus200() && callAPIModel.getCode().equals("0001"))) {
            success = true;
        }

        // On success the room id is adopted and the state stays START. On failure mRoomId is left
        // unchanged, so the failure message carries the previous id, and the state goes back to
        // NONE.
        if (success) {
            // Success
            mRoomId = callAPIModel.getRoomId();
            Log.i(LOG_TAG,"=========================================================");
            Log.i(LOG_TAG, "CallApiTrue() : mRoomId : " + mRoomId);
            Log.i(LOG_TAG,"=========================================================");

            onResultCall("WCPApi", mRoomId, "success : " + callAPIModel.getMessage());
        } else {
            // Failure
            onResultCall("WCPApi", mRoomId, "fail : " + callAPIModel.getCode() + " : " + callAPIModel.getMessage());
            setCallState(CallState.NONE);
        }
    }

    /**
     * Both failure handlers report through "WCPApi" and reset the state to NONE, so a new call()
     * starts cleanly.
     */
    public void CallApiTrueJSONExecption() {
        onResultCall("WCPApi", mRoomId, "fail : JSPON parsing Error");
        setCallState(CallState.NONE);
    }

    public void CallApiFalse(int errorCode) {
        onResultCall("WCPApi", mRoomId, "fail : HTTP Error : " + errorCode);
        setCallState(CallState.NONE);
    }

    /**
     * Runs both the phone-call check and the microphone check, and accepts as a video call when
     * possible.
     */
    public boolean accept() {
        return accept(true, true, false);
    }

    public boolean accept(boolean DEFAULT_VOICECALL) {
        return accept(true, true, DEFAULT_VOICECALL);
    }

    /**
     * The checks run in order: the state must be RINGING, then optionally no cellular call may be
     * active and the microphone must be free. A failed check returns false with the state
     * unchanged, so accept can be retried. After the checks, the client is built, the accept
     * stanza is sent and the state becomes ACCEPT.
     */
    public boolean accept(boolean checkTelephony, boolean checkRecorder, boolean DEFAULT_VOICECALL) {
        if (mCallState != CallState.RINGING) {
            Log.e(LOG_TAG, "accept() : Error : _peerConnectionClient is null");
            onResultCall("failAccept",mRoomId,"통화수락 실패");
            _connectionManager.dispatchHandlerMessage(5, "accept() : Error : _peerConnectionClient is null");
            return false;
        }

        if (checkTelephony) {
            if (telephonyInIse()) {
                onResultCall("failAccept",mRoomId,"통화수락 실패");
                return false;
            }
        }

        if (checkRecorder) {
            if (recorderIsInUse()) {
                onResultCall("failAccept",mRoomId,"통화수락 실패");
                return false;
            }
        }

        // Held while the client is built, so reject, hangup and onPeerConnectionClientToNull on
        // another thread wait until the client exists.
        synchronized (pcClientLock) {
            Log.d(LOG_TAG, "XMPP_CallMng: pcClientLock ON for PeerConnectionClientInit()");

            PeerConnectionClientInit(DEFAULT_VOICECALL);

            Log.d(LOG_TAG, "XMPP_CallMng: pcClientLock OFF for PeerConnectionClientInit()");
        }

        try {
            // After PeerConnectionClientInit the state is START, not RINGING. An exception from
            // here on returns false with the client already built and the state still START.
            if(UrlConstants.getIsCreateOffer()) {
                // A substring test: an owner id such as "user42_room" matches the user id
                // "user42".
                boolean amIcaller = _connectionManager.mSessionInitiateModel.getOwnerId().indexOf(_connectionManager.mUserId) > -1;
                String callAcceptStanza;
                CallType callType;
                // Three cases. If the session carries a call type, the type is derived from both
                // cameras and reported as "callType". Otherwise a caller in a video call sends the
                // typed stanza with "video", and any other caller or callee sends the plain
                // create-offer stanza.
                if(_connectionManager.mSessionInitiateModel.hasCallType()) {
                    Log.d(LOG_TAG, "XMPP_CallMng: 가족방송 통화타입 식별 루틴 Callee 루틴");

                    // For example, a local camera, no remote camera and no voice flag give
                    // VIDEO_SEND_ONLY, which is sent as "video"; only AUDIO_ONLY is sent as
                    // "voice".
                    callType = determineCallType(hasAvailableCamera(), _connectionManager.mSessionInitiateModel.getCameraExists(), DEFAULT_VOICECALL);
                    String videoType = callType == CallType.AUDIO_ONLY ? "voice" : "video";

                    callAcceptStanza = _connectionManager.mSessionInitiateModel.getCallAcceptStanzaForCreateOfferWithCallType(mRoomId, hasAvailableCamera(), videoType);
                    onResultCall("callType",mRoomId, callType.name());
                } else {
                    if(amIcaller) {
                        if(!DEFAULT_VOICECALL) {
                            Log.d(LOG_TAG, "XMPP_CallMng: 가족방송 통화타입 식별 루틴 Caller 루틴");
                            callAcceptStanza = _connectionManager.mSessionInitiateModel.getCallAcceptStanzaForCreateOfferWithCallType(mRoomId, hasAvailableCamera(), "video");
                        } else {
                            Log.d(LOG_TAG, "XMPP_CallMng: 어린이직캠과 통화 루틴 Caller 루틴");
                            callAcceptStanza = _connectionManager.mSessionInitiateModel.getCallAcceptStanzaForCreateOffer(mRoomId);
                        }
                    } else {
                        Log.d(LOG_TAG, "XMPP_CallMng: 어린이직캠과 통화 루틴 Callee 루틴");
                        callAcceptStanza = _connectionManager.mSessionInitiateModel.getCallAcceptStanzaForCreateOffer(mRoomId);
                    }
                }

                Log.i(LOG_TAG, ">>> SEND stanza : createOffer : 통화 수락 : " + callAcceptStanza);
                _connectionManager._webSocketClient.send(callAcceptStanza);
            } else {
                // Without create-offer mode the plain accept stanza is sent and no call type is
                // reported.
                Log.i(LOG_TAG, ">>> SEND stanza : 통화 수락 : " + _connectionManager.mSessionInitiateModel.getCallAcceptStanza());
                _connectionManager._webSocketClient.send(_connectionManager.mSessionInitiateModel.getCallAcceptStanza());
            }

            setCallState(CallState.ACCEPT);
            return true;

        } catch (Exception e) {
            Log.d(LOG_TAG, "accept() : Error :" + e.toString());
            // This failure is reported with an empty room id instead of mRoomId.
            onResultCall("failAccept","","통화수락 실패");
            return false;
        }
    }

    /**
     * Only CALL_STATE_OFFHOOK counts as busy and also notifies the ConnectionManager handler.
     * Ringing or idle phone states return false.
     */
    private boolean telephonyInIse() {
        TelephonyManager telephonyManager = (TelephonyManager) _connectionManager._context.getSystemService(Context.TELEPHONY_SERVICE);
        Log.i(LOG_TAG, "telephonyInIse() : getCallState() : " + telephonyManager.getCallState());
        switch (telephonyManager.getCallState()) {
            case TelephonyManager.CALL_STATE_OFFHOOK: {
                // Phone currently in call
                Log.e(LOG_TAG, "LTE 통화중 상태입니다");
                _connectionManager.dispatchHandlerMessage(5, "accept() : Error : 통화중인 상태");
                return true;
            }
        }
        return false;
    }

    /**
     * Probes the microphone by recording to a temporary file: if start() throws
     * IllegalStateException, another app is taken to be recording. A failed prepare() is only
     * logged, the following start() then fails too, and that is reported as in use.
     */
    private boolean recorderIsInUse() {
        boolean recorderInUse = false;
        MediaRecorder recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        String path = "";

        // From API level Q the app's data directory is used; older versions use the root of
        // external storage.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            path = _connectionManager._context.getDataDir().getAbsolutePath();
        } else {
            path = Environment.getExternalStorageDirectory().getAbsolutePath();
        }

        path += "/audiorecordtest.3gp";
        recorder.setOutputFile(path);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

        try {
            recorder.prepare();
            Log.i(LOG_TAG, "recorderIsInUse() : MediaRecorder prepare()");
        } catch (IOException e) {
            Log.e(LOG_TAG, "recorderIsInUse() : MediaRecorder prepare() is failed!!!");
            e.printStackTrace();
        }

        try {
            Log.i(LOG_TAG, "recorderIsInUse() : MediaRecorder start()");
            recorder.start();
        } catch (IllegalStateException e) {
            Log.e(LOG_TAG, "recorderIsInUse() : MediaRecorder start() is failed!!!");
            e.printStackTrace();
            Log.e(LOG_TAG, "accept() : Error : 현재 다른 앱에서 오디오 레코딩중입니다.");
            _connectionManager.dispatchHandlerMessage(5, "accept() : Error : 현재 다른 앱에서 오디오 레코딩중입니다.");
            recorderInUse = true;
        } finally {
            // Runs whether start succeeded or not: the recorder is released without stop, which
            // frees the microphone, and the probe file is deleted if it was created.
            recorder.release();
            recorder = null;
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
        }

        return recorderInUse;
    }

    /**
     * The voice flag wins. Otherwise the cameras decide: both present gives VIDEO_BOTH, local only
     * gives VIDEO_SEND_ONLY, remote only gives VIDEO_RECV_ONLY, and neither gives AUDIO_ONLY.
     */
    private CallType determineCallType(boolean myCameraExists, boolean remoteCameraExists, boolean DEFAULT_VOICECALL) {
        if(DEFAULT_VOICECALL) {
            return CallType.AUDIO_ONLY;
        }

        if (myCameraExists) {
            if (remoteCameraExists) {
                return CallType.VIDEO_BOTH;
            } else {
                return CallType.VIDEO_SEND_ONLY;
            }
        } else {
            if (remoteCameraExists) {
                return CallType.VIDEO_RECV_ONLY;
            } else {
                return CallType.AUDIO_ONLY;
            }
        }
   }

    /**
     * Allowed only while RINGING. It sends the reject stanza, sets REJECT and tears down any
     * client. hangup calls it while already holding pcClientLock, which works because Java
     * monitors are reentrant.
     */
    public void reject() {
        synchronized (pcClientLock) {
            Log.d(LOG_TAG, "XMPP_CallMng: pcClientLock ON for reject()");

            if (mCallState != CallState.RINGING) {
                Log.e(LOG_TAG, "reject() : Error : _peerConnectionClient is null");
                onResultCall("failReject", mRoomId, "통화거절 실패");
                _connectionManager.dispatchHandlerMessage(5, "reject() : Error : _peerConnectionClient is null");
                return;
            }

            // Without a session model nothing is sent, and both the state and the client stay as
            // they are.
            if(_connectionManager.mSessionInitiateModel != null) {
                Log.i(LOG_TAG, ">>> SEND stanza : reject() : " + _connectionManager.mSessionInitiateModel.getRejectStanza());
                _connectionManager._webSocketClient.send(_connectionManager.mSessionInitiateModel.getRejectStanza());
                setCallState(CallState.REJECT);

                peerConnectionClientToNull();
            } else {
                Log.e(LOG_TAG, "reject() : Error : mSessionInitiateModel is null");
            }

            Log.d(LOG_TAG, "XMPP_CallMng: pcClientLock OFF for reject()");
        }
    }

    /**
     * Sends the sleep notice only after a room entering request exists; otherwise it logs and
     * returns.
     */
    public void notiSleepOn() {
        if (_connectionManager.mRoomEnteringRequestModel == null) {
            Log.e(LOG_TAG, "XMPP_CallMng: 방진입 요청 전 notiSleepOn() 호출");
            return;
        }

        Log.i(LOG_TAG, ">>> SEND stanza : notiSleepOn() : " + _connectionManager.mRoomEnteringRequestModel.getNotiSleepOnStanza());
        _connectionManager._webSocketClient.send(_connectionManager.mRoomEnteringRequestModel.getNotiSleepOnStanza());
    }

    /**
     * While RINGING a hangup becomes a reject. With no client, repeated hangups return quietly.
     * Otherwise the create-offer or plain hangup stanza is sent, the state becomes HANGUP and the
     * client is torn down.
     */
    public void hangup() {
        synchronized (pcClientLock) {
            Log.d(LOG_TAG, "XMPP_CallMng: pcClientLock ON for hangup()");

            if (mCallState == CallState.RINGING) {
                reject();
                return;
            }

            if (_peerConnectionClient == null) {
                Log.w(LOG_TAG,"hangup() : Error : _peerConnectionClient is null");
                Log.w(LOG_TAG,"hangup() : Error : hangup이 여러번 호출될 경우 구조적으로 문제가 없다.");
                return;
            }

            // Without a session model no stanza is sent and the client is kept, so a later hangup
            // can still tear it down.
            if (_connectionManager.mSessionInitiateModel != null) {

                if(UrlConstants.getIsCreateOffer()) {
                    String createOfferhangup = _connectionManager.mSessionInitiateModel.getHangupCreateOfferNormalStanza();
                    Log.i(LOG_TAG, ">>> SEND stanza : createOffer : hangup() : " + createOfferhangup);
                    _connectionManager._webSocketClient.send(createOfferhangup);
                } else {
                    Log.i(LOG_TAG, ">>> SEND stanza : hangup() : " + _connectionManager.mSessionInitiateModel.getHangupStanza());
                    _connectionManager._webSocketClient.send(_connectionManager.mSessionInitiateModel.getHangupStanza());
                }

                setCallState(CallState.HANGUP);

                peerConnectionClientToNull();
            } else {
                Log.e(LOG_TAG, "hangup() : Error : mSessionInitiateModel is null");
            }

            Log.d(LOG_TAG, "XMPP_CallMng: pcClientLock OFF for hangup()");
        }
    }

    /**
     * Like hangup, but without the ringing check, and it always sends the plain hangup stanza
     * whatever the create-offer setting.
     */
    public void hangupDisconnected() {
        synchronized (pcClientLock) {
            Log.d(LOG_TAG, "XMPP_CallMng: pcClientLock ON for hangupDisconnected()");

            if (_peerConnectionClient == null) {
                Log.w(LOG_TAG,"hangup() : Error : _peerConnectionClient is null");
                Log.w(LOG_TAG,"hangup() : Error : hangup이 여러번 호출될 경우 구조적으로 문제가 없다.");
                return;
            }

            if (_connectionManager.mSessionInitiateModel != null) {
                Log.i(LOG_TAG, ">>> SEND stanza : hangup() : " + _connectionManager.mSessionInitiateModel.getHangupStanza());
                _connectionManager._webSocketClient.send(_connectionManager.mSessionInitiateModel.getHangupStanza());

                setCallState(CallState.HANGUP);

                peerConnectionClientToNull();
            } else {
                Log.e(LOG_TAG, "hangup() : Error : mSessionInitiateModel is null");
            }

            Log.d(LOG_TAG, "XMPP_CallMng: pcClientLock OFF for hangupDisconnected()");
        }
    }

    /**
     * Callers hold pcClientLock. The proxies are detached first so no frame reaches a released
     * view. Then the views are released, the capturer references dropped and the client closed.
     * With no client it only logs, so repeated calls are harmless.
     */
    private void peerConnectionClientToNull() {
        remoteProxyRenderer.setTarget(null);
        localProxyRenderer.setTarget(null);

        if (localRenderer != null) {
            localRenderer.release();
            localRenderer = null;
        }

        if (remoteRenderer != null) {
            remoteRenderer.release();
            remoteRenderer = null;
        }

        videoCapturer = null;
        uvcH264Capturer = null;
        fileH264Capturer = null;

        if (_peerConnectionClient != null) {
            _peerConnectionClient.close();
            _peerConnectionClient = null;
        } else {
            Log.w(LOG_TAG, "peerConnectionClientToNull() : Error : _peerConnectionClient is null already");
        }
    }

    /**
     * Sends a fixed text through the session model's message stanza. It needs a built client, an
     * open web socket and a session model, and returns or logs otherwise.
     */
    public void sendMessageUsingIq() {
        if (_peerConnectionClient == null) {
            Log.w(LOG_TAG, "sendMessageUsingIq() : Error : _peerConnectionClient is null");
            return;
        }
        if (_connectionManager._webSocketClient == null) {
            Log.w(LOG_TAG, "sendMessageUsingIq() : Error : _webSocketClient is null");
            return;
        }

        if (_connectionManager.mSessionInitiateModel != null) {
            Log.i(LOG_TAG, ">>> SEND stanza : messageUsingIq() : " + _connectionManager.mSessionInitiateModel.sendMessageUsingIqStanza("testing of send message using iq"));
            _connectionManager._webSocketClient.send(_connectionManager.mSessionInitiateModel.sendMessageUsingIqStanza("testing of send message using iq"));
        } else {
            Log.e(LOG_TAG, "sendMessageUsingIq() : Error : mSessionInitiateModel is null");
        }
    }

    /**
     * Returns two string entries, for example "stream_received" = "true" and "calling_status" =
     * "ACCEPT", and logs each one.
     */
    public Map status() {
        HashMap callStatus = new HashMap();

        callStatus.put("stream_received", String.valueOf(mStreamStatus));
        callStatus.put("calling_status", mCallState.name());

        Iterator iterator = callStatus.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry en = (Map.Entry) iterator.next();
            Log.i(LOG_TAG, "status : Map : ----- key : " + en.getKey() + " ----- values : "+ en.getValue());
        }

        return callStatus;
    }

    /**
     * Each state not reported yet is shown as "NONE"; otherwise the enum name is used, for example
     * "CONNECTED".
     */
    public Map rtcStatus() {
        HashMap rtcStatus = new HashMap();
        if (_signalingState == null) {
            rtcStatus.put("SignalingState", "NONE");
        } else {
            rtcStatus.put("SignalingState", _signalingState.name());
        }

        if (_iceConnectionState == null) {
            rtcStatus.put("IceConnectionState", "NONE");
        } else {
            rtcStatus.put("IceConnectionState", _iceConnectionState.name());
        }

        if (_iceGatheringState == null) {
            rtcStatus.put("IceGatheringState", "NONE");
        } else {
            rtcStatus.put("IceGatheringState", _iceGatheringState.name());
        }

        Iterator iterator = rtcStatus.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry en = (Map.Entry) iterator.next();
            Log.i(LOG_TAG, "rtcStatus : Map : ----- key : " + en.getKey() + " ----- values : "
                    + en.getValue());
        }

        return rtcStatus;
    }

    private boolean currentCallState(String methodName, CallState callState) {
        Log.i(LOG_TAG, "check current call state : " + methodName + "() : " + callState);
        if (mCallState == null) {
            Log.e(LOG_TAG, "mCallState is null");
            return false;
        }
        boolean check = (mCallState == callState) ? true : false;
        if (!check) {
            Log.e(LOG_TAG, "current call state in not " + callState.name());
        }
        return check;
    }

    /**
     * The only place mCallState is assigned; every state change is logged here.
     */
    private void setCallState(CallState state) {
        Log.d(LOG_TAG, "setCallState() : CallState." + state.name().toUpperCase());
        mCallState = state;
    }

    /**
     * Stores the state and forwards its name to the ConnectionManager handler. In create-offer
     * mode it also tells the server about CONNECTED or FAILED, and the listener gets
     * "IceConnected" on CONNECTED.
     */
    @Override
    public void onIceConnectionChange(PeerConnection.IceConnectionState iceConnectionState) {
        // Callback fired once iceConnectionState is changed.

        _iceConnectionState = iceConnectionState;

        _connectionManager.dispatchHandlerMessage(31, iceConnectionState.name());

        if(UrlConstants.getIsCreateOffer()) {
            if(_connectionManager.mSessionInitiateModel != null) {
                String event ="";
                // States not listed, such as NEW or CHECKING, leave event empty. DISCONNECTED and
                // CLOSED are mapped but fail the send condition below.
                switch (iceConnectionState) {
                    case CONNECTED:
                        event = "session-childconnected";
                        break;
                    case DISCONNECTED:
                        event = "session-childdisconnected";
                        break;
                    case FAILED:
                        event = "session-childfail";
                        break;
                    case CLOSED:
                        event = "session-childclose";
                        break;
                }

                if(iceConnectionState == PeerConnection.IceConnectionState.CONNECTED || iceConnectionState == PeerConnection.IceConnectionState.FAILED) {
                    String ice_connection_change = _connectionManager.mSessionInitiateModel.getIceConnectionChangeStanza(event);
                    Log.i(LOG_TAG, ">>> SEND stanza : createOffer : IceConnectionChange through WebSocket : " + ice_connection_change);
                    _connectionManager._webSocketClient.send(ice_connection_change);
                }
            }
        }

        switch (iceConnectionState) {
            case CONNECTED:
                onResultCall("IceConnected", mRoomId, "CALL : " + iceConnectionState.name());
                break;
            default:
                break;
        }
    }

    /**
     * Stores the state for rtcStatus and forwards its name to the ConnectionManager handler.
     */
    @Override
    public void onSignalingChange(PeerConnection.SignalingState signalingState) {
        // Callback fired once signalingState is changed.
        _signalingState = signalingState;
        _connectionManager.dispatchHandlerMessage(32, signalingState.name());
    }

    /**
     * Same pattern as onSignalingChange, for the ICE gathering state.
     */
    @Override
    public void onIceGatheringChange(PeerConnection.IceGatheringState iceGatheringState) {
        // Callback fired once iceGatheringState is changed.
        _iceGatheringState = iceGatheringState;
        _connectionManager.dispatchHandlerMessage(33, iceGatheringState.name());
    }

    /**
     * The listener receives the stream even when it is null; only a non-null stream marks the
     * stream as received.
     */
    @Override
    public void onAddStream(MediaStream mediaStream) {
        // Callback fired once stream is addStreamed.
        _callManagerListener.resultStream("resultStream", mRoomId, mediaStream);
        if(mediaStream != null) mStreamStatus = true;
    }

    /**
     * After this, onSetAudioDevice does nothing until the next PeerConnectionClientInit creates a
     * new audio manager.
     */
    @Override
    public void onAudioManagerClosed() {
        if (_appRTCAudioManager != null) {
            _appRTCAudioManager.stop();
            _appRTCAudioManager = null;
        }
    }

    /**
     * Sends the local SDP to the remote side, formatted by the SDP model. Without that model or
     * the web socket, the description is only logged as an error and never sent.
     */
    @Override
    public void onLocalDescription(SessionDescription sdp) {
        // We have a local SessionDescription.
        // Send created signal to network.

        if (_connectionManager.mSDPRecvModel != null) {
            if (_connectionManager._webSocketClient != null) {
                String localDescription = _connectionManager.mSDPRecvModel.getLocalDescriptionStanza(sdp.description);
                Log.i(LOG_TAG, ">>> SEND stanza : (2-4) Local SDP : " + localDescription);
                _connectionManager._webSocketClient.send(localDescription);
            } else {
                Log.e(LOG_TAG, "onLocalDescription() : _webSocketClient is null");
            }
        } else {
            Log.e(LOG_TAG, "onLocalDescription() : mSDPRecvModel is null");
        }
    }

    /**
     * A null candidate is ignored. Otherwise each local candidate is sent as soon as it is found,
     * under the same model and socket checks as onLocalDescription.
     */
    @Override
    public void onIceCandidate(IceCandidate iceCandidate) {
        // We have a local iceCandidate.
        // Send created signal to network.

        if(iceCandidate == null) {
            return;
        }

        if (_connectionManager.mSDPRecvModel != null) {
            if (_connectionManager._webSocketClient != null) {
                String iceCandidateStanza = _connectionManager.mSDPRecvModel.getIceCandidateStanza(iceCandidate);
                Log.i(LOG_TAG, ">>> SEND stanza : Local Candidate : " + iceCandidateStanza);
                _connectionManager._webSocketClient.send(iceCandidateStanza);
            } else {
                Log.e(LOG_TAG, "onIceCandidate() : _webSocketClient is null");
            }
        } else {
            Log.e(LOG_TAG, "onIceCandidate() : mSDPRecvModel is null");
        }
    }

    /**
     * This and the following callbacks only log. ICE connectivity is handled through
     * onIceConnectionChange.
     */
    @Override
    public void onIceCandidatesRemoved(IceCandidate[] iceCandidates) {
        // Callback fired once icecandidate is removed
        Log.d(LOG_TAG, "CallManager : PeerConnectionEvents : onIceCandidatesRemoved : ");
    }

    @Override
    public void onIceConnected() {
        // Callback fired once iceconnection is connected.
        Log.d(LOG_TAG, "CallManager : PeerConnectionEvents : onIceConnected : ");
    }

    @Override
    public void onIceDisconnected() {
        // Callback fired once iceconnection is disconnected.
        Log.d(LOG_TAG, "CallManager : PeerConnectionEvents : onIceDisconnected : ");
    }

    @Override
    public void onPeerConnectionClosed() {
        // Callback fired once peer connection is closed.
        Log.d(LOG_TAG, "CallManager : PeerConnectionEvents : onPeerConnectionClosed : ");
        // Resets the flag that status() reports, so a closed connection no longer shows a received
        // stream.
        mStreamStatus = false;
    }

    @Override
    public void onPeerConnectionStatsReady(StatsReport[] statsReports) {
        // Callback fired once statsReport is ready.
        Log.d(LOG_TAG, "CallManager : PeerConnectionEvents : onPeerConnectionStatsReady : ");

    }

    @Override
    public void onPeerConnectionError(String description) {
        // Callback fired once any error occured.
        Log.d(LOG_TAG, "CallManager : PeerConnectionEvents : onPeerConnectionError : ");
    }

    /**
     * Reported with the same "IceConnected" type as a connection, but with "CALL : DISCONNECTED"
     * as the message, so the listener tells them apart by the text.
     */
    @Override
    public void onPeerConnectionDisconnected() {
        Log.d(LOG_TAG, "CallManager : PeerConnectionEvents : onPeerConnectionDisconnected : ");
        onResultCall("IceConnected", mRoomId, "CALL : " + PeerConnection.IceConnectionState.DISCONNECTED.name());
    }

    /**
     * The outside source of call states; in this class it is the only way RINGING is set, which
     * accept and reject require.
     */
    @Override
    public void onCallStateChange(CallState callState) {
        setCallState(callState);
    }

    /**
     * Builds nothing. Taking and releasing pcClientLock while no client exists only waits for any
     * build or teardown running on another thread to finish.
     */
    @Override
    public void onPeerConnectionClientInit() {
        if (_peerConnectionClient == null) {
            Log.d(LOG_TAG, "_peerConnectionClient is initialized now!!!");
            synchronized (pcClientLock) {
                Log.d(LOG_TAG, "XMPP_CallMng: pcClientLock ON for PeerConnectionClientInit()");
                Log.d(LOG_TAG, "XMPP_CallMng: pcClientLock OFF for PeerConnectionClientInit()");
            }
        }
    }

    /**
     * Teardown requested from outside, done under pcClientLock like hangup and reject.
     */
    @Override
    public void onPeerConnectionClientToNull() {
        Log.i(LOG_TAG, "peerConnectionClientToNull() : _peerConnectionClient will be released now!!!");

        synchronized (pcClientLock) {
            Log.d(LOG_TAG, "XMPP_CallMng: pcClientLock ON for onPeerConnectionClientToNull()");

            peerConnectionClientToNull();

            Log.d(LOG_TAG, "XMPP_CallMng: pcClientLock OFF for onPeerConnectionClientToNull()");
        }
    }

    /**
     * Delegates to hangup, so a hangup request while RINGING becomes a reject.
     */
    @Override
    public void onHangUp() {
        hangup();
    }

    /**
     * Lets the caller check for an incoming call without reading mCallState directly.
     */
    @Override
    public boolean onCallStateRing() {
        return mCallState == CallState.RINGING;
    }

    @Override
    public void onGetStat() {
        // Copied into a local so that a teardown setting the field to null between the check and
        // the call cannot cause a NullPointerException.
        PeerConnectionClient peerConnectionClientInstance = _peerConnectionClient;
        if (peerConnectionClientInstance == null) return;
        peerConnectionClientInstance.getStat();
    }

    @Override
    public CallManager onGetCallManager() {
        // Returns null while no call is built, so callers see this manager only while a peer
        // connection client exists.
        if(_peerConnectionClient == null) return null;
        return this;
    }

    @Override
    public void onResultCall(String type, String roomId, String msg) {
        // A room id of "OK", in any letter case, is replaced by the current room: "ok" is reported
        // as mRoomId.
        if (roomId.equalsIgnoreCase("OK")) {
            roomId = mRoomId;
        }
        Log.i(LOG_TAG, "--------------------------------------------------------");
        Log.i(LOG_TAG, "resultCall() : type : " + type);
        Log.i(LOG_TAG, "resultCall() : roomId : " + roomId);
        Log.i(LOG_TAG, "resultCall() : msg : " + msg);
        Log.i(LOG_TAG, "--------------------------------------------------------");

        _callManagerListener.resultCall(type, roomId, msg);
    }

    /**
     * Sets the room id sent with later results; it can replace the id set by CallApiTrue.
     */
    @Override
    public void onSetRoomId(String roomId) {
        mRoomId = roomId;
    }

    /**
     * Combines the local camera check with the remote flag and the voice flag, using the same
     * rules as accept.
     */
    @Override
    public CallType onDetermineCallType(boolean remoteCameraExists, boolean DEFAULT_VOICECALL) {
        return determineCallType(hasAvailableCamera(), remoteCameraExists, DEFAULT_VOICECALL);
    }

    Handler mMainUIHandler = null;
    public void addHandlerListener(Handler handler)
    {
        this.mMainUIHandler = handler;
    }
}
