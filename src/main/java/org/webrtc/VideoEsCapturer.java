package org.webrtc;

public interface VideoEsCapturer {
  /**
   * Receives the access units delivered by a VideoEsCapturer until
   * {@link VideoEsCapturer#stopCapture()} is called.
   */
  public static interface EsCapturerObserver {
    /**
     * Notify if the capturer has been started successfully or not.
     */
    public void onCapturerStarted(boolean success);

    /**
     * Notify that the capturer has been stopped.
     */
    public void onCapturerStopped();

    /**
     * Delivers a captured access unit.
     */
    public void onAccessUnitCaptured(byte[] frame, int width, int height, long time);
  }

  void initialize(EsCapturerObserver esCapturerObserver);

  void startCapture(int width, int height, int framerate);

  void stopCapture() throws InterruptedException;

  void dispose();

  void changeCaptureFormat(int width, int height, int framerate);

  /**
   * AndroidVideoEsTrackSourceObserver is a simple wrapper that forwards all
   * EsCapturerObserver calls directly to the native source.
   */
  static class AndroidVideoEsTrackSourceObserver implements EsCapturerObserver {
    private final long nativeSource;

    public AndroidVideoEsTrackSourceObserver(long nativeSource) {
      this.nativeSource = nativeSource;
    }

    @Override
    public void onCapturerStarted(boolean success) {
      nativeCapturerStarted(nativeSource, success);
    }

    @Override
    public void onCapturerStopped() {
      nativeCapturerStopped(nativeSource);
    }

    @Override
    public void onAccessUnitCaptured(byte[] data, int width, int height, long timeStamp) {
      // Passes the array length explicitly. A null data array throws here.
      nativeOnAccessUnitCaptured(nativeSource, data, data.length, width, height, timeStamp);
    }

    private native void nativeCapturerStarted(long nativeSource, boolean success);

    private native void nativeCapturerStopped(long nativeSource);

    private native void nativeOnAccessUnitCaptured(long nativeSource, byte[] data, int length, int width, int height, long timeStamp);
  }
}
