/*
 * Declares recording operations: live view start and stop, movie recording, still capture and
 * zoom, where the boolean zoom argument picks ZOOM_NORMAL or ZOOM_FAST.
 */
package com.zennolor.avc.cng.lumixremote1.cameraservice;

public interface IRecord {
	final static boolean MODE_MOVIE						= false;
	final static boolean MODE_STILL						= true;
	
	boolean ZOOM_NORMAL = false;
	boolean ZOOM_FAST = true;

	void setLiveStreamListener(ILiveStreamListener listener);
	
	void liveStreamStart();
	void liveStreamStop();
	
	void recordStart();
	void recordStop();
	
	void takePicture();

	void zoomTele(boolean speed);
	void zoomWide(boolean speed);
	void zoomStop();
}
