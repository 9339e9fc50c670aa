/*
 * Runs one WebRTC call through a process-wide singleton. It builds a PeerConnectionFactory and
 * then a PeerConnection that carries a local audio track and, for video calls, a video track fed
 * by one of three capturer kinds. It then runs the offer/answer and ICE candidate exchange and
 * reports results through a PeerConnectionEvents listener. Most public calls enqueue work on one
 * single-threaded executor, so factory setup, connection setup, SDP steps, candidate handling and
 * close run one at a time in submission order. The expected order is createPeerConnectionFactory,
 * then createPeerConnection, then createOffer (or setRemoteDescription and createAnswer), and
 * finally close. After ICE reports CONNECTED, a Timer polls stats every four seconds and reports a
 * disconnect once the received audio byte count has not changed for more than ten seconds.
 */
package com.priralio.wcp.call;

import android.content.Context;

import com.priralio.wcp.common.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.webrtc.AudioSource;
import org.webrtc.AudioTrack;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.DataChannel;
import org.webrtc.EglBase;
import org.webrtc.FileH264Capturer;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RtpParameters;
import org.webrtc.RtpReceiver;
import org.webrtc.RtpSender;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import org.webrtc.StatsObserver;
import org.webrtc.StatsReport;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoRenderer;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;
import org.webrtc.uvc.UvcH264Capturer;
import org.webrtc.voiceengine.WebRtcAudioManager;
import org.webrtc.voiceengine.WebRtcAudioRecord;
import org.webrtc.voiceengine.WebRtcAudioUtils;

//PeerConnection 클라이언트
public class PeerConnectionClient {
    private final  String LOG_TAG = PeerConnectionClient.class.getSimpleName();

    //싱글톤
    private static final PeerConnectionClient instance = new PeerConnectionClient();

    //PeerConnection 확인 호출 간격 (ms)
    private static final int CONNECTION_CHECK_INTERVAL_MS = 4000;

    //상대방 음성 수신이 10초 간 없으면 disconnected!
    private static final int RECV_AUDIO_DATA_TIMEOUT_MS = 10000;

    //사용하는 Track ID
    private static final String LOCAL_MEDIA_STREAM_ID = "medialog_stream_label";
    private static final String VIDEO_TRACK_ID        = "medialog_video_label";
    private static final String AUDIO_TRACK_ID        = "medialog_audio_label";

    //Signaling 순서
    public enum SignalingOrder {
        ICE_FIRST,
        SDP_FIRST
    }

    //Capturer 종류
    public enum CapturerType {
        CAPTURER_NONE,              //Capturer 사용하지 않음
        ANDROID_CAMERA_CAPTURER,    //안드로이드 내장 카메라 사용
        UVC_H264_CAPTURER,          //외부 UVC 카메라 (H264) 사용
        FILE_H264_CAPTURER          //파일 (H264) 사용
    }

    //PeerConnection Params
    public static class PeerConnectionParameters {
        public final List<PeerConnection.IceServer> iceServers;       //ICE 서버 정보
        public final SignalingOrder signalingOrder;                   //SignalingOrder enum
        public final boolean videoCallEnabled;                        //Video Call 활성화
        public final int videoWidth;                                  //Video Width
        public final int videoHeight;                                 //Video Height
        public final int videoFps;                                    //Video fps
        /**
         * Passed to the UVC capturer's initialize and, boxed, to setVideoMaxBitrate once the local
         * SDP is set. The camera and file capturers' start calls do not take it.
         */
        public final int videoMaxBitrate;                             //Video 최대 Bitrate
        public final CapturerType capturerType;                       //사용할 Capturer 종류
        public final VideoCapturer videoCapturer;                     //안드로이드 내장 Capturer
        public final UvcH264Capturer uvcH264Capturer;                 //외부 UVC 카메라 Capturer
        public final FileH264Capturer fileH264Capturer;               //파일 H264 Capturer
        public final boolean audioEchoCancellation;                   //webrtc aec
        public final boolean audioAutoGainControl;                    //webrtc agc
        public final boolean audioHighPassFilter;                     //webrtc hpf
        public final boolean audioNoiseSuppression;                   //webrtc ns
        /**
         * When true, createPeerConnectionFactoryInternal switches the voice engine to its
         * WebRTC-based echo canceller instead of the platform one. The two flags after it do the
         * same for gain control and noise suppression.
         */
        public final boolean audioDisableBuiltInAEC;                  //OS Audio aec 비활성화
        public final boolean audioDisableBuiltInAGC;                  //OS Audio agc 비활성화
        public final boolean audioDisableBuiltInNS;                   //OS Audio ns 비활성화
        /**
         * Used only as the value of the mandatory audio constraint mlogAECMLoudSpeakerphone in
         * createMediaConstraintsInternal.
         */
        public final boolean audioAECMLoudSpeakerphone;               //webrtc aecm 사용시 스피커폰 기본 출력

        /**
         * Stores every argument as given, with no checks; the fps argument lands in videoFps.
         * Because all fields are final, changing a setting needs a new instance passed to
         * createPeerConnectionFactory.
         */
        public PeerConnectionParameters(List<PeerConnection.IceServer> iceServers,
                                        SignalingOrder signalingOrder,
                                        boolean videoCallEnabled,
                                        int videoWidth, int videoHeight, int fps, int videoMaxBitrate,
                                        CapturerType capturerType,
                                        VideoCapturer videoCapturer,
                                        UvcH264Capturer uvcH264Capturer,
                                        FileH264Capturer fileH264Capturer,
                                        boolean audioEchoCancellation,
                                        boolean audioAutoGainControl,
                                        boolean audioHighPassFilter,
                                        boolean audioNoiseSuppression,
                                        boolean audioDisableBuiltInAEC,
                                        boolean audioDisableBuiltInAGC,
                                        boolean audioDisableBuiltInNS,
                                        boolean audioAECMLoudSpeakerphone) {
            this.iceServers = iceServers;
            this.signalingOrder = signalingOrder;
            this.videoCallEnabled = videoCallEnabled;
            this.videoWidth = videoWidth;
            this.videoHeight = videoHeight;
            this.videoFps = fps;
            this.videoMaxBitrate = videoMaxBitrate;
            this.capturerType = capturerType;
            this.videoCapturer = videoCapturer;
            this.uvcH264Capturer = uvcH264Capturer;
            this.fileH264Capturer = fileH264Capturer;
            this.audioEchoCancellation = audioEchoCancellation;
            this.audioAutoGainControl = audioAutoGainControl;
            this.audioHighPassFilter = audioHighPassFilter;
            this.audioNoiseSuppression = audioNoiseSuppression;
            this.audioDisableBuiltInAEC = audioDisableBuiltInAEC;
            this.audioDisableBuiltInAGC = audioDisableBuiltInAGC;
            this.audioDisableBuiltInNS = audioDisableBuiltInNS;
            this.audioAECMLoudSpeakerphone = audioAECMLoudSpeakerphone;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();

            sb.append("signalingOrder=")
                    .append(signalingOrder.name())
                    .append(", ")

                    .append("videoCallEnabled=")
                    .append(videoCallEnabled)
                    .append(", ")

                    .append("videoWidth=")
                    .append(videoWidth)
                    .append(", ")

                    .append("videoHeight=")
                    .append(videoHeight)
                    .append(", ")

                    .append("videoFps=")
                    .append(videoFps)
                    .append(", ")

                    .append("videoMaxBitrate=")
                    .append(videoMaxBitrate)
                    .append(", ")

                    .append("capturerType=")
                    .append(capturerType.name())
                    .append(", ")

                    .append("audioEchoCancellation=")
                    .append(audioEchoCancellation)
                    .append(", ")

                    .append("audioAutoGainControl=")
                    .append(audioAutoGainControl)
                    .append(", ")

                    .append("audioHighPassFilter=")
                    .append(audioHighPassFilter)
                    .append(", ")

                    .append("audioNoiseSuppression=")
                    .append(audioNoiseSuppression)
                    .append(", ")

                    .append("audioDisableBuiltInAEC=")
                    .append(audioDisableBuiltInAEC)
                    .append(", ")

                    .append("audioDisableBuiltInAGC=")
                    .append(audioDisableBuiltInAGC)
                    .append(", ")

                    .append("audioDisableBuiltInNS=")
                    .append(audioDisableBuiltInNS)
                    .append(", ")

                    .append("audioAECMLoudSpeakerphone=")
                    .append(audioAECMLoudSpeakerphone);

            return sb.toString();
        }
    }

    //PeerConnection 이벤트 Callback 정의
    public interface PeerConnectionEvents {
        //Local Description(SDP) 생성됨
        void onLocalDescription(final SessionDescription sdp);

        //Local ICE Candidate 생성됨
        void onIceCandidate(final IceCandidate candidate);

        //ICE Candidates 제거됨
        void onIceCandidatesRemoved(IceCandidate[] candidates);

        //Signaling 상태 변경됨
        void onSignalingChange(PeerConnection.SignalingState newState);

        //ICE 연결 상태 변경됨
        void onIceConnectionChange(PeerConnection.IceConnectionState newState);

        //ICE 연결 성공
        void onIceConnected();

        //ICE 연결 후 연결 끊김
        void onIceDisconnected();

        //연결이 완전히 종료됨
        void onPeerConnectionClosed();

        //상대방 Stream(Audio/Video) 추가됨
        void onAddStream(final MediaStream stream);

        //ICE Gathering 상태 변경됨
        void onIceGatheringChange(PeerConnection.IceGatheringState newState);

        //PeerConnection 연결 끊김
        void onPeerConnectionDisconnected();

        //PeerConnection에서 에러 발생
        void onPeerConnectionError(final String description);

        //PeerConnection 통계 정보 업데이트됨
        void onPeerConnectionStatsReady(final StatsReport[] reports);

        //AudioManager 닫힘
        void onAudioManagerClosed();
    }

    /**
     * One observer object for the client, given to createPeerConnection. Its callbacks come from
     * the library, and several of them re-post onto executor before touching shared state.
     */
    private final PCObserver pcObserver = new PCObserver();
    /**
     * Shared by createOffer, createAnswer, setLocalDescription and setRemoteDescription. Because
     * of that, onSetSuccess must work out from isInitiator and from which description now exists
     * which step has just finished.
     */
    private final SDPObserver sdpObserver = new SDPObserver();

    /**
     * A single worker runs tasks in submission order. That order puts a drain queued from
     * onSetSuccess after the candidate tasks queued before it, and runs the setup task of
     * createPeerConnectionFactory after a pending close.
     */
    private final ScheduledExecutorService executor;

    private PeerConnectionFactory factory = null;
    private PeerConnection peerConnection = null;
    /**
     * Null means "not buffering": before a connection exists and after drainLocalCandidates,
     * addLocalIceCandidate sends straight to the listener. The list is created empty with each
     * connection and set back to null once drained, so it is drained at most once per connection.
     */
    private LinkedList<IceCandidate> queuedLocalCandidates = null;
    /**
     * Same null rule for remote candidates, but it is used only under ICE_FIRST. Under SDP_FIRST
     * it stays an empty list, because onSetSuccess never calls drainRemoteCandidates.
     */
    private LinkedList<IceCandidate> queuedRemoteCandidates = null;
    /**
     * Rebuilt by createMediaConstraintsInternal on each createPeerConnection. The connection, the
     * audio source and createOffer/createAnswer read these three, so they are null until the first
     * connection is set up.
     */
    private MediaConstraints pcConstraints;
    private MediaConstraints audioConstraints;
    private MediaConstraints sdpMediaConstraints;

    private VideoRenderer.Callbacks localRenderer = null;
    private VideoRenderer.Callbacks remoteRenderer = null;
    /**
     * Set false by each new connection and by createAnswer, and set true by createOffer.
     * onSetSuccess uses it to pick the caller branch or the callee branch.
     */
    private boolean isInitiator = false;
    private PeerConnectionEvents events = null;
    private PeerConnectionParameters pcParam;
    private MediaStream mediaStream = null;
    private VideoSource videoSource = null;
    private AudioSource audioSource = null;
    private AudioTrack localAudioTrack;
    private VideoTrack localVideoTrack;
    private VideoTrack remoteVideoTrack;
    /**
     * Also acts as the "already created" mark: onCreateSuccess ignores every SDP after the first.
     * Only createPeerConnectionFactory resets it to null.
     */
    private SessionDescription localSdp;             //setLocalDescription() 에서 사용되는 local sdp 보관용
    /**
     * Both are reset to true at factory creation and are passed to setEnabled on the local tracks
     * and on the remote video track.
     */
    private boolean enableVideo;                     //local video, audio track 활성화 여부
    private boolean enableAudio;                     //
    private RtpSender localVideoSender;              //Local Video Rtp Sender (Video 설정 변경을 위해)
    /**
     * Starts as !videoCallEnabled, so a voice-only call is already in forced mode and the video
     * start/stop calls do nothing. forceVoiceCall() sets it once it has stopped a running
     * capturer, and only a new createPeerConnectionFactory clears it.
     */
    private boolean forceVoiceCall = false;          //강제 음성 통화 여부
    /**
     * Tracks whether the active capturer is running. The stop and start paths check it to avoid
     * stopping or starting twice, and closeInternal checks it so that an already stopped capturer
     * is only disposed.
     */
    private boolean videoCapturerStopped;            //VideoCapture 상태

    //// RX/TX Bytes 기반 Connection Check 관련 변수
    private Timer connectionCheckTimer = null;
    /**
     * The value -1 makes the first poll always count as a change, since a parsed byte count is not
     * negative. startConnectionCheck resets this field and the next one whenever it creates a new
     * Timer.
     */
    private long lastRecvAudioBytes = -1;
    /**
     * Wall-clock time of the last change seen. It stays 0 until the first poll that has an audio
     * receive report.
     */
    private long lastRecvAudioBytesUpdatedTimeMs = 0;

    //Connection Check 용 StatObserver
    private StatsObserver checkConnectionObserver = new StatsObserver() {
        @Override
        public void onComplete(StatsReport[] statsReports) {
            // Stays 0 when no audio receive report exists. In that case recvAudioReport stays null
            // and the stall test is skipped, so this 0 is never compared.
            long recvAudioBytes = 0L;
            StatsReport activeConnectionReport = null;
            StatsReport recvAudioReport = null;
            // The text fields start empty so that a report type missing from this poll logs as
            // blank.
            String localCandidateType = "";
            String remoteCandidateType = "";
            String recvAudioLoss = "";
            String recvAudioDelay = "";
            String recvAudioLevel = "";
            String sendAudioLoss = "";
            String sendAudioRtt = "";
            String sendAudioLevel = "";
            String recvVideoLoss = "";
            String recvVideoDelay = "";
            String sendVideoLoss = "";
            String sendVideoRtt = "";

            //StatReport 분석
            for (StatsReport report : statsReports) {
                // A googCandidatePair report whose googActiveConnection is "true" is the pair ICE
                // is using now. If several are marked true, the last one scanned wins.
                if (report.type.equals("googCandidatePair")) {
                    //ActiveConnection 체크 (사용중인 Candidate 정보 보관)
                    Map<String, String> reportMap = getReportMap(report);
                    String activeConnection = reportMap.get("googActiveConnection");

                    if (activeConnection.equals("true")) {
                        activeConnectionReport = report;

                        //연결된 상대방 Candidate 정보
                        localCandidateType = reportMap.get("googLocalCandidateType");
                        remoteCandidateType = reportMap.get("googRemoteCandidateType");
                    }
                    continue;
                }

                // ssrc reports are split by mediaType and then by direction: a bytesReceived key
                // marks a receive stream and a bytesSent key marks a send stream. With more than
                // one audio receive stream, the last one's byte count is the one tested.
                if (report.type.equals("ssrc")) {
                    Map<String, String> reportMap = getReportMap(report);
                    String mediaType = reportMap.get("mediaType");

                    //Audio Stat
                    if (mediaType.equals("audio")) {
                        if (reportMap.containsKey("bytesReceived")) {
                            //수신 RtpAudioTrackSource 체크
                            recvAudioBytes = Long.parseLong(reportMap.get("bytesReceived"), 10);
                            recvAudioLoss = reportMap.get("packetsLost");
                            recvAudioDelay = reportMap.get("googCurrentDelayMs");
                            recvAudioLevel = reportMap.get("audioOutputLevel");
                            recvAudioReport = report;
                        }
                        else if (reportMap.containsKey("bytesSent")) {
                            //송신 RtpAudioTrackSource 체크
                            sendAudioLoss = reportMap.get("packetsLost");
                            sendAudioRtt = reportMap.get("googRtt");
                            sendAudioLevel = reportMap.get("audioInputLevel");
                        }
                    }
                    else if (mediaType.equals("video")) {
                        if (reportMap.containsKey("bytesReceived")) {
                            //수신 RtpVideoTrackSource 체크
                            recvVideoLoss = reportMap.get("packetsLost");
                            recvVideoDelay = reportMap.get("googCurrentDelayMs");
                        }
                        else if (reportMap.containsKey("bytesSent")) {
                            //송신 RtpVideoTrackSource 체크
                            sendVideoLoss = reportMap.get("packetsLost");
                            sendVideoRtt = reportMap.get("googRtt");
                        }
                    }
                    continue;
                }
            }

            //Active Candidate가 있다면 연결 정보 체크
            if (activeConnectionReport != null) {
                Log.d(LOG_TAG, "WebRTC_PC: "
                        + "ConnectionType"
                        + "\nLocalCandidateType=" + localCandidateType
                        + "\nRemoteCandidateType=" + remoteCandidateType);
            }

            //Audio Loss Check 값이 있으면 음성패킷 수신 상태 체크
            if (recvAudioReport != null) {
                //수신 바이트가 변하면 갱신, 변하지 않은 채 timeout 을 넘기면 disconnected 알림
                if (lastRecvAudioBytes != recvAudioBytes) {
                    lastRecvAudioBytes = recvAudioBytes;
                    lastRecvAudioBytesUpdatedTimeMs = System.currentTimeMillis();
                }
                else {
                    long currentTimeMs = System.currentTimeMillis();
                    long noAudioDurationMs = currentTimeMs - lastRecvAudioBytesUpdatedTimeMs;

                    Log.d(LOG_TAG, "WebRTC_PC: "
                            + "ConnectionCheck"
                            + "\nRecvAudioBytes=" + lastRecvAudioBytes
                            + "\nNoAudioDuration=" + noAudioDurationMs);

                    // Example: the count last changed on the poll at 0 s, and the polls at 4, 8
                    // and 12 s read the same value. At 4 and 8 s only the log runs. At 12 s the
                    // test 0 + 10000 < 12000 holds and the disconnect event fires.
                    if (lastRecvAudioBytesUpdatedTimeMs + RECV_AUDIO_DATA_TIMEOUT_MS < currentTimeMs) {
                        Log.d(LOG_TAG, "WebRTC_PC: ConnectionCheck Disconnected!!!");
                        // The timer is not stopped here, so this event repeats every 4 s while the
                        // count stays the same, until close() cancels the timer.
                        events.onPeerConnectionDisconnected();
                    }
                }
            }

            //connection status 정기 업데이트
            //Audio recv status
            Log.i(LOG_TAG, "WebRTC_PC: "+ "ConnectionStat "+ "RecvAudio = [ "+ "Loss = "+ recvAudioLoss+ " : "+ "Delay = "+ recvAudioDelay+ " : "+ "Level = "+ recvAudioLevel+ " ]");
            //Audio send status
            Log.i(LOG_TAG, "WebRTC_PC: "+ "ConnectionStat "+ "SendAudio = [ "+ "Loss = "+ sendAudioLoss+ " : "+ "Rtt = "+ sendAudioRtt+ " : "+ "Level = "+ sendAudioLevel+ " ]");
            //Video recv status
            Log.i(LOG_TAG, "WebRTC_PC: "+ "ConnectionStat "+ "RecvVideo = [ "+ "Loss = "+ recvVideoLoss+ " : "+ "Delay = "+ recvVideoDelay+ " ]");
            //Video send status
            Log.i(LOG_TAG, "WebRTC_PC: "+ "ConnectionStat "+ "SendVideo = [ "+ "Loss = "+ sendVideoLoss+ " : "+ "Rtt=" + sendVideoRtt + " ]");
        }
    };

    //PeerConnectionClient가 사용할 ExecutorService
    private PeerConnectionClient() {
        // Private, so getInstance is the only way in. The single executor thread created here
        // serves the client across all calls.
        executor = Executors.newSingleThreadScheduledExecutor();
    }

    //PeerConnectionClient 인스턴스 획득
    public static PeerConnectionClient getInstance() {
        return instance;
    }

    //PeerConnectionFactory 생성
    public void createPeerConnectionFactory(final Context context,
                                            final PeerConnectionFactory.Options fbFactoryOptions,
                                            final PeerConnectionParameters pcParam,
                                            final PeerConnectionEvents events) {
        // Runs on the caller's thread and calls toString on both the options and the parameters,
        // so neither may be null. Everything else waits for the executor.
        Log.d(LOG_TAG, "WebRTC_PC: createPeerConnectionFactory() 호출"
            + "\noptions={" + fbFactoryOptions.toString() + "}"
            + "\npcParam={" + pcParam.toString() + "}");

        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Set on the executor, after any earlier queued close task has run.
                PeerConnectionClient.this.pcParam = pcParam;
                PeerConnectionClient.this.events = events;

                //PeerConnectionClient 인스턴스 멤버 초기화
                factory = null;
                peerConnection = null;
                queuedLocalCandidates = null;
                queuedRemoteCandidates = null;

                mediaStream = null;
                videoSource = null;
                audioSource = null;

                enableVideo = true;
                enableAudio = true;
                localVideoSender = null;
                // Clearing localSdp lets the next call's onCreateSuccess accept its new offer or
                // answer instead of dropping it as a duplicate.
                localSdp = null;
                videoCapturerStopped = false;

                // A voice-only call starts in forced-voice mode, which turns stopVideoSource,
                // startVideoSource and forceVoiceCall() into no-ops.
                forceVoiceCall = !pcParam.videoCallEnabled;

                createPeerConnectionFactoryInternal(context, fbFactoryOptions);
            }
        });
    }

    /**
     * Sets process-wide voice-engine switches, registers a recorder error logger and initializes
     * the Android globals, then builds the factory. The switches and globals are set first so that
     * the factory is created after them. It runs on the executor after pcParam is stored, since
     * every branch reads it.
     */
    private void createPeerConnectionFactoryInternal(Context context, PeerConnectionFactory.Options options){
        //OpenSLES 사용 블랙리스트 디바이스 설정
        WebRtcAudioManager.setBlacklistDeviceForOpenSLESUsage(true);

        //AEC 비활성화 설정이면 webrtc 기반 AEC 활성화
        if (pcParam.audioDisableBuiltInAEC){
            Log.i(LOG_TAG, "WebRTC_PC: Built in AEC 비활성화");
            WebRtcAudioUtils.setWebRtcBasedAcousticEchoCanceler(true);
        }
        else {
            Log.i(LOG_TAG, "WebRTC_PC: Built in AEC 활성화");
            WebRtcAudioUtils.setWebRtcBasedAcousticEchoCanceler(false);
        }

        //AGC 비활성화 설정이면 webrtc 기반 AGC 활성화
        if (pcParam.audioDisableBuiltInAGC){
            Log.i(LOG_TAG, "WebRTC_PC: Built in AGC 비활성화");
            WebRtcAudioUtils.setWebRtcBasedAutomaticGainControl(true);
        }
        else {
            Log.i(LOG_TAG, "WebRTC_PC: Built in AGC 활성화");
            WebRtcAudioUtils.setWebRtcBasedAutomaticGainControl(false);
        }

        //NS 비활성화 설정이면 webrtc 기반 NS 활성화
        if (pcParam.audioDisableBuiltInNS){
            Log.i(LOG_TAG, "WebRTC_PC: Built in NS 비활성화");
            WebRtcAudioUtils.setWebRtcBasedNoiseSuppressor(true);
        }
        else {
            Log.i(LOG_TAG, "WebRTC_PC: Built in NS 활성화");
            WebRtcAudioUtils.setWebRtcBasedNoiseSuppressor(false);
        }

        //WebRtcAudioRecord error callback 등록
        WebRtcAudioRecord.setErrorCallback(new WebRtcAudioRecord.WebRtcAudioRecordErrorCallback() {
            @Override
            public void onWebRtcAudioRecordInitError(String errorMessage) {
                Log.e(LOG_TAG, "WebRTC_AudioRecord: 초기화 에러 (" + errorMessage + ")");
            }

            @Override
            public void onWebRtcAudioRecordStartError(String errorMessage) {
                Log.e(LOG_TAG, "WebRTC_AudioRecord: 시작 에러 (" + errorMessage + ")");
            }

            @Override
            public void onWebRtcAudioRecordError(String errorMessage) {
                Log.e(LOG_TAG, "WebRTC_AudioRecord: 에러 (" + errorMessage + ")");
            }
        });

        Log.d(LOG_TAG, "WebRTC_PC: initializeAndroidGlobals() 호출"
                + "\nvideoHwAcceleration="
                + true
                + "\nvideoEsBypass="
                + useVideoEsBypass()
        );
        //PeerConnectionFactory 글로벌 초기화
        boolean initAudio = true;
        boolean initVideo = true;
        PeerConnectionFactory.initializeAndroidGlobals(context,
                initAudio,
                initVideo && useVideoEsBypass());

        //PeerConnectionFactory 생성
        factory = new PeerConnectionFactory(options);

        Log.d(LOG_TAG, "WebRTC_PC: PeerConnectionFactory 생성 완료");
    }

    //UvcH264Capturer, FileH264Capturer 일경우 videoEsBypass 활성화
    private boolean useVideoEsBypass() {
        boolean videoEsBypass = false;
        if (pcParam.capturerType == CapturerType.UVC_H264_CAPTURER
                || pcParam.capturerType == CapturerType.FILE_H264_CAPTURER) {
            videoEsBypass = true;
        }
        return videoEsBypass;
    }

    //PeerConnection 생성
    public void createPeerConnection(final EglBase.Context renderEGLContext,
                                     final VideoRenderer.Callbacks localRenderer,
                                     final VideoRenderer.Callbacks remoteRenderer) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The constraints are built first because creating the connection reads
                // pcConstraints and createAudioTrack reads audioConstraints. Since this code runs
                // later on the executor, the rethrown exception never reaches the caller of
                // createPeerConnection; the error log line is what records the failure.
                try {
                    createMediaConstraintsInternal();
                    createPeerConnectionInternal(renderEGLContext, localRenderer, remoteRenderer);
                } catch (Exception e) {
                    Log.e(LOG_TAG, "WebRTC_PC: PeerConnection 생성 실패 (" + e.getMessage() + ")");
                    throw e;
                }
            }
        });
  }

    /**
     * Rebuilds the three constraint sets from pcParam on each createPeerConnection. The connection
     * asks for DTLS-SRTP key agreement, and the audio source gets one mandatory "true"/"false"
     * pair per audio flag. Offers and answers always ask to receive audio, and ask to receive
     * video only when video calls are enabled. It must run before createPeerConnectionInternal and
     * before createOffer or createAnswer, which read these sets.
     */
    private void createMediaConstraintsInternal() {
        //PeerConnection constraints
        pcConstraints = new MediaConstraints();
        pcConstraints.optional.add(new MediaConstraints.KeyValuePair("DtlsSrtpKeyAgreement", "true"));

        Log.d(LOG_TAG, "WebRTC_PC: pcConstraints 생성 완료"
                + "\npcConstraints=" + pcConstraints.toString());

        //Audio track constraints
        audioConstraints = new MediaConstraints();
        audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair("googEchoCancellation", pcParam.audioEchoCancellation ? "true" : "false"));
        audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair("googAutoGainControl", pcParam.audioAutoGainControl ? "true" : "false"));
        audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair("googHighpassFilter", pcParam.audioHighPassFilter ? "true" : "false"));
        audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair("googNoiseSuppression", pcParam.audioNoiseSuppression ? "true" : "false"));
        audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair("mlogAECMLoudSpeakerphone", pcParam.audioAECMLoudSpeakerphone ? "true" : "false"));

        Log.d(LOG_TAG, "WebRTC_PC: audioConstraints 생성 완료"
                + "\naudioConstraints=" + audioConstraints.toString());

        //SessionDescription constraints
        sdpMediaConstraints = new MediaConstraints();
        sdpMediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"));
        sdpMediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo", (pcParam.videoCallEnabled) ? "true" : "false"));

        Log.d(LOG_TAG, "WebRTC_PC: sdpMediaConstraints 생성 완료"
                + "\nsdpMediaConstraints=" + sdpMediaConstraints.toString());
    }

    //PeerConnection 내부 생성 및 MediaTrack 생성
    public void createPeerConnectionInternal(EglBase.Context renderEGLContext,
                                             VideoRenderer.Callbacks localRenderer,
                                             VideoRenderer.Callbacks remoteRenderer) {
        //webrtc 에서 사용할 ICE Candidates queue 생성
        queuedLocalCandidates = new LinkedList<IceCandidate>();
        // Both queues start empty here. Candidates from the new connection are buffered per
        // SignalingOrder until onSetSuccess drains them.
        queuedRemoteCandidates = new LinkedList<IceCandidate>();

        //webrtc VideoRender 생성
        this.localRenderer = localRenderer;
        // The renderers are kept for createVideoTrack, where only the camera case uses the local
        // one, and for onAddStream, which uses the remote one.
        this.remoteRenderer = remoteRenderer;

        //화상통화 사용시 videoTrack 관련 HW 가속 설정
        if (pcParam.videoCallEnabled) {
            // The same EGL context is passed for both the local and the remote side.
            Log.d(LOG_TAG, "WebRTC_PC: VideoHwAcceleration 설정"
                    + "\nlocalEglContext=" + renderEGLContext
                    + "\nremoteEglContext=" + renderEGLContext);

            factory.setVideoHwAccelerationOptions(renderEGLContext, renderEGLContext);
        }

        //PeerConnection 구성 설정
        PeerConnection.RTCConfiguration rtcConfig = new PeerConnection.RTCConfiguration(pcParam.iceServers);
        rtcConfig.tcpCandidatePolicy = PeerConnection.TcpCandidatePolicy.DISABLED;
        rtcConfig.bundlePolicy = PeerConnection.BundlePolicy.MAXBUNDLE;
        rtcConfig.rtcpMuxPolicy = PeerConnection.RtcpMuxPolicy.REQUIRE;
        rtcConfig.continualGatheringPolicy = PeerConnection.ContinualGatheringPolicy.GATHER_CONTINUALLY;
        rtcConfig.keyType = PeerConnection.KeyType.ECDSA;

        Log.d(LOG_TAG, "WebRTC_PC: rtcConfig 생성 완료"
                + "\nrtcConfig=" + rtcConfig.toString());

        //PeerConnection 생성
        Log.d(LOG_TAG, "WebRTC_PC: peerConnection 생성"
                + "\nrtcConfig=" + rtcConfig.toString()
                + "\npcConstraint=" + pcConstraints.toString());
        // pcObserver can start getting callbacks from here on, even before the stream below is
        // added. Callbacks that touch shared state are queued behind this task on the executor.
        peerConnection = factory.createPeerConnection(rtcConfig, pcConstraints, this.pcObserver);
        // Defaults to the callee role; only createOffer makes this side the caller.
        isInitiator = false;

        //PeerConnection stream 생성
        mediaStream = factory.createLocalMediaStream(LOCAL_MEDIA_STREAM_ID);

        //PeerConnection stream video track 생성 및 설정
        if (pcParam.videoCallEnabled && pcParam.capturerType != CapturerType.CAPTURER_NONE) {
            // The return value is not used; the track is read back from localVideoTrack, which
            // createVideoTrack sets in each capturer case.
            createVideoTrack();

            if (localVideoTrack != null) {
                mediaStream.addTrack(localVideoTrack);

            } else {
                Log.d(LOG_TAG, "WebRTC_PC: localVideoTrack = null");
            }
        }

        //PeerConnection stream audio track 생성 및 설정
        createAudioTrack();
        // createAudioTrack always assigns localAudioTrack from the factory, so this null branch
        // covers only the case where the factory returns null.
        if (localAudioTrack != null) {
            mediaStream.addTrack(localAudioTrack);
        }
        else {
            Log.d(LOG_TAG, "WebRTC_PC: localAudioTrack = null");
        }
        Log.d(LOG_TAG, "WebRTC_PC: MediaStream 생성 완료"
                + "\nmediastream=" + mediaStream.toString());

        //MediaStream 을 PeerConnection 에 등록
        peerConnection.addStream(mediaStream);

        //Video Rtp Sender 확보 (Video 설정 변경을 위해)
        if (pcParam.videoCallEnabled) {
            // Looked up after addStream, once the stream's tracks are attached to the connection.
            // With no local video track the result is null, and setVideoMaxBitrate later just logs
            // and returns.
            localVideoSender = findVideoSender();
        }
        Log.d(LOG_TAG, "WebRTC_PC: peerConnection 생성 완료");
    }

    //AudioTrack 생성
    private AudioTrack createAudioTrack() {
        audioSource = factory.createAudioSource(audioConstraints);
        Log.d(LOG_TAG, "WebRTC_PC: AudioSource 생성 완료");

        //AudioTrack 생성
        localAudioTrack = factory.createAudioTrack(AUDIO_TRACK_ID, audioSource);
        Log.d(LOG_TAG, "WebRTC_PC: localAudioTrack 생성 완료"
                + "\nid=" + AUDIO_TRACK_ID);

        localAudioTrack.setEnabled(enableAudio);
        return localAudioTrack;
    }

    //VideoTrack 생성
    private VideoTrack createVideoTrack() {
        switch (pcParam.capturerType) {
            case ANDROID_CAMERA_CAPTURER:
                videoSource = factory.createVideoSource(pcParam.videoCapturer);
                Log.d(LOG_TAG, "WebRTC_PC: VideoSource 생성 완료"
                        + "\ncaptruer=VideoCapture");

                //videoCapturer 시작
                pcParam.videoCapturer.startCapture(pcParam.videoWidth, pcParam.videoHeight, pcParam.videoFps);
                Log.d(LOG_TAG, "WebRTC_PC: VideoCapturer 시작"
                        + "\nwidth=" + pcParam.videoWidth
                        + "\nheight=" + pcParam.videoHeight
                        + "\nfps=" + pcParam.videoFps);

                // Cleared right after the start, so a later stopVideoSource or forceVoiceCall()
                // knows there is a running capturer to stop.
                videoCapturerStopped = false;

                //VideoTrack 생성
                localVideoTrack = factory.createVideoTrack(VIDEO_TRACK_ID, videoSource);
                Log.d(LOG_TAG, "WebRTC_PC: localVideoTrack 생성 완료"
                        + "\nid=" + VIDEO_TRACK_ID);

                localVideoTrack.setEnabled(enableVideo);
                // Only this camera case feeds a local preview; the two H264 cases produce no local
                // view.
                localVideoTrack.addRenderer(new VideoRenderer(localRenderer));

                return localVideoTrack;

            case UVC_H264_CAPTURER:
                videoSource = factory.createVideoSource(pcParam.uvcH264Capturer);
                Log.d(LOG_TAG, "WebRTC_PC: VideoSource 생성 완료"
                        + "\ncaptruer=UvcH264Capture");

                //uvcH264Capturer 시작
                pcParam.uvcH264Capturer.initialize(pcParam.videoWidth, pcParam.videoHeight, pcParam.videoFps, pcParam.videoMaxBitrate);
                // initialize runs first with size, rate and bitrate. startVideoSource later
                // restarts with startCapture alone, without repeating initialize.
                pcParam.uvcH264Capturer.startCapture();
                Log.d(LOG_TAG, "WebRTC_PC: UvcH264Capture 시작"
                        + "\nwidth=" + pcParam.videoWidth
                        + "\nheight=" + pcParam.videoHeight
                        + "\nfps=" + pcParam.videoFps
                        + "\nbitrate=" + pcParam.videoMaxBitrate);

                videoCapturerStopped = false;

                //VideoTrack 생성
                localVideoTrack = factory.createVideoTrack(VIDEO_TRACK_ID, videoSource);
                Log.d(LOG_TAG, "WebRTC_PC: localVideoTrack 생성 완료"
                        + "\nid=" + VIDEO_TRACK_ID);

                localVideoTrack.setEnabled(enableVideo);

                return localVideoTrack;

            case FILE_H264_CAPTURER:
                videoSource = factory.createVideoSource(pcParam.fileH264Capturer);
                Log.d(LOG_TAG, "WebRTC_PC: VideoSource 생성 완료"
                        + "\ncaptruer=FileH264Capture");

                //FileH264Capture 시작
                pcParam.fileH264Capturer.startCapture(pcParam.videoWidth, pcParam.videoHeight, pcParam.videoFps);
                // The bitrate is logged here, although the file capturer's start call above does
                // not take it.
                Log.d(LOG_TAG, "WebRTC_PC: FileH264Capture 시작"
                        + "\nwidth=" + pcParam.videoWidth
                        + "\nheight=" + pcParam.videoHeight
                        + "\nfps=" + pcParam.videoFps
                        + "\nbitrate=" + pcParam.videoMaxBitrate);

                videoCapturerStopped = false;

                //VideoTrack 생성
                localVideoTrack = factory.createVideoTrack(VIDEO_TRACK_ID, videoSource);
                Log.d(LOG_TAG, "WebRTC_PC: localVideoTrack 생성 완료"
                        + "\nid=" + VIDEO_TRACK_ID);

                localVideoTrack.setEnabled(enableVideo);

                return localVideoTrack;

            default:
                Log.e(LOG_TAG, "WebRTC_PC: VideoCapturer 사용 불가");
        }

        return null;
    }

    /**
     * Returns the first sender whose track kind is "video", skipping senders that have no track,
     * or null if there is none. With at most one local video track in the stream there is at most
     * one match.
     */
    private RtpSender findVideoSender() {
        for (RtpSender sender : peerConnection.getSenders()) {
            if (sender.track() != null) {
                if (sender.track().kind().equals("video")) {
                    Log.d(LOG_TAG, "WebRTC_PC: Video RtpSender 획득");
                    return sender;
                }
            }
        }

        Log.w(LOG_TAG, "WebRTC_PC: Video RtpSender 획득 실패");
        return null;
    }

    //상태와 SignalingOrder에 따라 Local IceCandidate 메시지 전송
    private void addLocalIceCandidate(final IceCandidate candidate) {
        // Runs on the executor through PCObserver.onIceCandidate. Under SDP_FIRST the queue
        // decides: non-null means the drain has not run yet, so the candidate waits; null means it
        // was already drained, and the candidate goes straight to the listener.
        if (pcParam.signalingOrder == SignalingOrder.ICE_FIRST) {
            Log.d(LOG_TAG, "WebRTC_ICE: Local Candidate 바로 전송"
                    + "\nMid=" + candidate.sdpMid
                    + "\nMLineIndex=" + candidate.sdpMLineIndex
                    + "\nCandidate=" + candidate.sdp);
            events.onIceCandidate(candidate);
        }
        else {
            if (queuedLocalCandidates != null) {
                Log.d(LOG_TAG, "WebRTC_ICE: Queue에 Local Candidates 저장");
                queuedLocalCandidates.add(candidate);
            } else {
                Log.d(LOG_TAG, "WebRTC_ICE: Local Candidate 바로 전송"
                        + "\nMid=" + candidate.sdpMid
                        + "\nMLineIndex=" + candidate.sdpMLineIndex
                        + "\nCandidate=" + candidate.sdp);
                events.onIceCandidate(candidate);
            }
        }
    }

    //peerConnection에 Remote IceCandidate 추가
    public void addRemoteIceCandidate(final IceCandidate candidate) {
        // Queued so that it sees peerConnection and the queue as earlier tasks left them. A
        // candidate that arrives before createPeerConnection has finished is dropped with an error
        // log, not kept.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                //peerConnection 생성 전이면 로그 출력 후 메서드 종료
                if (peerConnection == null) {
                    Log.e(LOG_TAG, "WebRTC_ICE: PeerConnection 생성 전 addRemoteIceCandidate() 호출");
                    return;
                }

                if (pcParam.signalingOrder == SignalingOrder.ICE_FIRST) {
                    // Under ICE_FIRST, remote candidates wait until onSetSuccess drains the queue
                    // after an SDP step. After the drain the queue is null, so later candidates
                    // are added directly.
                    if (queuedRemoteCandidates != null) {
                        Log.d(LOG_TAG, "WebRTC_ICE: Queue에 Remote Candidates 저장");
                        queuedRemoteCandidates.add(candidate);
                    }
                    else {
                        Log.d(LOG_TAG, "WebRTC_ICE: PeerConnection에 Remote Candidate 바로 추가"
                                + "\nMid=" + candidate.sdpMid
                                + "\nMLineIndex=" + candidate.sdpMLineIndex
                                + "\nCandidate=" + candidate.sdp);
                        peerConnection.addIceCandidate(candidate);
                    }
                }
                else {
                    // Under SDP_FIRST the remote SDP is expected before any remote candidate, so
                    // each one is added at once.
                    Log.d(LOG_TAG, "WebRTC_ICE: PeerConnection에 Remote Candidate 바로 추가"
                            + "\nMid=" + candidate.sdpMid
                            + "\nMLineIndex=" + candidate.sdpMLineIndex
                            + "\nCandidate=" + candidate.sdp);
                    peerConnection.addIceCandidate(candidate);
                }
            }
        });
    }

    //Queue에 저장된 Local Candidates 전송
    //- 순서를 보장하기 위해 Executor 사용
    private void drainLocalCandidates() {
        // The drain is itself queued rather than run inline, so it comes after any onIceCandidate
        // tasks already waiting. Those tasks still see a non-null queue and append to it, so this
        // drain includes them.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (queuedLocalCandidates == null) {
                    Log.w(LOG_TAG, "WebRTC_ICE: Queue 생성 전 drainLocalCandidates() 호출");
                    return;
                }

                //Queue에 저장된 Local IceCandidate 모두 전송
                for (IceCandidate candidate : queuedLocalCandidates) {
                    Log.d(LOG_TAG, "WebRTC_ICE: Queue의 Local Candidate 전송"
                            + "\nMid=" + candidate.sdpMid
                            + "\nMLineIndex=" + candidate.sdpMLineIndex
                            + "\nCandidate=" + candidate.sdp);
                    events.onIceCandidate(candidate);
                }
                // Setting the queue to null switches addLocalIceCandidate to direct sending for
                // every later candidate; a second drain only logs a warning.
                queuedLocalCandidates = null;
            }
        });
    }

    //Queue에 저장된 Remote Candidates 처리
    //- 순서를 보장하기 위해 Executor 사용
    private void drainRemoteCandidates() {
        // Queued for the same ordering reason as the local drain, so remote candidates added by
        // earlier addRemoteIceCandidate tasks are included.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (queuedRemoteCandidates == null) {
                    Log.w(LOG_TAG, "WebRTC_ICE: Queue 생성 전 drainRemoteCandidates() 호출");
                    return;
                }

                //Queue에 저장된 Remote Candidate 모두 추가
                for (IceCandidate candidate : queuedRemoteCandidates) {
                    Log.d(LOG_TAG, "WebRTC_ICE: PeerConnection에 저장된 Remote Candidate 추가"
                            + "\nMid=" + candidate.sdpMid
                            + "\nMLineIndex=" + candidate.sdpMLineIndex
                            + "\nCandidate=" + candidate.sdp);
                    peerConnection.addIceCandidate(candidate);
                }
                // From here on, addRemoteIceCandidate adds new remote candidates to the connection
                // at once.
                queuedRemoteCandidates = null;
            }
        });
    }

    //Offer(Caller) SessionDescription 생성
    public void createOffer() {
        // Marks this side as caller before asking for the offer, so onSetSuccess takes the caller
        // branch when the local description is set. The offer arrives in
        // sdpObserver.onCreateSuccess, not as a return value.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                //peerConnection 생성 전이면 로그 출력 후 메서드 종료
                if (peerConnection == null) {
                    Log.w(LOG_TAG, "WebRTC_SDP: peerConnection 생성 전 createOffer() 호출");
                    return;
                }

                isInitiator = true;
                Log.d(LOG_TAG, "WebRTC_SDP: createOffer() 호출"
                        + "\nsdpMediaConstraints=" + sdpMediaConstraints.toString());
                peerConnection.createOffer(sdpObserver, sdpMediaConstraints);
            }
        });
    }

    //Answer(Callee) SessionDescription 생성
    public void createAnswer() {
        // Expects setRemoteDescription with the offer to have been queued first. Marking this side
        // as callee makes onSetSuccess send the answer and drain the queue once the local
        // description is set.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                //peerConnection 생성 전이면 로그 출력 후 메서드 종료
                if (peerConnection == null) {
                    Log.w(LOG_TAG, "WebRTC_SDP: peerConnection 생성 전 createAnswer() 호출");
                    return;
                }

                isInitiator = false;
                Log.d(LOG_TAG, "WebRTC_SDP: createAnswer() 호출"
                        + "\nsdpMediaConstraints=" + sdpMediaConstraints.toString());
                peerConnection.createAnswer(sdpObserver, sdpMediaConstraints);
            }
        });
    }

    //PeerConnection에 RemoteDescription(SDP) 설정
    public void setRemoteDescription(final SessionDescription sdp) {
        // For video calls, the H264 payload types are moved to the front of the remote m=video
        // line before it is applied. The result is a new SessionDescription of the same type, so
        // the caller's object is left as it was.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                //peerConnection 생성 전이면 로그 출력 후 메서드 종료
                if (peerConnection == null) {
                    Log.w(LOG_TAG, "WebRTC_SDP: peerConnection 생성 전 setRemoteDescription() 호출");
                    return;
                }
                String sdpDescription = sdp.description;

                //H.264 코덱 우선 설정
                if (pcParam.videoCallEnabled) {
                    sdpDescription = preferCodec(sdpDescription, "H264", false);
                }

                final SessionDescription sdpRemote = new SessionDescription(sdp.type, sdpDescription);

                Log.d(LOG_TAG, "WebRTC_SDP: setRemoteDescription() 호출"
                        + "\nsdp=" + sdpRemote.description);
                peerConnection.setRemoteDescription(sdpObserver, sdpRemote);
            }
        });
    }

    //SDP mLine에서 Video와 Audio의 인덱스를 찾음
    private int findMediaDescriptionLine(boolean isAudio, String[] sdpLines) {
        // Returns the index of the first line that starts with "m=audio " or "m=video ". With two
        // sections of the same kind, only the first is found. -1 tells preferCodec to leave the
        // SDP unchanged.
        String mediaDescription = isAudio? "m=audio ": "m=video ";

        for (int i = 0; i < sdpLines.length; i++) {
            if (sdpLines[i].startsWith(mediaDescription)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Joins the items with the delimiter between them, and adds one more delimiter at the end when
     * delimiterAtEnd is set; an empty iterable gives "" even then. Example: ["a","b"] with "\r\n"
     * and true gives "a\r\nb\r\n".
     */
    private static String joinString(
            Iterable<? extends CharSequence> s, String delimiter, boolean delimiterAtEnd) {
        Iterator<? extends CharSequence> iter = s.iterator();
        if (!iter.hasNext()) {
            return "";
        }
        StringBuilder buffer = new StringBuilder(iter.next());
        while (iter.hasNext()) {
            buffer.append(delimiter).append(iter.next());
        }
        if (delimiterAtEnd) {
            buffer.append(delimiter);
        }
        return buffer.toString();
    }

    //SDP에서 mediaDescription line의 payload type 순서를 재설정
    private String movePayloadTypesToFront(List<String> preferredPayloadTypes, String mediaDescription) {
        // The format of the media description line should be: m=<media> <port> <proto> <fmt> ...
        final List<String> origLineParts = Arrays.asList(mediaDescription.split(" "));
        // At least one payload type must follow the three header fields. A line with three or
        // fewer parts gives null, which preferCodec treats as "keep the SDP".
        if (origLineParts.size() <= 3) {
            Log.e(LOG_TAG, "Wrong SDP media description format: " + mediaDescription);
            return null;
        }

        // The media, port and proto fields stay in place. Example: "m=video 9 UDP/TLS/RTP/SAVPF 96
        // 97 100 101" with preferred ["100","101"] becomes "m=video 9 UDP/TLS/RTP/SAVPF 100 101 96
        // 97".
        List<String> header = origLineParts.subList(0, 3);
        List<String> unpreferredPayloadTypes =
                new ArrayList<String>(origLineParts.subList(3, origLineParts.size()));
        // removeAll drops every copy of a preferred type from the rest, so no type appears twice.
        // The preferred types keep the order of their rtpmap lines in the SDP.
        unpreferredPayloadTypes.removeAll(preferredPayloadTypes);

        // Reconstruct the line with |preferredPayloadTypes| moved to the beginning of the payload
        // types.
        List<String> newLineParts = new ArrayList<String>();
        newLineParts.addAll(header);
        newLineParts.addAll(preferredPayloadTypes);
        newLineParts.addAll(unpreferredPayloadTypes);
        return joinString(newLineParts, " ", false /* delimiterAtEnd */);
    }

    //SDP 상의 voice/video codec의 우선순위를 설정
    private String preferCodec(String sdp, String codec, boolean isAudio){
      // Works on CRLF-separated lines. It returns the input unchanged when there is no matching m=
      // line, no rtpmap line for the codec, or a malformed m= line. The codec name goes into the
      // regex as given and is matched case-sensitively, so "H264" matches only that spelling.
      final String[] lines = sdp.split("\r\n");
      final int mLineIndex = findMediaDescriptionLine(isAudio, lines);
      if (mLineIndex == -1) {
        Log.w(LOG_TAG, "No mediaDescription line, so can't prefer " + codec);
        return sdp;
      }
      // A list with all the payload types with name |codec|, stored as strings.
      final List<String> codecPayloadTypes = new ArrayList<String>();
      // a=rtpmap:<payload type> <encoding name>/<clock rate>
      // [/<encoding parameters>]
      final String pattern = "^a=rtpmap:(\\d+) " + codec + "(/\\d+)+[\r]?$";
      for (int i = 0; i < lines.length; ++i) {
        // Example: "a=rtpmap:102 H264/90000" matches with group 1 = "102", while "a=rtpmap:96
        // VP8/90000" does not. Every line of the SDP is scanned, not only those in the chosen
        // section.
        Matcher matcher = Pattern.compile(pattern).matcher(lines[i]);
        if (matcher.matches()) {
          codecPayloadTypes.add(matcher.group(1));
        }
      }
      if (codecPayloadTypes.isEmpty()) {
        Log.w(LOG_TAG, "No payload types with name " + codec);
        return sdp;
      }

      final String newMLine = movePayloadTypesToFront(codecPayloadTypes, lines[mLineIndex]);
      if (newMLine == null) {
        return sdp;
      }
      Log.d(LOG_TAG, "Change media description from: " + lines[mLineIndex] + " to " + newMLine);
      lines[mLineIndex] = newMLine;
      // The trailing CRLF restores the ending of the last line, which split removed.
      return joinString(Arrays.asList(lines), "\r\n", true /* delimiterAtEnd */);
    }

    //Disconnected 시 처리
    public void close() {
        //Connection Check 중단
        stopConnectionCheck();

        //executor 작업 완료 후 close internal 호출
        executor.execute(new Runnable() {
            // closeInternal waits behind every task already queued, such as pending SDP or
            // candidate work, so those tasks finish against the live connection. The stats timer
            // was stopped just before, on the caller's thread, so no new poll is scheduled during
            // teardown.
            @Override
            public void run() {
                closeInternal();
            }
        });
    }

    //PeerConnectionClient 종료
    private void closeInternal() {
        //PeerConnection 해제
        Log.d(LOG_TAG, "WebRTC_PC: peerConnection 해제");
        // Teardown runs in this order: connection, audio source, capturers, video source, then
        // factory. Each object is released before the factory that created it.
        if (peerConnection != null) {
            peerConnection.dispose();
            peerConnection = null;
        }

        //audioSource 해제
        Log.d(LOG_TAG, "WebRTC_PC: audioSource 해제");
        if (audioSource != null) {
            audioSource.dispose();
            audioSource = null;
        }

        //videoCapturer 해제
        Log.d(LOG_TAG, "WebRTC_PC: videoCapturer 해제");
        // Each non-null capturer in pcParam is handled here, not only the one matching
        // capturerType. An interrupted stop is rethrown as a RuntimeException, which ends
        // closeInternal at that point, so the later disposals and the close events do not run.
        if (pcParam.videoCapturer != null) {
            try {
                if (!videoCapturerStopped) {
                    pcParam.videoCapturer.stopCapture();
                }
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            videoCapturerStopped = true;
            pcParam.videoCapturer.dispose();
        }
        if (pcParam.uvcH264Capturer != null) {
            try {
                if (!videoCapturerStopped) {
                    pcParam.uvcH264Capturer.stopCapture();
                }
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            videoCapturerStopped = true;
            pcParam.uvcH264Capturer.dispose();
        }
        if (pcParam.fileH264Capturer != null) {
            try {
                if (!videoCapturerStopped) {
                    pcParam.fileH264Capturer.stopCapture();
                }
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            videoCapturerStopped = true;
            pcParam.fileH264Capturer.dispose();
        }

        //videoSource 해제
        Log.d(LOG_TAG, "WebRTC_PC: videoSource 해제");
        if (videoSource != null) {
            videoSource.dispose();
            videoSource = null;
        }

        //PeerConnectionFactory 해제
        Log.d(LOG_TAG, "WebRTC_PC: peerConnectionFactory 해제");
        // Disposed last because the connection, sources and tracks above came from it.
        if (factory != null) {
            factory.dispose();
            factory = null;
        }

        Log.d(LOG_TAG, "WebRTC_PC: peerConnectionClient 해제 완료");
        // The listener hears onAudioManagerClosed and then onPeerConnectionClosed, on the executor
        // thread, after the releases above.
        events.onAudioManagerClosed();
        events.onPeerConnectionClosed();
    }

    //강제로 음성통화모드로 변경하는 메서드
    //- 현재는 VideoCapturer 중지만 처리함
    public void forceVoiceCall() {
        // Stops only the capturer selected by capturerType. The video track stays in the stream
        // and nothing is renegotiated. The flag is set only when a running capturer was actually
        // stopped, so calling this while video is paused by stopVideoSource leaves the flag false.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Log.d(LOG_TAG, "WebRTC_PC: forceVoiceCall() 호출");
                // For a voice-only call the flag already starts true, so this block is skipped.
                // Once set, it stays set until a new factory is created.
                if (pcParam.videoCallEnabled && !forceVoiceCall) {
                    switch (pcParam.capturerType) {
                        case ANDROID_CAMERA_CAPTURER:
                            try {
                                if (!videoCapturerStopped) {
                                    pcParam.videoCapturer.stopCapture();
                                    videoCapturerStopped = true;

                                    //강제 음성 통화 여부 true 설정
                                    forceVoiceCall = true;
                                }
                            } catch (InterruptedException e) {
                                throw new RuntimeException(e);
                            }
                            break;
                        case UVC_H264_CAPTURER:
                            try {
                                if (!videoCapturerStopped) {
                                    pcParam.uvcH264Capturer.stopCapture();
                                    videoCapturerStopped = true;

                                    //강제 음성 통화 여부 true 설정
                                    forceVoiceCall = true;
                                }
                            } catch (InterruptedException e) {
                                throw new RuntimeException(e);
                            }
                            break;
                        case FILE_H264_CAPTURER:
                            try {
                                if (!videoCapturerStopped) {
                                    pcParam.fileH264Capturer.stopCapture();
                                    videoCapturerStopped = true;

                                    //강제 음성 통화 여부 true 설정
                                    forceVoiceCall = true;
                                }
                            } catch (InterruptedException e) {
                                throw new RuntimeException(e);
                            }
                            break;
                        default:
                            Log.w(LOG_TAG, "WebRTC_PC: 활성화된 VideoCapturer 없음");
                    }
                }
            }
        });
    }

    /**
     * Queued so that it runs after pending setup. The outcome is reported through
     * cameraSwitchHandler.
     */
    public void switchCamera(final CameraVideoCapturer.CameraSwitchHandler cameraSwitchHandler) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                switchCameraInternal(cameraSwitchHandler);
            }
        });
    }

    /**
     * Switches cameras only when pcParam.videoCapturer is a CameraVideoCapturer, which is checked
     * regardless of capturerType. Any other capturer, or none, only logs a warning, and the
     * handler is not called.
     */
    private void switchCameraInternal(final CameraVideoCapturer.CameraSwitchHandler cameraSwitchHandler) {
        Log.d(LOG_TAG, "WebRTC_PC: switchCamera() 호출");

        if (pcParam.videoCapturer != null
                && pcParam.videoCapturer instanceof CameraVideoCapturer) {

            ((CameraVideoCapturer)pcParam.videoCapturer).switchCamera(cameraSwitchHandler);
        }
        else {
            Log.w(LOG_TAG, "WebRTC_PC: switchCamera() 미지원");
        }
    }

    //webrtc 사용중인 video의 최대 bitrate 설정 (단위 : bps)
    public void setVideoMaxBitrate(final Integer maxBitrateBps) {
        // Applies the limit to every encoding of the local video sender, and null clears it. It
        // returns early with no connection, with no video sender (voice calls or no local track),
        // or while the sender has no encodings yet. onSetSuccess queues it after the local
        // description is set.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (peerConnection == null) {
                    Log.w(LOG_TAG, "WebRTC_PC: peerConnection 생성 전 setVideoMaxBitrate() 호출");
                    return;
                }

                if (localVideoSender == null) {
                    Log.w(LOG_TAG, "WebRTC_PC: localVideoSender 획득 전 setVideoMaxBitrate() 호출");
                    return;
                }

                RtpParameters rtpParameters = localVideoSender.getParameters();
                if (rtpParameters.encodings.size() == 0) {
                    Log.w(LOG_TAG, "WebRTC_PC: RtpParameters 준비 전 setVideoMaxBitrate() 호출");
                    return;
                }

                for (RtpParameters.Encoding encoding : rtpParameters.encodings) {
                    Integer maxBitrate = maxBitrateBps;
                    if (maxBitrateBps == null) {
                        maxBitrate = null;
                    }
                    encoding.maxBitrateBps = maxBitrate;
                }
                // A false result from setParameters is only logged, and the completion log below
                // still prints.
                if (!localVideoSender.setParameters(rtpParameters)) {
                    Log.e(LOG_TAG, "WebRTC_PC: RtpParameters 갱신 실패");
                }
                Log.d(LOG_TAG, "WebRTC_PC: Video 최대 비트레이트 설정 완료"
                        + "\nmaxBitrateBps=" + String.valueOf(maxBitrateBps));
            }
        });
    }

    //webrtc 사용중인 Video Stream 중지
    //- audio track은 유지하고, video capturer만 stop 한다.
    public void stopVideoSource() {
        // Pauses the capturer chosen by capturerType while the track and the stream stay attached.
        // It is refused in forced-voice mode or when capture is already stopped. CAPTURER_NONE
        // matches no case, but the flag is still set to stopped.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (forceVoiceCall) {
                    Log.w(LOG_TAG, "WebRTC_PC: 음성통화 중 stopVideoSource() 호출");
                    return;
                }

                if(videoCapturerStopped) {
                    Log.w(LOG_TAG, "WebRTC_PC: VideoSource 정지 중 stopVideoSource() 호출");
                    return;
                }

                try {
                    //VideoSource 정지
                    switch (pcParam.capturerType) {
                        case ANDROID_CAMERA_CAPTURER:
                            pcParam.videoCapturer.stopCapture();
                            break;
                        case UVC_H264_CAPTURER:
                            pcParam.uvcH264Capturer.stopCapture();
                            break;
                        case FILE_H264_CAPTURER:
                            pcParam.fileH264Capturer.stopCapture();
                            break;
                    }
                } catch (InterruptedException e) {
                    //중단되더라도 정지 상태로 처리
                }
                videoCapturerStopped = true;
                Log.d(LOG_TAG, "WebRTC_PC: VideoSource 정지 완료");
            }
        });
    }

    //webrtc 사용중인 Video Stream 시작
    public void startVideoSource() {
        // Restarts with the width, height and fps from pcParam; the UVC capturer is restarted
        // without initialize. It runs only after a stop (videoCapturerStopped true) and never in
        // forced-voice mode, since forceVoiceCall() stops capture for the rest of the call.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (forceVoiceCall) {
                    Log.w(LOG_TAG, "WebRTC_PC: 음성통화 중 startVideoSource() 호출");
                    return;
                }

                if (!videoCapturerStopped) {
                    Log.w(LOG_TAG, "WebRTC_PC: VideoSource 동작 중 startVideoSource() 호출");
                    return;
                }

                //VideoSource 시작
                switch (pcParam.capturerType) {
                    case ANDROID_CAMERA_CAPTURER:
                        pcParam.videoCapturer.startCapture(pcParam.videoWidth, pcParam.videoHeight, pcParam.videoFps);
                        break;
                    case UVC_H264_CAPTURER:
                        pcParam.uvcH264Capturer.startCapture();
                        break;
                    case FILE_H264_CAPTURER:
                        pcParam.fileH264Capturer.startCapture(pcParam.videoWidth, pcParam.videoHeight, pcParam.videoFps);
                        break;
                }
                videoCapturerStopped = false;
                Log.d(LOG_TAG, "WebRTC_PC: VideoSource 재시작 완료");
            }
        });
    }

    /**
     * Debug dump that asks for stats directly from the caller's thread, without the executor, so a
     * connection must exist. It logs each report whose text mentions a codec name, an active pair,
     * a delay, a jitter buffer or an RTT value.
     */
    public void getStat()
    {
        peerConnection.getStats(new StatsObserver() {
            @Override
            public void onComplete(final StatsReport[] reports) {
                Log.d(LOG_TAG, "-------------------------------------");

                for (StatsReport report : reports) {
                    // The first test fails only when a report's text holds both "bytesSent: 0" and
                    // "bytesReceived: 0", so only a report showing zero for both is skipped.
                    if ((!report.toString().contains("bytesSent: 0") || !report.toString().contains("bytesReceived: 0")) && (
                            report.toString().contains("googCodecName:")
                                    || report.toString().contains("googActiveConnection: true")
                                    || report.toString().contains("googCurrentDelayMs")
                                    || report.toString().contains("googJitterBufferMs")
                                    || report.toString().contains("googPreferredJitterBufferMs")
                                    || report.toString().contains("googRtt"))
                    ) {
                        Log.d(LOG_TAG, "--- Statistics: " + report.toString() + "------");
                    }

                }

                Log.d(LOG_TAG, "-------------------------------------");
            }
        }, null);
    }

    /**
     * Passes the observer straight to getStats with no track filter. It is called by the
     * connection-check timer and also by outside callers, and it needs a live connection.
     */
    public void getStatistics(StatsObserver observer){
        peerConnection.getStats(observer, null);
    }

    //StatReport 연산 최적화용 매서드
    private Map<String, String> getReportMap(StatsReport report) {
        // Copies the values into a map so each lookup by name is direct. If a name repeats, the
        // last value wins, and a missing key later gives null.
        Map<String, String> reportMap = new HashMap<String, String>();
        for (StatsReport.Value value : report.values) {
            reportMap.put(value.name, value.value);
        }
        return reportMap;
    }

    //Connection Check 시작
    private void startConnectionCheck() {
        Log.d(LOG_TAG, "WebRTC_PC: ConnectionCheck 시작");

        // Called from onIceConnectionChange on every CONNECTED. The null check keeps a repeated
        // CONNECTED, for example after a brief disconnect, from starting a second timer or
        // resetting the stall baseline.
        if (connectionCheckTimer == null) {
            // A java.util.Timer runs its tasks on its own background thread, separate from the
            // executor.
            connectionCheckTimer = new Timer();

            lastRecvAudioBytes = -1;
            lastRecvAudioBytesUpdatedTimeMs = 0;

            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    checkConnection();
                }
            };
            // The first run is after 4 s and then every 4 s. schedule uses fixed delay, so a slow
            // run pushes the later ones back.
            connectionCheckTimer.schedule(timerTask, CONNECTION_CHECK_INTERVAL_MS, CONNECTION_CHECK_INTERVAL_MS);
        }
    }

    //Connection Check 종료
    //- close() 시 호출
    private void stopConnectionCheck() {
        // cancel stops future runs but lets a run already in progress finish. Setting the field to
        // null lets a later startConnectionCheck create a new timer.
        if (connectionCheckTimer != null) {
            Log.d(LOG_TAG, "WebRTC_PC: ConnectionCheck 종료");
            connectionCheckTimer.cancel();
            connectionCheckTimer.purge();
            connectionCheckTimer = null;
        }
    }

    //Connection Check 실행
    //- Timer에 의해 호출됨
    private void checkConnection() {
        // Only requests stats; the analysis happens later in checkConnectionObserver.onComplete.
        getStatistics(checkConnectionObserver);
    }

    //SdpObserver 구현부
    private class SDPObserver implements SdpObserver {
        /**
         * Called by the library, not on the executor. It reorders the SDP and stores it in
         * localSdp at once, then queues setLocalDescription. onSetSuccess later hands localSdp to
         * the listener, so the listener gets the same H264-reordered text that was applied.
         */
        @Override
        public void onCreateSuccess(final SessionDescription origSdp) {
            //CreateOffer/Answer 호출 후 SdpObserver 가 호출됨
            //SDP 생성에 실패하면 onCreateFailure() 호출됨

            //이미 local SDP 가 설정되어 있다면 경고 메시지 출력 후 메서드 종료
            if (localSdp != null) {
                Log.w(LOG_TAG, "WebRTC_SDP: SDP 중복 생성");
                return;
            }

            //SDP 객체 얻음
            String sdpDescription = origSdp.description;

            //H.264 코덱 우선 설정
            if (pcParam.videoCallEnabled) {
                // Only the m=video line is reordered; audio payload order is left as the library
                // produced it.
                sdpDescription = preferCodec(sdpDescription, "H264", false);
            }

            final SessionDescription sdp = new SessionDescription(origSdp.type, sdpDescription);
            localSdp = sdp;

            //executor 로 작업 수행
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    //peerConnection 생성 전이면 로그 출력 후 메서드 종료
                    if (peerConnection == null) {
                        Log.w(LOG_TAG, "WebRTC_SDP: peerConnection 생성 전 onCreateSuccess() 호출");
                        return;
                    }

                    Log.d(LOG_TAG, "WebRTC_SDP: setLocalDescription() 호출"
                            + "\nsdp=" + sdp.description);
                    peerConnection.setLocalDescription(sdpObserver, sdp);
                }
            });
        }

        /**
         * One callback serves both local and remote sets, so the branch depends on the role and on
         * which description now exists. Caller: with no remote description yet, its offer was just
         * set, so it is sent and the bitrate applied; otherwise the answer was set and the queue
         * is drained. Callee: a local description means the answer was set, so it is sent, the
         * bitrate applied and the queue drained; otherwise only the offer was set.
         */
        @Override
        public void onSetSuccess() {
            //SetLocalDescription() 또는 SetRemoteDescription() 호출 후 SdpObserver 가 호출됨
            //등록에 실패하면 onSetFailure() 호출됨

            //executor 로 작업 수행
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    if (peerConnection == null) {
                        Log.w(LOG_TAG, "WebRTC_SDP: peerConnection 생성 전 onSetSuccess() 호출");
                        return;
                    }

                    if (isInitiator) {
                        //Caller 인 경우
                        if (peerConnection.getRemoteDescription() == null) {
                            //remote SDP 설정 전이면 local SDP 설정 직후이므로 처리
                            Log.d(LOG_TAG, "WebRTC_SDP: Caller의 local SDP 등록 성공");
                            events.onLocalDescription(localSdp);

                            //Video Max Bitrate 설정
                            setVideoMaxBitrate(pcParam.videoMaxBitrate);
                        }
                        else {
                            //remote SDP 설정 직후이면 queue 의 candidates 처리
                            Log.d(LOG_TAG, "WebRTC_SDP: Caller의 remote SDP 등록 성공");

                            // Both drains queue their own task, so they run after this task
                            // returns and after any candidate tasks queued before them.
                            if (pcParam.signalingOrder == SignalingOrder.ICE_FIRST) {
                                //ICE를 먼저 설정해야 하면 queue 의 remote candidates 추가
                                Log.d(LOG_TAG, "WebRTC_SDP: drainRemoteCandidates() 호출");
                                drainRemoteCandidates();
                            } else {
                                //SDP를 먼저 설정해야 하면 queue 의 local candidates 전송
                                Log.d(LOG_TAG, "WebRTC_SDP: drainLocalCandidates() 호출");
                                drainLocalCandidates();
                            }
                        }
                    } else {
                        //Callee 인 경우
                        if (peerConnection.getLocalDescription() != null) {
                            //local SDP 설정 직후면 바로 전송
                            Log.d(LOG_TAG, "WebRTC_SDP: Callee의 local SDP 등록 성공");
                            events.onLocalDescription(localSdp);

                            //Video Max Bitrate 설정
                            setVideoMaxBitrate(pcParam.videoMaxBitrate);

                            // Example under SDP_FIRST on the callee: setting the remote offer
                            // sends nothing. createAnswer leads to onCreateSuccess and the local
                            // set, then the answer is sent, and after it go the local candidates
                            // gathered since createPeerConnection.
                            if (pcParam.signalingOrder == SignalingOrder.ICE_FIRST) {
                                //ICE를 먼저 설정해야 하면 queue의 remote candidates 추가
                                Log.d(LOG_TAG, "WebRTC_SDP: drainRemoteCandidates() 호출");
                                drainRemoteCandidates();
                            } else {
                                //SDP를 먼저 설정해야 하면 queue의 local candidates 전송
                                Log.d(LOG_TAG, "WebRTC_SDP: drainLocalCandidates() 호출");
                                drainLocalCandidates();
                            }
                        } else {
                            //remote SDP 설정 직후
                            Log.d(LOG_TAG, "WebRTC_SDP: Callee의 remote SDP 등록 성공");

                            Log.d(LOG_TAG, "=== Tracer SDP : (1-2) SDPObserver : onSetSuccess() : Remote SDP is set succesfully!!!");
                        }
                    }
                }
            });
        }

        /**
         * Only logged. localSdp stays null, so another createOffer or createAnswer can still
         * produce a description.
         */
        @Override
        public void onCreateFailure(final String error) {
            Log.e(LOG_TAG, "WebRTC_SDP: SDP 생성 실패"
                    + "\nerror=" + error);
        }

        /**
         * Only logged. With no onSetSuccess for that step, the queue it would have drained stays
         * filled.
         */
        @Override
        public void onSetFailure(final String error) {
            Log.e(LOG_TAG, "WebRTC_SDP: SDP 등록 실패"
                    + "\nerror=" + error);
        }
    }

    //PeerConnection.Observer 구현부
    private class PCObserver implements PeerConnection.Observer {
        /**
         * Moved onto the executor so addLocalIceCandidate sees the queue state in task order,
         * whether a drain is still pending or has already run.
         */
        @Override
        public void onIceCandidate(final IceCandidate candidate) {
            //PeerConnectionClient 에서 IceCandidate 처리를 위해 executor 로 Local Candidates 전달
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    Log.d(LOG_TAG, "WebRTC_ICE: onIceCandidate() 호출");
                    addLocalIceCandidate(candidate);
                }
            });
        }

        /**
         * Forwarded on the executor with no queueing, under either signaling order.
         */
        @Override
        public void onIceCandidatesRemoved(final IceCandidate[] candidates) {
            //executor 로 작업 수행
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    Log.d(LOG_TAG, "WebRTC_ICE: onIceCandidatesRemoved() 호출");
                    events.onIceCandidatesRemoved(candidates);
                }
            });
        }

        /**
         * Forwarded directly on the library's callback thread, unlike the ICE candidate and
         * connection handlers, which go through the executor.
         */
        @Override
        public void onSignalingChange(PeerConnection.SignalingState newState) {
            Log.d(LOG_TAG, "WebRTC_PC: onSignalingChange() 호출"
                    + "\nnewstate=" + newState.name());
            events.onSignalingChange(newState);
        }

        /**
         * startConnectionCheck runs here at once on the callback thread, before the listener is
         * told; only CONNECTED starts it. The listener notice itself goes through the executor.
         */
        @Override
        public void onIceConnectionChange(final PeerConnection.IceConnectionState newState) {
            //연결 성공(CONNECTED) 되었을 경우 connection check 시작
            if (newState == PeerConnection.IceConnectionState.CONNECTED) {
                startConnectionCheck();
            }

            //executor 로 작업 수행
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    Log.d(LOG_TAG, "WebRTC_ICE: onIceConnectionChange() 호출"
                            + "\nnewstate=" + newState.name());

                    events.onIceConnectionChange(newState);
                }
            });
        }

        /**
         * Forwarded directly on the library's callback thread, like onSignalingChange.
         */
        @Override
        public void onIceGatheringChange(PeerConnection.IceGatheringState newState) {
            Log.d(LOG_TAG, "WebRTC_ICE: onIceGatheringChange() 호출"
                    + "\nnewstate=" + newState.name());
            events.onIceGatheringChange(newState);
        }

        /**
         * Only logged; the connection check relies on the audio byte count instead.
         */
        @Override
        public void onIceConnectionReceivingChange(boolean receiving) {
            Log.d(LOG_TAG, "WebRTC_ICE: onIceConnectionReceivingChange() 호출"
                    + "\nreceiving=" + receiving);
        }

        /**
         * Accepts at most one audio track and one video track; a stream with more is rejected
         * before the listener hears of it. The remote video track gets enableVideo and the stored
         * remote renderer. The check for a null connection covers a stream that arrives after
         * close has run.
         */
        @Override
        public void onAddStream(final MediaStream stream){
            //executor 로 작업 수행
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    Log.d(LOG_TAG, "WebRTC_PC: onAddStream() 호출"
                            + "\nstream=" + stream.toString());

                    //이미 peerConnection 이 null 이면 경고 메시지 출력 후 메서드 종료
                    if (peerConnection == null) {
                        Log.w(LOG_TAG, "WebRTC_PC: PeerConnection 생성 전 onAddStream() 호출");
                        return;
                    }

                    //지원하지 않는 track 들 정보 출력
                    if (stream.audioTracks.size() > 1 || stream.videoTracks.size() > 1) {
                        Log.e(LOG_TAG, "WebRTC_PC: 지원하지 트랙 개수 (V:" + stream.videoTracks.size() + " A:" + stream.audioTracks.size() + ")");
                        return;
                    }

                    //전달받은 videoTracks 에 비디오 track 이 있다면 처리
                    if (stream.videoTracks.size() > 0) {
                        //상대방의 videoTrack 은 remoteVideoTrack 에서
                        remoteVideoTrack = stream.videoTracks.get(0);
                        remoteVideoTrack.setEnabled(enableVideo);
                        remoteVideoTrack.addRenderer(new VideoRenderer(remoteRenderer));
                    }

                    //remote track 이 추가되었음을 알림 (이벤트 전달)
                    events.onAddStream(stream);
                }
            });
        }

        /**
         * Only logs; the queued task does nothing, so no state changes.
         */
        @Override
        public void onRemoveStream(final MediaStream stream) {
            Log.d(LOG_TAG, "WebRTC_PC: onRemoveStream() 호출"
                    + "\nstream=" + stream.toString());

            //executor 로 작업 수행 (처리 없음)
            executor.execute(new Runnable() {
                @Override
                public void run() {

                }
            });
        }

         /**
          * Only logged; nothing here opens or uses a data channel.
          */
         @Override
         public void onDataChannel(final DataChannel dc) {
             Log.d(LOG_TAG, "WebRTC_PC: onDataChannel() 호출"
                     + "\ndc=" + dc.label());
         }

        /**
         * Only logged; no new offer is created automatically.
         */
        @Override
        public void onRenegotiationNeeded() {
            Log.d(LOG_TAG, "WebRTC_PC: onRenegotiationNeeded() 호출");
        }

        /**
         * Only logged; remote media is wired up through onAddStream.
         */
        @Override
        public void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams) {
            Log.d(LOG_TAG, "WebRTC_PC: onAddTrack() 호출");
        }
    }
}
