/*
 * Reads H.264 samples from a media file in an endless loop and, on a timer, delivers each one to
 * an observer as an access unit, while also feeding the same samples to an EsPlayer for local
 * display. H264Reader selects the first AVC track and returns one sample per call, seeking back to
 * the start at the end of the stream. startCapture builds the player and a fresh Timer whose task
 * calls tick at the file's frame rate. initialize must be called before startCapture, because tick
 * calls the observer unconditionally.
 */
package org.webrtc;

import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.SystemClock;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class FileH264Capturer implements VideoEsCapturer {
  private static final String TAG = "FileH264Capturer";
  private static final String MIMETYPE_VIDEO_AVC = "video/avc";

  private final H264Reader h264Reader;
  private final EglBase.Context eglContext;
  private final VideoRenderer.Callbacks renderCallback;

  /**
   * Null before startCapture and after a failed player creation; tick then only delivers to the
   * observer.
   */
  private EsPlayer esPlayer = null;

  private VideoEsCapturer.EsCapturerObserver esCapturerObserver;

  /**
   * An open failure is logged and rethrown, while the IllegalArgumentException for a file with no
   * AVC track propagates without a log.
   */
  public FileH264Capturer(String inputFile, EglBase.Context glContext, VideoRenderer.Callbacks renderCallback) throws IOException {
    try {
      h264Reader = new H264Reader(inputFile);
    } catch (IOException e) {
      Logging.d(TAG, "Could not open video file: " + inputFile);
      throw e;
    }

    eglContext = glContext;
    this.renderCallback = renderCallback;
  }

  private int getFrameWidth() {
    return h264Reader.getFrameWidth();
  }

  private int getFrameHeight() {
    return h264Reader.getFrameHeight();
  }

  private int getFramerate() {
    return h264Reader.getFramerate();
  }

  private byte[] getNextFrame() {
    return h264Reader.getNextFrame();
  }

  /**
   * Created at construction and replaced by startCapture, which also replaces tickTask, so this
   * first task is never scheduled.
   */
  private Timer timer = new Timer();

  private TimerTask tickTask = new TimerTask() {
    @Override
    public void run() {
      tick();
    }
  };

  /**
   * Stamps each sample with elapsed realtime; for example, 5000 ms gives 5000000000 ns for the
   * observer and 5000000 µs for the player. It is synchronized so it does not interleave with
   * start or stop.
   */
  public synchronized void tick() {
    long captureTimeNs = TimeUnit.MILLISECONDS.toNanos(SystemClock.elapsedRealtime());
    byte[] frame = getNextFrame();
    esCapturerObserver.onAccessUnitCaptured(frame, getFrameWidth(), getFrameHeight(), captureTimeNs);

    if (esPlayer != null) {
      esPlayer.onFrame(frame, captureTimeNs / 1000);
    }
  }

  @Override
  public synchronized void initialize(EsCapturerObserver esCapturerObserver) {
    this.esCapturerObserver = esCapturerObserver;
  }

  /**
   * The requested width, height and framerate configure the player, but the timer runs at the
   * file's rate. If the player cannot be created, capture continues without local display.
   */
  @Override
  public synchronized void startCapture(final int width, final int height, final int framerate) {
    if (getFramerate() != framerate) {
      Logging.d(TAG, "Requested framerate(" + framerate + ") is not matched with " +
          "original framerate(" + getFramerate() + "). Original framerate will be applied.");
    }

    try {
      esPlayer = new EsPlayer();
      esPlayer.initialize(MIMETYPE_VIDEO_AVC, width, height, framerate, eglContext, renderCallback);
    } catch (RuntimeException e) {
      Log.w(TAG, "Fail to create EsPlayer.");
      esPlayer = null;
    }

    timer.cancel();
    timer = new Timer();
    tickTask = new TimerTask() {
      @Override
      public void run() {
        tick();
      }
    };
    // The period uses integer division, so a rate of 30 gives 33 ms, or about 30.3 ticks per
    // second.
    timer.schedule(tickTask, 0, 1000 / getFramerate());
  }

  /**
   * Stops the ticks but leaves the player running until dispose.
   */
  @Override
  public synchronized void stopCapture() throws InterruptedException {
    // A cancelled Timer cannot be rescheduled, so startCapture creates a new Timer and task.
    timer.cancel();
  }

  @Override
  public void changeCaptureFormat(int width, int height, int framerate) {
    // Empty on purpose
  }

  /**
   * Disposes the player, then releases the extractor.
   */
  @Override
  public void dispose() {
    if (esPlayer != null) {
      esPlayer.dispose();
      esPlayer = null;
    }

    h264Reader.close();
  }

  private static class H264Reader {
    private static final String TAG = "H264Reader";
    private static final int maxSampleSize = 1024 * 1024;

    /**
     * A single sample buffer reused by every read; getNextFrame copies its bytes out.
     */
    private final ByteBuffer sampleBuffer = ByteBuffer.allocate(maxSampleSize);
    private final MediaExtractor mediaExtractor = new MediaExtractor();
    private final float framerate;
    private final int width;
    private final int height;

    public H264Reader(String inputFile) throws IOException {
      mediaExtractor.setDataSource(inputFile);

      MediaFormat format = null;
      final int n = mediaExtractor.getTrackCount();
      // Picks the first track whose MIME type is video/avc. format is reset each time, so it ends
      // up null when no track matches.
      for (int i = 0; i < n; ++i) {
        format = mediaExtractor.getTrackFormat(i);
        if (format.getString(MediaFormat.KEY_MIME).equals(MIMETYPE_VIDEO_AVC)) {
          mediaExtractor.selectTrack(i);
          break;
        }
        format = null;
      }
      if (format == null) {
        width = height = 0;
        framerate = 0f;
        throw new IllegalArgumentException("Could not find H.264 track from this MP4 file.");
      }

      width = format.getInteger(MediaFormat.KEY_WIDTH);
      height = format.getInteger(MediaFormat.KEY_HEIGHT);
      // The rate is fixed at 30, whatever the track's format declares.
      framerate = 30;

      Logging.d(TAG, "Resolution: (" + width + ", " + height + ")"
          + " framerate: " + framerate);
    }

    public int getFrameWidth() {
      return width;
    }

    public int getFrameHeight() {
      return height;
    }

    public int getFramerate() {
      return Math.round(framerate);
    }

    /**
     * Reads the current sample. A result of -1 marks the end of the stream, so it seeks to the
     * first sync sample and reads again, which loops playback. The bytes are copied into a new
     * array so the caller is unaffected when the buffer is reused, and the extractor then
     * advances.
     */
    public byte[] getNextFrame() {
      int frameLen = mediaExtractor.readSampleData(sampleBuffer, 0);

      // 동영상 반복 재생을 위해 처음부터 재시작
      if (frameLen == -1) {
        mediaExtractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
        Logging.d(TAG, "Looping Video");
        frameLen = mediaExtractor.readSampleData(sampleBuffer, 0);
      }

      byte[] frame = new byte[frameLen];
      // array() is available because the buffer was made with allocate, which backs it with a heap
      // array.
      System.arraycopy(sampleBuffer.array(), 0, frame, 0, frameLen);
      mediaExtractor.advance();

      return frame;
    }

    public void close() {
      mediaExtractor.release();
    }
  }
}
