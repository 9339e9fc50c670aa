/*
 * Callbacks for native lifecycle events and each encoded H.264 frame.
 */
package org.webrtc.uvc;

public interface UvcH264Observer {
	void OnInit();
	void OnDeinit();
	void OnStart();
	void OnStop();
	void OnFramerateChanged();
	void OnBitrateChanged();
	void OnFrame(byte[] nal, long presentationTimeUs);
}
