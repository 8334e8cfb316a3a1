/*
 * Defines the single callback through which the camera service reports events, plus the integer
 * codes passed as its first argument. In the shown senders, LiveStream reports live stream state
 * and PavcUpnp reports device discovery and connection; the object argument is an UpnpDevice for
 * UPNP_DEVADDED, UPNP_DEVREMOVED and UPNP_CONNECTED, and null otherwise.
 */
package com.zennolor.avc.cng.lumixremote1.cameraservice;

public interface ICameraEventListener {
	
	static final int NULL_EVENT							= 0x0;
	
	static final int EVENT_MSG							= 0x10000;
	
	static final int EXTERNAL_EVENT						= 0x100000;
	
	static final int LIVESTREAM_CONNECTED				= 1;
	static final int LIVESTREAM_LIVESTARTED				= 2;
	static final int LIVESTREAM_LIVESTOPPED				= 3;
	static final int LIVESTREAM_DISCONNECTED			= 4;
	static final int LIVESTREAM_ERROR					= 8;
	
	static final int CONTROL_SUCCESS					= 100;
	static final int CONTROL_ERROR						= 101;
	static final int CONTROL_CONNECTED					= 102;
	static final int CONTROL_DISCONNECTED				= 103;
	static final int CONTROL_CAMMODE					= 104;
	static final int CONTROL_ANGLE						= 105;
	static final int CONTROL_BATTERY					= 106;
	static final int CONTROL_CAPTURE_ERR				= 108;
	static final int CONTROL_REMAINCAP					= 107;

	static final int AUTH_SUCCESS						= 51;
	static final int AUTH_FAILED						= 52;
	
	
	static final int INTERNAL_EVENT						= 0x200000;
	
	static final int UPNP_CONNECTED						= 0xd2;
	static final int UPNP_DISCONNECTED					= 0xd3;
	static final int UPNP_ERROR							= 0xd5;
	static final int UPNP_UPDATED						= 0xd7;
	static final int UPNP_DEVADDED						= 0xd8;
	static final int UPNP_DEVREMOVED					= 0xd9;
	
	static final int UPNP_ABORTED						= 0xda;
	static final int UPNP_SEARCH_COMPLETE				= 0xdb;

	/**
	 * For LIVESTREAM_CONNECTED the first int carries the bound UDP port; for LIVESTREAM_ERROR the
	 * second int carries the error code.
	 */
	void onEventReceived(int eventType, Object param, int arg0, int arg1);
}
