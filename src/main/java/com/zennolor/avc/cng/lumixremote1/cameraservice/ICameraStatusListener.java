/*
 * Callback interface that hands a CameraStatus snapshot to a registered listener.
 */
package com.zennolor.avc.cng.lumixremote1.cameraservice;

public interface ICameraStatusListener {
	static final int EVT_CMD_COMPLETE					= 1;

	void onReceiveStatus(CameraStatus camStatus);
}
