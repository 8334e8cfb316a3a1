/*
 * Tracks UPnP devices found through a native library and reports them through
 * ICameraEventListener. Discovery results arrive as text messages over a local socket; a reader
 * thread accepts one connection per message, parses its "@key=value" lines and adds or removes
 * entries in mDeviceMap by uuid. prepare, called from the constructor, starts that thread, starts
 * the native stack once and schedules a native search every 3.5 seconds. connect and disconnect
 * only track the chosen device, send events and pause or resume the search, and stop shuts down
 * both the search and the native stack.
 */
package com.zennolor.avc.cng.lumixremote1.cameraservice;

import android.content.Context;
import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.util.Log;

import com.zennolor.avc.cng.lumixremote1.utility.Dbg;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class PavcUpnp implements UpnpMediaBrowser.IUpnpWrapper, Runnable {

	private final static String TAG = "CameraService";
	
	private final static long CONNECT_TIMEOUT = 20000;
	
	private LocalServerSocket mServerSocket;
	private LocalSocket mReceiver;
	/**
	 * Set by stop to end the reader loop and to keep startPostSearch from scheduling again;
	 * prepare clears it.
	 */
	private boolean mReqAbort = false;
	private boolean mConnected = false;
	private Thread mDlnaThread = null;	
	/**
	 * True once upnp_start has returned 0; read and written only under mUpnpLock.
	 */
	private boolean mStartUpnp = false;
	
	private TimerTask mSearchTask = null;
	private Timer mSearchTimer = null;
	
	private ICameraEventListener mEventListener;
	
	/**
	 * Keyed by uuid; the reader thread writes it and getDeviceList copies it, with writes and
	 * copies synchronized on the map itself.
	 */
	private HashMap<String, UpnpDevice> mDeviceMap = new HashMap<String, UpnpDevice>();
	
	/**
	 * Serializes native start, search and stop across the calling thread, the timer thread and the
	 * reader thread.
	 */
	private Object mUpnpLock = new Object();
	
	private UpnpDevice mConnectDevice = null;
	
	public PavcUpnp(Context context, ICameraEventListener listener) {
		mEventListener = listener;

		// The library must be loaded before prepare, which calls upnp_start.
		System.loadLibrary("pavc_dlna");
		prepare();
	}
	
	
	private native int upnp_start();
	private native int upnp_search();
	private native int upnp_connect(String uuid);
	private native String upnp_checkConnect();
	private native int upnp_disconnect();
	private native int upnp_stop();
	
	private native int upnp_dmsSearch();
	private native int upnp_getUpdateId(int[] updateId);
	private native String upnp_getNextContentString();
	private native int upnp_browse(String objectId, int startPos, int maxCount, int[] updateId, int[] totalMatch);
	
	public void run() {
		try 
		{

			// Binding a name that is already in use throws IOException, which ends this thread at
			// once.
			mServerSocket = new LocalServerSocket("com.zennolor.avc.cng.lumixremote1");
			
			while(mReqAbort == false)
			{
				// These values are reset for each connection, so one message must carry every
				// field before @complete.
				boolean bComplete = false;
				String type = null;
				String name = null;
				String uuid = null;
				String devtype = null;
				String ipaddr = null;
					
				// Blocks until the next message arrives; mReqAbort is checked only between
				// connections, so stop ends the loop only after the next accept returns.
				mReceiver = mServerSocket.accept();

				InputStream in = mReceiver.getInputStream();
				
		        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
		        
		        String str = null;
		        
				if(in != null)
				{
					while(mReqAbort == false)
					{
						str = reader.readLine();
						// A connection closed before its last line ends the message.
						if(str == null) break;

				        // Keys are matched by prefix and the value is the rest of the line, so
				        // "@uuid=abc" stores "abc"; lines with no known prefix are ignored.
				        if(str.startsWith("@type=")) type = str.substring(6);
				        else if(str.startsWith("@devtype=")) devtype = str.substring(9);
				        else if(str.startsWith("@name=")) {
				        	name = str.substring(6);
				        	Dbg.d(TAG, "DLNA Name=" + name);
				        }
				        else if(str.startsWith("@uuid=")) uuid = str.substring(6);
				        else if(str.startsWith("@ipaddr=")) ipaddr = str.substring(8);

				        else if(str.startsWith("@complete"))
				        {
				        	bComplete = true;
				        	break;
				        }
				        else if(str.startsWith("@searchend")) {
				        	// A search-end line sends UPNP_SEARCH_COMPLETE and ends the message
				        	// without @complete, so no device change follows.
				        	Dbg.d(TAG, "UpnpDevice search completed.");
				        	// event message
				        	mEventListener.onEventReceived(ICameraEventListener.UPNP_SEARCH_COMPLETE, null, 0, 0);
				        	break;
				        }
				        else if (str.startsWith("@abort")) break;
					}
					
					in.close();
					
					// Only a message ended by @complete changes the map; an "add" for a known uuid
					// or a "del" for an unknown one is ignored, so duplicates send no events.
					if(bComplete)
					{
						if(type.equals("add"))
						{
							if(mDeviceMap.containsKey(uuid) == false)
							{
								Dbg.d(TAG, "UpnpDevice Added=" + name + ", " + ipaddr);
								
								UpnpDevice udev = new UpnpDevice(devtype, name, uuid, ipaddr);
								synchronized(mDeviceMap) { mDeviceMap.put(uuid, udev); }

								// event message
								mEventListener.onEventReceived(ICameraEventListener.UPNP_DEVADDED, udev, 0, 0);
							}
						}
						else if(type.equals("del"))
						{
							if(mDeviceMap.containsKey(uuid))
							{
								// The removal event carries a device built from this message's
								// fields, not the entry stored in the map.
								UpnpDevice udev = new UpnpDevice(devtype, name, uuid, ipaddr);

								synchronized(mDeviceMap) { mDeviceMap.remove(uuid); }
								// event message
								mEventListener.onEventReceived(ICameraEventListener.UPNP_DEVREMOVED, udev, 0, 0);
							}
						}
					}
				}
				mReceiver.close();
			}
			mServerSocket.close();
		} 
		catch (IOException e) {
			Log.e(TAG, "UPNP IOException=" + e.toString());
			// Both sockets are closed, so that a later thread can bind the same name again.
			try {
				if(mReceiver != null) mReceiver.close();
				if(mServerSocket != null) mServerSocket.close();
			} catch (IOException e2) {
			}
		}

		// However the loop ends, the reader stops the search and the native stack, reports
		// UPNP_ABORTED and clears its thread field so prepare or connect can start a new reader.
		stop();
		
		Log.d(TAG, "UPNP aborted");
		mEventListener.onEventReceived(ICameraEventListener.UPNP_ABORTED, null, 0, 0);
		
		mDlnaThread = null;
	}
	
	
	private void startPostSearch() {
		// Schedules at most one task at a time, and none after stop.
		if(mSearchTask == null && !mReqAbort) {
			mSearchTask = new TimerTask() {
	      		public void run()
	      		{
	      			if(mReqAbort) {
	      				mSearchTimer.cancel();
	      				mSearchTimer.purge();
	      				mSearchTask.cancel();
	      			}

	      			// The native search runs only while upnp_start has succeeded, checked under
	      			// the same lock that stop takes to clear the flag.
	      			synchronized(mUpnpLock) {
	      				if(mStartUpnp) upnp_search();
	      			}
	      		}
	      	};
	      	
			mSearchTimer = new Timer();
			// Runs at once and then every 3500 ms.
			mSearchTimer.schedule(mSearchTask, 0, 3500);
		}

		Dbg.d(TAG, "startPostSearch");
	}
	
	public void stopSearch() {
		if(mSearchTimer != null) {
			mSearchTimer.cancel();
			mSearchTimer.purge();
			mSearchTask.cancel();
			mSearchTask = null;
			mSearchTimer = null;
		}
		// Stopping the search also forgets every known device, so a device reported again
		// afterwards sends UPNP_DEVADDED again.
		synchronized(mDeviceMap) { mDeviceMap.clear(); }
	}

	public void prepare() {
		Dbg.d(TAG, "prepair");
		// The abort flag is cleared first so that startPostSearch at the end can schedule again
		// after a stop.
		mReqAbort = false;
		
		stopSearch();
		
		// Lock
		synchronized(mUpnpLock) {
			if(mDlnaThread == null)
			{
				mDlnaThread = new Thread(this);
				mDlnaThread.start();
			}

			// exec upnp_start
			if(mStartUpnp == false)
			{
				// A non-zero result leaves mStartUpnp false, so the timer never searches and the
				// next prepare tries again.
				if(upnp_start() == 0)
					mStartUpnp = true;
			}
		}
		startPostSearch();
	}

	public void connect(UpnpDevice udev)
	{
		if(mDlnaThread == null)
		{
			mDlnaThread = new Thread(this);
			mDlnaThread.start();
		}

		// A different uuid drops the current connection state; the same uuid while connected
		// changes nothing and sends no event.
		if((mConnectDevice != null) && 
				(!mConnectDevice.getUuid().equals(udev.getUuid())))
		{
				mConnected = false;
				mConnectDevice = null;
		}

		
		if(mConnected == false)
		{
			// A copy is kept, so later changes to the caller's object do not reach it; the event
			// itself carries the caller's object.
			mConnectDevice = new UpnpDevice(udev);

				// Search Stop
				mEventListener.onEventReceived(ICameraEventListener.UPNP_CONNECTED, udev, 0, 0);
				mConnected = true;
				
				// Periodic search pauses while connected; disconnect resumes it.
				if(mSearchTimer != null) {
					mSearchTimer.cancel();
					mSearchTimer.purge();
				}
				if(mSearchTask != null) {
					mSearchTask.cancel();
				}
				
				mSearchTask = null;
				mSearchTimer = null;
		}
	}
	
	public void disconnect()
	{
		// UPNP_DISCONNECTED is sent only when connected, but the search restarts in either case.
		if(mConnected)
		{
				mEventListener.onEventReceived(ICameraEventListener.UPNP_DISCONNECTED, null, 0, 0);
				mConnected = false;
				mConnectDevice = null;
		}
		// Search Start
		startPostSearch();
	}

	
	public Collection<UpnpDevice> getDeviceList() {
		// A copy taken under the lock, so the reader thread can add and remove devices meanwhile.
		synchronized(mDeviceMap) { return new ArrayList<UpnpDevice>(mDeviceMap.values()); }
	}

	@Override
	public void stop() {
		Dbg.d(TAG, "UPNP - exit");

		// The timer is cancelled before the native stack stops, and mReqAbort then keeps
		// startPostSearch from scheduling it again.
		stopSearch();

		mConnected = false;
		mReqAbort = true;
		mConnectDevice = null;

		// Lock
		synchronized(mUpnpLock) {
			// upnp_stop runs only if upnp_start succeeded, and under mUpnpLock so it cannot
			// overlap a search in progress.
			if(mStartUpnp)
			{
				upnp_stop();
				mStartUpnp = false;
			}
		}
	}
}
