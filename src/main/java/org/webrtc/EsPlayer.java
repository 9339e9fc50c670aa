/*
 * Decodes compressed video access units with a MediaCodec decoder that renders onto a Surface
 * backed by a SurfaceTextureHelper, and paces the decoded frames to a renderer by presentation
 * time. onFrame hands input to a single-thread decode executor, which also polls decoder output at
 * a fixed rate and appends decoded buffer indices to decodedFrames. A separate render executor
 * takes frames from that list, decides whether to render or drop each one, releases the codec
 * buffer and sleeps until the next frame is due. Rendered textures arrive through the texture
 * listener and are passed to the renderer, whose release callback clears waitRendering so the next
 * frame may render. initialize must run before onFrame.
 */
package org.webrtc;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.view.Surface;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class EsPlayer {
  private static final String TAG = "EsPlayer";
  private static final boolean DEBUG = false;

  /**
   * Microseconds per second, used to derive the output polling period and the pause cap.
   */
  private static final long ONE_MILLION = 1000000;
  /**
   * Added to or subtracted from prevMonoUsec when playback falls behind or decoded output backs
   * up.
   */
  private static final long TIME_SHIFT_STEP = 30000; // 내부 기준시간 이동 간격 30ms
  /**
   * Upper bound on queued decoded frames; the limit actually used is the smaller of this and the
   * codec's output buffer count.
   */
  private static final int DEFAULT_MAX_PENDING_FRAMES = 3;
  private static final int DEQUEUE_INPUT_BUFFER_TIMEOUT_USEC = 30000;
  private static final int DEQUEUE_OUTPUT_BUFFER_TIMEOUT_USEC = 10000;
  /**
   * How long the render thread waits for a decoded frame, or for the previous frame to be
   * released, before giving up.
   */
  private static final int LOCK_TIMEOUT_MSEC = 30;

  /**
   * decodeLock guards the codec and isPlaying, decodedFrameLock guards the frame list and wakes
   * the render thread, and renderLock guards waitRendering.
   */
  private final Object decodeLock = new Object();
  private final Object decodedFrameLock = new Object();
  private final Object renderLock = new Object();

  private MediaCodec mediaCodec = null;
  private MediaFormat mediaFormat;
  /**
   * Reused by every output dequeue, which is why DecodedFrame keeps its own copy.
   */
  MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

  private Surface outputSurface;

  private SurfaceTextureHelper surfaceTextureHelper = null;
  private VideoRenderer.Callbacks rendererCallback;

  private int width = 0;
  private int height = 0;
  private int framerate = 0;
  private int maxPendingFrames;

  /**
   * Set by the first texture delivery; dispose returns the held texture frame only when this is
   * true.
   */
  private boolean firstFrameRendered = false;
  private boolean isPlaying = false;
  /**
   * True from the moment a buffer is released for rendering until the renderer releases that
   * frame.
   */
  private boolean waitRendering = false;

  private ByteBuffer[] inputBuffers;
  private ByteBuffer[] outputBuffers;
  private final List<DecodedFrame> decodedFrames = new ArrayList<>();

  private ScheduledExecutorService decodeExecutor;
  private ScheduledExecutorService renderExecutor;

  /**
   * Does nothing if a codec already exists. The texture helper and output Surface are created
   * first so the codec can be configured to render into them, and the codec is started before both
   * executors. An IOException from codec creation is rethrown as a RuntimeException, and framerate
   * must be non-zero because it divides the polling period.
   */
  public void initialize(String mime, int width, int height, int framerate, EglBase.Context mediaCodecContext, VideoRenderer.Callbacks renderer) throws RuntimeException {
    synchronized (decodeLock) {
      if (mediaCodec != null) {
        Logging.w(TAG, "EsPlayer: initialize() 재호출");
        return;
      }

      mediaFormat = MediaFormat.createVideoFormat(mime, width, height);
      Logging.d(TAG, "EsPlayer: initialize() 시작\nformat=" + mediaFormat.toString());

      surfaceTextureHelper = SurfaceTextureHelper.create("EsPlayerSufaceTexureHelperThread", mediaCodecContext);
      SurfaceTexture surfaceTexture = surfaceTextureHelper.getSurfaceTexture();
      outputSurface = new Surface(surfaceTexture);

      surfaceTextureHelper.startListening(onTextureFrameAvailableListener);

      rendererCallback = renderer;

      this.width = width;
      this.height = height;
      this.framerate = framerate;

      try {
        mediaCodec = MediaCodec.createDecoderByType(mime);
        startMediaCodec();
      } catch (IOException e) {
        Logging.e(TAG, "EsPlayer: initialize() 실패");
        throw new RuntimeException(e);
      }

      // 출력 버퍼는 프레임 간격의 90% 주기로 확인한다.
      decodeExecutor = Executors.newSingleThreadScheduledExecutor();
      // For example, at 30 fps the period is 1000000 * 9 / 10 / 30 = 30000 µs.
      decodeExecutor.scheduleAtFixedRate(dequeueRunnable, 0, ONE_MILLION * 9 / 10 / framerate, TimeUnit.MICROSECONDS);

      renderExecutor = Executors.newSingleThreadScheduledExecutor();
      // Each run blocks while it waits for frames and sleeps for pacing, so the 1 µs delay only
      // separates back-to-back runs.
      renderExecutor.scheduleWithFixedDelay(renderRunnable, 0, 1, TimeUnit.MICROSECONDS);
      Logging.d(TAG, "EsPlayer: initialize() 완료");
    }
  }

  /**
   * Stops and releases the codec and tears down the texture helper, then shuts down both
   * executors; stopMediaCodec clears isPlaying, so a later dequeueRunnable will not touch the
   * codec.
   */
  public void dispose() {
    synchronized (decodeLock) {
      Logging.d(TAG, "EsPlayer: dispose() 호출");

      if (mediaCodec != null) {
        stopMediaCodec();
        mediaCodec.release();
        mediaCodec = null;
      }

      if (surfaceTextureHelper != null) {
        if (firstFrameRendered) {
          surfaceTextureHelper.returnTextureFrame();
        }
        surfaceTextureHelper.stopListening();
        surfaceTextureHelper.dispose();
        surfaceTextureHelper = null;
      }

      decodeExecutor.shutdown();
      renderExecutor.shutdown();
    }
  }

  /**
   * Configures the codec to output to the Surface, caches its buffer arrays, and resets the frame
   * queue, the pending-render flag and the pacing baseline, so playback starts fresh.
   */
  private void startMediaCodec() {
    synchronized (decodeLock) {
      if (isPlaying) {
        Logging.w(TAG, "EsPlayer: startMediaCodec() 재호출");
        return;
      }
      Logging.d(TAG, "EsPlayer: startMediaCodec() 호출");

      mediaCodec.configure(mediaFormat, outputSurface, null, 0);
      mediaCodec.start();

      inputBuffers = mediaCodec.getInputBuffers();
      outputBuffers = mediaCodec.getOutputBuffers();
      // For example, a codec with 8 output buffers gives 3, while one with 2 gives 2.
      maxPendingFrames = Math.min(outputBuffers.length, DEFAULT_MAX_PENDING_FRAMES);

      decodedFrames.clear();
      waitRendering = false;
      // Clearing the baseline makes the first frame after a start set a new time reference instead
      // of being timed against the old one.
      resetSleepValue();
      isPlaying = true;
    }
  }

  private void stopMediaCodec() {
    synchronized (decodeLock) {
      if (!isPlaying) {
        Logging.w(TAG, "EsPlayer: stopMediaCodec() 재호출");
        return;
      }
      Logging.d(TAG, "EsPlayer: stopMediaCodec() 호출");
      mediaCodec.stop();
      isPlaying = false;
    }
  }

  /**
   * Runs on the decode executor, so input queueing never interleaves with output polling. Frames
   * that arrive while the codec is stopped are dropped.
   */
  public void onFrame(byte[] buffer, long presentationTimeUs) {
    decodeExecutor.execute(new Runnable() {
      @Override
      public void run() {
        synchronized (decodeLock) {
          if (isPlaying) {
            queueInputBuffer(buffer, presentationTimeUs);
          }
        }
      }
    });
  }

  /**
   * Null or empty units are skipped. If no input buffer frees up within 30 ms, the frame is
   * dropped rather than blocking later work.
   */
  private void queueInputBuffer(byte[] inputBuffer, long presentationTimeUs) {
    if (inputBuffer == null || inputBuffer.length == 0) {
      Logging.w(TAG, "Invalid AccessUnit(ts=" + presentationTimeUs + ") is captured.");
      return;
    }

    int index = mediaCodec.dequeueInputBuffer(DEQUEUE_INPUT_BUFFER_TIMEOUT_USEC);
    if (index < 0) {
      Logging.w(TAG, "Fail to dequeue input buffer. Drop a frame(ts=" + presentationTimeUs + "). decodedFrames=" + decodedFrames.size() + " waitRendering=" + waitRendering);
      return;
    }

    // Copies the whole access unit into the codec-owned buffer and queues it with the caller's
    // timestamp and no flags.
    inputBuffers[index].put(inputBuffer,0, inputBuffer.length);

    mediaCodec.queueInputBuffer(index, 0, inputBuffer.length, presentationTimeUs, 0);
  }

  /**
   * Waits up to 10 ms for output. Status codes are logged and ignored. A real buffer index is
   * wrapped with its info, appended to decodedFrames, and the render thread waiting in
   * renderRunnable is woken.
   */
  private void dequeueOutputBuffer() {
    int index = mediaCodec.dequeueOutputBuffer(bufferInfo, DEQUEUE_OUTPUT_BUFFER_TIMEOUT_USEC);
    if (index == MediaCodec.INFO_TRY_AGAIN_LATER)  {
      return;
    } else if (index == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
      Logging.d(TAG, "Output buffers are changed.");
      return;
    } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
      Logging.d(TAG, "Output format is changed(" + mediaCodec.getOutputFormat() + ").");
      return;
    } else if (index < 0) {
      Logging.d(TAG, "Unexpected result from dequeueOutputBuffer(" + index + ").");
      return;
    }

    // End of stream is only logged; that buffer is still queued like any other frame.
    if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) Logging.d(TAG, "EOS is detected.");

    // The info is copied because bufferInfo is overwritten on the next dequeue.
    DecodedFrame frame = new DecodedFrame(index, bufferInfo);
    synchronized (decodedFrameLock) {
      decodedFrames.add(frame);
      decodedFrameLock.notifyAll();
    }
  }

  /**
   * Chooses render or drop for one decoded frame. When the backlog exceeds maxPendingFrames, the
   * frame is dropped and the baseline is pulled earlier. Otherwise, if the previous frame is still
   * with the renderer, it waits up to 30 ms and drops the frame if that frame is still not
   * released. In every case the buffer goes back to the codec, and the thread then sleeps for
   * pacing.
   */
  private void releaseOutputBuffer(DecodedFrame frame) {
    boolean render = false;

    // 현재 대기중인 Frame 이 최대 Frame 을 넘는 경우 (default : 3)
    if (decodedFrames.size() > maxPendingFrames) {
      Logging.d(TAG, "EsPlayer: 기준 이상 정체 프레임 발생. 재생 기준시간 뒤로밀기 수행");
      // Lowering prevMonoUsec by 30000 makes later frames due 30 ms sooner, so there is less sleep
      // and the backlog drains.
      shiftBaseTimeBackward();
      Logging.w(TAG, "EsPlayer: Decoded Frame 정체로 Frame Drop");

    } else {
      synchronized (renderLock) {
        if (waitRendering) {
          try {
            renderLock.wait(LOCK_TIMEOUT_MSEC);
          } catch (InterruptedException e) {
            e.printStackTrace();
          }

          if (waitRendering) {
            Logging.d(TAG, "EsPlayer: Rendering 정체로 Frame Drop");

          } else {
            render = true;     // 정상 렌더링
          }
        } else {
          render = true;     // 최초 frame
        }

        // 이전 frame 의 rendering 이 끝나지 않았으면 frame 을 drop 하고,
        // 끝났거나 최초 frame 인 경우 rendering 을 진행한다.
        if (render) {
          // Set before the buffer is released, so the next frame sees a render pending until
          // frameReleased clears it.
          waitRendering = true;
        }
      }
    }

    // Texture 렌더링 후 SurfaceTexture.OnFrameAvailableListener
    synchronized (decodeLock) {
      // With render true the buffer is drawn to the Surface, which fires the texture listener;
      // with false it is discarded. Either way the index returns to the codec.
      mediaCodec.releaseOutputBuffer(frame.buffersIndex, render);
    }

    // pause
    sleepForRender(frame.bufferInfo.presentationTimeUs);
  }

  /**
   * prevMonoUsec is the monotonic time in µs at which the previous frame was due, and 0 means no
   * baseline yet. prevPresentUsec is that frame's presentation time.
   */
  private long prevMonoUsec = 0;
  private long prevPresentUsec = 0;

  private void resetSleepValue() {
    prevMonoUsec = 0;
  }

  /**
   * The first call only records the baseline. Later calls compute the due time as the baseline
   * plus the presentation-time gap, then sleep until within 100 µs of it. The baseline advances by
   * the gap rather than jumping to now, so timing stays tied to the stream.
   */
  private void sleepForRender(long presentationTimeUs) {
    if (prevMonoUsec == 0) {
      prevMonoUsec = System.nanoTime() / 1000;
      prevPresentUsec = presentationTimeUs;

    } else {
      long frameTimeDiff = presentationTimeUs - prevPresentUsec;
      // A backward step is treated as no gap, and an equal timestamp also means no sleep. A gap
      // above 10 s is capped, so for example a 12 s gap is timed as 5 s.
      if (frameTimeDiff < 0) {
        Logging.w(TAG, "Weird, video times went backward");
        frameTimeDiff = 0;
      } else if (frameTimeDiff == 0) {
        Logging.d(TAG, "Warning: current frame and previous frame had same timestamp");
      } else if (frameTimeDiff > 10 * ONE_MILLION) {
        Logging.d(TAG, "Inter-frame pause was " + (frameTimeDiff / ONE_MILLION) + "sec, capping at 5 sec");
        frameTimeDiff = 5 * ONE_MILLION;
      }

      long expectedMonoUsec = prevMonoUsec + frameTimeDiff;
      long nowUsec = System.nanoTime() / 1000;

      // 이전 간격 시간보다 정체되었기 때문에 빠르게 재생하는 경우
      if (expectedMonoUsec + maxPendingFrames * frameTimeDiff < nowUsec) {
        Logging.d(TAG, "EsPlayer: 기준 이상 빠른 재생 발생. 재생 기준시간 앞으로밀기 수행");
        shiftBaseTimeForward();

      } else {
        while (nowUsec < expectedMonoUsec - 100) {
          long sleepUsec = expectedMonoUsec - nowUsec;
          // Sleep is done in chunks of at most 500 ms, so the clock is checked again between
          // chunks.
          if (sleepUsec > 500000) sleepUsec = 500000;

          try {
            // Splits microseconds into milliseconds and nanoseconds; for example, 1234 µs becomes
            // 1 ms plus 234000 ns.
            Thread.sleep(sleepUsec / 1000, (int) (sleepUsec % 1000) * 1000);
          } catch (InterruptedException ie) {
            // ignore
          } finally {
            nowUsec = System.nanoTime() / 1000;
          }
        }
      }

      prevMonoUsec += frameTimeDiff;
      prevPresentUsec = presentationTimeUs;
    }
  }

  private void shiftBaseTimeForward() {
    prevMonoUsec += TIME_SHIFT_STEP;
  }

  private void shiftBaseTimeBackward() {
    // The baseline is kept positive, because 0 would be read as no baseline and restart pacing.
    if (prevMonoUsec - TIME_SHIFT_STEP > 0) {
      prevMonoUsec -= TIME_SHIFT_STEP;
    }
  }

  /**
   * Pairs an output buffer index with its own copy of the buffer info.
   */
  private class DecodedFrame {
    public int buffersIndex;
    public MediaCodec.BufferInfo bufferInfo;

    public DecodedFrame(int index, MediaCodec.BufferInfo info) {
      buffersIndex = index;
      bufferInfo = new MediaCodec.BufferInfo();
      bufferInfo.set(info.offset, info.size, info.presentationTimeUs, info.flags);
    }
  }

  /**
   * The isPlaying check under decodeLock keeps polling off a stopped codec.
   */
  private Runnable dequeueRunnable = new Runnable() {
    @Override
    public void run() {
      synchronized (decodeLock) {
        if (isPlaying) {
          dequeueOutputBuffer();
        }
      }
    }
  };

  /**
   * Waits up to 30 ms for a frame and takes the oldest one. The release and sleep happen outside
   * decodedFrameLock, so the decode thread can keep adding frames meanwhile.
   */
  private Runnable renderRunnable = new Runnable() {
    @Override
    public void run() {
      DecodedFrame frame;
      synchronized (decodedFrameLock) {
        if (decodedFrames.isEmpty()) {
          try {
            decodedFrameLock.wait(LOCK_TIMEOUT_MSEC);
          } catch (InterruptedException e) {
            e.printStackTrace();
          }
        }

        if (decodedFrames.isEmpty()) return;
        frame = decodedFrames.remove(0);
      }

      if (frame != null) {
        releaseOutputBuffer(frame);
      }
    }
  };

  /**
   * Called on the helper's thread each time the decoder draws to the Surface. It wraps the OES
   * texture as a frame using the width and height given to initialize, with rotation 0, and passes
   * it to the renderer.
   */
  private SurfaceTextureHelper.OnTextureFrameAvailableListener onTextureFrameAvailableListener = new SurfaceTextureHelper.OnTextureFrameAvailableListener() {
    // synchronized 불필요
    @Override
    public void onTextureFrameAvailable(int oesTextureId, float[] transformMatrix, long timestampNs) {
      if (!firstFrameRendered) {
        firstFrameRendered = true;
      }

      VideoRenderer.I420Frame frame = new VideoRenderer.I420Frame(width, height, 0, oesTextureId, transformMatrix, 0);
      frame.setReleaseCallback(releaseCallback);
      rendererCallback.renderFrame(frame);
    }
  };

  /**
   * Called when the renderer is done with a frame. It returns the texture to the helper, then
   * clears waitRendering and wakes a render thread that may be waiting in releaseOutputBuffer.
   */
  private VideoRenderer.I420Frame.ReleaseCallback releaseCallback = new VideoRenderer.I420Frame.ReleaseCallback() {
    // synchronized 불필요
    @Override
    public void frameReleased() {
      // Read into a local so a concurrent dispose that nulls the field is not seen between the
      // check and the call.
      SurfaceTextureHelper helper = surfaceTextureHelper;
      if (helper != null) {
        helper.returnTextureFrame();
      }
      synchronized (renderLock) {
        waitRendering = false;
        renderLock.notifyAll();
      }
    }
  };
}
