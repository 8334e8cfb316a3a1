/*
 * Declares the control operations of the camera service: listener registration, record or play
 * mode, pinging, UPnP search and connection, the state byte, camera and record parameters, the
 * discovered device list, and starting an Android activity from an Intent.
 */
package com.zennolor.avc.cng.lumixremote1.cameraservice;

import android.content.Intent;

import java.util.Collection;

public interface IControl {
	void setCameraEventListener(ICameraEventListener listener);
	void setCameraStatusListener(ICameraStatusListener listener);
	void unsetCameraStatusListener(ICameraStatusListener listener);
	
	CameraStatus getStatus();
	
	void setRecordMode();
	void setPlayMode();
	
	void pingCamera();
	
	void clearNotify(int type);
	
	void connect(UpnpDevice device);
	void disconnect();
	
	byte getState();
	
	void searchDevice();
	void stopSearchDevice();

	CameraParam getCameraParam();
	void setCameraParam(CameraParam camParam);

	RecordParam getRecordParam();
	void setRecordParam(RecordParam recParam);
	
	Collection<UpnpDevice> getUpnpDeviceList();
	
	void startActivity(Intent intent);
}
